/*
 * Checks the purse screen's totals and the three lists it opens, all built from the server's data
 * for user 1 with a score set to 120. After logging in through OrderJobsTest.loginFrom, the test
 * returns to the first opened MainActivity and opens the wallet. It then opens the coupon, voucher
 * and score lists in turn, finishing each one before the next click.
 */
package com.zenlevio.app.haima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purse: points, coupons and vouchers as the stand-in holds them. */
@RunWith(RobolectricTestRunner.class)
public class PurseJobsTest extends JobTest {

    @Test
    public void thePurseShowsPointsCouponsAndVouchers() throws Exception {
        server.find("users", "uid", "1").addProperty("score", "120");
        OrderJobsTest.loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        // The wallet entry is reached from the MainActivity that loginFrom started from, the first
        // activity in app.opened.
        MainActivity main = (MainActivity) app.opened.get(0);
        main.findViewById(R.id.personal_wallet).performClick();
        MyPurseActivity purse = app.runUntil(MyPurseActivity.class);
        app.run(800);
        assertEquals("120", ((TextView) purse.findViewById(R.id.scroeTv)).getText().toString());
        // Two coupons usable (one used, one expired); one voucher usable (one expired).
        assertEquals("2", ((TextView) purse.findViewById(R.id.couponNumTv)).getText().toString());
        assertEquals("1", ((TextView) purse.findViewById(R.id.cashCouponNumTv)).getText().toString());

        purse.findViewById(R.id.couponLayout).performClick();
        MyCouponActivity coupons = app.runUntil(MyCouponActivity.class);
        app.run(300);
        List<String> texts = AppDriver.texts(coupons.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("慈铭体检"));
        coupons.finish();

        purse.findViewById(R.id.cashCouponLayout).performClick();
        MyCashCouponActivity vouchers = app.runUntil(MyCashCouponActivity.class);
        app.run(300);
        AppDriver.print(vouchers);
        // The voucher amount is searched for in the joined texts, so 300 only has to appear inside
        // some label.
        assertTrue(AppDriver.texts(vouchers.getWindow().getDecorView()).toString().contains("300"));
        vouchers.finish();

        purse.findViewById(R.id.scoreLayout).performClick();
        ScoreDetailActivity scores = app.runUntil(ScoreDetailActivity.class);
        app.run(600);
        texts = AppDriver.texts(scores.getWindow().getDecorView());
        // The score list must show both an entry for points given and one for points spent.
        assertTrue(texts.toString(), texts.contains("注册赠送"));
        assertTrue(texts.contains("下单抵扣"));
    }
}
