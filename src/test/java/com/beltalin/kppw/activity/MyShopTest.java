/*
 * Drives the seller's side of the shop screens in Robolectric against StubServer. Each test logs
 * in through the MallBase helpers, lets MyShopDP.getShopDetail start the screen the account leads
 * to, clicks its views, and checks toasts, started intents and the rows StubServer holds. The
 * detail call leads to MyShop for a user who has a shop and to ShopSet for one who has none, so
 * myShop takes the expected class. The tests read and change StubServer's tables directly, so each
 * assertion reflects what the app sent rather than only what it displays.
 */
package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.MallDP;
import com.beltalin.kppw.dataprocess.MyShopDP;
import com.beltalin.kppw.headimage.ClipActivity;
import com.beltalin.kppw.server.StubServer;
import com.beltalin.kppw.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class MyShopTest extends MallBase {

	/** Logs in and opens my shop as the app does, through MyShopDP.getShopDetail; answers the screen it opened. */
	private <T extends Activity> T myShop(String name, String password, Class<T> screen) {
		Activity login = login(name, password);
		// getShopDetail starts the next screen from the login activity, so next has to read it
		// from that same activity.
		MyShopDP.getShopDetail(login);
		return next(login, screen);
	}

	/**
	 * setText puts the value straight into the field without focus or key events, so only the
	 * activity's read of the field at submit time is exercised.
	 */
	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A picture file, as the gallery would hand it. */
	private static File picture() throws Exception {
		// The file goes in the app's cache directory so the screen under test can open it by path,
		// as it would a gallery pick; 200 by 100 gives the crop screen an image wider than it is
		// tall.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void myShopShowsTheShopClosesAndOpensItAndLeadsToOrdersAndSettings() throws Exception {
		MyShop shop = myShop("zhangsan", "123456", MyShop.class);
		assertEquals("张三开发小铺", text(shop, R.id.tv_shop_name));
		assertEquals("网站开发/APP开发", text(shop, R.id.tv_shop_cate));
		assertEquals("上架商品：6", text(shop, R.id.tv_shop_good));
		assertEquals("已售服务：40", text(shop, R.id.tv_shop_soldservice));
		assertEquals(50, shop.goodCommentRate); // the good-comment rate the circle shows

		// The first click closes the open shop and the second reopens it. Reopening stores status
		// 1, while closing (see the decimal-rate test) stores 2.
		shop.findViewById(R.id.img_change).performClick();
		assertEquals("店铺已关闭", toast());
		assertEquals(6, MallDP.getMallWork(2, "", "", 0, 0, 0, 1, shop).size()); // only the other shop's services
		shop.findViewById(R.id.img_change).performClick();
		assertEquals("1", StubServer.find("shops", "id", "2").getString("status"));

		// Each getNextStartedActivity call consumes one intent, so the orders and settings clicks
		// are checked in the order they were made.
		shop.findViewById(R.id.ly_order).performClick();
		assertEquals(MyOrderSale.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		shop.findViewById(R.id.ly_set).performClick();
		assertEquals(ShopSet.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDecimalRateOrAMissingFieldStillOpensMyShop() throws Exception {
		Activity login = login("zhangsan", "123456");
		MyShopDP.getShopDetail(login);
		// MyShop is rebuilt from the exact shopinfo JSON the detail call passed, with one field
		// overridden, so only that field differs from the normal path.
		JSONObject info = new JSONObject(shadowOf(login).getNextStartedActivity().getStringExtra("shopinfo"));
		MyShop shop = open(MyShop.class, "shopinfo", info.put("good_comment_rate", "98.5").toString());
		// A rate of 98.5 shows as 98: the fraction is dropped, not rounded.
		assertEquals(98, shop.goodCommentRate);

		// With shop_desc gone the screen still opens and its toggle still works; the click closes
		// the shop, stored as status 2.
		info.remove("shop_desc");
		open(MyShop.class, "shopinfo", info.toString()).findViewById(R.id.img_change).performClick();
		assertEquals("2", StubServer.find("shops", "id", "2").getString("status"));
	}

	@Test
	public void aPhotoTakenWhileMyShopIsRecreatedGoesToTheCrop() throws Exception {
		Activity login = login("zhangsan", "123456");
		MyShopDP.getShopDetail(login);
		// buildActivity with the started intent keeps the controller, which recreate needs below;
		// setupActivity would answer only the activity.
		ActivityController<MyShop> shop = Robolectric.buildActivity(MyShop.class, shadowOf(login).getNextStartedActivity()).setup();
		shop.get().findViewById(R.id.img_bg).performClick();
		// The img_bg click shows a popup window, and its photograph entry starts the camera for a
		// result with an output Uri.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photograph).performClick();
		IntentForResult camera = shadowOf(shop.get()).getNextStartedActivityForResult();
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Thread.sleep(5); // a screen made later names a file of its own
		// recreate destroys and rebuilds the activity, so the camera's result reaches a new MyShop
		// instance. The assertion below requires that instance to crop the file named before
		// recreation, not a file it names itself.
		shop.recreate();
		shadowOf(shop.get()).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		String crop = shadowOf(shop.get()).getNextStartedActivityForResult().intent.getStringExtra("path");
		assertEquals(photo.getLastPathSegment(), new File(crop).getName());
	}

	@Test
	public void aNewBackgroundIsCroppedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the crop is kept on the card
		MyShop shop = myShop("zhangsan", "123456", MyShop.class);
		shop.findViewById(R.id.img_bg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.albums).performClick();
		gallery(shop, picture());
		// After the album pick is answered, MyShop starts ClipActivity for a result; this intent
		// is reused below for both crop runs.
		Intent crop = shadowOf(shop).getNextStartedActivityForResult().intent;
		ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, crop).setup().visible().get();
		clip.findViewById(R.id.id_action_clip).performClick();
		// The clip work ends by finishing the screen, and waitFor runs the main looper until then,
		// so the result intent is set before it is read.
		waitFor(clip::isFinishing);
		// Delivering ClipActivity's result to MyShop sets off the background upload checked next.
		shadowOf(shop).receiveResult(crop, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

		// The stored background is an uploads path that the stub server serves with a non-empty
		// body.
		String bg = StubServer.find("shops", "id", "2").getString("shop_bg");
		assertTrue(bg.contains("/uploads/"));
		assertTrue(HttpUtils.getInstance().httpGet(bg).length() > 0);

		// with the card gone the crop can't be kept, and is not reported as done
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The same crop intent is run again, this time without visible() and with storage marked
		// unmounted.
		ClipActivity lost = Robolectric.buildActivity(ClipActivity.class, crop).setup().get();
		lost.findViewById(R.id.id_action_clip).performClick();
		waitFor(lost::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lost).getResultCode());
	}

	@Test
	public void aUserWithoutAShopOpensOneAndSeesItInTheSettings() throws Exception {
		// This account has no shop, so the detail call leads to ShopSet in its open-a-shop mode
		// rather than to MyShop.
		ShopSet set = myShop("zhaoliu", "111111", ShopSet.class);
		assertEquals("开通店铺", text(set, R.id.header_title));
		set(set, R.id.et_shop_name, "王五推广");
		set(set, R.id.et_shop_desc, "微信推广");
		set.findViewById(R.id.tv_shop_city).performClick();
		pick(2); // 广东
		pick(2); // 佛山
		set.findViewById(R.id.tv_shop_cate).performClick();
		pick(4); // 微信转发
		// The category picked in the list is applied only once the dialog is confirmed.
		confirm(dialog());
		set.findViewById(R.id.btn_shop_submit).performClick();
		assertEquals("店铺信息已保存", toast());
		// The saved shop is found by the new owner's uid, 51; it stores the city by name and the
		// category as its tag id.
		JSONObject shop = StubServer.find("shops", "uid", "51");
		assertEquals("佛山", shop.getString("city_name"));
		assertEquals("31", shop.getString("tags"));

		// A fresh ShopSet, started with no extras, loads the saved shop back from the server into
		// its fields.
		set = Robolectric.setupActivity(ShopSet.class);
		assertEquals("王五推广", text(set, R.id.et_shop_name));
		assertEquals("佛山", text(set, R.id.tv_shop_city));
		assertEquals("微信转发", text(set, R.id.tv_shop_cate));
	}

	@Test
	public void theEnterpriseFormIsRefusedIncompleteAndSentComplete() throws Exception {
		login("lisi", "654321");
		ShopUpgrade up = Robolectric.setupActivity(ShopUpgrade.class);
		// Submitting the blank form is refused with a toast.
		up.findViewById(R.id.btn_shop_submit).performClick();
		assertEquals("请完善企业信息", toast());

		set(up, R.id.et_shop_name, "李四文化");
		set(up, R.id.et_shop_num, "5");
		set(up, R.id.et_shop_license, "91440300000000002");
		set(up, R.id.et_shop_address, "南山区1号");
		up.findViewById(R.id.tv_shop_cate).performClick();
		pick(0); // 设计
		up.findViewById(R.id.tv_shop_beginat).performClick();
		// The month passed to date is zero-based, so 5 is stored below as begin_at 2019-06-01.
		date(2019, 5, 1);
		up.findViewById(R.id.tv_shop_city).performClick();
		pick(2);
		pick(1); // 深圳
		up.findViewById(R.id.img_pic).performClick();
		gallery(up, picture());
		waitFor(() -> up.strFile != null && !up.strFile.isEmpty()); // the licence's picture is uploaded
		// Submitting after the upload sends strFile as the auth's file_id and closes the screen.
		up.findViewById(R.id.btn_shop_submit).performClick();
		assertTrue(up.isFinishing());
		JSONObject auth = StubServer.find("enterprise_auths", "uid", "2");
		assertEquals("0", auth.getString("status"));
		assertEquals("1", auth.getString("cate_id"));
		assertEquals("2019-06-01", auth.getString("begin_at"));
		assertEquals(up.strFile, auth.getString("file_id"));
	}

	@Test
	public void myShopWhenLoggedOutOpensNothing() {
		// MainActivity is started with no login first, so getShopDetail stops at the login prompt
		// and starts no screen.
		Activity main = Robolectric.setupActivity(MainActivity.class);
		MyShopDP.getShopDetail(main);
		assertEquals("请先登录", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
