package ai.chat.open.chatbot.assistant.aicollection.ui;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.UtteranceProgressListener;

import ai.chat.open.chatbot.assistant.model.AIEntities.ChatMessage;

/**
 * Tracks speech for one message. parseUtteranceId yields [block index, block count]. For example,
 * index 2 with count 3 is the last block.
 */
class TtsProgressListener extends UtteranceProgressListener {
    final ChatMessage message;
    final ChatFragment chatFragment;
    final boolean resumeVoice;

    TtsProgressListener(ChatFragment chatFragment, ChatMessage message, boolean resumeVoice) {
        this.chatFragment = chatFragment;
        this.message = message;
        this.resumeVoice = resumeVoice;
    }

    @Override
    public void onStart(String utteranceId) {
        // Progress callbacks can arrive off the main thread, so icon work is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new AnimateIconRunnable(this, utteranceId));
    }

    @Override
    public void onDone(String utteranceId) {
        int[] numbers = chatFragment.parseUtteranceId(utteranceId);

        // It's the last block, so stop all icons
        if (numbers[0] + 1 == numbers[1]) {
            chatFragment.stopSpeakingIcons(message);

            // After last block, resume voice recognition if active
            new Handler(Looper.getMainLooper()).post(new ResumeListeningRunnable(this));
        }
    }

    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        int[] numbers = chatFragment.parseUtteranceId(utteranceId);
        // Stopping the last block clears the icons but does not resume voice input.
        if (numbers[0] + 1 == numbers[1]) {
            chatFragment.stopSpeakingIcons(message);
        }
    }

    @Override
    public void onError(String utteranceId) {
        // An error on any block clears the icons.
        chatFragment.stopSpeakingIcons(message);
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        super.onError(utteranceId, errorCode);
    }
}
