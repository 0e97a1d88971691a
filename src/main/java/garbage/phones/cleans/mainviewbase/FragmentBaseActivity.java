/*
 * Same setup as BaseFragmentActivity: a FragmentActivity whose onCreate runs the framework step,
 * then MainViewUtils.transparencyBar(this, false).
 */
package garbage.phones.cleans.mainviewbase;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import garbage.phones.cleans.tools.viewutil.MainViewUtils;

public class FragmentBaseActivity extends FragmentActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainViewUtils.transparencyBar(this,false);
    }

}
