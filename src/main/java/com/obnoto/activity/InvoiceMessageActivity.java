/*
 * Edits an invoice title and offers a dropdown of earlier titles. requestInvoices fetches the
 * first 20 on create, and the replies go to InvoiceResponseListener. dropdownView and listView
 * start null and are supplied from outside through the static setters. InvoiceAdapter reads the
 * invoices list directly. Tapping the input toggles the dropdown, a touch-down outside it hides
 * it, and confirm returns the trimmed text to the caller.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.InvoiceResponseListener;
import unnamed.InvoiceTextWatcher;
import unnamed.JsonUtil;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;

/**
 * 发票抬头编辑 对应invoice_layout.xml
 */
public class InvoiceMessageActivity extends BaseActivity implements View.OnClickListener{
	private EditText inputEdit;
	private TextView confirmTv;
	private ImageButton backButton;
	private ListView listView;
	private ImageView clearButton;
	private View dropdownView;// 历史记录视图
	private List<JSONObject> invoices = new ArrayList<JSONObject>();
	private String invoiceTitle = "";// 输入的文本
	private String invoiceId = "";// 当前选择的历史记录
	private ResponseListener<RequestParams> requestListener = new InvoiceResponseListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_layout);
		inputEdit = (EditText) findViewById(R.id.imvoiceTv);// 输入框
		confirmTv = (TextView) findViewById(R.id.ensure_tv);// 确认
		confirmTv.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.action_back);// 后退按钮
		backButton.setOnClickListener(this);
		clearButton = (ImageView) findViewById(R.id.deleteBt);// 清空按钮
		clearButton.setOnClickListener(this);
		// Clicking the input toggles the history dropdown once it exists.
		inputEdit.setOnClickListener(this);
		requestInvoices();
		inputEdit.addTextChangedListener(new InvoiceTextWatcher(this));
	}
	
	
	/**
	 * 获取历史记录
	 */
	private void requestInvoices(){
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("d", "api");
		requestMap.put("c", "user");
		requestMap.put("m", "get_user_invoice");
		requestMap.put("authcode", PrefsUtil.getString(this, "authcode", ""));
		requestMap.put("page", "1");
		requestMap.put("per_page", "20");
		RequestParams requestParams = new RequestParams(requestMap);
		RequestManager.getInstance().add(
				new RequestTask(this.requestListener, requestParams));
		
	}
	
	/**
	 * Each row shows an invoice's title in the search_item layout. Count and items read invoices
	 * directly, so the adapter reflects changes to that list once notified.
	 */
	public class InvoiceAdapter extends BaseAdapter {
		public InvoiceAdapter() {
			
		}
		public JSONObject getInvoice(int position) {
			return invoices.get(position);
		}
		
		@Override
		public int getCount() {
			return invoices.size();
		}

		@Override
		public Object getItem(int position) {
			return getInvoice(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Each row is inflated once, and recycled views are reused through the ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(InvoiceMessageActivity.this).inflate(R.layout.search_item, null);
			
				holder.recordTv = (TextView) convertView.findViewById(R.id.recordTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
			JSONObject json = invoices.get(position);
			try {
				// If reading the title fails, the row keeps the text left over from a recycled
				// view.
				holder.recordTv.setText(JsonUtil.getString(json, "title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		class ViewHolder {
			TextView recordTv;
		}
	}
	
	/**
	 * Sets the list height to its first three rows plus the two dividers between them; for
	 * example, rows of 48 and dividers of 1 give 146. It requires an adapter with at least three
	 * items and returns unchanged when there is no adapter. measure(0, 0) passes UNSPECIFIED
	 * specs, so each row reports its natural height.
	 */
	public void adjustListHeight(ListView listView) {    
        ListAdapter adapter = listView.getAdapter();    
            if (adapter == null) {
                return;
        }	
        int totalHeight = 0;
        for (int i = 0; i < 3; i++) {	
        	View listItem = adapter.getView(i, null, listView);    
        	listItem.measure(0, 0);	
        	totalHeight += listItem.getMeasuredHeight();
        }    
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * 2);
        listView.setLayoutParams(params);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean ret = false;
		// On touch-down, a visible dropdown is hidden when the touch is outside it. The event is
		// then dispatched normally.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (dropdownView != null && isTouchOutside(view, event) && dropdownView.getVisibility() == View.VISIBLE) {
				dropdownView.setVisibility(View.GONE);
			}
			ret = super.dispatchTouchEvent(event);
		}else{
			 // Other actions follow the default order: the window first, then onTouchEvent.
			 if(getWindow().superDispatchTouchEvent(event)) {
                 ret = true;
         } else {
                 ret = onTouchEvent(event);
         }
		}
		
		return ret;
	}
	/**
	 * 处理搜索历史点击区域
	 * @param view 
	 * @param event 事件
	 * @return 判断是否在搜索历史区域之外
	 */
	private boolean isTouchOutside(View view, MotionEvent event) {
		// Counts a touch as outside only when the focus is an EditText. It compares only y against
		// the band from the input's top to the dropdown's bottom, both in window coordinates. For
		// example, with input top 200 and dropdown top 260, height 300: y 400 is inside and y 600
		// is outside. Callers must have dropdownView set.
		if(view == null) return false;
		if(view instanceof EditText){ 
			int[] topEdit = new int[2];
			int[] dropDownView = new int[2];
			dropdownView.getLocationInWindow(dropDownView);
			view.getLocationInWindow(topEdit);		
			int topEditpos = topEdit[1];
			int margin = dropDownView[1] + dropdownView.getHeight();
			if (event.getY() > topEditpos && event.getY() < margin) 
				return false;
			return true;					
		} 
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		case R.id.deleteBt:
			inputEdit.setText("");
			break;
		case R.id.imvoiceTv:
			// Does nothing until setDropdownView has supplied the dropdown.
			if (dropdownView == null) break;
			if (dropdownView.getVisibility() == View.VISIBLE) {
				dropdownView.setVisibility(View.GONE);
			} else {
				dropdownView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ensure_tv:
			// Returns the trimmed input with an empty user_invoice_id under result code 100222,
			// then closes.
			String title = inputEdit.getText().toString().trim();
			Intent it = new Intent();
			it.putExtra("title", title);
			it.putExtra("user_invoice_id", "");
			setResult(100222, it);
			finish();
			break;
		default:
			break;
		}
	}


	/**
	 * These static accessors let outside classes, such as the response listener and text watcher
	 * created with this activity, read and set its private fields.
	 */
	public static List getInvoices(InvoiceMessageActivity invoiceMessageActivity) {
		
		return invoiceMessageActivity.invoices;
	}


	public static void setDropdownView(InvoiceMessageActivity invoiceMessageActivity, View dropdownview) {
		invoiceMessageActivity.dropdownView = dropdownview;
		
	}

	public static void setListView(InvoiceMessageActivity invoiceMessageActivity, ListView listView2) {
		invoiceMessageActivity.listView = listView2;
		
	}


	public static void setInvoiceId(InvoiceMessageActivity invoiceMessageActivity, String invoiceId2) {
		invoiceMessageActivity.invoiceId = invoiceId2;	
	}


	public static View getDropdownView(InvoiceMessageActivity invoiceMessageActivity) {
		
		return invoiceMessageActivity.dropdownView;
	}


	public static void setInvoiceTitle(InvoiceMessageActivity invoiceMessageActivity, String invoiceTitle) {
		
		invoiceMessageActivity.invoiceTitle = invoiceTitle;
	}


	public static EditText getInputEdit(InvoiceMessageActivity invoiceMessageActivity) {
		
		return invoiceMessageActivity.inputEdit;
	}


	public static ListView getListView(InvoiceMessageActivity invoiceMessageActivity) {
		
		return invoiceMessageActivity.listView;
	}


	public static String getInvoiceTitle(InvoiceMessageActivity invoiceMessageActivity) {
		
		return invoiceMessageActivity.invoiceTitle;
	}


	public static ImageView getClearButton(InvoiceMessageActivity invoiceMessageActivity) {
		
		return invoiceMessageActivity.clearButton;
	}
}
