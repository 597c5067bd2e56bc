/*
 * Reuses the Umeng Weibo share callback activity under this package, unchanged.
 */
package com.zenlevio.app;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
