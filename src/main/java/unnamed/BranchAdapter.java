/*
 * Feeds a list of exam-center branches into a list view, one row per entry showing brand and
 * center name with a formatted distance, always reading whichever list was last passed to
 * setBranches.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.ExamCenterDetailBean;

import java.util.List;

public class BranchAdapter extends BaseAdapter {

	private Context context;
    private List<ExamCenterDetailBean> branches;
	
	public BranchAdapter(Context context) {
		this.context = context;
	}
	
	public void setBranches(List<ExamCenterDetailBean> branches) {
		this.branches = branches;
	}
	
	@Override
	public int getCount() {
		// A list that was never set counts as empty, so the view can be attached before any data
		// arrives.
		return branches != null && branches.size() > 0 ? branches.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getBranch(position);
	}
	
	public ExamCenterDetailBean getBranch(int position) {
		return branches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a new row caches its two text views in a holder stored in the view's
		// tag, and a reused row reads that holder back instead of searching the layout again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.branch_list, null);
			holder.distanceText = (TextView) convertView
					.findViewById(R.id.distanceTv);
			holder.branchText = (TextView) convertView
					.findViewById(R.id.branchTv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        ExamCenterDetailBean bean = branches.get(position);
		String centerName = "" + bean.center_name;
        String brandName = bean.brand_name + "";
		String distance = CommonUtil.formatDistance(bean.distance);
        holder.distanceText.setText(distance);
		// Both texts are rewritten on every bind, so no old values remain; the label joins brand
		// and center with one space, so brand "A" and center "B" give "A B".
		holder.branchText.setText(brandName + " " + centerName);
		return convertView;
	}

	class ViewHolder {
		TextView branchText;
        TextView distanceText;

		private ViewHolder() {}
	}

}
