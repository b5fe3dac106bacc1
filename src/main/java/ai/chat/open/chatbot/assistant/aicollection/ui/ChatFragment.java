/*
 * Runs one chat conversation. It loads a session's stored messages into MessageAdapter, sends
 * typed or spoken text plus recent history as a JSON chat request through OkHttp, and writes
 * messages and the session row on AppDatabase.databaseExecutor. Work from network, database and
 * speech threads reaches the views through onMain. StreamCallback, TtsProgressListener and
 * DeleteConfirmListener call back into the public helpers here, such as enableInputs, saveMessage,
 * autoSpeak and parseUtteranceId. chatSession may be null until the first send, rename or
 * background pick creates one, and its sessionId stays 0 until the first insert. In private mode,
 * send, storeSession, refresh and onDelete skip the database.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.LiveDataCache;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;
import ai.chat.open.chatbot.assistant.model.AIEntities.ChatMessage;
import ai.chat.open.chatbot.assistant.model.AIEntities.ChatSession;
import ai.chat.open.chatbot.assistant.ui.activity.AIManagerActivity;
import ai.chat.open.chatbot.assistant.ui.activity.ChatSessionActivity;
import ai.chat.open.chatbot.assistant.ui.activity.VoiceChatSettingsActivity;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.AppUtils;
import ai.chat.open.chatbot.assistant.utils.MyLinearLayoutManager;
import ai.chat.open.chatbot.assistant.utils.MyRecyclerView;
import ai.chat.open.chatbot.assistant.utils.PermissionDialogs;
import ai.chat.open.chatbot.assistant.utils.PictureFiles;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The chat screen: one session with one AI. Messages are held newest first (the order the message
 * DAO returns them), so the list is laid out in reverse and runs from the bottom up. The chat
 * request goes to the server named by R.string.chat_server_url; its answer comes back through
 * StreamCallback and the runnables beside it.
 */
public class ChatFragment extends Fragment implements MessageOptionsDialog.Listener, ChatSessionManagerFragment.Listener {

    /** Model of new sessions, as GuideActivity seeds them and MIGRATION_1_2 defaults them. */
    private static final String DEFAULT_MODEL = "gpt-3.5-turbo";
    /** Model of new sessions of a user with GPT-4 access. */
    private static final String GPT4_MODEL = "gpt-4";

    /**
     * Mirrors the voice card's visibility; it is written only by showVoiceCard.
     */
    public boolean cardShown;

    ChatSession chatSession;
    AiModel botInfo;
    MessageAdapter adapter;
    FirebaseAnalytics analytics;
    View container;
    /**
     * The speaker icon of the row being spoken, or null; its animation is stopped through
     * stopIcon.
     */
    ImageView currentSpeaker;
    /** Streaming replies are requested (StreamCallback reads the event stream). */
    boolean streamReplies = true;
    /**
     * While true, updateWaitingState keeps the waiting label hidden.
     */
    volatile boolean isSpeaking;
    boolean isPrivate;
    /** Paying user: a rate limit shows a snackbar instead of the upgrade screen. */
    boolean gpt4Enabled;
    /**
     * Together with a message's ttsStarted flag, this makes onBindViewHolder restart the speaker
     * animation on a redrawn row; stopSpeakingIcons clears it.
     */
    boolean animateVoice;
    /** Hands-free: listening resumes once a spoken reply ends. */
    boolean isEndlessTalk;
    /** Replies to voice messages are spoken. */
    boolean isTtsEnabled;
    /** Settings: each message's toolbar (speaker, options) is hidden. */
    boolean hideToolbar;
    /** The stored chats changed, so the chats list reloads when this screen closes. */
    volatile boolean chatsChanged;

