/*
 * Login page with two modes, password login and a code sent by SMS, switched by showing one of two
 * layouts. Both paths check the input, show a loading dialog and queue a LoginRequest with this
 * activity as its callback. onResult then stores the returned user info, opens the screen chosen
 * by the loginCode extra, sends a sticky broadcast and finishes. Sending a code starts a
 * one-second countdown that keeps the send button disabled until it ends or the request fails.
 * Extras carrying a mobile number and password cause an automatic password login in onStart.
 */
package com.zenlevio.app.haima.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.appoint.AppointActivity;
import com.zenlevio.app.haima.bean.Brand;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.LoginChecker;
import unnamed.LoginRequest;
import unnamed.SpCache;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.ResponseCallback;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ResponseCallback <ApiRequest2 >
{
	private EditText phoneEditText, passwordEditText, mobileEditText, codeEditText;
	private LinearLayout mobileLoginLayout, normalLoginLayout;
	private TextView titleView, sendCodeView;
	private String mobile;
	private String password;
	private String verifyCode;
	/**
	 * Seconds left before a new code may be requested; reset to 60 on each send.
	 */
	private int countdown = 60;
	/**
	 * Holds the pending countdown ticks so a failed send can cancel them all at once.
	 */
	private Handler countdownHandler = new Handler( );
	/**
	 * Chooses the screen opened after login; 0, the default, opens none and only broadcasts and
	 * finishes.
	 */
	private int loginCode = 0;
	private List <Brand > brands;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_login );
		loginCode = getIntent( ).getIntExtra( "loginCode", 0 );
		mobile = getIntent( ).getStringExtra( "mobile" );
		password = getIntent( ).getStringExtra( "password" );
		TelephonyManager tm = ( TelephonyManager ) getSystemService( Context.TELEPHONY_SERVICE );
		initViews( );
	}

	@Override
	protected void onStart( )
	{
		super.onStart( );
		// This runs on every onStart, not only the first. Being already logged in closes the page,
		// and otherwise both extras must be present for the automatic login to start.
		if( LoginChecker.isLoggedIn( getApplicationContext( ) ) )
		{ // /判断是否已经登陆
			finish( );
		}else
		{
			if( mobile != null && password != null )
			{
				phoneEditText.setText( mobile );
				passwordEditText.setText( password );
				loginWithPassword( );
			}
		}
	}

	private void initViews( )
	{
		titleView = ( TextView ) findViewById( R.id.title );
		findViewById( R.id.back_ib ).setOnClickListener( this ); // 返回
		findViewById( R.id.password_login_tv ).setOnClickListener( this ); // 密码登陆
		phoneEditText = ( EditText ) findViewById( R.id.phone_et ); // 手机号码输入框
		passwordEditText = ( EditText ) findViewById( R.id.password_et ); // 密码输入框
		findViewById( R.id.login_bt ).setOnClickListener( this ); // 登陆
		findViewById( R.id.register_tv ).setOnClickListener( this ); // 注册
		findViewById( R.id.forget_password_tv ).setOnClickListener( this ); // 忘记密码
		findViewById( R.id.phone_login_tv ).setOnClickListener( this ); // 免密快捷登录
		findViewById( R.id.mobile_login_bt ).setOnClickListener( this ); // 登陆

		// 免密快捷登录布局的控件
		sendCodeView = ( TextView ) findViewById( R.id.send_code_tv ); // 发送验证码
		sendCodeView.setOnClickListener( this );
		mobileEditText = ( EditText ) findViewById( R.id.mobile_et ); // 手机号输入框
		codeEditText = ( EditText ) findViewById( R.id.code_et ); // 验证码输入框

		mobileLoginLayout = ( LinearLayout ) findViewById( R.id.mobile_login_ll );
		normalLoginLayout = ( LinearLayout ) findViewById( R.id.normal_login_ll );
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId( ) )
		{
			case R.id.back_ib:
				finish( );
				break;
			case R.id.send_code_tv: // 发送验证码
				sendVerifyCode( );
				break;
			case R.id.phone_login_tv: // 免密快捷登录
				normalLoginLayout.setVisibility( View.GONE );
				mobileLoginLayout.setVisibility( View.VISIBLE );
				titleView.setText( "免密快捷登录" );
				break;
			case R.id.password_login_tv: // 密码登陆
				normalLoginLayout.setVisibility( View.VISIBLE );
				mobileLoginLayout.setVisibility( View.GONE );
				titleView.setText( "登录" );
				break;
			case R.id.register_tv: // 注册
				// Registration replaces this page instead of stacking on it.
				startActivity( new Intent( this, RegisterActivity.class ) );
				finish( );
				break;
			case R.id.forget_password_tv: // 忘记密码
				Intent intent = new Intent( this, FindPasswordActivity.class );
				intent.putExtra( "type", 0 );
				startActivity( intent );
				break;
			case R.id.mobile_login_bt: // 免密快捷登录
				loginWithMobile( );
				break;
			case R.id.login_bt: // 登录
				loginWithPassword( );
				break;
			default:
				break;
		}
	}

	/**
	 * 免密快捷登录
	 */
	private void loginWithMobile( )
	{
		String mobile = mobileEditText.getText( ).toString( ).trim( );
		String code = codeEditText.getText( ).toString( ).trim( );

		// Checks run in order: empty number, empty code, then number format. The first failure
		// shows a toast and sends nothing.
		if( TextUtils.isEmpty( mobile ) )
		{
			showToast( "请输入手机号" );
			mobileEditText.setFocusable( true );
			mobileEditText.requestFocus( );
		}else
		{
			if( TextUtils.isEmpty( code ) )
			{
				showToast( "请输入验证码" );
				codeEditText.setFocusable( true );
				codeEditText.requestFocus( );
			}else
			{
				if( !LoginChecker.isValidPhone( mobileEditText.getText( ).toString( ) ) )
				{
					showToast( "请输入正确格式的手机号" );
				}else
				{
					showLoading( "登录中" );
					SpCache.getString( getApplication( ), "registration_id", "" );
					// The login type is "mobile" with an empty password. The registration id is
					// read from the application context, then the activity context, then falls
					// back to empty.
					RequestManager.getInstance( ).addToRequestQueue( new LoginRequest( LoginActivity.this, mobile, "mobile", "", SpCache.getString( getApplication( ),
							"registration_id", SpCache.getString( this, "registration_id", "" ) ), code ) );
				}
			}
		}
	}

	/**
	 * 普通登录
	 */
	private void loginWithPassword( )
	{// 密码登陆
		String mobile = phoneEditText.getText( ).toString( ).trim( );
		String password = passwordEditText.getText( ).toString( ).trim( );

		if( TextUtils.isEmpty( mobile ) )
		{
			showToast( "请输入手机号" );
			phoneEditText.setFocusable( true );
			phoneEditText.requestFocus( );
		}else
		{
			if( TextUtils.isEmpty( password ) )
			{
				showToast( "请输入密码" );
				passwordEditText.setFocusable( true );
				passwordEditText.requestFocus( );
			}else
			{
				// Only the 6-character minimum is checked here, so "abc12" is rejected while
				// "abcdef" passes.
				if( passwordEditText.getText( ).toString( ).trim( ).length( ) < 6 )
				{
					showToast( "请输入6-12有数字和字母组成的密码" );
					passwordEditText.setFocusable( true );
					passwordEditText.requestFocus( );
				}else
				{
					if( !LoginChecker.isValidPhone( phoneEditText.getText( ).toString( ) ) )
					{
						showToast( "请输入正确格式的手机号" );
					}else
					{
						showLoading( "登录中" );
						SpCache.getString( getApplication( ), "registration_id", "" );
						String account = phoneEditText.getText( ).toString( );
						// The login type is "normal" with an empty code, the reverse of the mobile
						// path.
						RequestManager.getInstance( ).addToRequestQueue( new LoginRequest( LoginActivity.this, account, "normal", password, SpCache.getString( getApplication( ),
								"registration_id", SpCache.getString( this, "registration_id", "" ) ), "" ) );
					}
				}
			}
		}
	}

	public void sendVerifyCode( ) // 获取验证码
	{
		String mobile = mobileEditText.getText( ).toString( ).trim( ); // 手机号
		if( TextUtils.isEmpty( mobile ) )
		{
			showToast( "请输入手机号" );
			mobileEditText.setFocusable( true );
			mobileEditText.requestFocus( );
		}else{
			if( !LoginChecker.isValidPhone( mobileEditText.getText( ).toString( ) ) )
			{
				showToast( "请输入正确格式的手机号" );
			}else{
				// Both clickable and the listener are cleared, so the button cannot fire until
				// startCountdown or a failed request restores them. The countdown starts before
				// the request is queued.
				countdown = 60;
				sendCodeView.setClickable( false );
				sendCodeView.setOnClickListener( null );
				// 倒计时
				startCountdown( );
				mobile = mobileEditText.getText( ).toString( ).trim( );
				ApiRequests.getVerificationCode( verifyCodeCallback, LoginActivity.this, mobile, "7" );
			}
		}
	}

	private ResponseCallback <ApiRequest2 > verifyCodeCallback = new ResponseCallback <ApiRequest2 >( )
	{

		@Override
		public boolean onResult( RequestState state, ApiRequest2 t )
		{
			// Only a finished request is handled. On success the returned code is kept in
			// verifyCode and focus moves to the code field. On failure the pending ticks are
			// cancelled and the button is restored at once.
			if( RequestState.FINISH == state )
			{
				ApiError error = ( ApiError ) t.error;
				if( error.isSuccess( ) )
					try
					{
						verifyCode = t.data.getString( "code" );
						codeEditText.setFocusable( true );
						codeEditText.requestFocus( );
					} catch ( JSONException e )
					{
						e.printStackTrace( );
					}
				else
				{
					Toast.makeText( LoginActivity.this, "获取验证码失败", Toast.LENGTH_LONG ).show( );
					countdownHandler.removeCallbacksAndMessages( null );
					sendCodeView.setText( "获取验证码" );
					sendCodeView.setClickable( true );
					sendCodeView.setOnClickListener( LoginActivity.this );
				}
			}
			return false;
		}
	};

	// 验证码倒计时
	private void startCountdown( )

	{
		// Each call shows the current value, decrements it and schedules itself one second later.
		// Starting from 60, the label runs "60s" down to "1s", and the next call finds 0 and
		// re-enables the button about 60 seconds after the tap.
		if( countdown < 1 )
		{

			sendCodeView.setClickable( true );
			sendCodeView.setOnClickListener( LoginActivity.this );
			sendCodeView.setText( "获取验证码" );

		}else{
			sendCodeView.setText( String.valueOf( countdown ) + "s" );
			countdown -- ;
			countdownHandler.postDelayed( new Runnable( )
			{
				public void run( )
				{
					startCountdown( );
				}
			}, 1000 );
		}
		return;
	}

	@Override
	public boolean onResult( RequestState state, ApiRequest2 task )
	{
		// The loading dialog is dismissed for any finished request. On success the returned data
		// is saved as the "userinfo" string before LoginChecker.saveUserInfo and navigation. On
		// failure the server's error message is shown.
		if( state == RequestState.FINISH )
		{
			dismissLoading( );
			ApiError error = ( ApiError ) task.error;
			if( error.isSuccess( ) )
			{
				SpCache.putString2( getApplicationContext( ), "userinfo", task.data.toString( ) );
				LoginChecker.saveUserInfo( getApplicationContext( ) );
				navigateAfterLogin( );
			}else
			{
				showToast( error.getErrorMessage( ) );
			}
		}
		return false;
	}

	private void navigateAfterLogin( )
	{
		// Codes 1 to 7 each open one screen and any other value opens none. Code 5 passes the
		// brand list from this page's own intent on to ConfirmOrderActivity.
		switch ( loginCode )
		{
			case 1:
				startActivity( new Intent( this, SettingActivity.class ) );
				break;
			case 2:
				startActivity( new Intent( this, FamilyManageActivity.class ) );
				break;
			case 3:
				startActivity( new Intent( this, QuestionActivity.class ) );
				break;
			case 4:
				startActivity( new Intent( this, AppointActivity.class ) );
				break;
			case 5:
				Intent intent = getIntent( );
				if( intent != null )
				{
					brands = ( List <Brand > ) intent.getSerializableExtra( "list_brand" );
				}
				Intent i = new Intent( this, ConfirmOrderActivity.class );
				i.putExtra( "list_brand", ( Serializable ) brands );
				startActivity( i );
				break;
			case 6:
				startActivity( new Intent( this, MyOrderActivity.class ) );
				break;
			case 7:
				startActivity( new Intent( this, ShoppingCartActivity.class ) );
		}
		// The broadcast and finish run whatever loginCode is.
		sendLoginBroadcast( );
		finish( );
	}

	private void sendLoginBroadcast( )
	{
		Intent intent = new Intent( );
		intent.setAction( "com.zenlevio.app.notifydatasetchanged" );
		// A sticky broadcast is kept by the system, so receivers registered later still get this
		// notice.
		sendStickyBroadcast( intent );
	}
}
