package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * 返回按钮: closes the screen that owns the button.
 */
public class BackClickListener implements View.OnClickListener {
	private Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
