/*
 * Stand-in for the Umeng share SDK's settings (com.umeng.socialize.Config): the dialog shown while
 * a share runs.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    public static Dialog dialog;
}
