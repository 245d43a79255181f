/*
 * Walks the app's chain of screens in one run. Each pass resolves the current intent to an
 * activity class, builds it through setup(), prints the page its WebView loaded, and drains the
 * main looper so that whatever the screen starts on its own has happened.
 */
package net.norlatec.wstudent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host as a launcher does, following each screen that moves on:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity;
		do {
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(intent, 0).activityInfo;
			activity = Robolectric.buildActivity(
					Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
			WebView webView = activity.findViewById(R.id.webview);
			System.out.println(info.name + " shows " + shadowOf(webView).getLastLoadedUrl());
			shadowOf(Looper.getMainLooper()).idle();
			// The intent this screen started becomes the next one to resolve, and the first screen
			// that does not finish ends the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		} while (activity.isFinishing());
	}
}
