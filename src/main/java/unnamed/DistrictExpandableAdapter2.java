/*
 * Drives a two-level expandable list in which each group is one entry of the list given to
 * setProvinces and its children are the entries of that group's geos list. Counts, items and views
 * all index into that stored list by group and child position. Every row shows only a name, and
 * the group row also carries an arrow that reflects whether the group is expanded.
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
import com.zenlevio.app.haima.bean.ProvinceBean;

import java.util.List;

public class DistrictExpandableAdapter2 extends BaseExpandableListAdapter {

    private Context context;
    private List<ProvinceBean.CityBean> provinces;

    public DistrictExpandableAdapter2(Context context) {
        this.context = context;
    }

    public void setProvinces(List<ProvinceBean.CityBean> provinces) {
        this.provinces = provinces;

    }

    @Override
    public int getGroupCount() {
        // Only the group count checks for an unset list; the child count and every lookup below
        // assume setProvinces has been called with a list that covers groupPosition.
        return provinces != null ? provinces.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return provinces.get(groupPosition).geos.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinces.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return provinces.get(groupPosition).geos.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just the child index, so they repeat across groups; hasStableIds returning
        // false tells the list not to rely on ids across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // A new group row caches its text and arrow views in a holder kept in the tag, and a
        // recycled row reads that holder back.
        if (convertView== null){
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.district_parent_item, null);
            holder.parentText = (TextView)  convertView.findViewById(R.id.parent_tv) ;
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_iv) ;
            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Visibility, text and arrow image are all set on every bind, because a recycled group
        // view may carry any earlier group's state.
        holder.arrowImage.setVisibility(View.VISIBLE);
        holder.parentText.setText(provinces.get(groupPosition).name);

        // Expanded groups show the classify_top_jt1 drawable and collapsed groups classify_top_jt,
        // so the arrow flips as the user opens or closes a group.
        if (isExpanded){
            holder.arrowImage.setImageResource(R.drawable.classify_top_jt1);
        }else {
            holder.arrowImage.setImageResource(R.drawable.classify_top_jt);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView== null){
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.district_child_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.child_tv) ;
            convertView.setTag(holder);
        }else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The child row shows the name of entry childPosition in the geos list of group
        // groupPosition.
        holder.nameText.setText(provinces.get(groupPosition).geos.get(childPosition).name);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on child rows to any child-click listener.
        return true;
    }

    static class GroupViewHolder{
        TextView parentText;
        ImageView arrowImage;
    }

    static class ChildViewHolder{
        TextView nameText;
    }


}
