/*
 * Drives one chat screen. open connects the IM client, then finds or creates the conversation. It
 * zips the first page of server-side history with the user's profile, the ban status and, when a
 * hunter id is given, that hunter's product, and hands the result to the ChatView. Outgoing text,
 * image, location and product messages pass through canSend and sendPendingProduct, appear in the
 * view at once, and are sent only when the user is not banned. Incoming messages and input-bar
 * actions arrive as RxBus events, routed by subscribeEvents and filtered by conversation id. Call
 * setView and subscribeEvents before open, and pair onResume with release.
 */
package com.oblarel.im;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.oblarel.im.base.Presenter;
import com.oblarel.im.base.RxBus;
import com.oblarel.im.bean.BaseBean;
import com.oblarel.im.bean.HunterInfo;
import com.oblarel.im.bean.ImMessage;
import com.oblarel.im.bean.ImMessageItem;
import com.oblarel.im.bean.ImReaded;
import com.oblarel.im.bean.IsBan;
import com.oblarel.im.bean.Product;
import com.oblarel.im.bean.UserData;
import com.oblarel.im.event.ImEditViewToBottomEvent;
import com.oblarel.im.event.ImMessageReadedEvent;
import com.oblarel.im.event.ImMessageSendedByMeEvent;
import com.oblarel.im.event.ImTypeMessageEvent;
import com.oblarel.im.event.InputBottomBarEvent;
import com.oblarel.im.event.InputBottomBarTextEvent;
import com.oblarel.im.event.RetryMessageEvent;
import com.oblarel.im.http.ImApi;
import com.oblarel.im.message.BTIMLocationMessage;
import com.oblarel.im.message.BTIMProductMessage;
import com.oblarel.im.message.BTIMRiskTipMessage;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.sharepreferences.IMUnReadMessagePreference;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.functions.Func4;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds per-chat state that is filled in two stages. open stores the caller's ids and names. The
 * load then fills conversation, banned, userName, userAvatar, relationship and product once the
 * server answers. Sending needs both stages to have finished.
 */
public class ChatPresenter extends Presenter {
    /**
     * Null until the conversation query or creation succeeds. The onEvent handlers and release
     * check it first. The send methods reach it only after canSend passes, which needs the load to
     * have finished. fetchMoreMessages dereferences it directly.
     */
    protected AVIMConversation conversation;
    private ChatView view;
    private Context context;
    private RxBus rxBus;
    private long userId;
    /**
     * Starts as the id passed to open and is replaced by the loaded conversation's id. The old
     * value decides whether history is read through the old conversation.
     */
    private String conversationId;
    private long peerId;
    private long hunterId;
    /**
     * Set from the ban status during the load. When true, outgoing messages are shown locally with
     * the peer id as sender and are never sent.
     */
    private boolean banned;
    private String fromUserName;
    private String fromUserHeader;
    private String userName;
    private String userAvatar;
    private Product product;
    /**
     * Lets sendPendingProduct send the product card at most once per presenter. It stays true even
     * when sendProduct then returns early for a product without banner photos.
     */
    private boolean productSent;
    private ImApi api;
    private MessageHandler messageHandler;
    /**
     * Created only in subscribeEvents and shared by the bus routing and the initial load.
     * subscribeEvents must therefore run before open, which adds to it, and unsubscribeEvents
     * cancels both.
     */
    private CompositeSubscription subscriptions;

    /**
     * Set from the loaded user info. It stays -1 when that info is missing, which keeps canSend
     * false.
     */
    int relationship = -1;

    /**
     * Only stores collaborators. The API client is created later in open, so nothing here touches
     * the network.
     */
    public ChatPresenter(Context context) {
        this.context = context;
        rxBus = RxBus.getInstance();
        messageHandler = new MessageHandler(context);
    }

    public void setView(@NonNull ChatView view) {
        this.view = view;
    }

