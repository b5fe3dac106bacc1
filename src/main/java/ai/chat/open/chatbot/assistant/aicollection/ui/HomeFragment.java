/*
 * Builds the home screen. On view creation it wires each card and button to an activity launch, a
 * setup sheet or a dialog, and fills a non-scrolling list of recent chats from the database.
 * Access state lives in one flag. Preferences give its first value, taps refresh it from the
 * hosting MainActivity, and a chat-count observer can set it true. onResume uses the flag to pick
 * one of two cards and to sync the assistant switch. Two LiveData caches drive updates: clearing
 * the message cache makes its observer reload recent chats on the database executor and post them
 * back to the main thread.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.LiveDataCache;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.model.AIEntities.Chat;
import ai.chat.open.chatbot.assistant.ui.activity.AIManagerActivity;
import ai.chat.open.chatbot.assistant.ui.activity.ChatSessionActivity;
import ai.chat.open.chatbot.assistant.ui.activity.GPT4IntroActivity;
import ai.chat.open.chatbot.assistant.ui.activity.MainActivity;
import ai.chat.open.chatbot.assistant.ui.activity.ScanActivity;
import ai.chat.open.chatbot.assistant.ui.activity.UpgradeActivity;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.RecentChatsAdapter;
import ai.chat.open.chatbot.assistant.utils.ShareUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by MainActivity, since several handlers cast getActivity() to it to read
 * isPremium and bottomNavigation and would throw ClassCastException under any other host. The
 * views stored in fields are looked up in onViewCreated and read again in onResume, which the
 * fragment lifecycle runs after it.
 */
public class HomeFragment extends Fragment {

    private SwitchMaterial setAssistantSwitch;
    private View upgradeCard;
    private FirebaseAnalytics analytics;
    private ViewGroup rootView;
    private View unlockGpt4Card;
    private View gpt4AvailabilityCard;
    /**
     * Starts false until onViewCreated reads preferences. A tap on the switch or the quick-summon
     * card overwrites it with MainActivity.isPremium, and a chat count of 1 sets it true. onResume
     * reads whatever value is current at that moment.
     */
    private boolean hasGpt4Access;

