/*
 * Feeds a PinnedSectionListView with departments, where each entry's type field selects its row: 0
 * for an ordinary item and 1 for a section header. getItemViewType reads that field,
 * getViewTypeCount declares the two types, and getView inflates and binds the matching layout and
 * holder. isItemViewTypePinned answers true only for 1, the header value.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.DepartmentBean;
import com.zenlevio.app.haima.widget.PinnedSectionListView;

import java.util.List;

public class DepartmentAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionCallback {
	private Context context;
	private List<DepartmentBean.ChildrenDepartment> departments;

	/**
	 * Only replaces the list; notifyDataSetChanged must follow for the list to redraw.
	 */
	public void setDepartments(List<DepartmentBean.ChildrenDepartment> departments) {
		this.departments = departments;
	}

	public class HeaderHolder {
		public TextView titleView;
	}

	public class ItemHolder {
		public TextView titleView;
	}

	public DepartmentAdapter(Context context) {
		this.context = context;
	}

	
	
	@Override
	public Object getItem(int position) {
		return getDepartment(position);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give a count of zero.
		if (departments != null && departments.size() > 0) {
			return departments.size();
		}
		return 0;
	}

	public DepartmentBean.ChildrenDepartment getDepartment(int position) {
		return departments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeaderHolder headerHolder;
		ItemHolder itemHolder;
		DepartmentBean.ChildrenDepartment department;

		// The type must be 0 or 1, below getViewTypeCount; any other value matches neither case
		// and returns convertView unchanged.
		int itemViewType = this.getItemViewType(position);
		department = departments.get(position);

		switch (itemViewType) {
		case 0:
			// The list only recycles a view into a position of the same type, so a recycled view
			// here carries an ItemHolder tag.
			if (convertView == null) {
				itemHolder = new ItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_department_item, null);
				itemHolder.titleView = (TextView) convertView
						.findViewById(R.id.item_tv);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}
			itemHolder.titleView.setText(department.dept_name);
			break;
		case 1:
			// The same recycling rule means a recycled view here carries a HeaderHolder tag.
			if (convertView == null) {
				headerHolder = new HeaderHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_department_header, null);
				headerHolder.titleView = (TextView) convertView
						.findViewById(R.id.header_tv);
				convertView.setTag(headerHolder);
			} else {
				headerHolder = (HeaderHolder) convertView.getTag();
			}
			headerHolder.titleView
			.setText(department.dept_name);
			break;
		}

		return convertView;
	}

	/**
	 * Compares its argument with the header type value 1; every other value returns false, so only
	 * header rows are pinned.
	 */
	@Override
	public boolean isItemViewTypePinned(int position) {
		switch (position) {
		case 1:
			return true;
		default:
			return false;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The row type comes from the data, so each ChildrenDepartment must already have type set
		// before the list asks for it.
		DepartmentBean.ChildrenDepartment d = this.getDepartment(position);
		return d.type;
	}
}
