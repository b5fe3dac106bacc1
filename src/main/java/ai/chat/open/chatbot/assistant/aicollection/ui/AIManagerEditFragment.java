/*
 * Lets the user create a new chatbot model or edit, or delete, an existing one, working against
 * the app database and the shared LiveDataCache. onCreate reads the model from the arguments, and
 * a null model puts the screen in create mode. onCreateView inflates the form, starts loading the
 * token encoding on a background thread, fills the inputs and wires every click handler. Checks on
 * the form run on the UI thread; database work runs on AppDatabase.databaseExecutor, and each
 * result comes back through runOnUiThread or a main-looper Handler to show a message, move on
 * through AIManagerActivity or finish, and reset cached LiveData values. The fields aiModel,
 * selectedImageUri and isPremium are shared by onActivityResult, the count observer, the click
 * handlers and their background tasks.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.LiveDataCache;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;
import ai.chat.open.chatbot.assistant.database.dao.AiModelDao;
import ai.chat.open.chatbot.assistant.database.dao.ChatMessageDao;
import ai.chat.open.chatbot.assistant.database.dao.ChatSessionDao;
import ai.chat.open.chatbot.assistant.ui.activity.AIManagerActivity;
import ai.chat.open.chatbot.assistant.ui.activity.UpgradeActivity;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.AppUtils;
import ai.chat.open.chatbot.assistant.utils.PictureFiles;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.knuddels.jtokkit.Encodings;
import com.knuddels.jtokkit.api.Encoding;
import com.knuddels.jtokkit.api.EncodingRegistry;
import com.knuddels.jtokkit.api.EncodingType;

import java.io.File;

/**
 * The edited model, the picked image and the premium flag are instance fields rather than locals,
 * so the image-pick result, the LiveData observer and the executor tasks started by the click
 * handlers all read and write the same values.
 */
public class AIManagerEditFragment extends Fragment {
    private ViewGroup rootView;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Null while creating. When editing, a successful save changes this same object in place
     * before it goes to showAiDetails, so later reads see the saved values.
     */
    AiModel aiModel;
    private EditText nameInput;
    private EditText descriptionInput;
    private EditText systemMessageInput;
    private ImageView avatarView;
    /**
     * Set only in onActivityResult. Null means the avatar stays as it is; a non-null value makes
     * both the create path and the edit path save the image under a new id.
     */
    private Uri selectedImageUri;

    /**
     * Decides the token limit (800 or 300), whether GIF picks are checked, whether the cap of five
     * created models applies and whether the upgrade hint shows. It is read from AppPreferences in
     * onCreateView and set to true when the count LiveData emits 1; nothing in this class sets it
     * back to false.
     */
    private boolean isPremium = false;
    private EncodingRegistry encodingRegistry = null;
    private Encoding encoding = null;
    /**
     * Volatile so that the write made on the loader thread is seen by the UI thread in
     * exceedsTokenLimit. The loader sets it only after encoding has been assigned, so true means
     * the encoding field was already written.
     */
    private volatile boolean encodingLoaded = false;

    /**
     * Fixed in onCreate from whether a model was passed in; it picks the navigate-up icon and
     * whether navigate-up finishes the activity or returns to the details view.
     */
    private boolean isCreating = false;

