/*
 * Backs an expandable list of areas: each AreaBean in areaList is a group, and the entries of its
 * getSubList() are that group's children. Group and child rows are reused through holder objects
 * kept in the view tag. The first four groups are drawn without the arrow and select icons and
 * take their own taps with an empty listener. Later groups show an arrow that follows the expanded
 * state and leave taps to the list. Children are not selectable and always hide their select icon.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.AreaBean;

import java.util.List;

public class CityExpandableAdapter extends BaseExpandableListAdapter{
	private Context context;
	private List<AreaBean> areaList;
	/**
	 * Caches the group row's subviews so that a recycled row skips the findViewById lookups.
	 */
	static class GroupHolder{
		TextView titleView;
		ImageView arrowView,selectView;
	}
    static class ChildHolder{
    	TextView titleView;
    	ImageView selectView;
    }
	public CityExpandableAdapter(Context context,List<AreaBean> areaList) {
		this.context=context;
		this.areaList=areaList;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		// A new row is inflated only when no recycled view is offered; otherwise the holder comes
		// back from the tag set when that row was first built.
		if (convertView == null) {
			holder = new ChildHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.city_child_item, null);
			holder.titleView=(TextView)convertView.findViewById(R.id.child_tv);
			holder.selectView=(ImageView)convertView.findViewById(R.id.selectDataIv);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// Looks up the child by group index and then child index; getChildrenCount bounds
		// childPosition by the same sub-list.
		holder.titleView.setText(areaList.get(groupPosition).getSubList().get(childPosition).getName());
		holder.selectView.setVisibility(View.GONE);
		// A fresh empty listener is set on every bind; it makes the row clickable, so the tap is
		// handled by the row itself.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	/**
	 * Ids are plain positions and hasStableIds returns false, so an id does not follow an item
	 * when the data changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.city_parent_item, null);
			holder.titleView=(TextView)convertView.findViewById(R.id.parent_tv);
			holder.arrowView=(ImageView)convertView.findViewById(R.id.arrow_iv);
			holder.selectView=(ImageView)convertView.findViewById(R.id.selectDataIv);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// Positions 0 to 3 hide the arrow and the select icon; from position 4 onward only the
		// arrow's visibility is set.
		if(groupPosition<4){
			holder.arrowView.setVisibility(View.GONE);
			holder.selectView.setVisibility(View.GONE);
		}else{
			holder.arrowView.setVisibility(View.VISIBLE);
		}
		holder.titleView.setText(areaList.get(groupPosition).getName());
		// The drawable is chosen from isExpanded on every bind, so a recycled row shows the arrow
		// for its current group's state.
		if(isExpanded){
			holder.arrowView.setImageResource(R.drawable.classify_top_jt1);
		}else{
			holder.arrowView.setImageResource(R.drawable.classify_top_jt);
		}
		// Groups 0 to 3 consume the tap through the empty listener; for the other groups the
		// listener is removed and clickable reset, so the tap reaches the list, which expands or
		// collapses the group.
		if(groupPosition<4){
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}else{
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}

	

	@Override
	public int getGroupCount() {
		// areaList is stored by the constructor without a check, so it must be non-null here and
		// in the other getters.
		return areaList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return areaList.get(groupPosition).getSubList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return areaList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return areaList.get(groupPosition).getSubList().get(childPosition);
	}

}
