package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.beltalin.kppw.ServerTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** What the mall and shop tests share: reading screens, waiting for the app's worker threads. */
abstract class MallBase extends ServerTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen the activity started next, checked to be of that class, started as the app would. */
	static <T extends Activity> T next(Activity from, Class<T> kind) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(kind.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(kind, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> kind, String... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(kind, intent).setup().get();
	}

	/** Taps item n of the latest list dialog. */
	static void pick(int n) {
		// The view is null; position and id are both n. Idling runs whatever the click posted to
		// the main looper before the test reads the screen.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, n, n);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the latest date dialog and confirms it. */
	static void date(int year, int month, int day) {
		android.app.DatePickerDialog d = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, as in DatePickerDialog: 0 is January.
		d.updateDate(year, month, day);
		confirm(d);
	}

	static void confirm(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the dialog's listener run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the latest gallery request of the screen with the picture file. */
	static void gallery(Activity a, java.io.File picture) {
		// This takes the request off the queue. It is null, and this throws, if the screen asked
		// for no result.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		// Answers with RESULT_OK and a file Uri, the form the screen reads the picked picture
		// from.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/** Runs the main looper until the condition holds (the app's threads post back to it); 15 s at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 150 rounds of 100 ms is the 15 s limit. The looper is idled before each check, so posted
		// results count before the first sleep.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out");
	}

	/** The row the last purchase or hiring added. */
	static org.json.JSONObject lastOrder() {
		java.util.List<org.json.JSONObject> orders = com.beltalin.kppw.server.StubServer.table("orders");
		// Throws IndexOutOfBoundsException when the orders table is empty.
		return orders.get(orders.size() - 1);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
