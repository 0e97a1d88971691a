/*
 * Dialog on dialog_app_use_h_layout that reports one choice to its caller. Three views (appclick,
 * switchs and to_ok_btn) report false, and cancle_btn reports true. Each path goes through
 * toPermissData, which closes the dialog and then calls PermissDialogClickBack.
 */
package garbage.phones.cleans.mydialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import garbage.phones.cleans.R;
import garbage.phones.cleans.mainviewbase.BaseDialog;

public class AppHistoryPermiss extends BaseDialog {

    private final PermissDialogClickBack mPermissDialogClickBack;

    public AppHistoryPermiss(Context context,PermissDialogClickBack permissDialogClickBack) {
        super(context);
        mPermissDialogClickBack=permissDialogClickBack;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_use_h_layout);
        findViewById(R.id.appclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toPermissData(false);
            }
        });
        findViewById(R.id.switchs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toPermissData(false);
            }
        });
        findViewById(R.id.to_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toPermissData(false);
            }
        });
        findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toPermissData(true);
            }
        });
    }

    /**
     * Does nothing when no callback was given, so with a null callback no view closes the dialog.
     * Otherwise it dismisses first, so the callback runs with the dialog already closed.
     */
    private void toPermissData(boolean closeAct) {
        if (mPermissDialogClickBack!=null){
            dismiss();
            mPermissDialogClickBack.onPermissOkClick(closeAct);
        }
    }

    /**
     * Receives true only from cancle_btn, and false from the other three views.
     */
    public interface PermissDialogClickBack{

        void  onPermissOkClick(boolean closeAct);
    }
}
