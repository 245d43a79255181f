/*
 * Checks how BannerActivity hands over to MainActivity in each network state, under Robolectric.
 * Network state is set on the shadow ConnectivityManager before setup(), because the activity
 * reads it while it is created. After that, a test either drains the main looper or calls the ad
 * listener directly, and assertMainStarted checks the outcome. The private fields interstitial of
 * BannerActivity and listener of InterstitialAd are read by name through reflection, so renaming
 * either one breaks these tests.
 */
package net.norlatec.wstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {

	/**
	 * getNextStartedActivity pops the oldest started intent, so this passes only if MainActivity
	 * was the first screen launched and the banner is finishing.
	 */
	private static void assertMainStarted(BannerActivity activity) {
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNetworkShowsLoadingThenAdThenMain() {
		BannerActivity activity = Robolectric.setupActivity(BannerActivity.class);
		WebView webView = activity.findViewById(R.id.webview);
		assertEquals("file:///android_asset/www/loading.html", shadowOf(webView).getLastLoadedUrl());

		// idle() runs tasks until the queue is empty, so the posted onAdLoaded and any onAdClosed
		// that show() posts both run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertMainStarted(activity);
	}

	@Test
	public void adFailingToLoadAlsoLeadsToMain() {
		BannerActivity activity = Robolectric.setupActivity(BannerActivity.class);
		AdListener listener = ReflectionHelpers.getField(
				ReflectionHelpers.getField(activity, "interstitial"), "listener");
		listener.onAdFailedToLoad(0);
		assertMainStarted(activity);
	}

	@Test
	public void deviceWithoutMobileRadioShowsAdOverWifi() {
		ActivityController<BannerActivity> controller = Robolectric.buildActivity(BannerActivity.class);
		ConnectivityManager connect = (ConnectivityManager) controller.get()
				.getSystemService(BannerActivity.CONNECTIVITY_SERVICE);
		// Set before setup() so that onCreate sees it; a null mobile entry models a device without
		// a mobile radio.
		shadowOf(connect).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connect).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		BannerActivity activity = controller.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertMainStarted(activity);
		assertNotNull(ReflectionHelpers.getField(activity, "interstitial"));
	}

	@Test
	public void withoutNetworkGoesToMainAtOnceWithoutAd() {
		ActivityController<BannerActivity> controller = Robolectric.buildActivity(BannerActivity.class);
		ConnectivityManager connect = (ConnectivityManager) controller.get()
				.getSystemService(BannerActivity.CONNECTIVITY_SERVICE);
		// Types 0 and 1 are TYPE_MOBILE and TYPE_WIFI, so both being disconnected means no network
		// at all, and MainActivity is started during setup without any idle.
		for (int type = 0; type <= 1; type++) {
			shadowOf(connect).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		BannerActivity activity = controller.setup().get();
		assertNull(ReflectionHelpers.getField(activity, "interstitial"));
		assertMainStarted(activity);
	}
}
