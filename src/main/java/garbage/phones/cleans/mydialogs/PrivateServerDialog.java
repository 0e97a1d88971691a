/*
 * Shows the privacy-terms page bundled in the app's assets inside a dialog. onCreate inflates the
 * layout, makes the back control dismiss the dialog, sets the title, widens the WebView to the
 * screen width and then loads the local HTML file.
 */
package garbage.phones.cleans.mydialogs;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import garbage.phones.cleans.R;
import garbage.phones.cleans.mainviewbase.BaseDialog;
import garbage.phones.cleans.tools.viewutil.MainViewUtils;

public class PrivateServerDialog extends BaseDialog {
	private final Context mContext;

	public PrivateServerDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_priserver);
		findViewById(R.id.title_back).setOnClickListener(view -> dismiss());
		((TextView)findViewById(R.id.title_text)).setText("隐私条款");
		WebView mWebView = findViewById(R.id.webs_layout);
		mWebView.getLayoutParams().width = MainViewUtils.screenWdithSize(mContext);
		// Posting the load runs it from the view's message queue after onCreate returns, once the
		// resized view is attached.
		mWebView.post(() -> mWebView.loadUrl("file:///android_asset/cleanweb.html"));
	}
}
