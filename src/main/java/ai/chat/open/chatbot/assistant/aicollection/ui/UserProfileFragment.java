/*
 * Shows the user's name and avatar from AppPreferences, lets the user rename themselves or pick a
 * new picture, and hosts SettingsFragment below. The upgraded flag, read from
 * AppPreferences.isMessageShown when the view is built and set by the count LiveData, decides
 * whether the upgrade card shows and how refreshProfile loads the avatar. Upgraded users get an
 * animated load, others a still bitmap or, when refreshGif is set, a load whose listener opens
 * UpgradeActivity for a GIF. refreshProfile needs the views found in onCreateView, so it runs only
 * after that. Picks come back through onActivityResult, renames through the name dialog, and both
 * reload with refreshGif true.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.LiveDataCache;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.ui.activity.UpgradeActivity;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.AppUtils;
import ai.chat.open.chatbot.assistant.utils.PictureFiles;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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

import java.io.File;

/**
 * Settings screen that shows the user's name and avatar and an upgrade card, and hosts
 * SettingsFragment inside settingsContainer.
 */
public class UserProfileFragment extends Fragment {

    /**
     * Read again on every onCreateView and set to true by the count observer; it never goes back
     * to false in this class.
     */
    private boolean upgraded = false;

    private ViewGroup rootView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView promptView;

    public UserProfileFragment() {
    }

