/*
 * RecyclerView adapter with two row kinds, picked by each DeviceMsgEntity.itemType: title rows set
 * titleText, and content rows set typeContexttext and contentText. It keeps the caller's list
 * reference, so the caller adds rows to that list and then calls notifyDataSetChanged.
 */
package garbage.phones.cleans.mydialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import garbage.phones.cleans.R;

import java.util.List;

public class DialogDeviceMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values stored in DeviceMsgEntity.itemType and returned as view types.
     */
    public static final int typeFortitletype =0;
    public static final int typecontenttype =1;
    private final List<DeviceMsgEntity> mAdapterList;
    private final LayoutInflater mLayoutInflater;

    public DialogDeviceMsgAdapter(Context context,List<DeviceMsgEntity> mRList) {
        mAdapterList = mRList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any viewType other than typeFortitletype, including unknown values, gets the content
        // layout.
        if (viewType== typeFortitletype){
            return new DeviceTitleViewHolder(mLayoutInflater.inflate(R.layout.dialog_device_title_item,null));
        }
        return new DeviceContentViewHolder(mLayoutInflater.inflate(R.layout.dialog_device_item,null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast below relies on getItemViewType and onCreateViewHolder agreeing, as both read
        // the same itemType.
        DeviceMsgEntity mIndexData=mAdapterList.get(position);
        if (getItemViewType(position)== typeFortitletype){
            DeviceTitleViewHolder mTitleViewHolder=(DeviceTitleViewHolder)viewHolder;
            // titleText is an int, so setText(int) resolves it as a string resource id; the same
            // holds for typeContexttext below.
            mTitleViewHolder.mTitleText.setText(mIndexData.titleText);
        }else{
            DeviceContentViewHolder mDeviceContentViewHolder=(DeviceContentViewHolder) viewHolder;
            mDeviceContentViewHolder.mLeftTypeText.setText(mIndexData.typeContexttext);
            mDeviceContentViewHolder.mEndContextText.setText(mIndexData.contentText);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's itemType unchanged as the view type.
        return mAdapterList.get(position).itemType;
    }

    @Override
    public int getItemCount() {
        return mAdapterList.size();
    }


    /**
     * Holds the title_text view of a title row.
     */
    static class  DeviceTitleViewHolder extends  RecyclerView.ViewHolder{

        private final   TextView mTitleText;
        public DeviceTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitleText=itemView.findViewById(R.id.title_text);
        }
    }

    static class  DeviceContentViewHolder extends  RecyclerView.ViewHolder{

        private final TextView mLeftTypeText;
        private final TextView mEndContextText;
        public DeviceContentViewHolder(@NonNull View itemView) {
            super(itemView);
            mLeftTypeText=itemView.findViewById(R.id.left_type_content);
            mEndContextText=itemView.findViewById(R.id.end_content_text);
        }
    }

}
