/*
 * Walks the browsing paths that start from the home tab's checkup store and checks both the
 * screens' text and the parameters of the last request to each endpoint. The store's filter drawer
 * (price dialog, city dialog) keeps its choices until ensure is pressed; pressing it opens
 * SuitProductActivity, whose setmeal_list request must carry those choices. The brand store and
 * the category page hold the same drawer, so the city check repeats there with the brand or
 * category kept. The tests also cover the CityDialog adapter's group rows directly, including a
 * row reused for another group. Searches are checked both for the request they send and for the
 * history the search screen keeps.
 */
package com.zenlevio.app.haima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.JobTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;
import unnamed.CityDialog;

/**
 * The browse jobs from the home tab's checkup store: packages by city, the filter drawer (price,
 * city) into the package list, the category tiles, the brand stores with their sort tabs and
 * branches, and the search with its history and hot searches.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest extends JobTest {

    /** The store as the home tab's "体检商城" opens it. */
    private CheckUpStoreActivity openStore() throws Exception {
        MainActivity main = app.launch(MainActivity.class);
        app.run(300);
        main.findViewById(R.id.homepage_ll_shopping).performClick();
        CheckUpStoreActivity store = app.runUntil(CheckUpStoreActivity.class);
        // 800 ms lets the store's package and brand lists load before the caller reads them.
        app.run(800);
        return store;
    }

    /** The city dialog as the screen's city row opens it. */
    private CityDialog cityDialogOf(Activity screen) throws Exception {
        screen.findViewById(R.id.cityLayout).performClick();
        app.run(100);
        return (CityDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theStoreListsTheCitysPackagesByBrandAndTheDrawerFiltersByPrice() throws Exception {
        CheckUpStoreActivity store = openStore();
        String texts = shownWith(store, "精英男士套餐");
        for (String name : List.of("慈铭体检", "入职基础套餐", "中老年全面套餐", "美年大健康", "精英男士套餐")) {
            assertTrue(texts, texts.contains(name));
        }
        // That package is absent from city 1000, the city the request carries.
        assertFalse(texts, texts.contains("心脑血管筛查套餐"));
        assertEquals("1000", server.last("setmeal/index_setmeal_list").get("city_id"));

        store.findViewById(R.id.filterTv).performClick();
        store.findViewById(R.id.priceLayout).performClick();
        app.run(100);
        // The third price choice sends 500 as the low price and 800 as the high one, and the list
        // shows only the packages in that range.
        ShadowDialog.getLatestDialog().findViewById(R.id.priceThree).performClick();
        app.run(300);
        store.findViewById(R.id.ensure).performClick();
        SuitProductActivity list = app.runUntil(SuitProductActivity.class);
        app.run(800);

        BackendServer.Request sent = server.last("setmeal/setmeal_list");
        assertEquals("500", sent.get("low_price"));
        assertEquals("800", sent.get("high_price"));
        // the whole first page came, so the list asked for the next one (empty) and kept its rows
        assertEquals("2", sent.get("page"));
        texts = shownWith(list, "女性专项套餐");
        assertTrue(texts, texts.contains("女性专项套餐"));
        assertFalse(texts, texts.contains("入职基础套餐"));
    }

    @Test
    public void aTypedPriceRangeNeedsItsLowBelowItsHighAndMayBeOpenAbove() throws Exception {
        CheckUpStoreActivity store = openStore();
        store.findViewById(R.id.priceLayout).performClick();
        app.run(100);
        Dialog prices = ShadowDialog.getLatestDialog();
        ((EditText) prices.findViewById(R.id.firstNumEt)).setText("800");
        ((EditText) prices.findViewById(R.id.twoNumEt)).setText("300");
        prices.findViewById(R.id.ensureBt).performClick();
        app.run(100);
        // A low of 800 above a high of 300 is refused: the dialog stays open and the price label
        // keeps its "全部" value.
        assertTrue(prices.isShowing());
        assertEquals("全部", ((TextView) store.findViewById(R.id.getPrice)).getText().toString());

        ((EditText) prices.findViewById(R.id.twoNumEt)).setText("");
        prices.findViewById(R.id.ensureBt).performClick();
        app.run(300);
        assertEquals("800以上", ((TextView) store.findViewById(R.id.getPrice)).getText().toString());
        store.findViewById(R.id.ensure).performClick();
        SuitProductActivity list = app.runUntil(SuitProductActivity.class);
        String texts = shownWith(list, "套餐");
        BackendServer.Request sent = server.last("setmeal/setmeal_list");
        assertEquals("800", sent.get("low_price"));
        assertEquals("", sent.get("high_price"));
        assertTrue(texts, texts.contains("精英男士套餐") && texts.contains("中老年全面套餐"));
        assertFalse(texts, texts.contains("女性专项套餐"));
    }

    @Test
    public void theCityDialogChangesTheCityOfTheFilteredList() throws Exception {
        CheckUpStoreActivity store = openStore();
        CityDialog dialog = cityDialogOf(store);
        // 上海市, the third municipality
        dialog.districtAdapter.getGroupView(2, false, null, dialog.districtList).performClick();
        app.run(400);
        // Picking a city closes the dialog; its id, 1200, goes into the list request.
        assertFalse(dialog.isShowing());
        store.findViewById(R.id.ensure).performClick();
        SuitProductActivity list = app.runUntil(SuitProductActivity.class);
        app.run(800);

        assertEquals("1200", server.last("setmeal/setmeal_list").get("city_id"));
        String texts = shownWith(list, "套餐");
        assertTrue(texts, texts.contains("心脑血管筛查套餐") && texts.contains("入职基础套餐"));
        assertFalse(texts, texts.contains("中老年全面套餐"));
    }

    @Test
    public void theCityDialogsHeaderPicksTheCityItShows() throws Exception {
        // The city is saved in SpCache before the store opens, so the dialog's header row shows
        // it, and tapping that row selects it.
        unnamed.SpCache.putString2(org.robolectric.RuntimeEnvironment.getApplication(), "city", "上海市");
        CheckUpStoreActivity store = openStore();
        CityDialog dialog = cityDialogOf(store);
        View head = dialog.districtList.getAdapter().getView(0, null, dialog.districtList);
        assertEquals("上海市", ((TextView) head.findViewById(R.id.cityTv)).getText().toString());
        head.performClick();
        app.run(400);
        store.findViewById(R.id.ensure).performClick();
        app.runUntil(SuitProductActivity.class);
        app.run(800);
        assertEquals("1200", server.last("setmeal/setmeal_list").get("city_id"));
    }

    @Test
    public void aMunicipalityRowReusedForAProvincePicksNothing() throws Exception {
        CheckUpStoreActivity store = openStore();
        CityDialog dialog = cityDialogOf(store);
        // 上海市's row, scrolled away and drawn again for a province, which opens rather than picks
        View row = dialog.districtAdapter.getGroupView(2, false, null, dialog.districtList);
        // Passing the municipality's row as the reused view for group 5 builds a province row;
        // tapping it must leave the dialog open and group 2 unchecked.
        dialog.districtAdapter.getGroupView(5, false, row, dialog.districtList).performClick();
        app.run(400);
        assertTrue(dialog.isShowing());
        assertFalse(dialog.districtAdapter.getGroupChecked().get(2));
    }

    @Test
    public void theHeadsAdAndCategoryTilesOpenTheirPages() throws Exception {
        CheckUpStoreActivity store = openStore();
        ListView list = store.findViewById(R.id.checkupListView);
        // Position 1 is the head view holding the ad roll and the category tiles.
        View header = list.getAdapter().getView(1, null, list);
        // the ad names a package (redirect_type 0, adv_type_val 1, theme_id 2)
        ((AdapterView<?>) header.findViewById(R.id.adRoll)).performItemClick(null, 0, 0);
        ProductDetailActivity detail = app.runUntil(ProductDetailActivity.class);
        app.run(300);
        assertEquals("2", server.last("setmeal/setmeal_detail").get("product_id"));
        // loaded to its last list (the same brand's packages)
        assertTrue(shownWith(detail, "入职基础套餐").contains("中老年全面套餐"));

        // This category tile asks for category 6 with gender "1" and shows only matching packages.
        header.findViewById(R.id.category_early_elite_gentleman_tv).performClick();
        SuitComboActivity combo = app.runUntil(SuitComboActivity.class);
        app.run(800);

        BackendServer.Request sent = server.last("setmeal/setmeal_list");
        assertEquals("6", sent.get("category_id"));
        assertEquals("1", sent.get("gender"));
        String texts = shownWith(combo, "精英男士套餐");
        assertTrue(texts, texts.contains("精英男士套餐"));
        assertFalse(texts, texts.contains("入职基础套餐"));

        // its drawer's city reaches the package list with the category kept
        CityDialog dialog = cityDialogOf(combo);
        // After the drawer's city is picked, the package list's request keeps category 6 alongside
        // city 1200.
        dialog.districtAdapter.getGroupView(2, false, null, dialog.districtList).performClick();
        app.run(400);
        combo.findViewById(R.id.ensure).performClick();
        app.runUntil(SuitProductActivity.class);
        app.run(500);
        sent = server.last("setmeal/setmeal_list");
        assertEquals("1200", sent.get("city_id"));
        assertEquals("6", sent.get("category_id"));
    }

    @Test
    public void aBrandRowOpensItsStoreWhoseTabsSortAndWhoseFilterKeepsTheCity() throws Exception {
        // The brand's view count is read first; opening its store must raise it by exactly one.
        int views = server.find("brands", "brand_id", "1").get("view_num").getAsInt();
        CheckUpStoreActivity store = openStore();
        ListView storeList = store.findViewById(R.id.checkupListView);
        // row 0 of the list (after the pull header and the head view) is the first brand
        storeList.performItemClick(null, 2, 0);
        BrandStoreActivity brand = app.runUntil(BrandStoreActivity.class);
        app.run(800);
        assertEquals("1", server.last("setmeal/brand_shop").get("brand_id"));
        String texts = shownWith(brand, "中老年全面套餐");
        assertTrue(texts, texts.contains("慈铭体检店铺"));
        assertEquals(views + 1, server.find("brands", "brand_id", "1").get("view_num").getAsInt());
        // By default the cheaper entry package comes before the fuller one; after two taps on the
        // price tab the order is sale_price descending and the two swap.
        assertTrue(texts, texts.indexOf("入职基础套餐") < texts.indexOf("中老年全面套餐"));

        // the price tab: ascending, then descending
        brand.findViewById(R.id.priceRankTabLayout).performClick();
        app.run(500);
        brand.findViewById(R.id.priceRankTabLayout).performClick();
        app.run(500);
        BackendServer.Request sent = server.last("setmeal/setmeal_list");
        assertEquals("sale_price", sent.get("order_field"));
        assertEquals("desc", sent.get("order_direct"));
        texts = shown(brand);
        assertTrue(texts, texts.indexOf("中老年全面套餐") < texts.indexOf("入职基础套餐"));

        // the drawer's city reaches the package list
        CityDialog dialog = cityDialogOf(brand);
        dialog.districtAdapter.getGroupView(2, false, null, dialog.districtList).performClick();
        app.run(400);
        brand.findViewById(R.id.ensure).performClick();
        SuitProductActivity list = app.runUntil(SuitProductActivity.class);
        app.run(800);
        sent = server.last("setmeal/setmeal_list");
        assertEquals("1200", sent.get("city_id"));
        // The list request keeps brand 1 alongside the new city.
        assertEquals("1", sent.get("brand_id"));
        texts = shownWith(list, "套餐");
        assertTrue(texts, texts.contains("心脑血管筛查套餐"));
        assertFalse(texts, texts.contains("精英男士套餐"));
    }

    @Test
    public void theStoresHeaderAndFooterRowsOpenNothing() throws Exception {
        CheckUpStoreActivity store = openStore();
        ListView storeList = store.findViewById(R.id.checkupListView);
        // Position 1 is the head view and the last position is the footer; neither tap may open a
        // screen, so the store stays current.
        storeList.performItemClick(null, 1, 0);
        storeList.performItemClick(null, storeList.getCount() - 1, 0);
        app.run(100);
        assertEquals(store, app.current());
    }

    @Test
    public void theBrandStoreDetailListsTheBrandsCentres() throws Exception {
        CheckUpStoreActivity store = openStore();
        ((ListView) store.findViewById(R.id.checkupListView)).performItemClick(null, 2, 0);
        BrandStoreActivity brand = app.runUntil(BrandStoreActivity.class);
        app.run(800);
        ListView list = brand.findViewById(R.id.listView);
        // The brand list's row 1 holds the layout that opens the brand's centre detail.
        list.getAdapter().getView(1, null, list).findViewById(R.id.brandStoreDetailLayout).performClick();
        BrandStoreDetailActivity detail = app.runUntil(BrandStoreDetailActivity.class);
        app.run(800);

        // Centres are requested by brand only, so the other brand's centre is absent.
        assertEquals("1", server.last("appoint/get_center_list").get("brand_id"));
        String texts = shownWith(detail, "慈铭朝阳门分院");
        assertTrue(texts, texts.contains("慈铭朝阳门分院"));
        assertFalse(texts, texts.contains("美年海淀分院"));
        // A pull to refresh lists the centres again, once
        detail.onRefresh();
        app.run(800);
        // The refreshed text must equal the first, so a refresh does not add the centres a second
        // time.
        assertEquals(texts, shown(detail));
    }

    @Test
    public void aSearchListsTheMatchingPackagesAndIsKeptInTheHistory() throws Exception {
        CheckUpStoreActivity store = openStore();
        store.findViewById(R.id.titleLayout).performClick();
        SearchProductActivity search = app.runUntil(SearchProductActivity.class);
        app.run(500);
        // The hot searches must show in this order before anything is typed.
        assertTrue(shown(search), shownWith(search, "心脑血管").contains("入职|女性|心脑血管"));

        ((EditText) search.findViewById(R.id.inputRecordEt)).setText("女性");
        search.findViewById(R.id.btn_search).performClick();
        SuitProductActivity list = app.runUntil(SuitProductActivity.class);
        app.run(800);
        assertEquals("女性", server.last("setmeal/setmeal_list").get("keywords"));
        String texts = shownWith(list, "套餐");
        assertTrue(texts, texts.contains("女性专项套餐"));
        assertFalse(texts, texts.contains("入职基础套餐"));

        // A new search screen must list the search just made, followed by the row for clearing the
        // history.
        SearchProductActivity again = app.launch(SearchProductActivity.class);
        app.run(300);
        assertTrue(shown(again), shownWith(again, "女性|清除").contains("女性|清除搜索记录"));
    }

    @Test
    public void anEmptySearchOpensNothingAndKeepsNoHistory() throws Exception {
        SearchProductActivity search = app.launch(SearchProductActivity.class);
        app.run(300);
        int rows = ((ListView) search.findViewById(R.id.listView)).getCount();
        ((EditText) search.findViewById(R.id.inputRecordEt)).setText("   ");
        search.findViewById(R.id.btn_search).performClick();
        app.run(300);
        assertTrue(app.current() == search);
        assertEquals(rows, ((ListView) search.findViewById(R.id.listView)).getCount());
    }
}