    /**
     * A null model passed here leads onCreate to set create mode, because getParcelable then
     * returns null for the "ai" key.
     */
    public static AIManagerEditFragment newInstance(AiModel aiModel, String source) {
        AIManagerEditFragment fragment = new AIManagerEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("ai", aiModel);
        args.putString("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK
                && requestCode == 9000
                && data != null
        ) {
            selectedImageUri = data.getData();

            // Non-premium users get a listener that checks the decoded type; premium users load
            // the same image with no check, so an animated avatar is simply shown.
            if (!isPremium) {
                RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                        .load(selectedImageUri);

                // Picking a GIF as avatar sends non-premium users to the upgrade screen
                requestBuilder.listener(
                        new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(
                                    Drawable resource,
                                    Object model,
                                    Target<Drawable> target,
                                    DataSource dataSource,
                                    boolean isFirstResource
                            ) {
                                // Glide decodes animated images into a GifDrawable, so this type
                                // test is what tells an animated pick from a still one. The
                                // upgrade screen is opened, but selectedImageUri keeps the GIF.
                                if (resource instanceof GifDrawable) {
                                    getActivity().startActivity(
                                            new Intent(getActivity(), UpgradeActivity.class)
                                                    .putExtra(
                                                            "source",
                                                            getString(R.string.upgrade_source_gif_selected)
                                                    )
                                                    .putExtra(
                                                            "message",
                                                            getString(R.string.message_gif_selected)
                                                    )
                                    );
                                }

                                // Returning false tells Glide the listener did not consume the
                                // result, so Glide still puts the drawable into avatarView; true
                                // would leave the view without the preview.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(
                                    GlideException e,
                                    Object model,
                                    Target<Drawable> target,
                                    boolean isFirstResource
                            ) {
                                // As above, false lets Glide carry on with its normal failure
                                // handling for the target.
                                return false;
                            }
                        }
                );

                // The transforms run in order: CenterCrop first fills the view bounds, then
                // RoundedCorners rounds the cropped result by the avatar_radius dimension.
                requestBuilder
                        .transform(
                                new CenterCrop(),
                                new RoundedCorners(
                                        getResources().getDimensionPixelSize(R.dimen.avatar_radius)
                                )
                        )
                        .into(avatarView);
            } else {
                // Premium path, same preview transforms, with no GIF check.
                Glide.with(this)
                        .load(selectedImageUri)
                        .transform(
                                new CenterCrop(),
                                new RoundedCorners(
                                        getResources().getDimensionPixelSize(R.dimen.avatar_radius)
                                )
                        )
                        .into(avatarView);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is null only when the fragment was not built through newInstance; in that
        // case the host activity is finished.
        if (getArguments() != null) {
            aiModel = getArguments().getParcelable("ai");

            // getParcelable yields null when no model was passed, which marks the fragment as
            // creating a new model.
            isCreating = aiModel == null;
        } else {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_ai_manager_edit, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.logEvent(getString(R.string.event_ai_manager_edit_fragment), null);

        // Load the token encoding in the background so the length check does not block the UI
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Registry and encoding are assigned before the flag, so exceedsTokenLimit
                        // can use encoding without loading it again once encodingLoaded is true.
                        encodingRegistry = Encodings.newDefaultEncodingRegistry();
                        encoding = encodingRegistry.getEncoding(EncodingType.CL100K_BASE);
                        encodingLoaded = true;
                    }
                }
        ).start();

        // Read each time the view is created, so a change to the preference takes effect when the
        // view is rebuilt.
        isPremium = AppPreferences.isMessageShown(getActivity());

        nameInput = rootView.findViewById(R.id.etAIName);
        descriptionInput = rootView.findViewById(R.id.etAIDesc);
        systemMessageInput = rootView.findViewById(R.id.etAISystemMessage);
        avatarView = rootView.findViewById(R.id.ivAvatar);

