/*
 * Expandable list adapter for picking an area. The first four groups are directly selectable
 * entries, and each group's children are selectable sub-areas. Only one entry is selected at a
 * time: groupChecked holds flags for the first four groups only, and childChecked holds one flag
 * list per group. Any click runs resetChecked, marks the clicked entry, redraws, and reports name,
 * id and rid to the AreaChangeListener. The constructor pre-marks the entry that matches the given
 * area name, using AreaDao to find that area's parent id.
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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CityExpandableAdapter2 extends BaseExpandableListAdapter {
    private Context context;
    private List<AreaBean> areas;
    private CityDialog cityHelper;
    /**
     * Holds at most four entries, one for each leading group, so it is only indexed with positions
     * below 4.
     */
    private final LinkedList<Boolean> groupChecked = new LinkedList<>();
    /**
     * Holds one list per group, sized to that group's sub list, so childChecked.get(g).get(c)
     * matches getChild(g, c).
     */
    private final List<LinkedList<Boolean>> childChecked = new ArrayList<>();
    private AreaChangeListener listener;

    public CityExpandableAdapter2(Context context, List<AreaBean> areas, String area, CityDialog cityHelper) {
        this.context = context;
        this.areas = areas;
        // The flags must exist before the matching loop below sets one of them.
        resetChecked();
        for (int i = 0; i < areas.size(); i++) {
            // A name match on one of the first four groups marks that group and stops. A name
            // match on a later group is not marked as a group.
            if (area.equals(areas.get(i).getName()) && i < 4) {
                getGroupChecked().set(i, true);
                return;
            }
            // For each group, the area is looked up by name to get its parent id and its own id.
            // If the group's id equals that parent id, the child with the matching id is marked
            // and the search stops. For example, an area whose fid equals group 6's id is found
            // among group 6's children.
            String fid = AreaDao.getInstance(this.context).getAreaByName(area).getFid();
            String id = AreaDao.getInstance(this.context).getAreaByName(area).getId();
            if (fid.equals(areas.get(i).getId())) {
                for (int j = 0; j < areas.get(i).getSubList().size(); j++) {
                    if (areas.get(i).getSubList().get(j).getId().equals(id)) {
                        getChildChecked().get(i).set(j, true);
                        return;
                    }
                }
            }
        }
    }

    public List<Boolean> getGroupChecked() {
        return groupChecked;
    }

    public List<LinkedList<Boolean>> getChildChecked() {
        return childChecked;
    }

    public void setListener(AreaChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds both flag lists from the current areas, with every flag false. Groups from index 4
     * on get no group flag but still get a child list.
     */
    public void resetChecked() {
        getGroupChecked().clear();
        getChildChecked().clear();
        for (int i = 0; i < areas.size(); i++) {
            if (i < 4)
                getGroupChecked().add(false);

            LinkedList<Boolean> list = new LinkedList<>();
            for (int j = 0; j < areas.get(i).getSubList().size(); j++) {
                list.add(false);
            }
            getChildChecked().add(list);
        }
    }

    /**
     * rid carries the parent id: the group's fid for a top-level pick, or the group's id for a
     * child pick.
     */
    public interface AreaChangeListener {
        void onAreaSelected(String name, String id, String rid);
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
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CityGroupHolder holder;
        if (convertView == null) {
            holder = new CityGroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.city_parent_item, null);// 加载父布局，注意加R
            holder.titleText = (TextView) convertView.findViewById(R.id.parent_tv);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow_iv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectDataIv);
            convertView.setTag(holder);
        } else {
            holder = (CityGroupHolder) convertView.getTag();
        }
        // The first four groups act as leaf entries: their arrow is hidden and their mark follows
        // groupChecked. Later groups show only the arrow.
        if (groupPosition < 4) {
            holder.arrowIcon.setVisibility(View.GONE);
            if (groupChecked.get(groupPosition)) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
        } else {
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setVisibility(View.GONE);
        }

        holder.titleText.setText(areas.get(groupPosition).getName());

        // 二级列表的开关
        if (isExpanded) {
            holder.arrowIcon.setImageResource(R.drawable.classify_top_jt1);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.classify_top_jt);
        }

        final CityGroupHolder finalHolder = holder;
        if (groupPosition < 4) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.selectIcon.setVisibility(View.VISIBLE);
                    // Every group and child flag is reset before the clicked group is marked, so
                    // only one entry stays selected across the whole list.
                    getGroupChecked().clear();
                    getChildChecked().clear();
                    resetChecked();
                    getGroupChecked().set(groupPosition, true);
                    notifyDataSetChanged();

                    String id = areas.get(groupPosition).getId();
                    String name = areas.get(groupPosition).getName();
                    String rid = areas.get(groupPosition).getFid();

                    if (listener != null)
                        listener.onAreaSelected(name, id, rid);
                }
            });
        } else {
            // A recycled view for a later group loses any earlier row listener, so it cannot fire
            // a stale selection. Making it non-clickable leaves the tap to the ExpandableListView,
            // which expands or collapses the group.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CityChildHolder holder;
        if (convertView == null) {
            holder = new CityChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.city_child_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.child_tv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectDataIv);
            convertView.setTag(holder);
        } else {
            holder = (CityChildHolder) convertView.getTag();
        }

        holder.nameText.setText(areas.get(groupPosition).getSubList().get(childPosition).getName());
        // The child's mark is read from childChecked, so a recycled view shows the correct state.
        if (childChecked.get(groupPosition).get(childPosition)) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }


        final CityChildHolder finalHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finalHolder.selectIcon.setVisibility(View.VISIBLE);
                getGroupChecked().clear();
                getChildChecked().clear();
                // This is the same reset as for groups: every flag is cleared and then only this
                // child is marked. The group's id is reported as rid.
                resetChecked();
                getChildChecked().get(groupPosition).set(childPosition, true);
                notifyDataSetChanged();

                String id = areas.get(groupPosition).getSubList().get(childPosition).getId();
                String name = areas.get(groupPosition).getSubList().get(childPosition).getName();
                String rid = areas.get(groupPosition).getId();

                if (listener != null)
                    listener.onAreaSelected(name, id, rid);
            }
        });
        return convertView;
    }

    /**
     * Child taps are handled by the click listener set on each child view in getChildView, not by
     * the list's child-click callback.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // 当参数 当true时说明二级条目可以响应点击事件
        return false;
    }

    // 父布局控件句柄集合
    static class CityGroupHolder {
        ImageView arrowIcon;
        TextView titleText;
        ImageView selectIcon;
    }

    // 子布局控件句柄集合
    static class CityChildHolder {
        TextView nameText;
        ImageView selectIcon;
    }
}
