/*
 * Lists cash vouchers from the hosting UseCashCouponActivity in two sections. Each row is inflated
 * from use_cash_coupon_child_item, with disCashUnCommonList rows added to brandLayout and
 * disCashCommonList rows to commonLayout. loadCoupons sets emptyView, hides couponButton and then
 * calls renderCash to build both sections. Either list may be null.
 */
package unnamed;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.UseCashCouponActivity;
import com.zenlevio.app.haima.bean.Cash;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UseCashCouponFragment extends CouponFragmentBase{

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private List<Cash> availableCash;
	private List<Cash> selectedCash;

	@Override
	public void loadCoupons() {
		availableCash = ((UseCashCouponActivity) getActivity()).disCashCommonList;
		selectedCash = ((UseCashCouponActivity) getActivity()).disCashUnCommonList;
		// Null and empty are treated alike, so emptyView appears only when neither section will
		// get rows.
		if((availableCash == null || availableCash.size() ==0) && (selectedCash == null || selectedCash.size() ==0)){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
		couponButton.setVisibility(View.GONE);
		renderCash();
	}

	private void renderCash() {
		if(selectedCash!=null && selectedCash.size()>0){
			brandLayout.setVisibility(View.VISIBLE);
			layoutTwo.setVisibility(View.VISIBLE);

			for(int i = 0; i<selectedCash.size();i++){
				Cash cash = selectedCash.get(i);
				View itemView = View.inflate(getActivity(), R.layout.use_cash_coupon_child_item, null);
				CheckedTextView selectBox = (CheckedTextView) itemView.findViewById(R.id.selectCoupon);
				TextView useMoney = (TextView) itemView.findViewById(R.id.useMoneyTv);
				TextView useScope = (TextView) itemView.findViewById(R.id.useScopeTv);
				TextView useTime = (TextView) itemView.findViewById(R.id.useTimeTv);
				View divider = itemView.findViewById(R.id.divider);

				// Only the first row hides its divider, leaving dividers between rows.
				if(i==0){
					divider.setVisibility(View.GONE);
				}
				// The row's check box is hidden, so vouchers are displayed here without a
				// selection control.
				selectBox.setVisibility(View.GONE);
				useScope.setText(cash.getBrandName());
				// The price goes through String.valueOf without formatting; if getVouchersPrice
				// returns a double, 50.0 prints as "50.0".
				useMoney.setText(String.valueOf(cash.getVouchersPrice()));

				// Times are epoch-second strings; multiplying by 1000 gives Date's milliseconds.
				// The yyyy-MM-dd text is cut at 0-4, 5-7 and 8-10 and rejoined with dots.
				String format = dateFormat.format(new Date(Long.parseLong(cash.getUseStartTime())*1000));
				String useStartTime = format.substring(0, 4)
						+ "." + format.substring(5, 7)
						+ "." + format.subSequence(8, 10);
				String format1 = dateFormat.format(new Date(Long.parseLong(cash.getUseEndTime())*1000));
				String useEndTime = format1.substring(0, 4)
						+ "." + format1.substring(5, 7)
						+ "." + format1.subSequence(8, 10);
				useTime.setText("有效期:\t" + useStartTime + "-" + useEndTime);
				brandLayout.addView(itemView);
			}
		}else{
			brandLayout.setVisibility(View.GONE);
			layoutTwo.setVisibility(View.GONE);
		}
		
		// This section builds rows exactly as above, differing only in source list and target
		// container.
		if(availableCash!=null && availableCash.size()>0){
			layoutOne.setVisibility(View.VISIBLE);
			commonLayout.setVisibility(View.VISIBLE);

			for(int i = 0; i<availableCash.size();i++){
				Cash cash = availableCash.get(i);
				View itemView = View.inflate(getActivity(), R.layout.use_cash_coupon_child_item, null);
				CheckedTextView selectBox = (CheckedTextView) itemView.findViewById(R.id.selectCoupon);
				TextView useMoney = (TextView) itemView.findViewById(R.id.useMoneyTv);
				TextView useScope = (TextView) itemView.findViewById(R.id.useScopeTv);
				TextView useTime = (TextView) itemView.findViewById(R.id.useTimeTv);
				View divider = itemView.findViewById(R.id.divider);

				if(i==0){
					divider.setVisibility(View.GONE);
				}
				selectBox.setVisibility(View.GONE);
				useScope.setText(cash.getBrandName());
				useMoney.setText(String.valueOf(cash.getVouchersPrice()));

				String format = dateFormat.format(new Date(Long.parseLong(cash.getUseStartTime())*1000));
				String useStartTime = format.substring(0, 4)
						+ "." + format.substring(5, 7)
						+ "." + format.subSequence(8, 10);
				String format1 = dateFormat.format(new Date(Long.parseLong(cash.getUseEndTime())*1000));
				String useEndTime = format1.substring(0, 4)
						+ "." + format1.substring(5, 7)
						+ "." + format1.subSequence(8, 10);
				useTime.setText("有效期:\t" + useStartTime + "-" + useEndTime);
				commonLayout.addView(itemView);
			}
		}else{
			// A null or empty list hides layoutOne and commonLayout together.
			layoutOne.setVisibility(View.GONE);
			commonLayout.setVisibility(View.GONE);
		}
	}
}
