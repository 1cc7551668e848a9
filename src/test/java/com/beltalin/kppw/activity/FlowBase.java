package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.beltalin.kppw.ServerTestBase;
import com.beltalin.kppw.server.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** What the task, work and delivery tests share: opening screens as the app starts them, the server's rows, waits. */
abstract class FlowBase extends ServerTestBase {

	/**
	 * setup() runs create, start and resume, so the screen is in the state it would be in when the
	 * app opens it.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last key.
	 */
	static Intent extras(String... pairs) {
		Intent intent = new Intent();
		for (int i = 0; i < pairs.length; i += 2) {
			intent.putExtra(pairs[i], pairs[i + 1]);
		}
		return intent;
	}

	/** Opens the screen the activity started last, with the intent it was given. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Finds the row by its "id" column.
	 */
	static JSONObject row(String table, String id) {
		return StubServer.find(table, "id", id);
	}

	/** Runs the main looper until the condition holds (background uploads and downloads post back to it). */
	static void waitFor(BooleanSupplier condition) throws Exception {
		// At most 100 rounds of 50 ms, about 5 s. A condition that already holds returns without
		// sleeping.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A small picture on the device. */
	static File picture(String path) throws Exception {
		File file = new File(path);
		// The path must have a parent directory, or getParentFile() returns null and this throws.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 4×4 PNG; PNG is lossless, so the quality argument has no effect.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static String sdcard(String name) {
		return Environment.getExternalStorageDirectory() + "/" + name;
	}
}
