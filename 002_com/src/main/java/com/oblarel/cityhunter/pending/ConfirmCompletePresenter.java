/*
 * Loads the orders in state 2 and hands them to an IConfirmCompleteView. loadList turns on the
 * refresh indicator and requests the list with request id 0. The HTTP callback encodes the outcome
 * in a Message: arg1 holds the request id, or -1 when there was no response, and arg2 holds
 * success. ConfirmCompleteHandler turns that Message into showList or showNetworkError on the
 * view.
 */
package com.oblarel.cityhunter.pending;

import android.os.Handler;
import android.os.Message;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.NetCityHunterBase;

import java.lang.ref.WeakReference;

public class ConfirmCompletePresenter {

    /**
     * Matched against msg.arg1, which holds the request id, so it must equal the 0 passed as id in
     * loadList.
     */
    public final int stateNone = 0;
    /**
     * Sent as the order-state filter string "2".
     */
    private final int stateComplete = 2;

    IConfirmCompleteView view;
    NetCityHunterManager httpManager;
    private final ConfirmCompleteHandler handler;

    public ConfirmCompletePresenter(IConfirmCompleteView view, NetCityHunterManager httpManager) {
        this.view = view;
        this.httpManager = httpManager;
        // The Handler takes the Looper of the constructing thread, which is the fragment's UI
        // thread when built in onCreateView.
        handler = new ConfirmCompleteHandler(this);
    }

    public void loadList() {
        view.showRefreshing(true);
        httpManager.getOrderList(String.valueOf(stateComplete), eventListener, 0);
    }

    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int id) {
        }

        @Override
        public void onReturnValues(String value, int id, int code) {
            // Outcomes: code 0 gives arg1 -1 and a network error; id 0 with code 200 gives arg2 1
            // and a parsed list; id 0 with a code such as 404 gives arg2 0 and a network error;
            // other ids are ignored by the handler.
            Message message = new Message();
            message.arg1 = id;

            if (code == 0) {
                message.arg1 = -1;
            } else if (id == 0) {
                if (code == 200) {
                    message.arg2 = 1;
                    message.obj = BeanFactory.parsePendingOrderListResponse(value);
                } else {
                    message.arg2 = 0;
                }
            }

            handler.sendMessage(message);
        }

        @Override
        public void onReturnBytes(byte[] value, int id, int code) {
        }
    };

    /**
     * Static with a weak reference, so a pending message does not keep the presenter alive; if it
     * has been collected, the message is dropped.
     */
    private static class ConfirmCompleteHandler extends Handler {
        private final WeakReference<ConfirmCompletePresenter> presenterRef;

        public ConfirmCompleteHandler(ConfirmCompletePresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfirmCompletePresenter presenter = presenterRef.get();
            if (presenter != null) {
                if (msg.arg1 == -1) {
                    presenter.view.showNetworkError();
                } else if (msg.arg1 == presenter.stateNone) {
                    if (msg.arg2 == 1) {
                        NetCityHunterBase obj = (NetCityHunterBase) msg.obj;
                        presenter.view.showList(obj);
                    } else {
                        presenter.view.showNetworkError();
                    }
                }
            }
        }
    }

}
