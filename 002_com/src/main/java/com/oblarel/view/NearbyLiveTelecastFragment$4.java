/*
 * Converts HTTP replies for the feed requests into Messages for the fragment's handler, so parsing
 * runs in this callback while UI changes wait for the handler. Request codes 1 (refresh) and 0
 * (load more) get arg2 = 1 and parsed feeds in obj only on status 200; otherwise arg2 is 0. Any
 * other request code is still sent, with only arg1 set.
 */
package com.oblarel.view;

import android.os.Message;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask$EventListener;
import com.oblarel.utility.Logger;

class NearbyLiveTelecastFragment$4 implements HttpTask$EventListener {
    final NearbyLiveTelecastFragment fragment;

    NearbyLiveTelecastFragment$4(NearbyLiveTelecastFragment paramNearbyLiveTelecastFragment) {
        this.fragment = paramNearbyLiveTelecastFragment;
    }

    @Override
    public void onReturnBytes(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    }

    @Override
    public void onReturnValues(String paramString, int paramInt1, int paramInt2) {
        Logger.debug("debug", "requestCode = " + paramInt1 + "; returnCode = " + paramInt2 + "; live values is " + paramString);
        // A new Message is built on each call, because a sent Message belongs to the queue and
        // must not be reused.
        Message localMessage = new Message();
        localMessage.arg1 = paramInt1;
        if (paramInt1 == 1) {
            if (paramInt2 == 200) {
                localMessage.arg2 = 1;
                localMessage.obj = BeanFactory.parseNetGroupedFeeds(paramString);
            } else {
                localMessage.arg2 = 0;
            }
        }
        if (paramInt1 == 0) {
            if (paramInt2 == 200) {
                localMessage.arg2 = 1;
                localMessage.obj = BeanFactory.parseNetGroupedFeeds(paramString);
            } else {
                localMessage.arg2 = 0;
            }
        }
        this.fragment.handler.sendMessage(localMessage);
    }

    @Override
    public void onStart(int paramInt) {
    }
}
