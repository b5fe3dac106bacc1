/*
 * Posted 50 ms after a streamed reply finishes, it passes the callback's own message, speak flag
 * and index to the fragment's autoSpeak.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

class AutoSpeakRunnable implements Runnable {

    final ResponseSuccessRunnable parent;

    AutoSpeakRunnable(ResponseSuccessRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.callback.chatFragment.autoSpeak(parent.callback.message, parent.callback.speak, parent.callback.messageIndex);
    }
}
