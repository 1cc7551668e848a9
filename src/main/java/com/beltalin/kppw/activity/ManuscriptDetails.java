/*
 * Shows one submitted work: onCreate reads "work_id" and "uid" from the launching intent, fetches
 * the work's details into workMap through ManuscriptDP, and ViewInit binds that map to the header,
 * avatar, text fields, up to three preview images and a grid of attached files. Preview images are
 * downloaded into the external-storage directory kppw/cache and decoded from there, and tapping
 * one opens that cached file in an external viewer. The two buttons send a win-bid value of "0" or
 * "1" for the work while its status is "0". The activity stays registered with EventBus from
 * onCreate to onDestroy and closes itself on a TestEvent whose isManu_add is true.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beltalin.kppw.R;
import com.beltalin.kppw.adapter.MDGridViewAdapter;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.dataprocess.ManuscriptDP;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.uploadimage.CircleTransform;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ManuscriptDetails extends Activity {
    FinalDb db;
    List<UserBean> users;
    Intent intent;
    /**
     * strWordId holds the "work_id" extra and keys both the details fetch and putWinBid; uid holds
     * the "uid" extra and is compared with the locally stored user name to decide whether the
     * buttons show.
     */
    String strWordId, uid;
    /**
     * Filled once in onCreate and read by string key everywhere else; ViewInit calls toString on
     * "avatar", "nickname", "applauseRate", "complete" and "desc", so a missing one throws
     * NullPointerException during setup.
     */
    Map<String, Object> workMap;
    ImageView imgBack, imgAvatar;
    TextView textName, textApplauseRate, textTitle, textComplete, textDesc;
    Button button1, button2;
    ImageView imageView2, imageView3, imageView4;
    private GridView gridView;
    /**
     * Shared by the back image and both buttons and dispatched on view id, so a new clickable view
     * needs its own case here as well as a setOnClickListener call.
     */
    OnClickListener listener = new OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.button1:
                    // Re-checks the same status condition ViewInit uses to hide the buttons; a
                    // missing "status" entry makes equals throw NullPointerException.
                    if (workMap.get("status").equals("0")) {
                        ManuscriptDP.putWinBid(strWordId, "0", ManuscriptDetails.this);
                    }
                    break;
                case R.id.button2:
                    if (workMap.get("status").equals("0")) {
                        ManuscriptDP.putWinBid(strWordId, "1", ManuscriptDetails.this);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so every later step is covered; since the thread policy's only
        // penalty is logging, detected disk or network work on the main thread is logged, not
        // thrown.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        // Unlike the thread policy, this VM policy also has penaltyDeath, so a leaked SQLite
        // object ends the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.manuscript_details);
        gridView = (GridView) findViewById(R.id.md_gridview);
        strWordId = getIntent().getStringExtra("work_id");
        uid = getIntent().getStringExtra("uid");

        // Called synchronously on the main thread, and must run before ViewInit because every view
        // is filled from this map.
        workMap = ManuscriptDP.getWorkDetails(strWordId, this);
        // The casts to String throw ClassCastException if the map holds any other type for these
        // keys.
        Log.e("workMap.get(status)", (String) workMap.get("status"));
        Log.e("workMap.get(agreeStatus)", (String) workMap.get("agreeStatus"));
        Log.e("workMap.get(taskStatus)", (String) workMap.get("taskStatus"));


        ViewInit();

        // Paired with the unregister in onDestroy; until then onEvent can close the activity.
        EventBus.getDefault().register(this);

    }

    /**
     * Looks up every view first, then binds workMap; the image section sits in its own try so a
     * failure there still lets the text, buttons and grid be set up.
     */
    private void ViewInit() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        textTitle = (TextView) findViewById(R.id.header_title);
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        textName = (TextView) findViewById(R.id.text_name);
        textApplauseRate = (TextView) findViewById(R.id.text_applauseRate);
        textComplete = (TextView) findViewById(R.id.text_complete);
        textDesc = (TextView) findViewById(R.id.text_desc);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        imageView2 = (ImageView) findViewById(R.id.ImageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        try {
            String file = (String) workMap.get("file");
            // The "file" value is underscore-separated file names, e.g. "a.png_b.png" splits into
            // two names, so imageView2 and imageView3 become visible and imageView4 stays as the
            // layout defines it; four or more parts match no branch and show no preview.
            final String[] imgstr = file.split("_");
            // Each branch shows one view per name, starts that name's download, and makes a tap
            // open the cached copy, so a tap before the download finishes does nothing.
            if (imgstr.length == 1) {
                imageView2.setVisibility(View.VISIBLE);
                final String img1 = imgstr[0];
                getImage(imageView2, img1);
                imageView2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        viewimg(img1);
                    }
                });

            } else if (imgstr.length == 2) {
                imageView2.setVisibility(View.VISIBLE);
                imageView3.setVisibility(View.VISIBLE);
                final String img1 = imgstr[0];
                getImage(imageView2, img1);
                imageView2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        viewimg(img1);
                    }
                });
                final String img2 = imgstr[1];
                getImage(imageView3, img2);
                imageView3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        viewimg(img2);
                    }
                });
            } else if (imgstr.length == 3) {
                imageView2.setVisibility(View.VISIBLE);
                imageView3.setVisibility(View.VISIBLE);
                imageView4.setVisibility(View.VISIBLE);
                final String img1 = imgstr[0];
                getImage(imageView2, img1);
                imageView2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        viewimg(img1);
                    }
                });
                final String img2 = imgstr[1];
                getImage(imageView3, img2);
                imageView3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        viewimg(img2);
                    }
                });
                final String img3 = imgstr[2];
                getImage(imageView4, img3);
                imageView4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        viewimg(img3);
                    }
                });


            }
        } catch (Exception e) {
            // Catches anything from the image section, such as a missing "file" entry making split
            // throw, and only prints it.
            e.printStackTrace();
        }
        textTitle.setText("任务截图");
        // The drawable is shown while loading and again if the avatar URL fails, and the loaded
        // image passes through CircleTransform.
        Glide.with(this).load(workMap.get("avatar").toString()).placeholder(R.drawable.erha)
                .error(R.drawable.erha).transform(new CircleTransform(this)).into(imgAvatar);
        textName.setText(workMap.get("nickname").toString());
        textApplauseRate.setText(workMap.get("applauseRate").toString());
        textComplete.setText(workMap.get("complete").toString());
        textDesc.setText(workMap.get("desc").toString());

        imgBack.setOnClickListener(listener);

        button1.setOnClickListener(listener);
        button2.setOnClickListener(listener);


        // Opens the local database named by the db_name string resource and reads all UserBean
        // rows on the main thread; only the first row's user name is compared with uid.
        db = FinalDb.create(this, getResources().getString(R.string.db_name));
        users = db.findAll(UserBean.class);
        // The accept/reject buttons stay visible only while the work's status is "0" and the uid
        // passed in the intent matches the first locally stored user, so an empty user table hides
        // them. A missing "uid" extra makes uid.equals throw.
        if (!workMap.get("status").equals("0") || users.isEmpty() || !uid.equals(users.get(0).getUserName())) {
            button1.setVisibility(View.INVISIBLE);
            button2.setVisibility(View.INVISIBLE);
        }

        // Unchecked cast: a "fileList" value of any other type throws ClassCastException here.
        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) workMap.get("fileList");
        gridView.setAdapter(new MDGridViewAdapter(this, list));

        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Grid items are maps whose "file" value is a name looked up in the same cache
                // directory, so viewimg opens it only if a file of that name is already there.
                HashMap<String, Object> itemAtPosition = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
                String img1 = itemAtPosition.get("file").toString();
                viewimg(img1);
            }
        });


    }

    //将路径转换成bitmap
    public static Bitmap getLoacalBitmap(String url) {
        // Returns null when the file cannot be opened or decodeStream cannot decode it;
        // try-with-resources closes the stream on both paths.
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(url)) {
            bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void getImage(final ImageView imageView, String name) {
        // Creates the cache directory if needed, then downloads, e.g. name "a.png" goes from the
        // server address plus "uploads/a.png" to .../kppw/cache/a.png, the same path viewimg later
        // checks.
        String path = Environment.getExternalStorageDirectory() + "/kppw/cache/";
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        HttpUtils.download(ConfigInc.getServiceAdress(this) + "uploads/" + name, path + name,
                new HttpUtils.Callback() {
                    @Override
                    public void call(String path) {
                        // Decoding happens in the callback; only setImageBitmap is posted through
                        // runOnUiThread, since views must be changed on the UI thread, and a null
                        // bitmap leaves the view with no image.
                        final Bitmap img = getLoacalBitmap(path);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(img);
                            }
                        });

                    }
                });
    }

    /**
     * Opens only an existing regular file, so a name not yet downloaded, or a directory, is
     * ignored without feedback.
     */
    private void viewimg(String fileName) {
        String path = Environment.getExternalStorageDirectory() + "/kppw/cache/";
        File file = new File(path + fileName);
        if (file != null && file.isFile()) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "image/*");
            startActivity(intent);
        }
    }


    /**
     * Sets button1 from three status strings: with status "0" it only hides the button; with
     * status "1", agreeStatus picks a table and taskStatus picks the label within it, e.g.
     * agreeStatus "2" with taskStatus "10" matches no listed value and gets the final else label.
     */
    protected void btnViewShow() {

        if (workMap.get("status").equals("0")) {
            // Parses taskStatus as a number, so a non-numeric value throws NumberFormatException;
            // e.g. "6" gives 6 > 5 and the button is GONE, freeing its layout space, while "5"
            // keeps it.
            if (Integer.valueOf(workMap.get("taskStatus").toString()) > 5) {
                button1.setVisibility(View.GONE);
            }
        } else if (workMap.get("status").equals("1")) {
            if (workMap.get("agreeStatus").equals("0")) {
                // With agreeStatus "0", taskStatus "4", "5" and "6" share one label, "7" gets
                // another, and any other value leaves the text unchanged.
                if (workMap.get("taskStatus").equals("4")) {

                    button1.setText("公示中");

                } else if (workMap.get("taskStatus").equals("5")) {
                    button1.setText("公示中");

                } else if (workMap.get("taskStatus").equals("6")) {
                    button1.setText("公示中");

                } else if (workMap.get("taskStatus").equals("7")) {
                    button1.setText("等待交付");
                }
            } else if (workMap.get("agreeStatus").equals("1")) {
                if (workMap.get("taskStatus").equals("7")) {
                    button1.setText("协议交付");

                } else if (workMap.get("taskStatus").equals("9")) {
                    button1.setText("查看评论");
                } else if (workMap.get("taskStatus").equals("8")) {
                    button1.setText("给予评价");
                } else if (workMap.get("taskStatus").equals("11")) {
                    button1.setText("维权中");
                } else {
                    button1.setText("已结束");
                }

            } else if (workMap.get("agreeStatus").equals("2")) {
                if (workMap.get("taskStatus").equals("7")) {
                    button1.setText("给予评价");
                } else if (workMap.get("taskStatus").equals("9")) {
                    button1.setText("查看评论");
                } else if (workMap.get("taskStatus").equals("8")) {
                    button1.setText("等待评价");
                } else if (workMap.get("taskStatus").equals("11")) {
                    button1.setText("维权中");
                } else {

                    button1.setText("已结束");
                }

            } else if (workMap.get("agreeStatus").equals("3")) {
                // agreeStatus "3" sets one label whatever taskStatus is.
                button1.setText("维权中");
            }

        }
    }

    /**
     * Acts on the same status fields as btnViewShow: status "0" either hides button1 (taskStatus
     * above 5) or sends win-bid "0"; status "1" opens ManuscriptDelivery for every agreeStatus
     * except "0".
     */
    protected void caozuo() {
        if (workMap.get("status").equals("0")) {
            if (Integer.valueOf(workMap.get("taskStatus").toString()) > 5) {
                button1.setVisibility(View.GONE);
            } else {
                ManuscriptDP.putWinBid(strWordId, "0", ManuscriptDetails.this);
            }
        } else if (workMap.get("status").equals("1")) {
            if (workMap.get("agreeStatus").equals("0")) {
                workMap.get("taskStatus").equals("7");
            } else if (workMap.get("agreeStatus").equals("1")) {
                intent = new Intent(ManuscriptDetails.this, ManuscriptDelivery.class);
                // The extras take "uid" from workMap, not from the launching intent, and each
                // toString needs its key present, so a missing "task_id", "taskName" or other
                // value throws before the activity starts.
                intent.putExtra("task_id", workMap.get("task_id").toString());
                intent.putExtra("uid", workMap.get("uid").toString());
                intent.putExtra("work_id", strWordId);
                intent.putExtra("work_Status", workMap.get("agreeStatus").toString());
                intent.putExtra("task_Status", workMap.get("taskStatus").toString());
                intent.putExtra("task_title", workMap.get("taskName").toString());
                intent.putExtra("pic", workMap.get("avatar").toString());
                startActivity(intent);
            } else {
                intent = new Intent(ManuscriptDetails.this, ManuscriptDelivery.class);
                intent.putExtra("task_id", workMap.get("task_id").toString());
                intent.putExtra("uid", workMap.get("uid").toString());
                intent.putExtra("work_id", strWordId);
                intent.putExtra("work_Status", workMap.get("agreeStatus").toString());
                intent.putExtra("task_Status", workMap.get("taskStatus").toString());
                intent.putExtra("task_title", workMap.get("taskName").toString());
                intent.putExtra("pic", workMap.get("avatar").toString());
                startActivity(intent);
            }
        }
    }

    /**
     * EventBus's default thread mode delivers on the posting thread, so finish() runs on whatever
     * thread posted the TestEvent.
     */
    @Subscribe
    public void onEvent(TestEvent event) {
        if (event.isManu_add() == true) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, EventBus would keep a reference to the destroyed activity and could still
        // call onEvent on it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here must match the one given to onPageEnd in onPause for the two
        // calls to pair up as one page visit.
        MobclickAgent.onPageStart("稿件详情"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("稿件详情"); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

}
