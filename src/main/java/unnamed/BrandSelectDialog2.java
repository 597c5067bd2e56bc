/*
 * Shows a centred, slightly translucent dialog that lists brands by name and logo and reports the
 * one the user taps. The caller passes the list with setBrands and a callback with
 * setOnBrandSelectedListener. onCreate then binds the ListView to the inner adapter, which reads
 * the shared brands field and selectedIndex on every getCount and getView call. A tap stores the
 * position, passes that Brand to the listener and closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.List;

public class BrandSelectDialog2 extends Dialog implements
		AdapterView.OnItemClickListener {
	private Context context;
	private ListView listView;
	private List<Brand> brands;
	/**
	 * Row position drawn in orange. The -1 start value matches no row, so every row starts grey
	 * until the first tap.
	 */
	private int selectedIndex = -1;
	private OnBrandSelectedListener listener;

	public BrandSelectDialog2(Context context) {
		super(context, R.style.loading_dialog);
		this.context = context;
	}

	class BrandViewHolder {
		TextView nameText;
		NetworkImageView logoView;
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// Returns 0 when no list is set, so the ListView can bind before setBrands without
			// throwing.
			return brands != null && brands.size() > 0 ? brands.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getBrand(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public Brand getBrand(int position) {
			return brands.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BrandViewHolder holder = null;
			// A new row inflates its layout once and keeps its views in a holder on the tag. A
			// recycled row reuses that holder and skips the findViewById lookups.
			if (convertView == null) {
				holder = new BrandViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_dialog_select_brand,
						null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.brand_name_tv);
				holder.logoView = (NetworkImageView) convertView
						.findViewById(R.id.logoImg);
				convertView.setTag(holder);
			} else {
				holder = (BrandViewHolder) convertView.getTag();
			}

			Brand promotionGoodsBean = brands.get(position);
			// Both branches set the colour, so a recycled row that was highlighted before never
			// keeps orange.
			if (position == selectedIndex) {
				holder.nameText.setTextColor(context.getResources().getColor(
						R.color.word_orange));
			} else {
				holder.nameText.setTextColor(context.getResources().getColor(
						R.color.c_333333));
			}
			holder.nameText.setText(promotionGoodsBean.brand_name);
			holder.logoView.setDefaultImageResId(R.drawable.icon_default);
			holder.logoView.setImageUrl(promotionGoodsBean.brand_logo, RequestManager.getInstance().getImageLoader());

			return convertView;
		}
	};

	/**
	 * Keeps the caller's list itself. The adapter reads this reference on every bind, so the list
	 * should be set before the dialog shows.
	 */
	public void setBrands(List<Brand> brands) {
		this.brands = brands;
	}

	public void setOnBrandSelectedListener(OnBrandSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_brand);
		// The context is cast to Activity, so this dialog must be built with an Activity context
		// or onCreate throws ClassCastException.
		int screenW = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		int screenH = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();
		Window window = this.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		wlp.alpha = 0.96f; // 设置透明度
		window.setAttributes(wlp);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Recorded before dismissing, so if the same dialog is shown again the chosen row is drawn
		// highlighted.
		selectedIndex = position;
		if (listener != null) {
			listener.onBrandSelected(brands.get(position));
		}
		this.dismiss();
	}

	public interface OnBrandSelectedListener {

		void onBrandSelected(Brand brand);

	}
}
