/*
 * Binds the cleaning categories and their files to an ExpandableListView, using group and child
 * lists indexed in parallel so that child list i belongs to group i. Rows are recycled through
 * view holders stored as view tags. A tap on a group's select icon or on a child row goes to the
 * IBreezeItemSelect callback with the group and child positions, and the group icon sends -1 as
 * the child position. While AppTools.SCANNERISLOADING is set, group rows show a spinner instead of
 * the select icon.
 */
package garbage.phones.cleans.breeze;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.R;
import garbage.phones.cleans.breeze.cleantask.IBreezeItemSelect;
import garbage.phones.cleans.tools.AppTools;

import java.util.List;

public class BreezeListViewAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater layoutInflater;
    private final List<BreezeGroupsEntity> mGroupList;
    /**
     * Child lists by group position; this may hold fewer lists than there are groups, for example
     * before a scan fills it, and getChildrenCount then reports zero.
     */
    private final List<List<BreezeChildsEntity>> mChildList;
    private final IBreezeItemSelect mIBreezeItemSelect;

    public BreezeListViewAdapter(Context context, List<BreezeGroupsEntity> mGroupList, List<List<BreezeChildsEntity>> mChildList, IBreezeItemSelect mIBreezeItemSelect) {
        this.layoutInflater = LayoutInflater.from(context);
        // Keeps the caller's list references rather than copies, so changes the caller makes to
        // these lists show on the next redraw.
        this.mGroupList = mGroupList;
        this.mChildList = mChildList;
        this.mIBreezeItemSelect = mIBreezeItemSelect;
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing child list or an out-of-range group yields 0 instead of an exception, so
        // groups can render before any scan result arrives.
        int size = 0;
        try {
            size = mChildList.get(groupPosition).size();
        } catch (Exception ignored) {
        }
        return size;
    }

    @Override
    public BreezeGroupsEntity getGroup(int groupPosition) {
        // Returns null for an out-of-range position instead of throwing.
        BreezeGroupsEntity dataEntity = null;
        try {
            dataEntity = mGroupList.get(groupPosition);
        } catch (Exception ignored) {
        }
        return dataEntity;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        BreezeChildsEntity childrenEntity = null;
        try {
            childrenEntity = mChildList.get(groupPosition).get(childPosition);
        } catch (Exception ignored) {
        }
        return childrenEntity;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which change whenever items move; hasStableIds therefore reports
        // false.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            GroupViewHolder groupViewHolder;
            // A row is inflated only when the list offers none to recycle, and the holder cached
            // in the tag saves repeated findViewById calls.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.breeze_group_item, null);
                groupViewHolder = new GroupViewHolder(convertView);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            BreezeGroupsEntity groupsEntity = mGroupList.get(groupPosition);
            groupViewHolder.mTtileDefTypeName.setText(groupsEntity.titleDefName);
            // The size text is captured at bind time, and the click handler compares this snapshot
            // with "0B", the entity's default, so a group still showing that size gets a toast
            // instead of a selection callback.
            String titleShowSize = groupsEntity.titleShowSize;
            groupViewHolder.mTitleFileSize.setText(groupsEntity.titleShowSize);
            groupViewHolder.mRightSelectIcon.setSelected(groupsEntity.titleIsSelect);
            if(AppTools.SCANNERISLOADING){
                groupViewHolder.mProgressBar.setVisibility(View.VISIBLE);
                // A reused row hides the icon, and with it the listener, of the group it showed.
                groupViewHolder.mRightSelectIcon.setVisibility(View.GONE);
            }else {
                groupViewHolder.mProgressBar.setVisibility(View.GONE);
                groupViewHolder.mRightSelectIcon.setVisibility(View.VISIBLE);
                // The listener is set on every bind, so a recycled row reports the group position
                // it now shows.
                groupViewHolder.mRightSelectIcon.setOnClickListener(view -> {
                    if ("0B".equals(titleShowSize)) {
                        Toast.makeText(MyApplication.getInstance(),"没有数据",Toast.LENGTH_SHORT).show();
                    } else {
                        if (mIBreezeItemSelect != null) {
                            // Child position -1 tells the callback that the whole group was
                            // tapped.
                            this.mIBreezeItemSelect.expandItemClickSelect(groupPosition, -1);
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            ChildViewHolder childViewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.breeze_child_item, null);
                childViewHolder = new ChildViewHolder(convertView);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            BreezeChildsEntity childsEntity = mChildList.get(groupPosition).get(childPosition);
            childViewHolder.mBottomFileName.setText(childsEntity.bottomFileName);
            childViewHolder.mBottomFileSize.setText(childsEntity.bottomItemShowSize);
            // Visibility is reset on each bind because the row may be a reused view.
            childViewHolder.mBottomRightSelectIcon.setVisibility(View.VISIBLE);
            childViewHolder.mBottomRightSelectIcon.setSelected(childsEntity.bottomIsSelect);
            // The row body and the icon both report the same group and child positions, captured
            // when the row was bound and rebound on every reuse.
            childViewHolder.mRootView.setOnClickListener(view -> {
                if (mIBreezeItemSelect != null) {
                    this.mIBreezeItemSelect.expandItemClickSelect(groupPosition, childPosition);
                }
            });
            childViewHolder.mBottomRightSelectIcon.setOnClickListener(view -> {
                if (mIBreezeItemSelect != null) {
                    this.mIBreezeItemSelect.expandItemClickSelect(groupPosition, childPosition);
                }
            });
        } catch (Exception ignored) {
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows take click events.
        return true;
    }

    /**
     * The ids must exist in breeze_group_item; otherwise the fields stay null and binding ends in
     * the catch of getGroupView.
     */
    static class GroupViewHolder {
        private final TextView mTtileDefTypeName;
        private final TextView mTitleFileSize;
        private final ProgressBar mProgressBar;
        private final ImageView mRightSelectIcon;

        public GroupViewHolder(View view) {
            mTtileDefTypeName = view.findViewById(R.id.title_def_text);
            mTitleFileSize = view.findViewById(R.id.title_size);
            mRightSelectIcon = view.findViewById(R.id.right_edit_icon);
            mProgressBar = view.findViewById(R.id.progress_circulars);

        }
    }

    /**
     * The ids must exist in breeze_child_item; otherwise binding ends in the catch of
     * getChildView.
     */
    static class ChildViewHolder {
        private final View mRootView;
        private final TextView mBottomFileName;
        private final TextView mBottomFileSize;
        private final ImageView mBottomRightSelectIcon;

        public ChildViewHolder(View view) {
            mRootView = view.findViewById(R.id.rootview);
            mBottomFileName = view.findViewById(R.id.one_item_text);
            mBottomFileSize = view.findViewById(R.id.bottom_text_size);
            mBottomRightSelectIcon = view.findViewById(R.id.one_item_right_icon);
        }
    }
}
