/*
 * Renders the coupon tab. loadCoupons reads the unCommon and common lists from MyCouponActivity,
 * then fillCouponViews inflates one my_coupon card per Coupon. Brand coupons go into brandLayout
 * and general ones into commonLayout. Each card gets a logo through the shared image loader, a
 * background chosen by the color code, a validity range, and amount texts chosen by the type code.
 * A null or empty list hides both containers of its section.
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

public class CouponFragment extends CouponFragmentBase{
	
	/**
	 * Public; it is replaced on each loadCoupons call with the activity's common list and rendered
	 * in the general section.
	 */
	public List<Coupon> couponList;
	/**
	 * Holds the activity's unCommon list, which is rendered in the brand section.
	 */
	public List<Coupon> availableCoupons;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void loadCoupons() {
		
		couponButton.setVisibility(View.GONE);
		couponList = ((MyCouponActivity)getActivity()).common;
		// The cast requires MyCouponActivity as host. Both lists are read by reference at this
		// moment.
		availableCoupons = ((MyCouponActivity)getActivity()).unCommon;
		
		fillCouponViews();
	}
	
	/**
	 * 优惠券
	 */
	private void fillCouponViews() {
		
		/****************************适用品牌的优惠券*******************************/
		if(availableCoupons != null && availableCoupons.size() > 0) {
			brandLayout.setVisibility(View.VISIBLE);
			layoutTwo.setVisibility(View.VISIBLE);
			// Cards are appended without clearing brandLayout, so each call adds a full new set.
			for (int i = 0; i < availableCoupons.size(); i++) {
				
				Coupon curCoupon = availableCoupons.get(i);
				View brandCouponView = View.inflate(getActivity(), R.layout.my_coupon, null);
				ImageView sealImge = (ImageView) brandCouponView.findViewById(R.id.sealIv); //印章
				LinearLayout couponGroup = (LinearLayout) brandCouponView.findViewById(R.id.couponGroup); //背景
				NetworkImageView img = (NetworkImageView) brandCouponView.findViewById(R.id.img); //品牌logo图片
				TextView ProductCastTv = (TextView) brandCouponView.findViewById(R.id.productCastTv);
				TextView useDateTv = (TextView) brandCouponView.findViewById(R.id.useDateTv);
				TextView fullMoneyTv = (TextView) brandCouponView.findViewById(R.id.fullMoneyTv);
				TextView minusMoneyTv = (TextView) brandCouponView.findViewById(R.id.minusMoneyTv);
				View divider = brandCouponView.findViewById(R.id.divider);
				
				// Hiding the first card's divider keeps a separator from sitting above the list.
				if(i == 0) {
					divider.setVisibility(View.GONE);
				}
				
				sealImge.setVisibility(View.GONE); //在已失效的优惠券里使用
				img.setDefaultImageResId(R.drawable.icon_default);
				img.setImageUrl(curCoupon.getCoverPic(), RequestManager.getInstance().getImageLoader());
				ProductCastTv.setText(curCoupon.getBrandName());
				
				// Times are epoch seconds in strings. Multiplying by 1000 gives milliseconds, the
				// three substrings rewrite yyyy-MM-dd as yyyy.MM.dd, and a non-numeric value
				// throws NumberFormatException.
				Date date  = new Date(Long.parseLong(curCoupon.getUseStartTime())*1000);
				String monthStr = dateFormat.format(date);
				String startTime = monthStr.substring(0, 4)+"."+ monthStr.substring(5, 7)+"."+ monthStr.subSequence(8, 10);
				
				Date date2  = new Date(Long.parseLong(curCoupon.getUseEndTime())*1000);
				String monthStr2 = dateFormat.format(date2);
				String endTime = monthStr2.substring(0, 4)+"."+ monthStr2.substring(5, 7)+"."+ monthStr2.subSequence(8, 10);
				
				useDateTv.setText("有效期:\t"+startTime+"-"+endTime);
				
				// getColor must be non-null, since equals is called on it. Codes other than 1, 2
				// and 3 keep the background defined by the layout.
				if(curCoupon.getColor().equals("1")) {
					couponGroup.setBackgroundResource(R.drawable.btn_coupon_one);
				}else if(curCoupon.getColor().equals("2")) {
					couponGroup.setBackgroundResource(R.drawable.btn_coupon_two);
				}else if(curCoupon.getColor().equals("3")){
					couponGroup.setBackgroundResource(R.drawable.btn_coupon_three);
				}
				
				// Type 1 is spend-and-save: with a full amount of 100 and a minus amount of 20,
				// fullMoneyTv reads 满100减20, and the int casts drop any fraction. Type 2 shows the
				// same formatted discount in both fields. Any other type leaves both texts as
				// inflated.
				if(curCoupon.getType().equals("1")) {
					minusMoneyTv.setText(CommonUtil.formatMoneyText(String.valueOf((int)curCoupon.getMinusMoney())));
					fullMoneyTv.setText("满"+String.valueOf((int)curCoupon.getFullMoney())+"减"+String.valueOf((int)curCoupon.getMinusMoney()));
				}else if (curCoupon.getType().equals("2")) {
					
					String discountStr = CommonUtil.formatDiscountText(Double.valueOf(curCoupon.getDiscountNum()));
					fullMoneyTv.setText("本店享受"+discountStr+"优惠");
					minusMoneyTv.setText(discountStr);
				}
				brandLayout.addView(brandCouponView);
			}
		}else {
			
			brandLayout.setVisibility(View.GONE);
			layoutTwo.setVisibility(View.GONE);
		}
		
		/****************************通用优惠券*******************************/
		if(couponList != null && couponList.size() > 0) {
			
			layoutOne.setVisibility(View.VISIBLE);
			commonLayout.setVisibility(View.VISIBLE);
			// Same card layout as the brand section, but the type codes set the texts differently.
			for (int i = 0; i < couponList.size(); i++) {
				
				View brandCouponView = View.inflate(getActivity(), R.layout.my_coupon, null);
				ImageView sealImge = (ImageView) brandCouponView.findViewById(R.id.sealIv); //印章
				LinearLayout couponGroup = (LinearLayout) brandCouponView.findViewById(R.id.couponGroup); //背景
				NetworkImageView img = (NetworkImageView) brandCouponView.findViewById(R.id.img); //图片
				TextView ProductCastTv = (TextView) brandCouponView.findViewById(R.id.productCastTv);
				TextView useDateTv = (TextView) brandCouponView.findViewById(R.id.useDateTv);
				TextView fullMoneyTv = (TextView) brandCouponView.findViewById(R.id.fullMoneyTv);
				TextView minusMoneyTv = (TextView) brandCouponView.findViewById(R.id.minusMoneyTv);
				View divider = brandCouponView.findViewById(R.id.divider);
				
				if(i == 0) {
					divider.setVisibility(View.GONE);
				}
				
				Coupon curCoupon = couponList.get(i);
				img.setDefaultImageResId(R.drawable.icon_default);
				img.setImageUrl(curCoupon.getCoverPic(), RequestManager.getInstance().getImageLoader());
				// The color code must be non-null here too, and it selects the same three
				// backgrounds.
				String colorCoupon = curCoupon.getColor();
				sealImge.setVisibility(View.GONE); //在已失效的优惠券里使用
				if(colorCoupon.equals("1")) {
					couponGroup.setBackgroundResource(R.drawable.btn_coupon_one);
				}else if(colorCoupon.equals("2")) {
					couponGroup.setBackgroundResource(R.drawable.btn_coupon_two);
				}else if(colorCoupon.equals("3")){
					couponGroup.setBackgroundResource(R.drawable.btn_coupon_three);
				}
				
				//优惠券名字
				ProductCastTv.setText(curCoupon.getBrandName());
				
				//使用日期
				Date date  = new Date(Long.parseLong(curCoupon.getUseStartTime())*1000);
				String monthStr = dateFormat.format(date);
				String startTime = monthStr.substring(0, 4)+"."+ monthStr.substring(5, 7)+"."+ monthStr.subSequence(8, 10);
				
				Date date2  = new Date(Long.parseLong(curCoupon.getUseEndTime())*1000);
				String monthStr2 = dateFormat.format(date2);
				String endTime = monthStr2.substring(0, 4)+"."+ monthStr2.substring(5, 7)+"."+ monthStr2.subSequence(8, 10);
				useDateTv.setText("有效期:\t"+startTime+"-"+endTime);
				
				String useScope = curCoupon.getType();
				// Unlike the brand section, type 2 puts the fixed label 优惠券 in minusMoneyTv
				// instead of the discount text.
				if(useScope.equals("1")) {
					
					minusMoneyTv.setText(CommonUtil.formatMoneyText(String.valueOf((int)curCoupon.getMinusMoney())));
					fullMoneyTv.setText("满"+String.valueOf((int)curCoupon.getFullMoney())+"减"+String.valueOf((int)curCoupon.getMinusMoney()));
				}else if(useScope.equals("2")) {
					
					String str = CommonUtil.formatDiscountText(Double.valueOf(curCoupon.getDiscountNum()));
					fullMoneyTv.setText("本店享受"+str+"优惠");
					minusMoneyTv.setText("优惠券");
				}else if(useScope.equals("4")) {
					
					//新人优惠券
					ProductCastTv.setText("新人优惠券");
					// Type 4 overwrites the name and date texts set above. The start and end times
					// were still parsed first, so they must be numeric even for this type.
					useDateTv.setText("使用期限:"+"长期有效");
					minusMoneyTv.setVisibility(View.GONE);
					// Only the new-user amount is shown, truncated to int, so 10.0 gives ￥10.
					fullMoneyTv.setText("￥"+String.valueOf((int)curCoupon.getNewer_money()));
				}
				commonLayout.addView(brandCouponView);
			}
		}else {
			
			layoutOne.setVisibility(View.GONE);
			commonLayout.setVisibility(View.GONE);
		}
	}
}
