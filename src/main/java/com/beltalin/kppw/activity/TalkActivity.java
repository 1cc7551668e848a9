/*
 * Shows the talk_activity layout and has no logic of its own. onResume and onPause report page
 * start and end, and session resume and pause, to MobclickAgent under the name "TalkActivity" in
 * matching pairs.
 */
package com.beltalin.kppw.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.beltalin.kppw.R;
import com.umeng.analytics.MobclickAgent;

public class TalkActivity extends FragmentActivity {
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.talk_activity);
    }
    public  void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("TalkActivity");
        MobclickAgent.onResume(this);
    }

    public  void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("TalkActivity");
        MobclickAgent.onPause(this);
    }
}
