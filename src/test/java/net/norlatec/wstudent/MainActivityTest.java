/*
 * Drives MainActivity under Robolectric through the same paths the page uses: the WebView clients,
 * the JavaScript bridge and the dialogs these open. start() fills the shared fields and discards
 * launches made in onCreate. idle() moves the paused main-looper clock so that delayed tasks run,
 * and onBridgeThread calls bridge methods off the main thread before draining the looper. Dialogs
 * are reached through ShadowAlertDialog.getLatestAlertDialog, so each step acts on the dialog
 * opened last.
 */
package net.norlatec.wstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private WebView webView;
	private MainActivity.JavaScriptExtention bridge;

	private void start() {
		activity = Robolectric.setupActivity(MainActivity.class);
		// Drops the ACTION_CHECK_TTS_DATA launch made during creation, so that
		// getNextStartedActivity later sees only what a test triggers.
		shadowOf(activity).clearNextStartedActivities();
		webView = activity.findViewById(R.id.webview);
		// Page scripts reach the bridge under the name "android", and this cast fails if another
		// object is registered there.
		bridge = (MainActivity.JavaScriptExtention) shadowOf(webView).getJavascriptInterface("android");
	}

	private static void idle(long millis) {
		// idleFor advances the looper clock by millis and runs every task due by then, while
		// idle(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The click posts its work, so idle(0) lets it run; the dialog is returned so that callers
		// can test isShowing afterwards.
		dialog.getButton(button).performClick();
		idle(0);
		return dialog;
	}

	// WebView calls the bridge on a thread of its own.
	private static void onBridgeThread(Runnable call) throws InterruptedException {
		Thread thread = new Thread(call);
		thread.start();
		// join makes sure everything the call posted is queued before idle(0) drains it on the
		// main thread.
		thread.join();
		idle(0);
	}

	private String pickedUrl(int item) {
		// The chosen item's index ends up in the URL sent to the page; for example, item 4 gives
		// javascript:setSelected('4').
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void mainScreenLoadsPageWithBridgeAndShowsItOnceLoaded() {
		start();
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			// From API 17 on, WebView hides from page scripts any public method that lacks
			// @JavascriptInterface, so each one must carry it, and the method name labels a
			// failure.
			if (Modifier.isPublic(method.getModifiers())) {
				assertNotNull(method.getName(), method.getAnnotation(JavascriptInterface.class));
			}
		}

		// The view is hidden first so that the next assertion proves onPageFinished is what makes
		// it visible.
		webView.setVisibility(View.INVISIBLE);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/www/index.html");
		assertEquals(View.VISIBLE, webView.getVisibility());
		// The counter changes exactly 2000 ms later: it is still 0 at 1999 ms and becomes 1 after
		// one more millisecond.
		idle(1999);
		assertEquals(0, activity.backKeyUse);
		idle(1);
		assertEquals(1, activity.backKeyUse);
	}

	@Test
	public void pageAlertShowsNativeDialogAndOkOrBackEndsIt() {
		start();
		// An array is used because the anonymous receiver can only write through an effectively
		// final reference.
		final boolean[] confirmed = new boolean[1];
		JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult done) {
				confirmed[0] = done.getResult();
			}
		};
		// Returning true tells WebView that the app shows the alert itself and will settle the
		// JsResult.
		assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", "Enter a text", new JsResult(receiver)));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("alert", dialog.getTitle());
		assertEquals("Enter a text", dialog.getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(confirmed[0]);

		JsResult dismissed = new JsResult(receiver);
		shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", "Enter a text", dismissed);
		// Cancelling the dialog, as the back key does, must also cancel the JsResult, or the page
		// would stay blocked on the alert.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle(0);
		assertTrue(shadowOf(dismissed).wasCancelled());
	}

	@Test
	public void backRunsPageExitWhoseDialogFinishesSharesOrCancels() throws InterruptedException {
		start();
		// Back is consumed and passed to the page by loading exit(); the page answers through
		// backout, which opens the three-button exit dialog.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:exit();", shadowOf(webView).getLastLoadedUrl());

		onBridgeThread(bridge::backout);
		click(AlertDialog.BUTTON_NEUTRAL);
		// Neutral shares, through a chooser that wraps an intent whose EXTRA_TEXT is the store
		// listing text.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("'Joy Study' PlayStore Download\nhttps://play.google.com/store/apps/details?id=net.norlatec.wstudent",
				chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

		onBridgeThread(bridge::backout);
		assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertFalse(activity.isFinishing());

		onBridgeThread(bridge::backout);
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adRequestShowsLoadedInterstitialAtNextTickOnly() {
		start();
		InterstitialAd interstitial = ReflectionHelpers.getField(activity, "interstitial");
		// By 2000 ms the ad has been loaded. ad() then only requests a showing, which a later task
		// performs within 300 ms, and this shows up because show() clears isLoaded.
		idle(2000);
		assertTrue(interstitial.isLoaded());
		bridge.ad();
		idle(300);
		assertFalse(interstitial.isLoaded());
	}

	@Test
	public void languagePickersSendChosenIndexToPage() throws InterruptedException {
		start();
		onBridgeThread(bridge::nchange1);
		// The first picker lists 9 languages and the second lists 40; picking the last one, index
		// 39, sends '39'.
		assertEquals(9, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		assertEquals("javascript:setSelected('4')", pickedUrl(4));
		onBridgeThread(bridge::nchange2);
		assertEquals(40, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		assertEquals("javascript:setSelected2('39')", pickedUrl(39));
	}

	@Test
	public void ttsStartSpeaksInLocaleOfPairSuffix() {
		start();
		TextToSpeech tts = ReflectionHelpers.getField(activity, "mTTS");
		// The locale comes from the part after the dash: "ja" gives Locale.JAPAN, while an unknown
		// "xx" falls back to new Locale("OTHER").
		bridge.ttsStart("en-ja", "konnichiwa");
		assertEquals(Locale.JAPAN, shadowOf(tts).getCurrentLanguage());
		assertEquals("konnichiwa", shadowOf(tts).getLastSpokenText());
		bridge.ttsStart("en-xx", "hello");
		assertEquals(new Locale("OTHER"), shadowOf(tts).getCurrentLanguage());
	}

	@Test
	public void voiceInputAsksInLocaleAndSendsEscapedChoiceToPage() {
		start();
		ShadowActivity shadow = shadowOf(activity);
		// voiceIntend takes the bare code: "xx" yields "other" and "ja" yields "ja_JP" as the
		// recognizer language.
		bridge.voiceIntend("xx");
		assertEquals("other", shadow.getNextStartedActivityForResult().intent
				.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		bridge.voiceIntend("ja");
		Intent ask = shadow.getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
		assertEquals("ja_JP", ask.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadow.receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

		shadow.receiveResult(ask, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello", "it's"))));
		assertEquals("Select", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The apostrophe in it's is sent as \' so that it does not close the quoted JavaScript
		// argument.
		assertEquals("javascript:reSpeak('it\\'s')", pickedUrl(1));
	}

	@Test
	public void nationReturnsNetworkCountryIso() {
		start();
		shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso("jp");
		assertEquals("jp", bridge.nation());
	}

	@Test
	public void destroyStopsTtsAndAdPolling() {
		start();
		TextToSpeech tts = ReflectionHelpers.getField(activity, "mTTS");
		InterstitialAd interstitial = ReflectionHelpers.getField(activity, "interstitial");
		idle(2000);
		// Speech is started so that onDestroy has something to stop.
		bridge.ttsStart("en", "hello");
		activity.onDestroy();
		assertTrue(shadowOf(tts).isStopped());
		assertTrue(shadowOf(tts).isShutdown());
		// After destroy the showing task no longer runs, so the ad stays loaded.
		bridge.ad();
		idle(300);
		assertTrue(interstitial.isLoaded());
	}

	@Test
	public void ttsDataCheckOpensInstallerUnlessItPasses() {
		// Built without start(), which would discard the data-check launch examined here.
		ShadowActivity shadow = shadowOf(Robolectric.setupActivity(MainActivity.class));
		ShadowActivity.IntentForResult check = shadow.getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(1234, check.requestCode);
		shadow.clearNextStartedActivities();

		shadow.receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertNull(shadow.getNextStartedActivity());

		shadow.receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
				shadow.getNextStartedActivity().getAction());
	}
}
