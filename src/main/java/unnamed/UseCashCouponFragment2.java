/*
 * Shows the host activity's cash coupons in two sections: brand coupons in brandLayout and general
 * ones in commonLayout. The choice is returned to that activity. loadCoupons is called by the base
 * class once the activity exists. It reads both lists from the activity, shows either the confirm
 * button or the empty view, and then builds one row per coupon. Each row's listener keeps its
 * CheckedTextView and its Cash select flag in step, and picking in one section clears the other.
 * The confirm button puts a type string and both lists into the result intent and finishes the
 * activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.UseCashCouponActivity;
import com.zenlevio.app.haima.bean.Cash;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UseCashCouponFragment2 extends CouponFragmentBase implements OnClickListener {

    /**
     * Result code passed to setResult together with the coupon extras when the confirm button is
     * pressed.
     */
    public static final int RESULT_CASH_CODE = 3333;

    /**
     * These fields point at the activity's own list objects, so select flags changed by row clicks
     * are changed in the activity's data too. They are also what the result intent carries.
     */
    private List<Cash>       commonCashList;
    private List<Cash>       unCommonCashList;
    /**
     * Only used to format second-based timestamps as yyyy-MM-dd in the default time zone, which
     * addCouponViews then re-punctuates.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void loadCoupons() {

        // The cast requires UseCashCouponActivity as host; any other activity throws
        // ClassCastException. Either list may be null.
        commonCashList = ((UseCashCouponActivity)getActivity()).cashCommonList;
        unCommonCashList = ((UseCashCouponActivity)getActivity()).cashUnCommonList;
        // The button shows when at least one list has an entry. With both lists null or empty,
        // only the empty view appears, though the listener below is still attached.
        if ((commonCashList != null && commonCashList.size() > 0) || (unCommonCashList != null && unCommonCashList.size() > 0)) { // 有优惠券才显示按钮
            couponButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else { // 没有优惠券说明不能用优惠券，不显示
            couponButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        couponButton.setOnClickListener(this);

        addCouponViews();
    }

    /**
     * 清除通用选择
     */
    private void clearCommonSelection() {
        if (commonCashList != null && commonCashList.size() > 0) {
            for (int i = 0; i < commonCashList.size(); i++) {
                if (commonCashList.get(i).isSelect()) {
                    // Child i of commonLayout is taken as the row built for list entry i, which
                    // relies on addCouponViews appending rows in list order.
                    CheckedTextView checkTextView = (CheckedTextView)commonLayout.getChildAt(i)
                            .findViewById(R.id.selectCoupon);
                    checkTextView.setChecked(false);
                    commonCashList.get(i).setSelect(false);
                }
            }
        }
    }

    /**
     * 清除品牌的选择
     */
    private void clearUnCommonSelection() {
        if (unCommonCashList != null && unCommonCashList.size() > 0) {
            for (int i = 0; i < unCommonCashList.size(); i++) {
                if (unCommonCashList.get(i).isSelect()) {
                    // Same index mapping as the general section, here between unCommonCashList and
                    // brandLayout.
                    CheckedTextView checkTextView = (CheckedTextView)brandLayout.getChildAt(i)
                            .findViewById(R.id.selectCoupon);
                    checkTextView.setChecked(false);
                    unCommonCashList.get(i).setSelect(false);
                }
            }
        }
    }

    /**
     * 从品牌列表中找到选中的index，没找到返回-1
     */
    private int findSelectedBrandIndex(String brandId) {
        // Returns the first selected coupon with the same brand id. This limits brand picks to one
        // per brand, while coupons of different brands may be selected together. Only brand row
        // listeners call this, and those exist only when the list was non-empty.
        int index = -1;
        for (int i = 0; i < unCommonCashList.size(); i++) {
            if (unCommonCashList.get(i).getBrandId().equals(brandId) && unCommonCashList.get(i).isSelect()) {
                index = i;
                return index;
            }
        }
        return index;
    }

    /**
     * 找到通用列表中已经被点击的index，没有则为-1
     */
    private int findSelectedCommonIndex() {
        // Common listeners deselect the old pick before selecting a new one, so at most one
        // general coupon is selected and this finds it.
        int index = -1;
        for (int i = 0; i < commonCashList.size(); i++) {
            if (commonCashList.get(i).isSelect()) {
                index = i;
                return index;
            }
        }
        return index;
    }

    /**
     * 添加优惠卷视图
     */
    private void addCouponViews() {

        // Brand rows are built first, then general rows. Each section is hidden together with its
        // header layout when its list is null or empty.
        if (unCommonCashList != null && unCommonCashList.size() > 0) {
            brandLayout.setVisibility(View.VISIBLE);
            layoutTwo.setVisibility(View.VISIBLE);
            for (int i = 0; i < unCommonCashList.size(); i++) {

                final Cash coupon = unCommonCashList.get(i);
                View partyView = View.inflate(getActivity(), R.layout.use_cash_coupon_child_item, null);
                final CheckedTextView checkBox = (CheckedTextView)partyView.findViewById(R.id.selectCoupon);
                TextView useMoneyTv = (TextView)partyView.findViewById(R.id.useMoneyTv);
                TextView useScopeTv = (TextView)partyView.findViewById(R.id.useScopeTv);
                TextView useTimeTv = (TextView)partyView.findViewById(R.id.useTimeTv);
                TextView pushCompanyTv = (TextView)partyView.findViewById(R.id.pushCompanyTv);
                View divider = partyView.findViewById(R.id.divider);
                // Only the first row of the section hides its divider, so separators appear only
                // between rows.
                if (i == 0) {
                    divider.setVisibility(View.GONE);
                }

                // The row starts from the Cash object's select flag, so a flag already set shows
                // as checked.
                checkBox.setChecked(coupon.isSelect());

                checkBox.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // All general picks are cleared first, even when this click only unchecks,
                        // so brand and general picks never coexist.
                        clearCommonSelection(); // 清除通用优惠券选择

                        // A checked box means this click deselects; otherwise the coupon becomes
                        // the pick for its brand.
                        if (checkBox.isChecked()) {

                            checkBox.setChecked(false);
                            coupon.setSelect(false);
                        }
                        else {
                            // findSelectedBrandIndex is evaluated three times, and the old flag is
                            // cleared only on the last call, so every call sees the same index.
                            // Clearing it earlier would make a later call return -1 and make
                            // getChildAt or get fail. Example: rows 0 and 2 share a brand and row
                            // 0 is picked; clicking row 2 unchecks row 0 and checks row 2.
                            if (findSelectedBrandIndex(coupon.getBrandId()) != -1) {
                                CheckedTextView checkedTextView = (CheckedTextView)brandLayout.getChildAt(
                                        findSelectedBrandIndex(coupon.getBrandId())).findViewById(R.id.selectCoupon);
                                checkedTextView.setChecked(false);
                                unCommonCashList.get(findSelectedBrandIndex(coupon.getBrandId())).setSelect(false);
                                checkBox.setChecked(true);
                                coupon.setSelect(true);
                            } else {
                                checkBox.setChecked(true);
                                coupon.setSelect(true);
                            }

                        }
                    }
                });

                pushCompanyTv.setText(coupon.getCompanyName());
                useScopeTv.setText(coupon.getBrandName());
                // The (int) cast drops any fractional part of the price, so 49.9 displays as 49.
                useMoneyTv.setText(String.valueOf((int)coupon.getVouchersPrice()));

                // 显示日期
                String beginTime;
                // The stored time is a string of seconds; multiplying by 1000 gives the
                // milliseconds Date expects, so 86400 becomes 86400000. A non-numeric string
                // throws NumberFormatException.
                String startTime = dateFormat.format(new Date(Long.parseLong(coupon.getUseStartTime()) * 1000));
                // Offsets 0-4, 5-7 and 8-10 of the yyyy-MM-dd text are the year, month and day.
                // They are rejoined with dots to give yyyy.MM.dd.
                beginTime = startTime.substring(0, 4);
                beginTime += ".";
                beginTime += startTime.substring(5, 7);
                beginTime += ".";
                beginTime += startTime.subSequence(8, 10);

                String endTime;
                // Same seconds-to-milliseconds conversion and re-punctuation for the end of the
                // validity period.
                String endTimeTemp = dateFormat.format(new Date(Long.parseLong(coupon.getUseEndTime()) * 1000));
                endTime = endTimeTemp.substring(0, 4);
                endTime += ".";
                endTime += endTimeTemp.substring(5, 7);
                endTime += ".";
                endTime += endTimeTemp.subSequence(8, 10);

                // The label is 有效期 (validity), a tab, then the start and end dates joined by a
                // hyphen.
                useTimeTv.setText("有效期:\t" + beginTime + "-" + endTime);

                brandLayout.addView(partyView);
            }
        } else {
            brandLayout.setVisibility(View.GONE);
            layoutTwo.setVisibility(View.GONE);

        }

        // General rows mirror brand rows, except that their listener clears brand picks and allows
        // only one pick in the whole section.
        if (commonCashList != null && commonCashList.size() > 0) {
            layoutOne.setVisibility(View.VISIBLE);
            commonLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < commonCashList.size(); i++) {
                final Cash coupon = commonCashList.get(i);
                View partyView = View.inflate(getActivity(), R.layout.use_cash_coupon_child_item, null);
                final CheckedTextView checkBox = (CheckedTextView)partyView.findViewById(R.id.selectCoupon);
                TextView useMoneyTv = (TextView)partyView.findViewById(R.id.useMoneyTv);
                TextView useScopeTv = (TextView)partyView.findViewById(R.id.useScopeTv);
                TextView useTimeTv = (TextView)partyView.findViewById(R.id.useTimeTv);
                TextView pushCompanyTv = (TextView)partyView.findViewById(R.id.pushCompanyTv);
                View divider = partyView.findViewById(R.id.divider);
                if (i == 0) {
                    divider.setVisibility(View.GONE);
                }
                checkBox.setChecked(coupon.isSelect());

                checkBox.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing every brand pick first keeps the two sections mutually
                        // exclusive, whether this click checks or unchecks.
                        clearUnCommonSelection(); // 清除品牌优惠券选择
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            coupon.setSelect(false);
                        }
                        else {
                            // Same three-lookup pattern as brand rows, over the whole general list
                            // with no brand filter. The old flag must again be cleared last.
                            if (findSelectedCommonIndex() != -1) {

                                CheckedTextView checkedTextView = (CheckedTextView)commonLayout.getChildAt(
                                        findSelectedCommonIndex()).findViewById(R.id.selectCoupon);
                                checkedTextView.setChecked(false);
                                commonCashList.get(findSelectedCommonIndex()).setSelect(false);
                                checkBox.setChecked(true);
                                coupon.setSelect(true);
                            } else {
                                checkBox.setChecked(true);
                                coupon.setSelect(true);
                            }

                        }

                    }
                });

                pushCompanyTv.setText(coupon.getCompanyName());
                useScopeTv.setText(coupon.getBrandName());
                useMoneyTv.setText(String.valueOf((int)coupon.getVouchersPrice()));

                // 显示日期
                String beginTime;
                String startTime = dateFormat.format(new Date(Long.parseLong(coupon.getUseStartTime()) * 1000));
                beginTime = startTime.substring(0, 4);
                beginTime += ".";
                beginTime += startTime.substring(5, 7);
                beginTime += ".";
                beginTime += startTime.subSequence(8, 10);

                String endTime;
                String endTimeTemp = dateFormat.format(new Date(Long.parseLong(coupon.getUseEndTime()) * 1000));
                endTime = endTimeTemp.substring(0, 4);
                endTime += ".";
                endTime += endTimeTemp.substring(5, 7);
                endTime += ".";
                endTime += endTimeTemp.subSequence(8, 10);

                useTimeTv.setText("有效期:\t" + beginTime + "-" + endTime);

                commonLayout.addView(partyView);

            }
        } else {
            layoutOne.setVisibility(View.GONE);
            commonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取优惠卷类型
     * 
     * @return common通用优惠卷,unCommon是品牌优惠券,no不能使用优惠券
     */
    private String getCouponType() {
        // Decides in order: any selected general coupon gives common, otherwise any selected brand
        // coupon gives unCommon. Everything else, including both lists null or empty, gives no.
        // Because the listeners keep the sections exclusive, at most one of the first two can
        // hold.
        String couponType;
        // 先判断是否有通用优惠券
        if (commonCashList != null && commonCashList.size() > 0) {
            for (int i = 0; i < commonCashList.size(); i++) {
                if (commonCashList.get(i).isSelect()) {
                    couponType = "common";
                    return couponType;
                }
            }

            // Reached only when the general list has entries but none is selected.
            if (unCommonCashList != null && unCommonCashList.size() > 0) {
                for (int i = 0; i < unCommonCashList.size(); i++) {
                    if (unCommonCashList.get(i).isSelect()) {
                        couponType = "unCommon";
                        return couponType;
                    }
                }
                couponType = "no";
                return couponType;
            } else {
                couponType = "no";
                return couponType;
            }
        } else if (unCommonCashList != null && unCommonCashList.size() > 0) {
            for (int i = 0; i < unCommonCashList.size(); i++) {
                if (unCommonCashList.get(i).isSelect()) {
                    couponType = "unCommon";
                    return couponType;
                }
            }
            
            couponType = "no";
            return couponType;
        } else {
            couponType = "no";
            return couponType;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener; rows use their own anonymous
        // listeners.
        switch (v.getId()) {
            case R.id.couponBt:
                Intent intent = new Intent();
                String couponType = getCouponType();

                intent.putExtra("type", couponType);
                // Both lists go into the intent as Serializable extras, with their current select
                // flags. The casts throw ClassCastException if the activity's list type does not
                // implement Serializable.
                intent.putExtra("useCashCouponList", (Serializable)commonCashList);
                intent.putExtra("useCashUnCouponList", (Serializable)unCommonCashList);
                // setResult comes before finish so the intent is delivered when the picker closes.
                getActivity().setResult(RESULT_CASH_CODE, intent);
                getActivity().finish();
                break;

            default:
                break;
        }

    }
}
