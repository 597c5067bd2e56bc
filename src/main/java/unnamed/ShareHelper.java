/*
 * Builds a share action with title, text, image and target link, and shows the share library's
 * picker limited to the five entries in platforms. Success, failure or cancel is reported as a
 * toast. The two public methods differ only in how the image is wrapped, from a URL string or a
 * Bitmap, before the common doShare path.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareHelper {

    private Context context;
    /**
     * The picker lists the targets in this order.
     */
    final  SHARE_MEDIA[] platforms   = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA
    };
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    public ShareHelper(Context context) {
        this.context = context;
        // Sets a static dialog in the share library's Config, so each new ShareHelper replaces the
        // dialog set by the previous instance.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍等...");
        Config.dialog = progressDialog;
    }

    public void share(String title, String desc, String imageUrl, String targetUrl) {
        UMImage image = new UMImage(context, imageUrl);
        doShare(title, desc, image, targetUrl);
    }

    public void shareWithBitmap(String title, String desc, Bitmap image, String targetUrl) {
        UMImage shareImage = new UMImage(context, image);
        doShare(title, desc, shareImage, targetUrl);
    }

    private void doShare(String title, String desc, UMImage hm, String targetUrl){
        if(TextUtils.isEmpty(targetUrl)){

        }
        // The context must be an Activity because it is cast for ShareAction; any other Context
        // throws ClassCastException.
        ShareAction action = new ShareAction((Activity) context).setDisplayList(platforms).withText(desc).withTitle(title).withTargetUrl(targetUrl)
                .withMedia(hm).setListenerList(shareListener);
        action.open();
    }
}
