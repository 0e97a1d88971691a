package garbage.phones.cleans;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import garbage.phones.cleans.allinterface.IFirstShowDialogBack;
import garbage.phones.cleans.mainviewbase.BaseActivity;
import garbage.phones.cleans.mydialogs.LauncherDialog;
import garbage.phones.cleans.tools.CleanShearPrefrences;

public class LaunchActivity extends BaseActivity implements IFirstShowDialogBack {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // On first run the dialog decides whether to continue. Otherwise the splash stays for 1700
        // ms before the main screen opens, unless the user has left it meanwhile.
        if (CleanShearPrefrences.getShearPreferencesData().isNeedShowFirstDialog()) {
            LauncherDialog launcherDialog = new LauncherDialog(this, this);
            launcherDialog.show();
        } else {
            new Handler().postDelayed(() -> {
                if (!isFinishing()) {
                    this.startActivity();
                }
            }, 1700);
        }
    }

    private void startActivity() {
        startActivity(new Intent(LaunchActivity.this, MainActivity.class));
        // Finishing the splash keeps Back from returning to it.
        finish();
    }


    @Override
    public void firstDialogCallBack(boolean isNext) {
        if (isNext) {
            startActivity();
        } else {
            // Declining the first-run dialog closes the app without opening the main screen.
            finish();
        }
    }
}
