/*
 * Opens the recommendation, exam-centre and ailment screens, either with an Intent or by tapping
 * from home, then checks the parameters of the last request to each backend endpoint and the text
 * the screens show. List rows are clicked by adapter position, so the positions used count the
 * header rows in front of the data rows. The names, prices and ids expected are those in the
 * backend data these tests run against.
 */
package com.zenlevio.app.haima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.activity.guahao.GuahaoJobsTest;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.location.MapActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;
import unnamed.CommonDialog;

/**
 * The recommendation jobs (questionnaire result, its brands and packages, the latest result), the
 * exam centres (branches, centre detail with its packages and map) and the ailment pages.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendAndCentreTest extends JobTest {

    /** RecommendActivity as the questionnaire's result dialog opens it. */
    private RecommendActivity openResult() throws Exception {
        // Builds the extras the result dialog passes: a c_result naming final group 3 with a male
        // basic group, an empty e_result and coupon id, and FROM_RESULT as the origin.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class);
        intent.putExtra("c_result", "{\"final_groupId\":\"3\",\"group_ids\":{\"0\":{\"sex\":\"1\"}}}");
        intent.putExtra("e_result", "{}");
        intent.putExtra("coupon_id", "");
        intent.putExtra("from", RecommendActivity.FROM_RESULT);
        RecommendActivity result = app.launch(RecommendActivity.class, intent);
        // 800 ms lets the screen's result request come back before the caller reads it.
        app.run(800);
        return result;
    }

    @Test
    public void theQuestionnaireResultLeadsToABrandsPackageAndItsOrder() throws Exception {
        GuahaoJobsTest.logIn(server);
        RecommendActivity result = openResult();
        BackendServer.Request sent = server.last("customization/get_customization_result");
        // The request must carry city 1000 and pass the given e_result through unchanged.
        assertEquals("1000", sent.get("city_id"));
        assertEquals("{}", sent.get("e_result"));
        String texts = shownWith(result, "专业套餐");
        assertTrue(texts, texts.contains("基础套餐") && texts.contains("199元") && texts.contains("899元"));

        // the first level, after the pull header and the description header
        ((ListView) result.findViewById(R.id.listView)).performItemClick(null, 2, 0);
        RecommendBrandActivity brands = app.runUntil(RecommendBrandActivity.class);
        texts = shownWith(brands, "入职基础套餐");
        // Opening the level sends get_c_setmeal_product with type "3"; the brand screen lists that
        // level's brands and items but not a package outside it.
        assertEquals("3", server.last("customization/get_c_setmeal_product").get("type"));
        assertTrue(texts, texts.contains("慈铭体检") && texts.contains("幽门螺杆菌检测"));
        assertFalse(texts, texts.contains("女性专项套餐"));

        // The ensure button hands the chosen brands to ConfirmOrderActivity as the serializable
        // list_brand extra; its first brand and first product are both id "1".
        brands.findViewById(R.id.ensure).performClick();
        ConfirmOrderActivity order = app.runUntil(ConfirmOrderActivity.class);
        @SuppressWarnings("unchecked")
        List<Brand> listBrand = (List<Brand>) order.getIntent().getSerializableExtra("list_brand");
        assertEquals("1", listBrand.get(0).brand_id);
        assertEquals("1", listBrand.get(0).productList.get(0).product_id);
    }

    @Test
    public void theLatestResultIsTheUsersLastQuestionnaire() throws Exception {
        GuahaoJobsTest.logIn(server);
        openResult();
        // The last row of customization_results is the result that openResult just stored for the
        // logged-in user.
        String resultId = server.table("customization_results").get(server.table("customization_results").size() - 1)
                .getAsJsonObject().get("result_id").getAsString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class).putExtra("from", RecommendActivity.FROM_HISTORY);
        RecommendActivity latest = app.launch(RecommendActivity.class, intent);
        shownWith(latest, "基础套餐");
        ((ListView) latest.findViewById(R.id.listView)).performItemClick(null, 2, 0);
        app.runUntil(RecommendBrandActivity.class);
        app.run(300);
        // Opened as FROM_HISTORY with no result data, the screen must load that newest result,
        // because the product request carries its result_id.
        assertEquals(resultId, server.last("customization/get_c_setmeal_product").get("result_id"));
    }

    @Test
    public void loggedOutTheResultOffersToSaveItAfterLogin() throws Exception {
        // Logged out, the result screen shows a CommonDialog offering login, and the stored result
        // row has an empty uid.
        openResult();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog && dialog.isShowing());
        JsonObject stored = server.table("customization_results").get(server.table("customization_results").size() - 1).getAsJsonObject();
        assertEquals("", stored.get("uid").getAsString());
    }

    @Test
    public void theBranchesListTheCitysCentresAndACentreShowsItsPackagesAndMap() throws Exception {
        MainActivity main = app.launch(MainActivity.class);
        app.run(300);
        main.findViewById(R.id.homepage_ll_shopping).performClick();
        CheckUpStoreActivity store = app.runUntil(CheckUpStoreActivity.class);
        store.findViewById(R.id.branchIb).performClick();
        MedicalBranchActivity branches = app.runUntil(MedicalBranchActivity.class);
        String texts = shownWith(branches, "美年海淀分院");
        assertTrue(texts, texts.contains("慈铭朝阳门分院"));
        // The centre list is requested for city 1000.
        assertEquals("1000", server.last("appoint/get_center_list").get("city_id"));

        ((ListView) branches.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        ExamCenterDetailActivity centre = app.runUntil(ExamCenterDetailActivity.class);
        texts = shownWith(centre, "中老年全面套餐");
        assertTrue(texts, texts.contains("慈铭体检慈铭朝阳门分院") && texts.contains("朝阳门北大街1号") && texts.contains("入职基础套餐"));
        assertFalse(texts, texts.contains("女性专项套餐"));
        // The centre's packages are requested with exam_center_id "1", so the centre list's first
        // data row is centre 1.
        assertEquals("1", server.last("appoint/get_product_by_center").get("exam_center_id"));

        ListView list = centre.findViewById(R.id.listView);
        View footer = null;
        // Each row is built from the adapter until one contains address_tv, the address row;
        // tapping its address opens MapActivity with the centre's latitude.
        for (int i = 0; i < list.getAdapter().getCount() && footer == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            footer = row.findViewById(R.id.address_tv) != null ? row : null;
        }
        footer.findViewById(R.id.address_tv).performClick();
        MapActivity map = app.runUntil(MapActivity.class);
        assertEquals(39.9325, map.getIntent().getDoubleExtra(MapActivity.LAT_EXTRA, 0), 1e-9);
    }

    @Test
    public void anAilmentShowsItsDetailAndThePackagesForIt() throws Exception {
        // The detail screen needs both the ailment id and its name as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AilmentDetailActivity.class);
        intent.putExtra("ailmentId", "1");
        intent.putExtra("ailmentName", "高血压");
        AilmentDetailActivity detail = app.launch(AilmentDetailActivity.class, intent);
        String texts = shownWith(detail, "预防");
        assertTrue(texts, texts.contains("高血压") && texts.contains("病因"));

        detail.findViewById(R.id.setmeal_tv).performClick();
        AilmentRecommendsetmealActivity setmeals = app.runUntil(AilmentRecommendsetmealActivity.class);
        texts = shownWith(setmeals, "1个品牌");
        // The package list is asked for ailment 1's packages.
        assertEquals("1", server.last("ailment/get_setmeals").get("ailment_id"));
        assertTrue(texts, texts.contains("基础套餐|1个品牌"));

        ((ListView) setmeals.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        RecommendBrandActivity brands = app.runUntil(RecommendBrandActivity.class);
        texts = shownWith(brands, "套餐");
        // Picking a package sends get_a_setmeal_product with the same ailment id.
        assertEquals("1", server.last("ailment/get_a_setmeal_product").get("ailment_id"));
        assertTrue(texts, texts.contains("入职基础套餐"));
    }
}
