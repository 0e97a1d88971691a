/*
 * Measures network throughput over a few seconds and shows the download and upload rates. Each
 * measurement runs on a fresh background thread. The thread reads AppTools' shared byte counters,
 * waits, reads them again and then posts the formatted rates back through a Handler to the views
 * found in onCreate. A run starts when the dialog is created and again on every tap of the start
 * control. The other two controls close the dialog or open the app-usage history screen.
 */
package garbage.phones.cleans.mydialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garbage.phones.cleans.AppUseHistoryActviity;
import garbage.phones.cleans.R;
import garbage.phones.cleans.mainviewbase.BaseDialog;
import garbage.phones.cleans.tools.AppTools;

public class WifiSpeedDialog extends BaseDialog implements View.OnClickListener {
	private ImageView mSpeedImage;
	private TextView mUpLodsSpeedText;
	private TextView mDownLoadSpeed, mUpLoadSpeed;
	/**
	 * The no-argument constructor binds this Handler to the looper of the thread that constructs
	 * the dialog, so its posts touch the views on that thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Field initializers run after super(context), so getContext() already returns the dialog's
	 * context here.
	 */
	private final Intent intent = new Intent(getContext(), AppUseHistoryActviity.class);

	public WifiSpeedDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_speed_layout);
		findViewById(R.id.title_backs).setOnClickListener(this);
		findViewById(R.id.hdphview).setOnClickListener(this);
		mSpeedImage = findViewById(R.id.speed_image);
		mUpLodsSpeedText = findViewById(R.id.upload_speed_txt);
		mDownLoadSpeed = findViewById(R.id.download_speed);
		mUpLoadSpeed = findViewById(R.id.upload_speed);
		findViewById(R.id.begin_txt).setOnClickListener(this);
		beginTestWifiSpeed();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (R.id.title_backs == viewId) {
			dismiss();
		} else if (R.id.hdphview == viewId) {
			getContext().startActivity(intent);
		} else if (R.id.begin_txt == viewId) {
			beginTestWifiSpeed();
		}
	}

	private void beginTestWifiSpeed() {
		// A thread of its own for each run, which ends with the run.
		new Thread(() -> {
			// Any exception, including an interrupt during the sleep, ends the run silently and
			// leaves the rate texts as they were.
			try {
				// The first readings reset AppTools' shared totals, so the next ones are the bytes
				// of the following three seconds, divided by 3: a rate per second.
				AppTools.getNetSpeed();
				AppTools.getNetSpeed_load();
				Thread.sleep(3000);
				long download_speed = AppTools.getNetSpeed();
				long upload_speed = AppTools.getNetSpeed_load();
				// A zero or negative reading is retaken at once, with no wait, until it is not
				// negative. The retake counts only the bytes since the previous read.
				if (download_speed <= 0) {
					do {
						download_speed = AppTools.getNetSpeed();
					} while (download_speed < 0);
				}
				long finalDownload_speed = download_speed;
				if (upload_speed <= 0) {
					do {
						upload_speed = AppTools.getNetSpeed_load();
					} while (upload_speed < 0);
				}
				long finalUpload_speed = upload_speed;
				mHandler.post(() -> {
					mDownLoadSpeed.setText(AppTools.appByteForStringData(finalDownload_speed));
					mUpLoadSpeed.setText(AppTools.appByteForStringData(finalUpload_speed));
				});
			} catch (Exception e) {}
		}).start();
	}
}
