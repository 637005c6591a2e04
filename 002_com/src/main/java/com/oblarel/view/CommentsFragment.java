/*
 * Shows one user's comments as a paged list in a RecyclerView. newInstance stores identity and
 * user id in the arguments, onCreate reads them back, and onActivityCreated builds the adapter and
 * NetSpotManager before it requests the current page. loadPage asks NetSpotManager for that page,
 * and its listener parses the reply and turns each comment into a list item. The listener then
 * stores the returned page number in currentPage and hands the items to the adapter on the UI
 * thread. The identity string picks the row layout, the JSON field prefix, the item converter and
 * whether a product title is bound.
 */
package com.oblarel.view;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetSpotManager;
import com.oblarel.net.bean.UserInfoComment;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class CommentsFragment extends BaseListFragment {

    private MyListAdapter adapter;
    /**
     * Either "hunter", which selects the client-comment layout and the "client" field prefix, or
     * any other value, which selects the hunter-side layout and prefix.
     */
    private String identity;
    private long userId;
    private NetSpotManager netSpotManager;

    /**
     * Passing the values through setArguments lets onCreate read them back even when the framework
     * recreates the fragment.
     */
    public static CommentsFragment newInstance(String identity, long userId) {
        Bundle bundle = new Bundle();
        bundle.putString("identity", identity);
        bundle.putLong("user_id", userId);

        CommentsFragment fragment = new CommentsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identity = getArguments().getString("identity");
        userId = getArguments().getLong("user_id");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter and the manager must exist before loadPage runs, because loadPage calls
        // netSpotManager and its listener calls adapter; recyclerView and currentPage come from
        // BaseListFragment.
        adapter = new MyListAdapter();
        recyclerView.setAdapter(adapter);

        netSpotManager = new NetSpotManager(getActivity());

        loadPage(currentPage);

        setTitle("评价");

    }

    class MyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Typed as IUserInfoItem, but onBindViewHolder casts every entry back to CommentItem.
         */
        private List<IUserInfoItem> items = new ArrayList<>();

        /**
         * Replaces the contents: it clears the old items, then copies data in, so null or empty
         * data leaves the list empty.
         */
        public void setData(List<CommentItem> data) {
            if (items != null && !items.isEmpty()) {
                items.clear();
            }
            if (data != null && !data.isEmpty()) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        /**
         * Appends a later page to what is already shown; unlike setData it does not check data for
         * null.
         */
        public void addData(List<CommentItem> data) {
            items.addAll(data);
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolderComment viewHolderComment = null;

            if ("hunter".equals(identity)) {
                viewHolderComment = new ViewHolderComment(LayoutInflater.from(getActivity()).inflate(R.layout.userinfo_client_comment, parent, false));
            } else {
                viewHolderComment = new ViewHolderComment(LayoutInflater.from(getActivity()).inflate(R.layout.userinfo_hunter_comment, parent, false));
            }
            // A limit of 10000 lines lets comment text wrap to practically any length.
            viewHolderComment.commentView.setMaxLines(10000);
            return viewHolderComment;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CommentItem item = (CommentItem)items.get(position);
            final ViewHolderComment commentHolder = (ViewHolderComment)holder;
            commentHolder.commentView.setText(item.getComment());
            commentHolder.ratingBar.setCurrentStarToMiddle(item.getStar());
            // A null or empty URL falls back to the default avatar, which also clears an image
            // left on a recycled holder.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                FrescoManager.loadImage(item.getImageUrl()).placeholder(R.drawable.avatar).into(commentHolder.headerImage);
            } else {
                commentHolder.headerImage.setImageResource(R.drawable.avatar);
            }
            commentHolder.commentTimeView.setText(item.getTime());
            // A new listener is set on each bind, so a click opens the profile of the item
            // currently in this row.
            commentHolder.headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    UserInfoActivity.startForUser(getActivity(), item.getUserId());
                }
            });

            // Only the "client" identity binds a product title; an empty title is set to "" so a
            // recycled row does not keep the previous row's text.
            if ("client".equals(identity)) {
                String productTitle = ((CommentItemFromHunter)item).getProductTitle();
                if (!TextUtils.isEmpty(productTitle)) {
                    commentHolder.productTitleView.setText(productTitle);
                } else {
                    commentHolder.productTitleView.setText("");
                }
            }
        }

        @Override
        public int getItemCount() {
            return (items != null && !items.isEmpty()) ? items.size() : 0;
        }

    }

    @Override
    protected void loadPage(final int page) {
        // page selects which page to fetch; 0, identity and userId are passed through to
        // getHunterComments unchanged.
        netSpotManager.getHunterComments(0, new HttpTask.EventListener() {
            @Override
            public void onStart(int seq) {

            }

            @Override
            public void onReturnValues(String content, int seq, int byteCount) {
                // The callback can arrive after the fragment has left its activity; returning here
                // also skips the showRefreshing(false) call below.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;
                // The content is parsed only when byteCount equals 200; in any other case only the
                // refreshing indicator is cleared.
                if (byteCount == 200) {
                    String prefix = "";
                    String idString = "";
                    String avatarString = "";
                    // For example, identity "hunter" gives the keys "client_id" and
                    // "client_avatar", and any other identity gives "hunter_id" and
                    // "hunter_avatar".
                    if ("hunter".equals(identity)) {
                        prefix = "client";
                    } else {
                        prefix = "hunter";
                    }
                    idString = prefix + "_id";
                    avatarString = prefix + "_avatar";
                    // Pair.first holds the UserInfoComment list and Pair.second an Integer page
                    // number; a null Pair leaves the list unchanged.
                    Pair objects = BeanFactory.parseCommentPage(content, idString, avatarString);
                    if (objects != null) {
                        List<UserInfoComment> comments = (List<UserInfoComment>)objects.first;
                        final List<CommentItem> items = new ArrayList<>();
                        for (int i = 0; i < comments.size(); ++i) {
                            if ("hunter".equals(identity)) {
                                items.add(UserInfoActivity.toCommentItem(comments.get(i)));
                            } else {
                                items.add(MessagesFragment.toHunterItem(comments.get(i)));
                            }
                        }
                        // The next loadPage(currentPage) call requests the page number taken from
                        // this reply.
                        currentPage = (Integer)objects.second;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Page 0 replaces the whole list and any other page appends to it.
                                if (page == 0) {
                                    adapter.setData(items);
                                } else {
                                    adapter.addData(items);
                                }
                            }
                        });
                    }
                }

                // Posted for every reply that passes the guard, whether or not it was parsed.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRefreshing(false);
                    }
                });
            }

            @Override
            public void onReturnBytes(byte[] content, int seq, int byteCount) {

            }
        }, identity, userId, page);
    }

}
