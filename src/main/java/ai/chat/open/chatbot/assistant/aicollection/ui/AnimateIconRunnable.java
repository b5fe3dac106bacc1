/*
 * Runs on the main thread when a speech block starts; if the host activity is still attached and
 * the block is its message's first, it starts the speaker icon's animated drawable, tints it
 * active, and sets the message's ttsStarted and the fragment's animateVoice flags.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.R;

import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable;

import androidx.core.content.ContextCompat;

class AnimateIconRunnable implements Runnable {
    final String utteranceId;
    final TtsProgressListener listener;

    AnimateIconRunnable(TtsProgressListener listener, String utteranceId) {
        this.listener = listener;
        this.utteranceId = utteranceId;
    }

    @Override
    public void run() {
        if ( listener.chatFragment.getHostActivity() == null ) {
            return;
        }
        // Start the speaker animation only for the first block
        int[] numbers = listener.chatFragment.parseUtteranceId(utteranceId);
        if (numbers[0] == 0 && (listener.chatFragment.currentSpeaker != null)) {
            Animatable avd = (Animatable) listener.chatFragment.currentSpeaker.getDrawable();
            // The tint is applied only when this call starts the animation, so a first block that
            // finds it already running still sets both flags below.
            if (!avd.isRunning()) {
                avd.start();
                listener.chatFragment.currentSpeaker.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(listener.chatFragment.getHostActivity(), R.color.colorVoiceResponseIconActive)));
            }
            listener.message.ttsStarted = true;
            listener.chatFragment.animateVoice = true;
        }
    }
}
