/*
 * Presents AreaBeans as expandable groups, with their getSubList() entries as children, and turns
 * a tap on a child into the result of the host screen. The child's listener fills an Intent with
 * the child's id and name as city_id and cityName and the group's as pro_id and proName. It then
 * sets that Intent as the Activity result with code 6 and finishes the Activity. The context must
 * therefore be an Activity, because the listener casts it. Group rows always show an arrow whose
 * image follows the expanded state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.EditAddressActivity;
import com.zenlevio.app.haima.bean.AreaBean;

import java.util.List;

public class DistrictExpandableAdapter extends BaseExpandableListAdapter{
	private Context context;
	private List<AreaBean> areaList;
	static class GroupHolder{
		TextView titleView;
		ImageView arrowView;
	}
    static class ChildHolder{
    	TextView titleView;
    }
	public DistrictExpandableAdapter(Context context,List<AreaBean> areaList) {
		this.context=context;
		this.areaList=areaList;
	}
	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * The positions are final so the click listener can capture them.
	 */
	@Override
	public View getChildView(final int groupPosition,final int childPosition,
			boolean arg2, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.district_child_item, null);
			holder.titleView=(TextView)convertView.findViewById(R.id.child_tv);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		holder.titleView.setText(areaList.get(groupPosition).getSubList().get(childPosition).getName());
		// The listener reads areaList again when the tap happens, so the entry at these positions
		// must still exist then; it is replaced on every bind, so a recycled row reports its
		// current child.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This Intent only carries data back through setResult; nothing starts it, so the
				// named class only sets its component.
				Intent mIntent=new Intent(context,EditAddressActivity.class);
				mIntent.putExtra("city_id", 
						areaList.get(groupPosition).getSubList().get(childPosition).getId());
				mIntent.putExtra("cityName", 
						areaList.get(groupPosition).getSubList().get(childPosition).getName());
				mIntent.putExtra("pro_id", 
						areaList.get(groupPosition).getId());
				mIntent.putExtra("proName", 
						areaList.get(groupPosition).getName());
				((Activity)context).setResult(6,mIntent);
				((Activity)context).finish();
			}
		});
		return convertView;
	}

	/**
	 * Group and child ids are plain positions, and hasStableIds returns false.
	 */
	@Override
	public long getGroupId(int arg0) {
		return arg0;
	}

	@Override
	public long getChildId(int arg0, int arg1) {
		return arg1;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.district_parent_item, null);
			holder.titleView=(TextView)convertView.findViewById(R.id.parent_tv);
			holder.arrowView=(ImageView)convertView.findViewById(R.id.arrow_iv);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// Visibility is set on every bind, so a recycled row never keeps a hidden arrow.
		holder.arrowView.setVisibility(View.VISIBLE);
		holder.titleView.setText(areaList.get(groupPosition).getName());
		// The arrow image follows isExpanded: one drawable when open and the other when closed.
		if(isExpanded){
			holder.arrowView.setImageResource(R.drawable.classify_top_jt1);
		}else{
			holder.arrowView.setImageResource(R.drawable.classify_top_jt);
		}
		return convertView;
	}

	

	@Override
	public int getGroupCount() {
		// areaList is stored by the constructor without a check, so it must be non-null.
		return areaList.size();
	}

	@Override
	public int getChildrenCount(int arg0) {
		// Each group's getSubList() must be non-null, as its size is read directly.
		return areaList.get(arg0).getSubList().size();
	}

	@Override
	public Object getGroup(int arg0) {
		return areaList.get(arg0);
	}

	@Override
	public Object getChild(int arg0, int arg1) {
		return areaList.get(arg0).getSubList().get(arg1);
	}

}
