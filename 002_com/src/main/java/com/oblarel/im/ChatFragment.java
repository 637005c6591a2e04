/*
 * A chat screen that lists a conversation's messages and passes user actions to a ChatPresenter,
 * acting as that presenter's ChatView. Arguments from newInstance identify the user, product and
 * conversation. onActivityCreated opens the conversation, and the presenter answers through
 * renderMessageList, renderMoreMessageList, addMessage and the loading callbacks. Camera and
 * picker screens are started here, and their results in onActivityResult are handed back to the
 * presenter. Event subscription spans onCreate to onDestroy, while onStart and onStop call the
 * presenter's onResume and release. If the device is offline at creation, a connectivity receiver
 * opens the conversation once a network is available and no list has loaded.
 */
package com.oblarel.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.im.adapter.MultipleItemAdapter;
import com.oblarel.im.base.BaseFragment;
import com.oblarel.life.LifeStoryActivity;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.swip.SwipeRefreshLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.List;

public class ChatFragment extends BaseFragment implements ChatView {

    private ChatPresenter presenter;
    @Bind(R.id.recycler_view_chat)
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected MultipleItemAdapter adapter;
    private NetUser user;

    @Bind(R.id.fragment_chat_inputbottombar)
    protected ChatBottomBar inputBottomBar;

    @Bind(R.id.rl_main)
    protected View fragmentMain;

    @Bind(R.id.refresh_layout_chat)
    protected SwipeRefreshLayout refreshLayout;

    @Bind(R.id.loadAnimationView)
    protected LoadAnimationView loadAnimationView;

    private long userId;
    private String convId;
    private long productId;
    private NetCheckBroadCast netCheckReceiver;

    /**
     * Set by renderMessageList. The connectivity receiver checks it so that a conversation already
     * rendered is not opened again.
     */
    private boolean messagesLoaded;

    /**
     * These paths are chosen before the camera or location picker is launched and kept so that
     * onActivityResult can pass the matching file to the presenter. selectedImages starts as an
     * empty array rather than null.
     */
    protected String cameraImagePath;
    protected String locationImagePath;
    protected String[] selectedImages = new String[0];


