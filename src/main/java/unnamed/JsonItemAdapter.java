/*
 * Backs a list with JSONObject items while leaving every row's view to the ItemViewCreator given
 * to the constructor. The adapter itself supplies count, item and position-as-id; getView forwards
 * its arguments unchanged, so view recycling is up to the creator.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class JsonItemAdapter extends BaseAdapter {
	
	private List<JSONObject> jsonItems;
	private ItemViewCreator viewCreator;
	
	public long getItemId(int position) {
		return position;
	}
	
	public Object getItem(int position){
		return this.getJsonItem(position);
	}
	
	public JsonItemAdapter(List<JSONObject> jsonItems, ItemViewCreator viewCreator) {
		this.jsonItems = jsonItems;
		this.viewCreator = viewCreator;
	}
	
	public int getCount() {
		// There is no null check here: the list given to the constructor must be non-null.
		return jsonItems.size();
	}
	
	public JSONObject getJsonItem(int index) {
		return jsonItems.get(index);
	}
	
	public static interface ItemViewCreator {
		/**
		 * 返回index位置的view，方法的框架与{@link android.widget.Adapter#getView(int, View, ViewGroup)}相同
		 */
		View createView(int position, View convertView, ViewGroup parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return this.viewCreator.createView(position, convertView, parent);
	}

}
