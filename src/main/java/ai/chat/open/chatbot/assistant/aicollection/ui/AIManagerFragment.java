/*
 * Displays one AI profile passed in through fragment arguments: its name, description, system
 * message and avatar, hiding sections that are empty or flagged as hidden. Buttons let the user
 * start or return to a chat, edit the profile through the host activity, or leave. While its view
 * exists, it observes two LiveData streams from LiveDataCache. A null AI model triggers a
 * background database lookup that closes the activity once this AI is gone, and a count of exactly
 * 1 sets the avatar flag. Create it through newInstance, because onCreate closes the activity when
 * no arguments are set.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.LiveDataCache;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.model.AIEntities.AiModel;
import ai.chat.open.chatbot.assistant.ui.activity.AIManagerActivity;
import ai.chat.open.chatbot.assistant.ui.activity.ChatSessionActivity;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.PictureFiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

/**
 * Shows ai info with options to start a chat or to edit this ai.
 */
public class AIManagerFragment extends Fragment {
    private ViewGroup rootView; //holds root view
    private AiModel aiProfile; //holds selected ai object to show
    private FirebaseAnalytics analytics;
    /**
     * Chooses how the avatar is decoded. It is read from AppPreferences when the view is created
     * and can later be set by the count observer.
     */
    private boolean isCustomAvatar = false;
    private String source = ""; //from chat session view?

    /**
     * The argument keys "ai" and "source" must match the keys onCreate reads back. The model
     * travels as a Parcelable, so the fragment works on the unparcelled instance.
     */
    public static AIManagerFragment newInstance(AiModel aiModel, String source) {
        AIManagerFragment fragment = new AIManagerFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("ai",aiModel);
        arguments.putString("source", source);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the host activity is finished and aiProfile stays null, so the view
        // setup below skips the profile block.
        if(getArguments() != null) {
            aiProfile = getArguments().getParcelable("ai");
            source = getArguments().getString("source");
        } else
            getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_ai_manager_view, container, false);
        // Logs the view event each time a view is created, including after the fragment returns
        // from the back stack.
        analytics = FirebaseAnalytics.getInstance(getActivity());

        analytics.logEvent(getString(R.string.event_ai_manager_view_fragment), null);

        isCustomAvatar = AppPreferences.isMessageShown(getActivity());

        ImageView ivAvatar = rootView.findViewById(R.id.ivAvatar);
        TextView tvName = rootView.findViewById(R.id.tvName);
        TextView tvDescriptionContent = rootView.findViewById(R.id.tvDescriptionContent);
        TextView tvSystemMessageContent = rootView.findViewById(R.id.tvSystemMessageContent);

        if(aiProfile != null) {
            tvName.setText(aiProfile.name);

            tvDescriptionContent.setText(aiProfile.desc);
            tvSystemMessageContent.setText(aiProfile.systemMessage);

            // desc must be non-null here. When it is empty, both its headline and its content are
            // hidden so that no bare heading is left.
            if(aiProfile.desc.isEmpty()) {
                tvDescriptionContent.setVisibility(View.GONE);
                rootView.findViewById(R.id.tvDescriptionHeadline).setVisibility(View.GONE);
            }

            if(aiProfile.hideSystemMessage) {
                tvSystemMessageContent.setVisibility(View.GONE);
                rootView.findViewById(R.id.tvSystemMessageHeadline).setVisibility(View.GONE);
            }

            // If no stored picture exists for profilePic, the bundled logo is shown instead. All
            // three branches use the same centre-crop and corner radius.
            File file = PictureFiles.getProfilePicFile(aiProfile.profilePic, getActivity());
            if (file.exists()) {
                if(!isCustomAvatar) {
                    // asBitmap makes Glide decode a single static frame. The other branch lets
                    // Glide choose the drawable type, so an animated image can play.
                    Glide.with(this).asBitmap().load(file).transform(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.avatar_radius_big))).into(ivAvatar);
                } else
                    Glide.with(this).load(file).transform(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.avatar_radius_big))).into(ivAvatar);
            } else
                Glide.with(getActivity()).load(R.drawable.logo_rectangle).transform(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.avatar_radius_big))).into(ivAvatar);

        }

        rootView.findViewById(R.id.btnStartChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //already in chat session? return back to chat session
                if (source != null && source.equals(getString(R.string.source_chat_session)))
                    getActivity().finish();
                else if (aiProfile != null) {
                    // ChatSessionActivity receives only the AI id, not the whole model, along with
                    // this screen's event name as its source tag.
                    startActivity(new Intent(getActivity(), ChatSessionActivity.class).putExtra("aiID", aiProfile.id).putExtra("source", getString(R.string.event_ai_manager_activity)));
                }
            }
        });

        ImageView ivEdit = rootView.findViewById(R.id.ivEdit);
        // An AI whose creator is "0" gets no edit icon, so its profile cannot be edited from here.
        ivEdit.setVisibility(aiProfile.creator.equals("0") ? View.GONE : View.VISIBLE);

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AIManagerActivity) getActivity()).editAi(aiProfile);
            }
        });

        rootView.findViewById(R.id.ivNavigateUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        //close activity, if current ai has been deleted
        LiveDataCache.getAiModelLiveData().observe(getViewLifecycleOwner(), new Observer<AiModel>() {
            @Override
            public void onChanged(final AiModel aiModel) {
                // A null value alone does not close the screen. The database is queried off the
                // main thread, and the activity is captured first because getActivity may return
                // null by the time the task runs.
                if(getActivity() != null && aiModel == null) {
                    final Activity activity = getActivity();
                    AppDatabase.databaseExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            //close activity if no session exists for this ai
                            if(AppDatabase.getInstance(activity.getApplicationContext()).aiModelDao().getAiModelById(aiProfile.id)==null)
                                activity.finish();
                        }
                    });
                }
            }
        });

        LiveDataCache.getCountLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                if(getActivity() == null)
                    return;

                // Only a count of exactly 1 changes the flag. Other values leave it as it was, and
                // it is never reset to false here.
                if(count == 1)
                    isCustomAvatar = true;
            }
        });

        return rootView;
    }
}
