/*
 * Reports a follow request's result to the fragment's handler as a code-4 message. paramInt1 is
 * the row whose user and follow button the handler updates.
 */
package com.oblarel.view;

import android.os.Message;

import com.oblarel.net.HttpTask$EventListener;
import com.oblarel.utility.Logger;

class NearbyLiveTelecastFragment$7 implements HttpTask$EventListener {
    final NearbyLiveTelecastFragment fragment;

    NearbyLiveTelecastFragment$7(NearbyLiveTelecastFragment paramNearbyLiveTelecastFragment) {
        this.fragment = paramNearbyLiveTelecastFragment;
    }

    @Override
    public void onReturnBytes(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    }

    @Override
    public void onReturnValues(String paramString, int paramInt1, int paramInt2) {
        Message localMessage = new Message();
        // Only return code 0 counts as failure, and it sends arg1 = -1 alone. Any other code, 200
        // or not, sends code 4 with arg2 = 1; for example, status 500 still updates the row.
        if (paramInt2 == 0) {
            localMessage.arg1 = -1;
        } else {
            localMessage.arg1 = 4;
            localMessage.arg2 = 1;
            localMessage.obj = paramInt1;
        }
        Logger.debug("debug", "add return values = " + paramString + "; return code = " + paramInt2);
        this.fragment.handler.sendMessage(localMessage);
    }

    @Override
    public void onStart(int paramInt) {
    }
}
