package ai.chat.open.chatbot.assistant.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean 颱糴竈癵爩爩龘爩() {
        return super.颱糴竈癵爩爩龘爩();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
    }

    @Override
    public void 颱蠶蠶癵蠶癵爩爩貜() {
        super.颱蠶蠶癵蠶癵爩爩貜();
    }

    @Override
    public void 颱蠶貜籲(int position) {
        super.颱蠶貜籲(position);
    }

    @Override
    public int 颱蠶貜籲貜癵(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return super.颱蠶貜籲貜癵(dy, recycler, state);
    }
}
