package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are raw JSON product objects; mode changes which views appear.
 */
public class JsonProductAdapter extends BaseAdapter {
	private Context context;
	private List<JSONObject> jsonList;
	private String mode;

	public JsonProductAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * mode must be non-null before rows are bound, because getView calls mode.equals on it.
	 */
	public void setData(List<JSONObject> jsonList, String mode) {
		this.jsonList = jsonList;
		this.mode = mode;
	}

	class ProductHolder {
		TextView checkupView;
		TextView appointView;
		TextView priceView;
		NetworkImageView mealImage;
		TextView remainNumView;
	}

	@Override
	public Object getItem(int position) {
		return getJsonItem(position);
	}

	@Override
	public int getCount() {
		if (jsonList != null && jsonList.size() > 0) {
			return jsonList.size();
		}
		return 0;
	}

	
	public JSONObject getJsonItem(int position) {
		return jsonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ProductHolder holder = null;
		if (view == null) {
			holder = new ProductHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.appoint_list_item, null);
			holder.remainNumView = (TextView) view
					.findViewById(R.id.remainNunTv);
			holder.priceView = (TextView) view.findViewById(R.id.nowPriceTv);
			holder.checkupView = (TextView) view
					.findViewById(R.id.checkupDetailTv);
			holder.mealImage = (NetworkImageView) view
					.findViewById(R.id.mealImg);
			holder.appointView = (TextView) view.findViewById(R.id.appointTv);
			view.setTag(holder);
		} else {
			holder = (ProductHolder) view.getTag();
		}
		// A JSONException stops binding at the failing field. Views after it keep what the
		// recycled row last showed.
		try {
			holder.appointView.setText(context
					.getString(R.string.evaluation_bask_str));
			JSONObject mCheckup = jsonList.get(position);
			String productImg = JsonUtil.getString(mCheckup, "cover_pic");
			String productName = JsonUtil.getString(mCheckup, "product_name");
			String productAllPrice = JsonUtil.getString(mCheckup,
					"product_price");
			JsonUtil.getString(mCheckup,
					"no_appointed_num");
			// The placeholder is set before the URL, so it is in place before the load starts.
			holder.mealImage.setDefaultImageResId(R.drawable.icon_default);
			holder.mealImage.setImageUrl(productImg, HttpClient.getInstance()
					.getImageLoader());
			holder.checkupView.setText(productName);
			holder.priceView.setText(CommonUtil
					.formatMoneyText(productAllPrice));
			// Only the exact string "evalutaion", spelled this way, hides the remaining-count
			// view, so callers must pass it as written.
			if (mode.equals("evalutaion")) {
				holder.remainNumView.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
