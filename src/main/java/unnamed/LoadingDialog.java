/*
 * Dialog in the loading style whose single message text can be changed after construction, by
 * string or by string resource.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.app.R;

/**
 * Custom Loading Dialog
 */
public class LoadingDialog extends Dialog {
	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialogStyle);
		initView();
	}

	private void initView() {
		// If inflation fails the error is only printed and messageView stays null, so setMessage
		// would then throw.
		try {
			LayoutInflater mInflater = getLayoutInflater();
			View contextView = mInflater.inflate(R.layout.dialog_loading_layout, null);
			messageView = (TextView) contextView
					.findViewById(R.id.dialog_loading_layout_message_textview);
			setContentView(contextView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setMessage(String text) {
		messageView.setText(text);
	}
	
	/**
	 * Resolves the resource through the dialog's context and then goes through setMessage.
	 */
	public void setMessageRes(int textRes) {
		setMessage(getContext().getResources().getString(textRes));
	}
}
