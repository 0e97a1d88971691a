/*
 * Hosts two fragment pages, an app-clean page and an uninstall page, in a ViewPager whose adapter
 * is built from a fixed list, and keeps a TabLayout in step with it through two listeners. Swiping
 * to a page selects the tab at the same index, and tapping a tab moves the pager to that index, so
 * the tab order in the layout must match the order of the fragment list.
 */
package garbage.phones.cleans;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import garbage.phones.cleans.mainfragments.appfragments.AppCleanFragment;
import garbage.phones.cleans.mainfragments.appfragments.AppUnInstallFragment;
import garbage.phones.cleans.mainviewbase.BaseFragmentActivity;
import garbage.phones.cleans.mainviewbase.ViewPagerAdapters;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AppManagerActivity extends BaseFragmentActivity {

    private TabLayout mTabLayout;
    private ViewPager mTablepager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appmsg_layout);
        mTabLayout = findViewById(R.id.title_table_layout);
        mTablepager = findViewById(R.id.appmsg_pager);
        findViewById(R.id.left_back).setOnClickListener(v -> finish());
        // List order sets page indexes: index 0 is the clean page and index 1 the uninstall page.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new AppCleanFragment());
        fragmentList.add(new AppUnInstallFragment());
        ViewPagerAdapters pagerAdapters = new ViewPagerAdapters(getSupportFragmentManager(), fragmentList);
        mTablepager.setAdapter(pagerAdapters);
        mTablepager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // requireNonNull throws if the layout has fewer tabs than there are pages, so the
                // tab count must be at least the page count.
                Objects.requireNonNull(mTabLayout.getTabAt(position)).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as the page index, relying on the same order
                // as the fragment list.
                mTablepager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
