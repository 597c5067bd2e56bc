/*
 * Adapter that lists brands by name and shows a select mark next to each brand whose isSelect flag
 * is set. It holds no selection state of its own: callers change isSelect on the Brand objects and
 * then refresh the list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Brand;

import java.util.List;

public class BrandSelectAdapter extends BaseAdapter{
    private Context context;
    private List<Brand> brands;

    public BrandSelectAdapter(Context context) {
        this.context = context;
    }

	public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }

    @Override
    public int getCount() {
        // A null list, as before setBrands is called, is shown as empty.
        return (brands != null && brands.size() > 0) ? brands.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getBrand(position);
    }

    public Brand getBrand(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class BrandSelectHolder{
        TextView brandText;
        ImageView selectIcon;

        private BrandSelectHolder() {}
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BrandSelectHolder holder;
        // Each row is inflated once and then reused through the holder kept in the view's tag.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.select_brand_list,null);
            holder = new BrandSelectHolder();
            holder.brandText = (TextView) convertView.findViewById(R.id.brandTv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectIm);
            convertView.setTag(holder);
        }else{
            holder = (BrandSelectHolder)convertView.getTag();
        }

        Brand brand = brands.get(position);
        // Both branches are needed because a recycled row may still carry the previous brand's
        // mark. GONE also removes the icon from the layout.
        if(brand.isSelect){
            holder.selectIcon.setVisibility(View.VISIBLE);
        }else{
            holder.selectIcon.setVisibility(View.GONE);
        }
        holder.brandText.setText(brand.brand_name);

        return convertView;
    }
}
