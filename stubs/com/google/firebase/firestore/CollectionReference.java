// Stand-in for Cloud Firestore's com.google.firebase.firestore.CollectionReference: add() appends
// the document as a JSON line {"id":..,"data":{..}} to the collection's file on the device.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public final class CollectionReference {
    private final String path;
    private final File file;

    CollectionReference(String path, File file) {
        this.path = path;
        this.file = file;
    }

    public String getPath() {
        return path;
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        // Ids here are 20 lowercase hex characters, whereas Firestore draws its 20-character ids
        // from upper- and lowercase letters and digits.
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        try {
            JSONObject line = new JSONObject();
            line.put("id", id);
            line.put("data", new JSONObject(data));
            synchronized (CollectionReference.class) {
                file.getParentFile().mkdirs();
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                    writer.write(line.toString());
                    writer.write('\n');
                }
            }
        } catch (IOException | org.json.JSONException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DocumentReference(path + "/" + id));
    }
}
