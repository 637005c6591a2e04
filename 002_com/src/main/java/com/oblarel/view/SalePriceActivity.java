/*
 * Shows one web page inside a WebView and lets that page open native screens. onCreate inflates
 * the layout, runs setupWebView and then loads the list page. setupWebView configures caching,
 * storage, geolocation and the user agent, and registers MyJavascriptInterface as "android". It
 * also installs a chrome client that asks the user about location access, and a view client that
 * routes every link and drives the loading overlay. The bridge methods are called from page
 * script; most build an Intent for a native activity, while showDialog and setProgressDialog post
 * their UI work through webView.
 */
package com.oblarel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.map.MapUtil;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragmentActivity;

public class SalePriceActivity extends BaseFragmentActivity {
	/**
	 * Shared by setupWebView, the page callbacks and the bridge; loadingLayout is the overlay that
	 * both page loads and setProgressDialog show and hide.
	 */
	WebView webView;
	LinearLayout loadingLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_layout);
		webView = (WebView)findViewById(R.id.webView);
		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
        setupWebView();
        // setupWebView must run before this load so the first page already has the bridge, the
        // clients and the extended user agent.
        webView.loadUrl("http://trips.example/tp/list/");
	}
	
	@SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("deprecation")
	private void setupWebView() {
		final WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// getDir returns a private directory under the app's data, creating it if needed; it holds
		// the application cache configured below.
		String cacheDirPath = this.getApplicationContext().getDir("webCaCheDatabase", Activity.MODE_PRIVATE).getPath();
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB ceiling for the application cache.
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setAppCachePath(cacheDirPath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        String userAgent = settings.getUserAgentString();
        // Appends " @TravelApp/android/<versionName>/zh" to the default agent, so the server can
        // tell this app and its version apart from a plain browser; with version name 3.1 the
        // suffix reads " @TravelApp/android/3.1/zh".
        settings.setUserAgentString(new StringBuffer().append(userAgent).append(" @TravelApp/android/" + com.oblarel.utility.Utility.getAppVersionName(this) + "/zh").toString());
        MyJavascriptInterface javascriptInterface = new MyJavascriptInterface();
        // Page script reaches the inner object as window.android, but only the methods marked
        // @JavascriptInterface are callable.
        webView.addJavascriptInterface(javascriptInterface, "android");
        settings.setDatabaseEnabled(true);
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationEnabled(true);
        // Location permission data goes in a separate private "database" directory, apart from the
        // cache directory.
        settings.setGeolocationDatabasePath(dir);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            
            // Shows the requesting origin in a dialog that cannot be dismissed, so the user must
            // answer with a button. OK grants access and Cancel denies it; the third argument
            // false means the answer is not retained, so the page asks again next time.
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                new AlertDialog.Builder(SalePriceActivity.this)
                        .setMessage(origin)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The tel: prefix is checked first because such URLs have no host to compare.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
					startActivity(intent);
				} else if ("trips.example".equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (android.content.ActivityNotFoundException e) {
						Logger.d("debug", "no handler for url = " + url);
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    Logger.d("debug", "onPageStarted url = " + url);
				// Each new navigation brings the overlay back, including loads started by the
				// routing above.
				loadingLayout.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
			    Logger.d("debug", "onPageFinished url = " + url);
	            // Hides the overlay on every finished load, whatever setProgressDialog last asked
	            // for.
	            loadingLayout.setVisibility(View.GONE);
	            super.onPageFinished(view, url);
	            // Calls the page's onPageLoad function after each finished load, so the page can
	            // run its own setup once the document is complete.
	            view.loadUrl("javascript:onPageLoad()");
	        }
		});
	}
	
	/**
	 * When this activity sits inside a parent activity, back is passed to the parent so the
	 * container decides what happens; otherwise the default back handling runs.
	 */
	public void onBackPressed() {
		Activity activity = getParent();
		if (activity != null) {
			activity.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	// Methods exposed to the page's JavaScript under the name "android".
	public class MyJavascriptInterface {
		/**
		 * Opens the profile in browse mode: the id goes under "user_id" and the name under
		 * "userName".
		 */
		@SuppressLint("NewApi") @JavascriptInterface
		public void startUserInfoActivity(long userId, String userName) {
			Intent intent = new Intent();
			intent.setClass(SalePriceActivity.this, UserInfoActivity.class);
			intent.putExtra("isBrowse", true);
			intent.putExtra("user_id", userId);
			intent.putExtra("userName", userName);
			SalePriceActivity.this.startActivity(intent);
		}
		
		@SuppressLint("NewApi") @JavascriptInterface
		public void startBrowseTripActivity(long tripId) {
			Intent intent = new Intent();
			intent.setClass(SalePriceActivity.this, BrowseTripActivity.class);
			intent.putExtra("tripId", tripId);
			SalePriceActivity.this.startActivity(intent);
		}
		/**
		 * A trackId of -1 means no track, so the extra is left out and BrowseTripActivity gets
		 * only the trip id.
		 */
		@SuppressLint("NewApi") @JavascriptInterface
		public void startBrowseTripActivity(long tripId, long trackId) {
			Intent intent = new Intent();
			intent.setClass(SalePriceActivity.this, BrowseTripActivity.class);
			intent.putExtra("tripId", tripId);
			if(trackId != -1)
			intent.putExtra("trackId", trackId);
			SalePriceActivity.this.startActivity(intent);
		}
		/**
		 * A user id of -1 from UserCenter is read as not logged in; LoginActivity then receives
		 * the trip and waypoint ids. Otherwise the two-id startBrowseTripActivity opens the trip
		 * with the waypoint id as "trackId", so a waypoint id of -1 leaves that extra out.
		 */
		@SuppressLint("NewApi") @JavascriptInterface
		public void startLoginAndBrowseTrip(long tripId, long wayPointId){
			if(UserCenter.getInstance(SalePriceActivity.this).getUserId() == -1){
				Intent intent = new Intent();
				intent.setClass(SalePriceActivity.this, LoginActivity.class);
				intent.putExtra("tripId", tripId);
				intent.putExtra("waypointId", wayPointId);
				SalePriceActivity.this.startActivity(intent);
			}else{
				startBrowseTripActivity(tripId,wayPointId);
			}
		}
		/**
		 * Type "5" opens DestinationPoiDetailActivity and any other type opens SpotActivity; addr
		 * is passed as the "id" extra. Concatenating with "" turns a null addr into the text
		 * "null", not a null extra.
		 */
		@SuppressLint("NewApi") @JavascriptInterface
		public void startSpotActivitiy(String name, String addr,String type) {
			if("5".equals(type)){
				Intent intent = new Intent();
				intent.setClass(SalePriceActivity.this, DestinationPoiDetailActivity.class);
				intent.putExtra("id", addr + "");
				intent.putExtra("type",type + "");
				intent.putExtra("name", name);
				SalePriceActivity.this.startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(SalePriceActivity.this, SpotActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("id", addr + "");
				intent.putExtra("type", type);
				SalePriceActivity.this.startActivity(intent);
			}
		}
		@SuppressLint("NewApi") @JavascriptInterface
	    public void startSpotActivity(String name, String id, String type,String tag) {
	         if("5".equals(type)){
	             Intent intent = new Intent();
	             intent.setClass(SalePriceActivity.this, DestinationPoiDetailActivity.class);
	             intent.putExtra("id", id + "");
	             intent.putExtra("type",type + "");
	             intent.putExtra("name", name);
	             SalePriceActivity.this.startActivity(intent);
	         }else{
	             Intent intent = new Intent();
	             intent.setClass(SalePriceActivity.this, SpotActivity.class);
	             intent.putExtra("name", name);
	             intent.putExtra("id", id + "");
	             intent.putExtra("type", type);
	             intent.putExtra("tag", tag);
	             SalePriceActivity.this.startActivity(intent);
	         }
	    }
		@SuppressLint("NewApi") @JavascriptInterface
		public void startSpotActivity(String name, String id, String type,String tag,long tipId) {
		    Logger.d("debug","startSpotActivity tag = " + tag);
		    if(tag == null || tag.isEmpty())return;
		    if("map".equals(tag)){
		        Intent intent = new Intent();
		        if(MapUtil.isGoogleMapMode()){
		            intent.setClass(SalePriceActivity.this, SpotMapActivity.class);  
		        }else{
		            intent.setClass(SalePriceActivity.this, AMapSpotMapActivity.class);  
		        }
		        intent.putExtra("id", id + "");
		        intent.putExtra("type", type);
		        intent.putExtra("name", name);
		        SalePriceActivity.this.startActivity(intent);
		        // Called right after startActivity so the zoom animations apply to that
		        // transition.
		        SalePriceActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		    }else{	       
		        if("5".equals(type)){
		            Intent intent = new Intent();
		            intent.setClass(SalePriceActivity.this, DestinationAllTipsActivity.class);
		            intent.putExtra("poiId", id + "");
		            intent.putExtra("type", type);
		            Bundle mBundle = new Bundle();
		            mBundle.putLong("tip_id", tipId);
		            intent.putExtras(mBundle);
		            SalePriceActivity.this.startActivity(intent);
		        }else{
		            Intent intent = new Intent();
		            intent.setClass(SalePriceActivity.this, SpotActivity.class);
		            intent.putExtra("name", name);
		            intent.putExtra("id", id + "");
		            intent.putExtra("type", type);
		            intent.putExtra("tag", tag);
		            Logger.d("debug", "subTag");
		            SalePriceActivity.this.startActivity(intent);
		        }
		    }
		    
		}
		@SuppressLint("NewApi") @JavascriptInterface
		public void startSpotActivity(String name, String id,String type,String tag,long tipId,long tipCount) {
		    if(tag == null || tag.isEmpty())return;
		    if("map".equals(tag)){
	            Intent intent = new Intent();
	            if(MapUtil.isGoogleMapMode()){
	                intent.setClass(SalePriceActivity.this, SpotMapActivity.class);  
	            }else{
	                intent.setClass(SalePriceActivity.this, AMapSpotMapActivity.class);  
	            }
	            intent.putExtra("id", id + "");
	            intent.putExtra("type", type);
	            intent.putExtra("name", name);
	            SalePriceActivity.this.startActivity(intent);
	            SalePriceActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	        }else{         
	             if("5".equals(type)){
	                 if(tipCount >= 3){
	                     Intent intent = new Intent();
	                     intent.setClass(SalePriceActivity.this, DestinationAllTipsActivity.class);
	                     intent.putExtra("poiId", id + "");
	                     intent.putExtra("type", type);
	                     Bundle mBundle = new Bundle();
	                     mBundle.putLong("tip_id", tipId);
	                     intent.putExtras(mBundle);
	                     SalePriceActivity.this.startActivity(intent);
	                 }else{
	                     Intent intent = new Intent();
	                     intent.setClass(SalePriceActivity.this, DestinationPoiDetailActivity.class);
	                     intent.putExtra("id", id + "");
	                     intent.putExtra("type",type + "");
	                     intent.putExtra("name", name);
	                     SalePriceActivity.this.startActivity(intent);
	                 }
	             }else{
	                 Intent intent = new Intent();
	                 intent.setClass(SalePriceActivity.this, SpotActivity.class);
	                 intent.putExtra("name", name);
	                 intent.putExtra("id", id + "");
	                 intent.putExtra("type", type);
	                 intent.putExtra("tag", tag);
	                 Logger.d("debug", "subTag");
	                 SalePriceActivity.this.startActivity(intent);
	             }
	         }       
		}
		@SuppressLint("NewApi") @JavascriptInterface
		public void showFormattedToast(String text) {
			// Removes every '*', turns '+' into '_' and splits on '_'. For "A+12积分" this gives
			// ["A", "12积分"]; splitting the second part on '积' gives ["12", "分"], and the toast
			// reads A, then +12 in the highlight color, then the rest. Two '+' signs give three
			// parts, and "A+12积" gives only ["12"] because split drops trailing empty strings;
			// both show the fixed fallback message.
			String numberStrs[] = text.replace("*", "").replace("+", "_").split("_");
			if(numberStrs.length==2){
				String subNumberStrs[] = numberStrs[1].split("积");
				if(subNumberStrs.length == 2){
					Toast.makeText(SalePriceActivity.this,
							Html.fromHtml(new StringBuilder(numberStrs[0]).append("<font color='#ffcb5b'>+").append(subNumberStrs[0]).append("</font>").append("积").append(subNumberStrs[1]).toString()), Toast.LENGTH_SHORT)
							.show();
				}else{
					Toast.makeText(SalePriceActivity.this,
							Html.fromHtml("审核成功后，<font color='#ffcb5b'>+15</font>积分。"), Toast.LENGTH_SHORT)
							.show();
				}
			}else{
				Toast.makeText(SalePriceActivity.this,
						Html.fromHtml("审核成功后，<font color='#ffcb5b'>+15</font>积分。"), Toast.LENGTH_SHORT)
						.show();

			}
		}
		@SuppressLint("NewApi") @JavascriptInterface
		public void showDialog(String title,String message,String cancel,String ok,final String url,final String javaScriptUrl){
			final OblaRelAlertDialog dialog = new OblaRelAlertDialog(SalePriceActivity.this);
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel,
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.cancel();
							Logger.d("debug", "javasricpt = " + javaScriptUrl);
							if (javaScriptUrl != null && !javaScriptUrl.isEmpty()) {
								SalePriceActivity.this.webView.post(new Runnable() {
									@Override
									public void run() {
										SalePriceActivity.this.webView.loadUrl(String.format(
												javaScriptUrl, false));
									}
								});
							}
						}
					});
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok,
					new OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// OK first opens url through Utility.openUrl, then closes the dialog
							// and reports true to the page.
							Utility.openUrl(url, SalePriceActivity.this);
							arg0.cancel();
							if (javaScriptUrl != null && !javaScriptUrl.isEmpty()) {
								SalePriceActivity.this.webView.post(new Runnable() {
									@Override
									public void run() {
										SalePriceActivity.this.webView.loadUrl(String.format(
												javaScriptUrl, true));
									}
								});
							}
						}
					});
			SalePriceActivity.this.webView.post(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			});
		}
	    /**
	     * Unlike showDialog, this is not posted to the UI thread; it relies on
	     * Utility.showToastMessage.
	     */
	    @SuppressLint("NewApi") @JavascriptInterface
		public void showToast(String message) {
	    	Utility.showToastMessage(SalePriceActivity.this, message);
		}

		/**
		 * Opens the URL in WebViewActivity with "isLoadJS" set to true, instead of loading it in
		 * this view.
		 */
		@SuppressLint("NewApi") @JavascriptInterface
		public void startWebActivity(String url) {
			Intent intent = new Intent();
			intent.setClass(SalePriceActivity.this, WebViewActivity.class);
			intent.putExtra("isLoadJS", true);
			intent.putExtra("url", url);
			SalePriceActivity.this.startActivity(intent);
		}
		@SuppressLint("NewApi") @JavascriptInterface
		public void setProgressDialog(final boolean show) {
			SalePriceActivity.this.webView.post(new Runnable() {
				@Override
				public void run() {
					if(show){
						SalePriceActivity.this.loadingLayout.setVisibility(View.VISIBLE);
					}else{
						SalePriceActivity.this.loadingLayout.setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
