package com.oblarel.utility;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link found in user text (see Utility.linkifyOblaRelUrls): a tap opens it.
 */
public class LinkClickableSpan extends ClickableSpan {
    private final String url;
    private final Context context;

    public LinkClickableSpan(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        Utility.openUrl(url.contains("://") ? url : "http://" + url, context);
    }
}
