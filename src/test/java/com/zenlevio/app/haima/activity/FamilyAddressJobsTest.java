/*
 * Robolectric tests that drive the family, address, city-picker and invoice screens through the
 * shared JobTest harness and check both what the screens show and the rows held by the fake
 * server. Each test that needs an account logs in first, then opens a screen or taps through to
 * it. It types into fields and clicks views, and waits with until or loaded where the screen works
 * asynchronously. Results from a child screen reach the parent through
 * CartCheckoutTest.returnResult, or are read from the Robolectric shadow's result code and intent.
 * The server's tables and request log are shared by all tests, so freshData reseeds them around
 * each one.
 */
package com.zenlevio.app.haima.activity;

import static com.zenlevio.app.haima.activity.AccountJobsTest.logIn;
import static com.zenlevio.app.haima.activity.AccountJobsTest.opens;
import static com.zenlevio.app.haima.activity.AccountJobsTest.loaded;
import static com.zenlevio.app.haima.activity.AccountJobsTest.tap;
import static com.zenlevio.app.haima.activity.AccountJobsTest.type;
import static com.zenlevio.app.haima.activity.AccountJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SpCache;

/**
 * The family, address, city and invoice jobs, each from the screen that opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyAddressJobsTest extends JobTest {

    /**
     * Running the reset both before and after each test keeps rows a test adds or deletes, and the
     * requests it sends, from reaching the next test; the paging test's ten extra addresses are
     * dropped by the reseed that follows it.
     */
    @Before
    @After
    public void freshData() throws Exception {
        server.received.clear();
        server.seed("/seed-account.json");
        // Only the city test sets this property, so clearing it keeps that located city from
        // leaking into later tests.
        System.clearProperty("baidu.location.city");
    }

    /**
     * Renders each group header with no convert view and no parent, then returns the first index
     * whose texts contain name exactly. A missing name throws AssertionError, so a province absent
     * from the tree fails the test with its name rather than with an index error.
     */
    private static int group(ExpandableListAdapter adapter, String name) {
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (AppDriver.texts(adapter.getGroupView(g, false, null, null)).contains(name)) {
                return g;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Fills the family form; a null age keeps the one the ID card gave. */
    private void fillFamily(Activity screen, String name, String call, String idCard, String age, String phone) {
        type(screen, R.id.family_name_et, name);
        type(screen, R.id.family_call_et, call);
        type(screen, R.id.family_cardid_et, idCard);
        // The add test passes null here and then asserts the age box is not empty, so the age
        // comes from the screen itself.
        if (age != null) {
            type(screen, R.id.family_age_et, age);
        }
        type(screen, R.id.family_phone_et, phone);
    }

    @Test
    public void familyMembersAreListedAddedEditedAndDeleted() throws Exception {
        logIn(app);
        MainActivity main = app.launch(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.rb_tab_personal)).performClick();
        // Lets the tab switch settle before the family entry on the personal tab is clicked.
        app.run(300);
        main.findViewById(R.id.personal_family_management).performClick();
        FamilyManageActivity family = app.runUntil(FamilyManageActivity.class);
        loaded(app, family);
        // The seeded account has one family member, 张父 with appellation 父亲, so the count label
        // reads 1位.
        assertTrue(texts(family).toString(), texts(family).containsAll(List.of("1位", "父亲", "张父")));

        family.findViewById(R.id.family_add_person).performClick();
        FamilyAddPersonActivity add = app.runUntil(FamilyAddPersonActivity.class);
        // Age is left null so the form fills it from the card; the two asserts that follow check
        // the sex box is unchecked and the age box is filled.
        fillFamily(add, "张母", "母亲", "110101196202020024", null, "13800000002");
        assertFalse(((CheckBox) add.findViewById(R.id.family_sex_iv)).isChecked());
        assertFalse(((EditText) add.findViewById(R.id.family_age_et)).getText().toString().isEmpty());
        add.findViewById(R.id.family_complete_bt).performClick();
        until(app, add::isFinishing);
        // onResume is called by hand so the family screen reloads its list after the add screen
        // finishes.
        family.onResume();
        loaded(app, family);
        assertTrue(texts(family).toString(), texts(family).containsAll(List.of("2位", "母亲", "张母")));
        JsonObject added = server.find("families", "family_user_name", "张母");
        // The stored record has gender "2" even though the sex box was unchecked, and uid "1" ties
        // it to the logged-in account.
        assertEquals("2", added.get("gender").getAsString());
        assertEquals("1", added.get("uid").getAsString());

        // Clicking position 1 opens the member just added, as the name check on the next line
        // confirms.
        FamilyAddPersonActivity edit = opens(app, FamilyAddPersonActivity.class,
                () -> ((ListView) family.findViewById(R.id.family_lv)).performItemClick(null, 1, 1));
        assertEquals("张母", ((EditText) edit.findViewById(R.id.family_name_et)).getText().toString());
        // In edit mode the complete button starts hidden; checking family_alter_cb before the
        // click is what lets the save go through.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.family_complete_bt).getVisibility());
        ((CheckBox) edit.findViewById(R.id.family_alter_cb)).setChecked(true);
        type(edit, R.id.family_call_et, "妈妈");
        edit.findViewById(R.id.family_complete_bt).performClick();
        until(app, edit::isFinishing);
        // added is the row object held in the server table, so the changed appellation is read
        // through it without another lookup.
        assertEquals("妈妈", added.get("appellation").getAsString());

        family.onResume();
        loaded(app, family);
        ((CheckBox) family.findViewById(R.id.family_delete_cb)).setChecked(true);
        ListView rows = family.findViewById(R.id.family_lv);
        // Row 0 is built straight from the adapter and its delete button clicked; with delete mode
        // on, this removes 张父, the seeded member.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete_bt).performClick();
        loaded(app, family);
        // After the delete only the edited member is left, so the count drops back to 1位 and the
        // new appellation 妈妈 is shown.
        assertTrue(texts(family).toString(), texts(family).containsAll(List.of("1位", "妈妈")));
        assertNull(server.find("families", "family_user_name", "张父"));
    }

    @Test
    public void aFamilyMemberNamedByItsUidIsLoadedFromTheServer() throws Exception {
        logIn(app);
        // Opens the edit form straight from an intent carrying uid "1", with no list in between;
        // the form must then be filled from the user/get_family_info request sent with that uid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyAddPersonActivity.class)
                .putExtra(FamilyAddPersonActivity.EXTRA_FAMILY_UID, "1")
                .putExtra(FamilyAddPersonActivity.EXTRA_FROM_TYPE, FamilyAddPersonActivity.FROM_EDIT);
        FamilyAddPersonActivity screen = app.launch(FamilyAddPersonActivity.class, intent);
        loaded(app, screen);
        assertEquals("张父", ((EditText) screen.findViewById(R.id.family_name_et)).getText().toString());
        assertEquals("13800000001", ((EditText) screen.findViewById(R.id.family_phone_et)).getText().toString());
        assertEquals("1", server.last("user/get_family_info").get("family_uid"));
    }

    @Test
    public void theFamilyFormChecksEachField() throws Exception {
        logIn(app);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyAddPersonActivity.class)
                .putExtra(FamilyAddPersonActivity.EXTRA_FROM_TYPE, FamilyAddPersonActivity.FROM_ADD);
        FamilyAddPersonActivity add = app.launch(FamilyAddPersonActivity.class, intent);
        String card = "110101196202020024";
        // Each row holds name, appellation, ID card, age, phone and the expected toast, with one
        // field wrong per row. In the last row the toast names the empty phone even though the
        // card has only 17 digits.
        String[][] cases = {
                {"", "母亲", card, "60", "13800000002", "请输入姓名"},
                {"张母", "", card, "60", "13800000002", "请输入称谓"},
                {"张母", "母亲", "", "60", "13800000002", "请输入身份证号"},
                {"张母", "母亲", "1101011962", "60", "13800000002", "请填写正确身份证号码,以免影响体检预约"},
                {"张母", "母亲", card, "60", "12800000002", "请填写正确的手机号"},
                {"张母", "母亲", "11010119620202002", "60", "", "请输入手机号"}};
        for (String[] c : cases) {
            fillFamily(add, c[0], c[1], c[2], c[3], c[4]);
            add.findViewById(R.id.family_complete_bt).performClick();
            // The toast is read right after the click, so the checks run inside the click handler
            // without waiting on the looper.
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        // All fields valid but age 121, which the form refuses with the age toast.
        fillFamily(add, "张母", "母亲", card, "121", "13800000002");
        add.findViewById(R.id.family_complete_bt).performClick();
        assertEquals("请填写合适的年龄", ShadowToast.getTextOfLatestToast());
        // Gives any request time to go out; none reaching user/add_family shows that no failed
        // check still saved.
        app.run(200);
        assertNull(server.last("user/add_family"));
    }

    @Test
    public void addressesArePagedAndANewOneGetsItsDistrictFromThePicker() throws Exception {
        // Appends ten copies of the second seeded address, with ids 100 to 109 and distinct
        // streets, so the table holds more than one page of rows.
        for (int i = 0; i < 10; i++) {
            JsonObject more = server.table("addresses").get(1).getAsJsonObject().deepCopy();
            more.addProperty("address_id", String.valueOf(100 + i));
            more.addProperty("street", "虹桥路" + i + "号");
            server.table("addresses").add(more);
        }
        logIn(app);
        EditUserInfoActivity profile = app.launch(EditUserInfoActivity.class);
        profile.findViewById(R.id.address_rl).performClick();
        AddressActivity addresses = app.runUntil(AddressActivity.class);
        loaded(app, addresses);
        XListView list = addresses.findViewById(R.id.listView);
        // Counts only data rows, by taking the header and footer views off the adapter count; the
        // first page holds 10.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(texts(addresses).contains("北京市朝阳区朝阳门北大街8号"));
        assertFalse(texts(addresses).contains("上海市徐汇区漕溪北路1号"));
        // onLoadMore is called directly rather than by scrolling; the Shanghai address only
        // appears once the request for page "2" has been answered.
        addresses.onLoadMore();
        loaded(app, addresses);
        assertTrue(texts(addresses).contains("上海市徐汇区漕溪北路1号"));
        assertEquals("2", server.last("user/get_user_address").get("page"));

        addresses.findViewById(R.id.addAdrbtn).performClick();
        EditAddressActivity edit = app.runUntil(EditAddressActivity.class);
        edit.findViewById(R.id.choice_xq_btn).performClick();
        SelectDistrictActivity districts = app.runUntil(SelectDistrictActivity.class);
        ExpandableListView tree = districts.findViewById(R.id.district_elv);
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        int jiangsu = group(adapter, "江苏省");
        // Child 0 under 江苏省 is 南京市, as the button text checked after the result is returned shows.
        adapter.getChildView(jiangsu, 0, false, null, tree).performClick();
        // Hands the picker's result back to the edit screen so it can fill the district button and
        // keep the ids.
        CartCheckoutTest.returnResult(edit, districts);
        assertEquals("江苏省南京市", ((TextView) edit.findViewById(R.id.choice_xq_btn)).getText().toString());
        type(edit, R.id.choice_address_btn, "中山路1号");
        type(edit, R.id.choice_receiver_btn, "王五");
        type(edit, R.id.choice_phone_btn, "13900000009");
        ((CheckBox) edit.findViewById(R.id.default_address_cb)).setChecked(true);
        edit.findViewById(R.id.save_address_btn).performClick();
        until(app, edit::isFinishing);
        CartCheckoutTest.returnResult(addresses, edit);
        loaded(app, addresses);

        JsonObject saved = server.find("addresses", "receiver_username", "王五");
        // The ids chosen in the picker are stored as pro_id 2000 and city_id 2001.
        assertEquals("2000", saved.get("pro_id").getAsString());
        assertEquals("2001", saved.get("city_id").getAsString());
        assertEquals("1", saved.get("default_address").getAsString());
        // Saving the new address as default sets address 1's flag to "0", so only one address
        // stays default.
        assertEquals("0", server.find("addresses", "address_id", "1").get("default_address").getAsString());
        assertTrue(texts(addresses).contains("江苏省南京市中山路1号"));
    }

    @Test
    public void anAddressIsEditedMadeDefaultAndDeletedFromItsRow() throws Exception {
        logIn(app);
        AddressActivity addresses = app.launch(AddressActivity.class);
        loaded(app, addresses);
        XListView list = addresses.findViewById(R.id.listView);
        // Unwrapping the header adapter makes positions index data rows directly; row 1 is address
        // 2 in Shanghai, as the district text on the edit screen shows.
        Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        rows.getView(1, null, list).findViewById(R.id.edit_address).performClick();
        EditAddressActivity edit = app.runUntil(EditAddressActivity.class);
        assertEquals("上海市徐汇区", ((TextView) edit.findViewById(R.id.choice_xq_btn)).getText().toString());
        type(edit, R.id.choice_address_btn, "漕溪北路2号");
        edit.findViewById(R.id.save_address_btn).performClick();
        until(app, edit::isFinishing);
        CartCheckoutTest.returnResult(addresses, edit);
        loaded(app, addresses);
        assertEquals("漕溪北路2号", server.find("addresses", "address_id", "2").get("street").getAsString());
        assertTrue(texts(addresses).contains("上海市徐汇区漕溪北路2号"));

        // The adapter is fetched again because the reload after the edit may have replaced it.
        rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        rows.getView(1, null, list).findViewById(R.id.select_default_address).performClick();
        loaded(app, addresses);
        assertEquals("1", server.find("addresses", "address_id", "2").get("default_address").getAsString());
        assertEquals("0", server.find("addresses", "address_id", "1").get("default_address").getAsString());
        // Clicking default on the row that already holds it is refused with a toast.
        rows.getView(1, null, list).findViewById(R.id.select_default_address).performClick();
        assertEquals("不能取消当前默认地址", ShadowToast.getTextOfLatestToast());

        rows.getView(0, null, list).findViewById(R.id.delete_address).performClick();
        // Delete asks for confirmation first; the dialog's 删除 button is tapped by its text.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        AccountJobsTest.sent(app, "user/del_user_address");
        // Waits for the row to leave the screen before checking the server, since the delete
        // request is answered asynchronously.
        until(app, () -> !texts(addresses).contains("北京市朝阳区朝阳门北大街8号"));
        assertNull(server.find("addresses", "address_id", "1"));
    }

    @Test
    public void theAddressFormChecksDistrictStreetNameAndPhone() throws Exception {
        logIn(app);
        EditAddressActivity edit = app.launch(EditAddressActivity.class);
        edit.findViewById(R.id.save_address_btn).performClick();
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.choice_xq_btn).performClick();
        // Delivers the district picker's result directly, with request code 6 and the province and
        // city ids and names. The district toast does not come back in the later cases because of
        // it.
        shadowOf(edit).receiveResult(new Intent(edit, SelectDistrictActivity.class), 6, new Intent()
                .putExtra("pro_id", "2000").putExtra("proName", "江苏省").putExtra("city_id", "2001").putExtra("cityName", "南京市"));
        // Each row holds street, receiver, phone and the expected toast. A null toast marks the
        // 30-character street, which is only checked for length and never saved. The 9-character
        // name is one over the 8-character limit its toast names.
        String[][] cases = {
                {"", "王五", "13900000009", "收货人地址不能为空"},
                {"一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", "王五", "13900000009", null},
                {"中山路1号", "", "13900000009", "收货人姓名不能为空"},
                {"中山路1号", "王五六七八九十一二", "13900000009", "收货人姓名长度不能超过8个汉字"},
                {"中山路1号", "王五", "", edit.getString(R.string.address_manage_phone_hint)},
                {"中山路1号", "王五", "12900000009", edit.getString(R.string.address_manage_phone_error)}};
        for (String[] c : cases) {
            type(edit, R.id.choice_address_btn, c[0]);
            type(edit, R.id.choice_receiver_btn, c[1]);
            type(edit, R.id.choice_phone_btn, c[2]);
            if (c[3] == null) {
                // the street box keeps 30 characters
                assertEquals(30, ((EditText) edit.findViewById(R.id.choice_address_btn)).length());
                continue;
            }
            edit.findViewById(R.id.save_address_btn).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No case may have sent an add request, including the toasts raised after the district was
        // set.
        app.run(200);
        assertNull(server.last("user/add_user_address"));
    }

    @Test
    public void checkoutPicksAnAddressFromTheList() throws Exception {
        logIn(app);
        // select_address_id marks address 2 as the one already chosen at checkout.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectAddressActivity.class)
                .putExtra("select_address_id", "2");
        SelectAddressActivity select = app.launch(SelectAddressActivity.class, intent);
        XListView list = select.findViewById(R.id.listView);
        // Waits until the adapter holds data rows beyond its header and footer views.
        until(app, () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertTrue(texts(select).contains("北京市朝阳区朝阳门北大街8号"));
        // Position 2 counts the list header, so it picks the Shanghai address with id 2, as the
        // result extras show.
        list.performItemClick(null, 2, 2);

        assertTrue(select.isFinishing());
        Intent picked = shadowOf(select).getResultIntent();
        // The picked address comes back with result code 0, and its id, receiver and full address
        // are extras on the result intent.
        assertEquals(0, shadowOf(select).getResultCode());
        assertEquals("2", picked.getStringExtra("address_id"));
        assertEquals("张父", picked.getStringExtra("receiver_username"));
        assertEquals("上海市徐汇区漕溪北路1号", picked.getStringExtra("address"));
    }

    @Test
    public void theCityPickedFromLocatedHotOrRecentCitiesGoesBackToHome() throws Exception {
        // With this property set and both location permissions granted, the city screen shows 上海市
        // as the located city.
        System.setProperty("baidu.location.city", "上海市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = app.launch(MainActivity.class);
        app.run(300);
        main.findViewById(R.id.address_rb).performClick();
        CityListActivity cities = app.runUntil(CityListActivity.class);
        GridView hotGrid = cities.findViewById(R.id.mHotGridView);
        // Waits for the six hot cities to load before clicking one.
        until(app, () -> hotGrid.getAdapter().getCount() == 6);
        until(app, () -> "上海市".equals(((TextView) cities.findViewById(R.id.address_tv)).getText().toString()));
        assertTrue(texts(cities).containsAll(List.of("北京", "杭州", "南京")));
        // Position 4 in the hot grid is 杭州; the home screen receives it as 杭州市.
        hotGrid.performItemClick(null, 4, 4);
        CartCheckoutTest.returnResult(main, cities);
        assertEquals("杭州市", ((TextView) main.findViewById(R.id.address_rb)).getText().toString());
        // The pick is also kept in SpCache under "city".
        assertEquals("杭州市", SpCache.getString(main, "city", ""));

        CityListActivity again = opens(app, CityListActivity.class, () -> main.findViewById(R.id.address_rb).performClick());
        // Reopening the picker lists the last pick in the recent grid.
        assertTrue(AppDriver.texts(again.findViewById(R.id.mRecentGridView)).contains("杭州市"));
        until(app, () -> "上海市".equals(((TextView) again.findViewById(R.id.address_tv)).getText().toString()));
        // Tapping the located-city label picks 上海市 and returns it to home.
        again.findViewById(R.id.address_tv).performClick();
        CartCheckoutTest.returnResult(main, again);
        assertEquals("上海市", ((TextView) main.findViewById(R.id.address_rb)).getText().toString());
    }

    @Test
    public void theProvinceTreeGivesACityAndInProvinceModeAProvince() throws Exception {
        // No login is needed; the tree works without an account.
        CityListActivity cities = app.launch(CityListActivity.class);
        ExpandableListView tree = cities.findViewById(R.id.district_elv);
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        // Child 1 under 江苏省 is 无锡市, and a pick finishes with result code 9999.
        adapter.getChildView(group(adapter, "江苏省"), 1, false, null, tree).performClick();
        assertEquals(9999, shadowOf(cities).getResultCode());
        assertEquals("无锡市", shadowOf(cities).getResultIntent().getStringExtra("cityName"));

        CityListActivity municipality = app.launch(CityListActivity.class);
        tree = municipality.findViewById(R.id.district_elv);
        adapter = tree.getExpandableListAdapter();
        // A municipality's group row returns itself as the city, with no child needed.
        adapter.getGroupView(group(adapter, "天津市"), false, null, tree).performClick();
        assertEquals("天津市", shadowOf(municipality).getResultIntent().getStringExtra("cityName"));

        // Clears the request log so the last check sees only what province mode sends.
        server.received.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class)
                .putExtra(CityListActivity.EXTRA_SHOW_TYPE, CityListActivity.MODE_PROVINCE);
        CityListActivity provinces = app.launch(CityListActivity.class, intent);
        assertFalse(provinces.findViewById(R.id.mHotGridView).isShown());
        tree = provinces.findViewById(R.id.district_elv);
        int zhejiang = group(tree.getExpandableListAdapter(), "浙江省");
        // With every group collapsed, a group's flat position equals its group index, so the item
        // click lands on 浙江省.
        tree.performItemClick(null, zhejiang, zhejiang);
        assertEquals(9999, shadowOf(provinces).getResultCode());
        assertEquals("浙江省", shadowOf(provinces).getResultIntent().getStringExtra("provinceName"));
        // Province mode hides the hot grid and sends no hot-city request.
        assertNull(server.last("setmeal/hot_city"));
    }

    @Test
    public void theInvoiceTitleIsPickedFromThePastTitlesWithItsId() throws Exception {
        logIn(app);
        InvoiceMessageActivity invoice = app.launch(InvoiceMessageActivity.class);
        // Waits until the invoice screen has built its title list.
        until(app, () -> invoice.findViewById(R.id.invoiceListView) != null);
        // Clicking the title field shows the past titles in the list.
        invoice.findViewById(R.id.imvoiceTv).performClick();
        ListView titles = invoice.findViewById(R.id.invoiceListView);
        assertTrue(titles.isShown());
        assertEquals(List.of("北京某某科技有限公司", "个人"), AppDriver.texts(titles));
        // Row 0 is picked and then confirmed; the result carries the title and its id "1".
        titles.performItemClick(null, 0, 0);
        invoice.findViewById(R.id.ensure_tv).performClick();

        assertEquals(InvoiceMessageActivity.RESULT_CODE, shadowOf(invoice).getResultCode());
        Intent result = shadowOf(invoice).getResultIntent();
        assertEquals("北京某某科技有限公司", result.getStringExtra("title"));
        assertEquals("1", result.getStringExtra("user_invoice_id"));
    }
}
