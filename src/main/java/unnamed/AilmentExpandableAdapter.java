/*
 * Expandable list adapter that shows each AilmentBean as a group labelled with its title, holding
 * exactly one child with its content text. Group and child rows reuse holders kept in their view
 * tags. The group's arrow flips between the up and down images to match the group's expanded
 * state.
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
import com.zenlevio.app.haima.bean.AilmentBean;

import java.util.List;

public class AilmentExpandableAdapter extends BaseExpandableListAdapter {
	private List<AilmentBean> ailments;
	private Context context;

	/**
	 * Elements must be AilmentBean, because getGroup and both row views read title and content
	 * from them. No redraw is triggered here.
	 */
	public void setAilments(List ailments) {
		this.ailments = ailments;
	}

	public AilmentExpandableAdapter(Context context, List<AilmentBean> ailments) {
		super();
		this.ailments = ailments;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return ailments.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Each group has exactly one child, so childPosition is always 0 and the child shows its
		// group's content.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return ailments.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return ailments.get(groupPosition).content;
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder g_holder;
		if (convertView == null) {
			g_holder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_parent_ailment_detail, null);
			g_holder.titleText = (TextView) convertView
					.findViewById(R.id.parent_tv);
			g_holder.arrowImage = (ImageView) convertView
					.findViewById(R.id.arrow_iv);
			convertView.setTag(g_holder);
		} else {
			g_holder = (GroupHolder) convertView.getTag();
		}
		g_holder.titleText.setText(ailments.get(groupPosition).title);

		// The image is set in both branches because a recycled group view may still hold the other
		// arrow.
		if (isExpanded) {
			g_holder.arrowImage.setImageResource(R.drawable.personal_jiaren_jiantou_up);
		} else {
			g_holder.arrowImage.setImageResource(R.drawable.personal_jiaren_jiantou_down);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder c_holder;
		if (convertView == null) {
			c_holder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_child_ailment_detail, null);
			c_holder.contentText = (TextView) convertView.findViewById(R.id.child_tv);
			convertView.setTag(c_holder);
		} else {
			c_holder = (ChildHolder) convertView.getTag();
		}
		c_holder.contentText.setText(ailments.get(groupPosition).content);
		
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Child rows ignore selection; only the groups respond, by expanding and collapsing.
		return false;
	}

	class ChildHolder {
		TextView contentText;
	}

	class GroupHolder {
		TextView titleText;
		ImageView arrowImage;
	}
}
