/*
 * Shows a task summary before publishing and lets the user save it as a draft or pay for it.
 * onCreate reads the task fields from the intent, and ViewInit fills the views, computes the total
 * and loads up to four pictures; then the activity registers on EventBus. One click listener
 * serves the page buttons and the views of both dialogs, dispatching by id. button2 opens a
 * payment-method dialog: balance payment opens a password dialog whose confirm calls
 * bountyByBalance, Alipay runs PayTask on a thread and reports through mHandler, and WeChat builds
 * a PayReq from server JSON. Saving a draft or a successful Alipay payment posts a TestEvent with
 * istaskrelease set, which closes every subscribed TaskBill, this one included.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.beltalin.kppw.R;
import com.beltalin.kppw.alipay.PayResult;
import com.beltalin.kppw.dataprocess.TaskDP;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.StrFormat;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class TaskBill extends Activity {
    TextView taskTitle, taskDesc, taskBounty, taskWorker, taskCityname, textTitle,
            taskTotal;
    ImageView imgBack;
    Button button1, button2;

    LinearLayout layout1;
    LinearLayout layout2;
    LinearLayout layout3;
    /**
     * dialog is the payment-method chooser and dialog1 the password dialog; the listener cancels
     * each by these fields.
     */
    Dialog dialog, dialog1;

    /**
     * quxiao closes the password dialog and queding submits the password, both through the shared
     * listener.
     */
    Button quxiao, queding;

    EditText mPetPwd;

    Intent intent;
    /**
     * Task fields are copied from the launching intent in onCreate. taskId is assigned only in
     * payType1 and read by the password confirm branch.
     */
    String id, Title, Desc, Bounty, Worker, Cityname, file_id, taskId, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_bill);
        // The only user of this API object is payType3, which sends its PayReq through it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        intent = getIntent();
        id = intent.getStringExtra("id");
        Title = intent.getStringExtra("title");
        Desc = intent.getStringExtra("desc");
        Bounty = intent.getStringExtra("bounty");
        Worker = intent.getStringExtra("worker_num");
        Cityname = intent.getStringExtra("district");
        file_id = intent.getStringExtra("picture");
        type = intent.getStringExtra("type_id");

        ViewInit();

        // Paired with the unregister in onDestroy; while registered, this activity also receives
        // the TestEvent posts it makes itself.
        EventBus.getDefault().register(this);
    }

    private void ViewInit() {
        textTitle = (TextView) findViewById(R.id.header_title);
        imgBack = (ImageView) findViewById(R.id.img_back);
        taskTitle = (TextView) findViewById(R.id.text_task_title);
        taskDesc = (TextView) findViewById(R.id.text_task_desc);
        taskBounty = (TextView) findViewById(R.id.text_task_bounty);
        taskWorker = (TextView) findViewById(R.id.text_task_count);
        taskCityname = (TextView) findViewById(R.id.text_task_city);
        taskTotal = (TextView) findViewById(R.id.text_task_bbbb);
        textTitle.setText("任务清单");

        taskTitle.setText(Title);
        taskDesc.setText(Desc);
        taskBounty.setText(Bounty + " 元");
        taskWorker.setText(Worker);
        taskCityname.setText(Cityname);

        // Bounty and Worker must be plain integer strings, or parseInt throws
        // NumberFormatException. For example, Bounty "50" and Worker "3" show "150 元". The product
        // is computed in int.
        int total = Integer.parseInt(Bounty) * Integer.parseInt(Worker);
        taskTotal.setText(total + " 元");

        // Only type "1" or "2" checks a radio button; any other value leaves both as the layout
        // defines them.
        if ("1".equals(type)) {
            RadioButton r = (RadioButton) findViewById(R.id.type1);
            r.setChecked(true);
        }
        if ("2".equals(type)) {
            RadioButton r = (RadioButton) findViewById(R.id.type2);
            r.setChecked(true);
        }

        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);

        ImageView img1 = (ImageView) findViewById(R.id.img_manuAdd_1);
        ImageView img2 = (ImageView) findViewById(R.id.img_manuAdd_2);
        ImageView img3 = (ImageView) findViewById(R.id.img_manuAdd_3);
        ImageView img4 = (ImageView) findViewById(R.id.img_manuAdd_4);


        // file_id holds picture names joined by "_". For example, "a.png_b.png" fills img1 and
        // img2 and leaves the other two alone, and names past the fourth are not shown.
        String[] pics = file_id.split("_");
        if (pics.length > 0) {
            setBitmap(pics[0], img1);
        }
        if (pics.length > 1) {
            setBitmap(pics[1], img2);
        }
        if (pics.length > 2) {
            setBitmap(pics[2], img3);
        }
        if (pics.length > 3) {
            setBitmap(pics[3], img4);
        }


        imgBack.setOnClickListener(listener);
        button1.setOnClickListener(listener);
        button2.setOnClickListener(listener);
    }

    /**
     * Returns the response stream, or null if any step throws, since the exception is only
     * printed. The connect timeout is 5000 ms, and the caller must close the stream.
     */
    private static InputStream openUrl(String url) {
        URL _url;
        InputStream inputStream = null;
        try {
            _url = new URL(url);
            HttpURLConnection con = (HttpURLConnection) _url.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(false);
            con.setConnectTimeout(5000);
            inputStream = con.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * The download runs on a new thread because Android forbids network access on the main thread.
     * The URL is the service address plus "uploads/" plus name.
     */
    private void setBitmap(final String name, final ImageView iv) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = openUrl(ConfigInc.getServiceAdress(TaskBill.this) + "uploads/" + name);
                    // The stream is decoded fully before it is closed; closing is skipped when
                    // openUrl returned null.
                    final Bitmap img = BitmapFactory.decodeStream(in);
                    if (in != null) {
                        in.close();
                    }

                    // Views may only be changed on the UI thread, so the decoded bitmap is handed
                    // over through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv.setImageBitmap(img);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_back:
                    TaskBill.this.finish();
                    break;

                case R.id.button1:
                    // The draft save ignores creationTask's return value, and the success toast is
                    // shown regardless.
                    TaskDP.creationTask(id, Title, Desc, Bounty, Worker, Cityname, file_id, type, TaskBill.this);
                    Toast.makeText(TaskBill.this, "草稿保存成功", Toast.LENGTH_SHORT).show();
                    // finish only schedules the close, so the event below is still posted and also
                    // closes any other subscribed TaskBill.
                    TaskBill.this.finish();
                    TestEvent event2 = new TestEvent();
                    event2.setIstaskrelease(true);
                    EventBus.getDefault().post(event2);
                    break;
                case R.id.button2:
                    payType();
                    break;

                case R.id.layout_pay_1:
                    payType1();
                    break;
                case R.id.layout_pay_2:
                    payType2();
                    break;
                case R.id.layout_pay_3:
                    payType3();
                    break;

                case R.id.button_quxiao:
                    // Only the dialog closes; the task already created in payType1 is kept.
                    dialog1.cancel();

                    break;
                case R.id.button_queding:
                    // bountyByBalance is called only when StrFormat.formatStr accepts the typed
                    // password, using the taskId set when the password dialog opened.
                    if (StrFormat.formatStr(mPetPwd.getText().toString())) {
                        TaskDP.bountyByBalance(taskId, 0, mPetPwd.getText().toString(), TaskBill.this);
                    } else {
                        Toast.makeText(TaskBill.this, "请输入支付密码", 2000).show();
                    }
                    break;
            }
        }
    };


    /**
     * Builds the payment-method dialog; its three rows reuse the activity listener, which tells
     * them apart by id.
     */
    protected void payType() {//选择支付方式
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pay_view, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Set after show() so the custom layout replaces the content that AlertDialog installs
        // when shown.
        dialog.getWindow().setContentView(layout);
        layout1 = (LinearLayout) layout.findViewById(R.id.layout_pay_1);
        layout2 = (LinearLayout) layout.findViewById(R.id.layout_pay_2);
        layout3 = (LinearLayout) layout.findViewById(R.id.layout_pay_3);

        layout1.setOnClickListener(listener);
        layout2.setOnClickListener(listener);
        layout3.setOnClickListener(listener);
    }


    protected void payType1() {//支付密码

        // The chooser closes first so that only the password dialog stays on screen.
        dialog.cancel();
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pwd_editview, null);
        dialog1 = new Dialog(this);
        dialog1.setContentView(layout);
        dialog1.setTitle("支付密码");
        dialog1.show();

        // The task is created as soon as the password dialog opens, before a password is entered.
        // Its returned value is kept in the taskId field, which the confirm button later passes to
        // bountyByBalance.
        taskId = TaskDP.creationTask(id, Title, Desc, Bounty, Worker, Cityname, file_id, type, this);

        mPetPwd = (EditText) layout.findViewById(R.id.pet_pwd);
        mPetPwd.setFocusable(true);
        quxiao = (Button) layout.findViewById(R.id.button_quxiao);
        queding = (Button) layout.findViewById(R.id.button_queding);

        quxiao.setOnClickListener(listener);
        queding.setOnClickListener(listener);

    }

    protected void payType2() {//阿里支付

        // Each Alipay or WeChat choice calls creationTask again. The result is a local taskId that
        // shadows the field, so the balance path's value is left unchanged.
        String taskId = TaskDP.creationTask(id, Title, Desc, Bounty, Worker, Cityname, file_id, type, this);
        // postCash returns the order string that Alipay signs and pays; it is final so the
        // runnable below can capture it.
        final String payInfo = TaskDP.postCash(Title, Bounty, "alipay", taskId, this);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.pay blocks until the payment flow ends, so it runs off the main thread,
                // and its result goes to mHandler tagged with SDK_PAY_FLAG.
                PayTask alipay = new PayTask(TaskBill.this);
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    protected void payType3() {//微信支付
        String taskId = TaskDP.creationTask(id, Title, Desc, Bounty, Worker, Cityname, file_id, type, this);
        Log.e("str", taskId);
        String payInfo = TaskDP.postCash(Title, Bounty, "wechat", taskId, this);

        Toast.makeText(TaskBill.this, "获取订单中...", Toast.LENGTH_SHORT).show();
        try {
            // A null or empty reply from postCash shows the server-error toast instead of parsing.
            if (payInfo != null && payInfo.length() > 0) {
                Log.e("get server pay params:", payInfo);
                JSONObject json = new JSONObject(payInfo);
                // A reply without "retcode" is taken as prepay parameters, and its fields are
                // copied into the PayReq unchanged. Any missing key throws JSONException, which
                // the catch below turns into a toast.
                if (null != json && !json.has("retcode")) {
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    req.extData = "app data"; // optional
                    api.sendReq(req);
                } else {
                    Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                    Toast.makeText(TaskBill.this, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.d("PAY_GET", "服务器请求错误");
                Toast.makeText(TaskBill.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // This catch also covers an unparsable payInfo and a reply whose error branch lacks
            // "retmsg".
            Log.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(TaskBill.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private IWXAPI api;

    /**
     * The message code that marks an Alipay result; handleMessage ignores any other code.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, which is
     * the main thread, so handleMessage may show toasts and finish.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(TaskBill.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Success closes the page and posts the same release event as the draft
                        // save, so other subscribed TaskBill instances close too.
                        TaskBill.this.finish();
                        TestEvent event2 = new TestEvent();
                        event2.setIstaskrelease(true);
                        EventBus.getDefault().post(event2);
                    } else {
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(TaskBill.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(TaskBill.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Subscribe
    public void onEvent(TestEvent event) {
        // Only events with istaskrelease set close the activity; any other TestEvent is ignored.
        if (event.istaskrelease()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering events to a
        // destroyed activity or keeping a reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        // The same page name is ended in onPause, so each start is paired with an end.
        MobclickAgent.onPageStart("任务清单");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("任务清单");
        MobclickAgent.onPause(this);
    }

}
