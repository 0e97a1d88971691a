/*
 * Watches a linear or grid list for its last row coming into view. The check runs on every
 * onScrolled call, so the callback can fire many times while the last row stays visible and must
 * tolerate repeats.
 */
package garbage.phones.cleans.widgetview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that calls its OnBottomCallback whenever it scrolls or lays out with its last row
 * in view.
 */
public class FileItemRecycleView extends RecyclerView {
    private OnBottomCallback mOnBottomCallback;

    public interface OnBottomCallback {
        void onBottom();
    }

    public FileItemRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomCallback(OnBottomCallback onBottomCallback) {
        mOnBottomCallback = onBottomCallback;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Any other layout manager never triggers the callback.
        if (mOnBottomCallback == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        // GridLayoutManager extends LinearLayoutManager, so both list and grid are covered.
        if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() == itemCount - 1) {
            mOnBottomCallback.onBottom();
        }
    }
}
