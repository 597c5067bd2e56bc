/*
 * Binds a list of Attention_project_data beans into coloured package cards. For each row, star_num
 * picks a title and background colour when it is 3, 4 or 5, and decides how many of the five star
 * images are visible. The project names are joined into one MTextView string, and the brand count
 * and minimum price are written as text. The list comes from setProjects, and getCount reports
 * zero while it is null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Attention_project_data;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.MTextView;

import java.util.ArrayList;
import java.util.List;

public class AttentionProjectAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setProjects is called; the reference is kept as given, and callers notify the
     * adapter after changing it.
     */
    private List<Attention_project_data> projects;


    public AttentionProjectAdapter(Context context) {
        this.context = context;
    }

    public void setProjects(List<Attention_project_data> projects) {
        this.projects = projects;
    }

    @Override
    public int getCount() {
        return projects != null ? projects.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getProject(position);
    }

    public Attention_project_data getProject(int position) {
        return projects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // Inflated only for new rows; reused rows get their cached views back from the
            // ViewHolder on the tag.
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_custom, null);
            vh.price = (TextView) convertView.findViewById(R.id.price);
            vh.title = (TextView) convertView.findViewById(R.id.title);
            vh.star1 = (ImageView) convertView.findViewById(R.id.star1);
            vh.star2 = (ImageView) convertView.findViewById(R.id.star2);
            vh.star3 = (ImageView) convertView.findViewById(R.id.star3);
            vh.star4 = (ImageView) convertView.findViewById(R.id.star4);
            vh.star5 = (ImageView) convertView.findViewById(R.id.star5);

            vh.content = (MTextView) convertView.findViewById(R.id.content);
            vh.brandNum = (TextView) convertView.findViewById(R.id.brand_num);

            vh.contentLayout= (LinearLayout) convertView.findViewById(R.id.content_ll);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }



        Attention_project_data info = getProject(position);

        // The five stars are collected in order, so the loop below can show the first star_num of
        // them by index.
        List<ImageView> images = new ArrayList<>();
        images.clear();
        images.add(vh.star1);
        images.add(vh.star2);
        images.add(vh.star3);
        images.add(vh.star4);
        images.add(vh.star5);

        // Only 3, 4 and 5 set a title and colour; any other value leaves the title and background
        // as they were on the row.
        if (info.star_num==3){
            vh.title.setText("基础套餐");
            vh.contentLayout.setBackgroundColor(Color.parseColor("#52c69e"));
        } else  if (info.star_num==4){
            vh.title.setText("标准套餐");
            vh.contentLayout.setBackgroundColor(Color.parseColor("#ecbf4d"));
        }else if (info.star_num==5){
            vh.title.setText("专业套餐");
            vh.contentLayout.setBackgroundColor(Color.parseColor("#88b5da"));
        }

        // Example: star_num 4 shows star1 to star4 and makes star5 INVISIBLE, which keeps its
        // space so the layout does not shift. Zero or less hides every star, and 5 or more shows
        // all five.
        for (int j = 0; j < images.size(); j++) {
            if (j < info.star_num) {
                images.get(j).setVisibility(View.VISIBLE);
            } else {
                images.get(j).setVisibility(View.INVISIBLE);
            }
        }

        /**
         * 拼出 项目值
         */
        List<Attention_project_data.Project_list> test = info.project_list;
        StringBuffer sb = new StringBuffer();
        // Each project name is followed by two spaces, the last one included, so names A and B
        // give "A  B  ". A null list gives an empty string.
        if (test != null) {
            for (int i = 0; i < test.size(); i++) {
                sb.append(test.get(i).project_name).append("  ");
            }
        }
        vh.content.setMText(sb.toString());
        // Size and colour are set again on every bind, and invalidate then asks the MTextView to
        // redraw with the new text.
        vh.content.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        vh.content.setTextColor(0xffffffff);
        vh.content.invalidate();

        // brand_num fills the format argument of the brand_num string resource.
        vh.brandNum.setText(context.getString(R.string.brand_num,info.brand_num));


        // min_price is joined as it is, with no formatting, before a fixed suffix.
        vh.price.setText(info.min_price+"元");

        return convertView;
    }

    class ViewHolder {
        TextView price, title,brandNum;

        ImageView star1,star2,star3,star4,star5;

        NetworkImageView image;

        LinearLayout contentLayout;

        MTextView content;

        private ViewHolder() {}
    }
}