    /**
     * api must be set before loadConversation, because that method calls api.getUser and
     * api.getBanStatus directly while it builds its streams.
     */
    public void open(long userId, String conversationId, long peerId, String fromUserName,
                     String fromUserHeader, long hunterId) {
        view.showLoading();
        this.conversationId = conversationId;
        this.peerId = peerId;
        this.fromUserName = fromUserName;
        this.fromUserHeader = fromUserHeader;
        this.hunterId = hunterId;
        api = ApiService.create(ImApi.class);
        this.userId = userId;
        loadConversation(this.userId, this.peerId);
    }

    @SuppressWarnings("unchecked")
    private void loadConversation(long userId, final long peerId) {
        // connectClient opens the client under the peer id string and emits the user id string.
        // queryConversation then searches for that string as the sole member. For example, open(7,
        // id, 9, ...) opens client "9" and queries conversations with member "7".
        Observable<List<AVIMMessage>> convObservable = connectClient(userId + "", peerId + "")
                .flatMap(new Func1<String, Observable<AVIMConversation>>() {
                    @Override
                    public Observable<AVIMConversation> call(String s) {
                        return queryConversation(s);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<AVIMConversation, Observable<BaseBean<ImMessage>>>() {
                    @Override
                    public Observable<BaseBean<ImMessage>> call(final AVIMConversation conversation) {
                        ChatPresenter.this.conversation = conversation;
                        // Records the loaded id in the shared client manager, as onResume also
                        // does when the screen returns.
                        AVImClientManager.getInstance().setConversationId(ChatPresenter.this
                                .conversation.getConversationId());

                        // The id passed to open may name an earlier conversation. When it is
                        // non-empty and differs from the one just loaded, history comes from
                        // getMessageLogsFromOldConv with both ids; otherwise it comes from the
                        // current id alone. Both requests ask for 20 items with a null timestamp,
                        // in the slot where fetchMoreMessages passes a message's timestamp.
                        String oldConversationId = ChatPresenter.this.conversationId;
                        ChatPresenter.this.conversationId = ChatPresenter.this.conversation.getConversationId();

                        if (!TextUtils.isEmpty(oldConversationId) && !ChatPresenter.this
                                .conversationId.equals(oldConversationId)) {
                            return ChatPresenter.this.api.getMessageLogsFromOldConv(oldConversationId,
                                    ChatPresenter.this.conversationId, 20, null);
                        }
                        return api.getMessageLogs(ChatPresenter.this.conversationId, 20, null);
                    }
                })
                .map(new Func1<BaseBean<ImMessage>, List<AVIMMessage>>() {
                    @Override
                    public List<AVIMMessage> call(BaseBean<ImMessage> baseImMessage) {
                        return convertMessages(baseImMessage);
                    }
                });

        // Built here but, like the conversation chain, not run until the zip below is subscribed.
        Observable<BaseBean<UserData>> userObservable = api.getUser(userId);

        Observable<HashMap> finalObservable = null;

        // With a hunter id, the hunter's product joins the zip under product_info. Without one,
        // that key is absent, so product stays null and sendPendingProduct has nothing to send.
        if (hunterId > 0) {
            Observable<HunterInfo> hunterObservable = api.getHunterProduct(hunterId);
            Observable<BaseBean<IsBan>> banObservable = api.getBanStatus();

            // zip emits one map only after every source has emitted. Any failing source ends the
            // whole load in onError, so a failed ban or hunter request also keeps the history from
            // showing.
            finalObservable = Observable.zip(
                    convObservable,
                    userObservable,
                    hunterObservable,
                    banObservable,
                    new Func4<List<AVIMMessage>, BaseBean<UserData>, HunterInfo, BaseBean<IsBan>, HashMap>() {
                        @Override
                        public HashMap call(List<AVIMMessage> baseMessages, BaseBean<UserData>
                                baseUser, HunterInfo hunterProduct, BaseBean<IsBan> isBanBaseBean) {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            // user_info is left out when the user response carries no data, and
                            // onNext then applies nothing beyond the view tag.
                            if (baseUser.getData() != null) {
                                hashMap.put("user_info", baseUser.getData());
                            }
                            hashMap.put("product_info", hunterProduct.getProduct());
                            hashMap.put("messages_info", baseMessages);
                            hashMap.put("is_ban", isBanBaseBean.getData());
                            return hashMap;
                        }
                    });
        } else {
            Observable<BaseBean<IsBan>> banObservable = api.getBanStatus();

            finalObservable = Observable.zip(
                    convObservable,
                    userObservable,
                    banObservable,
                    new Func3<List<AVIMMessage>, BaseBean<UserData>, BaseBean<IsBan>, HashMap>() {
                        @Override
                        public HashMap call(List<AVIMMessage> baseMessages, BaseBean<UserData>
                                baseUser, BaseBean<IsBan> isBanBaseBean) {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            if (baseUser.getData() != null) {
                                hashMap.put("user_info", baseUser.getData());
                            }
                            hashMap.put("messages_info", baseMessages);
                            hashMap.put("is_ban", isBanBaseBean.getData());
                            return hashMap;
                        }
                    });
        }

        subscriptions.add(
                finalObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<HashMap>() {
                            @Override
                            public void onCompleted() {
                                view.hideLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                view.hideLoading();
                                // Every failure, from the IM connection to each HTTP request, ends
                                // here with the same network-failure toast.
                                showToast(context.getString(com.oblarel.R.string.http_error_netfailed));
                            }

                            @SuppressWarnings("unchecked")
                            @Override
                            public void onNext(HashMap hashMap) {
                                // Runs on the main thread. Without user info, relationship stays
                                // -1, no list is rendered and canSend blocks all sending. The read
                                // event goes out only after the list has been rendered.
                                view.setTag(conversation.getConversationId());
                                UserData userData = (UserData) hashMap.get("user_info");
                                IsBan isBan = (IsBan) hashMap.get("is_ban");
                                if (userData != null && userData.getUserInfo() != null) {
                                    banned = isBan.is_ban();
                                    userName = userData.getUserInfo().getName();
                                    userAvatar = userData.getUserInfo().getAvatarM();
                                    relationship = userData.getUserInfo().getRelationship();
                                    view.notifyUserInfoReady(relationship);

                                    // product_info is absent on the non-hunter path, which leaves
                                    // product null.
                                    product = (Product) hashMap.get("product_info");
                                    view.renderMessageList((List<AVIMMessage>) hashMap.get("messages_info"), userAvatar);
                                    if (rxBus.hasObservers())
                                        rxBus.send(new ImMessageReadedEvent(ChatPresenter.this.userId, userAvatar));
                                }
                            }
                        }));
    }

    /**
     * Maps each history item to an SDK message by its lctype. The text and image types are
     * compared with the SDK's reserved values, 10 builds a BTIMLocationMessage, 11 a
     * BTIMProductMessage and 20 a BTIMRiskTipMessage. Returns an empty list when the response has
     * no data.
     */
    private List<AVIMMessage> convertMessages(BaseBean<ImMessage> baseMessages) {
        List<AVIMMessage> messages = new ArrayList<>();
        if (baseMessages.getData() == null)
            return messages;
        List<ImMessageItem> dressList = baseMessages.getData().getDetail();
        for (ImMessageItem dress : dressList) {
            AVIMMessage msg = null;
            if (dress.getLctype() == AVIMReservedMessageType.TextMessageType.getType()) {
                msg = new AVIMTextMessage();
                ((AVIMTextMessage) msg).setText(dress.getContent().getText());
                ((AVIMTextMessage) msg).setAttrs(dress.getContent().getAttrs());
            } else if (dress.getLctype() == AVIMReservedMessageType.ImageMessageType.getType()) {
                // Image and location items rebuild an AVFile from the stored URL, with size,
                // width, height and format copied into its metadata map.
                String url = dress.getContent().getFile().getUrl();
                Map<String, Object> mSize = new HashMap<>();
                mSize.put("size", dress.getContent().getFile().getMetaData().getSize());
                mSize.put("width", dress.getContent().getFile().getMetaData().getWidth());
                mSize.put("height", dress.getContent().getFile().getMetaData().getHeight());
                mSize.put("format", dress.getContent().getFile().getMetaData().getFormat());
                AVFile file = new AVFile(null, url, mSize);
                msg = new AVIMImageMessage(file);
                ((AVIMImageMessage) msg).setAttrs(dress.getContent().getAttrs());
            } else if (dress.getLctype() == 10) {
                String url = dress.getContent().getFile().getUrl();
                Map<String, Object> mSize = new HashMap<>();
                mSize.put("size", dress.getContent().getFile().getMetaData().getSize());
                mSize.put("width", dress.getContent().getFile().getMetaData().getWidth());
                mSize.put("height", dress.getContent().getFile().getMetaData().getHeight());
                mSize.put("format", dress.getContent().getFile().getMetaData().getFormat());
                AVFile file = new AVFile(null, url, mSize);
                msg = new BTIMLocationMessage(file);
                ((BTIMLocationMessage) msg).setAttrs(dress.getContent().getAttrs());
            } else if (dress.getLctype() == 11) {
                msg = new BTIMProductMessage();
                ((BTIMProductMessage) msg).setAttrs(dress.getContent().getAttrs());
            } else if (dress.getLctype() == 20) {
                msg = new BTIMRiskTipMessage();
                ((BTIMRiskTipMessage) msg).setAttrs(dress.getContent().getAttrs());
            }
            // Id, timestamps and sender are set only on messages that were built. An item of any
            // other lctype is still added as a null entry, so the result has one entry per history
            // item, in the same order.
            if (msg != null) {
                msg.setMessageId(dress.getMsg_id());
                msg.setTimestamp(dress.getTimestamp());
                msg.setReceiptTimestamp(dress.getAsk_timestamp());
                msg.setFrom(dress.getFrom_peer_encrypt());
            }
            messages.add(msg);
        }
        return messages;
    }

    //连接
    private Observable<String> connectClient(final String key, final String clientId) {
        // Wraps the client open callback. It emits key once on success, or the SDK exception on
        // failure, and never calls onCompleted.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                AVImClientManager.getInstance().open(clientId, new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient avimClient, AVIMException e) {
                        if (e == null) {
                            subscriber.onNext(key);
                        } else {
                            subscriber.onError(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Searches the open client's conversations for the given member and emits the last one in the
     * returned list. When none is found it creates one with that member, no name and a user_agent
     * attribute. Like connectClient, it emits a single item and no completion.
     */
    private Observable<AVIMConversation> queryConversation(final String clientId) {
        return Observable.create(new Observable.OnSubscribe<AVIMConversation>() {
            @Override
            public void call(final Subscriber<? super AVIMConversation> subscriber) {
                // getClient relies on connectClient having opened the client. The flatMap in
                // loadConversation reaches this only after that open reported success.
                final AVIMClient client = AVImClientManager.getInstance().getClient();
                AVIMConversationQuery avimConversationQuery = client.getQuery();
                avimConversationQuery.withMembers(Collections.singletonList(clientId),
                        true);
                avimConversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> list, AVIMException e) {
                        if (e == null) {
                            if (list != null && !list.isEmpty()) {
                                subscriber.onNext(list.get(list.size() - 1));
                            } else {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("user_agent", Utility.getUserAgent(context));
                                client.createConversation(Collections.singletonList(clientId),
                                        null, map, false, true, new AVIMConversationCreatedCallback() {
                                            @Override
                                            public void done(AVIMConversation avimConversation, AVIMException e) {
                                                if (e == null) {
                                                    subscriber.onNext(avimConversation);
                                                } else {
                                                    subscriber.onError(e);
                                                }
                                            }
                                        });
                            }
                        } else
                            subscriber.onError(e);
                    }
                });
            }
        });
    }

    /**
     * Loads 20 more history items, using the given message's timestamp as the cursor, and passes
     * them to renderMoreMessageList. It needs a loaded conversation and api. This subscription is
     * not added to subscriptions, so unsubscribeEvents does not cancel it.
     */
    public void fetchMoreMessages(AVIMMessage message) {
        api.getMessageLogs(conversation.getConversationId(), 20, message.getTimestamp())
                .map(new Func1<BaseBean<ImMessage>, List<AVIMMessage>>() {
                    @Override
                    public List<AVIMMessage> call(BaseBean<ImMessage> response) {
                        return convertMessages(response);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AVIMMessage>>() {
                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        showToast(context.getString(com.oblarel.R.string.http_error_netfailed));
                    }

                    @Override
                    public void onNext(List<AVIMMessage> messages) {
                        view.renderMoreMessageList(messages);
                    }
                });
    }

    protected void showToast(String message) {
        VdsAgent.showToast(Toast.makeText(context, message, Toast.LENGTH_SHORT));
    }

    /**
     * Sends typed text only when it is non-empty and the event's data equals this conversation's
     * id, so events meant for another conversation are ignored.
     */
    public void onEvent(InputBottomBarTextEvent event) {
        if (conversation != null && event != null && !TextUtils.isEmpty(event.text) &&
                conversation.getConversationId().equals(event.data))
            sendText(event.text);
    }

    /**
     * Appends an incoming message when its conversation id matches this one. DefaultMessageHandler
     * posts these events with both message and conversation set.
     */
    public void onEvent(ImTypeMessageEvent e) {
        if (conversation == null || e == null) {
            return;
        }
        if (conversation.getConversationId().equals(e.conversation.getConversationId())) {
            view.addMessage(e.message);
        }
    }

    /**
     * Resends the event's message only when it belongs to this conversation. The view refreshes
     * whether or not the send failed.
     */
    public void onEvent(RetryMessageEvent event) {
        if (conversation == null || event == null) {
            return;
        }
        if (!conversation.getConversationId().equals(event.message.getConversationId())) {
            return;
        }
        conversation.sendMessage(event.message, 17, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                view.refreshMessageList();
            }
        });
    }

