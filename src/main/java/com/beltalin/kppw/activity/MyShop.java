/*
 * Shows the user's shop from a JSON string passed in the "shopinfo" intent extra and lets the user
 * change the shop's background and its open or closed status. onCreate calls initView, which binds
 * the views, parses the JSON into the text fields, the Glide background, the status icon and
 * goodCommentRate, and sets the click listener on five views. Tapping the background opens a popup
 * that starts the camera or the gallery. Either result is sent to ClipActivity, and the clipped
 * file is shown and passed to MyShopDP.saveShopBg. The camera file name lives in photoSaveName,
 * which is kept across recreation so the photo can be found again.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beltalin.kppw.R;
import com.beltalin.kppw.control.CircleProgressView;
import com.beltalin.kppw.dataprocess.MyShopDP;
import com.beltalin.kppw.dataprocess.TestData;
import com.beltalin.kppw.headimage.ClipActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的店铺
 *
 */
public class MyShop extends Activity {
    /**
     * Request codes for startActivityForResult; each must differ from the others because
     * onActivityResult routes on them alone.
     */
    public static final int IMAGE_COMPLETE = 2;// 结果
    public static final int PHOTOZOOM = 0; // 相册
    public static final int PHOTOTAKE = 1; // 拍照
    public static final int CROPREQCODE = 3;
    TextView tvTitle, tvName, tvCate, tvGoodCount, tvHire, tvGoodSold, tvServiceSold, tvContent;
    private CircleProgressView mCircleBar;
    ImageView imgBg, imgChange, imgBack;
    /**
     * photoSavePath ends in a slash, so photoSavePath + photoSaveName gives the full camera file
     * path.
     */
    private String photoSaveName, photoSavePath;
    /**
     * Path of the uncropped image that is handed to ClipActivity.
     */
    private String path;
    /**
     * Path of the clipped image that ClipActivity returns; it is shown and then saved.
     */
    private String bgPath;
    private LayoutInflater layoutInflater;
    /**
     * Built on the first background tap and reused after that.
     */
    private PopupWindow popWindow;
    /**
     * 选图弹窗控件区
     **/
    private TextView photograph, albums;
    private LinearLayout cancel;
    Intent intent;
    /**
     * shopStatus holds the server's "status" value; "1" shows the open icon and any other value
     * shows the closed one.
     */
    String strShopInfo, shopStatus;
    JSONObject json;
    int goodCommentRate;
    LinearLayout lyOrder, lySet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_shop);
        strShopInfo = getIntent().getStringExtra("shopinfo");
        initView();
        // Recreated while the camera ran: the photo is in the file named before, not in a new one.
        if (savedInstanceState != null) {
            photoSaveName = savedInstanceState.getString("photoSaveName");
        }
        // goodCommentRate is set while parsing the shop JSON in initView, so this call must come after
        // initView; on a parse failure it stays 0.
        mCircleBar.setProgress(goodCommentRate);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoSaveName", photoSaveName);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.header_title);
        tvName = (TextView) findViewById(R.id.tv_shop_name);
        tvCate = (TextView) findViewById(R.id.tv_shop_cate);
        tvGoodCount = (TextView) findViewById(R.id.tv_shop_good);
        tvHire = (TextView) findViewById(R.id.tv_shop_hire);
        tvGoodSold = (TextView) findViewById(R.id.tv_shop_soldgood);
        tvServiceSold = (TextView) findViewById(R.id.tv_shop_soldservice);
        tvContent = (TextView) findViewById(R.id.tv_shop_content);
        mCircleBar = (CircleProgressView) findViewById(R.id.circleProgressbar);
        imgBg = (ImageView) findViewById(R.id.img_bg);
        imgChange = (ImageView) findViewById(R.id.img_change);
        imgBack = (ImageView) findViewById(R.id.img_back);
        lyOrder = (LinearLayout) findViewById(R.id.ly_order);
        lySet = (LinearLayout) findViewById(R.id.ly_set);
        // The cache directory is created here so that the camera has an existing folder to write
        // its output file into.
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // 暂存路径
        File dir = new File(Environment.getExternalStorageDirectory(), "kppw/cache/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        photoSavePath = Environment.getExternalStorageDirectory()
                + "/kppw/cache/";
        // Initial name only: each camera launch replaces it, and onCreate replaces it again with
        // the saved name after a recreation.
        photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";

        try {
            json=new JSONObject(strShopInfo);
            Log.e("shopStatus",""+json);
            tvName.setText(json.getString("shop_name"));
            // cate_name is itself the text of a JSON array, such as ["a","b"], which shows as
            // "a/b". An empty array shows the raw text, and four or more entries leave the view
            // unchanged. If the text is not an array, the JSONException skips every field after
            // this one.
            JSONArray jArray = new JSONArray(json.getString("cate_name"));
            if (jArray.length() == 0) {
                tvCate.setText(json.getString("cate_name"));
            } else if (jArray.length() == 1) {
                tvCate.setText(jArray.get(0).toString());
            } else if (jArray.length() == 2) {
                tvCate.setText(jArray.get(0).toString() + "/"
                        + jArray.get(1).toString());
            } else if (jArray.length() == 3) {
                tvCate.setText(jArray.get(0).toString() + "/"
                        + jArray.get(1).toString() + "/"
                        + jArray.get(2).toString());
            }
            tvGoodCount.setText("上架商品：" + json.getString("goods_num"));
            tvHire.setText("接受雇佣：" + json.getString("employ_num"));
            tvGoodSold.setText("已售作品：" + json.getString("sale_goods_num"));
            tvServiceSold.setText("已售服务：" + json.getString("service_num"));
            tvContent.setText(json.getString("shop_desc"));
            // The same drawable is used while loading and on failure, so a missing or bad shop_bg
            // URL still shows an image.
            Glide.with(MyShop.this).load(json.getString("shop_bg")).placeholder(R.drawable.erha).error(R.drawable.erha).into(imgBg);
            shopStatus=json.getString("status");
            // A rate such as "98.5" shows as 98; an empty or missing rate as 0.
            goodCommentRate= (int) json.optDouble("good_comment_rate");
            if (shopStatus.equals("1")){
                imgChange.setImageDrawable(getResources().getDrawable(R.drawable.ic_shop_open));
            }else{
                imgChange.setImageDrawable(getResources().getDrawable(R.drawable.ic_shop_close));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tvTitle.setText("我的店铺");
        imgBack.setOnClickListener(listener);
        imgBg.setOnClickListener(listener);
        imgChange.setOnClickListener(listener);
        lyOrder.setOnClickListener(listener);
        lySet.setOnClickListener(listener);
    }

    /**
     * One listener serves back, background, status, orders and settings, and dispatches on the
     * view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_bg:
                    showPopupWindow(MyShop.this.imgBg);
                    break;
                case R.id.img_change:
                    // The icon and local status flip right after changeShopStatus is called,
                    // without waiting for its outcome. "1" becomes "2", and anything else,
                    // including null after a parse failure, becomes "1".
                    if ("1".equals(shopStatus)) {
                        MyShopDP.changeShopStatus(MyShop.this);
                        shopStatus="2";
                        imgChange.setImageDrawable(getResources().getDrawable(R.drawable.ic_shop_close));
                    }else{
                        MyShopDP.changeShopStatus(MyShop.this);
                        shopStatus="1";
                        imgChange.setImageDrawable(getResources().getDrawable(R.drawable.ic_shop_open));
                    }
                    break;
                case R.id.ly_order:
                    intent=new Intent(MyShop.this,MyOrderSale.class);
                    startActivity(intent);
                    break;
                case R.id.ly_set:
                    intent=new Intent(MyShop.this,ShopSet.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    //选择图片弹窗
    private void showPopupWindow(View parent) {
        // initPop attaches the button handlers only to the view that is inflated here, so the
        // window and its handlers are created together once.
        if (popWindow == null) {
            View view = layoutInflater.inflate(R.layout.pop_select_photo,
                    null);
            popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPop(view);
        }

        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A non-null background is what lets PopupWindow close on outside touches and the back key
        // on older Android versions.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void initPop(View view) {
        photograph = (TextView) view.findViewById(R.id.photograph);
        albums = (TextView) view.findViewById(R.id.albums);
        cancel = (LinearLayout) view.findViewById(R.id.cancel);

        photograph.setOnClickListener(new View.OnClickListener() {// 相机

            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
                // A fresh millisecond name for each shot keeps an earlier photo from being
                // overwritten. It is stored in the field so that the PHOTOTAKE result and
                // onSaveInstanceState can find the file.
                photoSaveName = String.valueOf(System.currentTimeMillis())
                        + ".png";
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri = Uri.fromFile(new File(photoSavePath,
                        photoSaveName));
                openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, PHOTOTAKE);
            }
        });

        albums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 相册
                popWindow.dismiss();
                Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                openAlbumIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(openAlbumIntent, PHOTOZOOM);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 取消
                popWindow.dismiss();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results stop here. The camera case does not read data, because the
        // image is written to the file named in EXTRA_OUTPUT.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PHOTOZOOM: // 相册
                Uri originalUri = data.getData(); // 获得图片的uri
                // The picker's content URI is turned into a file path, because ClipActivity is
                // given a path, not a URI.
                path = TestData.getRealFilePath(this, originalUri);
                Intent intent1 = new Intent(this, ClipActivity.class);
                intent1.putExtra("path", path);
                startActivityForResult(intent1, IMAGE_COMPLETE);
                break;
            case PHOTOTAKE: //拍照
                // Rebuilt from the stored directory and name, for example the cache folder plus
                // the millisecond name chosen when the camera was started.
                path = photoSavePath + photoSaveName;
                Intent intent = new Intent(this, ClipActivity.class);
                intent.putExtra("path", path);
                startActivityForResult(intent,IMAGE_COMPLETE);
                break;
            case IMAGE_COMPLETE: // 结果
                // The clipped file is decoded and shown at once, and the same path is passed to
                // saveShopBg for storing.
                bgPath = data.getStringExtra("path");
                Bitmap bitmap = MyShop.getLoacalBitmap(bgPath);
                imgBg.setImageBitmap(bitmap);
                MyShopDP.saveShopBg(bgPath,MyShop.this);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //从本地取得bitmap数据
    public static Bitmap getLoacalBitmap(String url) {
        // Returns null when the file cannot be opened; the stream is closed by try-with-resources
        // whether decoding succeeds or not.
        Bitmap bitmap=null;
        try (FileInputStream fis = new FileInputStream(url)) {
            bitmap=BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Encodes the whole bitmap as PNG into memory. PNG is lossless, so the quality value has no
     * effect on the output.
     */
    public byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();

    }
}
