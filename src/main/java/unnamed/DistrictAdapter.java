/*
 * Drives a two-level expandable list in which each group is an AreaBean and its children come from
 * getSubList. Tapping a child returns its id and name, plus its group's id and name, to the
 * calling activity as result code 6. The current activity is then closed, so the context passed in
 * must be an Activity.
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

public class DistrictAdapter extends BaseExpandableListAdapter {

  /**
   * Must be non-null, and so must every element's getSubList, since the counts and views index
   * them without checks.
   */
  private List<AreaBean> areas;
  private Context context;

  public DistrictAdapter(Context context, List<AreaBean> list) {
    this.context = context;
    this.areas = list;
  }

  @Override
  public int getGroupCount() {
    return areas.size();
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return areas.get(groupPosition).getSubList().size();
  }

  @Override
  public Object getGroup(int groupPosition) {

    return areas.get(groupPosition);
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {

    return areas.get(groupPosition).getSubList().get(childPosition);
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Child ids are only unique inside a group. hasStableIds returns false, so the list does not
    // rely on ids across data changes.
    return childPosition;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public View getGroupView(
      int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

    GroupHolder groupHolder;
    if (convertView == null) {
      groupHolder = new GroupHolder();
      convertView =
          LayoutInflater.from(context).inflate(R.layout.district_parent_item, null);
      groupHolder.titleText = (TextView) convertView.findViewById(R.id.parent_tv);
      groupHolder.arrowView = (ImageView) convertView.findViewById(R.id.arrow_iv);

      convertView.setTag(groupHolder);
    } else {
      groupHolder = (GroupHolder) convertView.getTag();
    }
    groupHolder.arrowView.setVisibility(View.VISIBLE);
    groupHolder.titleText.setText(areas.get(groupPosition).getName());

    // The arrow drawable is chosen on every bind so that a recycled group view shows the expanded
    // state of its own group.
    if (isExpanded) {
      groupHolder.arrowView.setImageResource(R.drawable.classify_top_jt1);
    }
    else {
      groupHolder.arrowView.setImageResource(R.drawable.classify_top_jt);
    }
    return convertView;
  }

  static class GroupHolder {

    TextView titleText;
    ImageView arrowView;
  }

  @Override
  public View getChildView(final int groupPosition, final int childPosition,
      boolean isLastChild, View convertView, ViewGroup parent) {

    ChildHolder childHolder;
    if (convertView == null) {
      childHolder = new ChildHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.district_child_item, null);
      childHolder.nameText = (TextView) convertView.findViewById(R.id.child_tv);
      convertView.setTag(childHolder);
    } else {
      childHolder = (ChildHolder) convertView.getTag();
    }
    childHolder.nameText.setText(areas.get(groupPosition).getSubList().get(childPosition).getName());
    // A fresh listener is set on each bind and captures this bind's positions, so a recycled row
    // never keeps a previous child's target.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The intent only carries the result extras back through setResult; the activity class
        // named in it is not started here.
        Intent i = new Intent(context, EditAddressActivity.class);
        i.putExtra("city_id",areas.get(groupPosition).getSubList().get(childPosition).getId());
        i.putExtra("cityName",areas.get(groupPosition).getSubList().get(childPosition).getName());
        i.putExtra("pro_id",areas.get(groupPosition).getId());
        i.putExtra("proName",areas.get(groupPosition).getName());
         ((Activity)context).setResult(6,i);
        ((Activity) context).finish();
      }
    });

    return convertView;
  }

  /**
   * Taps are taken by the click listener set on the row view in getChildView.
   */
  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return false;
  }

  static class ChildHolder {

    TextView nameText;

  }
}
