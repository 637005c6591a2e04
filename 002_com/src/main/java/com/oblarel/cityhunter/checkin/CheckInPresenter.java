/*
 * Starts the two check-in requests through the network manager, loading orders as event type 0 and
 * submitting checked ids as event type 1, and routes their results back to the view. The listener
 * packs each result into a Message and posts it to a handler. In that Message, arg1 is the event
 * type or -1 when there was no response, and arg2 is 1 when the body was parsed. The handler hides
 * the loading view and calls the matching view method. Both requests share one listener, so the
 * event type is what tells their replies apart.
 */
package com.oblarel.cityhunter.checkin;

import android.os.Handler;
import android.os.Message;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCheckInOrder;

import java.lang.ref.WeakReference;

public class CheckInPresenter {
    ICheckInView view;
    NetCityHunterManager manager;

    public CheckInPresenter(ICheckInView ICheckInView, NetCityHunterManager netCityHunterManager) {
        view = ICheckInView;
        manager = netCityHunterManager;
    }

    public void loadCheckInOrders(long productId, String travelDate) {
        view.showLoading(true);
        manager.getCheckinOrders(productId, travelDate, eventListener, 0);
    }

    public void checkIn(long productId, String travelDate, String checkedIds) {
        view.showLoading(true);
        manager.submitCheckin(productId, travelDate, checkedIds, eventListener, 1);
    }

    /**
     * Declared before handler, but it reads handler only when a result arrives, by which time both
     * fields are set.
     */
    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int eventType) {

        }

        @Override
        public void onReturnValues(String jsonString, int eventType, int statusCode) {
            Message msg = new Message();
            msg.arg1 = eventType;

            // Status 0 is treated as no response at all and is reported as a network error,
            // whichever request it was.
            if (statusCode == 0) {
                msg.arg1 = -1;
            } else if (eventType == 0 || eventType == 1) {
                if (statusCode == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseCheckInOrderResponse(jsonString);
                } else {
                    msg.arg2 = 0;
                }
            }

            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] data, int statusCode, int eventType) {

        }
    };

    /**
     * Handler() binds to the looper of the thread that constructs the presenter. The fragment does
     * this in onCreateView, so the view calls in handleMessage run on that thread.
     */
    private final CheckInListHandler handler = new CheckInListHandler(this);

    private static class CheckInListHandler extends Handler {
        /**
         * Held weakly so that queued messages don't keep the presenter alive; once the presenter
         * is collected, pending results are dropped.
         */
        private final WeakReference<CheckInPresenter> presenterRef;

        public CheckInListHandler(CheckInPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            CheckInPresenter presenter = presenterRef.get();

            if (presenter != null) {
                presenter.view.showLoading(false);

                if (msg.arg1 == -1) {
                    presenter.view.showNetworkError();
                } else if (msg.arg1 == 0) {
                    if (msg.arg2 == 1) {
                        NetCityHunterBase<NetCityHunterCheckInOrder> response = (NetCityHunterBase<NetCityHunterCheckInOrder>) msg.obj;
                        presenter.view.showCheckInList(response);
                    } else {
                        presenter.view.showNetworkError();
                    }
                } else if (msg.arg1 == 1) {
                    if (msg.arg2 == 1) {
                        NetCityHunterBase<NetCityHunterCheckInOrder> response = (NetCityHunterBase<NetCityHunterCheckInOrder>) msg.obj;

                        presenter.view.checkInReturn(response);
                    } else {
                        presenter.view.showNetworkError();
                    }
                }


            }
        }
    }
}
