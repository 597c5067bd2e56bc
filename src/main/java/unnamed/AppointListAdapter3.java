/*
 * Shows appointment records in a list, one row per GuahaoAppointDetailBean, from a list the caller
 * hands in through setItems. getView reuses rows through a ViewHolder stored as the row's tag,
 * turns the status code into a label, and shows a cancel button only for status "1" or "2".
 * Tapping cancel passes the row position to the registered OnItemCancelListener, and tapping the
 * detail text opens AccurateAppointDetailActivity for that row's referral id.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.guahao.AccurateAppointDetailActivity;
import com.zenlevio.app.haima.bean.GuahaoAppointDetailBean;

import java.util.List;

public class AppointListAdapter3 extends BaseAdapter {
	
	private android.content.Context context;

	/**
	 * Held by reference, not copied; null means no rows.
	 */
	private List<GuahaoAppointDetailBean> items;
	/**
	 * Read at click time, so a listener set after rows are bound still receives cancels; it may
	 * stay null.
	 */
	private OnItemCancelListener cancelListener;

	/**
	 * Row ids are just positions, so an id names a different record once the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public Object getItem(int position){
		return this.getAppointment(position);
	}
	public AppointListAdapter3(android.content.Context context) {
		this.context = context;
	}
	
	public void setItems(List<GuahaoAppointDetailBean> items) {
		// Only stores the reference; rows change when the list view next asks for views, for
		// example after notifyDataSetChanged.
		this.items = items;
	}
	
	public void setCancelListener(OnItemCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}
	
	public int getCount() {
		if (items == null || items.size() <= 0) {
            return 0;
        }
		return items.size();
	}
	
	public GuahaoAppointDetailBean getAppointment(int index) {
		return items.get(index);
	}
	
	/**
	 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder{
		 TextView statusTv;
		 TextView dateTv;
		 TextView deptTv;
		 TextView hospitalTv;
		 Button cancelBtn;
		 TextView detailTv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_my_accurate_appoint, null);
	        holder.cancelBtn = (Button) convertView.findViewById(R.id.cancel_tv);
	        holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
	        holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
	        holder.deptTv = (TextView) convertView.findViewById(R.id.dept_tv);
	        holder.hospitalTv = (TextView) convertView.findViewById(R.id.hospital_name_tv);
	        holder.detailTv = (TextView) convertView.findViewById(R.id.detail_tv);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
       
        final GuahaoAppointDetailBean appointment = getAppointment(position);
        
        String status = "";
        // Codes outside "1" to "6" set an empty label rather than keeping a recycled row's old
        // text.
        if (appointment.status.equals("1")) {
        	// 预约中
        	status = "预约中";
		} else if (appointment.status.equals("2")) {
			// 预约成功
			status = "预约成功";
		} else if (appointment.status.equals("3")) {
			// 预约失败
			status = "预约失败";
		} else if (appointment.status.equals("4")) {
			// 取消预约中
			status = "取消预约中";
		} else if (appointment.status.equals("5")) {
			// 取消预约成功
			status = "取消预约成功";
		} else if (appointment.status.equals("6")) {
			// 取消预约失败
			status = "取消预约失败";
		}
        holder.statusTv.setText(status);
        // Visibility is set in both branches because a recycled row may come from a row that
        // showed the button.
        if (appointment.status.equals("1") || appointment.status.equals("2")) {
        	holder.cancelBtn.setVisibility(View.VISIBLE);
        	holder.cancelBtn.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				// Without a registered listener a tap on cancel does nothing.
    				if (cancelListener != null) {
    					cancelListener.onCancel(position);
    				}
    			}
    		});
		} else {
			holder.cancelBtn.setVisibility(View.GONE);
		}

        // For example, name "A" and level "B" show as "A(B)".
        holder.hospitalTv.setText(appointment.hospital_name + "(" + appointment.hospital_level_desc + ")");
        holder.deptTv.setText(appointment.dept_name);
        // The checked date wins when present; a null or empty one falls back to appoint_date.
        if (TextUtils.isEmpty(appointment.check_appoint_date)) {
        	holder.dateTv.setText(appointment.appoint_date);
		} else {
			holder.dateTv.setText(appointment.check_appoint_date);
		}
        holder.detailTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				showDetail(position);
			}
		});
		return convertView;
	}
	
	/**
	 * Reads the referral id from the current list at click time, so the index must still be valid
	 * when the tap happens.
	 */
	private void showDetail(int index) {
		String referralId = items.get(index).j_referral_id;
		Intent intent = new Intent(context,AccurateAppointDetailActivity.class);
		intent.putExtra(AccurateAppointDetailActivity.EXTRA_REFERRAL_ID, referralId);
		context.startActivity(intent);
	}
	
	/**
	 * Receives the row position rather than the record; the record can be fetched with
	 * getAppointment.
	 */
	public static interface OnItemCancelListener {
		void onCancel(int position);
	}

}
