/*
 * Fetches the reschedule list through NetCityHunterManager and hands the result to an
 * IConfirmRescheduleView on the handler's thread. loadReschedules starts the request with type 0.
 * The listener packs each reply into a Message: arg1 holds the type, or -1 when there was no
 * response, and arg2 is 1 after a parsed 200 reply. ConfirmBookingHandler unpacks the message and
 * calls showList or showNetworkError.
 */
package com.oblarel.cityhunter.pending;

import android.os.Handler;
import android.os.Message;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterPendingOrderList;

import java.lang.ref.WeakReference;

public class ConfirmReschedulePresenter {
    IConfirmRescheduleView view;
    NetCityHunterManager manager;
    /**
     * A final int with a constant initializer is a compile-time constant, which lets it serve as
     * the case label in onReturnValues; it must match the 0 passed in loadReschedules.
     */
    public final int status = 0;
    final String path = "reschedules";

    public ConfirmReschedulePresenter(IConfirmRescheduleView view, NetCityHunterManager manager) {
        this.view = view;
        this.manager = manager;
    }

    private HttpTask.EventListener listener = new HttpTask.EventListener() {
        @Override
        public void onStart(int nCookie) {

        }

        @Override
        public void onReturnValues(String body, int type, int code) {
            Message msg = new Message();
            msg.arg1 = type;
            // Code 0 counts as no response: arg1 becomes -1, so the handler shows a network error,
            // and arg2 and obj keep their defaults.
            if (code == 0) {
                msg.arg1 = -1;
            } else {
                switch (type) {
                    case status:
                        if (code == 200) {
                            // 获取的字符串数据还需要解析成需要用的bean
                            NetCityHunterBase NetBase = BeanFactory.parsePendingOrderListResponse(body);
                            msg.arg2 = 1;
                            msg.obj = NetBase;
                        } else {
                            msg.arg2 = 0;
                        }
                        break;
                }
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] bytes, int offset, int length) {

        }
    };

    public void loadReschedules() {
        manager.getReschedules(listener, 0);
    }

    /**
     * Handler's no-argument constructor binds to the Looper of the thread that creates the
     * presenter, so view calls run there. The listener reads this field only when a reply arrives,
     * so declaring it after the listener is fine.
     */
    private final ConfirmBookingHandler handler = new ConfirmBookingHandler(this);

    private static class ConfirmBookingHandler extends Handler {
        /**
         * Held weakly, so a queued message does not keep the presenter reachable; once it is
         * collected, handleMessage returns early.
         */
        private final WeakReference<ConfirmReschedulePresenter> presenterRef;

        public ConfirmBookingHandler(ConfirmReschedulePresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfirmReschedulePresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            if (msg.arg1 == -1) {
                presenter.view.showNetworkError();
            } else {
                if (msg.arg1 == presenter.status) {
                    if (msg.arg2 == 1) {
                        NetCityHunterBase<NetCityHunterPendingOrderList> orderList = (NetCityHunterBase)msg.obj;
                        presenter.view.showList(orderList);
                    } else {
                        presenter.view.showNetworkError();
                    }
                }
            }
        }
    }
}
