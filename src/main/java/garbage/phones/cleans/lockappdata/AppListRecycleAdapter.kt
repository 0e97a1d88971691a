/*
 * Shows a list of MyAppLockBean entries in a RecyclerView, one row each with a rounded icon, the
 * app name and a lock indicator. Every row view uses this adapter as its click listener. Binding
 * stores the row's position in the view's tag, and onClick reads it back to tell the
 * IRecycleItemClick callback which entry was tapped.
 */
package garbage.phones.cleans.lockappdata

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import garbage.phones.cleans.MyApplication
import garbage.phones.cleans.R
import garbage.phones.cleans.allinterface.IRecycleItemClick

class AppListRecycleAdapter : RecyclerView.Adapter<AppListRecycleAdapter.AppHolderView>,
    View.OnClickListener {

    private var mItemList:List<MyAppLockBean>? = null
    private var mItemClick: IRecycleItemClick? = null
    /**
     * Corner radius in pixels for Glide's transform; one instance is reused for every row's
     * request.
     */
    private var mRoundedCorners:RoundedCorners? = RoundedCorners(300)

    constructor(itemList:List<MyAppLockBean>, recycleClick:IRecycleItemClick):super(){
        mItemList = itemList
        mItemClick = recycleClick
    }

    override  fun onCreateViewHolder(parent:ViewGroup, viewType:Int):AppHolderView {
        val newView:View = LayoutInflater.from(parent.context).inflate(R.layout.recycle_item_applock, null)
        newView.setOnClickListener(this)
        return AppHolderView(newView)
    }

    override fun onBindViewHolder(holder:AppHolderView, position:Int){
        val bean:MyAppLockBean = mItemList!!.get(position)
        Glide.with(MyApplication.getInstance()!!).load(bean.appDrawIcon)
                .apply(RequestOptions.bitmapTransform(mRoundedCorners!!))
                .into(holder.appIcon)
        holder.appName.text = bean.appName
        // The lock state is shown only through the indicator's enabled flag, which is true for a
        // locked app.
        holder.switchView.isEnabled = bean.appIsLock
        // The tag is set again on every bind, so a recycled view that moves to another position
        // reports its new position; onClick depends on this.
        holder.itemView.tag = position
    }

    override fun getItemCount():Int {
        return mItemList!!.size
    }

    override fun onClick(v:View?) {
        // Reports the position saved in the tag; for example, tapping the third row passes 2.
        if(mItemClick != null) {
            mItemClick!!.recycleViewCallBack(v!!.tag as Int)
        }
    }

    inner class AppHolderView:RecyclerView.ViewHolder {

        val appIcon:ImageView
        val appName:TextView
        val switchView:ImageView

        constructor(view: View) : super(view) {
            appIcon = view.findViewById(R.id.imageicon)
            appName = view.findViewById(R.id.appname)
            switchView = view.findViewById(R.id.switch_view)
        }
    }
}
