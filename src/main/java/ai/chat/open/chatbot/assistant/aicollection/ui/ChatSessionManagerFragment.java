/*
 * Shows a bottom sheet of actions for one chat session: rename, clear history, delete, scroll to
 * top, set or reset a background image, and pin. newInstance puts the session and message count
 * into the fragment arguments, and onCreate reads them back before the view is built. Most actions
 * call the host's Listener and then dismiss the sheet. The pin switch is the exception: it writes
 * to the database on a background executor and then sets the shared messages LiveData to null,
 * which observers such as the chat list treat as a signal to reload.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.LiveDataCache;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.database.dao.ChatSessionDao;
import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;
import ai.chat.open.chatbot.assistant.model.AIEntities.ChatSession;
import ai.chat.open.chatbot.assistant.ui.activity.UpgradeActivity;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ChatSessionManagerFragment extends BottomSheetDialogFragment {

    /**
     * Read from the "size" argument and used only to pick the singular or plural title.
     */
    private int messageCount;
    /**
     * Null until setListener is called. Most actions check it and still dismiss when it is null.
     * Reset-background and a picked image do nothing when it is null.
     */
    private Listener listener;
    private FirebaseAnalytics analytics;
    private ChatSession chatSession;

    /**
     * Callbacks for the host. The sheet does none of the work itself; it only reports which action
     * was chosen.
     */
    public interface Listener {
        void onRenameTitle();
        void onResetBackground();
        void onClearHistory();
        void onDeleteConversation();
        void onScrollToTop();
        void onBackgroundPicked(Uri uri);
    }
    /**
     * Arguments are kept in a Bundle so the fragment can read them again when it is recreated. The
     * "ai" entry is stored here, but onCreate reads back only "chatSession" and "size".
     */
    public static ChatSessionManagerFragment newInstance(ChatSession chatSession, AiModel ai, int messageCount) {
        ChatSessionManagerFragment fragment = new ChatSessionManagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("chatSession", chatSession);
        args.putParcelable("ai", ai);
        args.putInt("size", messageCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result with request code 9001. If the Intent or the listener
        // is null, the sheet stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == 9001) {
            if (data != null) {
                Uri selectedImageUri = data.getData();
                if (listener != null) {
                    listener.onBackgroundPicked(selectedImageUri);
                    dismiss();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chatSession = getArguments().getParcelable("chatSession");
            messageCount = getArguments().getInt("size");
        }else{
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_chat_session_manager, container, false);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.logEvent(getString(R.string.event_chat_session_manager_fragment), null);

        TextView titleView = root.findViewById(R.id.tvToolbarTitle);
        // With messageCount 1 the singular string is used; with 0 or 5 the plural one is used, and
        // the count is formatted into either.
        titleView.setText(messageCount == 1 ? getString(R.string.message_count_singular, messageCount) : getString(R.string.message_count_plural, messageCount));
        root.findViewById(R.id.btnClearChatHistory).setOnClickListener(view -> {
            if (listener != null) listener.onClearHistory();
            dismiss();
        });

        final Button deleteButton = root.findViewById(R.id.btnDeleteConversation);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(view -> {
            if (listener != null) listener.onDeleteConversation();
            dismiss();
        });
        // A single listener is shared by the card and its icon, so tapping either one triggers a
        // rename.
        View.OnClickListener renameTitleListener = view -> {
            if (listener != null) listener.onRenameTitle();
            dismiss();
        };
        root.findViewById(R.id.cardRenameTitle).setOnClickListener(renameTitleListener);
        root.findViewById(R.id.ivRenameTitle).setOnClickListener(renameTitleListener);

        root.findViewById(R.id.cardScrollToTop).setOnClickListener(view -> {
            if (listener != null) listener.onScrollToTop();
            dismiss();
        });

        // Read once when the view is built, so a preference change while the sheet is open is not
        // picked up. The click handlers below capture this value.
        boolean isPremiumEnabled = AppPreferences.isMessageShown(getActivity());
        root.findViewById(R.id.cardSetBackground).setOnClickListener(view -> {
            if (isPremiumEnabled) {
                //allow to edit the background image
                AppUtils.pickImage(getActivity(), this, true);
            } else {
                // Non-premium users are sent to UpgradeActivity with source and message extras.
                // The sheet is not dismissed in this branch.
                getActivity().startActivity(new Intent(getActivity(), UpgradeActivity.class)
                        .putExtra("source", getString(R.string.upgrade_source_set_background))
                        .putExtra("message", getString(R.string.message_upgrade_to_set_background)));
            }
        });

        ImageView ivSetBackgroundButton = root.findViewById(R.id.ivSetBackgroundMore);
        // For premium users, the overflow icon appears only when the session already has a
        // background. If chatSession is null, the layout's default visibility is left in place.
        if (chatSession != null) {
            if (isPremiumEnabled) {
                //allow to reset background
                ivSetBackgroundButton.setVisibility(TextUtils.isEmpty(chatSession.background) ? View.GONE : View.VISIBLE);
            } else {
                ivSetBackgroundButton.setVisibility(View.GONE);
            }
        }
        ivSetBackgroundButton.setOnClickListener(view -> {
            final PopupMenu popupMenu = new PopupMenu(getActivity(), ivSetBackgroundButton, Gravity.END);
            popupMenu.inflate(R.menu.menu_set_background_options);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Only the reset item is handled. Returning false for any other item lets the
                    // menu's default handling run. With a null listener, true is still returned,
                    // but nothing is dismissed.
                    if (menuItem.getItemId() == R.id.action_reset_background) {
                        //clicked button is reset background
                        if (listener != null) {
                            listener.onResetBackground();
                            popupMenu.dismiss();
                            dismiss();
                        }
                        return true;
                    }
                    return false;
                }
            });
            popupMenu.show();
        });

        SwitchMaterial pinnedSwitch = root.findViewById(R.id.switchPinChatSession);
        if(chatSession != null) {
            pinnedSwitch.setChecked(chatSession.pinned);
        }else{
            pinnedSwitch.setChecked(false);
        }
        // The listener is attached after setChecked, so setting the initial state does not trigger
        // a database write.
        pinnedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Room-style DAO calls are kept off the main thread. The shared chatSession object is
            // changed on the executor thread before update.
            AppDatabase.databaseExecutor.execute(() -> {
                ChatSessionDao dao = AppDatabase.getInstance(getActivity().getApplicationContext()).chatSessionDao();
                if(chatSession != null) {
                    chatSession.pinned = isChecked;
                    dao.update(chatSession);
                }
                // LiveData.setValue must run on the main thread, hence the post. The null value is
                // the reload signal.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Trigger a reload of the chat list
                    LiveDataCache.getMessagesLiveData().setValue(null);
                });
            });
        });

        return root;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // On show, the bottom sheet is forced to full height and expanded. Setting the peek height
        // to the whole display height keeps it from opening half-collapsed.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        // The navigation bar colour is applied only on API 27 and above. The decor flags are read
        // and then written back unchanged.
        Window window = dialog.getWindow();
        int navBarColor = ContextCompat.getColor(getActivity(), R.color.statusBarColorLightMainColored);

        View decor = getActivity().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = decor.getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                window.setNavigationBarColor(navBarColor);
            }
            decor.setSystemUiVisibility(flags);
        }
        return dialog;
    }

    /**
     * The host must call this after creating the fragment. The field is not saved in the
     * arguments, so a recreated fragment starts with a null listener.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
