/*
 * Drives real screens through the JobTest harness's app and server. Each test launches an activity
 * with the intent it needs, taps its share button, then reads the last entry in ShareAction's
 * static shares list. Expected values come either from the server's articles table or from the
 * intent extras themselves, and the article test also checks the platform and the toast.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.activity.HealthInfoActivity;
import com.zenlevio.app.haima.activity.HealthInfoDetailActivity;
import com.zenlevio.app.haima.activity.WebViewActivity;
import com.zenlevio.app.haima.net.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing: the article and the activity page go to the share client with their title, text,
 * image and link, and the result is told in a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends JobTest {

    @Test
    public void anArticleOpenedFromTheListIsSharedWithItsTitleSummaryCoverAndLink() throws Exception {
        Intent intent = new Intent(App.getInstance(), HealthInfoActivity.class);
        intent.putExtra("category_id", "1");
        // The launched list is the screen the article is opened from. app.run is called before the
        // list view is read and clicked.
        HealthInfoActivity list = app.launch(HealthInfoActivity.class, intent);
        app.run(1000);
        ListView articles = (ListView) list.findViewById(R.id.listView);
        // Position 1 of the list is expected to open the article stored first in the articles
        // table, whose fields are compared below.
        articles.performItemClick(null, 1, 0);
        HealthInfoDetailActivity detail = app.runUntil(HealthInfoDetailActivity.class);

        detail.findViewById(R.id.share_bt).performClick();
        JsonObject article = server.table("articles").get(0).getAsJsonObject();
        // shares is static and may still hold earlier tests' entries, so only the last one is
        // taken as this tap's share.
        ShareAction shared = ShareAction.shares.get(ShareAction.shares.size() - 1);
        assertEquals(article.get("title").getAsString(), shared.title);
        assertEquals(article.get("summary").getAsString(), shared.text);
        assertEquals(article.get("cover_pic").getAsString(), shared.media.url);
        assertEquals(article.get("url").getAsString(), shared.targetUrl);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anActivityPageSharesItsLinkMarkedAsShared() throws Exception {
        // The extras the home screen's activity dialog opens the page with.
        Intent intent = new Intent(App.getInstance(), WebViewActivity.class);
        // The link comes in with share=0, and the shared link must carry share=1. The title, text
        // and image URL pass through unchanged.
        intent.putExtra("prize_url", "http://127.0.0.1/activity/1?share=0");
        intent.putExtra("title", "新用户体检优惠");
        intent.putExtra("text", "首单立减50元");
        intent.putExtra("imageUrl", "http://127.0.0.1/img/act1.png");
        intent.putExtra("show_share", true);
        WebViewActivity page = app.launch(WebViewActivity.class, intent);

        page.findViewById(R.id.share_bt).performClick();
        ShareAction shared = ShareAction.shares.get(ShareAction.shares.size() - 1);
        assertEquals("新用户体检优惠", shared.title);
        assertEquals("首单立减50元", shared.text);
        assertEquals("http://127.0.0.1/img/act1.png", shared.media.url);
        assertEquals("http://127.0.0.1/activity/1?share=1", shared.targetUrl);
    }
}
