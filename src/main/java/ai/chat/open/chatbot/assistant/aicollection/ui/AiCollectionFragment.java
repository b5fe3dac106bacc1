/*
 * Shows the stored AI models as a two-column grid with a full-width create tile at the top, and
 * each tile opens AIManagerActivity. onCreateView builds the grid with an empty adapter. It then
 * reads all models on the database executor and posts them to the main thread into the adapter.
 * Two LiveDataCache observers can trigger later reloads: a null value in the models LiveData
 * starts another read, and a count of 1 sets preloaded and pushes that null. The preloaded flag
 * also picks how Glide decodes each avatar.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.AppDatabase;
import ai.chat.open.chatbot.assistant.LiveDataCache;
import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.model.AIEntities;
import ai.chat.open.chatbot.assistant.ui.activity.AIManagerActivity;
import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.PictureFiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AiCollectionFragment extends Fragment {

    private ViewGroup rootView;

    public RecyclerView recyclerView;

    private FirebaseAnalytics analytics;

    /**
     * Starts from AppPreferences.isMessageShown and becomes true when the count LiveData emits 1.
     * While false, avatars load through asBitmap; once true, they use Glide's default load.
     */
    private boolean preloaded = false;

    public AiCollectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_ai_collection, container, false);
        // Children of the root are clipped to its view outline, which by default comes from its
        // background.
        rootView.setClipToOutline(true);

        analytics = FirebaseAnalytics.getInstance(getActivity());
        // Logs one event with no parameters each time the view is created, so recreating the view
        // logs it again.
        analytics.logEvent(getString(R.string.event_ai_collection_fragment), null);
        preloaded = AppPreferences.isMessageShown(getActivity());

        recyclerView = rootView.findViewById(R.id.rvAI);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // With two spans, position 0 takes the whole row. With five entries, the create tile sits
        // alone, then positions 1–2 and 3–4 share rows.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //create ai item should be full span size
                return position == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        // The list starts empty, so the grid shows nothing, not even the create tile, until
        // updateItems inserts its null slot.
        final ArrayList<AIEntities.AiModel> items = new ArrayList<>();
        final AiCardAdapter adapter = new AiCardAdapter(items);
        recyclerView.setAdapter(adapter);

        // Taken now: the loads below run on the database executor, after the fragment may have left.
        final Context appContext = getActivity().getApplicationContext();

        // Tied to the view lifecycle, so it stops after onDestroyView. Only a null value acts
        // here; non-null lists are ignored.
        LiveDataCache.getAiModelsLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<AIEntities.AiModel>>() {
            @Override
            public void onChanged(ArrayList<AIEntities.AiModel> aiModels) {
                if (getActivity() == null) {
                    return;
                }

                if (aiModels == null) {
                    AppDatabase.databaseExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Blocking query, kept off the main thread. The cast expects the DAO
                            // to return an ArrayList and throws ClassCastException otherwise.
                            final ArrayList<AIEntities.AiModel> models =
                                    (ArrayList<AIEntities.AiModel>) AppDatabase.getInstance(appContext).aiModelDao().getAllAiModels();
                            // The adapter must be changed on the main thread, so the result is
                            // posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.updateItems(models);
                                }
                            });
                        }
                    });
                }
            }
        });

        // Unconditional first load, run once per view creation whatever the LiveData holds.
        AppDatabase.databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AIEntities.AiModel> models =
                        (ArrayList<AIEntities.AiModel>) AppDatabase.getInstance(appContext).aiModelDao().getAllAiModels();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateItems(models);
                    }
                });
            }
        });

        LiveDataCache.getCountLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (getActivity() == null) {
                    return;
                }
                // The comparison unboxes the value, so it must not be null. Values other than 1
                // are ignored.
                if (integer == 1) {
                    preloaded = true;
                    // Runs on the main thread, so setValue is allowed. The null makes the models
                    // observer above start a fresh read.
                    LiveDataCache.getAiModelsLiveData().setValue(null);
                }
            }
        });

        return rootView;
    }


    class AiCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<AIEntities.AiModel> items;

        public AiCardAdapter(List<AIEntities.AiModel> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 comes only from position 0 in getItemViewType; every other position gets a
            // card.
            if (viewType == 1) {
                return new CreateHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_create_ai, parent, false));
            } else {
                return new CardHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_ai_card, parent, false));
            }
        }

        /**
         * Changes the caller's list in place and keeps that list as the backing data. Three models
         * become four entries, and cards sit at positions 1 to 3.
         */
        public void updateItems(List<AIEntities.AiModel> data) {
            // the first position is taken by the create item
            data.add(0, null);
            items = data;
            // Rebinds every row, which also applies a changed preloaded flag to the avatars.
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Matches the null placeholder at index 0 and the full-span rule in the layout
            // manager.
            return position == 0 ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CreateHolder) {
                // the create item has nothing to bind
            } else if (holder instanceof CardHolder) {
                CardHolder cardHolder = (CardHolder) holder;
                // Position is at least 1 here, so the entry is a real model and not the null
                // placeholder.
                final AIEntities.AiModel aiModel = items.get(position);
                cardHolder.aiModel = aiModel;
                cardHolder.name.setText(aiModel.name);
                // Uses the description when it is non-null and non-empty, and otherwise falls back
                // to the system message.
                if (!TextUtils.isEmpty(aiModel.desc)) {
                    cardHolder.descOrSettings.setText(aiModel.desc);
                } else {
                    cardHolder.descOrSettings.setText(aiModel.systemMessage);
                }
                // Built from the model's picture name; whether the file exists chooses between it
                // and the bundled logo.
                File file = PictureFiles.getProfilePicFile(aiModel.profilePic, getActivity());

                if (file.exists()) {
                    if (!preloaded) {
                        // asBitmap decodes a static bitmap, so an animated picture shows only its
                        // first frame; the default load below can return an animated drawable.
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(file)
                                .transform(new CenterCrop(),
                                        new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.avatar_radius)))
                                .into(cardHolder.avatar);
                    } else {
                        Glide.with(getActivity())
                                .load(file)
                                .transform(new CenterCrop(),
                                        new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.avatar_radius)))
                                .into(cardHolder.avatar);
                    }

                } else {
                    // Placeholder when no picture file is stored, cropped and rounded like real
                    // avatars.
                    Glide.with(getActivity())
                            .load(R.drawable.logo_rectangle)
                            .transform(new CenterCrop(),
                                    new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.avatar_radius)))
                            .into(cardHolder.avatar);
                }

            }
        }

        @Override
        public int getItemCount() {
            // Includes the create slot, so the count is one more than the number of models once
            // data has loaded.
            return items.size();
        }


        class CardHolder extends RecyclerView.ViewHolder {
            View container;
            TextView name;
            TextView descOrSettings;
            ImageView avatar;

            /**
             * Set on each bind. The click listener reads it at click time, so a recycled holder
             * sends the model it currently shows.
             */
            AIEntities.AiModel aiModel;

            public CardHolder(View itemView) {
                super(itemView);
                container = itemView;
                name = itemView.findViewById(R.id.tvName);
                descOrSettings = itemView.findViewById(R.id.tvDescOrSettings);
                avatar = itemView.findViewById(R.id.ivAvatarAIList);

                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // putExtra with the model requires AiModel to be Serializable or
                        // Parcelable. The source string tells the activity where the request came
                        // from.
                        getActivity().startActivity(new Intent(getActivity(), AIManagerActivity.class)
                                .putExtra("ai", aiModel)
                                .putExtra("source", getActivity().getString(R.string.event_ai_collection_fragment)));
                    }
                };

                container.setOnClickListener(onClickListener);
                // The same listener goes on the avatar, so a tap that lands on it still opens the
                // model.
                avatar.setOnClickListener(onClickListener);
            }
        }

        class CreateHolder extends RecyclerView.ViewHolder {
            View container;
            ImageView createImage;

            public CreateHolder(View itemView) {
                super(itemView);
                this.container = itemView;
                createImage = itemView.findViewById(R.id.ivCreate);

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // No model extra is sent; only the create source string sets this launch
                        // apart from editing an existing model.
                        getActivity().startActivity(new Intent(getActivity(), AIManagerActivity.class)
                                .putExtra("source", getActivity().getString(R.string.source_ai_collection_create_ai)));
                    }
                };

                container.setOnClickListener(clickListener);
                createImage.setOnClickListener(clickListener);
            }
        }
    }

}
