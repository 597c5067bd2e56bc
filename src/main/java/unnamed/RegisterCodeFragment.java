/*
 * Verification-code step of registration. The get-code button runs a 60-second countdown during
 * which it is disabled, a request fetches a code that onResult stores, and a receiver for the
 * UPDATE_CODE broadcast can supply the code and phone number. Tapping next compares the typed text
 * with the stored code and, on a match, broadcasts UPDATE_PASSWORD inside the app and sends
 * message 2 to RegisterActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.RegisterActivity;

import org.json.JSONException;

public class RegisterCodeFragment extends Fragment implements View.OnClickListener, ResponseCallback<ApiRequest2> {

	private String phone;
	private String code;
	private RegisterActivity registerActivity;
	private EditText codeEdit;
	private View rootView;
	private Button getCodeButton;

	public static RegisterCodeFragment newInstance() {
        RegisterCodeFragment f = new RegisterCodeFragment();
        return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a RegisterActivity; any other activity throws ClassCastException here.
		registerActivity=(RegisterActivity) activity;
	};	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = View.inflate(getActivity(), R.layout.fragment_register_code, null);
		return rootView;
	} 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// The receiver registered here is unregistered in onDestroy.
		registerCodeReceiver();
	}
	
	public void registerCodeReceiver(){
		IntentFilter filter = new IntentFilter("UPDATE_CODE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 a receiver registered at runtime must declare whether it is
			// exported; RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
			getActivity().registerReceiver(codeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(codeReceiver, filter);
		}
	}
	
	private void initViews() {
		getCodeButton=((Button)rootView.findViewById(R.id.getcode_bt));
		codeEdit=(EditText) rootView.findViewById(R.id.code_et);
		rootView.findViewById(R.id.next_bt).setOnClickListener(this);
		// The countdown starts as soon as the page appears, so the button is first enabled only
		// after it runs out.
		updateCountdown();
	}
	
	/**
	 * Seconds left: 60 is shown first, then one less each second, and after 1 is shown the next
	 * tick enables the button and resets to 60, so about 60 seconds pass.
	 */
	private int countdown = 60;

	private void updateCountdown() {
		if(!isAdded()){
			// A detached fragment ends the chain by not posting again; 0 makes the next call
			// enable the button at once.
			countdown = 0;
		}else{
			if (countdown < 1) {
				getCodeButton.setClickable(true);
				getCodeButton.setOnClickListener(this);
				getCodeButton.setText("获取验证码");
				countdown = 60;
			} else {
				getCodeButton.setClickable(false);  
				// Removing the listener as well as clickability stops taps from restarting the
				// countdown while it runs.
				getCodeButton.setOnClickListener(null);
				getCodeButton.setText(String.valueOf(countdown) + "s");
				countdown -= 1;
				handler.postDelayed(new Runnable() {
	
					@Override
					public void run() {
						updateCountdown();
					}
				}, 1000l);
			}
		}
	}
	
	private static Handler handler = new Handler();

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next_bt:
			verifyCode();
			break;
		case R.id.getcode_bt:
			// countdown is back at 60 here, so this disables the button and starts a new countdown
			// before the request goes out.
			updateCountdown();
			sendSmsCode();
			break;
		}
	}

	/** 点击获取验证码时触发 */
	public void sendSmsCode() {
		// phone is set only by the UPDATE_CODE broadcast, so it is null if none has arrived.
		ApiRequests.getVerificationCode(this,getActivity(), phone,"1");
	}
	
	BroadcastReceiver codeReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction() != null && intent.getExtras() != null){
				// Accepts only broadcasts delivered to this fragment's own activity; the context
				// is cast to Activity.
				if (getActivity().getClass().getName().equals(((Activity)context).getComponentName().getClassName())) {
						if("UPDATE_CODE".equals(intent.getAction())){
							// The "code" extra must equal the literal "code"; the code itself
							// comes from "mCodeEdit" and the number from "phone".
							if("code".equals(intent.getExtras().getString("code"))){
								code=intent.getStringExtra("mCodeEdit");
								phone=intent.getStringExtra("phone");
							}
						}
				}
			}
		}
	};
	
	public void verifyCode(){
		if(TextUtils.isEmpty(codeEdit.getText().toString())){
			Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_LONG).show();
			codeEdit.setFocusable(true);
			codeEdit.requestFocus();
		}else if(!(codeEdit.getText().toString()).equals(code)){
			Toast.makeText(getActivity(), "请输入正确的验证码", Toast.LENGTH_LONG).show();
			codeEdit.setFocusable(true);
 			codeEdit.requestFocus();
		}else{
			Intent codeIntent = new Intent("UPDATE_PASSWORD");
			// setPackage limits delivery to receivers in this app.
			codeIntent.setPackage(getActivity().getPackageName());
			codeIntent.putExtra("password","password");
			codeIntent.putExtra("tel", phone);
			codeIntent.putExtra("passCode", code);
			getActivity().sendBroadcast(codeIntent);
			registerActivity.messageHandler.sendEmptyMessage(2);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(codeReceiver);
	}

	@Override
	public boolean onResult(RequestState state, ApiRequest2 request) {
		if (RequestState.FINISH == state && request.error.isSuccess()) {
			try {
				code=request.data.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		// Message 1 is sent for every callback, whether or not the request succeeded.
		registerActivity.messageHandler.sendEmptyMessage(1);
		return false;
	}

}
