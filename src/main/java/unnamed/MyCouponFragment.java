/*
 * Shows the user's coupons in two sections, read straight from the hosting MyCouponActivity's
 * disCommon and disUnCommon fields, so the fragment only works attached to that activity.
 * renderCoupons inflates one my_coupon row per coupon, filling the cover image, brand, amount
 * text, validity range and a used or expired seal. disUnCommon rows go into brandLayout and
 * disCommon rows into commonLayout. A null or empty list hides its section instead.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.MyCouponActivity;
import com.zenlevio.app.haima.bean.Coupon;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCouponFragment extends CouponFragmentBase{

	private List<Coupon> validCoupons;
	private List<Coupon> invalidCoupons;
	/**
	 * Shared by both loops; the substring offsets below depend on this pattern's fixed field
	 * widths.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void loadCoupons() {
		couponButton.setVisibility(View.GONE);
		// These are references to the activity's lists, not copies, so rendering uses whatever the
		// activity holds at this moment.
		validCoupons = ((MyCouponActivity) getActivity()).disCommon;
		invalidCoupons = ((MyCouponActivity) getActivity()).disUnCommon;
		renderCoupons();
	}

	/**
	 * 呈现数据
	 */
	private void renderCoupons() {

		// A null or empty list hides brandLayout and layoutTwo together, so the section does not
		// show without rows.
		if(invalidCoupons != null && invalidCoupons.size() > 0){
			brandLayout.setVisibility(View.VISIBLE);
			layoutTwo.setVisibility(View.VISIBLE);
			for(int i = 0; i<invalidCoupons.size();i++){
				Coupon coupon = invalidCoupons.get(i);
				View itemView = View.inflate(getActivity(), R.layout.my_coupon, null);
				LinearLayout couponLayout = (LinearLayout) itemView.findViewById(R.id.couponGroup);
				NetworkImageView coverImage = (NetworkImageView) itemView.findViewById(R.id.img);
				TextView brandName = (TextView) itemView.findViewById(R.id.productCastTv);
				TextView useDate = (TextView) itemView.findViewById(R.id.useDateTv);
				TextView fullMoney = (TextView) itemView.findViewById(R.id.fullMoneyTv);
				TextView minusMoney = (TextView) itemView.findViewById(R.id.minusMoneyTv);
				ImageView seal = (ImageView) itemView.findViewById(R.id.sealIv);
				View divider = itemView.findViewById(R.id.divider);

				// Hiding the first row's divider leaves dividers only between rows.
				if(i==0){
					divider.setVisibility(View.GONE);
				}
				seal.setVisibility(View.VISIBLE);
				coverImage.setDefaultImageResId(R.drawable.icon_default);
				coverImage.setImageUrl(coupon.getCoverPic(), RequestManager.getInstance().getImageLoader());

				// disableUseReason "1" picks the used seal and "2" the expired seal; any other
				// value keeps the layout's image, and a null reason throws NullPointerException.
				if(coupon.getDisableUseReason().equals("1")){
					seal.setImageResource(R.drawable.youhuiquan_yishiyong);
				}else if(coupon.getDisableUseReason().equals("2")){
					seal.setImageResource(R.drawable.youhuiquan_yiguoqi);
				}
				//如果是不能用的优惠券
				couponLayout.setBackgroundResource(R.drawable.youhuiquan_g);
				
				// Type "1" casts both amounts to int, dropping fractions, so fullMoney 100.9 and
				// minusMoney 20.0 give 满100减20. Type "2" shows the formatted discount in both
				// fields. Any other type leaves both texts as inflated.
				if(coupon.getType().equals("1")){
					minusMoney.setText(CommonUtil.formatMoneyText(String.valueOf((int)coupon.getMinusMoney())));
					fullMoney.setText("满" + String.valueOf((int)coupon.getFullMoney()) + "减" + String.valueOf((int)coupon.getMinusMoney()));
				}else if(coupon.getType().equals("2")){
					String discount = CommonUtil.formatDiscountText(Double.valueOf(coupon.getDiscountNum()));
					fullMoney.setText("本店享受" + discount + "优惠");
					minusMoney.setText(discount);
				}
				brandName.setText(coupon.getBrandName());
				// Times are epoch seconds in strings, multiplied by 1000 for Date's milliseconds.
				// The yyyy-MM-dd output is cut at 0-4, 5-7 and 8-10 and rejoined as yyyy.MM.dd. A
				// non-numeric value makes parseLong throw.
				String format = dateFormat.format(new Date(Long.parseLong(coupon.getUseStartTime())*1000));
				String useStartTime = format.substring(0, 4)
						+ "." + format.substring(5, 7)
						+ "." + format.subSequence(8, 10);
						String format1 = dateFormat.format(new Date(Long.parseLong(coupon.getUseEndTime())*1000));
						String useEndTime = format1.substring(0, 4)
								+ "." + format1.substring(5, 7)
								+ "." + format1.subSequence(8, 10);
				useDate.setText("有效期:\t" + useStartTime + "-" + useEndTime);
				// Rows are only appended; nothing here removes children already in brandLayout or
				// commonLayout.
				brandLayout.addView(itemView);
			}
		}else{
			brandLayout.setVisibility(View.GONE);
			layoutTwo.setVisibility(View.GONE);
		}
		
		if(validCoupons!=null && validCoupons.size()>0){
			layoutOne.setVisibility(View.VISIBLE);
			commonLayout.setVisibility(View.VISIBLE);

			for(int i = 0; i<validCoupons.size();i++){
				Coupon coupon = validCoupons.get(i);
				View itemView = View.inflate(getActivity(), R.layout.my_coupon, null);
				LinearLayout couponLayout = (LinearLayout) itemView.findViewById(R.id.couponGroup);
				NetworkImageView coverImage = (NetworkImageView) itemView.findViewById(R.id.img);
				TextView brandName = (TextView) itemView.findViewById(R.id.productCastTv);
				TextView useDate = (TextView) itemView.findViewById(R.id.useDateTv);
				TextView fullMoney = (TextView) itemView.findViewById(R.id.fullMoneyTv);
				TextView minusMoney = (TextView) itemView.findViewById(R.id.minusMoneyTv);
				ImageView seal = (ImageView) itemView.findViewById(R.id.sealIv);
				View divider = itemView.findViewById(R.id.divider);
				
				if(i==0){
					divider.setVisibility(View.GONE);
				}
				coverImage.setDefaultImageResId(R.drawable.icon_default);
				coverImage.setImageUrl(coupon.getCoverPic(), RequestManager.getInstance().getImageLoader());
				// Rows in this section get the same seal choice and grey youhuiquan_g background
				// as the first section.
				seal.setVisibility(View.VISIBLE);
				// 如果是不能用的优惠券
				if (coupon.getDisableUseReason().equals("1")) {
					seal.setImageResource(R.drawable.youhuiquan_yishiyong);
				} else if (coupon.getDisableUseReason().equals("2")) {
					seal.setImageResource(R.drawable.youhuiquan_yiguoqi);
				}
				couponLayout.setBackgroundResource(R.drawable.youhuiquan_g);
				String type = coupon.getType();
				brandName.setText(coupon.getBrandName());
				String format = dateFormat.format(new Date(Long.parseLong(coupon.getUseStartTime())*1000));
				String useStartTime = format.substring(0, 4)
						+ "." + format.substring(5, 7)
						+ "." + format.subSequence(8, 10);
						String format1 = dateFormat.format(new Date(Long.parseLong(coupon.getUseEndTime())*1000));
						String useEndTime = format1.substring(0, 4)
								+ "." + format1.substring(5, 7)
								+ "." + format1.subSequence(8, 10);
						
				useDate.setText("有效期:\t" + useStartTime + "-" + useEndTime);
				if (type.equals("1")) {
					minusMoney.setText(CommonUtil.formatMoneyText(String.valueOf((int)coupon.getMinusMoney())));
					fullMoney.setText("满" + String.valueOf((int)coupon.getFullMoney()) + "减" + String.valueOf((int)coupon.getMinusMoney()));
				} else if (type.equals("2")) {
					// Unlike the first section, type "2" here puts the literal 优惠券 in the large
					// field instead of the discount figure.
					fullMoney.setText("本店享受" + CommonUtil.formatDiscountText(Double.valueOf(coupon.getDiscountNum()))+ "优惠");
					minusMoney.setText("优惠券");
				}else if(type.equals("4")){
					// Type "4" overwrites the brand name and validity text set above and hides the
					// large amount. It shows getNewer_money truncated to int, so 10.5 becomes ￥10.
					brandName.setText("新人优惠券");
					useDate.setText("使用期限:长期有效");
					minusMoney.setVisibility(View.GONE);
					fullMoney.setText("￥"+String.valueOf((int)coupon.getNewer_money()));
				}
				commonLayout.addView(itemView);
			}
		}else{
			layoutOne.setVisibility(View.GONE);
			commonLayout.setVisibility(View.GONE);
		}
	}
}
