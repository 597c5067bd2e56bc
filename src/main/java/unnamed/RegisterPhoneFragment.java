/*
 * Validates the phone number and asks the server for a verification code. On success it broadcasts
 * the number and the returned code inside the app and sends message 1 to the host's handler.
 * onAttach casts the host, so it must be a RegisterActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.RegisterActivity;

import org.json.JSONException;

/**
 * 注册第一步: 输入手机号, 获取验证码后把手机号和验证码广播给验证码页
 */
public class RegisterPhoneFragment extends Fragment implements View.OnClickListener, ResponseCallback<ApiRequest2> {

	private RegisterActivity registerActivity;
	private EditText phoneEdit;
	private String phone;

	public static RegisterPhoneFragment newInstance() {
		return new RegisterPhoneFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		registerActivity = (RegisterActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(), R.layout.fragment_register_phone, null);
		phoneEdit = (EditText) rootView.findViewById(R.id.phone_et);
		rootView.findViewById(R.id.next_bt).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Trimmed so that surrounding spaces neither fail validation nor reach the request; kept
		// in the field for the broadcast in onResult.
		phone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_LONG).show();
		} else if (!LoginChecker.isValidPhone(phone)) {
			Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_LONG).show();
		} else {
			ApiRequests.getVerificationCode(this, getActivity(), phone, "1");
		}
	}

	@Override
	public boolean onResult(RequestState state, ApiRequest2 request) {
		if (RequestState.FINISH == state) {
			if (request.error.isSuccess()) {
				try {
					Intent codeIntent = new Intent("UPDATE_CODE");
					// setPackage restricts delivery to receivers in this app.
					codeIntent.setPackage(getActivity().getPackageName());
					// The extra "code" set to "code" marks the intent; the server's code travels
					// in mCodeEdit.
					codeIntent.putExtra("code", "code");
					codeIntent.putExtra("mCodeEdit", request.data.getString("code"));
					codeIntent.putExtra("phone", phone);
					getActivity().sendBroadcast(codeIntent);
					registerActivity.messageHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					// If data has no code field, nothing is broadcast and the handler gets no
					// message.
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), request.error.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}
		return false;
	}
}
