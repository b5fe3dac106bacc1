/*
 * Lists the user's recent chats. All chats are read from the database on its executor, then posted
 * to the main thread to fill the adapter and toggle the empty label. The same load runs once at
 * view creation and again whenever the shared messages LiveData becomes null. That happens when
 * another screen sets it to null, or when the count LiveData reaches 1, which this fragment
 * forwards as a null message value.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.LiveDataCache;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.model.AIEntities.Chat;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.RecentChatsAdapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ChatsFragment extends Fragment {

    private ViewGroup rootView;
    private FirebaseAnalytics analytics;
    /**
     * Public so other code can reach the empty label and the list directly.
     */
    public TextView emptyView;
    public RecyclerView chatsRecyclerView;
    private boolean needsReload;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_chats, container, false);
        rootView.setClipToOutline(true);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.logEvent(getString(R.string.event_chats_fragment), null);

        boolean showAds = AppPreferences.isMessageShown(getActivity());

        emptyView = rootView.findViewById(R.id.tvNoChats);
        chatsRecyclerView = rootView.findViewById(R.id.rvChats);
        chatsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter starts empty so the list can render immediately; the asynchronous loads
        // below fill it later.
        ArrayList<Chat> emptyList = new ArrayList<>();
        final RecentChatsAdapter adapter = new RecentChatsAdapter(emptyList, getActivity());
        chatsRecyclerView.setAdapter(adapter);
        // Taken now: the loads below run on the database executor, after the fragment may have left.
        final Context appContext = getActivity().getApplicationContext();

        // Observing with the view lifecycle owner detaches this observer at onDestroyView. Only a
        // null value causes work here; non-null lists are ignored.
        LiveDataCache.getMessagesLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<Chat>>() {
            @Override
            public void onChanged(ArrayList<Chat> chatSessions) {
                // Skips the reload if the fragment is no longer attached to an activity.
                if (getActivity() == null) {
                    return;
                }
                if(chatSessions == null){
                    AppDatabase.databaseExecutor.execute(() -> {
                        List<Chat> chats = AppDatabase.getInstance(appContext).chatSessionDao().getAllChats();
                        new Handler(Looper.getMainLooper()).post(() -> {
                            emptyView.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);
                            adapter.updateChats(chats);
                        });
                    });
                }
            }
        });
        // Initial load, run no matter what value the LiveData currently holds. It mirrors the
        // reload inside the observer.
        AppDatabase.databaseExecutor.execute(() -> {
            List<Chat> chatSessions = AppDatabase.getInstance(appContext).chatSessionDao().getAllChats();
            new Handler(Looper.getMainLooper()).post(() -> {
                emptyView.setVisibility(chatSessions.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.updateChats(chatSessions);
            });
        });
        // A count of 1 is treated as a request to reload. It is turned into a null messages value
        // so that the single reload path above does the work.
        LiveDataCache.getCountLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (getActivity() == null) {
                    return;
                }
                if(integer == 1) {
                    //needs reload
                    needsReload = true;
                    LiveDataCache.getMessagesLiveData().setValue(null);
                }
            }
        });

        return rootView;
    }

    /**
     * Adds nothing to the base class. The observers were bound to the view lifecycle, so they are
     * removed without extra code.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
