/*
 * Confirm dialog on file_delte_bg: buttonDelete calls DeleteBack.onDelete and then closes, while
 * buttonCancel only closes.
 */
package garbage.phones.cleans.mydialogs;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import garbage.phones.cleans.R;
import garbage.phones.cleans.mainviewbase.BaseDialog;

public class DeleteDialogView extends BaseDialog {


    private final DeleteBack mDeleteBack;

    public DeleteDialogView(@NonNull Activity context, DeleteBack mDeleteBack) {
        super(context);
        this.mDeleteBack = mDeleteBack;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_delte_bg);
        // Both buttons check for a callback, so with a null DeleteBack neither button closes the
        // dialog.
        findViewById(R.id.buttonCancel).setOnClickListener(v -> {
            if (mDeleteBack != null) {
                dismiss();
            }
        });
        findViewById(R.id.buttonDelete).setOnClickListener(v -> {
            if (mDeleteBack != null) {

                // onDelete runs while the dialog is still showing; dismiss follows it.
                mDeleteBack.onDelete();
                dismiss();
            }
        });

    }

    public interface DeleteBack {

        void onDelete();

    }

}
