/*
 * Base Dialog built with the clean_dialog_style theme. Its onCreate calls
 * MainViewUtils.transparencyBar with the dialog and false, after the framework setup has run.
 */
package garbage.phones.cleans.mainviewbase;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import garbage.phones.cleans.R;
import garbage.phones.cleans.tools.viewutil.MainViewUtils;

public class BaseDialog extends Dialog {
    public BaseDialog(@NonNull Context context) {
        super(context,R.style.clean_dialog_style);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainViewUtils.transparencyBar(this,false);

    }
}
