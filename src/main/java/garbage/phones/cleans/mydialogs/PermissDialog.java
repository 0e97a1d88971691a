/*
 * Dialog on dialog_lock_permiss_layout where any of three views (appclick, switchs and to_ok_btn)
 * goes through toPermissData. That method closes the dialog and then calls onPermissOkClick.
 */
package garbage.phones.cleans.mydialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import garbage.phones.cleans.R;
import garbage.phones.cleans.mainviewbase.BaseDialog;

public class PermissDialog extends BaseDialog {

    private final PermissDialogClickBack mPermissDialogClickBack;

    public PermissDialog(Context context,PermissDialogClickBack permissDialogClickBack) {
        super(context);
        mPermissDialogClickBack=permissDialogClickBack;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lock_permiss_layout);
        findViewById(R.id.appclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toPermissData();
            }
        });
        findViewById(R.id.switchs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toPermissData();
            }
        });
        findViewById(R.id.to_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toPermissData();
            }
        });
    }

    /**
     * With a null callback the tap does nothing and the dialog stays open; otherwise dismiss comes
     * before the callback.
     */
    private void toPermissData() {
        if (mPermissDialogClickBack!=null){
            dismiss();
            mPermissDialogClickBack.onPermissOkClick();
        }
    }

    /**
     * Unlike the interface in AppHistoryPermiss, its method takes no argument, as every view here
     * reports the same choice.
     */
    public interface PermissDialogClickBack{

        void  onPermissOkClick();
    }
}
