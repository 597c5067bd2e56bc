/*
 * Lists GoProductBean.Items by name, reusing rows through an ItemHolder kept in the view tag.
 * items stays null until setItems supplies it, and the count is zero until then. The first row
 * hides its icon with INVISIBLE, which keeps the icon's space, while every other row shows it.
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
import com.zenlevio.app.haima.bean.GoProductBean;

import java.util.List;

public class ConfirmOrderAdapter extends BaseAdapter{
	private Context context;
	private List<GoProductBean.Items> items;
	
	
	public ConfirmOrderAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Only stores the list; the adapter is not notified here, so notifyDataSetChanged must be
	 * called for the list to redraw.
	 */
	public void setItems(List<GoProductBean.Items> items) {
		this.items = items;
	}
	
	class ItemHolder{
		TextView nameView;
		ImageView iconView;
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so getItemAt is not reached through
		// the list before data arrives.
		if(items!=null&&items.size()>0){
			return items.size();
		}
		return 0;
	}

	public GoProductBean.Items getItemAt(int position){
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ItemHolder holder=null;
		if(view==null){
			holder=new ItemHolder();
			view=LayoutInflater.from(context).inflate(R.layout.item_go_confirm_order, null);
			holder.nameView=(TextView) view.findViewById(R.id.item_name_tv);
			holder.iconView=(ImageView) view.findViewById(R.id.iv);
			view.setTag(holder);
		}else{
			holder=(ItemHolder) view.getTag();
		}
		GoProductBean.Items item=getItemAt(position);
		holder.nameView.setText(item.name);
		// The visibility is set in both branches because rows are recycled, and a reused first row
		// would otherwise keep its hidden icon.
		if(position==0){
			holder.iconView.setVisibility(View.INVISIBLE);
		}else{
			holder.iconView.setVisibility(View.VISIBLE);
		}
		return view;
	}

}