    /**
     * The three values travel in the argument bundle, and onCreate reads them back under the same
     * keys.
     */
    public static ChatFragment newInstance(long userId, long productId, String convId) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        bundle.putString("conv_id", convId);
        bundle.putLong("product_id", productId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ChatPresenter(getActivity());
        presenter.subscribeEvents();

        UserCenter userCenter = UserCenter.getInstance(getActivity());
        // When toNetUser returns null, loadConversation and the receiver both skip opening the
        // conversation.
        user = userCenter.toNetUser();

        Bundle bundle = getArguments();
        userId = bundle.getLong("user_id");
        convId = bundle.getString("conv_id");
        productId = bundle.getLong("product_id");

        // The receiver is registered only when offline here, so netCheckReceiver stays null
        // otherwise and onDestroy unregisters only what was registered.
        if (!Utility.isNetworkConnected(getActivity())) {
            // 监听网络连接变化以便重新加载会话
            netCheckReceiver = new NetCheckBroadCast();
            getActivity().registerReceiver(netCheckReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadConversation();
    }

    private void loadConversation() {
        // The view is attached before open, so callbacks triggered by open have a target.
        presenter.setView(this);
        if (user != null) {
            presenter.open(userId, convId, user.id, user.name, user.avatarNorm, productId);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Pull-to-refresh stays off until a loaded page holds at least 20 messages; see
        // updateRefreshEnabled.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // start get more
                AVIMMessage message = adapter.getFirstMessage();
                // adapter is set by this point, because refresh is only enabled from
                // updateRefreshEnabled, which renderMessageList calls after creating the adapter.
                presenter.fetchMoreMessages(message);
            }
        });

        // The threshold is whatever Utility.dipToPx(getActivity(), 1.0F) returns, and smaller
        // scroll steps are ignored.
        recyclerView.addOnScrollListener(new RecyclerViewScrollDetector(Utility.dipToPx(getActivity(), 1.0F)) {

            @Override
            void onScrolledUp() {
                //滚动的时候隐藏键盘
                inputBottomBar.hideInputAndMoreTypes();
            }

            @Override
            void onScrolledDown() {

            }
        });

        fragmentMain.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //关闭输入法和更多发送方式
                inputBottomBar.hideInputAndMoreTypes();
            }
        });
    }

    /**
     * Classifies each scroll by the sign of dy once its size strictly exceeds threshold. Example:
     * with a threshold of 3, dy = -2 and dy = 3 are ignored, dy = -5 calls onScrolledUp and dy = 4
     * calls onScrolledDown.
     */
    abstract class RecyclerViewScrollDetector extends RecyclerView.OnScrollListener {
        private int threshold;

        public RecyclerViewScrollDetector(int touchSlop) {
            threshold = touchSlop;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            boolean scrolledMoreThanThreshold = Math.abs(dy) > threshold;

            if (scrolledMoreThanThreshold) {
                if (dy > 0) {
                    onScrolledDown();
                } else {
                    onScrolledUp();
                }
            }
        }

        abstract void onScrolledUp();

        abstract void onScrolledDown();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with presenter.release in onStop.
        presenter.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unsubscribeEvents();
        if (netCheckReceiver != null) {
            getActivity().unregisterReceiver(netCheckReceiver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.release();
    }

    /**
     * The output path is stored before launch so that the result for request 2 can send that file.
     * If no app resolves the capture intent, nothing starts and the path goes unused.
     */
    @Override
    public void showCamera() {
        cameraImagePath = PathUtility.createImageFilePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void showPhotoPicker() {
        // Request 3: the picker returns paths as the "images" string array that onActivityResult
        // reads.
        Intent intent = new Intent(getActivity(), LifeStoryActivity.class);
        intent.putExtra("select_photo", true);
        startActivityForResult(intent, 3);
    }

    @Override
    public void showLocationPicker() {
        // Request 4: the picker receives the path to write under "localPath" and returns
        // coordinates as "Latitude" and "Longitude".
        locationImagePath = PathUtility.createImageFilePath();

        Intent intent = new Intent();
        intent.putExtra("localPath", locationImagePath);
        intent.setClass(getActivity(), IMSelectLocationActivity.class);
        startActivityForResult(intent, 4);
    }

    @Override
    public void scrollToLatestDelayed() {
        scrollToLatest(false, 200);
    }

    @Override
    public void hideInputPanel() {
        inputBottomBar.hideInputAndMoreTypes();
    }

    @Override
    public void refreshMessageList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTag(String tag) {
        // ChatBottomBar attaches this tag to every event it posts.
        inputBottomBar.setTag(tag);
    }

    /**
     * The host activity must be an OblaRelChatActivity, or the cast throws ClassCastException.
     */
    @Override
    public void notifyUserInfoReady(int isHunter) {
        ((OblaRelChatActivity) getActivity()).updateMenu(isHunter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are dropped, leaving any stored path unused.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 2) {
            presenter.sendImage(cameraImagePath);
        } else if (requestCode == 3) {
            selectedImages = data.getStringArrayExtra("images");
            presenter.sendImageList(selectedImages);
        } else if (requestCode == 4) {
            // A missing coordinate defaults to 0.
            presenter.sendLocation(locationImagePath,
                    data.getDoubleExtra("Latitude", 0),
                    data.getDoubleExtra("Longitude", 0));
        }
    }

    @Override
    public void addMessage(AVIMMessage message) {
        // Messages arriving before renderMessageList has created the adapter are dropped here.
        if (adapter != null) {
            adapter.addMessage(message);
            adapter.notifyDataSetChanged();
            scrollToLatest(false, 0);
        }
    }


    /**
     * Scrolls to the last item only when an adapter with items exists. Any positive delay posts
     * the scroll to run after 200 ms, and the item count is read again at that time. A delay of
     * zero or less scrolls immediately.
     */
    private void scrollToLatest(final boolean smooth, int delay) {
        if (adapter != null && adapter.getItemCount() > 0) {
            if (delay > 0) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (smooth) {
                            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                        } else {
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    }
                }, 200);
            } else {
                if (smooth) {
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                } else {
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
            }
        }
    }

    @Override
    public void showLoading() {
        loadAnimationView.setVisibility(View.VISIBLE);
    }


    @Override
    public void hideLoading() {
        // setRefreshing is posted to run later on the UI thread, while the loading animation hides
        // at once.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        loadAnimationView.setVisibility(View.GONE);
    }

    @Override
    public void renderMessageList(List<AVIMMessage> messageList, String selfId) {
        // Marks the conversation as loaded so that NetCheckBroadCast does not call open again.
        messagesLoaded = true;

        // Each call builds a new adapter that replaces any earlier one. resetRecycledViewPoolSize
        // is applied to this recycler view before the adapter is attached.
        adapter = new MultipleItemAdapter(selfId, user.avatarNorm);
        adapter.resetRecycledViewPoolSize(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setMessageList(messageList);
        adapter.notifyDataSetChanged();
        // The list jumps to its end now and again after 200 ms through scrollToLatestDelayed.
        scrollToLatest(false, 0);

        scrollToLatestDelayed();
        updateRefreshEnabled(messageList);
    }

    @Override
    public void renderMoreMessageList(List<AVIMMessage> messageList) {
        // A null or empty page leaves the adapter unchanged but still disables refresh, since it
        // holds fewer than 20 messages.
        if (messageList != null && messageList.size() > 0) {
            adapter.addMessageList(messageList);
            adapter.notifyDataSetChanged();
        }
        updateRefreshEnabled(messageList);
    }

    private void updateRefreshEnabled(List<AVIMMessage> messageList) {
        // Example: a page of 20 messages enables refresh; 19 messages or a null list disables it.
        if (messageList != null && messageList.size() >= 20) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.im_fragment_chat;
    }

    /**
     * Registered in onCreate only when offline. Every connectivity broadcast that reports an
     * available network calls open until renderMessageList sets messagesLoaded. A null user
     * prevents the call.
     */
    private class NetCheckBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 监听网络链接，重新拉会话
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Uses getActivity(), so the fragment must still be attached when the broadcast
                // arrives; onDestroy unregisters the receiver.
                ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // 网络可用 && 未打开过会话
                if (info != null && info.isAvailable() && !messagesLoaded && user != null) {
                    presenter.open(userId, convId, user.id, user.name, user.avatarNorm, productId);
                }
            }
        }
    }

}
