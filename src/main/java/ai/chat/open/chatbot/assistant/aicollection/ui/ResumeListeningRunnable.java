package ai.chat.open.chatbot.assistant.aicollection.ui;

class ResumeListeningRunnable implements Runnable {
    final TtsProgressListener listener;

    ResumeListeningRunnable(TtsProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if ( listener.chatFragment.getHostActivity() == null ) {
            return;
        }
        // Listening restarts only if this listener was built with resumeVoice and endless talk and
        // TTS are both enabled when this runs.
        if (listener.resumeVoice && listener.chatFragment.isEndlessTalk && listener.chatFragment.isTtsEnabled) {
            listener.chatFragment.startVoiceInput(true);
        }
    }
}
