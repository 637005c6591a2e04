/*
 * Shows a paged list of users fetched through NetUserManager.requestSnsFriends, with keyword
 * search, follow/unfollow and batch invite. onCreate builds the views and requests the first page.
 * Every request passes httpListener with an integer id. The listener packs that id, a success flag
 * and the parsed body into a Message, and messageHandler updates the adapter and load layout
 * according to the id. Follow and unfollow add the row position to an offset in the id, so the
 * reply can find its row. Rows ticked for invitation collect in three parallel lists until the
 * send-invite bar posts them. friendUsers keeps the unfiltered result, so clearing the search box
 * restores it.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.NetUsers;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.DropDownNoHeaderListView;
import com.oblarel.view.customview.ProgressDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AddFriendsBySNSActivity extends BaseCompatActivity implements ILoadLayoutController {
    private ImageButton backButton, homeButton;
    private DropDownNoHeaderListView friendListView;
    private EditText searchEdit;
    private ImageView searchIcon;
    private View searchHeader;
    private Activity activity;
    private NetUserManager userManager;
    private LinearLayout sendInviteLayout;
    private TextView inviteNumberView, titleView;
    private FriendAdapter friendAdapter;
    private String searchKeyword, nextStartOpenId;
    private ProgressDialog progressDialog;
    private LoadLayoutUi loadLayoutUi;
    private NetUsers friendUsers;
    /**
     * relationship codes stored on NetUser. 1 and 2 drive the follow icon, and 21 marks a row
     * ticked for invitation. The literal 20, used further down, marks a row already invited.
     */
    public final int relationFollowed = 2, pageSize = 20, relationInviteChecked = 21, relationNotFollowed = 1;
    /**
     * These request ids are also the message codes in messageHandler. initialOffset and
     * resultSuccess are both 0, so first-page replies land in the resultSuccess branch.
     * requestLoadMore and requestInit are both 1. Follow ids are position+10000 and unfollow ids
     * are position+100000, so the handler's ranges keep them apart as long as the list holds fewer
     * than 90000 rows.
     */
    private final int resultError = -1, resultSuccess = 0, requestLoadMore = 1, requestRefresh = 2,
            followOffset = 10000, unfollowOffset = 100000, requestSearch = 6,
            requestInvite = 7, searchPageSize = 20, initialOffset = 0, requestInit = 1;
    /**
     * Set while a load-more request is in flight, so repeated pull-ups send one request. It is
     * cleared by the load-more reply or by the network-error branch.
     */
    private boolean loadingMore = false;
    /**
     * These three lists are always added to and removed from together in itemClickListener, so the
     * same index refers to the same ticked user in each.
     */
    private List<String> inviteNames = new ArrayList<>();
    private List<String> inviteUids = new ArrayList<>();
    private List<NetUser> inviteUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_friends_by_sns_activity);

        initViews();

        loadLayoutUi = LoadLayoutUi.Builder.create(this, this, (ViewGroup) findViewById(R.id.load_container_weibo), friendListView)
                .setEmptyLayout(R.layout.add_weibo_friend_empty, R.id.tvNoContent).build();

        bindListeners();

        titleView.setText(R.string.tv_SNS_sina_friends);

        searchEdit.setHint(getString(R.string.et_hint_search) + getString(R.string.tv_SNS_sina_friends));

        // The initial request below uses the current field values: searchKeyword and
        // nextStartOpenId are still null here, so it asks for the first unfiltered page.
        loadLayoutUi.showLoading(false);

        userManager.requestSnsFriends(false, searchKeyword, nextStartOpenId, pageSize, httpListener, initialOffset);
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btnBack);
        homeButton = (ImageButton) findViewById(R.id.btnHome);
        homeButton.setVisibility(View.VISIBLE);
        sendInviteLayout = (LinearLayout) findViewById(R.id.llSendInvite);
        inviteNumberView = (TextView) findViewById(R.id.tvInviteNumber);
        titleView = (TextView) findViewById(R.id.tvTitle);
        userManager = new NetUserManager(this);

        friendListView = (DropDownNoHeaderListView) findViewById(R.id.lvFriendList);
        // Paging stays off until a reply carries a next cursor other than the text "null" (see
        // inviteFriends).
        friendListView.setPullLoadEnable(false);
        searchHeader = LayoutInflater.from(this).inflate(R.layout.search_head_listview, null);
        // The header takes list position 0, so adapter index = list position - 1 in onItemClick.
        friendListView.addHeaderView(searchHeader);
        searchEdit = (EditText) searchHeader.findViewById(R.id.etSearch);
        searchIcon = (ImageView) searchHeader.findViewById(R.id.ivSearch);
        friendAdapter = new FriendAdapter();
        friendListView.setAdapter(friendAdapter);

        progressDialog = new ProgressDialog(this);
        activity = this;
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Utility.toHomePage(activity);
            }
        });
        friendListView.setXListViewListener(new DropDownNoHeaderListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // Load-more reuses the current searchKeyword and cursor, so it pages whichever
                // list is shown, search results or the full list.
                if (!loadingMore) {
                    loadingMore = true;
                    userManager.requestSnsFriends(false, searchKeyword, nextStartOpenId, pageSize, httpListener, requestLoadMore);
                }
            }
        });
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // position 0 is the search header
                if (position < 1) {
                    return;
                }
                // Only content_type 0 rows open a profile. Other rows react only through their
                // accessory button.
                NetUser user = friendAdapter.users.get(position - 1);
                if (user.content_type == 0) {
                    getToUserInfoActivity(user);
                }
            }
        });
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Unlike the search icon, this path does not check connectivity first. A failed
                // request reaches the handler through statusCode 0 instead.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    Utility.hideInput(activity);
                    searchKeyword = VdsAgent.trackEditTextSilent(searchEdit).toString();
                    if (!searchKeyword.isEmpty()) {
                        showProgress();
                        // A search starts from a null cursor. Its reply replaces the adapter list
                        // through inviteFriends.
                        userManager.requestSnsFriends(false, searchKeyword, null, searchPageSize, httpListener, requestSearch);
                    }
                }
                // Returning false leaves the editor action to the default handling as well.
                return false;
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Utility.hideInput(activity);
                // Without a network the request is not sent, and the keyword is left unchanged.
                if (!Utility.isNetworkConnected((Context) AddFriendsBySNSActivity.this)) {
                    Utility.showToast((Context) activity, R.string.toast_error_network);
                } else {
                    searchKeyword = VdsAgent.trackEditTextSilent(searchEdit).toString();
                    if (!searchKeyword.isEmpty()) {
                        showProgress();
                        userManager.requestSnsFriends(false, searchKeyword, null, searchPageSize, httpListener, requestSearch);
                    }
                }
            }
        });
        sendInviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showProgress();
                // The ticked SNS names are sent as one JSON array string, e.g. ["a","b"].
                JSONArray array = new JSONArray(inviteNames);
                userManager.sendSinaInvites(array.toString(), getString(R.string.et_invite_text), httpListener, requestInvite);
                TCAgent.onEvent(AddFriendsBySNSActivity.this, getString(R.string.talking_data_recommend_friends),
                        getString(R.string.talking_data_recommend_friends_sina));
            }
        });
    }

    public void getToUserInfoActivity(NetUser user) {
        long id = user.id;
        UserInfoActivity.launch(activity, id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showProgress() {
        // The isFinishing check keeps the dialog from being shown over an activity that is
        // closing.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class FriendAdapter extends BaseAdapter {
        public final String avatarTagPrefix = "avatar";

        /**
         * Resource id used as the key for a second view tag that holds the row's user id, separate
         * from the ViewHolder tag.
         */
        public final int tagFirstId = R.id.tag_first;

        public List<NetUser> users = new ArrayList<>();

        private ViewHolder holder;

        @Override
        public int getCount() {
            if (users != null)
                return users.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder lookups, the divider margin and the accessory listener are set once per
            // inflated row. Recycled rows reuse them through the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.friend_item_listview, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tvUserName);
                holder.aboutView = (TextView) convertView.findViewById(R.id.tvUserAbout);
                holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.ivAvatar);
                holder.accessoryView = (ImageView) convertView.findViewById(R.id.ivAccessory);
                holder.lineView = convertView.findViewById(R.id.line);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.lineView.getLayoutParams();
                params.setMargins(0, 0, 0, 1);
                holder.lineView.setLayoutParams(params);
                // One shared listener serves every row. It finds its row from the position tag set
                // below.
                holder.accessoryView.setOnClickListener(itemClickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NetUser user = users.get(position);
            convertView.setTag(tagFirstId, user.id);
            holder.avatarView.setTag(avatarTagPrefix + position);
            // The accessory tag must be rewritten on every bind, because a recycled view may have
            // held another position.
            holder.accessoryView.setTag(position);
            // Re-enabled on each bind, because a recycled row may have been disabled as an
            // already-invited row.
            holder.accessoryView.setEnabled(true);
            // content_type 0 rows show name plus follow state. Other rows show only the SNS name
            // with an invite state.
            if (user.content_type == 0) {
                holder.nameView.setText(user.name);
                holder.aboutView.setText(user.snsUserName);
                if (user.relationship == relationFollowed)
                    holder.accessoryView.setImageResource(R.drawable.btn_recommended_followed);
                else
                    holder.accessoryView.setImageResource(R.drawable.btn_recommended_follow);
            } else {
                // 20 is the state set after a successful invite. The button is disabled so the
                // user cannot tick that row again.
                if (user.relationship == 20) {
                    holder.accessoryView.setEnabled(false);
                    holder.accessoryView.setImageResource(R.drawable.btn_invited);
                } else if (user.relationship == relationInviteChecked)
                    holder.accessoryView.setImageResource(R.drawable.btn_invite_checked);
                else
                    holder.accessoryView.setImageResource(R.drawable.btn_invite_normal);
                holder.nameView.setText(user.snsUserName);
                holder.aboutView.setText("");
            }
            if (!TextUtils.isEmpty(user.avatarNorm)) {
                FrescoManager.load(user.avatarNorm).placeholder(R.drawable.avatar).into(holder.avatarView);
            }
            return convertView;
        }

    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // This is the adapter index stored in getView, not a list position, so no header
            // offset applies.
            int position = (int) v.getTag();
            NetUser user = friendAdapter.users.get(position);
            if (user.content_type == 0) {
                if (user.relationship == relationFollowed) {
                    showProgress();
                    // Example: unfollowing row 3 sends id 100003. The handler subtracts
                    // unfollowOffset and marks row 3 as not followed.
                    userManager.unfollow(user.id, httpListener, position + unfollowOffset);
                } else {
                    showProgress();
                    // Example: row 3 sends id 10003, which falls in [10000, 100000). A 200 reply
                    // marks row 3 as relationFollowed.
                    userManager.getFollowings(user.id, httpListener, position + followOffset);
                }
            } else {
                // Ticking toggles the row between 21 and 1 and adds or removes the user in all
                // three invite lists. The button image follows after notifyDataSetChanged.
                if (user.relationship == relationInviteChecked) {
                    user.relationship = relationNotFollowed;
                    inviteNames.remove(user.snsUserName);
                    inviteUids.remove(user.uid);
                    inviteUsers.remove(user);
                } else {
                    user.relationship = relationInviteChecked;
                    inviteNames.add(user.snsUserName);
                    inviteUids.add(user.uid);
                    inviteUsers.add(user);
                }
                // The send bar appears with the count while at least one row is ticked, and hides
                // once none is.
                int count = inviteNames.size();
                if (count > 0) {
                    sendInviteLayout.setVisibility(View.VISIBLE);
                    inviteNumberView.setText(getString(R.string.tv_invite_friends_count, count));
                } else {
                    sendInviteLayout.setVisibility(View.GONE);
                }
                friendAdapter.notifyDataSetChanged();
            }
        }
    };

    public class ViewHolder {
        public TextView nameView;
        public TextView aboutView;
        public SimpleDraweeView avatarView;
        public ImageView accessoryView;
        public View lineView;
    }

    private HttpTask.EventListener httpListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onReturnValues(String values, int requestId, int statusCode) {
            // The Message carries arg1 = request id, arg2 = 1 for HTTP 200 or 0 otherwise, and obj
            // = parsed users or the server prompt. The handler does the view work.
            Message message = new Message();
            message.arg1 = requestId;
            // statusCode 0 overrides the id with resultError, so the handler cannot tell which
            // request failed. It resets both the progress dialog and loadingMore.
            if (statusCode == 0) {// 无网络
                message.arg1 = resultError;
            } else if (requestId == initialOffset || requestId == requestLoadMore
                    || requestId == requestSearch) {
                if (statusCode == 200) {
                    message.arg2 = 1;
                    message.obj = BeanFactory.parseNetUsers(values);
                } else {
                    message.arg2 = 0;
                    message.obj = Utility.parsePrompt(values);
                }
            } else if (requestId >= followOffset || requestId == requestInvite) {
                if (statusCode == 200) {
                    message.arg2 = 1;
                } else {
                    message.arg2 = 0;
                    message.obj = Utility.parsePrompt(values);
                }
            }

            messageHandler.sendMessage(message);
            Logger.e("values = " + values);
        }

        @Override
        public void onReturnBytes(byte[] bytes, int requestId, int statusCode) {

        }
    };

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == resultError) {// 无网络
                Utility.showToast((Context) activity, R.string.toast_error_network);
                loadLayoutUi.showError();
                hideProgress();
                loadingMore = false;
            } else if (msg.arg1 == resultSuccess) {// 初始化
                if (msg.arg2 == 1) {
                    // Only the first-page reply is kept as friendUsers, so clearing a search
                    // returns to it.
                    friendUsers = (NetUsers) msg.obj;
                    if (friendUsers != null)
                        inviteFriends(friendUsers);
                } else {
                    if (msg.obj != null) {
                        Utility.showToastMessage(getApplicationContext(), msg.obj.toString());
                        loadLayoutUi.showError();
                    }
                }
                // Loading is hidden on both outcomes. On failure without a prompt, the list is
                // left as it was.
                loadLayoutUi.hideLoading();
            } else if (msg.arg1 == requestSearch) {
                if (msg.arg2 == 1) {
                    NetUsers users = (NetUsers) msg.obj;
                    if (users != null) {
                        inviteFriends(users);
                    }
                } else {
                    if (msg.obj != null) {
                        loadLayoutUi.showError();
                        Utility.showToastMessage(getApplicationContext(), msg.obj.toString());
                    }
                }
                hideProgress();
            } else if (msg.arg1 == requestLoadMore) {// 加载更多
                if (msg.arg2 == 1) {
                    NetUsers users = (NetUsers) msg.obj;
                    // The new cursor is read before the list grows. If msg.obj is not a NetUsers
                    // with a cursor, the calls below fail.
                    nextStartOpenId = users.next_start_openid;
                    // The adapter list is the same object as the netUsers list handed over in
                    // inviteFriends. For the unfiltered list, this also grows friendUsers' list,
                    // so a restore keeps the extra pages.
                    friendAdapter.users.addAll(users.netUsers);
                    if (searchKeyword == null || searchKeyword.isEmpty()) {
                        // The saved list's cursor is kept in step only when no search is active,
                        // so a later restore continues paging from the right place.
                        friendUsers.next_start_openid = nextStartOpenId;
                    }
                    // The literal text "null" from the server means no further page, so
                    // pull-to-load is switched off.
                    if (users.next_start_openid.equals("null")) {
                        friendListView.setPullLoadEnable(false);
                    } else
                        friendListView.setPullLoadEnable(true);
                    friendListView.stopLoadMore();
                    friendAdapter.notifyDataSetChanged();
                } else {
                    if (msg.obj != null)
                        Utility.showToastMessage(getApplicationContext(), msg.obj.toString());
                    friendListView.stopLoadMore();
                }
                loadingMore = false;
            } else if (msg.arg1 >= followOffset && msg.arg1 < unfollowOffset) {
                hideProgress();
                if (msg.arg2 == 1) {
                    // Example: arg1 10007 gives position 7. A reply for a list that has since been
                    // replaced may point at a different user or past the end.
                    int position = msg.arg1 - followOffset;
                    friendAdapter.users.get(position).relationship = relationFollowed;
                    friendAdapter.notifyDataSetChanged();
                } else if (msg.obj != null)
                    Utility.showToastMessage(activity, msg.obj.toString());
            } else if (msg.arg1 >= unfollowOffset) {
                hideProgress();
                if (msg.arg2 == 1) {
                    int position = msg.arg1 - unfollowOffset;
                    friendAdapter.users.get(position).relationship = relationNotFollowed;
                    friendAdapter.notifyDataSetChanged();
                } else if (msg.obj != null)
                    Utility.showToastMessage(activity, msg.obj.toString());
            } else if (msg.arg1 == requestInvite) {
                hideProgress();
                if (msg.arg2 == 1) {
                    Utility.showToastMessage(activity, getString(R.string.toast_invite_success));
                    // The loop counts inviteNames but indexes inviteUsers. This works because both
                    // lists are kept the same length.
                    int count = inviteNames.size();
                    for (int i = 0; i < count; i++) {
                        // Marking each invited user 20 makes getView draw the disabled invited
                        // button on the next redraw.
                        inviteUsers.get(i).relationship = 20;
                    }
                    inviteNames.clear();
                    inviteUsers.clear();
                    sendInviteLayout.setVisibility(View.GONE);
                    friendAdapter.notifyDataSetChanged();
                } else if (msg.obj != null){
                    Utility.showToastMessage(activity, msg.obj.toString());
                }
            }
        }
    };

    /**
     * Replaces the adapter contents with a result set and sets paging from its cursor. It is used
     * for the first page, for search replies, and for restoring friendUsers. A null argument does
     * nothing, which covers clearing the search box before the first page has arrived.
     */
    public void inviteFriends(NetUsers users) {
        if (users == null) {
            return;
        }
        // An empty list shows the empty layout. A null list skips this branch and goes to the
        // cursor check.
        if (users.netUsers != null && users.netUsers.size() == 0) {
            loadLayoutUi.showEmpty();
            friendListView.setPullLoadEnable(false);
        } else {
            if (users.next_start_openid.equals("null"))
                friendListView.setPullLoadEnable(false);
            else
                friendListView.setPullLoadEnable(true);
            loadLayoutUi.hideLoading();
        }
        nextStartOpenId = users.next_start_openid;
        // The adapter takes the same list object, not a copy. Later load-more appends go into
        // users.netUsers.
        friendAdapter.users = users.netUsers;
        friendAdapter.notifyDataSetChanged();
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only an emptied box acts here. Non-empty text waits for the editor action or the
            // search icon.
            if (!TextUtils.isEmpty(VdsAgent.trackEditTextSilent(searchEdit))) {

            } else {
                // Clearing the keyword before the restore makes later load-more requests and
                // cursor syncing treat the list as unfiltered.
                searchKeyword = null;
                inviteFriends(friendUsers);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void reload() {
        loadLayoutUi.showLoading(false);
        // Retries the first page of the full list under the initial-load id, so the reply
        // replaces the list.
        searchKeyword = null;
        userManager.requestSnsFriends(false, null, null, pageSize, httpListener, initialOffset);
    }
}
