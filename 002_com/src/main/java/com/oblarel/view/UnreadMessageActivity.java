/*
 * Reads the "current_page" extra, opens WebViewActivity on the message notifications page when it
 * equals "current_page_message" and on the friends notifications page otherwise, then finishes.
 */
package com.oblarel.view;

import android.os.Bundle;

import com.oblarel.R;
import com.oblarel.view.base.BaseCompatActivity;

public class UnreadMessageActivity extends BaseCompatActivity {

    private String currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unread_message_activity);
        readCurrentPage();
        // currentPage must be non-null here, so callers have to pass the "current_page" extra.
        if (currentPage.equals("current_page_message")) {
            WebViewActivity.launch(this, "http://web.tripapp.example/notifications/h5/?v=2");
        } else {
            WebViewActivity.launch(this, "http://web.tripapp.example/friends_notifications/h5/?v=2");
        }
        // Finishes straight after launching, so only the web page stays on screen.
        finish();
    }

    private void readCurrentPage() {
        currentPage = getIntent().getStringExtra("current_page");
    }

}
