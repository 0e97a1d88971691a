/*
 * First-launch dialog whose text joins pri_title_use_txt with app_name. ystk opens a
 * PrivateServerDialog on top without closing this one. start_app stores the first-show status
 * through CleanShearPrefrences and reports true, while exit_ reports false without storing
 * anything. Both report paths then dismiss.
 */
package garbage.phones.cleans.mydialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import garbage.phones.cleans.R;
import garbage.phones.cleans.allinterface.IFirstShowDialogBack;
import garbage.phones.cleans.mainviewbase.BaseDialog;
import garbage.phones.cleans.tools.CleanShearPrefrences;

public class LauncherDialog extends BaseDialog {

    private final Context mContext;
    private final IFirstShowDialogBack mIFirstShowDialogBack;

    public LauncherDialog(@NonNull Context context, IFirstShowDialogBack mFirstShowDialogBack) {
        super(context);
        mIFirstShowDialogBack=mFirstShowDialogBack;
        mContext=context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            setContentView(R.layout.dialog_launcher);
            TextView mShoTextVietw = findViewById(R.id.shotext);
            mShoTextVietw.setText(mContext.getResources().getString(R.string.pri_title_use_txt) + getContext().getResources().getString(R.string.app_name));
            findViewById(R.id.ystk).setOnClickListener(view -> {
                // A new PrivateServerDialog is built on each tap, using the context this dialog
                // was given.
                PrivateServerDialog mPrivateServerDialog = new PrivateServerDialog(mContext);
                mPrivateServerDialog.show();
            });
            findViewById(R.id.start_app).setOnClickListener(view -> {
                // Saved before the callback runs, and only on this path.
                CleanShearPrefrences.getShearPreferencesData().saveFirstShowDialogStatus();
                if (mIFirstShowDialogBack != null) {
                    // Called before dismiss, while the dialog still shows; a null callback only
                    // skips the report, and the dialog still closes.
                    mIFirstShowDialogBack.firstDialogCallBack(true);
                }
                dismiss();
            });
            findViewById(R.id.exit_).setOnClickListener(view -> {
                if (mIFirstShowDialogBack != null) {
                    mIFirstShowDialogBack.firstDialogCallBack(false);
                }
                dismiss();

            });
        }

    }
}