    /**
     * Reloads name and avatar. When refreshGif is true and the user is not upgraded, a freshly
     * loaded animated avatar opens UpgradeActivity.
     */
    private void refreshProfile(boolean refreshGif) {
        String defaultName = getString(R.string.default_user_name);
        String userName = AppPreferences.getUsername(getActivity());
        nameView.setText(userName);
        // The prompt shows only while the stored name still equals the default name.
        promptView.setVisibility(defaultName.equals(userName) ? View.VISIBLE : View.GONE);
        File file = PictureFiles.getProfilePicFile(AppPreferences.getUserProfilePic(getActivity()), getActivity());
        if (file.exists()) {
            if (!upgraded) {
                if (refreshGif) {
                    // A plain load decodes to a Drawable, so a GIF file arrives as a GifDrawable,
                    // which the listener checks for.
                    RequestBuilder<Drawable> builder = Glide.with(getActivity()).load(file);
                    builder.addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its normal failure
                            // handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Animated avatars are only for upgraded users
                            if (resource instanceof GifDrawable) {
                                // Fires on every ready GIF load with refreshGif set, so each new
                                // GIF pick or rename opens the upgrade screen again.
                                getActivity().startActivity(
                                        new Intent(getActivity(), UpgradeActivity.class)
                                                .putExtra("source", getString(R.string.upgrade_source_gif_selected))
                                                .putExtra("message", getString(R.string.message_gif_selected))
                                );
                            }
                            // Returning false still puts the GIF into avatarView while the upgrade
                            // screen opens.
                            return false;
                        }
                    });
                    // into() starts the load, so the listener is already attached when the
                    // resource is ready.
                    builder.transform(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.avatar_radius))).into(avatarView);
                } else {
                    // Decoding as a bitmap shows only a still frame of a GIF, so users who are not
                    // upgraded never see it animate.
                    Glide.with(getActivity()).asBitmap().load(file).transform(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.avatar_radius))).into(avatarView);
                }
            } else {
                // Upgraded users load as a Drawable, so GIFs animate.
                Glide.with(getActivity()).load(file).transform(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.avatar_radius))).into(avatarView);
            }
        } else {
            // No saved picture: the placeholder gets the same crop and radius as a real avatar.
            Glide.with(getActivity())
                    .load(R.drawable.ic_user_profile_pic_rect)
                    .transform(new CenterCrop(), new RoundedCorners(getActivity().getResources().getDimensionPixelSize(R.dimen.avatar_radius)))
                    .into(avatarView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other results leave the profile unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 9000: image picked for the profile picture
            if (requestCode == 9000 && data != null) {
                final Uri uri = data.getData();
                // Each pick gets a fresh random name, and it is stored before saving, so the
                // read-back on the next line returns that new name.
                String newProfilePic = AppUtils.generateShortRandomId();
                AppPreferences.setUserProfilePic(getActivity(), newProfilePic);
                // The new name is passed both directly and as the value just stored, so both
                // arguments hold the same string.
                AppUtils.saveProfilePic(getActivity(), uri, newProfilePic, AppPreferences.getUserProfilePic(getActivity()));
                // True so that a picked GIF triggers the upgrade prompt.
                refreshProfile(true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FirebaseAnalytics.getInstance(getActivity());
        // The upgraded state comes from isMessageShown and decides whether the upgrade card shows.
        upgraded = AppPreferences.isMessageShown(getActivity());

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_settings_container, container, false);
        // Children are clipped to the root's outline, so content stays inside its background
        // shape.
        rootView.setClipToOutline(true);
        final View upgradeCard = rootView.findViewById(R.id.upgradeCard);
        // The card's first state comes from the stored flag; the count observer below can hide it
        // later.
        upgradeCard.setVisibility(upgraded ? View.GONE : View.VISIBLE);
        upgradeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UpgradeActivity.class)
                        .putExtra("source", getString(R.string.upgrade_source_settings_upgrade_card)));
            }
        });

        View cardProfile = rootView.findViewById(R.id.cardUserProfileCard);
        avatarView = rootView.findViewById(R.id.ivUserProfilePic);
        nameView = rootView.findViewById(R.id.tvName);
        promptView = rootView.findViewById(R.id.tvUserProfilePrompts);
        // False so that an existing GIF avatar does not open the upgrade screen each time the view
        // is built.
        refreshProfile(false);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing this fragment lets the pick result come back to this fragment's
                // onActivityResult.
                AppUtils.pickImage(getActivity(), UserProfileFragment.this, false);
            }
        });
        cardProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input, null);
                final EditText editText = dialogView.findViewById(R.id.etDialogInput);
                // The old name is captured when the dialog opens and is the value the confirm
                // handler compares against.
                final String oldName = AppPreferences.getUsername(getActivity());

                editText.setText(oldName);
                AlertDialog dialog = new MaterialAlertDialogBuilder(getActivity())
                        .setTitle(getString(R.string.dialog_title_change_user_name))
                        .setPositiveButton(getString(R.string.title_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // trim() drops surrounding spaces, so "  Bob " is saved as "Bob"
                                // and "   " counts as blank.
                                String newName = editText.getText().toString().trim();
                                // Blank (after trim) or unchanged names leave the preference
                                // untouched.
                                if (!newName.isEmpty() && !newName.equals(oldName)) {
                                    AppPreferences.setUsername(getActivity(), newName);
                                    // refreshGif is true, so a GIF avatar that is already saved
                                    // reopens the upgrade screen after a rename.
                                    refreshProfile(true);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.title_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                // The custom view is attached after create() and before show().
                dialog.setView(dialogView);
                dialog.show();
                // Deferred so the dialog is on screen before focus and the soft keyboard are
                // requested.
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is requested only after the delay read from the
                        // show_soft_input_delay resource has passed.
                        imm.showSoftInput(editText, 0);
                    }
                }, getActivity().getResources().getInteger(R.integer.show_soft_input_delay));
            }
        });

        // Observed with this fragment's view as owner, so the observers go with the view.
        LiveDataCache.getCountLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Posted values can arrive while the fragment is not attached; then nothing is
                // touched.
                if (getActivity() == null) {
                    return;
                }
                // A count of 1 marks the user as upgraded: hide the card and reload so a GIF
                // avatar animates.
                if (integer == 1) {
                    // Count values other than 1 leave the card and the flag as they are, so the
                    // card never comes back here.
                    upgradeCard.setVisibility(View.GONE);
                    upgraded = true;
                    refreshProfile(false);
                }
            }
        });
        LiveDataCache.getIdLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer id) {
                if (getActivity() == null) {
                    return;
                }
                // Only a null id triggers a reload.
                if (id == null) {
                    // refreshGif is false, so this reload never opens the upgrade screen.
                    refreshProfile(false);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation and replaces any earlier SettingsFragment in the container,
        // which is in this fragment's view, so the child manager holds it.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // SettingsFragment hides its general section only for source_voice_chat_card; this passes
        // event_main_activity.
        ft.replace(R.id.settingsContainer, SettingsFragment.newInstance(getString(R.string.event_main_activity)));
        // commit() schedules the replace to run later on the main thread rather than during this
        // call.
        ft.commit();
    }
}