        TextView upgradeMessageView = rootView.findViewById(R.id.tvUpgradeToLongerSystemMessage);
        // Premium users do not see the hint about longer system messages; for others, tapping it
        // opens the upgrade screen with its own source string.
        upgradeMessageView.setVisibility(isPremium ? View.GONE : View.VISIBLE);
        upgradeMessageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().startActivity(
                                new Intent(getActivity(), UpgradeActivity.class)
                                        .putExtra(
                                                "source",
                                                getString(R.string.upgrade_source_longer_custom_instructions)
                                        )
                        );
                    }
                }
        );

        // Edit mode: the form starts with the stored values, which the Done handler later compares
        // against to detect changes.
        if (aiModel != null) {
            nameInput.setText(aiModel.name);
            descriptionInput.setText(aiModel.desc);
            systemMessageInput.setText(aiModel.systemMessage);
            // The avatar file is found by the model's profilePic. If the file is missing, the
            // bundled logo is shown instead.
            File file = PictureFiles.getProfilePicFile(aiModel.profilePic, getActivity());

            if (file.exists()) {
                // For non-premium users asBitmap decodes only one still bitmap, so a stored
                // animated avatar shows as a single frame; premium users get the normal load,
                // which can animate.
                if (!isPremium) {
                    Glide.with(this)
                            .asBitmap()
                            .load(file)
                            .transform(
                                    new CenterCrop(),
                                    new RoundedCorners(
                                            getResources().getDimensionPixelSize(R.dimen.avatar_radius_big)
                                    )
                            )
                            .into(avatarView);
                } else {
                    Glide.with(this)
                            .load(file)
                            .transform(
                                    new CenterCrop(),
                                    new RoundedCorners(
                                            getResources().getDimensionPixelSize(R.dimen.avatar_radius_big)
                                    )
                            )
                            .into(avatarView);
                }
            } else {
                // Fallback when the stored avatar file is not on disk.
                Glide.with(getActivity())
                        .load(R.drawable.logo_rectangle)
                        .transform(
                                new CenterCrop(),
                                new RoundedCorners(
                                        getResources().getDimensionPixelSize(R.dimen.avatar_radius_big)
                                )
                        )
                        .into(avatarView);
            }
        } else {
            // Create mode has no avatar file yet, so the bundled logo is the placeholder until an
            // image is picked.
            Glide.with(getActivity())
                    .load(R.drawable.logo_rectangle)
                    .transform(
                            new CenterCrop(),
                            new RoundedCorners(
                                    getResources().getDimensionPixelSize(R.dimen.avatar_radius_big)
                            )
                    )
                    .into(avatarView);
        }

        // The label shows create in create mode and done in edit mode, since aiModel is null only
        // in create mode.
        Button createOrDoneButton = rootView.findViewById(R.id.btnCreateOrDone);
        createOrDoneButton.setText(
                getString(
                        aiModel == null ? R.string.button_create_ai : R.string.button_done
                )
        );
        createOrDoneButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All three inputs are trimmed, so a name of only spaces counts as empty
                        // and stored values never carry leading or trailing whitespace.
                        String name = nameInput.getText().toString().trim();
                        String description = descriptionInput.getText().toString().trim();
                        String systemMessage = systemMessageInput.getText().toString().trim();

                        // Checks run in a fixed order and stop at the first failure: empty name
                        // gives a long toast, a name over 200 characters or a description over
                        // 5000 characters gives a snackbar, then the system message token check.
                        // For example, a 201-character name is rejected before the description is
                        // looked at.
                        if (!name.isEmpty()) {
                            if (name.length() <= 200) {
                                if (description.length() <= 5000) {
                                    // The token check runs only for a new or changed system
                                    // message: when creating, only if it is non-empty; when
                                    // editing, only if it differs from the stored one. A stored
                                    // long message therefore passes unchanged, e.g. a non-premium
                                    // user editing only the name of a model with a 500-token
                                    // message can still save.
                                    if (
                                            aiModel == null
                                                    ? !systemMessage.isEmpty()
                                                    : !systemMessage.equals(aiModel.systemMessage)
                                    ) {
                                        if (
                                                exceedsTokenLimit(systemMessage)
                                        ) {
                                            AppUtils.showSnackbar(
                                                    getString(R.string.message_system_message_too_long),
                                                    getView(),
                                                    getActivity()
                                            );
                                            // Returning here keeps the form as it is and skips all
                                            // database work.
                                            return;
                                        }
                                    }

                                    // The database calls run on the shared executor, off the main
                                    // thread; every UI change that follows is posted back with
                                    // runOnUiThread.
                                    AppDatabase.databaseExecutor.execute(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    AiModelDao aiModelDao = AppDatabase.getInstance(getActivity().getApplicationContext()).aiModelDao();

                                                    // Non-premium users may hold at most five created
                                                    // models; when the count is already five or more, a
                                                    // sixth create opens the upgrade screen and nothing
                                                    // is inserted. Editing is never capped, and for
                                                    // premium users the short-circuit skips the count
                                                    // query entirely.
                                                    if (!isPremium && aiModel == null && aiModelDao.getCreatedAiModelCount() >= 5) {
                                                        // The fragment may have been detached while the
                                                        // query ran; in that case there is no activity to
                                                        // start the upgrade screen from.
                                                        if (getActivity() == null) {
                                                            return;
                                                        }

                                                        getActivity().runOnUiThread(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        getActivity().startActivity(
                                                                                new Intent(getActivity(), UpgradeActivity.class)
                                                                                        .putExtra(
                                                                                                "source",
                                                                                                getString(R.string.upgrade_source_create_chatbot)
                                                                                        )
                                                                                        .putExtra(
                                                                                                "message",
                                                                                                getString(R.string.message_upgrade_to_create_unlimited_chatbots)
                                                                                        )
                                                                        );
                                                                    }
                                                                }
                                                        );
                                                    } else {
                                                        if (aiModel == null) {
                                                            // A fresh digit string becomes the profilePic even
                                                            // when no image was picked. Later loads check
                                                            // whether the file exists and fall back to the logo.
                                                            String random = AppUtils.generateShortRandomId();

                                                            // When creating there is no earlier avatar, so null
                                                            // goes in the last argument where the edit path
                                                            // passes the old profilePic.
                                                            if (selectedImageUri != null) {
                                                                AppUtils.saveProfilePic(getActivity(), selectedImageUri, random, null);
                                                            }

                                                            // One timestamp is used for both time fields, so a
                                                            // new model starts with creation and update times
                                                            // equal.
                                                            long currentTimeMillis = System.currentTimeMillis();
                                                            // Name, system message, description and the new
                                                            // avatar id come from the form and the step above;
                                                            // the other arguments are fixed values, with a
                                                            // second generated id passed last.
                                                            AiModel newAiModel = new AiModel(
                                                                    name,
                                                                    systemMessage,
                                                                    description,
                                                                    random,
                                                                    -1.0,
                                                                    "1",
                                                                    0,
                                                                    false,
                                                                    "",
                                                                    "",
                                                                    currentTimeMillis,
                                                                    currentTimeMillis,
                                                                    AppUtils.generateShortRandomId()
                                                            );
                                                            // The insert returns the new row id, which is stored
                                                            // on the object so that showAiDetails and any later
                                                            // update or delete work on the inserted row.
                                                            newAiModel.id = aiModelDao.insertAiModel(newAiModel);

                                                            getActivity().runOnUiThread(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(
                                                                                    getActivity(),
                                                                                    getString(R.string.message_ai_created),
                                                                                    Toast.LENGTH_SHORT
                                                                            ).show();
                                                                            // The creation event is logged only after the insert
                                                                            // has finished.
                                                                            firebaseAnalytics.logEvent(getString(R.string.event_chatbot_created), null);

                                                                            ((AIManagerActivity) getActivity()).showAiDetails(newAiModel);
                                                                            // setValue may only be called on the main thread,
                                                                            // which is why the cache reset sits inside this
                                                                            // runnable. Creating resets only the model-list
                                                                            // value.
                                                                            LiveDataCache.getAiModelsLiveData().setValue(null);
                                                                        }
                                                                    }
                                                            );
                                                        } else {
                                                            // With no change to any text and no new image, no
                                                            // row is written and timeUpdated stays as it was;
                                                            // the user is just returned to the details view.
                                                            if (name.equals(aiModel.name)
                                                                    && description.equals(aiModel.desc)
                                                                    && systemMessage.equals(aiModel.systemMessage)
                                                                    && selectedImageUri == null
                                                            ) {
                                                                getActivity().runOnUiThread(
                                                                        new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                ((AIManagerActivity) getActivity()).showAiDetails(aiModel);
                                                                            }
                                                                        }
                                                                );
                                                            } else {
                                                                // The shared aiModel is changed before the update
                                                                // call, so the object handed to updateAiModel and to
                                                                // showAiDetails carries the new values.
                                                                aiModel.name = name;
                                                                aiModel.desc = description;
                                                                aiModel.systemMessage = systemMessage;
                                                                // Only timeUpdated is refreshed on edit. The creation
                                                                // time set when the row was inserted stays as it
                                                                // was.
                                                                aiModel.timeUpdated = System.currentTimeMillis();

                                                                if (selectedImageUri != null) {
                                                                    // A new image is always stored under a new id. The
                                                                    // previous profilePic goes to saveProfilePic, and
                                                                    // the model takes the new id only after that call.
                                                                    String random = AppUtils.generateShortRandomId();
                                                                    AppUtils.saveProfilePic(getActivity(), selectedImageUri, random, aiModel.profilePic);
                                                                    // If saveProfilePic throws, this line is never
                                                                    // reached and the model keeps its previous
                                                                    // profilePic.
                                                                    aiModel.profilePic = random;
                                                                }

                                                                // Writes the whole object back, including the new
                                                                // timeUpdated and possibly the new profilePic.
                                                                aiModelDao.updateAiModel(aiModel);
                                                                getActivity().runOnUiThread(
                                                                        new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                Toast.makeText(
                                                                                        getActivity(),
                                                                                        getString(R.string.message_ai_updated),
                                                                                        Toast.LENGTH_SHORT
                                                                                ).show();

                                                                                ((AIManagerActivity) getActivity()).showAiDetails(aiModel);
                                                                                // Editing resets three cached values (model list,
                                                                                // messages and single model) where creating resets
                                                                                // only the model list.
                                                                                LiveDataCache.getAiModelsLiveData().setValue(null);
                                                                                LiveDataCache.getMessagesLiveData().setValue(null);
                                                                                LiveDataCache.getAiModelLiveData().setValue(null);
                                                                            }
                                                                        }
                                                                );
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                    );
                                } else {
                                    // Description longer than 5000 characters after trimming.
                                    AppUtils.showSnackbar(
                                            getString(R.string.message_description_too_long),
                                            getView(),
                                            getActivity()
                                    );
                                }
                            } else {
                                // Name longer than 200 characters after trimming.
                                AppUtils.showSnackbar(
                                        getString(R.string.message_ai_name_too_long),
                                        getView(),
                                        getActivity()
                                );
                            }
                        } else {
                            // Empty name after trimming is reported by a toast rather than a
                            // snackbar.
                            Toast.makeText(
                                    getActivity(),
                                    getString(R.string.message_chatbot_name_empty),
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                }
        );

        avatarView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The fragment itself is passed to pickImage, and the chosen image reaches
                        // onActivityResult above.
                        AppUtils.pickImage(getActivity(), AIManagerEditFragment.this, false);
                    }
                }
        );

        ImageView delete = rootView.findViewById(R.id.ivDelete);
        // Delete is hidden in create mode because there is no stored model to remove yet.
        delete.setVisibility(aiModel == null ? View.GONE : View.VISIBLE);
        rootView
                .findViewById(R.id.ivDelete)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The activity is captured here on the UI thread so the background
                                // task uses one fixed reference for the DAO lookups and string
                                // resources.
                                final Activity activity = getActivity();
                                AppDatabase.databaseExecutor.execute(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                AiModelDao aiModelDao = AppDatabase.getInstance(activity.getApplicationContext()).aiModelDao();
                                                ChatSessionDao chatSessionDao = AppDatabase.getInstance(activity.getApplicationContext()).chatSessionDao();
                                                // Both counts are keyed by aiModel.id and are
                                                // gathered before the dialog so the user sees how
                                                // much will be removed.
                                                int conversationCount = chatSessionDao.countSessions(aiModel.id);
                                                ChatMessageDao chatMessageDao = AppDatabase.getInstance(activity.getApplicationContext()).chatMessageDao();
                                                int messageCount = chatMessageDao.countMessagesByAi(aiModel.id);
                                                String deleteConfirmMsg = activity.getString(R.string.message_delete_ai);
                                                // The singular string is used only for exactly one;
                                                // zero and every other count use the plural string.
                                                String conversationCountText = conversationCount == 1
                                                        ? activity.getString(R.string.conversation_count_singular, conversationCount)
                                                        : activity.getString(R.string.conversation_count_plural, conversationCount);
                                                String messageCountText = messageCount == 1
                                                        ? activity.getString(R.string.message_count_singular, messageCount)
                                                        : activity.getString(R.string.message_count_plural, messageCount);

                                                // If the fragment was detached while counting, no
                                                // dialog is shown and nothing is deleted.
                                                if (getActivity() == null) {
                                                    return;
                                                }

                                                // The counts are appended on a new line, in
                                                // parentheses, conversation part first and message
                                                // part second, separated by a comma.
                                                deleteConfirmMsg += "\n(" + conversationCountText + ", " + messageCountText + ")";

                                                // An effectively final copy, needed because the
                                                // anonymous Runnable below cannot capture a variable
                                                // that was reassigned.
                                                String finalDeleteConfirmMsg = deleteConfirmMsg;
                                                getActivity().runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                new MaterialAlertDialogBuilder(getActivity())
                                                                        .setTitle(
                                                                                getString(R.string.title_delete_chatbot)
                                                                        )
                                                                        .setMessage(finalDeleteConfirmMsg)
                                                                        .setPositiveButton(
                                                                                getString(R.string.title_confirm),
                                                                                new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(
                                                                                            DialogInterface dialog,
                                                                                            int which
                                                                                    ) {
                                                                                        // The confirm click arrives on the main thread, so
                                                                                        // the deletes are handed back to the database
                                                                                        // executor.
                                                                                        AppDatabase.databaseExecutor.execute(
                                                                                                new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        // The model row, its sessions and its messages are
                                                                                                        // removed in three separate calls, all keyed by the
                                                                                                        // same id; the DAO objects are the ones created in
                                                                                                        // the counting task above.
                                                                                                        aiModelDao.deleteAiModel(aiModel);
                                                                                                        chatSessionDao.deleteByAiId(aiModel.id);
                                                                                                        chatMessageDao.deleteMessagesByAi(aiModel.id);
                                                                                                        // Finishing the activity and setting LiveData values
                                                                                                        // must happen on the main thread, so they are posted
                                                                                                        // to the main looper.
                                                                                                        new Handler(Looper.getMainLooper()).post(
                                                                                                                new Runnable() {
                                                                                                                    @Override
                                                                                                                    public void run() {
                                                                                                                        // The activity is finished rather than returning to
                                                                                                                        // the details view, since the model no longer
                                                                                                                        // exists.
                                                                                                                        getActivity().finish();

                                                                                                                        LiveDataCache.getAiModelsLiveData().setValue(null);
                                                                                                                        LiveDataCache.getAiModelLiveData().setValue(null);
                                                                                                                        LiveDataCache.getMessagesLiveData().setValue(null);
                                                                                                                    }
                                                                                                                }
                                                                                                        );
                                                                                                    }
                                                                                                }
                                                                                        );
                                                                                    }
                                                                                }
                                                                        )
                                                                        .setNegativeButton(
                                                                                getString(R.string.title_cancel),
                                                                                new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(
                                                                                            DialogInterface dialog,
                                                                                            int which
                                                                                    ) {
                                                                                        // Cancel only closes the dialog; no data is touched.
                                                                                        dialog.dismiss();
                                                                                    }
                                                                                }
                                                                        )
                                                                        .create()
                                                                        .show();
                                                            }
                                                        }
                                                );
                                            }
                                        }
                                );
                            }
                        }
                );

        ImageView navigateUp = rootView.findViewById(R.id.ivNavigateUp);
        // Create mode shows a back arrow and edit mode a close icon, matching the two actions of
        // the click handler below.
        navigateUp.setImageResource(
                isCreating ? R.drawable.ic_arrow_back : R.drawable.ic_close
        );
        navigateUp.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unsaved form changes are dropped either way: aiModel fields change only
                        // in the Done handler, so showAiDetails receives the stored values.
                        if (isCreating) {
                            getActivity().finish();
                        }
                        else {
                            ((AIManagerActivity) getActivity()).showAiDetails(aiModel);
                        }
                    }
                }
        );

        // The observer is bound to the fragment's view and goes with it.
        LiveDataCache.getCountLiveData().observe(
                getViewLifecycleOwner(),
                new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer count) {
                        // Guards against a change delivered after the fragment has left its
                        // activity.
                        if (getActivity() == null) {
                            return;
                        }

                        // Only the value 1 changes anything, and it only turns premium on; any
                        // other value leaves isPremium as it is.
                        if (count == 1) {
                            isPremium = true;
                        }
                    }
                }
        );

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the registry and encoding references when the fragment is destroyed.
        encodingRegistry = null;
        encoding = null;
    }

    /**
     * Returns true when the text has more tokens than the limit: 800 for premium, 300 otherwise.
     * Short texts skip tokenizing: for example a 99-character non-premium text gives 297, below
     * 300, so it returns false, while 100 characters gives 300 and is tokenized. Texts over 10000
     * characters return true with no tokenizing; everything else is counted with the cl100k_base
     * encoding.
     */
    public boolean exceedsTokenLimit(String text) {
        int limit = isPremium
                ? 800
                : 300;

        // Three times the character count is the cutoff below which no tokens are counted; for
        // premium that covers up to 266 characters, since 266 times 3 is 798.
        if (text.length() * 3 < limit) {
            return false;
        } else if (text.length() > 10000) {
            return true;
        } else {
            // The background load has not finished yet, so load the encoding here
            if (!encodingLoaded) {
                // This runs on the calling thread, which is the UI thread when called from the
                // Done click, and replaces whatever the background loader may have assigned.
                encodingRegistry = Encodings.newDefaultEncodingRegistry();
                encoding = encodingRegistry
                        .getEncoding(EncodingType.CL100K_BASE);
            }

            // encode returns the list of token ids, so its size is the token count.
            int tokenCount = encoding.encode(text).size();

            // The comparison is strict, so a text of exactly the limit, for example 300 tokens for
            // a non-premium user, is allowed.
            return tokenCount > limit;
        }
    }
}
