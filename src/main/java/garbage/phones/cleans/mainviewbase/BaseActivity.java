/*
 * Base Activity whose onCreate, after the framework's own setup, calls
 * MainViewUtils.transparencyBar with this activity and false.
 */
package garbage.phones.cleans.mainviewbase;

import android.app.Activity;
import android.os.Bundle;

import garbage.phones.cleans.tools.viewutil.MainViewUtils;

public class BaseActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainViewUtils.transparencyBar(this,false);
    }

}
