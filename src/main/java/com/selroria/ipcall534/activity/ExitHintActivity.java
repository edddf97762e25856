package com.selroria.ipcall534.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selroria.ipcall534.R;

/**
 * Base of the tab pages: Back asks before it leaves the app.
 */
public class ExitHintActivity extends Activity {
	/** The activity the exit question is shown on. */
	protected Activity dialogBaseActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogBaseActivity = this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new BaseDialog.Builder(dialogBaseActivity).setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.exit_hint_message))
					.setYesListener(new BaseDialog.YesListener() {
						@Override
						public void doYes() {
							Activity app = getParent() != null ? getParent() : ExitHintActivity.this;
							app.finish();
						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
