/*
 * Backs an expandable list in which group i is mGroupList.get(i) and its children are
 * mChildList.get(i). The lookup methods catch exceptions and fall back to 0 or null, so a missing
 * or short child list only shows an empty group. Rows are recycled through holders stored in the
 * view tag. A tap on a select icon reports (group, -1) for a group or (group, child) for a child
 * to IAppCleanItemSelect. The adapter only reads titleIsSelect and childSelect and never changes a
 * bean.
 */
package garbage.phones.cleans.appgrbageclean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.R;

import java.util.List;

public class AppCleanExpandAdapter extends BaseExpandableListAdapter{

    private final LayoutInflater layoutInflater;
    /**
     * Both lists are kept by reference and must stay parallel by index. Changes the caller makes
     * appear after a notify.
     */
    private final List<AppCleanBean> mGroupList;
    private final List<List<AppCleanBean>> mChildList;
    private final IAppCleanItemSelect mIExpandItemSelect;

    public AppCleanExpandAdapter(Context context, List<AppCleanBean> groupList,
                                 List<List<AppCleanBean>> childList,
                                 IAppCleanItemSelect iExpandItemSelect){
        layoutInflater = LayoutInflater.from(context);
        this.mGroupList = groupList;
        this.mChildList = childList;
        this.mIExpandItemSelect = iExpandItemSelect;
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any exception, such as an index past the end or a null inner list, counts as zero
        // children.
        int mSize;
        try {
            mSize = mChildList.get(groupPosition).size();
        }catch (Exception e){
            mSize = 0;
        }
        return mSize;
    }

    @Override
    public Object getGroup(int groupPosition) {
        AppCleanBean mBean;
        try {
            mBean =mGroupList.get(groupPosition);
        }catch (Exception e){
            mBean = null;
        }
        return mBean;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        AppCleanBean mChildBean;
        try {
            mChildBean = mChildList.get(groupPosition).get(childPosition);
        }catch (Exception e){
            mChildBean = null;
        }
        return mChildBean;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returning false tells the list not to rely on
        // them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Any exception stops binding, and the view is returned as it stands.
        try {
            GroupViewHolder mViewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.app_cache_group_layout, null);
                mViewHolder = new GroupViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (GroupViewHolder) convertView.getTag();
            }

            AppCleanBean mGroupBean = mGroupList.get(groupPosition);
            mViewHolder.mAppName.setText(mGroupBean.appName);
            mViewHolder.mLjSize.setText(mGroupBean.gropuShowSize);
            // The arrow icon follows the group's expanded state.
            if (isExpanded) {
                mViewHolder.mUpDownImage.setImageResource(R.mipmap.weixn_title_down);
            } else {
                mViewHolder.mUpDownImage.setImageResource(R.mipmap.app_donws_icons);
            }
            mViewHolder.mSelectIcon.setSelected(mGroupBean.titleIsSelect);
            mViewHolder.mVersonName.setText("版本号: " + mGroupBean.groupAppVersionName);
            // Glide loads the app's Drawable using the application context and shows
            // apkdefault_icon if loading fails.
            Glide.with(MyApplication.getInstance()).
                    load(mGroupBean.appIcon).error(R.mipmap.apkdefault_icon).
                    into(mViewHolder.mAppIcon);

            // The listener is set again on every bind, so a recycled view reports its current
            // position. A child index of -1 marks a group tap.
            mViewHolder.mSelectIcon.setOnClickListener(v -> {
                if (mIExpandItemSelect != null) {

                    mIExpandItemSelect.expandItemClickSelect(groupPosition, -1);
                }

            });
        } catch (Exception ignored) {

        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            ChildViewHolder mViewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.app_cache_child_layout, null);
                mViewHolder = new ChildViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ChildViewHolder) convertView.getTag();
            }

            AppCleanBean mChildBean = mChildList.get(groupPosition).get(childPosition);
            mViewHolder.mFileName.setText(mChildBean.childName);
            // The selected state switches the check icon's drawable state.
            mViewHolder.mRightImage.setSelected(mChildBean.childSelect);
            mViewHolder.mChildSize.setText(mChildBean.childShowSize);

            mViewHolder.mRightImage.setOnClickListener(v -> {
                if (mIExpandItemSelect != null){
                    mIExpandItemSelect.expandItemClickSelect(groupPosition,childPosition);
                }

            });
        } catch (Exception ignored) {

        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on child rows.
        return true;
    }

    /**
     * Caches the group row's views in its tag, so recycled rows skip findViewById.
     */
    static class GroupViewHolder {
        private final TextView mVersonName;
        private final ImageView mAppIcon;
        private final TextView mAppName;
        private final ImageView mUpDownImage;
        private final TextView mLjSize;
        private final ImageView mSelectIcon;

        public GroupViewHolder(View mGroupView) {
            mVersonName = mGroupView.findViewById(R.id.verson_names);
            mAppIcon = mGroupView.findViewById(R.id.appicons);
            mAppName = mGroupView.findViewById(R.id.appname);
            mUpDownImage = mGroupView.findViewById(R.id.up_down_image);
            mLjSize = mGroupView.findViewById(R.id.shot_title_size);
            mSelectIcon = mGroupView.findViewById(R.id.title_select_icon);
        }

    }

    /**
     * Child-row counterpart of GroupViewHolder: name, size and select icon.
     */
    static class ChildViewHolder {
        private final TextView mFileName;
        private final TextView mChildSize;
        private final ImageView mRightImage;

        public ChildViewHolder(View mChildView) {
            mFileName = mChildView.findViewById(R.id.filename);
            mChildSize = mChildView.findViewById(R.id.child_file_size);
            mRightImage = mChildView.findViewById(R.id.child_right_select);
        }

    }
}