    /**
     * True below API 23. On those versions the switch is shown checked whenever access is on,
     * without querying the system assistant setting.
     */
    private boolean isOldAndroid() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Hosts the inflated congratulation layout in a Material dialog with null title and message,
     * so only the custom view shows. The listeners capture customDialog before setView is called,
     * and they can only fire after show().
     */
    private void showUpgradeCongratsDialog(){
        View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_upgrade_congratulations, null);
        ImageView ivClose = dialog.findViewById(R.id.ivClose);
        Button btnInvite = dialog.findViewById(R.id.btnInvite);
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(null)
                .setMessage(null);
        AlertDialog customDialog = builder.create();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the invite text with the share URL from preferences filled into the
                // string resource. It then logs the share event with its type as a parameter
                // before closing the dialog.
                ShareUtils.shareText(getActivity(), getString(R.string.text_invite_friends_to_try_gpt_4, AppPreferences.getShareGpt4Url(getActivity())));

                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.event_key_type), getString(R.string.type_share_gpt4));
                analytics.logEvent(getString(R.string.event_share_app), bundle);

                customDialog.dismiss();
            }
        });
        customDialog.setView(dialog);
        customDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
        // Clips child views to the shape of the root's outline, so content drawn past that shape
        // is cut off.
        rootView.setClipToOutline(true);
        // analytics is assigned here and used later by the invite button in the congratulation
        // dialog. That dialog can only be opened from a card found after this point.
        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.logEvent(getString(R.string.event_home_fragment), null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch is synced to the system only when access is on; without access it is forced
        // off. On old Android with access it keeps the checked state set in onViewCreated.
        if(hasGpt4Access){
            if(!isOldAndroid()) {
                // The default-assistant state is read immediately but applied one second later. It
                // is applied only if the fragment still has an activity, so a fragment that left
                // in the meantime does not touch its switch.
                final boolean isDefault = isDefaultAssistant();
                setAssistantSwitch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() != null) {
                            setAssistantSwitch.setChecked(isDefault);
                        }
                    }
                }, 1000);
            }
        }else{
            setAssistantSwitch.setChecked(false);
        }


        // Exactly one of the two cards is visible. With access true the unlock card is GONE and
        // the availability card VISIBLE; with false it is the reverse.
        unlockGpt4Card.setVisibility(hasGpt4Access ? View.GONE : View.VISIBLE);
        gpt4AvailabilityCard.setVisibility(hasGpt4Access ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hasGpt4Access = AppPreferences.isMessageShown(getActivity());
        upgradeCard = view.findViewById(R.id.upgradeCard);
        // The upgrade card shows only without access. Each launch of UpgradeActivity carries a
        // source string naming the entry point.
        upgradeCard.setVisibility(hasGpt4Access ? View.GONE : View.VISIBLE);
        upgradeCard.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), UpgradeActivity.class).putExtra("source", getString(R.string.upgrade_source_home_upgrade_card)));
        });

        unlockGpt4Card = view.findViewById(R.id.cardUnlockGPT4);
        gpt4AvailabilityCard = view.findViewById(R.id.cardGPT4Availability);

        unlockGpt4Card.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), GPT4IntroActivity.class).putExtra("source", getString(R.string.upgrade_source_upgrade_to_gpt_4_home_intro)));
        });
        gpt4AvailabilityCard.setOnClickListener(v -> {
            showUpgradeCongratsDialog();
        });

        setAssistantSwitch = view.findViewById(R.id.switchSetAsAssistant);
        // Without access the switch keeps its layout default here, and onResume then sets it
        // unchecked.
        if(hasGpt4Access) {
            if (isOldAndroid()) {
                setAssistantSwitch.setChecked(true);
            } else {
                setAssistantSwitch.setChecked(isDefaultAssistant());
            }
        }

        BillingClient billingClient = ((MainActivity)getActivity()).billingClient;
        setAssistantSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acts only on ACTION_DOWN, so one press opens one sheet or screen. Returning true
                // for every event consumes the touch, so the switch never toggles itself and its
                // checked state changes only through setChecked.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    hasGpt4Access = ((MainActivity)getActivity()).isPremium;
                    if(hasGpt4Access){
                        new HeyGptSetupSheet().show(getActivity().getSupportFragmentManager(), "");
                    }else{
                        getActivity().startActivity(new Intent(getActivity(), UpgradeActivity.class).putExtra("source", getActivity().getString(R.string.upgrade_source_quick_summon)));
                    }
                }
                return true;
            }
        });
        setAssistantSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            }
        });
        // Makes the same decision as the switch's touch handler: refresh access from MainActivity,
        // then open the setup sheet or the upgrade screen.
        view.findViewById(R.id.cardQuickSummon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasGpt4Access = ((MainActivity)getActivity()).isPremium;
                if(hasGpt4Access){
                    new HeyGptSetupSheet().show(getActivity().getSupportFragmentManager(), "");
                }else{
                    getActivity().startActivity(new Intent(getActivity(), UpgradeActivity.class).putExtra("source", getActivity().getString(R.string.upgrade_source_quick_summon)));
                }
            }
        });
        view.findViewById(R.id.layoutNewChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), ChatSessionActivity.class)
                        .putExtra("aiID", 1)
                        .putExtra("source", getString(R.string.source_new_chat))
                );
            }
        });
        view.findViewById(R.id.layoutNewChatbot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), AIManagerActivity.class)
                        .putExtra("source", getActivity().getString(R.string.source_home_create_ai))
                );
            }
        });
        // Opens a chat with the chatbot id stored in preferences, not the fixed aiID of 1 the
        // other new-chat entry points pass.
        view.findViewById(R.id.layoutPrivateChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ChatSessionActivity.class)
                        .putExtra("aiID", AppPreferences.getDefaultHeygptChatbot(getActivity()))
                        .putExtra("source", getString(R.string.source_private_chat))
                );
            }
        });

        view.findViewById(R.id.layoutScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), ScanActivity.class));
            }
        });

        // Switches MainActivity's bottom navigation to the chats tab instead of starting an
        // activity.
        view.findViewById(R.id.layoutRecentChatsHeadline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).bottomNavigation.setSelectedItemId(R.id.navigation_chats);
            }
        });


        // fakeEtInput takes no text. Tapping it opens a new chat session tagged with its own
        // source, as the voice button below does with another source.
        view.findViewById(R.id.fakeEtInput).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), ChatSessionActivity.class)
                        .putExtra("aiID", 1)
                        .putExtra("source", getString(R.string.source_new_chat_home_edit_text))
                );
            }
        });


        view.findViewById(R.id.btnVoiceChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), ChatSessionActivity.class)
                        .putExtra("aiID", 1)
                        .putExtra("source", getString(R.string.source_new_chat_home_voice_chat))
                );
            }
        });


        // This send button never sends anything; it only shows the empty-input message.
        view.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), getString(R.string.message_input_empty), Toast.LENGTH_SHORT).show();
            }
        });


        //recent chats, preview
        RecyclerView recentChatsList = view.findViewById(R.id.rvRecentChatsHome);
        recentChatsList.setHasFixedSize(true);
        // Vertical scrolling is turned off for this list, so its rows cannot be scrolled inside
        // the RecyclerView itself.
        recentChatsList.setLayoutManager(new LinearLayoutManager(getActivity()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter starts with an empty list. Rows appear only after a database result is
        // passed to updateChats.
        ArrayList<Chat> chatRoomsList = new ArrayList<>();
        RecentChatsAdapter chatListAdapter = new RecentChatsAdapter(chatRoomsList, getActivity());
        recentChatsList.setAdapter(chatListAdapter);
        // Taken now: the loads below run on the database executor, after the fragment may have left.
        final Context appContext = getActivity().getApplicationContext();

        //observe change
        LiveDataCache.getMessagesLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<Chat>>() {
            @Override
            public void onChanged(ArrayList<Chat> chats) {
                // The observer is tied to this fragment's view and goes with it.
                if(getActivity() == null) return;
                // A null value is the signal to reload; non-null values are ignored. The query
                // runs on the database executor, and the result is posted to the main looper
                // because the adapter must be updated on the UI thread.
                if(chats == null) {
                    AppDatabase.databaseExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<Chat> recentChats = AppDatabase.getInstance(appContext).chatSessionDao().getRecentChats();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    chatListAdapter.updateChats(recentChats);
                                }
                            });
                        }
                    });
                }
            }
        });

        // The first fill runs without waiting for the cache observer, so the list loads even if
        // the message cache never becomes null.
        AppDatabase.databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<Chat> recentChats = AppDatabase.getInstance(appContext).chatSessionDao().getRecentChats();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        chatListAdapter.updateChats(recentChats);
                    }
                });
            }
        });

        //auto-update when chat count change, eg: 0 to 1
        LiveDataCache.getCountLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer chatCount) {
                if(getActivity() == null) return;

                // Only a count of exactly 1 acts. For example, going from 0 to 1 chat sets access
                // true, hides the upgrade and unlock cards and shows the availability card; counts
                // such as 0 or 2 change nothing. Setting the message cache to null then fires the
                // observer above, which reloads the recent chats.
                if(chatCount == 1) {
                    hasGpt4Access = true;
                    upgradeCard.setVisibility(View.GONE);
                    unlockGpt4Card.setVisibility(View.GONE);
                    gpt4AvailabilityCard.setVisibility(View.VISIBLE);

                    //clear cached messages and sessions
                    LiveDataCache.getMessagesLiveData().setValue(null);
                    LiveDataCache.getAiModelsLiveData().setValue(null);
                }
            }
        });
    }

    /**
     * Reads the flattened component in Settings.Secure "assistant", such as "pkg.name/.Service",
     * and compares its package part with this app's package. A missing setting gives false. An
     * unparseable one is reported to Crashlytics with the raw string and also gives false. Needs
     * an attached activity, since getActivity() is dereferenced.
     */
    public boolean isDefaultAssistant() {
        String currentAssistant = Settings.Secure.getString(getActivity().getContentResolver(), "assistant");
        if (currentAssistant != null) {
            ComponentName cn = ComponentName.unflattenFromString(currentAssistant);
            if (cn != null) {
                return cn.getPackageName().equals(getActivity().getPackageName());
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("ComponentName null: [" + currentAssistant + "]"));
                return false;
            }
        }else {
          return false;
        }
    }
}
