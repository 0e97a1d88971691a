/*
 * Binds AppUseHistory records to rows with icon, app name, run time text and a progress bar, and
 * passes taps back as positions through IRecycleItemClick. As in the uninstall adapter,
 * onBindViewHolder tags each item view with its position and this adapter, the click listener for
 * every row, reads the tag in onClick. The list is shown in the order the caller gives it;
 * AppUseHistory's compareTo puts the longest-used app first when the caller sorts.
 */
package garbage.phones.cleans.appgrbageclean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.R;
import garbage.phones.cleans.allinterface.IRecycleItemClick;

import java.util.List;

public class UseHdAdapter extends RecyclerView.Adapter<UseHdAdapter.AppUseViewHolder>implements View.OnClickListener {
    private final List<AppUseHistory> adapterList;
    private final IRecycleItemClick mIRecycleViewItemClick;

    public UseHdAdapter(List<AppUseHistory> useHistoryList,IRecycleItemClick itemClick) {
        // Kept by reference; the caller must notify the adapter after changing the list.
        this.adapterList = useHistoryList;
        this.mIRecycleViewItemClick = itemClick;
    }

    @Override
    public void onClick(View v) {
        if(mIRecycleViewItemClick != null){
            // The tag is the position stored at the view's latest bind.
            int itemPosition = (int) v.getTag();
            mIRecycleViewItemClick.recycleViewCallBack(itemPosition);
        }
    }

    @Override
    public AppUseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's layout_ attributes, so rows get default
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_appuse_item, null);
        view.setOnClickListener(this);
        return new AppUseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppUseViewHolder holder, int position) {
        // Glide loads the record's Drawable directly and shows the default icon when the load
        // fails.
        AppUseHistory usageStats = adapterList.get(position);
        /**
         * 设置图标
         */
        Glide.with(MyApplication.getInstance())//初始化Glide对象
                .load(usageStats.appIcon)
                .error(R.mipmap.apkdefault_icon)
                .into(holder.mAppIcon);
        holder.mAppName.setText(usageStats.appName);

        // showTime is shown as given, wrapped in parentheses after the fixed label.
        holder.mUseTime.setText(" (运行时间"+ usageStats.showTime+")");
        // ProgressBar clamps progress to 0 through its max, which is 100 unless the layout sets
        // another.
        holder.mProgressBar.setProgress(usageStats.showProgressBarSize);
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return adapterList.size();
    }


    static class AppUseViewHolder extends RecyclerView.ViewHolder{
        private final ImageView mAppIcon;
        private final TextView mAppName;
        private final TextView mEndData;
        private final ProgressBar mProgressBar;
        private final TextView mUseTime;

        public AppUseViewHolder(View itemView) {
            super(itemView);
            mAppIcon = itemView.findViewById(R.id.appicon);
            mAppName = itemView.findViewById(R.id.appnmae);
            mEndData = itemView.findViewById(R.id.end_data);
            mProgressBar = itemView.findViewById(R.id.seekbar);
            mUseTime = itemView.findViewById(R.id.use_time);



        }
    }
}
