/*
 * FragmentActivity base whose onCreate calls MainViewUtils.transparencyBar with this activity and
 * false, once the framework's onCreate has run.
 */
package garbage.phones.cleans.mainviewbase;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import garbage.phones.cleans.tools.viewutil.MainViewUtils;

public class BaseFragmentActivity extends FragmentActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainViewUtils.transparencyBar(this,false);
    }

}
