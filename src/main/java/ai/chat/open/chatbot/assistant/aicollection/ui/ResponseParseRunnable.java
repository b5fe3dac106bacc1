/*
 * Turns a complete, non-streamed chat completion response into updates on the callback's fragment.
 * On an HTTP success it re-enables input and reads choices[0].message.content into a new assistant
 * ChatMessage, which it adds and stores. It then schedules auto-speak after 50 ms and a rating
 * prompt after 1000 ms, and bumps the usage counters. On failure it parses the error body and
 * branches on its code: an expired token resends the same request, a rate limit shows a quota
 * snackbar or opens UpgradeActivity, and any other code goes to handleApiError.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.model.AIEntities.ChatMessage;
import ai.chat.open.chatbot.assistant.ui.activity.UpgradeActivity;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.AppUtils;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;

class ResponseParseRunnable implements Runnable {

    final StreamCallback callback;

    final Response response;
    /**
     * The body is already read into a string, and run parses only this; the response is used just
     * for isSuccessful.
     */
    final String responseBody;
    /**
     * HTTP status forwarded to handleApiError; the success branch ignores it.
     */
    final int responseCode;

    ResponseParseRunnable(StreamCallback callback, Response response,
                                 String responseBody, int responseCode) {
        this.callback = callback;
        this.response = response;
        this.responseBody = responseBody;
        this.responseCode = responseCode;
    }

    @Override
    public void run() {
        // OkHttp treats any 200–299 status as successful. Those bodies are read as a completion,
        // and all others as an error envelope.
        if (response.isSuccessful()) {

            // Inputs are released before parsing, and the catch block below calls the same two
            // methods again.
            callback.chatFragment.enableInputs();
            callback.chatFragment.updateWaitingState();

            try {
                JSONObject json = new JSONObject(responseBody);
                // Expects a body like {"choices":[{"message":{"content":"Hi"}}]}, which yields
                // "Hi". A missing key or an empty choices array throws JSONException.
                String content = json.getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content");

                // The message is stamped with the current time and tied to the fragment's session
                // id and bot id.
                ChatMessage message = new ChatMessage("assistant", content, System.currentTimeMillis(), callback.chatFragment.chatSession.sessionId, callback.chatFragment.botInfo.id);
                // The returned adapter position travels with the auto-speak runnable.
                int index = callback.chatFragment.adapter.addMessage(message);

                // Private chats skip saveMessage and only hide the progress indicator.
                if (!callback.chatFragment.isPrivate) {
                    callback.chatFragment.saveMessage(message);
                } else {
                    callback.chatFragment.hideProgress();
                }

                // Auto-speak is posted on the root view with a 50 ms delay instead of running
                // inline.
                callback.chatFragment.getRootView().postDelayed(new AutoSpeakDelayedRunnable(this, message, index), 50);

                if (callback.chatFragment.isGpt4()) {
                    callback.chatFragment.analytics.logEvent(callback.chatFragment.getString(R.string.event_chat_response_gpt4), null);
                } else {
                    callback.chatFragment.analytics.logEvent(callback.chatFragment.getString(R.string.event_chat_response), null);
                }

                // Read-then-write increments: a total of 9 and a daily count of 2 become 10 and 3.
                AppPreferences.setTotalChatCount(callback.chatFragment.getHostActivity(), AppPreferences.getTotalChatCount(callback.chatFragment.getHostActivity()) + 1);
                AppPreferences.setDailyChatCount(callback.chatFragment.getHostActivity(), AppPreferences.getDailyChatCount(callback.chatFragment.getHostActivity()) + 1);

                AppPreferences.setLastChatTime(callback.chatFragment.getHostActivity(), System.currentTimeMillis());

                // The rating check waits one second and is posted on container, not on the root
                // view.
                callback.chatFragment.container.postDelayed(new ParsedRatePromptRunnable(this), 1000);
            } catch (JSONException ex) {
                // Without a host activity the error is dropped, and the inputs stay as set above.
                if (callback.chatFragment.getHostActivity() == null) {
                    return;
                }

                callback.chatFragment.getHostActivity().runOnUiThread(new ParsedSnackbarRunnable(this));

                callback.chatFragment.enableInputs();

                callback.chatFragment.updateWaitingState();

                callback.chatFragment.scrollListToTop();
            }
        } else {
            // A non-2xx body is expected to be JSON holding an error object, a custom_error
            // object, or both.
            try {
                JSONObject json = new JSONObject(responseBody);
                // isNull is true both for an absent key and for JSON null, so either case gives
                // null here.
                JSONObject error = json.isNull("error") ? null : json.getJSONObject("error");
                JSONObject customError = json.isNull("custom_error") ? null : json.getJSONObject("custom_error");

                // A custom error, when present, replaces the standard one; a body with neither is
                // read as an error without details.
                error = customError != null ? customError : error != null ? error : new JSONObject();

                // Each field is null when missing. getString returns a non-string value, such as a
                // numeric code, as its text.
                String message = error.isNull("message") ? null : error.getString("message");
                String type = error.isNull("type") ? null : error.getString("type");
                String param = error.isNull("param") ? null : error.getString("param");
                String code = error.isNull("code") ? null : error.getString("code");
                JSONObject cap = error.isNull("cap") ? null : error.getJSONObject("cap");

                // Example: {"error":{"code":"x_token_expired"}} resends the original history,
                // speak flag, message and index, and leaves the inputs untouched.
                if (code != null && code.equals("x_token_expired")) {
                    if (callback.chatFragment.getHostActivity() == null) {
                        return;
                    }

                    // Retry the same request
                    callback.chatFragment.sendChatRequest(callback.history, callback.speak, callback.message, callback.messageIndex);
                } else if (code != null && code.equals("x_rate_limited")) {
                    // A rate limit unlocks the inputs first; the message shown then depends on
                    // whether GPT-4 access is enabled.
                    if (callback.chatFragment.getHostActivity() == null) {
                        return;
                    }

                    callback.chatFragment.enableInputs();

                    callback.chatFragment.updateWaitingState();

                    callback.chatFragment.scrollListToTop();

                    // Users with gpt4Enabled get a snackbar. Others are sent to UpgradeActivity
                    // with the quota-exceeded source and the rate-limited message.
                    if (callback.chatFragment.gpt4Enabled) {
                        Integer cap_messages = null;
                        Integer cap_hours = null;

                        if (cap != null) {
                            cap_messages = cap.isNull("messages") ? null : cap.getInt("messages");
                            cap_hours = cap.isNull("hours") ? null : cap.getInt("hours");
                        }

                        // The cap-specific text needs a GPT-4 chat and both cap numbers. For
                        // example, cap {"messages":40,"hours":3} fills message_rate_limited_gpt_4
                        // with 40 and 3. If either number is missing, the generic purchased
                        // message is shown.
                        if (callback.chatFragment.isGpt4() && cap != null && cap_messages != null && cap_hours != null) {
                            AppUtils.showSnackbar(callback.chatFragment.getString(R.string.message_rate_limited_gpt_4, cap_messages, cap_hours), callback.chatFragment.getRootView(), callback.chatFragment.getHostActivity());
                        } else {
                            AppUtils.showSnackbar(callback.chatFragment.getString(R.string.message_rate_limited_purchased), callback.chatFragment.getRootView(), callback.chatFragment.getHostActivity());
                        }
                    } else {
                        callback.chatFragment.getHostActivity().startActivity(new Intent(callback.chatFragment.getHostActivity(), UpgradeActivity.class).putExtra("source", callback.chatFragment.getString(R.string.upgrade_source_quota_exceeded)).putExtra("message", callback.chatFragment.getString(R.string.message_rate_limited)));
                    }
                } else {
                    // The last argument is the message only when it came from custom_error, and
                    // null for a standard error.
                    callback.chatFragment.handleApiError(responseCode, message, type, param, code, customError != null ? message : null);

                    callback.chatFragment.enableInputs();

                    callback.chatFragment.updateWaitingState();

                    callback.chatFragment.scrollListToTop();
                }
            } catch (JSONException ex) {
                // A body that is not JSON, or whose fields have the wrong type, reaches
                // handleApiError with only the status code.
                callback.chatFragment.handleApiError(responseCode, null, null, null, null, null);

                callback.chatFragment.enableInputs();

                callback.chatFragment.updateWaitingState();

                callback.chatFragment.scrollListToTop();
            }
        }
    }
}
