/*
 * Posted by ResponseParseRunnable 50 ms after a parsed reply is added, it passes that message, its
 * adapter index and the callback's speak flag to the fragment's autoSpeak.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.model.AIEntities.ChatMessage;

class AutoSpeakDelayedRunnable implements Runnable {

    final ResponseParseRunnable parent;

    final ChatMessage message;
    /**
     * Adapter position that addMessage returned for this message.
     */
    final int index;

    AutoSpeakDelayedRunnable(ResponseParseRunnable parent, ChatMessage message, int index) {
        this.parent = parent;
        this.message = message;
        this.index = index;
    }

    @Override
    public void run() {
        parent.callback.chatFragment.autoSpeak(message, parent.callback.speak, index);
    }
}
