/*
 * Shows a centred list of coupons in a dialog and lets a logged-in user claim one from its row.
 * The caller supplies the coupons with setCoupons and the layout through a constructor. onCreate
 * inflates that layout and attaches the inner adapter. For each row the adapter picks the claimed
 * mark, background, wording and validity dates from the coupon's string codes. A tap on the claim
 * area sends a receive_coupon request through RequestManager. On success the callback flips the
 * coupon's enable_receive to "0" and refreshes the list, so the shared coupons list stays the
 * source of truth for the row state.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.ProductBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CouponDialog extends Dialog {
	private Context context;
	private ListView couponList;
	private int layoutResId;
	private List<ProductBean.CouponBean> coupons;
	/**
	 * Timestamps are first rendered as yyyy-MM-dd and then cut apart by fixed character positions,
	 * so the pattern's field widths must stay as they are.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public CouponDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CouponDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
		this.context = context;
	}

	/**
	 * Only these two constructors set the layout that onCreate inflates, and that layout must
	 * contain a ListView with id couponList.
	 */
	public CouponDialog(Context context, int layoutResID) {
		super(context);
		this.context = context;
		this.layoutResId = layoutResID;
	}

	public CouponDialog(Context context, int theme, int layoutResID) {
		super(context, theme);
		this.context = context;
		this.layoutResId = layoutResID;
	}

	class CouponViewHolder {
		LinearLayout couponGroup;
		TextView detailText;
		TextView moneyText;
		TextView validTimeText;
		CheckedTextView receiveCheck;
		LinearLayout receiveLayout;
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return coupons != null && coupons.size() > 0 ? coupons.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getCoupon(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ProductBean.CouponBean getCoupon(int position) {
			return coupons.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CouponViewHolder holder = null;
			if (convertView == null) {
				holder = new CouponViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.add_coupon_item, null);
				holder.couponGroup = (LinearLayout) convertView
						.findViewById(R.id.couponGroup);
				holder.detailText = (TextView) convertView
						.findViewById(R.id.couponDetailId);
				holder.moneyText = (TextView) convertView
						.findViewById(R.id.moneyDetail);
				holder.validTimeText = (TextView) convertView
						.findViewById(R.id.validTime);
				holder.receiveCheck = (CheckedTextView) convertView
						.findViewById(R.id.lingQu);
				holder.receiveLayout = (LinearLayout) convertView
						.findViewById(R.id.lingQuLayout);
				convertView.setTag(holder);
			} else {
				holder = (CouponViewHolder) convertView.getTag();
			}

			final ProductBean.CouponBean coupon = coupons.get(position);
			// "1" means the coupon can still be claimed and shows unchecked. Any other value shows
			// as already claimed.
			if (coupon.enable_receive.equals("1")) {
				holder.receiveCheck.setChecked(false);
			} else {
				holder.receiveCheck.setChecked(true);
			}
			// Only codes 1, 2 and 3 set a background. Any other code leaves whatever background
			// the recycled row last had.
			if (coupon.color.equals("1")) {
				holder.couponGroup.setBackgroundResource(R.drawable.youhuiquan_r);
			} else if (coupon.color.equals("2")) {
				holder.couponGroup.setBackgroundResource(R.drawable.youhuiquan_y);
			} else if (coupon.color.equals("3")) {
				holder.couponGroup.setBackgroundResource(R.drawable.youhuiquan_b);
			}
			// Type "1" is a spend-X-save-Y coupon and writes both amounts into both texts. Type
			// "2" is a discount and uses the formatted discount number. Any other type leaves the
			// texts of the recycled row unchanged.
			if (coupon.type.equals("1")) {
				String fullMoney = coupon.full_money;
				String reduceMoney = coupon.minus_money;
				holder.detailText.setText("满" + CommonUtil.formatMoneyText(fullMoney)
						+ "减" + CommonUtil.formatMoneyText(reduceMoney));
				holder.moneyText.setText("满"
						+ CommonUtil.formatMoneyText(fullMoney) + "减"
						+ CommonUtil.formatMoneyText(reduceMoney));
			} else if (coupon.type.equals("2")) {
				String discountNum = CommonUtil.formatDiscountText(Double
						.valueOf(coupon.discount_num));
				holder.detailText.setText("本店享受" + discountNum + "优惠");
				holder.moneyText.setText(discountNum);
			}
			// use_start_time is in seconds and is multiplied by 1000 for Date's milliseconds. The
			// yyyy-MM-dd result is then rebuilt with dots from characters 0–4, 5–7 and 8–10, so
			// "YYYY-MM-DD" becomes "YYYY.MM.DD".
			String validStartTimeStr = dateFormat.format(new Date(Long.parseLong(coupon.use_start_time) * 1000));
			String validStart = validStartTimeStr.substring(0, 4) + "."
					+ validStartTimeStr.substring(5, 7) + "."
					+ validStartTimeStr.subSequence(8, 10);
			String validEndTimeStr = dateFormat.format(new Date(
					Long.parseLong(coupon.use_end_time) * 1000));
			String validEnd = validEndTimeStr.substring(0, 4) + "."
					+ validEndTimeStr.substring(5, 7) + "."
					+ validEndTimeStr.subSequence(8, 10);
			holder.validTimeText.setText("有效期:\t" + validStart + "-" + validEnd);
			// Final copy of the holder so the anonymous callback can reach this row's check view.
			final CouponViewHolder holder2 = holder;
			holder.receiveLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ResponseCallback<ApiRequest2> callback = new ResponseCallback<ApiRequest2>() {

						@Override
						public boolean onResult(RequestState state,
								ApiRequest2 requestParams) {
							// Only the FINISH state is handled. A failed API result changes
							// nothing, so the row stays claimable.
							if (RequestState.FINISH == state) {
								ApiRequest2 paras = (ApiRequest2) requestParams;
								ApiError view = paras.error;
								if (view.isSuccess()) {
									holder2.receiveCheck.setChecked(true);
									holder2.receiveCheck.setEnabled(true);
									// Updates the model as well as the view, so the claimed state
									// survives rebinding when the row is recycled.
									coupons.get(position).enable_receive = "0";
									// Rebinds the visible rows from the model, since this row's
									// views may now show another coupon.
									CouponDialog.this.adapter.notifyDataSetChanged();
								}
							}
							return false;
						}
					};

					// Without a login no request is sent and the login flow starts instead. The
					// user has to tap again after signing in.
					if (LoginChecker.isLoggedIn(context)) {
						HashMap<String, String> paramsMap = new HashMap<String, String>();
						// The coupon id is read from the list at tap time using the position
						// captured when the row was bound.
						paramsMap.put("coupon_id", coupons.get(position).coupon_id);
						paramsMap.put("authcode",
								SpCache.getString(context, "authcode", ""));
						// The d, c and m entries name the server route, here the order module's
						// receive_coupon method.
						paramsMap.put("d", "api");
						paramsMap.put("c", "order");
						paramsMap.put("m", "receive_coupon");

						ApiRequest2 params = new ApiRequest2(paramsMap);
						RequestTask requestTask = new RequestTask(callback,
								params);
						RequestManager.getInstance().addToRequestQueue(requestTask);
					} else {
						LoginChecker.startLogin(context);
					}
				}

			});
			return convertView;
		}
	};

	public void setCoupons(List<ProductBean.CouponBean> coupons) {
		this.coupons = coupons;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		// Requires an Activity context because of this cast.
		int screenW = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		int screenH = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();
		Window window = this.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		wlp.alpha = 0.96f; // 设置透明度
		window.setAttributes(wlp);
		couponList = (ListView) findViewById(R.id.couponList);
		couponList.setAdapter(adapter);
	}
}
