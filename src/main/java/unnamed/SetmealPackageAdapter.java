/*
 * Binds the add-on packages of one recommended set meal into rows that show a name, the included
 * projects joined into one line, a price and a check image. BrandRecommendAdapter builds one of
 * these adapters per card over that card's package list. Each row's check image mirrors the
 * package's isChilderCheck flag, which only the outer adapter changes.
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
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.RecommendBrandBean;
import com.zenlevio.app.haima.widget.MTextView;

import java.util.List;

public class SetmealPackageAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendBrandBean.Setmeal_package>packages;

    @Override
    public Object getItem(int position) {
        return getPackage(position);
    }

    public SetmealPackageAdapter(Context context, List<RecommendBrandBean.Setmeal_package> packages) {
        this.context = context;
        this.packages = packages;
    }

    @Override
    public int getCount() {
        // A null or empty package list gives 0 rows.
        return packages != null && packages.size() > 0 ? packages.size() : 0;
    }

    public RecommendBrandBean.Setmeal_package getPackage(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Rows are inflated only when none is recycled, and their views are cached in the
        // ViewHolder on the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_childer_brand_recommend, null);
            vh.title = (TextView) convertView.findViewById(R.id.childer_title);
            vh.content = (MTextView) convertView.findViewById(R.id.childer_content);
            vh.price = (TextView) convertView.findViewById(R.id.childer_price);
            vh.checkBox = (ImageView) convertView.findViewById(R.id.childer_cb);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        RecommendBrandBean.Setmeal_package info =getPackage(position);

        StringBuffer sb=new StringBuffer();

        // Projects are joined with a separator mark between items and none after the last, so X, Y
        // and Z become X、Y、Z. An empty list gives an empty string.
        for (int i=0;i<info.package_project.size();i++){
            if (i!=info.package_project.size()-1){
                sb.append(info.package_project.get(i)).append("、");
            }else {
                sb.append(info.package_project.get(i));
            }
        }

        vh.title.setText(info.package_name);
        vh.content.setMText(sb.toString());
        // Colour and size are set again on each bind, and invalidate then asks the MTextView to
        // redraw with the new text.
        vh.content.setTextColor(Color.parseColor("#666666"));
        vh.content.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        vh.content.invalidate();
        // The selected state comes from the bean, so it changes only when the outer adapter
        // updates the flag and notifies.
        vh.checkBox.setSelected(info.isChilderCheck);
        // The double price is turned into a string and formatted by CommonUtil.formatPrice, as the
        // outer card does for its prices.
        vh.price.setText(CommonUtil.formatPrice(String.valueOf(info.package_price)));

        return convertView;
    }

    class ViewHolder {
        TextView title, price;
        MTextView content;
         ImageView checkBox;

        private ViewHolder() {}
    }
}
