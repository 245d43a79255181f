/*
 * Shows a local loading page in a WebView and, when a mobile or Wi-Fi network is connected,
 * requests one interstitial ad and shows it as soon as it loads. It moves on to MainActivity once
 * the ad is closed or fails to load. With no connection it opens MainActivity and finishes at
 * once. The WebView setup after the network branch runs in both cases.
 */
package net.norlatec.wstudent;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class BannerActivity extends Activity{

	private InterstitialAd interstitial;
	private static final String interstitial_ID = "ca-app-pub-0000000000000000/0000000001";
	private WebView mv;
	private Handler mHandler;
	private Runnable mRunnable;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setContentView(R.layout.main);

		ConnectivityManager connect = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Without a connected mobile or Wi-Fi network no ad is requested, and the app goes
		// straight to MainActivity and this screen finishes. A device may lack either radio.
		if ((connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
				|| (connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {

			// interstitial stays null when there is no connection; displayInterstitial is reached
			// only through the listener below, which is attached only in this branch.
			interstitial = new InterstitialAd(this);

			interstitial.setAdUnitId(interstitial_ID);

			AdRequest adRequest = new AdRequest.Builder().build();

			interstitial.loadAd(adRequest);

			// Both exit callbacks start MainActivity and then finish this activity, so the user
			// leaves this screen whether the ad closes or fails.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					displayInterstitial();

				}

				@Override
				public void onAdClosed() {
					Intent intent = new Intent(BannerActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Intent intent = new Intent(BannerActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
		} else {
			Intent intent = new Intent(BannerActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		
		// mv is null until setLayout finds the view, so this call must come before the settings
		// below.
		setLayout();
		 
	     mv.getSettings().setUseWideViewPort(true);
	     mv.getSettings().setLoadWithOverviewMode(true);
	         
	     mv.setVerticalScrollBarEnabled(false);
	     mv.setHorizontalScrollBarEnabled(false); 
	     mv.setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY );
	     mv.getSettings().setAllowFileAccess(true);
	     mv.clearCache(true);
	     // With the cache cleared and disabled, the WebView does not serve a stored copy of the
	     // loading page.
	     mv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	     
	     mv.loadUrl("file:///android_asset/www/loading.html");
	}

	 private void setLayout(){
	      mv = findViewById(R.id.webview);
	}
	 public void displayInterstitial() {
		  if (interstitial.isLoaded()) {
		    interstitial.show();
		  }
		}
}
