/*
 * Posted one second after a streamed reply completes, it hands the host activity to
 * AppUtils.promptRateIfDue.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.utils.AppUtils;

class RatePromptRunnable implements Runnable {

    final ResponseSuccessRunnable parent;

    RatePromptRunnable(ResponseSuccessRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // The prompt is skipped when the host activity is null at the moment this runs.
        if (parent.callback.chatFragment.getHostActivity() != null) {
            AppUtils.promptRateIfDue(parent.callback.chatFragment.getHostActivity());
        }
    }
}
