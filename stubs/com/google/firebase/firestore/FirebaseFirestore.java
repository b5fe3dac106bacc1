// Stand-in for Cloud Firestore's com.google.firebase.firestore.FirebaseFirestore (not served by any
// registry here). There is no database server: documents are kept on the device, one JSON line per
// document in files/firestore/<collection>.jsonl under the app's files folder.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.io.File;

public final class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Unlike Firestore, no check that the path names a collection; slashes make subfolders.
     */
    public CollectionReference collection(String collectionPath) {
        File folder = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firestore");
        return new CollectionReference(collectionPath, new File(folder, collectionPath + ".jsonl"));
    }
}
