/*
 * Loads pages of the hunter's products through NetCityHunterManager and reports them to an
 * IHuntersProductView. loadProductList starts one request at a time, guarded by loading. The
 * HttpTask listener packs each result into a Message, and HuntersProductHandler unpacks it on the
 * looper of the thread that built the presenter, calls the view and clears loading.
 */
package com.oblarel.cityhunter.hunterproduct;

import android.os.Handler;
import android.os.Message;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterHunterProduct;
import com.oblarel.net.bean.NetCityHunterListBase;

import java.lang.ref.WeakReference;

public class HuntersProductPresenter {
    private final HuntersProductHandler handler;
    IHuntersProductView view;
    NetCityHunterManager manager;

    private final int pageSize = 10;
    /**
     * Set before each request and cleared only in handleMessage, so calls made while a request is
     * in flight are dropped.
     */
    private boolean loading = false;

    private HttpTask.EventListener listener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestTaskId) {
        }

        @Override
        public void onReturnValues(String resultStr, int requestCode, int statusCode) {
            // arg1 holds the request code, or -1 when no response came back. arg2 is 1 for HTTP
            // 200, with the parsed list in obj, and 0 for any other status.
            Message msg = new Message();
            msg.arg1 = requestCode;
            // arg1 == -1 marks a request that got no response at all
            if (statusCode == 0) {
                msg.arg1 = -1;
            } else if (requestCode == 0) {
                if (statusCode == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseHunterProductListResponse(resultStr);
                } else {
                    msg.arg2 = 0;
                }
            }
            // Sending through the handler moves the view calls off the network callback and onto
            // the handler's looper.
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] result, int requestTaskId, int statusCode) {
        }
    };

    public HuntersProductPresenter(IHuntersProductView view, NetCityHunterManager manager) {
        handler = new HuntersProductHandler(this);
        this.view = view;
        this.manager = manager;
    }

    public void loadProductList(int start) {
        if (!loading) {
            loading = true;
            view.showRefreshing(true);
            manager.getProductList(start, pageSize, listener, 0);
        }
    }

    private static class HuntersProductHandler extends Handler {
        /**
         * A weak reference, so messages still queued do not keep the presenter, and through it the
         * view, reachable.
         */
        private final WeakReference<HuntersProductPresenter> presenterRef;

        public HuntersProductHandler(HuntersProductPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            HuntersProductPresenter presenter = presenterRef.get();
            if (presenter != null) {
                if (msg.arg1 == -1) {
                    presenter.view.showNetworkError();
                } else if (msg.arg1 == 0) {
                    if (msg.arg2 == 1) {
                        NetCityHunterBase<NetCityHunterListBase<NetCityHunterHunterProduct>> response = (NetCityHunterBase<NetCityHunterListBase<NetCityHunterHunterProduct>>) msg.obj;
                        presenter.view.showProductList(response);
                    } else {
                        presenter.view.showNetworkError();
                    }
                }
                // Cleared for every message, including unknown request codes, so a failed page can
                // be requested again.
                presenter.loading = false;
            }
        }
    }
}
