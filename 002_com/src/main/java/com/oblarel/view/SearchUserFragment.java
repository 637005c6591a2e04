/*
 * Shows the users found by a search as a paged recycler list, each row opening that user's
 * profile. An instance is built either with a keyword or with a callback. onAttach may adopt the
 * activity as the callback, and onCreate reads the keyword from the arguments. onActivityCreated
 * then calls showError, which sends the first request. SearchUserParser turns each JSON response
 * into SearchUserItem rows plus a next-start marker, and SearchUserAdapter binds each row to a
 * friend_item_listview layout.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.SearchUser;
import com.oblarel.net.bean.SearchUserList;
import com.oblarel.net.bean.SearchUserResult;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends BaseRecyclerFragment{

    /**
     * Read from the "key_word" argument in onCreate; it stays null for a callback-built fragment
     * and is used as the query only when callback is null.
     */
    private String keyword;
    /**
     * When non-null, its getCityName() result replaces keyword as the search query.
     */
    private SearchFragment.SearchFragmentCallback callback;

    /**
     * Keeping the keyword in the arguments lets it survive the fragment being rebuilt from them;
     * since "key_word" is present and no callback is set, onAttach leaves the callback null.
     */
    public static SearchUserFragment newInstanceWithKeyword(String keyword) {
        SearchUserFragment searchUserFragment = new SearchUserFragment();
        Bundle args = new Bundle();
        args.putString("key_word", keyword);
        searchUserFragment.setArguments(args);
        return searchUserFragment;
    }

    /**
     * No "key_word" is stored, so the keyword stays null. The callback lives only in the field,
     * not in the arguments, so an instance rebuilt from its arguments takes its activity as
     * callback in onAttach.
     */
    public static SearchUserFragment newInstanceWithCallback(SearchFragment.SearchFragmentCallback callback) {
        SearchUserFragment travelPostFragment = new SearchUserFragment();
        Bundle args = new Bundle();
        travelPostFragment.setArguments(args);
        travelPostFragment.setCallback(callback);
        return travelPostFragment;
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new SearchUserAdapter(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment lifecycle runs this after onAttach and before onActivityCreated, so the
        // keyword is in place before showError reads it.
        reloadFromStart();
    }

    private void reloadFromStart() {
        // Both factories set a Bundle, so getArguments() is non-null for instances built through
        // them.
        keyword = getArguments().getString("key_word");
    }

    public void setCallback(SearchFragment.SearchFragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity replaces the callback when one was set or when no keyword was given. A
        // keyword-built fragment keeps a null callback even if its activity implements the interface.
        if ((callback != null || !getArguments().containsKey("key_word"))
                && activity instanceof SearchFragment.SearchFragmentCallback) {
            this.callback = (SearchFragment.SearchFragmentCallback) activity;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onAttach and onCreate have both run by now, so callback and keyword hold their final
        // values when the first page is requested.
        showError();
    }

    /**
     * Builds the first-page request with the parser below and passes "start" to setNextStartKey2.
     * The query is the callback's city name when a callback exists, else keyword; a keyword-built
     * fragment with keyword "anna" sends q=anna.
     */
    public void showError(){
        RecyclerRequest request = RecyclerRequest.Builder.createWithRecyclerParser(getSearchUrl(),new SearchUserParser())
                .addParam("q", callback == null ? keyword : callback.getCityName())
                .setNextStartKey2("start")
                .build();
        setEnable(false);
        requestData(request);
    }

    private String getSearchUrl() {
        return "http://api.sample-host.example/hunter/products/v2/search/_user/";
    }

    /**
     * Converts one response body into rows plus the paging state; a null result or a missing user
     * list still yields an empty row list rather than failing.
     */
    class SearchUserParser implements IRecyclerParser {
        @Override
        public RecyclerData parseRecycler(String responseString) {
            // These defaults are returned unchanged when the result or its user list is null,
            // which marks the list as ended.
            String nextStart = "-1";
            boolean hasMore = false;
            List<BaseRecyclerAdapter.IItemDataType> recyclerItemList = new ArrayList<>();
            SearchUserResult result = JSON.parseObject(responseString, SearchUserResult.class);
            if (result != null && result.getSearchUserList() != null) {
                SearchUserList searchUserList = result.getSearchUserList();
                nextStart = searchUserList.getNextStart();
                // A next-start of "20" gives hasMore true, while "-1", "" or null gives false.
                hasMore = !"-1".equals(nextStart) && !TextUtils.isEmpty(nextStart);
                if (searchUserList.getUserList() != null) {
                    for (int j = 0; j < searchUserList.getUserList().size(); j++) {
                        recyclerItemList.add(new SearchUserItem(searchUserList.getUserList().get(j)));
                    }
                }
            }
            return new RecyclerData(recyclerItemList, nextStart, hasMore);
        }
    }

    class SearchUserAdapter extends BaseRecyclerAdapter {

        public SearchUserAdapter(Context pContext) {
            super(pContext);
        }

        @Override
        public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
            FriendViewHolder holder = new FriendViewHolder(
                    LayoutInflater.from(SearchUserFragment.this.getActivity()).inflate(
                            R.layout.friend_item_listview, parent, false));
            return holder;
        }

        @Override
        public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because the parser fills the list only with SearchUserItem objects.
            final SearchUserItem searchUserItem = (SearchUserItem) datas.get(position);
            FriendViewHolder friendHolder = (FriendViewHolder) holder;
            final SearchUser user = searchUserItem.getUser();
            // Each text is set even when the value is empty, because recycled holders would
            // otherwise keep the previous user's text.
            if (!TextUtils.isEmpty(user.getName())) {
                friendHolder.nameView.setText(user.getName());
            } else {
                friendHolder.nameView.setText("");
            }

            if (!TextUtils.isEmpty(user.getUser_desc())) {
                friendHolder.aboutView.setText(user.getUser_desc());
            } else {
                friendHolder.aboutView.setText("");
            }
            // The level badge is shown only for a non-empty value other than the literal string
            // "null"; a value of "3" displays "Lv.3".
            if (!TextUtils.isEmpty(user.getExperience().getLevelInfo().getValue()) && !"null".equals(user.getExperience().getLevelInfo().getValue())) {
                friendHolder.levelView.setVisibility(View.VISIBLE);
                friendHolder.levelView.setText("Lv."+user.getExperience().getLevelInfo().getValue());
            } else {
                friendHolder.levelView.setVisibility(View.GONE);
            }
            // The icon view is visible only for users whose is_hunter() is true.
            friendHolder.iconView.setVisibility(user.is_hunter() ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(user.getAvatar_m())) {
                FrescoManager.load(user.getAvatar_m()).into(friendHolder.avatarView);
            } else {
                // Clearing the controller stops a recycled row from showing an earlier user's
                // avatar.
                friendHolder.avatarView.setController(null);
            }
            friendHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Converts the user's id to a Long and opens that user's profile page in
                    // UserInfoActivity.
                    UserInfoActivity.startForUser(SearchUserFragment.this.getActivity(), Long.valueOf(user.getId()));
                }
            });
        }

    }

    @Override
    protected int getCustomEmptyImageId() {
        // Returns a layout resource id that the base class uses for the empty state.
        return R.layout.empty_search_product;
    }

    @Override
    protected int getCustomEmptyTextId2() {
        return R.id.empty_text;
    }

    /**
     * Wraps one SearchUser as a list row; getType always returns 0, so the adapter has a single
     * view type.
     */
    class SearchUserItem implements BaseRecyclerAdapter.IItemDataType {

        public SearchUser user;

        public SearchUserItem(SearchUser user) {
            this.user = user;
        }

        public SearchUser getUser() {
            return this.user;
        }

        @Override
        public int getType() {
            return 0;
        }
    }
}
