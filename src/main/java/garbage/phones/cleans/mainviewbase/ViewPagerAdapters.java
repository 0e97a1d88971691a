/*
 * Backs a ViewPager with a fixed, caller-owned list of fragments.
 */
package garbage.phones.cleans.mainviewbase;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment, in the order of the list.
 */
public class ViewPagerAdapters extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList;

    public ViewPagerAdapters(FragmentManager fragmentManager, List<Fragment> fragmentList) {
        // Only the page in view is resumed; the pages kept beside it stop at started, so their
        // onResume runs only when they become current.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
