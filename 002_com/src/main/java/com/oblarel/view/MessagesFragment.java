/*
 * Shows two paged comment lists in the base class's left and right panes: comments received,
 * fetched for the client role and parsed with hunter field keys, and comments sent.
 * onActivityCreated wires one adapter per pane and loads both first pages. Each load callback
 * parses the page, clears or appends to a fragment-owned list, stores the next page number, then
 * hands that list to its adapter on the UI thread. Clicking a sent row records its position so
 * onActivityResult can delete or edit that entry in place.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.cityhunter.evaluate.CityHunterEvaluateDetailActivity;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetSpotManager;
import com.oblarel.net.bean.UserInfoComment;
import com.oblarel.utility.UrlUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class MessagesFragment extends BaseSwitchListFragment {

    /**
     * Role strings assigned in onActivityCreated; hunterRole builds the JSON key names "hunter_id"
     * and "hunter_avatar", and clientRole is sent with the received-comments request.
     */
    private String clientRole, hunterRole;
    private NetSpotManager netSpotManager;
    private MyReceivedListAdapter receivedAdapter;
    private MySendedListAdapter sendedAdapter;
    /**
     * Fragment-owned backing lists. The adapters copy their references into their own item lists,
     * so an item object edited here is the same object the adapter shows.
     */
    final List<CommentItemFromHunter> hunterComments = new ArrayList<CommentItemFromHunter>();
    final List<CommentReceivedOrSended> sendedComments = new ArrayList<CommentReceivedOrSended>();
    /**
     * Index into sendedComments of the last clicked sent row; set in MySendedListAdapter and read
     * by onActivityResult.
     */
    private int selectedPosition;

    public static MessagesFragment newInstance() {
        Bundle args = new Bundle();
        MessagesFragment fragment = new MessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Adapters are created here rather than in onCreate because leftRecyclerView and
        // rightRecyclerView come from the base class and are used straight away.
        super.onActivityCreated(savedInstanceState);
        receivedAdapter = new MyReceivedListAdapter();
        leftRecyclerView.setAdapter(receivedAdapter);

        sendedAdapter = new MySendedListAdapter();
        rightRecyclerView.setAdapter(sendedAdapter);

        netSpotManager = new NetSpotManager(getActivity());
        clientRole = "client";
        hunterRole = "hunter";

        // Both panes start loading at once; each has its own loading flag, so neither request
        // blocks the other.
        loadLeftPage(leftPage);
        loadRightPage(rightPage);
    }

    @Override
    protected void loadLeftPage(final int page) {
        // Drops the call while a received-comments request is still in flight, so pull-to-refresh
        // and paging cannot start overlapping requests.
        if (leftLoading) {
            return;
        }

        leftLoading = true;
        showRefreshingLeft(true);

        // The request always uses request code 0 and sends the current leftPage field. The page
        // argument only decides whether the callback clears or appends.
        netSpotManager.getReceivedComments(0, new HttpTask.EventListener() {
            @Override
            public void onReturnValues(String result, int requestCode, int returnCode) {
                if (returnCode == 200) {
                    // Parses into a list plus the next page number, reading the id and avatar
                    // under the hunter-prefixed keys. A null result leaves the list and leftPage
                    // unchanged.
                    Pair<List<UserInfoComment>, Integer> comments = BeanFactory.parseCommentPage(result,
                            hunterRole + "_id", hunterRole + "_avatar");
                    if (comments != null) {
                        List<UserInfoComment> c = comments.first;
                        // Page 0 means refresh, so old entries go. For example, page 0 returning
                        // 10 items with next page 1 leaves exactly those 10 and sets leftPage to
                        // 1, and a later load appends.
                        if (page == 0) {
                            hunterComments.clear();
                        }
                        for (int i = 0; i < c.size(); i++) {
                            hunterComments.add(toHunterItem(c.get(i)));
                        }
                        leftPage = comments.second;

                        if (getActivity() != null) {
                            // Adapter and view changes are posted to the UI thread. When the
                            // fragment is detached, getActivity() is null and only the list is
                            // updated.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The empty placeholder is only hidden here, on a first page
                                    // that has items. Nothing in this class shows it again.
                                    if (page == 0 && hunterComments.size() > 0) {
                                        leftEmptyLayout.setVisibility(View.GONE);
                                    }
                                    receivedAdapter.setData(hunterComments);
                                }
                            });
                        }
                    }
                }
                // Reset on every outcome, including a non-200 code or a parse failure, so a failed
                // request does not lock out later loads.
                leftLoading = false;
                showRefreshingLeft(false);
            }

            @Override
            public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {

            }

            @Override
            public void onStart(int requestCode) {

            }
        }, clientRole, leftPage);
    }

    @Override
    protected void loadRightPage(final int page) {
        if (rightLoading) {
            return;
        }

        rightLoading = true;
        showRefreshingRight(true);

        // Mirrors loadLeftPage for sent comments. The request sends the current rightPage field
        // and no role.
        netSpotManager.getSentComments(0, new HttpTask.EventListener() {
            @Override
            public void onReturnValues(String result, int requestCode, int returnCode) {
                if (returnCode == 200) {
                    // Sent comments use the start-based page parser with no role-specific keys.
                    Pair<List<UserInfoComment>, Integer> comments = BeanFactory.parseCommentPageByStart(result);
                    if (comments != null) {
                        List<UserInfoComment> c = comments.first;
                        if (page == 0) {
                            sendedComments.clear();
                        }
                        for (int i = 0; i < c.size(); i++) {
                            sendedComments.add(toSendedItem(c.get(i)));
                        }
                        // The next page number is stored before the UI update is posted, so a
                        // later loadRightPage asks for the following page.
                        rightPage = comments.second;

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (page == 0 && sendedComments.size() > 0) {
                                        rightEmptyLayout.setVisibility(View.GONE);
                                    }
                                    sendedAdapter.setData(sendedComments);
                                }
                            });
                        }
                    }
                }
                rightLoading = false;
                showRefreshingRight(false);
            }

            @Override
            public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {

            }

            @Override
            public void onStart(int requestCode) {

            }
        }, rightPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is handled. The "action" extra picks between removing
        // and editing the entry at selectedPosition.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("action").equals("delete")) {
                // Removing shifts later indices, so setData recopies the list into the adapter
                // rather than notifying a single item.
                sendedComments.remove(selectedPosition);
                sendedAdapter.setData(sendedComments);
                sendedAdapter.notifyDataSetChanged();
            } else if (data.getStringExtra("action").equals("update")) {
                // Edits the shared object in place. The adapter holds the same reference, so
                // notifyItemChanged is enough without setData.
                CommentReceivedOrSended c = sendedComments.get(selectedPosition);
                c.setComment(data.getStringExtra("content"));
                // If the "stars" extra is missing, getFloatExtra falls back to the current star,
                // so the rating stays as it was.
                c.setStar(data.getFloatExtra("stars", c.getStar()));
                c.setProductTitle(data.getStringExtra("restaurant"));
                sendedAdapter.notifyItemChanged(selectedPosition);
            }
        }
    }

    @Override
    public void showRefreshingLeft(final boolean refreshing) {
        // Posted through the refresh layout, which lets the network callback call it from whatever
        // thread it runs on.
        leftRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                leftRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void showRefreshingRight(final boolean refreshing) {
        rightRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                rightRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    class MyReceivedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Typed as IUserInfoItem but filled only with CommentItemFromHunter through setData and
         * addData, which is why onBindViewHolder casts.
         */
        private List<IUserInfoItem> items = new ArrayList<IUserInfoItem>();

        public MyReceivedListAdapter() {

        }

        /**
         * Replaces the contents with the given list. Null or empty input leaves the adapter empty,
         * and it notifies in every case.
         */
        public void setData(List<CommentItemFromHunter> data) {
            if (items != null && !items.isEmpty()) {
                items.clear();
            }
            if (data != null && !data.isEmpty()) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        public void addData(List<CommentItemFromHunter> data) {
            items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolderComment(LayoutInflater.from(getActivity()).inflate(R.layout.received_or_sended_comment,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Holders are recycled, so every listener and text below is set again for each
            // position.
            final CommentItemFromHunter item = (CommentItemFromHunter) items.get(position);
            ViewHolderComment vh = (ViewHolderComment) holder;

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Opens the evaluation detail for this row's order with the fixed "client"
                    // argument.
                    CityHunterEvaluateDetailActivity.startDetail(getActivity(), item.getOrderId(), "client", false);
                }
            });

            vh.commentView.setText(item.getComment());
            vh.ratingBar.setCurrentStarToMiddle(item.getStar());
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                FrescoManager.load(item.getImageUrl()).placeholder(R.drawable.avatar).into(vh.headerImage);
            } else {
                vh.headerImage.setImageResource(R.drawable.avatar);
            }
            vh.commentTimeView.setText(item.getTime());
            final String productTitle = item.getProductTitle();
            // With a title, tapping it opens WebViewActivity on the product page URL with
            // bts=app_tab appended and isLoadJS set.
            if (!TextUtils.isEmpty(productTitle)) {
                vh.productTitleView.setText(productTitle);

                vh.productTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        String url = String.format("http://web.tripsite.example/hunter/product/%s/", item.getProductId());
                        url = UrlUtils.appendParam(url, "bts", "app_tab");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("isLoadJS", true);
                        startActivity(intent);
                    }
                });
            } else {
                // Clears the title text and listener so a recycled holder does not keep the
                // previous row's product link.
                vh.productTitleView.setText("");
                vh.productTitleView.setOnClickListener(null);
            }


            vh.headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    UserInfoActivity.startForUser(getActivity(), item.getUserId());
                }
            });

        }

        @Override
        public int getItemCount() {
            return items == null || items.isEmpty() ? 0 : items.size();
        }
    }

    /**
     * Copies a parsed comment into a sent-list item. Unlike toHunterItem it also copies category,
     * poi and comment ids, which the sent adapter uses for the avatar icon.
     */
    public static CommentReceivedOrSended toSendedItem(UserInfoComment comment) {
        CommentReceivedOrSended c = new CommentReceivedOrSended();
        c.setComment(comment.getComment());
        c.setPrivateComment(comment.getPrivateComment());
        c.setImageUrl(comment.getUserImage());
        c.setStar(comment.getStar());
        c.setTime(comment.getFormatedTime());
        c.setProductTitle(comment.getProductTitle());
        c.setUserId(comment.getUserId());
        c.setPoiCategoryId(comment.getCategoryId());
        c.setOrderId(comment.getOrderId());
        c.setProductId(comment.getProductId());
        c.setPoiId(comment.getPoiId());
        c.setId(comment.getId());
        return c;
    }


    /**
     * Copies a parsed comment into a received-list item. The avatar comes from the comment's user
     * image and the time from its formatted time.
     */
    public static CommentItemFromHunter toHunterItem(UserInfoComment comment) {
        CommentItemFromHunter c = new CommentItemFromHunter();
        c.setComment(comment.getComment());
        c.setPrivateComment(comment.getPrivateComment());
        c.setImageUrl(comment.getUserImage());
        c.setStar(comment.getStar());
        c.setTime(comment.getFormatedTime());
        c.setProductTitle(comment.getProductTitle());
        c.setProductId(comment.getProductId());
        c.setOrderId(comment.getOrderId());
        c.setUserId(comment.getUserId());
        return c;
    }

    class MySendedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<IUserInfoItem> items = new ArrayList<IUserInfoItem>();

        public MySendedListAdapter() {

        }

        /**
         * Same replace-and-notify behaviour as the received adapter's setData.
         */
        public void setData(List<CommentReceivedOrSended> data) {
            if (items != null && !items.isEmpty()) {
                items.clear();
            }
            if (data != null && !data.isEmpty()) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        public void addData(List<CommentReceivedOrSended> data) {
            items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolderComment(LayoutInflater.from(getActivity()).inflate(R.layout.received_or_sended_comment,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Same cast rule as the received adapter: items only ever hold
            // CommentReceivedOrSended.
            final CommentReceivedOrSended item = (CommentReceivedOrSended) items.get(position);
            ViewHolderComment vh = (ViewHolderComment) holder;
            vh.commentView.setText(item.getComment());
            vh.ratingBar.setCurrentStarToMiddle(item.getStar());
            // Avatar fallback order: remote image URL, then the category icon keyed by the
            // category id as a string (id 5 looks up "5"), then the default avatar.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                FrescoManager.load(item.getImageUrl()).placeholder(R.drawable.avatar).into(vh.headerImage);
            } else if (Category.getBlueBgIcons().containsKey(item.getPoiCategoryId() + "")) {
                vh.headerImage.setImageResource(Category.getBlueBgIcons().get(item.getPoiCategoryId() + ""));
            } else {
                vh.headerImage.setImageResource(R.drawable.avatar);
            }
            vh.commentTimeView.setText(item.getTime());
            String productTitle = item.getProductTitle();
            if (!TextUtils.isEmpty(productTitle)) {
                vh.productTitleView.setText(productTitle);
            } else {
                vh.productTitleView.setText("");
            }
            // Listeners are attached only when the row has a positive user id. Otherwise all three
            // are cleared so a recycled holder keeps no previous row's handlers.
            if (item.getUserId() > 0) {
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Stores the row's index before opening detail, so onActivityResult can
                        // find the entry to delete or update.
                        selectedPosition = sendedComments.indexOf(item);
                        CityHunterEvaluateDetailActivity.startDetail(getActivity(), item.getOrderId(), "client", false);
                    }
                });


                vh.headerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        UserInfoActivity.startForUser(getActivity(), item.getUserId());
                    }
                });

                vh.productTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        String url = String.format("http://web.tripsite.example/hunter/product/%s/", item.getProductId());
                        url = UrlUtils.appendParam(url, "bts", "app_tab");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("isLoadJS", true);
                        startActivity(intent);
                    }
                });
            } else {
                vh.itemView.setOnClickListener(null);
                vh.headerImage.setOnClickListener(null);
                vh.productTitleView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            // An empty or null list counts as 0 rows, otherwise the list size.
            return items == null || items.isEmpty() ? 0 : items.size();
        }
    }


}
