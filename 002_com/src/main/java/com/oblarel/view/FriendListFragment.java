/*
 * Shows a paged list of users (followers, followings or search results) for a user and list type
 * supplied by the host through FriendListCallback. On activity creation it builds the URL for the
 * list type and requests the first page with start "0". FriendListParser converts each reply into
 * rows and stores the next start in nextPage, which parseNextStart hands back. The empty view's
 * image and its add-friends button depend on the list type.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.NetUsers;

import java.util.ArrayList;
import java.util.List;

public class FriendListFragment extends BaseRecyclerFragment {

    /**
     * Set in onAttach only when the host implements FriendListCallback; if it stays null, no
     * request is made and the empty view keeps its defaults.
     */
    private FriendListCallback callback;
    private long userId;
    private boolean isSelf;
    private final String initialOffset = "0";
    /**
     * Sent as count in every URL and also used as the step for the next start value.
     */
    private final int pageSize = 20;
    /**
     * Counts the pages that had more after them. Example: the first page with more gives offset 1
     * and nextPage "20"; the next gives offset 2 and "40".
     */
    private int offset = 0;
    /**
     * The start value for the next request, rewritten by the parser on each reply and "-1" when
     * the reply shows no more.
     */
    private String nextPage = "-1";

    public static FriendListFragment showError() {
        FriendListFragment f = new FriendListFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return new FriendListFragment();
    }

    /**
     * Both overloads assign the same host, so callback ends up set whichever one the framework
     * calls, or if it calls both.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FriendListCallback) {
            callback = (FriendListCallback)context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof FriendListCallback) {
            callback = (FriendListCallback)activity;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (callback != null) {
            userId = callback.getListUserId();
            // isSelf is true only on the signed-in user's own list; its only use is to show the
            // add-friends button on an empty followings list.
            isSelf = callback.getListUserId() == UserCenter.getInstance(getActivity()).getNetId();
            FriendListParser parser = new FriendListParser();
            String url = buildUrl(callback.getListType());
            // The request is built with key "start" and value "0" for the first page; later values
            // come from parseNextStart.
            requestData(RecyclerRequest.Builder.createWithParser(url, parser).setNextStartKey2("start").setNextStart2("0").build());
        }

    }

    /**
     * Returns null for any other list type. Example: followers of user 42 gives
     * ".../users/42/followers/?count=20". The search keyword is URI-encoded.
     */
    private String buildUrl(int list_type) {
        String url = null;
        if (list_type == FriendListActivity.TYPE_FOLLOWERS) { // fan
            url = String.format("http://api.travel.example/users/%s/followers/?count=%s", userId, pageSize);
        } else if (list_type == FriendListActivity.TYPE_FOLLOWINGS) { // follow
            url = String.format("http://api.travel.example/users/%s/followings/?count=%s", userId, pageSize);
        } else if (list_type == FriendListActivity.TYPE_SEARCH) {
            url = String.format("http://api.travel.example/users/search/?q=%s&count=%s", Uri.encode(callback.getSearchKeyword()), pageSize);
        }

        return url;
    }

    /**
     * Picks the empty-state image for the list type; the add-friends button appears only on the
     * user's own followings and opens AddFriendsActivity.
     */
    private void updateEmptyView(View view) {
        ImageView imgEmpty = (ImageView) view.findViewById(R.id.ivNoContent);
        ImageView rlAddFriends = (ImageView)view.findViewById(R.id.rlAddFriends);

        if (callback != null) {
            if (callback.getListType() == FriendListActivity.TYPE_FOLLOWERS) {
                imgEmpty.setImageResource(R.drawable.icon_no_follower);
                rlAddFriends.setVisibility(View.GONE);
            } else if (callback.getListType() == FriendListActivity.TYPE_FOLLOWINGS) {
                imgEmpty.setImageResource(R.drawable.icon_no_following);
                rlAddFriends.setVisibility(isSelf ? View.VISIBLE : View.GONE);
                rlAddFriends.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), AddFriendsActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (callback.getListType() == FriendListActivity.TYPE_SEARCH) {
                imgEmpty.setImageResource(R.drawable.icon_no_follower);
                rlAddFriends.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new FriendListAdapter(getActivity());
    }

    /**
     * Ignores responseBody and returns the value that FriendListParser.parseItems stored, so it
     * reflects a reply only after that reply has been parsed.
     */
    @Override
    protected String parseNextStart(RecyclerRequest request, String responseBody) {
        return nextPage;
    }

    class FriendListAdapter extends BaseRecyclerAdapter {
        public FriendListAdapter(Context c) {
            super(c);
        }

        @Override
        public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
            return new FriendViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.friend_item_listview, parent, false));
        }

        @Override
        public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Items in datas are the NetUserItem objects that FriendListParser creates.
            final NetUserItem item = (NetUserItem) datas.get(position);
            FriendViewHolder viewHolder = (FriendViewHolder) holder;
            if (!TextUtils.isEmpty(item.getUser().name)) {
                viewHolder.nameView.setText(item.getUser().name);
            } else {
                viewHolder.nameView.setText("");
            }
            if (!TextUtils.isEmpty(item.getUser().userDesc)) {
                viewHolder.aboutView.setText(item.getUser().userDesc);
            } else {
                viewHolder.aboutView.setText("");
            }
            // The level is hidden when it is empty or the literal text "null"; otherwise a value
            // of 5 shows as "Lv.5".
            if (TextUtils.isEmpty(item.getUser().lv) || "null".equals(item.getUser().lv)) {
                viewHolder.levelView.setVisibility(View.GONE);
            } else {
                viewHolder.levelView.setVisibility(View.VISIBLE);
                viewHolder.levelView.setText("Lv."+item.getUser().lv);
            }
            viewHolder.iconView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.getUser().avatarNorm)) {
                FrescoManager.load(item.getUser().avatarNorm).into(viewHolder.avatarView);
            }


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.startForUser(getActivity(), item.getUser().id);
                }
            });
        }
    }

    class FriendListParser implements IParser {

        @Override
        public List<BaseRecyclerAdapter.IItemDataType> parseItems(String responseStr) {
            List<NetUser> users = null;

            // Follower and following replies carry a hasMore flag. Search replies are a bare list,
            // so a full page means more. Example: 20 search results move offset from 0 to 1 and
            // set nextPage to "20", while 7 results set it to "-1".
            if (callback.getListType() == FriendListActivity.TYPE_FOLLOWERS || callback.getListType() == FriendListActivity.TYPE_FOLLOWINGS) {
                NetUsers netUsers = BeanFactory.parseUsersPage(responseStr);
                if (netUsers != null && netUsers.hasMore) {
                    offset++;
                    nextPage = String.valueOf(offset*pageSize);
                } else {
                    nextPage = "-1";
                }
                users = netUsers != null ? netUsers.netUsers : null;
            } else {
                users = BeanFactory.parseUserList(responseStr);
                if (users != null && users.size() >= pageSize) {
                    offset++;
                    nextPage = String.valueOf(offset*pageSize);
                } else {
                    nextPage = "-1";
                }
            }
            // A null or unparseable user list yields an empty list rather than null.
            List<BaseRecyclerAdapter.IItemDataType> list = new ArrayList<BaseRecyclerAdapter.IItemDataType>();
            if (users != null) {
                for (int i = 0; i < users.size(); i++) {
                    list.add(new NetUserItem(users.get(i)));
                }
            }
            return list;
        }
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();
        // Runs after the base class shows its empty view, so the list-specific image and button
        // are applied on top of it.
        updateEmptyView(getView());
    }

    @Override
    protected int getCustomEmptyImageId() {
        return R.layout.friend_list_empty;
    }

    @Override
    protected int getCustomEmptyTextId2() {
        return R.id.no_friend_text;
    }

    public interface FriendListCallback {
        int getListType();
        long getListUserId();
        String getSearchKeyword();
    }


    /**
     * Resets paging before requesting the first page for the new keyword. The parser still
     * branches on callback.getListType(), so the reply is read as a bare list only when the host
     * reports TYPE_SEARCH.
     */
    public void search(String keyword) {
        offset = 0;
        nextPage = "-1";
        requestData(RecyclerRequest.Builder.createWithParser(String.format("http://api.travel.example/users/search/?q=%s&count=%s", Uri.encode(keyword), pageSize), new FriendListParser()).setNextStartKey2("start").setNextStart2("0").build());
    }

    @Override
    public void onRefresh() {
        // The offset reset makes the next page after a refresh start at 20 again; nextPage is
        // overwritten when the refreshed first page is parsed.
        offset = 0;
        super.onRefresh();
    }
}
