/*
 * Sends the booking-detail network requests through NetCityHunterManager and delivers the parsed
 * replies to an IBookingDetailView. Every request shares one HttpTask listener and is tagged with
 * an event number. Tag 0 loads the order, 1 fetches the edit-travel-date document, 2 changes the
 * travel date, 3 and 4 approve or refuse a reschedule, and any other tag is an order-status
 * operation type. The listener parses the body according to the tag and packs the result into a
 * Message: arg1 holds the tag, arg2 is 1 for success or 0 otherwise, and obj holds the parsed
 * bean. The handler then calls the matching view method.
 */
package com.oblarel.cityhunter.bookintdetail;

import android.os.Handler;
import android.os.Message;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.NetCityHunterBase;

import java.lang.ref.WeakReference;

public class BookingDetailPresenter {
    IBookingDetailView view;
    NetCityHunterManager manager;

    public BookingDetailPresenter(IBookingDetailView view, NetCityHunterManager manager) {
        this.view = view;
        this.manager = manager;
    }

    public void loadBookingInfo(long orderId) {
        // Event 0 makes the handler call showBookingInfo on success, or hideLoading on failure.
        manager.getOrder(orderId, listener, 0);
    }

    public void operateOrder(long orderId, int type) {
        // The operation type is also used as the event tag. Only the types 10, 11, 16, 20 and 30
        // are parsed, into an order-info bean. Any other type reaches the handler with arg2 left
        // at 0, so the view only gets hideLoading.
        manager.updateOrderStatus(orderId, type, listener, type);
    }

    // event 3 = reschedule approved, 4 = reschedule refused
    public void replyReschedule(long orderId, boolean approved) {
        manager.approveReschedule(orderId, approved, listener, approved ? 3 : 4);
    }

    public void loadEditTravelDate(String tpl) {
        manager.getDocument(tpl, listener, 1);
    }

    public void changeTravelDate(long orderId, String expectArrivalDate) {
        manager.changeTravelDate(orderId, expectArrivalDate, listener, 2);
    }


    /**
     * Only string replies are handled; onStart and onReturnBytes do nothing.
     */
    private HttpTask.EventListener listener = new HttpTask.EventListener() {
        @Override
        public void onStart(int eventType) {

        }

        @Override
        public void onReturnBytes(byte[] bytes, int eventType, int statusCode) {

        }

        @Override
        public void onReturnValues(String val, int eventType, int statusCode) {
            // A new Message has arg2 0 and obj null, so an unlisted event tag is still sent on and
            // is treated as a failure.
            Message msg = new Message();
            msg.arg1 = eventType;
            switch (eventType) {
                case 0:
                case 10:
                case 11:
                case 16:
                case 30:
                case 20:
                    // A status other than 200 counts as a failure, and the body is not parsed.
                    if (statusCode == 200) {
                        msg.arg2 = 1;
                        msg.obj = BeanFactory.parseOrderInfoResponse(val);
                    } else {
                        msg.arg2 = 0;
                    }
                    break;
                case 3:
                case 4:
                    if (statusCode == 200) {
                        msg.arg2 = 1;
                        msg.obj = BeanFactory.parseCreatePostResponse(val);
                    } else {
                        msg.arg2 = 0;
                    }
                    break;
                case 1:
                    if (statusCode == 200) {
                        msg.arg2 = 1;
                        msg.obj = BeanFactory.parseDocumentsResponse(val);
                    } else {
                        msg.arg2 = 0;
                    }
                    break;
                case 2:
                    if (statusCode == 200) {
                        msg.arg2 = 1;
                        msg.obj = BeanFactory.parseCreatePostResponse(val);
                    } else {
                        msg.arg2 = 0;
                    }
                    break;
                default:
                    break;
            }
            handler.sendMessage(msg);
        }
    };

    /**
     * The Handler is built without a Looper argument, so it binds to the Looper of the thread that
     * builds the presenter. That thread must have a Looper, and every view call runs on it,
     * whichever thread delivers the reply.
     */
    private final BookingDetailHandler handler = new BookingDetailHandler(this) ;

    private static class BookingDetailHandler extends Handler {
        /**
         * The presenter is held weakly, so a reply that arrives after the presenter has been
         * collected is dropped without touching the view.
         */
        private final WeakReference<BookingDetailPresenter> presenterRef;

        public BookingDetailHandler(BookingDetailPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            final BookingDetailPresenter presenter = presenterRef.get();
            if (null != presenter) {
                // Tag -1 only hides the loading indicator.
                if (msg.arg1 == -1) {
                    presenter.view.hideLoading();
                } else if (msg.arg1 == 0) {
                    if (msg.arg2 == 1) {
                        NetCityHunterBase hunterBase = (NetCityHunterBase)msg.obj;
                        presenter.view.showBookingInfo(hunterBase);
                    } else {
                        presenter.view.hideLoading();
                    }
                } else if (msg.arg1 == 1) {
                    if (msg.arg2 == 1) {
                        NetCityHunterBase hunterBase = (NetCityHunterBase)msg.obj;
                        presenter.view.showEditTravelAlertMsg(hunterBase);
                    } else {
                        presenter.view.hideLoading();
                    }
                } else if (msg.arg1 == 2) {
                    if (msg.arg2 == 1) {
                        NetCityHunterBase hunterBase = (NetCityHunterBase)msg.obj;
                        presenter.view.showChangeTravelDateSuccessAlert(hunterBase);
                    } else {
                        presenter.view.hideLoading();
                    }
                } else if (msg.arg1 == 3 || msg.arg1 == 4) {
                    if (msg.arg2 == 1) {
                        NetCityHunterBase hunterBase = (NetCityHunterBase)msg.obj;
                        // A server status of 0 means the reply was accepted, and
                        // showRescheduleResult receives true for tag 3 (approved) and false for
                        // tag 4 (refused). Any other status shows the server's message in a toast.
                        if (hunterBase.status == 0) {
                            presenter.view.showRescheduleResult(msg.arg1 == 3);
                        } else {
                            presenter.view.toastMsg(hunterBase.message);
                        }
                    } else {
                        presenter.view.hideLoading();
                    }
                } else {
                    // Any remaining tag is an order-status operation, and the view receives both
                    // the bean and the operation type.
                    if (msg.arg2 == 1) {
                        NetCityHunterBase hunterBase = (NetCityHunterBase)msg.obj;
                        presenter.view.showOrderUpdate(hunterBase, msg.arg1);
                    } else {
                        presenter.view.hideLoading();
                    }
                }
            }
        }
    }
}
