/*
 * Bottom sheet that fills a list of AI models from the database and reports which one the user
 * taps. newInstance stores a source string in the arguments, and onCreate reads it back.
 * onCreateView uses source to pick the title, builds an empty AiAdapter and starts reads on
 * AppDatabase.databaseExecutor, whose results are posted to the main thread through setItems.
 * onCreateDialog forces the sheet fully open once it is shown. A row tap calls
 * DismissCallback.onItemSelected with the model id and then dismiss(), and every dismissal ends in
 * DismissCallback.onDismiss.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.LiveDataCache;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;
import ai.chat.open.chatbot.assistant.utils.PictureFiles;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing AI sessions from the database; a tapped row is reported through
 * DismissCallback and then the sheet closes.
 */
public class SelectAiFragment extends BottomSheetDialogFragment {
    private ViewGroup rootView;
    public String source;
    public RecyclerView recyclerView;
    /**
     * May stay null; both places that use it check for null first, so the sheet works without a
     * listener.
     */
    private SelectAiFragment.DismissCallback dismissCallback;
    private FirebaseAnalytics analytics;

    public SelectAiFragment() {
    }

    /**
     * Create the sheet through this factory so that "source" is set, because onCreateView calls
     * source.equals and needs it to be non-null.
     */
    public static SelectAiFragment newInstance(String source) {
        SelectAiFragment fragment = new SelectAiFragment();
        Bundle args = new Bundle();
        args.putString("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This runs on every dismissal, including back press, outside tap and the dismiss() after a
     * row is tapped.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A fragment built with the no-argument constructor has no arguments, so source stays
            // null here.
            source = getArguments().getString("source");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_select_ai, container, false);
        // The event is logged with no parameters each time the view is built, so a recreated view
        // logs it again.
        analytics = FirebaseAnalytics.getInstance(getContext());
        analytics.logEvent(getString(R.string.event_select_ai_fragment), null);

        recyclerView = rootView.findViewById(R.id.rvAI);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // This list is only the adapter's starting list; setItems later swaps in the list read
        // from the database instead of adding to this one.
        final ArrayList<AiModel> items = new ArrayList<>();
        // The list stays empty until the database read posts its result through setItems.
        final AiAdapter adapter = new AiAdapter(items);
        recyclerView.setAdapter(adapter);

        TextView tvForwardMessageTitle = rootView.findViewById(R.id.tvForwardMessageTitle);
        // If source matches none of these events, the title keeps the text set in the layout.
        if (source.equals(getString(R.string.event_chat_session_fragment))) {
            tvForwardMessageTitle.setText(getString(R.string.title_forward_message_to));
        } else if (source.equals(getString(R.string.event_scan_activity))) {
            tvForwardMessageTitle.setText(getString(R.string.title_send_message_to));
        } else if (source.equals(getString(R.string.event_heygpt_setup_fragment)) || source.equals(getString(R.string.event_private_chat) )){
            tvForwardMessageTitle.setText(getString(R.string.title_change_default_chatbot));
        } else if (source.equals(getString(R.string.source_new_chat))) {
            tvForwardMessageTitle.setText(getString(R.string.title_new_chat));
        }

        // Taken now: the reads below run on the database executor, after the sheet may have closed.
        final Context appContext = getContext().getApplicationContext();
        // Nothing cached yet: read the list from the database instead.
        LiveDataCache.getAiModelsLiveData().observe(getViewLifecycleOwner(), cached -> {
            // It stops here once the fragment is detached.
            if (getContext() == null) return;
            // When the cache already holds a list, this observer does nothing with it; rows come
            // only from the database reads.
            if (cached == null) {
                AppDatabase.databaseExecutor.execute(() -> {
                    // This query runs on the executor thread, so the adapter is not touched until
                    // the post below.
                    List<AiModel> db = AppDatabase.getInstance(appContext).aiModelDao().getAllAiModels();
                    // Update the adapter on the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> adapter.setItems(db));
                });
            }
        });
        // This read runs whatever the cache holds, so the list may be set twice, and whichever
        // post runs last wins.
        AppDatabase.databaseExecutor.execute(() -> {
            List<AiModel> db = AppDatabase.getInstance(appContext).aiModelDao().getAllAiModels();
            // Update the adapter on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> adapter.setItems(db));
        });

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog itself comes from BottomSheetDialogFragment; only its show behaviour is
        // changed here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;

            // The sheet container is looked up in the show listener because the dialog's views
            // exist only once it is shown.
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            // Resources.getSystem() gives the whole display's metrics, not this window's, so on a
            // 2400-pixel-tall screen the peek height is 2400 pixels.
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // A peek height equal to the full screen height stops the sheet from opening only
            // partway.
            behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            //set the height when raising the peek height
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            // MATCH_PARENT lets the sheet container fill the dialog's height.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // set default state to topping
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        return dialog;
    }

