/*
 * Hosts the three main pages (home, file manager and settings) in a ViewPager and keeps the three
 * bottom labels in step with the current page. Tapping a label moves the pager, and a page change
 * updates the labels. It also handles the storage permission result: a denial sends the user
 * toward settings through a dialog, and a grant refreshes the home title and, when
 * isLoadFragmentData is set, loads the file manager fragment's data.
 */
package garbage.phones.cleans;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import garbage.phones.cleans.mainfragments.FileManagerFragment;
import garbage.phones.cleans.mainfragments.HomeFragment;
import garbage.phones.cleans.mainfragments.SettingFragment;
import garbage.phones.cleans.mainviewbase.FragmentBaseActivity;
import garbage.phones.cleans.mainviewbase.ViewPagerAdapters;
import garbage.phones.cleans.mydialogs.SetPermissDialog;
import garbage.phones.cleans.tools.PermissTools;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentBaseActivity implements View.OnClickListener {

    private TextView        mHomeText;
    private TextView        mFileText;
    private TextView        mSettingText;
    private HomeFragment    mHomeFragment;
    private FileManagerFragment mFileManagerFragment;
    private SetPermissDialog mSetPermissDialog;
    private ViewPager mViewPager;
    /**
     * Read after a storage permission grant; when true, the file manager fragment's data is loaded
     * at that point.
     */
    public boolean isLoadFragmentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = findViewById(R.id.viewpager);
        mHomeText = findViewById(R.id.hometext);
        mHomeText.setOnClickListener(this);
        mFileText = findViewById(R.id.filetxt);
        mFileText.setOnClickListener(this);
        mSettingText = findViewById(R.id.settingtext);
        mSettingText.setOnClickListener(this);
        // The page order (0 home, 1 file manager, 2 settings) must match the indices used in
        // onPageSelected and onClick.
        List<Fragment> fragments = new ArrayList<>();
        mHomeFragment = new HomeFragment();
        mFileManagerFragment = new FileManagerFragment();
        SettingFragment settingFragment = new SettingFragment();
        fragments.add(mHomeFragment);
        fragments.add(mFileManagerFragment);
        fragments.add(settingFragment);
        ViewPagerAdapters viewPagerAdapter = new ViewPagerAdapters(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one label is selected at a time, and it matches the page index.
                if (position == 0) {
                    mHomeText.setSelected(true);
                    mFileText.setSelected(false);
                    mSettingText.setSelected(false);
                } else if (1 == position) {
                    mHomeText.setSelected(false);
                    mFileText.setSelected(true);
                    mSettingText.setSelected(false);
                } else if (2 == position) {
                    mHomeText.setSelected(false);
                    mFileText.setSelected(false);
                    mSettingText.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager starts on page 0 and ViewPager does not call onPageSelected for the initial
        // page, so the home label is selected here by hand.
        mHomeText.setSelected(true);
        mFileText.setSelected(false);
        mSettingText.setSelected(false);
        Log.e("mainlog","name== "+MainActivity.class.getName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled; other request codes stop after the base class has
        // seen them.
        if (requestCode != PermissTools.requestSdPermissCallBack) {
            return;
        }
        // An empty result array, which Android delivers when the request is interrupted, is
        // ignored.
        if (grantResults.length > 0) {
            // On denial the user is pointed to settings through a reused dialog.
            if (PackageManager.PERMISSION_DENIED == grantResults[0]) {
                Toast.makeText(this, "请设置存储权限", Toast.LENGTH_SHORT).show();
                if (mSetPermissDialog == null) {
                    mSetPermissDialog = new SetPermissDialog(this);
                }
                mSetPermissDialog.show();
                return;

            } else {
                // Only grantResults[0] is checked, so a request for several permissions counts as
                // granted when its first one is.
                mHomeFragment.updateHomeTitleView();
                if (isLoadFragmentData) {
                    mFileManagerFragment.loadData();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hometext) {
            // A page change fires onPageSelected, which updates the labels, so the click handlers
            // only move the pager.
            mViewPager.setCurrentItem(0);

        } else if (id == R.id.filetxt) {
            mViewPager.setCurrentItem(1);
        } else if (id == R.id.settingtext) {
            mViewPager.setCurrentItem(2);
        }
    }
}
