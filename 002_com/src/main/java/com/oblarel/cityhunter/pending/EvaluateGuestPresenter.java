/*
 * Loads the orders awaiting guest evaluation through NetCityHunterManager and delivers them to an
 * IEvaluateGuestView on the handler's thread. loadList turns the spinner on and requests order
 * type 3, tagged with request type 0. The listener packs each reply into a Message, and
 * EvaluateGuestHandler calls showList or showNetworkError.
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

/**
 * Description：待评价房客
 */

public class EvaluateGuestPresenter {
    private NetCityHunterManager manager;
    private IEvaluateGuestView view;
    /**
     * Sent as the string "3" to getOrderList, selecting which pending orders the server returns.
     */
    private final int orderType = 3;
    /**
     * Must equal the 0 passed in loadList. Replies with any other type are ignored by the
     * handler.
     */
    public final int status = 0;
    public EvaluateGuestPresenter(IEvaluateGuestView view, NetCityHunterManager manager) {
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
            // Code 0 means no response. arg1 becomes -1, so the handler calls showNetworkError,
            // which also stops the fragment's spinner.
            if (code == 0) {
                msg.arg1 = -1;
            } else {
                switch (type) {
                    case status:
                        // Any non-200 code leaves arg2 at 0, which the handler also reports as a
                        // network error. A 200 body is parsed here, before the message reaches the
                        // handler.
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

    public void loadList() {
        view.showRefreshing(true);
        manager.getOrderList(String.valueOf(orderType), listener, 0);
    }

    /**
     * Handler's no-argument constructor binds it to the Looper of the thread that builds the
     * presenter; EvaluateGuestFragment builds it in onCreateView.
     */
    private final EvaluateGuestHandler handler = new EvaluateGuestHandler(this);

    private static class EvaluateGuestHandler extends Handler {
        /**
         * Weak, so a late reply for a collected presenter is dropped at the null check instead of
         * reaching the view.
         */
        private final WeakReference<EvaluateGuestPresenter> presenterRef;

        public EvaluateGuestHandler(EvaluateGuestPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            EvaluateGuestPresenter presenter = presenterRef.get();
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
