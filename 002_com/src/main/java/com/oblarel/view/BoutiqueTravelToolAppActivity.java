/*
 * Shows a fixed featured-apps web page in a WebView whose User-Agent has the app's version name
 * appended. Any link to a different URL is handed to another app through a VIEW intent instead of
 * being loaded in place. Back closes the screen and home goes to the app's home page.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;

public class BoutiqueTravelToolAppActivity extends BaseActivity {
	private ImageButton backButton;
	private ImageButton homeButton;
	private TextView titleView;
	private WebView webView;
	Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.boutique_travel_tool_app);
		initViews();
		initListeners();

        // The default User-Agent is kept and " @TripApp/android/<version name>/zh" is appended, so
        // requests from this WebView carry the app's version.
        WebSettings webSettings = webView.getSettings();
        String userAgentList = webSettings.getUserAgentString();
        StringBuffer sb = new StringBuffer();
        sb.append(userAgentList);
        sb.append(" @TripApp/android/" + Utility.getVersionName(this) + "/zh");
        userAgentList = sb.toString();
        webSettings.setUserAgentString(userAgentList);
        
		webView.loadUrl("http://web.tripapp.example/featured_apps/?type=android");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            	boolean result;
                // Every non-empty URL other than the featured page is sent to an external app.
                // Returning true keeps the WebView on the current page whether or not an app took
                // the link.
                if (!TextUtils.isEmpty(url) && !url.equals("http://web.tripapp.example/featured_apps/?type=android")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link; stay on the current page.
                    }
                    result = true;
                } else {
                	// The featured page itself and empty URLs get the default WebViewClient
                	// handling.
                	result = super.shouldOverrideUrlLoading(view, url);
                }
                
                return result;
            }
        });
	}
	
    /**
     * 初始化当前窗体的视图控件(组建)
     */
	private void initViews(){
		backButton = (ImageButton) findViewById(R.id.btn_back);
		homeButton = (ImageButton) findViewById(R.id.btn_home);
		homeButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.boutique_travel_tool_app);
		webView = (WebView) findViewById(R.id.web_view);
		// Makes the page start zoomed out to fit its content width.
		webView.getSettings().setLoadWithOverviewMode(true);
		// Opaque background shown behind the page content.
		webView.setBackgroundColor(Color.argb(255, 251, 247, 237));
		activity = this;
	}

    /**
     * 初始化当前窗体控件(组建)监听事件
     */
	private void initListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utility.toHomePage(activity);
			}
		});
	}
}
