/*
 * Binds a list of strings to single-text rows and passes row taps to an IRecycleItemClick as the
 * row's position. The adapter itself is the one click listener that every row shares. Each row's
 * position is stored in its tag at bind time and read back in onClick.
 */
package garbage.phones.cleans.mainfragments.appfragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import garbage.phones.cleans.R;
import garbage.phones.cleans.allinterface.IRecycleItemClick;

import java.util.List;

public class SettingRecycleAdapter extends RecyclerView.Adapter<SettingRecycleAdapter.SettingHolderView> implements View.OnClickListener {

    /**
     * Held by reference; the owner fills it before attaching the adapter.
     */
    private final List<String> mAdapterList;
    private final IRecycleItemClick mIRecycleItemClick;

    public SettingRecycleAdapter(List<String> mAdapterList, IRecycleItemClick mIRecycleItemClick) {
        this.mAdapterList = mAdapterList;
        this.mIRecycleItemClick = mIRecycleItemClick;
    }

    @Override
    public void onClick(View v) {
        if (mIRecycleItemClick != null) {
            // The tag is reset on each bind, so a recycled row reports the position it was last
            // bound to.
            mIRecycleItemClick.recycleViewCallBack((Integer) v.getTag());
        }
    }

    @NonNull
    @Override
    public SettingHolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row is built without the RecyclerView's layout params.
        View rootItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item, null);
        rootItemView.setOnClickListener(this);
        return new SettingHolderView(rootItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingHolderView holder, int position) {
        holder.mSettingText.setText(mAdapterList.get(position));
        // Gives the shared listener the position that onClick reads back.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mAdapterList.size();
    }

    static class SettingHolderView extends RecyclerView.ViewHolder {

        /**
         * Found once when the holder is built, so binding does not look up the view again.
         */
        private final TextView mSettingText;

        public SettingHolderView(@NonNull View itemView) {
            super(itemView);
            mSettingText = itemView.findViewById(R.id.setting_txt);
        }
    }
}
