/* Stand-in for the Samsung Accessory SDK's agent service. There is no accessory framework here: finding peers answers
   with the stand-in phone (PhonePeer) when it is reachable, and connecting answers with a new socket of the agent's
   socket class joined to it. Answers arrive on the main thread, as from a device. */
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Constructor;

public abstract class SAAgent extends Service {
    static final int RESULT_OK = 0;
    static final int RESULT_FAILURE = -1;

    private final String name;
    private final Class<? extends SASocket> socketClass;
    private final Handler main = new Handler(Looper.getMainLooper());

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        this.name = name;
        this.socketClass = socketClass;
    }

    protected abstract void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result);

    protected abstract void onServiceConnectionResponse(SASocket socket, int result);

    protected void onError(String errorMessage, int errorCode) {
        Log.e(name, errorMessage + " (" + errorCode + ")");
    }

    protected void findPeerAgents() {
        final PhonePeer phone = PhonePeer.get();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (phone.reachable) onFindPeerAgentResponse(new SAPeerAgent(phone), RESULT_OK);
                else onFindPeerAgentResponse(null, RESULT_FAILURE);
            }
        });
    }

    protected void requestServiceConnection(final SAPeerAgent peerAgent) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!peerAgent.phone.reachable) {
                    onServiceConnectionResponse(null, RESULT_FAILURE);
                    return;
                }
                SASocket socket = newSocket();
                peerAgent.phone.attach(socket);
                onServiceConnectionResponse(socket, RESULT_OK);
            }
        });
    }

    /** The socket class may be an inner class of the agent: its constructor then takes the agent. */
    private SASocket newSocket() {
        try {
            for (Constructor<?> c : socketClass.getDeclaredConstructors()) {
                c.setAccessible(true);
                Class<?>[] params = c.getParameterTypes();
                if (params.length == 0) return (SASocket) c.newInstance();
                if (params.length == 1 && params[0].isInstance(this)) return (SASocket) c.newInstance(this);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no usable constructor in " + socketClass);
    }
}
