/*
 * Runs the app's main screen as a local HTML page in a WebView with JavaScript and DOM storage on.
 * It exposes a bridge object named android through which the page asks for native features: exit
 * and share dialogs, language pickers, speech recognition, text-to-speech, the network country
 * code and an interstitial ad. Native code answers by calling page functions such as exit,
 * setSelected, setSelected2 and reSpeak through javascript: URLs. An ad request from the page only
 * sets a flag, which a main-thread Handler poll reads every 300 ms. onDestroy ends the poll, the
 * WebView and text-to-speech.
 */
package net.norlatec.wstudent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity implements
		TextToSpeech.OnInitListener {

	private WebView mv;
	/**
	 * Set to 1 two seconds after a page finishes loading.
	 */
	int backKeyUse = 0;
	private static final String exit_0 = "Joy Study";
	private static final String exit_1 = "Do you really want to EXIT?";
	private TextToSpeech mTTS;
	private InterstitialAd interstitial;
	private static final String interstitial_ID = "ca-app-pub-0000000000000000/0000000002";
	/**
	 * This flag is set to 1 by the page's ad() call and reset to 0 by the poll that acts on it.
	 * Each ad() call therefore gives at most one show attempt, at the next 300 ms tick.
	 */
	private volatile int javascriptInt = 1000;
	private Handler mHandler;
	private Runnable mRunnable;
	/**
	 * Request code for the text-to-speech data check started in onCreate; onActivityResult matches
	 * it to decide whether to open the data install screen.
	 */
	private static final int MY_DATA_CHECK_CODE = 1234;
	private String extraLanguage;
	private String encoding = "UTF-8";
	/**
	 * GOOGLE_STT is the request code sent with the recognizer intent; showSelectDialog picks the
	 * results key from GOOGLE_STT or MY_UI.
	 */
	private final int GOOGLE_STT = 1000;
	private final int MY_UI = 1001;
	/**
	 * Keeps the recognition candidates so the dialog's click listener can look up the chosen
	 * index.
	 */
	private ArrayList<String> mResult;
	public String mSelectedString;
	private JavaScriptExtention javaT = new JavaScriptExtention();

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setContentView(R.layout.main);

		// ////////////TTS Setting////////////////////////
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

		// This activity is its own init listener; onInit ignores the status, so later setLanguage
		// and speak calls do not wait for it.
		mTTS = new TextToSpeech(this, this);

		// ////////////TTS Setting////////////////////////

		// Webview 呼び出し
		setLayout();

		// AD interstitial
		interstitial = new InterstitialAd(this);

		// The ad is requested only here, once per activity creation.
		interstitial.setAdUnitId(interstitial_ID);

		AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest);
		// AD interstitial

		// Polls every 300 ms and shows the interstitial once the page has requested it
		mRunnable = new Runnable() {
			public void run() {
				if (javascriptInt == 1) {
					javascriptInt = 0;
					displayInterstitial();
				}
				// The runnable reschedules itself, so polling continues until onDestroy removes it.
				mHandler.postDelayed(mRunnable, 300);
			}
		};
		// Handlerを作成して mRunnable を実行（run）
		mHandler = new Handler();
		// The first poll runs one second after creation and every 300 ms after that.
		mHandler.postDelayed(mRunnable, 1000);

		// webview to alert

		mv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(final WebView view, String url,
					String message, final JsResult result) {
				// Page alerts are shown in a native dialog. Returning true marks the alert as
				// handled, and confirm() on OK or cancel() on Back or an outside tap lets the page's
				// alert call return.
				new AlertDialog.Builder(view.getContext())
						.setTitle("alert")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).setCancelable(true).create().show();
				return true;
			}
		});
		
		mv.setVerticalScrollBarEnabled(false);
		mv.setHorizontalScrollBarEnabled(false);
		mv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mv.getSettings().setDomStorageEnabled(true);
		mv.getSettings().setJavaScriptEnabled(true);
		mv.loadUrl("file:///android_asset/www/index.html");
		// Registered under the name android, so the page calls these methods as android.ad(),
		// android.ttsStart(l, text) and so on.
		mv.addJavascriptInterface(new JavaScriptExtention(), "android");
		
		mv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// The WebView is made visible only once a page has finished loading.
				mv.setVisibility(View.VISIBLE);
				// This Handler belongs to the main thread, so backKeyUse is set there 2000 ms
				// later; each finished page schedules one more such message.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						backKeyUse = 1;
					}
				}.sendEmptyMessageDelayed(0, 2000);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here and handed to the page's exit() JavaScript function; the
			// native exit dialog is reached through the bridge's backout().
			mv.loadUrl("javascript:exit();"); 
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Builds a dialog, so it must run on the main thread, which is why backout posts it there. OK
	 * finishes the activity, Share opens nshare's chooser, and cancel only dismisses.
	 */
	public void exit() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getText(R.string.app_name));
		alert.setMessage("Exit?"); 

		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		alert.setNeutralButton("Share",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						nshare();
					}
				});

		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		alert.show();
	}

	// 공유 부분
	public void nshare() {
		
		// For a package named a.b, the link ends in details?id=a.b.
		String strShare =  "'"
				+ getText(R.string.app_name)
				+ "' PlayStore Download\n"
				+ "https://play.google.com/store/apps/details?id=" + getPackageName();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_EMAIL, "");
		intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, strShare);
		startActivity(Intent.createChooser(intent, "Share "
				+ getText(R.string.app_name)));

  	}

	public String nnchange1() {
		final String[] items = { "한국어", "中国的", "italiano", "français", "日本",
				"español", "Deutsch", "русский", "English" };
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("select");
		// Item 0 is preselected. Tapping item i sends its index as a string, so English sends
		// setSelected('8'), then the dialog closes; reordering items changes what each index means
		// to the page.
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				mv.loadUrl("javascript:setSelected('" + whichButton + "')");
				dialog.cancel();
			}
		});
		ab.show();
		// Returns before any choice is made, always with null; the choice reaches the page only
		// through the click callback.
		return null;
	}
	
	public String nnchange2() {
		final String[] items = { "Arabic(العربية)", "Bulgarian(български)",
				"Catalan(català)", "Chinese(中国的)", "Czech(čeština)",
				"Danish(Dansk)", "Dutch(Nederlands)", "English(English)",
				"Estonian(eesti)", "Persian(فارسی)", "Finnish(suomalainen)",
				"French(français)", "German(Deutsch)", "Greek(ελληνικά)",
				"Haitian(ayisyen)", "Hebrew(עברית)", "Hindi(िंदी)",
				"Hungarian(magyar)", "Indonesian(Indonesian)",
				"Italian(italiano)", "Japanese(日本)", "Korean(한국)",
				"Latvian(Latvijas)", "Lithuanian(Lietuvos)", "Malay(Melayu)",
				"Hmong(hmong)", "Norwegian(Norsk)", "Polish(polski)",
				"Portuguese(português)", "Romanian(român)",
				"Russian(русский)", "Slovak(Slovenský)",
				"Slovenian(slovenščina)", "Spanish(español)",
				"Swedish(svensk)", "Thai(ภาษาไทย)", "Turkish(Türk)",
				"Ukrainian(Українська)", "Urdu(اردو)", "Vietnamese(Việt)" };
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("select");
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Indices follow the items array, so English(English) sends setSelected2('7').
				mv.loadUrl("javascript:setSelected2('" + whichButton + "')");

				dialog.cancel();
			}
		});
		ab.show();
		return null;
	}
	
	private void startVoiceRecognitionActivity(String arg) {
		// The recognizer receives a locale string built by getLocale, such as en or ja_JP; it is
		// also kept in extraLanguage.
		extraLanguage = getLocale(arg);

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, extraLanguage); // 어떤
																			// 언어
																			// 모델인지
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak");
		startActivityForResult(intent, GOOGLE_STT);
	}

	// 언어설정
	private String getLocale(String arg) {
		// arg must not be null, since equals is called on it. en gives en, ja gives ja_JP, es
		// gives spa_ESP, ru gives ru_RUS, and any other code, such as pt, gives other, because
		// Locale lowercases the language.
		String locale = "";

		if (arg.equals("en")) {
			locale = Locale.ENGLISH.toString();
		} else if (arg.equals("ja")) {
			locale = Locale.JAPAN.toString();
		} else if (arg.equals("zh")) {
			locale = Locale.CHINA.toString();
		} else if (arg.equals("it")) {
			locale = Locale.ITALY.toString();
		} else if (arg.equals("es")) {
			locale = new Locale("spa", "ESP").toString();
		} else if (arg.equals("fr")) {
			locale = Locale.FRANCE.toString();
		} else if (arg.equals("de")) {
			locale = Locale.GERMAN.toString();
		} else if (arg.equals("ko")) {
			locale = Locale.KOREA.toString();
		} else if (arg.equals("ru")) {
			locale = new Locale("ru", "RUS").toString();
		} else {
			locale = new Locale("OTHER").toString();
		}

		return locale;
	}

	/**
	 * The two request codes are checked independently, and super is called last for every result.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 음성인식의 결과를 받으면
		if (requestCode == GOOGLE_STT && resultCode == RESULT_OK) {
			// 결과를 AlertDialog에 표시
			showSelectDialog(requestCode, data);
		}

		// 티티에스 설치 관련
		if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				Intent installIntent = new Intent();
				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showSelectDialog(int requestCode, Intent data) {
		String key = "";
		// Only GOOGLE_STT and MY_UI pick a key; any other code leaves it empty.
		if (requestCode == GOOGLE_STT) {
			key = RecognizerIntent.EXTRA_RESULTS;
		} else if (requestCode == MY_UI) {
			key = "results_recognition";
		}

		mResult = data.getStringArrayListExtra(key);
		String[] result = new String[mResult.size()];
		// The array feeds the dialog, while mResult keeps the list for lookup by the tapped index.
		mResult.toArray(result);

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle("Select");
		// -1 leaves no item preselected, so a choice needs a tap.
		alt_bld.setSingleChoiceItems(result, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mSelectedString = mResult.get(which);

						// Escape the recognized text so it stays inside the JS string literal
						String escaped = mSelectedString.replace("\\", "\\\\").replace("'", "\\'");
						// For example, the text it's is passed as reSpeak('it\'s').
						mv.loadUrl("javascript:reSpeak('" + escaped + "')");

						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The ad poll ends, the WebView is destroyed, and TTS is stopped before it is shut down.
		mHandler.removeCallbacks(mRunnable);
		mv.destroy();
		if (mTTS != null) {
			mTTS.stop();
			mTTS.shutdown();
		}
	}

	/**
	 * ad only writes the volatile flag that the main-thread poll reads, so it needs no thread
	 * switch, unlike the dialog methods.
	 */
	public final class JavaScriptExtention {
		JavaScriptExtention() {
		}

		// WebView calls these methods on its own thread; dialogs are made on the main thread.
		@JavascriptInterface
		public void backout() {
			runOnUiThread(new Runnable() {
				public void run() {
					exit();
				}
			});
		}

		@JavascriptInterface
		public void ad() {
			javascriptInt = 1;
		}

		@JavascriptInterface
		public String nUrl() {
			// Returns a fixed address string to the page; no network call is made here.
			return "http://app.example/google_trans/net2.php";
		}
		@JavascriptInterface
		public void nchange1() {
			runOnUiThread(new Runnable() {
				public void run() {
					nnchange1();
				}
			});

		}
		
		@JavascriptInterface
		public void nchange2() {
			runOnUiThread(new Runnable() {
				public void run() {
					nnchange2();
				}
			});
			
		}
		@JavascriptInterface
		public String nation() {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// The ISO country code of the current mobile network, which can be empty when no
			// network is registered.
			return tm.getNetworkCountryIso();
		}
		@JavascriptInterface
		public void ttsStart(String l, String arg){
			Locale locale;
			
			// endsWith tests the last two letters, so zh and x-zh both give Locale.CHINA, while
			// en-US matches nothing and falls to the default because it ends in US.
			if (l.endsWith("en")) {
				locale = Locale.ENGLISH;
			} else if (l.endsWith("ja")) {
				locale = Locale.JAPAN;
			} else if (l.endsWith("zh")) {
				locale = Locale.CHINA;
			} else if (l.endsWith("it")) {
				locale = Locale.ITALY;
			} else if (l.endsWith("es")) {
				locale = new Locale("spa", "ESP");
			} else if (l.endsWith("fr")) {
				locale = Locale.FRANCE;
			} else if (l.endsWith("de")) {
				locale = Locale.GERMAN;
			} else if (l.endsWith("ko")) {
				locale = Locale.KOREA;
			} else if (l.endsWith("ru")) {
				locale = new Locale("ru", "RUS");
			} else {
				locale = new Locale("OTHER");
			}
			
			mTTS.setLanguage(locale);
			// QUEUE_FLUSH drops speech already playing or queued, so each call cuts off the one
			// before.
			mTTS.speak(arg, TextToSpeech.QUEUE_FLUSH, null);
		}
		
		@JavascriptInterface
		public void voiceIntend(String arg) {

			// Results come back through onActivityResult with GOOGLE_STT, which opens the
			// candidate picker.
			startVoiceRecognitionActivity(arg);
		}
	}

	private void setLayout() {

		mv = findViewById(R.id.webview);
	}

	public void displayInterstitial() {
		// If the ad has not loaded yet, the request is dropped, because the poll has already reset
		// the flag.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	@Override
	public void onInit(int status) {
	}
}
