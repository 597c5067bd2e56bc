/*
 * Shows coupons from the hosting UseCouponActivity in two sections. disUnCommonList is taken as
 * selectedCoupons for brandLayout, and disCommonList as availableCoupons for commonLayout.
 * loadCoupons toggles emptyView, hides couponButton and calls renderCoupons. renderCoupons
 * inflates a use_coupon_child_item row per coupon, with the selection box hidden, a background
 * picked by color code, amount text picked by type and a validity range. Unlike MyCouponFragment,
 * there is no seal and the background varies by color.
 */
package unnamed;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.UseCouponActivity;
import com.zenlevio.app.haima.bean.Coupon;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UseCouponFragment extends CouponFragmentBase {

	/**
	 * The substring offsets below rely on this pattern's fixed field widths.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private List<Coupon> availableCoupons;
	private List<Coupon> selectedCoupons;

	@Override
	public void loadCoupons() {
		availableCoupons = ((UseCouponActivity) getActivity()).disCommonList;
		selectedCoupons = ((UseCouponActivity) getActivity()).disUnCommonList;
		// emptyView shows only when both lists are null or empty; one non-empty list is enough to
		// hide it.
		if ((availableCoupons == null || availableCoupons.size() == 0)
				&& (selectedCoupons == null || selectedCoupons.size() == 0)) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		couponButton.setVisibility(View.GONE);
		renderCoupons();
	}

	/**
	 * 呈现数据
	 */
	private void renderCoupons() {

		if (selectedCoupons != null && selectedCoupons.size() > 0) {
			brandLayout.setVisibility(View.VISIBLE);
			layoutTwo.setVisibility(View.VISIBLE);

			for (int i = 0; i < selectedCoupons.size(); i++) {
				Coupon coupon = selectedCoupons.get(i);
				View itemView = View.inflate(getActivity(),
						R.layout.use_coupon_child_item, null);
				LinearLayout couponLayout = (LinearLayout) itemView
						.findViewById(R.id.couponGroup);
				CheckedTextView selectBox = (CheckedTextView) itemView
						.findViewById(R.id.selectCoupon);
				NetworkImageView coverImage = (NetworkImageView) itemView
						.findViewById(R.id.img);
				TextView brandName = (TextView) itemView
						.findViewById(R.id.productCastTv);
				TextView useDate = (TextView) itemView
						.findViewById(R.id.useDateTv);
				TextView fullMoney = (TextView) itemView
						.findViewById(R.id.fullMoneyTv);
				TextView minusMoney = (TextView) itemView
						.findViewById(R.id.minusMoneyTv);
				View divider = itemView.findViewById(R.id.divider);

				// Hiding the first divider leaves dividers only between rows.
				if (i == 0) {
					divider.setVisibility(View.GONE);
				}
				// The selection box from the row layout is hidden in both sections.
				selectBox.setVisibility(View.GONE);

				coverImage.setDefaultImageResId(R.drawable.icon_default);
				coverImage.setImageUrl(coupon.getCoverPic(),
						RequestManager.getInstance().getImageLoader());

				// Color "1", "2" and "3" map to the three btn_coupon backgrounds. Any other code
				// keeps the layout's own background, and a null color throws NullPointerException
				// at equals.
				if (coupon.getColor().equals("1")) {
					couponLayout.setBackgroundResource(R.drawable.btn_coupon_one);
				} else if (coupon.getColor().equals("2")) {
					couponLayout.setBackgroundResource(R.drawable.btn_coupon_two);
				} else if (coupon.getColor().equals("3")) {
					couponLayout.setBackgroundResource(R.drawable.btn_coupon_three);
				}

				// Type "1" casts amounts to int, dropping fractions, so fullMoney 200.0 and
				// minusMoney 30.5 give 满200减30. Type "2" passes getDiscountNum through
				// Double.valueOf to formatDiscountText and shows the result in both fields.
				if (coupon.getType().equals("1")) {
					minusMoney.setText(CommonUtil.formatMoneyText(String
							.valueOf((int) coupon.getMinusMoney())));
					fullMoney.setText("满"
							+ String.valueOf((int) coupon.getFullMoney())
							+ "减"
							+ String.valueOf((int) coupon.getMinusMoney()));
				} else if (coupon.getType().equals("2")) {
					String discount = CommonUtil.formatDiscountText(Double
							.valueOf(coupon.getDiscountNum()));
					fullMoney.setText("本店享受" + discount + "优惠");
					minusMoney.setText(discount);
				}
				brandName.setText(coupon.getBrandName());
				// Times arrive as epoch-second strings, and multiplying by 1000 gives Date's
				// milliseconds. Slicing the yyyy-MM-dd text at 0-4, 5-7 and 8-10 rejoins it as
				// yyyy.MM.dd, and the range is shown as start-end after a tab.
				String format = dateFormat.format(new Date(Long
						.parseLong(coupon.getUseStartTime()) * 1000));
				String useStartTime = format.substring(0, 4) + "."
						+ format.substring(5, 7) + "."
						+ format.subSequence(8, 10);
				String format1 = dateFormat.format(new Date(Long
						.parseLong(coupon.getUseEndTime()) * 1000));
				String useEndTime = format1.substring(0, 4) + "."
						+ format1.substring(5, 7) + "."
						+ format1.subSequence(8, 10);
				useDate.setText("有效期:\t" + useStartTime + "-" + useEndTime);
				// Rows are appended; brandLayout keeps any children it already has.
				brandLayout.addView(itemView);
			}

		} else {
			brandLayout.setVisibility(View.GONE);
			layoutTwo.setVisibility(View.GONE);
		}
		// Rows are built the same way here; only the type "2" texts differ.
		if (availableCoupons != null && availableCoupons.size() > 0) {
			layoutOne.setVisibility(View.VISIBLE);
			commonLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < availableCoupons.size(); i++) {
				Coupon coupon = availableCoupons.get(i);
				View itemView = View.inflate(getActivity(),
						R.layout.use_coupon_child_item, null);
				LinearLayout couponLayout = (LinearLayout) itemView
						.findViewById(R.id.couponGroup);
				CheckedTextView selectBox = (CheckedTextView) itemView
						.findViewById(R.id.selectCoupon);
				NetworkImageView coverImage = (NetworkImageView) itemView
						.findViewById(R.id.img);
				TextView brandName = (TextView) itemView
						.findViewById(R.id.productCastTv);
				TextView useDate = (TextView) itemView
						.findViewById(R.id.useDateTv);
				TextView fullMoney = (TextView) itemView
						.findViewById(R.id.fullMoneyTv);
				TextView minusMoney = (TextView) itemView
						.findViewById(R.id.minusMoneyTv);
				View divider = itemView.findViewById(R.id.divider);

				if (i == 0) {
					divider.setVisibility(View.GONE);
				}
				selectBox.setVisibility(View.GONE);

				coverImage.setDefaultImageResId(R.drawable.icon_default);
				coverImage.setImageUrl(coupon.getCoverPic(),
						RequestManager.getInstance().getImageLoader());
				String color = coupon.getColor();
				if (color.equals("1")) {
					couponLayout.setBackgroundResource(R.drawable.btn_coupon_one);
				} else if (color.equals("2")) {
					couponLayout.setBackgroundResource(R.drawable.btn_coupon_two);
				} else if (color.equals("3")) {
					couponLayout.setBackgroundResource(R.drawable.btn_coupon_three);
				}

				String type = coupon.getType();
				if (type.equals("1")) {
					minusMoney.setText(CommonUtil.formatMoneyText(String
							.valueOf((int) coupon.getMinusMoney())));
					fullMoney.setText("满"
							+ String.valueOf((int) coupon.getFullMoney())
							+ "减"
							+ String.valueOf((int) coupon.getMinusMoney()));
				} else if (type.equals("2")) {
					// In this section the discount appears only in the sentence, and the large
					// field shows the literal 优惠券.
					fullMoney
							.setText("本店享受"
									+ CommonUtil.formatDiscountText(Double
											.valueOf(coupon.getDiscountNum()))
									+ "优惠");
					minusMoney.setText("优惠券");
				}

				brandName.setText(coupon.getBrandName());
				String format = dateFormat.format(new Date(Long
						.parseLong(coupon.getUseStartTime()) * 1000));
				String useStartTime = format.substring(0, 4) + "."
						+ format.substring(5, 7) + "."
						+ format.subSequence(8, 10);
				String format1 = dateFormat.format(new Date(Long
						.parseLong(coupon.getUseEndTime()) * 1000));
				String useEndTime = format1.substring(0, 4) + "."
						+ format1.substring(5, 7) + "."
						+ format1.subSequence(8, 10);
				useDate.setText("有效期:\t" + useStartTime + "-" + useEndTime);
				// Rows are appended to commonLayout after any it already holds.
				commonLayout.addView(itemView);
			}
		} else {
			// A null or empty list hides layoutOne and commonLayout together.
			layoutOne.setVisibility(View.GONE);
			commonLayout.setVisibility(View.GONE);
		}
	}
}