    /**
     * Call this before the user taps a row; a callback set later still gets the onDismiss of that
     * closing.
     */
    public void setDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }

    /**
     * onItemSelected is always called before onDismiss, because the row click reports first and
     * then calls dismiss().
     */
    public interface DismissCallback {
        /**
         * id is the tapped row's AiModel.id.
         */
        void onItemSelected(long id);
        void onDismiss();
    }

    /**
     * An inner class, so rows can reach the fragment's dismissCallback, getContext(),
     * getResources() and dismiss().
     */
    class AiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The list passed in is kept as a reference; setItems replaces it rather than copying into
         * it.
         */
        private List<AiModel> items;

        public AiAdapter(List<AiModel> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // Zero until the first setItems, so the sheet opens empty for a moment.
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only creates AiItemViewHolder, so this check passes for every
            // holder this adapter makes.
            if (holder instanceof AiItemViewHolder) {
                AiItemViewHolder viewHolder = (AiItemViewHolder) holder;
                AiModel session = items.get(position);
                // Holders are reused, so the bound model is stored for the click handler to report
                // the current row's id.
                viewHolder.item = session;
                viewHolder.nameView.setText(session.name);
                // This falls back to the system message when the description is null or empty.
                if (!TextUtils.isEmpty(session.desc)) {
                    viewHolder.descView.setText(session.desc);
                } else {
                    viewHolder.descView.setText(session.systemMessage);
                }
                // The file name comes from the model's profilePic value; whether a picture exists
                // is decided only by the exists() check below.
                File imgFile = PictureFiles.getProfilePicFile(session.profilePic, getContext());
                // With no stored profile picture, the app logo is shown with the same transforms.
                if (imgFile.exists()) {
                    // CenterCrop first fills the avatar view and crops the overflow;
                    // RoundedCorners then rounds that result by the avatar_radius dimension in
                    // pixels.
                    Glide.with(SelectAiFragment.this.getContext())
                            .load(imgFile)
                            .transform(new CenterCrop(), new RoundedCorners(SelectAiFragment.this.getResources().getDimensionPixelSize(R.dimen.avatar_radius)))
                            .into(viewHolder.avatarView);
                } else {
                    Glide.with(SelectAiFragment.this.getContext())
                            .load(R.drawable.logo_rectangle)
                            .transform(new CenterCrop(), new RoundedCorners(SelectAiFragment.this.getResources().getDimensionPixelSize(R.dimen.avatar_radius)))
                            .into(viewHolder.avatarView);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Passing the parent with false gives the row the RecyclerView's layout params while
            // leaving the attaching to RecyclerView.
            View view = inflater.inflate(R.layout.item_ai_simple, parent, false);
            return new AiItemViewHolder(view);
        }

        /**
         * This replaces the list reference and rebinds every row, so callers must run it on the
         * main thread.
         */
        public void setItems(List<AiModel> items) {
            // Both reads in onCreateView call this, each with its own list, and the rows show
            // whichever list arrives last.
            this.items = items;
            this.notifyDataSetChanged();
        }

        class AiItemViewHolder extends RecyclerView.ViewHolder {

            View containerView;
            TextView nameView;
            TextView descView;
            ImageView avatarView;
            /**
             * Null until the holder's first bind; reset on every bind as the holder is reused.
             */
            AiModel item;

            public AiItemViewHolder(View itemView) {
                super(itemView);
                this.containerView = itemView;

                nameView = itemView.findViewById(R.id.tvName);
                descView = itemView.findViewById(R.id.tvDescOrSettings);
                avatarView = itemView.findViewById(R.id.ivAvatarAIList);

                // The listener is set once per holder and reads this.item when clicked, so it
                // reports the row last bound, not the first.
                this.containerView.setOnClickListener(view -> {
                    if (dismissCallback != null) {
                        dismissCallback.onItemSelected(this.item.id);
                    }
                    // The sheet closes on a tap even when no callback is set.
                    dismiss();
                });
            }
        }
    }
}
