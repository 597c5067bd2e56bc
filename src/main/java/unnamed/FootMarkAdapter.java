/*
 * Lists FootDate entries, each shown as its date above a nested ChilderListView of that date's
 * products. Every bind builds a new ComboAdapter for the row's product list. A tap on a nested
 * product starts ProductDetailActivity with that product's product_id. Outer rows are reused
 * through a FootMarkHolder kept in the view tag, but the nested adapter is rebuilt each time.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.ProductDetailActivity;
import com.zenlevio.app.haima.bean.FootDate;
import com.zenlevio.app.haima.widget.ChilderListView;

import java.util.List;

public class FootMarkAdapter extends BaseAdapter{
	private Context context;
	private List<FootDate> footDates;
	
	public FootMarkAdapter(Context context) {
		super();
		this.context = context;
	}
	
	
	/**
	 * Only stores the list; notifyDataSetChanged must follow for the list to redraw.
	 */
	public void setFootDates(List<FootDate> footDates) {
		this.footDates = footDates;
	}


	class FootMarkHolder{
		ChilderListView listView;
		TextView dateView;
	}
	
	
	
	@Override
	public Object getItem(int position) {
		return getFootDate(position);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		if(footDates!=null&&footDates.size()>0){
			return footDates.size();
		}
		return 0;
	}

	public FootDate getFootDate(int position){
		return footDates.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		FootMarkHolder holder=null;
		if(view==null){
			holder=new FootMarkHolder();
			view=LayoutInflater.from(context).inflate(R.layout.foot_mark, null);
			holder.dateView=(TextView) view.findViewById(R.id.dataStr);
			holder.listView=(ChilderListView) view.findViewById(R.id.listView);
			view.setTag(holder);
		}else{
			holder=(FootMarkHolder) view.getTag();
		}
		holder.dateView.setText(footDates.get(position).date);
		// A new adapter on each bind means a recycled row does not keep another date's products.
		ComboAdapter adapter=new ComboAdapter(context);
		holder.listView.setAdapter(adapter);
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p,
					long arg3) {
				// position is the outer row and p is the index inside that row's list, so the
				// product is footDates[position].list[p]; with position 2 and p 0, it is the first
				// product of the third date.
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("product_id",
						footDates.get(position).list.get(p).product_id);
				context.startActivity(intent);
			}
		});
		adapter.setProducts(footDates.get(position).list);
		return view;
	}

}