    /**
     * Acts only for this conversation. Type 0 opens the photo picker, 1 the camera, 2 the location
     * picker, and 4 scrolls to the latest message after a delay. Any other type does nothing.
     */
    public void onEvent(InputBottomBarEvent event) {
        if (conversation == null || event == null) {
            return;
        }
        if (conversation.getConversationId().equals(event.data)) {
            switch (event.type) {
                case 0:
                    view.showPhotoPicker();
                    break;
                case 1:
                    view.showCamera();
                    break;
                case 2:
                    view.showLocationPicker();
                    break;
                case 4:
                    view.scrollToLatestDelayed();
                    break;
            }
        }
    }

    /**
     * sendPendingProduct runs first, so the product card is added to the view before this text.
     * The message is shown before its attrs are set. It is then sent and announced with an
     * ImMessageSendedByMeEvent carrying the text. When banned, it only gets the peer id as sender
     * and a redraw.
     */
    private void sendText(String content) {
        if (!canSend()) return;

        sendPendingProduct();

        final AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText(content);
        view.addMessage(msg);
        msg.setAttrs(buildAttrs());
        if (!banned) {
            conversation.sendMessage(msg, 17, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    view.refreshMessageList();
                }
            });
            RxBus rxBus = RxBus.getInstance();
            if (rxBus.hasObservers()) {
                rxBus.send(new ImMessageSendedByMeEvent(userId, conversationId, userName, userAvatar, content, System.currentTimeMillis()));
            }
        } else {
            msg.setFrom(peerId + "");
            view.refreshMessageList();
        }
    }

    /**
     * The send checks and the pending product run before the empty-path check, so an empty path
     * can still send the product card. progress starts at -1, and the upload callback stores each
     * new value in attrs before redrawing.
     */
    public void sendImage(final String imagePath) {
        if (!canSend()) return;

        sendPendingProduct();

        try {
            if (TextUtils.isEmpty(imagePath))
                return;
            final AVIMImageMessage msg = new AVIMImageMessage(imagePath);
            msg.setAttrs(buildAttrs());
            msg.getAttrs().put("progress", -1);
            msg.setProgressCallback(new ProgressCallback() {
                @Override
                public void done(Integer integer) {
                    msg.getAttrs().put("progress", integer);
                    view.refreshMessageList();
                }
            });
            view.addMessage(msg);
            if (!banned) {
                conversation.sendMessage(msg, 17,
                        new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                view.refreshMessageList();
                            }
                        });
                RxBus rxBus = RxBus.getInstance();
                if (rxBus.hasObservers()) {
                    rxBus.send(new ImMessageSendedByMeEvent(userId, conversationId, userName, userAvatar, context.getString(com.oblarel.R.string.im_picture), System.currentTimeMillis()));
                }
            } else {
                msg.setFrom(peerId + "");
                view.refreshMessageList();
            }
        } catch (IOException e) {
            // The constructor throws before anything is added to the view, so an unreadable image
            // is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Each path goes through sendImage, which repeats canSend and sendPendingProduct; productSent
     * limits the product card to one. One bus event is sent per image.
     */
    public void sendImageList(String[] list) {
        if (!canSend()) return;

        sendPendingProduct();

        for (int i = 0; i < list.length; i++) {
            String path = list[i];
            sendImage(path);
        }
    }

    /**
     * Unlike text and image, latitude and longitude go into attrs only when not banned, and the
     * send uses the overload without the 17 argument. The constructor can throw IOException, which
     * is logged before anything is shown.
     */
    public void sendLocation(String locationInfo, double latitude, double longitude) {
        if (!canSend()) return;

        sendPendingProduct();

        try {
            if (TextUtils.isEmpty(locationInfo))
                return;
            final BTIMLocationMessage msg = new BTIMLocationMessage(locationInfo);
            view.addMessage(msg);
            msg.setAttrs(buildAttrs());
            if (!banned) {
                msg.getAttrs().put("latitude", latitude + "");
                msg.getAttrs().put("longitude", longitude + "");
                conversation.sendMessage(msg, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        view.refreshMessageList();
                    }
                });
                if (rxBus.hasObservers()) {
                    rxBus.send(new ImMessageSendedByMeEvent(userId, conversationId, userName, userAvatar, context.getString(com.oblarel.R.string.im_location), System.currentTimeMillis()));
                }
            } else {
                msg.setFrom(peerId + "");
                view.refreshMessageList();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With relationship -1 (not loaded) it returns false with no feedback. With 5 it shows the
     * im_relationship_blocked toast and returns false. Any other value, including 0, allows
     * sending.
     */
    private boolean canSend() {
        if (relationship < 0) {
            return false;
        }

        if (relationship == 5) {
            showToast(context.getString(com.oblarel.R.string.im_relationship_blocked));
            return false;
        }
        return true;
    }

    //保证产品消息只发送一次
    private synchronized void sendPendingProduct() {
        // productSent is set before sendProduct runs, so a second call finds it already true.
        if (product != null && !productSent) {
            productSent = true;
            sendProduct(product);
        }
    }

    /**
     * Skips products without banner photos. The card's title_page is the first banner photo, and
     * its product_url is a fixed page address built from the product id with bts=app_tab appended.
     * Unlike the other sends, its send callback does not refresh the view.
     */
    public void sendProduct(Product product) {
        if (product.getBannerPhotos() == null || product.getBannerPhotos().size() == 0) {
            return;
        }

        final BTIMProductMessage msg = new BTIMProductMessage();
        view.addMessage(msg);
        if (!banned) {
            msg.setAttrs(buildAttrs());
            msg.getAttrs().put("title", product.getTitle());
            msg.getAttrs().put("title_page", product.getBannerPhotos().get(0));

            String param = String.format("http://web.shop.example/hunter/product/%s/",
                    product.getProductId() + "");
            param = UrlUtils.appendParam(param, "bts", "app_tab");
            msg.getAttrs().put("product_url", param);

            conversation.sendMessage(msg, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                }
            });
            if (rxBus.hasObservers()) {
                rxBus.send(new ImMessageSendedByMeEvent(userId, conversationId, userName, userAvatar, context.getString(com.oblarel.R.string.im_product), System.currentTimeMillis()));
            }
        } else {
            msg.setFrom(peerId + "");
            view.refreshMessageList();
        }
    }

    /**
     * Returns a new mutable map for each message, holding the sender name and header passed to
     * open. Callers add their own keys to it, so one map must not serve two messages.
     */
    private Map<String, Object> buildAttrs() {
        Map<String, Object> map = new HashMap<>();
        map.put("from_user_name", fromUserName);
        map.put("from_user_header", fromUserHeader);
        return map;
    }

    /**
     * Replaces subscriptions with a new composite, so it must run before open and again before
     * reuse after unsubscribeEvents. Routes bus events by type. ImEditViewToBottomEvent hides the
     * input panel; other objects, such as the Integer unread count posted in onResume, are ignored
     * here.
     */
    public void subscribeEvents() {
        subscriptions = new CompositeSubscription();
        subscriptions.add(
                RxBus.getInstance()
                        .toObservable()
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                if (o instanceof InputBottomBarTextEvent) {
                                    onEvent((InputBottomBarTextEvent) o);
                                } else if (o instanceof ImTypeMessageEvent) {
                                    onEvent((ImTypeMessageEvent) o);
                                } else if (o instanceof InputBottomBarEvent) {
                                    onEvent((InputBottomBarEvent) o);
                                } else if (o instanceof RetryMessageEvent) {
                                    onEvent((RetryMessageEvent) o);
                                } else if (o instanceof ImEditViewToBottomEvent) {
                                    view.hideInputPanel();
                                }
                            }
                        })
        );
    }

    /**
     * Cancels the bus routing and, if it is still running, the initial load. In RxJava, a
     * composite that has been unsubscribed also unsubscribes anything added to it later.
     */
    public void unsubscribeEvents() {
        subscriptions.unsubscribe();
    }

    /**
     * Undoes the handler registration made in onResume. Marking read and the read event happen
     * only once a conversation has loaded; the read event follows the server's answer, so that
     * listeners reloading the chats see the conversation read.
     */
    public void release() {
        AVIMMessageManager.unregisterMessageHandler(AVIMTypedMessage.class, messageHandler);
        if (conversation != null) {
            api.markConversationRead(conversation.getConversationId())
                    .enqueue(new Callback<BaseBean<ImReaded>>() {
                        @Override
                        public void onResponse(Call<BaseBean<ImReaded>> call, Response<BaseBean<ImReaded>> response) {
                            if (response != null) {
                                response.body();
                            }
                            // Sent for any HTTP response, error statuses included, because
                            // Retrofit calls onResponse for those too. A transport failure goes to
                            // onFailure, which sends nothing.
                            if (rxBus.hasObservers())
                                rxBus.send(new ImMessageReadedEvent(userId, userAvatar));
                        }

                        @Override
                        public void onFailure(Call<BaseBean<ImReaded>> call, Throwable t) {
                        }
                    });
        }
    }

    /**
     * Registers messageHandler and, when the stored unread count for this user is positive, posts
     * it on the bus. It also cancels this user's notification. The conversation id is restored in
     * the client manager only once a conversation has loaded.
     */
    public void onResume() {
        if (conversation != null) {
            AVImClientManager.getInstance().setConversationId(conversation.getConversationId());
        }
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, messageHandler);

        Integer unreadNum = IMUnReadMessagePreference.getInstance(context).getUnreadCount(String.valueOf(userId));
        if (rxBus.hasObservers() && unreadNum > 0) {
            rxBus.send(unreadNum);
        }
        NotificationUtils.cancelNotification(context, userId);
    }
}
