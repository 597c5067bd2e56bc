/*
 * Invoice title page: the user types a title or picks one from a dropdown of saved invoices, and
 * the choice is handed back to the caller. loadInvoices asks the server for the first page of
 * saved invoices, and only when that list is non-empty does the callback build the dropdown as an
 * overlay below the edit text. The text watcher, the outside-touch check in dispatchTouchEvent and
 * the edit text click all open or close that overlay. Confirm returns the title and, if it still
 * matches a picked entry, its id.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.InvoicePopup;
import unnamed.JsonUtil;
import unnamed.SpCache;
import unnamed.RequestManager;
import unnamed.ApiRequest2;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;

/**
 * @Description 发票信息页
 */
public class InvoiceMessageActivity extends BaseActivity implements View.OnClickListener
{
	
	private ImageButton backButton; // 返回键
	private TextView confirmView; // 确认按钮
	private EditText invoiceEditText; // 发票抬头
	private ImageView deleteButton;
	public static final int RESULT_CODE = 100222;
	private View popupView;
	private ListView invoiceListView;
	private InvoiceAdapter invoiceAdapter;
	/**
	 * A non-null, non-empty array is the signal that popupView has been built; every use of
	 * popupView checks this first.
	 */
	private JSONArray invoiceArray;
	/**
	 * The same list object is handed to InvoiceAdapter and read by the row click listener.
	 */
	private List <JSONObject > invoiceList = new ArrayList <JSONObject >( );
	private InvoicePopup helper;
	/**
	 * title and userInvoiceId hold the last picked entry; confirm compares the typed text with
	 * title to decide whether to send the id.
	 */
	private String title = "";
	private String userInvoiceId = "";
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.invoice_layout );
		invoiceEditText = ( EditText ) findViewById( R.id.imvoiceTv );
		confirmView = ( TextView ) findViewById( R.id.ensure_tv );
		confirmView.setOnClickListener( this );
		backButton = ( ImageButton ) findViewById( R.id.action_back );
		backButton.setOnClickListener( this );
		deleteButton = ( ImageView ) findViewById( R.id.deleteBt );
		deleteButton.setOnClickListener( this );
		invoiceEditText.setOnClickListener( this );

		// The request is queued, so the dropdown exists only after invoiceCallback has run; until
		// then clicks and typing leave it alone.
		loadInvoices( );


		invoiceEditText.addTextChangedListener( new TextWatcher( )
		{

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				// Whitespace-only text counts as empty and hides the clear button; any real text
				// closes an open dropdown so it does not cover what is being typed.
				if( TextUtils.isEmpty( s.toString( ).trim( ) ) )
				{
					deleteButton.setVisibility( View.GONE );
				}else{
					if( invoiceArray != null && invoiceArray.length( ) > 0 && popupView.getVisibility( )==View.VISIBLE ){
						popupView.setVisibility( View.GONE );
					}
					deleteButton.setVisibility( View.VISIBLE );
				}
			}

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}

			@Override
			public void afterTextChanged( Editable s )
			{

			}
		} );

	}


	@Override
	public boolean dispatchTouchEvent( MotionEvent ev )
	{
		// Only a finger-down is tested for an outside tap, and it still goes through the normal
		// dispatch; other actions go to the window first and fall back to onTouchEvent.
		if( ev.getAction( ) == MotionEvent.ACTION_DOWN )
		{
			if( invoiceArray != null && invoiceArray.length( ) > 0 )
			{  //点击编辑框以外关闭下拉菜单
				if( isTouchOutsidePopup( getCurrentFocus( ), ev ) && popupView.getVisibility( ) == View.VISIBLE  ){
					popupView.setVisibility( View.GONE );
				}
			}

			return super.dispatchTouchEvent( ev );
		}
		if( getWindow( ).superDispatchTouchEvent( ev ) )
		{
			return true;
		}
		return onTouchEvent( ev );
	}

	/**
	 * Treats the vertical band from the top of the focused edit text to the bottom of the dropdown
	 * as inside. Example: edit text top at 200, dropdown top 300 and height 150 give a band of 200
	 * to 450, so y 320 returns false and y 500 returns true. If the focus is not an EditText,
	 * including no focus at all, it returns false and the dropdown stays open.
	 */
	private boolean isTouchOutsidePopup( View view, MotionEvent ev )
	{
		if( view instanceof EditText )
		{
			int[] location = { 0, 0 };
			int[] popupLocation = new int[2];
			popupView.getLocationInWindow( popupLocation );
			view.getLocationInWindow( location );
			int start = location[1];
			int end = popupLocation[1] + popupView.getHeight( );
			if( ev.getY( ) > start && ev.getY( ) < end )
			{
				return false;
			}else
			{
				return true;
			}
		}
		return false;
	}

	private void loadInvoices( )
	{
		// d, c and m select the server call. The auth code defaults to empty when none is stored,
		// and with page 1 and per_page 20 only the first 20 invoices are listed.
		HashMap <String, String > params = new HashMap <String, String >( );
		params.put( "d", "api" );
		params.put( "c", "user" );
		params.put( "m", "get_user_invoice" );
		String authCode = SpCache.getString( this, "authcode", "" );
		params.put( "authcode", authCode );
		params.put( "page", "1" );
		params.put( "per_page", "20" );
		ApiRequest2 requestParams = new ApiRequest2( params );
		RequestManager.getInstance( ).addToRequestQueue( new RequestTask( invoiceCallback, requestParams ) );
	}

	private ResponseCallback <ApiRequest2 > invoiceCallback = new ResponseCallback <ApiRequest2 >( )
	{
		@Override
		public boolean onResult( RequestState state, ApiRequest2 t )
		{
			// The list is built only for a finished, successful call with data; every path returns
			// false.
			if( RequestState.FINISH == state && ( ( ApiError ) t.error ).isSuccess( ) )
			{
				if( t.data == null )
				{
					return false;
				}
				try
				{
					invoiceArray = JsonUtil.getJSONArray( t.data, "list" );
					if( invoiceArray != null && invoiceArray.length( ) > 0 )
					{
						for( int i = 0 ; i < invoiceArray.length( ) ; i++ )
						{
							invoiceList.add( invoiceArray.getJSONObject( i ) );
						}

						// A full-screen transparent RelativeLayout added to the decor view lets
						// the dropdown float above the page content without changing its layout.
						ViewGroup rootView = ( ViewGroup ) getWindow( ).getDecorView( );
						RelativeLayout layout = new RelativeLayout( InvoiceMessageActivity.this );
						layout.setLayoutParams( new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT ) );
						layout.setId( Integer.MAX_VALUE );
						layout.setBackgroundResource( android.R.color.transparent );
						rootView.addView( layout );
						popupView = View.inflate( InvoiceMessageActivity.this, R.layout.invoice_pop, null );
						layout.addView( popupView );
						int[] loc = new int[2];
						invoiceEditText.getLocationInWindow( loc );
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT );
						// Places the dropdown right below the edit text, e.g. a window top of 240
						// and a measured height of 96 give a top margin of 336.
						params.topMargin = loc[1] + invoiceEditText.getMeasuredHeight( );
						popupView.setLayoutParams( params );
						// Kept hidden until the edit text is tapped.
						popupView.setVisibility( View.GONE );
						invoiceListView = ( ListView ) popupView.findViewById( R.id.invoiceListView );
						invoiceAdapter = new InvoiceAdapter( invoiceList );
						invoiceListView.setAdapter( invoiceAdapter );
						invoiceListView.setOnItemClickListener( new AdapterView.OnItemClickListener( )
						{
							@Override
							public void onItemClick( AdapterView <?> parent, View view, int position, long id )
							{

								JSONObject object = invoiceList.get( position );
								try
								{
									// Setting the text fires the text watcher, which closes the
									// dropdown when the title is not empty.
									userInvoiceId = JsonUtil.getStringOrDefault( object, "user_invoice_id", "" );
									title = JsonUtil.getStringOrDefault( object, "title", "" );
									invoiceEditText.setText( title );
								} catch ( JSONException e )
								{
									e.printStackTrace( );
								}
							}
						} );

						// 动态给子列表设置高度
						setListViewHeight( invoiceListView );
					}

				} catch ( JSONException e )
				{
					e.printStackTrace( );
				}
			}
			return false;
		}
	};

	@Override
	public void onClick( View v )
	{
		switch ( v.getId( ) )
		{
			case R.id.imvoiceTv:
				// Tapping the edit text toggles the dropdown, but only when invoices were loaded.
				if( invoiceArray != null && invoiceArray.length( ) > 0 )
				{
					if( popupView.getVisibility( ) == View.VISIBLE )
					{
						popupView.setVisibility( View.GONE );
					}else
					{
						popupView.setVisibility( View.VISIBLE );
					}

				}
				break;
			case R.id.action_back:
				onBackPressed( );
				break;
			case R.id.deleteBt: // 删除输入框
				invoiceEditText.setText( "" );
				break;
			case R.id.ensure_tv:
				// The id is sent only if the trimmed text equals the picked title. Picking "ACME"
				// and confirming sends its id, while editing it to "ACME Ltd" sends an empty id,
				// so the caller treats it as a new title.
				String invoice = invoiceEditText.getText( ).toString( ).trim( );

				Intent intent = new Intent( );
				intent.putExtra( "title", invoice );
				intent.putExtra("user_invoice_id",invoice.equals( title.trim( ) ) ? userInvoiceId : "");
				// The caller matches on RESULT_CODE rather than the standard RESULT_OK.
				setResult( RESULT_CODE, intent );
				finish( );
				break;
		}
	}

	// 可以用来设置动态改变listview高度的方法
	public void setListViewHeight( ListView lv )
	{
		// Sizes the list to at most three rows: each row view is built through the adapter,
		// measured unconstrained and summed, then two divider heights are added, so longer lists
		// scroll. Example: five rows of 100 px with a 2 px divider give 3 × 100 + 4 = 304. A
		// single row still gets both dividers, 104.
		ListAdapter mylistadapt = lv.getAdapter( );
		if( mylistadapt == null )
		{
			return;
		}
		int totalheight = 0; // 其实也就是所有item的高度之和
		int ct = invoiceList.size( );
		if( ct > 3 ) ct = 3; // 最多显示三个
		for( int i = 0 ; i < ct ; i++ )
		{
			View mylistitem = mylistadapt.getView( i, null, lv ); // 获取每个item
			mylistitem.measure( 0, 0 );
			totalheight += mylistitem.getMeasuredHeight( );
		}
		ViewGroup.LayoutParams myparam = lv.getLayoutParams( );
		myparam.height = totalheight + lv.getDividerHeight( ) * 2// 加上分割线的高度
		;
		lv.setLayoutParams( myparam );
	}

	/**
	 * Wraps the list passed in directly, so it sees later changes to invoiceList once notified.
	 */
	public class InvoiceAdapter extends BaseAdapter
	{
		private List <JSONObject > invoices;

		public InvoiceAdapter( List <JSONObject > invoices )
		{
			this.invoices = invoices;
		}

		@Override
		public int getCount( )
		{
			return invoices.size( );
		}

		@Override
		public Object getItem( int position )
		{
			return getInvoice( position );
		}

		@Override
		public long getItemId( int position )
		{
			// 返回索引
			return position;
		}

		public JSONObject getInvoice( int position )
		{
			return invoices.get( position );
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{

			// A recycled row reuses its stored holder instead of looking up the TextView again.
			ViewHolder holder = null;
			if( convertView == null )
			{

				holder = new ViewHolder( );
				convertView = LayoutInflater.from( InvoiceMessageActivity.this ).inflate( R.layout.search_item, null );
				holder.titleView = ( TextView ) convertView.findViewById( R.id.recordTv );

				convertView.setTag( holder );

			}else
			{

				holder = ( ViewHolder ) convertView.getTag( );
			}

			JSONObject object = invoices.get( position );
			try
			{
				// If JsonUtil.getString throws, the text is left as it was, which on a recycled
				// row is the earlier row's title.
				holder.titleView.setText( JsonUtil.getString( object, "title" ) );
			} catch ( JSONException e )
			{
				e.printStackTrace( );
			}

			return convertView;
		}

		class ViewHolder
		{
			TextView titleView;
		}

	}
}