    /**
     * Text to send as soon as the view is first created; onCreateView clears it after use.
     */
    private String message;
    private String serverUrl;
    /**
     * The read timeout is 120 seconds, so a reply may take up to two minutes between reads before
     * the call fails.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(120, TimeUnit.SECONDS).build();
    private View rootView;
    private MyRecyclerView recyclerView;
    private EditText etInput;
    private View btnSend;
    private View btnVoice;
    private View progress;
    private View tvWaiting;
    private View voiceCard;
    private ImageView ivBackground;
    private TextView tvTitle;
    /**
     * True from send until enableInputs; while it is true, send ignores new text and both input
     * buttons stay disabled.
     */
    private boolean waiting;
    private TextToSpeech tts;
    private SpeechRecognizer recognizer;
    /**
     * Kept across the microphone permission request, so the retry in onRequestPermissionsResult
     * keeps the voice flag.
     */
    private boolean voiceSpeak;
    /**
     * Set when a message's options open. The MessageOptionsDialog.Listener methods act on this
     * message and its position.
     */
    private ChatMessage selectedMessage;
    private int selectedIndex;

    public static ChatFragment newInstance(AiModel ai, ChatSession session, String message, boolean isPrivate, String source) {
        ChatFragment fragment = new ChatFragment();
        // The values go into arguments so they survive recreation; onCreate reads them back.
        Bundle args = new Bundle();
        args.putParcelable("ai", ai);
        args.putParcelable("session", session);
        args.putString("message", message);
        args.putBoolean("isPrivate", isPrivate);
        args.putString("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        botInfo = getArguments().getParcelable("ai");
        chatSession = getArguments().getParcelable("session");
        message = getArguments().getString("message");
        isPrivate = getArguments().getBoolean("isPrivate");
        serverUrl = getString(R.string.chat_server_url);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        // With the auto value, the speech engine keeps its default language; otherwise the
        // language is set once the engine reports a successful start.
        String language = AppPreferences.getVoiceResponseLanguage(getActivity());
        boolean autoLanguage = language.equals(getString(R.string.voice_response_language_auto_value));
        tts = new TextToSpeech(getActivity().getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS && !autoLanguage) {
                tts.setLanguage(Locale.forLanguageTag(language));
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat, parent, false);
        container = rootView.findViewById(R.id.layoutChatContainer);
        recyclerView = rootView.findViewById(R.id.rvMessages);
        etInput = rootView.findViewById(R.id.etChatInput);
        btnSend = rootView.findViewById(R.id.btnChatSend);
        btnVoice = rootView.findViewById(R.id.btnChatVoice);
        progress = rootView.findViewById(R.id.pbChatProgress);
        tvWaiting = rootView.findViewById(R.id.tvChatWaiting);
        voiceCard = rootView.findViewById(R.id.cardChatVoice);
        ivBackground = rootView.findViewById(R.id.ivChatBackground);
        tvTitle = rootView.findViewById(R.id.tvChatTitle);

        // In private mode the screen uses a different background colour.
        if (isPrivate) {
            rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.statusBarColorDarkMainColored));
            // The session sheet acts on stored sessions only.
            rootView.findViewById(R.id.ivChatMenu).setVisibility(View.GONE);
        }
        showTitle();
        // Restores the draft saved by onPause.
        if (chatSession != null && !TextUtils.isEmpty(chatSession.draftMessage)) etInput.setText(chatSession.draftMessage);
        File avatar = PictureFiles.getProfilePicFile(botInfo.profilePic, getActivity());
        // The avatar falls back to the logo when the profile picture file does not exist.
        Glide.with(this).load(avatar.exists() ? avatar : R.drawable.logo_rectangle)
                .transform(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.avatar_radius)))
                .into((ImageView) rootView.findViewById(R.id.ivChatAvatar));
        showBackground();

        adapter = new MessageAdapter();
        // The layout is reversed, so position 0, the newest message, sits at the bottom.
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, true));
        recyclerView.setAdapter(adapter);
        // Loads asynchronously, so the list is empty until the database read comes back.
        adapter.refresh();

        rootView.findViewById(R.id.ivChatBack).setOnClickListener(v -> getActivity().finish());
        View.OnClickListener showAi = v -> startActivity(new Intent(getActivity(), AIManagerActivity.class)
                .putExtra("ai", botInfo).putExtra("source", getString(R.string.source_chat_session)));
        rootView.findViewById(R.id.ivChatAvatar).setOnClickListener(showAi);
        tvTitle.setOnClickListener(showAi);
        rootView.findViewById(R.id.ivChatMenu).setOnClickListener(v -> {
            // The sheet also receives the current message count.
            ChatSessionManagerFragment sheet = ChatSessionManagerFragment.newInstance(chatSession, botInfo, adapter.getItemCount());
            sheet.setListener(this);
            sheet.show(getChildFragmentManager(), "");
        });
        btnSend.setOnClickListener(v -> send(etInput.getText().toString(), false));
        btnVoice.setOnClickListener(v -> startVoiceInput(true));
        rootView.findViewById(R.id.ivChatVoiceSettings).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), VoiceChatSettingsActivity.class)));
        rootView.findViewById(R.id.ivChatVoiceStop).setOnClickListener(v -> {
            if (recognizer != null) recognizer.cancel();
            showVoiceCard(false);
        });

        // A message handed over by the scan screen or forwarded from another chat is sent at once.
        if (!TextUtils.isEmpty(message)) {
            String text = message;
            // Cleared in both the field and the arguments, so a recreated fragment does not send
            // the same text again.
            message = null;
            getArguments().remove("message");
            send(text, false);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preferences are re-read on every resume, so changes made on the settings screens apply
        // on return. gpt4Enabled comes from isMessageShown.
        gpt4Enabled = AppPreferences.isMessageShown(getActivity());
        isTtsEnabled = AppPreferences.isAutoVoiceResponse(getActivity());
        isEndlessTalk = AppPreferences.isEndlessTalkMode(getActivity());
        hideToolbar = AppPreferences.isHideMessageToolbar(getActivity());
    }

    /** Text typed and not sent in a stored chat is kept as its draft. */
    @Override
    public void onPause() {
        super.onPause();
        String draft = etInput.getText().toString();
        // The draft is written only for a stored session and only when it changed, so an unchanged
        // draft costs no database write per pause.
        if (chatSession != null && chatSession.sessionId != 0 && !draft.equals(chatSession.draftMessage)) {
            chatSession.draftMessage = draft;
            storeSession();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tts.shutdown();
        if (recognizer != null) recognizer.destroy();
        // setValue is allowed here because onDestroy runs on the main thread; the null value makes
        // observers of the chats list reload.
        if (chatsChanged) LiveDataCache.getMessagesLiveData().setValue(null);
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public View getRootView() {
        return rootView;
    }

    /** Runs on the main thread, at once when called there. */
    private void onMain(Runnable runnable) {
        // Runs inline on the main thread to keep the order of calls made there; from any other
        // thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void enableInputs() {
        onMain(() -> {
            waiting = false;
            tvWaiting.setVisibility(View.GONE);
            btnSend.setEnabled(true);
            btnVoice.setEnabled(true);
        });
    }

    public void updateWaitingState() {
        // The label shows only while a reply is awaited and nothing is being spoken.
        onMain(() -> tvWaiting.setVisibility(waiting && !isSpeaking ? View.VISIBLE : View.GONE));
    }

    public void scrollListToTop() {
        onMain(() -> recyclerView.scrollToPosition(0));
    }

    public void hideProgress() {
        onMain(() -> progress.setVisibility(View.GONE));
    }

    /** Pause in ms between two streamed chunks. */
    public long getChunkPauseMillis() {
        return 20;
    }

    public void showContentFilterError() {
        onMain(() -> {
            // The host is checked because the fragment may be detached by the time the posted
            // runnable runs.
            if (getHostActivity() != null) AppUtils.showSnackbar(getString(R.string.message_content_filter), rootView, getHostActivity());
        });
    }

    public void showNetworkError(IOException e) {
        onMain(() -> {
            if (getHostActivity() != null) AppUtils.showSnackbar(getString(R.string.message_network_error, e.getMessage()), rootView, getHostActivity());
        });
    }

    /**
     * Only customMessage is shown, with a generic error text when it is null. This runs on the
     * caller's thread, not through onMain.
     */
    public void handleApiError(int responseCode, String message, String type, String param, String code, String customMessage) {
        AppUtils.showSnackbar(customMessage != null ? customMessage : getString(R.string.message_error), rootView, getHostActivity());
    }

    private ChatSession newSession() {
        // The model is fixed when the session is created: gpt-4 when isMessageShown is true,
        // otherwise the default model.
        String model = AppPreferences.isMessageShown(getActivity()) ? GPT4_MODEL : DEFAULT_MODEL;
        return new ChatSession(botInfo.id, "", "", "", false, "", "", model, System.currentTimeMillis());
    }

    public boolean isGpt4() {
        // Any model name beginning with "gpt-4" counts, so "gpt-4" and longer names match.
        return chatSession != null && chatSession.model != null && chatSession.model.startsWith("gpt-4");
    }

    /** Sends what the user typed or said; speak marks a voice message, whose reply is spoken. */
    private void send(String text, boolean speak) {
        // Blank text, or text sent while a reply is awaited, is ignored.
        if (text.trim().isEmpty() || waiting) return;
        if (chatSession == null) {
            chatSession = newSession();
        }
        ChatMessage userMessage = new ChatMessage("user", text, System.currentTimeMillis(), chatSession.sessionId, botInfo.id);
        // GPT-4 sessions have their own memory setting.
        boolean memoryDisabled = isGpt4() ? AppPreferences.isMemoryDisabledGpt4(getActivity()) : AppPreferences.isMemoryDisabled(getActivity());
        List<ChatMessage> history = new ArrayList<>();
        if (!memoryDisabled) {
            // Takes the newest N items and reverses them to oldest first. Example: items [m5, m4,
            // m3, m2, m1] with a maximum of 3 give [m5, m4, m3], reversed to [m3, m4, m5], and the
            // new message is appended after that. The history is built before addMessage, so the
            // new message is not counted twice.
            history.addAll(adapter.items.subList(0, Math.min(AppPreferences.getMaxEntries(getActivity()), adapter.items.size())));
            Collections.reverse(history);
        }
        history.add(userMessage);

        adapter.addMessage(userMessage);
        etInput.setText("");
        waiting = true;
        btnSend.setEnabled(false);
        btnVoice.setEnabled(false);
        updateWaitingState();

        // The reply starts with the current sessionId, which is 0 for a new chat; in stored chats
        // it is set again after store has inserted the session.
        ChatMessage reply = new ChatMessage("assistant", "", System.currentTimeMillis(), chatSession.sessionId, botInfo.id);
        if (isPrivate) {
            // enqueue is asynchronous, so in private mode the request is sent directly from the
            // main thread.
            sendChatRequest(history, speak, reply, 0);
        } else {
            progress.setVisibility(View.VISIBLE);
            // store runs before the request, so the user message is saved and the session id is
            // known before any reply arrives. Index 0 places the reply as the newest row, above
            // the user's message.
            AppDatabase.databaseExecutor.execute(() -> {
                store(userMessage);
                reply.sessionId = chatSession.sessionId;
                hideProgress();
                sendChatRequest(history, speak, reply, 0);
            });
        }
    }

    /**
     * Posts the chat request; the reply is read by StreamCallback. message is the assistant message
     * that a streamed reply fills in, index its place in the list.
     */
    public void sendChatRequest(List<ChatMessage> history, boolean speak, ChatMessage message, int index) {
        JSONObject body = new JSONObject();
        try {
            JSONArray messages = new JSONArray();
            // The system message goes first, then the history in oldest-first order.
            messages.put(new JSONObject().put("role", "system").put("content", botInfo.systemMessage));
            for (ChatMessage entry : history) {
                messages.put(new JSONObject().put("role", entry.role).put("content", entry.content));
            }
            body.put("model", chatSession.model);
            body.put("messages", messages);
            // -1 stands for "not set"
            if (botInfo.temperature >= 0) body.put("temperature", botInfo.temperature);
            // When true, StreamCallback reads the answer as an event stream.
            body.put("stream", streamReplies);
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, so a failure here
            // is treated as a programming error.
            throw new IllegalStateException(e);
        }
        Request request = new Request.Builder().url(serverUrl)
                .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8")))
                .build();
        // OkHttp runs the callback on its own thread, which is why the helpers StreamCallback
        // calls go through onMain.
        client.newCall(request).enqueue(new StreamCallback(this, message, index, speak, history));
    }

    /** Stores a message and makes it the session's last message; on the database thread. */
    private void store(ChatMessage chatMessage) {
        AppDatabase db = AppDatabase.getInstance(getHostActivity().getApplicationContext());
        // The session row is inserted lazily with the first stored message, and the new id is kept
        // on chatSession for later writes.
        if (chatSession.sessionId == 0) {
            chatSession.sessionId = db.chatSessionDao().insert(chatSession);
        }
        chatMessage.sessionId = chatSession.sessionId;
        chatMessage.msgID = db.chatMessageDao().insertMessage(chatMessage);
        chatSession.lastMessage = chatMessage.content;
        // The draft is cleared because its text has just been sent.
        chatSession.draftMessage = "";
        chatSession.timeUpdated = System.currentTimeMillis();
        db.chatSessionDao().update(chatSession);
        // Read in onDestroy to make the chats list reload.
        chatsChanged = true;
    }

    /** Stores the session row (title, background, draft, last message), then reloads the chats lists. */
    private void storeSession() {
        if (isPrivate) return;
        AppDatabase db = AppDatabase.getInstance(getHostActivity().getApplicationContext());
        // Insert or update is decided on the database thread, where store may already have
        // assigned the id. postValue is used because this is not the main thread.
        AppDatabase.databaseExecutor.execute(() -> {
            if (chatSession.sessionId == 0) {
                chatSession.sessionId = db.chatSessionDao().insert(chatSession);
            } else {
                db.chatSessionDao().update(chatSession);
            }
            LiveDataCache.getMessagesLiveData().postValue(null);
        });
    }

    public void saveMessage(ChatMessage chatMessage) {
        // Stores the message on the database thread, then hides the progress bar through onMain.
        AppDatabase.databaseExecutor.execute(() -> {
            store(chatMessage);
            hideProgress();
        });
    }

    public void autoSpeak(ChatMessage chatMessage, boolean speak, int index) {
        // Speaks only replies to voice messages, and only when automatic voice responses are
        // enabled.
        if (speak && isTtsEnabled) {
            speak(chatMessage, index, true);
        }
    }

    /** Speaks a message in blocks; each utterance id is "block index_block count". */
    private void speak(ChatMessage chatMessage, int index, boolean resumeVoice) {
        if (currentSpeaker != null) stopIcon();
        // The holder is null when the row is off screen; no icon is animated then, but the speech
        // still plays.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
        currentSpeaker = holder instanceof MessageHolder ? ((MessageHolder) holder).ivSpeaker : null;
        List<String> blocks = new ArrayList<>();
        // Each paragraph is trimmed and cut into pieces no longer than the speech engine's input
        // limit; empty lines give no pieces. Example: "Hi\n\nBye" gives the blocks [Hi, Bye] with
        // ids "0_2" and "1_2".
        for (String paragraph : chatMessage.content.split("\n")) {
            for (int start = 0; start < paragraph.trim().length(); start += TextToSpeech.getMaxSpeechInputLength()) {
                blocks.add(paragraph.trim().substring(start, Math.min(paragraph.trim().length(), start + TextToSpeech.getMaxSpeechInputLength())));
            }
        }
        // Content with no text after trimming is not spoken; currentSpeaker has already been reset
        // above.
        if (blocks.isEmpty()) return;
        // A new listener per call carries this message and whether listening resumes when the
        // speech ends.
        tts.setOnUtteranceProgressListener(new TtsProgressListener(this, chatMessage, resumeVoice));
        for (int i = 0; i < blocks.size(); i++) {
            // The first block flushes the queue, cutting off anything still being spoken; the rest
            // are queued after it.
            tts.speak(blocks.get(i), i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, i + "_" + blocks.size());
        }
    }

    public int[] parseUtteranceId(String utteranceId) {
        String[] parts = utteranceId.split("_");
        // Example: "2_3" gives [2, 3]. Any id not in that form throws.
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    public void stopSpeakingIcons(ChatMessage chatMessage) {
        // Posted through onMain because speech progress callbacks arrive off the main thread.
        onMain(() -> {
            chatMessage.ttsStarted = false;
            animateVoice = false;
            stopIcon();
        });
    }

    private void stopIcon() {
        if (currentSpeaker != null && currentSpeaker.getDrawable() instanceof Animatable) {
            ((Animatable) currentSpeaker.getDrawable()).stop();
            // Clears the active tint that onBindViewHolder sets.
            currentSpeaker.setImageTintList(null);
        }
    }

    /** Listens for one spoken message; speak marks it as a voice message, whose reply is spoken. */
    public void startVoiceInput(boolean speak) {
        // Returns when the fragment is detached.
        if (getHostActivity() == null) return;
        voiceSpeak = speak;
        if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 202 is handled in onRequestPermissionsResult, which retries with the
            // saved voiceSpeak.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 202);
            return;
        }
        // Stops any reply being spoken before listening starts.
        tts.stop();
        // Created once and reused; onDestroy destroys it.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(getHostActivity());
            recognizer.setRecognitionListener(new VoiceListener());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        String language = AppPreferences.getVoiceChatLanguage(getHostActivity());
        // With the auto value, no language extra is sent and the recognizer uses its default.
        if (!language.equals(getString(R.string.speech_recognition_language_auto_value))) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        }
        recognizer.startListening(intent);
        showVoiceCard(true);
    }

    private void showVoiceCard(boolean shown) {
        cardShown = shown;
        voiceCard.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request was interrupted, and then nothing happens. On a
        // denial, a dialog offers to ask again.
        if (requestCode == 202 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVoiceInput(voiceSpeak);
            } else {
                PermissionDialogs.showAudioPermissionDialog(getHostActivity(), getString(R.string.message_turn_on_microphone_permission_prompt),
                        (dialog, which) -> requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 202));
            }
        }
    }

    private class VoiceListener implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            showVoiceCard(false);
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts == null || texts.isEmpty()) return;
            // With auto submit, the top result is sent at once; otherwise it goes into the input
            // box with the cursor at the end.
            if (AppPreferences.isAutoSubmit(getHostActivity())) {
                send(texts.get(0), voiceSpeak);
            } else {
                etInput.setText(texts.get(0));
                etInput.setSelection(etInput.length());
            }
        }

        @Override
        public void onError(int error) {
            // Any recognition error only hides the card.
            showVoiceCard(false);
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }

    private void showTitle() {
        // Falls back to the AI's name when the session has no title.
        tvTitle.setText(chatSession != null && !TextUtils.isEmpty(chatSession.title) ? chatSession.title : botInfo.name);
    }

    private void showBackground() {
        // The background is a stored picture file named by the session.
        if (chatSession != null && !TextUtils.isEmpty(chatSession.background)) {
            Glide.with(this).load(PictureFiles.getBackgroundPicFile(chatSession.background, getActivity())).into(ivBackground);
        } else {
            ivBackground.setImageDrawable(null);
        }
    }

    // MessageOptionsDialog.Listener: the message long-pressed last

    @Override
    public void onVoiceResponse() {
        // Passes resumeVoice as false, so listening does not resume after a reply spoken on
        // request.
        speak(selectedMessage, selectedIndex, false);
    }

    @Override
    public void onSendToInputBox() {
        etInput.setText(selectedMessage.content);
        etInput.setSelection(etInput.length());
    }

    @Override
    public void onDelete() {
        ChatMessage deleted = selectedMessage;
        // selectedIndex is the position taken when the options opened.
        adapter.items.remove(selectedIndex);
        adapter.notifyItemRemoved(selectedIndex);
        if (!isPrivate) {
            AppDatabase.databaseExecutor.execute(() ->
                    AppDatabase.getInstance(getHostActivity().getApplicationContext()).chatMessageDao().deleteMessage(deleted));
            // Item 0 is the newest remaining message, so it becomes the new last message; an empty
            // list gives "".
            chatSession.lastMessage = adapter.items.isEmpty() ? "" : adapter.items.get(0).content;
            storeSession();
        }
    }

    @Override
    public void onForward() {
        String text = selectedMessage.content;
        SelectAiFragment sheet = SelectAiFragment.newInstance(getString(R.string.event_chat_session_fragment));
        sheet.setDismissCallback(new SelectAiFragment.DismissCallback() {
            @Override
            public void onItemSelected(long id) {
                // Opens a chat with the chosen AI and passes the selected text as its message
                // extra.
                startActivity(new Intent(getHostActivity(), ChatSessionActivity.class)
                        .putExtra("aiID", id)
                        .putExtra("message", text)
                        .putExtra("source", getString(R.string.event_chat_session_fragment)));
            }

            @Override
            public void onDismiss() {
            }
        });
        sheet.show(getChildFragmentManager(), "");
    }

    // ChatSessionManagerFragment.Listener

    @Override
    public void onRenameTitle() {
        // A session is created if needed so that the title has a row to be stored in; storeSession
        // inserts it.
        if (chatSession == null) {
            chatSession = newSession();
        }
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input, null);
        EditText editText = dialogView.findViewById(R.id.etDialogInput);
        editText.setText(TextUtils.isEmpty(chatSession.title) ? botInfo.name : chatSession.title);
        AlertDialog dialog = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(getString(R.string.title_rename_chat))
                .setPositiveButton(getString(R.string.title_confirm), (d, which) -> {
                    chatSession.title = editText.getText().toString().trim();
                    showTitle();
                    storeSession();
                })
                .setNegativeButton(getString(R.string.title_cancel), null)
                .create();
        // The input view is attached to the dialog after create and before show.
        dialog.setView(dialogView);
        dialog.show();
    }

    @Override
    public void onResetBackground() {
        chatSession.background = "";
        showBackground();
        storeSession();
    }

    @Override
    public void onClearHistory() {
        confirm(R.string.title_clear_history, R.string.message_clear_history_confirm, false);
    }

    @Override
    public void onDeleteConversation() {
        confirm(R.string.title_delete_conversation, R.string.message_delete_conversation_confirm, true);
    }

    private void confirm(int title, int text, boolean finishAfter) {
        // When nothing is stored, there is nothing to clear or delete; deleting the conversation
        // then only closes the screen.
        if (chatSession == null || chatSession.sessionId == 0) {
            // Nothing stored yet
            if (finishAfter) getHostActivity().finish();
            return;
        }
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(getString(title))
                .setMessage(getString(text))
                .setPositiveButton(getString(R.string.title_confirm), new DeleteConfirmListener(this, finishAfter))
                .setNegativeButton(getString(R.string.title_cancel), null)
                .show();
    }

    @Override
    public void onScrollToTop() {
        // In the reversed layout the last index is the oldest message, drawn at the top, so this
        // scrolls to the start of the chat.
        if (adapter.getItemCount() > 0) recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void onBackgroundPicked(Uri uri) {
        if (chatSession == null) {
            chatSession = newSession();
        }
        // The old name is passed along so its picture can be replaced; the new name includes the
        // current time, so each pick gets its own file.
        String oldName = TextUtils.isEmpty(chatSession.background) ? null : chatSession.background;
        String newName = "background_" + System.currentTimeMillis();
        // The picture is saved off the main thread. The background is then shown through onMain
        // and the session row is stored.
        AppDatabase.databaseExecutor.execute(() -> {
            AppUtils.saveBackgroundPicture(getHostActivity(), uri, newName, oldName);
            chatSession.background = newName;
            onMain(this::showBackground);
            storeSession();
        });
    }

    /** Messages of the session, newest first; position 0 is drawn at the bottom. */
    class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {
        /**
         * Newest first; refresh replaces the whole list.
         */
        List<ChatMessage> items = new ArrayList<>();

        /**
         * Always inserts at position 0 and returns 0.
         */
        int addMessage(ChatMessage chatMessage) {
            items.add(0, chatMessage);
            notifyItemInserted(0);
            recyclerView.scrollToPosition(0);
            return 0;
        }

        /** Redraws the message at index; a streamed reply's first update puts it there. */
        void updateMessage(ChatMessage chatMessage, int index) {
            // Compares by identity. The first update of a streamed reply inserts it at index, and
            // later updates only redraw it. Example: a reply at index 0 is inserted on its first
            // chunk, moving the user's message to position 1.
            if (index < items.size() && items.get(index) == chatMessage) {
                notifyItemChanged(index);
            } else {
                items.add(index, chatMessage);
                notifyItemInserted(index);
                recyclerView.scrollToPosition(index);
            }
        }

        /** Reloads the session's messages from the database. */
        void refresh() {
            // New, unstored or private sessions have nothing to load.
            if (chatSession == null || chatSession.sessionId == 0 || isPrivate) return;
            long sessionId = chatSession.sessionId;
            AppDatabase.databaseExecutor.execute(() -> {
                // Returns when the fragment was detached before the database thread ran.
                if (getHostActivity() == null) return;
                List<ChatMessage> messages = AppDatabase.getInstance(getHostActivity().getApplicationContext()).chatMessageDao().getMessagesForSession(sessionId);
                onMain(() -> {
                    // The list is swapped on the main thread, where the adapter reads it.
                    items = new ArrayList<>(messages);
                    notifyDataSetChanged();
                });
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            ChatMessage chatMessage = items.get(position);
            // Messages whose role is "user" sit on the right and have no speaker icon; all others
            // sit on the left.
            boolean fromUser = "user".equals(chatMessage.role);
            holder.tvContent.setText(chatMessage.content);
            holder.tvContent.setBackgroundColor(ContextCompat.getColor(getActivity(), fromUser ? R.color.chat_bubble_user : R.color.chat_bubble_assistant));
            ((LinearLayout) holder.itemView).setGravity(fromUser ? Gravity.END : Gravity.START);
            holder.layoutToolbar.setVisibility(hideToolbar ? View.GONE : View.VISIBLE);
            holder.ivSpeaker.setVisibility(fromUser ? View.GONE : View.VISIBLE);
            if (!fromUser && chatMessage.ttsStarted && animateVoice) {
                // The row of the message being spoken was redrawn: move the running icon to it
                currentSpeaker = holder.ivSpeaker;
                Drawable drawable = currentSpeaker.getDrawable();
                if (drawable instanceof Animatable) ((Animatable) drawable).start();
                currentSpeaker.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.colorVoiceResponseIconActive)));
            }
            // The text itself is selectable; its options open from the toolbar or the row around it.
            View.OnClickListener showOptions = v -> {
                selectedMessage = chatMessage;
                // The position is read at click time rather than bind time, so rows inserted since
                // the bind do not make it stale.
                selectedIndex = holder.getAdapterPosition();
                MessageOptionsDialog dialog = MessageOptionsDialog.newInstance(chatMessage, isPrivate);
                dialog.setListener(ChatFragment.this);
                dialog.show(getChildFragmentManager(), "");
            };
            holder.ivOptions.setOnClickListener(showOptions);
            // A long press on the row opens the same options as the toolbar button.
            holder.itemView.setOnLongClickListener(v -> {
                showOptions.onClick(v);
                return true;
            });
        }
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView tvContent;
        final View layoutToolbar;
        final ImageView ivSpeaker;
        final View ivOptions;

        MessageHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tvMessageContent);
            layoutToolbar = itemView.findViewById(R.id.layoutMessageToolbar);
            ivSpeaker = itemView.findViewById(R.id.ivMessageSpeaker);
            ivOptions = itemView.findViewById(R.id.ivMessageOptions);
        }
    }
}
