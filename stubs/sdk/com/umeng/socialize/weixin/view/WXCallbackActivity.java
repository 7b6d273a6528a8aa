// Stand-in for the Umeng share SDK (not served here): the screen WeChat calls back after a share or
// login. WeChat is not on this machine, so nothing calls back; the screen just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
