/*
 * Sends the user to the system's app-details settings page, where permissions can be granted by
 * hand. Two controls open that page and one dismisses the dialog.
 */
package garbage.phones.cleans.mydialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import garbage.phones.cleans.R;
import garbage.phones.cleans.mainviewbase.BaseDialog;

public class SetPermissDialog extends BaseDialog {
	private Activity activity;

	public SetPermissDialog(Context context) {
		super(context);
		// The cast needs an Activity, so any other Context makes the constructor throw
		// ClassCastException.
		activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setpermiss_layout);
		findViewById(R.id.cancle_btn).setOnClickListener(view -> dismiss());
		findViewById(R.id.set_text).setOnClickListener(view -> {
			// The "package:" URI selects this app's own details page. If starting the activity
			// throws, the toast asks the user to go to settings manually and the dialog stays
			// open, because dismiss is never reached.
			try {
				Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.setData(Uri.parse("package:" + activity.getPackageName()));
				activity.startActivity(mIntent);
				dismiss();
			} catch (Exception e) {
				Toast.makeText(activity,"失败，请手动前往设置页面设置权限",Toast.LENGTH_SHORT).show();
			}
		});
		// Does exactly what the set_text handler does.
		findViewById(R.id.set_permiss_btn).setOnClickListener(view -> {
			try {
				Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.setData(Uri.parse("package:" + activity.getPackageName()));
				activity.startActivity(mIntent);
				dismiss();
			} catch (Exception e) {
				Toast.makeText(activity,"失败，请手动前往设置页面设置权限",Toast.LENGTH_SHORT).show();
			}
		});
	}
}
