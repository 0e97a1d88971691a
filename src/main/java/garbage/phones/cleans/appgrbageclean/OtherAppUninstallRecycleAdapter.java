/*
 * Binds AppCleanBean app entries to rows showing icon, name, update time, APK size and a selection
 * mark, and reports row taps by position through IRecycleItemClick. onBindViewHolder stores each
 * row's position as a tag on its item view, and the adapter, set as every row's click listener in
 * onCreateViewHolder, reads that tag back in onClick. Selection state lives in the beans'
 * childSelect field, so the caller changes it and rebinds to update the mark.
 */
package garbage.phones.cleans.appgrbageclean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.R;
import garbage.phones.cleans.allinterface.IRecycleItemClick;

import java.util.List;
import java.util.Objects;

public class OtherAppUninstallRecycleAdapter extends RecyclerView.Adapter<OtherAppUninstallRecycleAdapter.AppUninstallHolderView> implements View.OnClickListener {
    private final List<AppCleanBean> mAdapterList;//adpater 的数据集合
    private final IRecycleItemClick mRecycleItemClick;


    public OtherAppUninstallRecycleAdapter(List<AppCleanBean> cleanBeanList, IRecycleItemClick itemClick) {
        // Kept by reference, so the caller's later changes to the list show up after a notify
        // call.
        this.mAdapterList = cleanBeanList;
        this.mRecycleItemClick = itemClick;

    }

    @Override
    public void onClick(View v) {
        if (mRecycleItemClick != null) {
            // The tag holds the position from this view's most recent bind.
            int tagposition = (int) v.getTag();
            mRecycleItemClick.recycleViewCallBack(tagposition);
        }

    }

    @Override
    public AppUninstallHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's layout_ attributes, so rows get the
        // RecyclerView's default layout params.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_recycle_appuninstall_item, null);
        inflate.setOnClickListener(this);
        return new AppUninstallHolderView(inflate);//自定义创建viewholder 类
    }

    @Override
    public void onBindViewHolder(AppUninstallHolderView holder, int position) {
        //position 是当前的精确到的条目数据

        AppCleanBean uninstallData = mAdapterList.get(position);//通过下标进行 指定数据的这个数据获取
        // The Drawable from the bean is loaded as is; the default icon is shown if the load fails.
        Glide.with(Objects.requireNonNull(MyApplication.getInstance()))//初始化Glide对象
                .load(uninstallData.appIcon)
                .error(R.mipmap.apkdefault_icon)
                .into(holder.mAppIcon);
        holder.mAppName.setText(uninstallData.appName);//app名字

        String appShowTime = "更新时间: "+uninstallData.showappUpdateTime;
        holder.mAppTimeOrSize.setText(appShowTime);//app 最新修改时间

        holder.mShowSize.setText(uninstallData.showAppSize);

        holder.mRihtStatusImage.setVisibility(View.VISIBLE);
        // Setting selected on every bind makes the mark follow childSelect, so a recycled row
        // never keeps an earlier row's mark.
        holder.mRihtStatusImage.setSelected(uninstallData.childSelect);//通过普通方法传递的数据去实现多选框操作,


        // onClick reads this tag to report which row was tapped.
        holder.itemView.setTag(position);//添加tag值-》去进行回调，然后点击该条目数据改变item 中多选框得状态显示

    }

    @Override
    public int getItemCount() {
        return mAdapterList.size();//进行数据的展示
    }


    static class AppUninstallHolderView extends RecyclerView.ViewHolder {

        private final ImageView mAppIcon;
        private final TextView mAppName;
        private final TextView mAppTimeOrSize;

        private final ImageView mRihtStatusImage;

        private final TextView mShowSize;

        public AppUninstallHolderView(View itemView) {
            super(itemView);
            mShowSize = itemView.findViewById(R.id.shosize);
            mAppIcon = itemView.findViewById(R.id.app_icon);
            mAppName = itemView.findViewById(R.id.appname);
            mAppTimeOrSize = itemView.findViewById(R.id.timeorsize);
            mRihtStatusImage = itemView.findViewById(R.id.right_select);

        }
    }
}
