/*
 * Shows a bottom sheet of actions for one chat message, built from a message and a private flag
 * that newInstance packs into fragment arguments and onCreate unpacks before the dialog and view
 * are built. Copy, share and select-text are handled here. Voice response, send to input box,
 * forward and delete are passed to a Listener set by the host. Every action then dismisses the
 * sheet. The private flag picks a dark or light layout and, when set, recolours the system bars as
 * the dialog is created.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.model.AIEntities.ChatMessage;
import ai.chat.open.chatbot.assistant.utils.ClipboardUtils;
import ai.chat.open.chatbot.assistant.utils.DateUtils;
import ai.chat.open.chatbot.assistant.utils.ShareUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class MessageOptionsDialog extends BottomSheetDialogFragment {

    /**
     * Both are read back from arguments in onCreate, so they survive fragment recreation; message
     * stays null if the fragment was not built through newInstance, and the view code then cannot
     * read its content or time.
     */
    private ChatMessage message = null;
    private boolean isPrivate = false;
    /**
     * Not stored in arguments, so after the system recreates the fragment this is null until
     * setListener is called again, and the delegated actions then only dismiss.
     */
    private Listener listener;

    public interface Listener {
        void onVoiceResponse();

        void onSendToInputBox();

        void onDelete();

        void onForward();
    }

    /**
     * Use this instead of the constructor; the keys written here must match the ones read in
     * onCreate.
     */
    public static MessageOptionsDialog newInstance(ChatMessage message, boolean isPrivate) {
        MessageOptionsDialog fragment = new MessageOptionsDialog();
        Bundle args = new Bundle();
        args.putParcelable("message", message);
        args.putBoolean("isPrivate", isPrivate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getParcelable("message");
            isPrivate = getArguments().getBoolean("isPrivate");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both layouts must contain every view id looked up below.
        View view = inflater.inflate(isPrivate ? R.layout.fragment_message_options_dark : R.layout.fragment_message_options_light, container, false);

        view.findViewById(R.id.layoutVoiceResponse).setOnClickListener(v -> {
            if (listener != null) {
                listener.onVoiceResponse();
            }
            dismiss();
        });

        // Copy and share act on the message text directly and need no listener.
        view.findViewById(R.id.layoutCopy).setOnClickListener(v -> {
            ClipboardUtils.copyToClipboard(requireActivity(), message.content);
            Toast.makeText(requireActivity(), getString(R.string.message_copied_to_clipboard), Toast.LENGTH_LONG).show();
            dismiss();
        });

        view.findViewById(R.id.layoutSendToInputBox).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSendToInputBox();
            }
            dismiss();
        });

        view.findViewById(R.id.layoutShare).setOnClickListener(v -> {
            ShareUtils.shareText(requireActivity(), message.content);
            dismiss();
        });

        view.findViewById(R.id.layoutForward).setOnClickListener(v -> {
            if (listener != null) {
                listener.onForward();
            }
            dismiss();
        });

        // Only shows a hint; no text selection is started here.
        view.findViewById(R.id.layoutSelectText).setOnClickListener(v -> {
            Toast.makeText(requireActivity(), getString(R.string.message_select_text_tips), Toast.LENGTH_LONG).show();
            dismiss();
        });

        view.findViewById(R.id.layoutDelete).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete();
            }
            dismiss();
        });

        TextView tvTime = view.findViewById(R.id.tvTime);
        tvTime.setText(DateUtils.formatGmtTimestamp(message.time));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Forces the sheet fully open once shown, so the option list is not cut to the collapsed
        // height; the container is found by the Material library's design_bottom_sheet id.
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog1;
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        if (isPrivate) {
            Window window = dialog.getWindow();
            if (isPrivate) {
                int color = ContextCompat.getColor(requireActivity(), R.color.statusBarColorDarkMainColored);
                View decor = requireActivity().getWindow().getDecorView();
                // Colours are set on this dialog's window, but the light-icon flags are cleared on
                // the activity's decor view. For example, a visibility of 0x2010 (light status and
                // light navigation bars) becomes 0x0000 on O_MR1 and later, and 0x0010 from M up
                // to O_MR1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.setStatusBarColor(color);
                    //清除浅色状态栏标志，使状态栏图标变为浅色
                    int ui = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        window.setNavigationBarColor(color);
                        //清除浅色导航栏标志
                        ui &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    }
                    // Writes the masked flags back; without this the cleared bits would have no
                    // effect.
                    decor.setSystemUiVisibility(ui);
                }
            }
        }
        return dialog;
    }

    /**
     * Call after creating the dialog and again after any recreation; a null listener makes the
     * delegated actions only dismiss.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
