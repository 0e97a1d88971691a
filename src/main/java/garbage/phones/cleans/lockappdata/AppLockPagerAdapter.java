/*
 * Adapts a caller-owned list of views to a ViewPager, adding each page's view to the container
 * when shown and removing it when the pager drops the page.
 */
package garbage.phones.cleans.lockappdata;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Shows the views of the given list as pages; the list is kept, not copied, so views added to it
 * later show after notifyDataSetChanged.
 */
public class AppLockPagerAdapter extends PagerAdapter {
    private final List<View> mViewList;

    public AppLockPagerAdapter(List<View> viewList) {
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity holds because instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detached from the container; it stays in the list, so it can be added again when
        // the page returns.
        container.removeView((View) object);
    }
}
