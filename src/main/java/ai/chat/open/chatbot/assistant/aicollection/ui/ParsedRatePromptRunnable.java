/*
 * Posted one second after a successfully parsed reply, it hands the host activity to
 * AppUtils.maybeShowRateDialog.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.utils.AppUtils;

class ParsedRatePromptRunnable implements Runnable {

    final ResponseParseRunnable parent;

    ParsedRatePromptRunnable(ResponseParseRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // A null host activity at run time, which can happen after the one-second delay, skips the
        // prompt.
        if (parent.callback.chatFragment.getHostActivity() != null) {
            AppUtils.maybeShowRateDialog(parent.callback.chatFragment.getHostActivity());
        }
    }
}
