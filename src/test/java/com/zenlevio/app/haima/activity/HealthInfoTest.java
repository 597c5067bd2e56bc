/*
 * Robolectric tests of the health-article list, which loads page by page, opens an article in a
 * web view and shares it, and of the notice pages picked by id. Articles are added to the shared
 * fake server once for the whole class. Recorded shares are cleared around each test so the share
 * count starts from zero.
 */
package com.zenlevio.app.haima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Health articles from the home tab (list, load more, detail, share) and the notice pages. */
@RunWith(RobolectricTestRunner.class)
public class HealthInfoTest extends JobTest {

    @BeforeClass
    public static void seedArticles() throws Exception {
        // 12 篇: 第一页 10 篇, 第二页 2 篇
        for (int i = 4; i <= 12; i++) {
            // Copies the first seeded article as ids 4 to 12, each with its own title and a local
            // url that the detail test checks.
            JsonObject a = server.table("articles").get(0).getAsJsonObject().deepCopy();
            a.addProperty("article_id", String.valueOf(i));
            a.addProperty("title", "资讯" + i);
            a.addProperty("url", "http://127.0.0.1/article/" + i);
            server.table("articles").add(a);
        }
    }

    @Before
    @After
    public void freshData() throws Exception {
        // ShareAction.shares records each share made; clearing it lets the test assert exactly
        // one.
        ShareAction.shares.clear();
    }

    @Test
    public void articlesLoadPageByPageAndOpenToShare() throws Exception {
        MainActivity main = app.launch(MainActivity.class);
        app.run(500);
        main.findViewById(R.id.homepage_rl_jiankangzixun).performClick();
        HealthInfoActivity list = app.runUntil(HealthInfoActivity.class);
        app.run(1000);
        XListView listView = list.findViewById(R.id.listView);
        // The first request asks for page "1", and 10 data rows are shown once header and footer
        // are taken off.
        assertEquals("1", server.last("article/article_list").get("page"));
        assertEquals(10, listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount());

        // Clicking the footer view loads the next page, and 资讯12 then appears.
        listView.footerView.performClick();
        app.run(1000);
        AppDriver.print(list);
        assertEquals("2", server.last("article/article_list").get("page"));
        List<String> texts = AppDriver.texts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("资讯12"));
        assertEquals(12, listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount());
        assertEquals("体检须知", ((android.widget.TextView) list.findViewById(R.id.title_tv)).getText().toString());

        // 第 12 行 (第二页的最后一篇)
        listView.performItemClick(null, 12, 0);
        // Position 12 counts the header, so it opens the last article; the detail web view must
        // load that article's url.
        HealthInfoDetailActivity detail = app.runUntil(HealthInfoDetailActivity.class);
        WebView web = detail.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/article/12", shadowOf(web).getLastLoadedUrl());
        detail.findViewById(R.id.share_bt).performClick();
        // One share click records one share with the article's title and url, and toasts success.
        assertEquals(1, ShareAction.shares.size());
        assertEquals("资讯12", ShareAction.shares.get(0).title);
        assertEquals("http://127.0.0.1/article/12", ShareAction.shares.get(0).targetUrl);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachNoticeIdOpensItsPageAndTitle() throws Exception {
        // The two arrays are paired by index: notice id n uses pages[n - 1] and titles[n - 1].
        String[] pages = {"checkup_notice", "coupon_notice", "voucher_notice", "score_rules", "privacy", "report_account"};
        String[] titles = {"体检须知", "优惠券使用规则", "代金券使用规则", "积分说明", "隐私说明", "体检报告账号说明"};
        for (int id = 1; id <= 6; id++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class).putExtra("notice_id", id);
            NoticeActivity notice = app.launch(NoticeActivity.class, intent);
            assertEquals(titles[id - 1], ((android.widget.TextView) notice.findViewById(R.id.title_tv)).getText().toString());
            // Only the url's ending is checked, so the base location of the notice pages may vary.
            assertTrue(shadowOf((WebView) notice.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/data/" + pages[id - 1] + ".html"));
        }
    }
}
