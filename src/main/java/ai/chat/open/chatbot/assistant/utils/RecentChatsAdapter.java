/*
 * Fills the recent-chats list: each row shows a chat's title, relative update time, draft or last
 * message, pin marker and avatar, and tapping the row or the avatar opens that chat's session
 * screen. The adapter reads the flag saved by PurchaseVerifier through AppPreferences, once when
 * built and again on each updateChats, and uses it to choose how avatars are loaded.
 */
package ai.chat.open.chatbot.assistant.utils;

import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.model.AIEntities.Chat;
import ai.chat.open.chatbot.assistant.ui.activity.ChatSessionActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.util.List;

public class RecentChatsAdapter extends RecyclerView.Adapter<RecentChatsAdapter.ChatViewHolder> {

    private List<Chat> chats;
    private Context context;
    /**
     * Cached copy of the AppPreferences flag so that binding a row does not read preferences each
     * time; it only changes in the constructor and in updateChats.
     */
    private boolean messageShown = false;

    public RecentChatsAdapter(List<Chat> chats, Context context) {
        this.chats = chats;
        this.context = context;
        this.messageShown = AppPreferences.isMessageShown(context);
    }
    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_chats, parent, false);
        return new ChatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        Chat chat = chats.get(position);
        // The holder keeps the bound chat so its click listener, created once per holder, opens
        // the chat currently shown after the row is recycled.
        holder.chat = chat;
        // An empty title falls back to the AI's name, so a row always has a label.
        if (!chat.title.isEmpty()) {
            holder.nameView.setText(chat.title);
        } else {
            holder.nameView.setText(chat.aiName);
        }
        holder.timeView.setText(DateUtils.formatRelativeTime(chat.timeUpdated, context));
        // A draft takes priority over the last message and is prefixed with "[Draft]", for example
        // "[Draft] hello"; if both are empty the recycled row's old text is cleared.
        if (!chat.draftMessage.isEmpty()) {
            holder.messageView.setText("[Draft] " + chat.draftMessage);
        } else if (!chat.lastMessage.isEmpty()) {
            holder.messageView.setText(chat.lastMessage);
        } else {
            holder.messageView.setText("");
        }
        holder.pinnedIcon.setVisibility(chat.pinned ? View.VISIBLE : View.GONE);

        File file = PictureFiles.getProfilePicFile(chat.aiProfilePic, context);
        // If no profile picture file exists for the chat, the app logo is shown instead with the
        // same crop and corner radius.
        if (file.exists()) {
            // When the flag is false the avatar is decoded as a still bitmap only, so an animated
            // image shows its first frame; when true, Glide may play it as an animation.
            if(!messageShown){
                Glide.with(context)
                        .asBitmap()
                        .load(file)
                        .transform(new CenterCrop(), new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.avatar_radius)))
                        .into(holder.avatarView);
            } else {
                Glide.with(context)
                    .load(file)
                    .transform(new CenterCrop(), new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.avatar_radius)))
                    .into(holder.avatarView);
            }
        } else {
            Glide.with(context)
                    .load(R.drawable.logo_rectangle)
                    .transform(new CenterCrop(), new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.avatar_radius)))
                    .into(holder.avatarView);
        }
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    /**
     * Re-reads the flag before swapping the list so rows rebound by notifyDataSetChanged use the
     * current avatar mode; the whole list is redrawn rather than just the changed rows.
     */
    public void updateChats(List<Chat> newChats) {
        this.messageShown = AppPreferences.isMessageShown(context);
        this.chats = newChats;
        notifyDataSetChanged();
    }

    /**
     * Inner, not static, class so the click listener can use the adapter's context to start the
     * activity.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameView;
        TextView timeView;
        TextView messageView;
        ImageView pinnedIcon, avatarView;
        Chat chat;
        public ChatViewHolder(View v) {
            super(v);
            rootView = v;
            nameView = v.findViewById(R.id.tvName);
            messageView = v.findViewById(R.id.tvMessage);
            pinnedIcon = v.findViewById(R.id.ivPinned);
            avatarView = v.findViewById(R.id.ivAvatar);
            timeView = v.findViewById(R.id.tvTime);
            View.OnClickListener openChat = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The session screen receives the AI ID, session ID and a source label naming
                    // the chats screen as the entry point.
                    context.startActivity(
                            new Intent(context, ChatSessionActivity.class)
                                    .putExtra("aiID", chat.aiId)
                                    .putExtra("sessionID", chat.sessionId)
                                    .putExtra("source", context.getString(R.string.event_chats_fragment))
                    );
                }
            };
            rootView.setOnClickListener(openChat);
            avatarView.setOnClickListener(openChat);
        }
    }
}
