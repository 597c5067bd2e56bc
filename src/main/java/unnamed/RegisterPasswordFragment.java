/*
 * Takes the phone number and verification code from an UPDATE_PASSWORD broadcast and checks that
 * both password fields agree. It then submits a RegisterUserRequest and, on success, opens
 * LoginActivity with the phone and password. The receiver is registered when the activity is
 * created and unregistered in onDestroy, so the broadcast only counts while the fragment exists.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.LoginActivity;

/**
 * 注册第三步: 设置密码并注册, 成功后带手机号和密码打开登录页自动登录
 */
public class RegisterPasswordFragment extends Fragment implements View.OnClickListener, ResponseCallback<ApiRequest2> {

	private EditText passwordEdit, passwordSureEdit;
	private String phone;
	private String code;
	private String password;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(), R.layout.fragment_register_password, null);
		passwordEdit = (EditText) rootView.findViewById(R.id.password_et1);
		passwordSureEdit = (EditText) rootView.findViewById(R.id.password_et2);
		rootView.findViewById(R.id.confirm_bt).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED keeps broadcasts
			// from other apps out.
			getActivity().registerReceiver(passwordReceiver, new IntentFilter("UPDATE_PASSWORD"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(passwordReceiver, new IntentFilter("UPDATE_PASSWORD"));
		}
	}

	BroadcastReceiver passwordReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents whose password extra equals "password" update phone and code; until one
			// arrives, both stay null and are sent as null.
			if ("password".equals(intent.getStringExtra("password"))) {
				phone = intent.getStringExtra("tel");
				code = intent.getStringExtra("passCode");
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Kept in a field so onResult can pass it to the login screen.
		password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_LONG).show();
		} else if (!LoginChecker.isValidUsername(password)) {
			Toast.makeText(getActivity(), "请输入6-12位由数字、字母或下划线组成的密码", Toast.LENGTH_LONG).show();
		} else if (!password.equals(passwordSureEdit.getText().toString())) {
			Toast.makeText(getActivity(), "两次输入密码 不一致", Toast.LENGTH_LONG).show();
		} else {
			// The request runs asynchronously and reports to onResult, since this fragment is its
			// callback.
			RequestManager.getInstance().addToRequestQueue(new RegisterUserRequest(this, phone, code, password));
		}
	}

	@Override
	public boolean onResult(RequestState state, ApiRequest2 request) {
		if (RequestState.FINISH == state) {
			if (request.error.isSuccess()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("mobile", phone);
				intent.putExtra("password", password);
				startActivity(intent);
				// Finishing the host keeps the registration screens off the back stack once login
				// opens.
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(), request.error.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(passwordReceiver);
	}
}
