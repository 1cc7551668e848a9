/*
 * Shows one shop's details page. onCreate puts a ShopDetailWork fragment into frame1, loads the
 * stored users, reads the shop id from the launching intent, and fetches the shop fields and the
 * collection status through ShopDetailDP; initView then fills the views. A non-empty user table
 * counts as logged in, both for toggling the collection and for opening Hire. intStatus is shared
 * by initView and Addcollection to keep the collection icon in step with the last add or delete.
 * The shop background is downloaded on an AsyncTask and applied to lyBg.
 */
package com.beltalin.kppw.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.beltalin.kppw.R;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.dataprocess.ShopDetailDP;
import com.beltalin.kppw.utils.StrFormat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class ShopDetail extends FragmentActivity {
    ImageView imgBack, imgColl, imgPic;// 收藏按钮
    FinalDb db;
    TextView tvName, tvCate, tvCity, tvTitle; // 顶部标题
    Button btGuYong;

    /**
     * Fields read from this map are shop_name, shop_pic, cate_name, city_name and shop_bg for
     * display, and uid and username for the Hire intent.
     */
    Map<String, String> shopMap;
    /**
     * Read once in onCreate; both login checks use this snapshot and never query the database
     * again.
     */
    List<UserBean> users;
    /**
     * Only 0 is tested anywhere, so any other value is treated as already collected and shows the
     * pressed icon.
     */
    int intStatus;// 0收藏 1取消
    String strShopId;
    LinearLayout lyBg;
    Intent intent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.shop_details);
        // The fragment is attached first and reads shopId from this activity's intent by itself.
        // commitAllowingStateLoss does not throw if the state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame1, new ShopDetailWork()).commitAllowingStateLoss();
        db = FinalDb.create(this, getResources().getString(R.string.db_name));// 初始化数据库
        users = db.findAll(UserBean.class);
        strShopId = getIntent().getStringExtra("shopId");
        // shopMap and intStatus must both be set before initView, which reads them to fill the
        // views and pick the icon.
        shopMap = ShopDetailDP.getShopDetails(strShopId, this);
        intStatus = ShopDetailDP.collectStatus(strShopId, this);
        initView();
    }

    private void initView() {
        tvName = (TextView) findViewById(R.id.tx_name);
        imgPic = (ImageView) findViewById(R.id.img_pic);
        tvCate = (TextView) findViewById(R.id.tx_cate);
        tvCity = (TextView) findViewById(R.id.tv_city);
        lyBg = (LinearLayout) findViewById(R.id.ly_bg);
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvTitle = (TextView) findViewById(R.id.header_title);
        imgColl = (ImageView) findViewById(R.id.img_task_collection);
        btGuYong = (Button) findViewById(R.id.btn_task_tougao);

        tvName.setText(shopMap.get("shop_name"));
        // The erha drawable is shown while the image loads and also when loading fails.
        Glide.with(this).load(shopMap.get("shop_pic"))
                .placeholder(R.drawable.erha)
                .error(R.drawable.erha)
                .into(imgPic);
        tvCate.setText("服务范围:" + shopMap.get("cate_name"));
        tvCity.setText(shopMap.get("city_name"));
        tvTitle.setText("店铺详情");
        // The background download starts only when StrFormat.formatStr accepts the shop_bg value;
        // otherwise lyBg keeps its layout background.
        if (StrFormat.formatStr(shopMap.get("shop_bg"))) {
            new DownloadImageTask().execute(shopMap.get("shop_bg"));
        }
        if (intStatus == 0) {
            imgColl.setImageResource(R.drawable.ic_sc_normal);
        } else {
            imgColl.setImageResource(R.drawable.ic_sc_pressed);
        }
        imgBack.setOnClickListener(listener);
        imgColl.setOnClickListener(listener);
        btGuYong.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_task_collection:
                    Addcollection();
                    break;
                case R.id.btn_task_tougao:
                    // Hire gets the shop owner's uid and username, with the service id, title and
                    // content passed as empty strings.
                    if (users.size() > 0) {
                        intent = new Intent(ShopDetail.this, Hire.class);
                        intent.putExtra("uid", shopMap.get("uid"));
                        intent.putExtra("username", shopMap.get("username"));
                        intent.putExtra("srevice_id", "");
                        intent.putExtra("title", "");
                        intent.putExtra("content", "");
                        startActivity(intent);
                    } else {
                        Toast.makeText(ShopDetail.this, "您还未登陆，请先登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 收藏/取消收藏
     */
    protected void Addcollection() {
        if (users.size() > 0) {//是否登陆
            // The icon and intStatus flip locally before the add or delete call, and the result of
            // that call is not checked. A tap at status 0 moves it to 1, and the next tap moves it
            // back to 0.
            if (intStatus == 0) {
                imgColl.setImageResource(R.drawable.ic_sc_pressed);
                intStatus = 1;
                ShopDetailDP.addShopFocus(strShopId, this);
            } else {
                imgColl.setImageResource(R.drawable.ic_sc_normal);
                intStatus = 0;
                ShopDetailDP.delShopFocus(strShopId, this);

            }
        } else {
            Toast.makeText(ShopDetail.this, "您还未登陆，请先登录", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 背景
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {
        @Override
        protected Drawable doInBackground(String... urls) {
            // Only the first URL is used; the task is started with exactly one.
            return loadImageFromNetwork(urls[0]);
        }

        /**
         * Runs on the UI thread. result is null when the download or decode failed, and passing
         * null removes lyBg's background.
         */
        protected void onPostExecute(Drawable result) {
            lyBg.setBackgroundDrawable(result);
        }
    }

    /**
     * try-with-resources closes the stream. An IOException is logged and leaves drawable null, and
     * so does a stream that createFromStream cannot decode.
     */
    private Drawable loadImageFromNetwork(String imageUrl) {
        Drawable drawable = null;
        try (InputStream in = new URL(imageUrl).openStream()) {
            drawable = Drawable.createFromStream(in, null);
        } catch (IOException e) {
            Log.d("skythinking", e.getMessage());
        }
        if (drawable == null) {
            Log.d("skythinking", "null drawable");
        } else {
            Log.d("skythinking", "not null drawable");
        }
        return drawable;
    }

}
