/*
 * Shows the static protocol_delivery layout and reports page start, page end, resume and pause for
 * this screen to Umeng analytics through MobclickAgent.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.os.Bundle;

import com.beltalin.kppw.R;
import com.umeng.analytics.MobclickAgent;

public class ProtocolDelivery extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_delivery);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the two calls pair
        // up.
        MobclickAgent.onPageStart("ProtocolDelivery");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ProtocolDelivery");
        MobclickAgent.onPause(this);
    }
}
