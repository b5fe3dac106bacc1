/*
 * Handles the HTTP reply to a chat request, either as one whole body or as a server-sent event
 * stream of completion chunks. A whole body is read on the callback thread and handed to
 * ResponseParseRunnable on the UI thread. A stream is read line by line: content deltas accumulate
 * into message.content, with SpeakingStartRunnable posted on the assistant role delta,
 * UpdateMessageRunnable after each content chunk and ResponseSuccessRunnable on the done marker.
 * Read and JSON failures restore the inputs and waiting state through chatFragment, and most posts
 * first check that the host activity still exists.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import ai.chat.open.chatbot.assistant.model.AIEntities.ChatMessage;

class StreamCallback implements Callback {
    final ChatMessage message;
    final int messageIndex;
    final boolean speak;
    final List<ChatMessage> history;
    final ChatFragment chatFragment;

    StreamCallback(ChatFragment chatFragment, ChatMessage message, int messageIndex, boolean speak, List<ChatMessage> history) {
        this.chatFragment = chatFragment;
        this.message = message;
        this.messageIndex = messageIndex;
        this.speak = speak;
        this.history = history;
    }

    @Override
    public void onResponse(Call call, Response response) {

        // Obtain the response status code and content type
        int responseCode = response.code();
        // The header may be absent, and a null type takes the whole-body path below.
        String responseType = response.headers().get("Content-Type");

        // Read the whole body unless streaming is enabled and the response is an event stream
        if (!chatFragment.streamReplies || responseType == null || !responseType.contains("text/event-stream")) {
            String responseString;
            try {
                // OkHttp's string() reads the body to the end and closes it; the activity check
                // comes after reading, so a detached fragment just drops the text.
                responseString = response.body().string();
                if ( chatFragment.getHostActivity() == null ) {
                    return;
                }
                chatFragment.getHostActivity().runOnUiThread(new ResponseParseRunnable(this, response, responseString, responseCode));
            } catch (IOException ex) {
                chatFragment.enableInputs();
                chatFragment.updateWaitingState();
                chatFragment.scrollListToTop();
            }
            return;
        }

        // Handle appended data
        try {
            // Load the message text
            String inputLine;
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
            // Holds every content delta so far; message.content is replaced with the whole text on
            // each chunk rather than appended to.
            StringBuilder defaultDataBuffer = new StringBuilder();
            // The timestamp is taken when streaming begins, before any chunk has been read.
            message.time = System.currentTimeMillis();

            // Stream the input of messages
            while ((inputLine = reader.readLine()) != null) {

                // Handle JSON objects
                if (inputLine.startsWith("data: {")) {
                    // Dropping the six-character prefix "data: " leaves the JSON, e.g. "data:
                    // {"choices":[]}" becomes "{"choices":[]}".
                    String jsonLine = inputLine.substring(6);
                    JSONObject rootObj = new JSONObject(jsonLine);
                    JSONArray choicesArray = rootObj.getJSONArray("choices");
                    // A chunk with no first choice, such as an empty choices array, is skipped.
                    if (choicesArray.isNull(0)) {
                        continue;
                    }
                    JSONObject choiceObj = choicesArray.getJSONObject(0);
                    JSONObject deltaObj = choiceObj.getJSONObject("delta");
                    // finish_reason must be present in every chunk, or getString throws
                    // JSONException and the stream ends through the JSON handler below.
                    String finishReason = choiceObj.getString("finish_reason");

                    // An assistant role delta starts the message with empty content
                    if (deltaObj.has("role") && deltaObj.getString("role").equals("assistant")) {
                        if ( chatFragment.getHostActivity() == null ) {
                            return;
                        }
                        message.content = "";
                        chatFragment.getHostActivity().runOnUiThread(new SpeakingStartRunnable(this));

                        // Check for content text
                    } else if (deltaObj.has("content")) {
                        // Append the response text to the buffer
                        defaultDataBuffer.append(deltaObj.getString("content"));
                        message.content = defaultDataBuffer.toString();
                        if ( chatFragment.getHostActivity() == null ) {
                            return;
                        }
                        chatFragment.isSpeaking = true;
                        chatFragment.getHostActivity().runOnUiThread(new UpdateMessageRunnable(this));
                        try {
                            // The pause after each chunk spaces out UI updates by
                            // getChunkPauseMillis; an interrupt only ends the pause early.
                            Thread.sleep(chatFragment.getChunkPauseMillis());
                        } catch (InterruptedException ignored) {
                        }

                        // Handle empty content deltas and finish reason content filter
                    } else if (finishReason != null && finishReason.equals("content_filter")) {
                        chatFragment.isSpeaking = false;
                        chatFragment.enableInputs();
                        chatFragment.showContentFilterError();
                        chatFragment.scrollListToTop();
                    }

                    // Handle end of stream
                } else if (inputLine.equals("data: [DONE]")) {
                    if ( chatFragment.getHostActivity() == null ) {
                        return;
                    }
                    chatFragment.getHostActivity().runOnUiThread(new ResponseSuccessRunnable(this));
                }
            }

            // Handle I/O
        } catch (IOException ex) {
            // A read failure mid-stream leaves the partial text in message unsaved, shows the
            // network error and restores the inputs.
            chatFragment.showNetworkError(ex);
            chatFragment.enableInputs();
            chatFragment.updateWaitingState();
            chatFragment.scrollListToTop();

            // Handle JSON
        } catch (JSONException e) {
            if ( chatFragment.getHostActivity() == null ) {
                return;
            }
            // Only the snackbar is posted to the UI thread; the restore calls after it run
            // directly on the callback thread.
            chatFragment.getHostActivity().runOnUiThread(new ErrorSnackbarRunnable(this));
            chatFragment.enableInputs();
            chatFragment.updateWaitingState();
            chatFragment.scrollListToTop();
        } finally {
            // Every way out of the stream, early returns included, gives the connection back.
            response.close();
        }
    }

    @Override
    public void onFailure(Call call, IOException ex) {

        // Display the network error
        chatFragment.showNetworkError(ex);
        chatFragment.enableInputs();
        chatFragment.updateWaitingState();
        chatFragment.scrollListToTop();
    }
}
