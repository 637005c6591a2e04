/*
 * Reports a recommend request's result to the fragment's handler as a code-2 message. Its obj is
 * paramInt1, which the handler treats as the adapter row position. Status 200 gives arg2 = 1, and
 * any other status gives 0.
 */
package com.oblarel.view;

import android.os.Message;

import com.oblarel.net.HttpTask$EventListener;
import com.oblarel.utility.Logger;

class NearbyLiveTelecastFragment$5 implements HttpTask$EventListener {
    final NearbyLiveTelecastFragment fragment;

    NearbyLiveTelecastFragment$5(NearbyLiveTelecastFragment paramNearbyLiveTelecastFragment) {
        this.fragment = paramNearbyLiveTelecastFragment;
    }

    @Override
    public void onReturnBytes(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    }

    @Override
    public void onReturnValues(String paramString, int paramInt1, int paramInt2) {
        Message localMessage = new Message();
        // A return code of 0 first posts a separate arg1 = -1 message and then switches to a new
        // Message, since the first now belongs to the queue. The code-2 message with arg2 = 0
        // still follows.
        if (paramInt2 == 0) {
            localMessage.arg1 = -1;
            this.fragment.handler.sendMessage(localMessage);
            localMessage = new Message();
        }
        localMessage.arg1 = 2;
        // paramInt1 is autoboxed to Integer, which is the type the handler casts obj back to.
        localMessage.obj = paramInt1;
        if (paramInt2 == 200) {
            localMessage.arg2 = 1;
        } else {
            localMessage.arg2 = 0;
        }
        Logger.e("like return = " + paramString + "; requestcode = " + paramInt1 + "; return code = " + paramInt2);
        this.fragment.handler.sendMessage(localMessage);
    }

    @Override
    public void onStart(int paramInt) {
    }
}
