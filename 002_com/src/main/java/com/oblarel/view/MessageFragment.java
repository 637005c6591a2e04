package com.oblarel.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.im.base.RxBus;
import com.oblarel.im.bean.BaseBean;
import com.oblarel.im.bean.ImConversation;
import com.oblarel.im.bean.ImMessageItem;
import com.oblarel.im.event.ImMessageReadedEvent;
import com.oblarel.im.event.ImMessageSendedByMeEvent;
import com.oblarel.im.event.ImTypeMessageEvent;
import com.oblarel.im.http.ImApi;
import com.oblarel.net.bean.MessageUnreadCounts;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.MessageApi;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The message tab: the unread notification and friend-notification counts (each opening its page
 * through UnreadMessageActivity) and the user's chats with their unread counts. It reloads when the
 * tab host resumes and whenever a chat message is received, sent or read, and reports the unread
 * total to the tab bar as a MessageUnreadCount.
 */
public class MessageFragment extends BaseFragment {

    /** The unread total for the tab bar: a number, 0 for only a dot, -1 for nothing. */
    public static class MessageUnreadCount {
        public int count;

        public MessageUnreadCount(int count) {
            this.count = count;
        }
    }

    /** Sent by the tab host when it resumes. */
    public static class OnResumeEvent {
    }

    private TextView notificationCountView;
    private TextView friendCountView;
    private TextView noConversationView;
    private ConversationAdapter adapter;
    private Subscription busSubscription;
    private int notificationCount;
    private int friendCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, container, false);
        notificationCountView = (TextView) view.findViewById(R.id.tvNotificationCount);
        friendCountView = (TextView) view.findViewById(R.id.tvFriendNotificationCount);
        noConversationView = (TextView) view.findViewById(R.id.tvNoConversation);
        ListView listView = (ListView) view.findViewById(R.id.lvConversations);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ImConversation conversation = adapter.conversations.get(position);
                OblaRelChatActivity.startChat(getActivity(), conversation.getUser().getId(),
                        conversation.getUser().getName(), conversation.getConvId());
            }
        });
        view.findViewById(R.id.rlNotifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUnreadPage("current_page_message");
            }
        });
        view.findViewById(R.id.rlFriendNotifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUnreadPage("current_page_friends");
            }
        });
        busSubscription = RxBus.getInstance().toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o instanceof OnResumeEvent || o instanceof ImTypeMessageEvent
                                || o instanceof ImMessageSendedByMeEvent || o instanceof ImMessageReadedEvent) {
                            load();
                        }
                    }
                });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        busSubscription.unsubscribe();
    }

    private void openUnreadPage(String page) {
        Intent intent = new Intent(getActivity(), UnreadMessageActivity.class);
        intent.putExtra("current_page", page);
        startActivity(intent);
    }

    /** Asks for the notification counts and the chats of the signed-in user; a guest has none. */
    private void load() {
        if (getActivity() == null || UserCenter.getInstance(getActivity()).getUserId() == -1) {
            return;
        }
        ApiService.create(MessageApi.class).getUnreadCounts().enqueue(new Callback<MessageUnreadCounts>() {
            @Override
            public void onResponse(Call<MessageUnreadCounts> call, Response<MessageUnreadCounts> response) {
                if (response.isSuccessful() && response.body() != null && notificationCountView != null) {
                    notificationCount = response.body().getMessage_notifications_count();
                    friendCount = response.body().getFriend_notifications_count();
                    showCount(notificationCountView, notificationCount);
                    showCount(friendCountView, friendCount);
                    postUnreadTotal();
                }
            }

            @Override
            public void onFailure(Call<MessageUnreadCounts> call, Throwable t) {
            }
        });
        ApiService.create(ImApi.class).getConversations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean<List<ImConversation>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(BaseBean<List<ImConversation>> bean) {
                        if (bean.getData() != null && noConversationView != null) {
                            adapter.conversations = bean.getData();
                            adapter.notifyDataSetChanged();
                            noConversationView.setVisibility(adapter.conversations.isEmpty() ? View.VISIBLE : View.GONE);
                            postUnreadTotal();
                        }
                    }
                });
    }

    private void postUnreadTotal() {
        int count = notificationCount;
        for (ImConversation conversation : adapter.conversations) {
            count += conversation.getUnreadCount();
        }
        if (count == 0) {
            count = friendCount > 0 ? 0 : -1;
        }
        RxBus.getInstance().send(new MessageUnreadCount(count));
    }

    private static void showCount(TextView view, int count) {
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        view.setText(count > 99 ? "N" : String.valueOf(count));
    }

    /** What a latest message reads as in the list: its text, or a word for a picture, place or product. */
    private String summary(ImMessageItem message) {
        switch (message.getLctype()) {
            case -2:
                return getString(R.string.im_picture);
            case 10:
                return getString(R.string.im_location);
            case 11:
                return getString(R.string.im_product);
            default:
                return message.getContent() == null ? "" : message.getContent().getText();
        }
    }

    private class ConversationAdapter extends BaseAdapter {
        List<ImConversation> conversations = new ArrayList<>();

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_conversation_item, parent, false);
            }
            ImConversation conversation = conversations.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(conversation.getUser().getName());
            TextView lastView = (TextView) convertView.findViewById(R.id.tvLastMessage);
            TextView timeView = (TextView) convertView.findViewById(R.id.tvTime);
            ImMessageItem last = conversation.getLastMessage();
            lastView.setText(last == null ? "" : summary(last));
            timeView.setText(last == null ? "" : Utility.formatSmartDate(parent.getContext(), last.getTimestamp()));
            showCount((TextView) convertView.findViewById(R.id.tvUnreadCount), conversation.getUnreadCount());
            String avatar = conversation.getUser().getAvatarM();
            if (!TextUtils.isEmpty(avatar)) {
                FrescoManager.load(avatar).setCircle(true).into((SimpleDraweeView) convertView.findViewById(R.id.ivAvatar));
            }
            return convertView;
        }
    }
}
