/*
 * Lists one kind of evaluation, received or sent depending on the type argument, in a RecyclerView
 * with pull-to-refresh and load-more paging. loadPage asks a new EvaluateDetailModel for the list
 * under request code 3. onSuccess replaces the list when the reply's start is 0 and appends
 * otherwise, then sets hasMore and the next offset from the total. The scroll listener starts the
 * next load near the end, guarded by the loading flag, and the adapter reads the fragment's
 * evaluates list directly. Tapping a row opens its evaluation detail, and tapping the avatar opens
 * the client's profile.
 */
package com.oblarel.cityhunter.evaluate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.Evaluate;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterListBase;
import com.oblarel.utility.Utility;
import com.oblarel.view.UserInfoActivity;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.OblaRelRatingBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class EvaluateFragment extends BaseFragment implements IEvaluateDetailModel.EvaluateDetailModelCallback<Object> {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NetCityHunterBase<NetCityHunterListBase<Evaluate>> listResult;
    private IEvaluateDetailModel model;
    private List<Evaluate> evaluates;
    private LinearLayoutManager layoutManager;
    private EvaluateAdapter evaluateAdapter;
    private String evaluateType; // sentcomments 和 receivedcomments
    /**
     * Offset sent as the page argument. After each reply it becomes the number of items already
     * held, not a page number.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Set from the reply's total. It stays false until the first reply, so scrolling cannot
     * request more before then.
     */
    private boolean hasMore = false;
    /**
     * Set before a load-more request and cleared by an appended reply or by any error, which keeps
     * a second load-more from starting meanwhile.
     */
    private boolean loading = false;

    public static EvaluateFragment newInstance(String type) {
        EvaluateFragment fragment = new EvaluateFragment();
        Bundle args = new Bundle();
        args.putString("key_evaluate_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type comes from the arguments set in newInstance, so the fragment must be created
        // through that method.
        evaluateType = getArguments().getString("key_evaluate_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cityhunter_hunter_evaluate_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlPendingOrder);
        refreshLayout.setColorSchemeResources(R.color.chh_tabtext_selected);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvPendingOrder);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        evaluateAdapter = new EvaluateAdapter();
        recyclerView.setAdapter(evaluateAdapter);
        // The first load starts with offset 0 as soon as the views exist.
        loadPage(page);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the offset to 0, so the reply's start of 0 replaces the list
                // instead of appending to it.
                page = 0;
                loadPage(page);
            }
        });
    }

    private void loadPage(int page) {
        // A new model is created for every load.
        model = new EvaluateDetailModel(getActivity());
        model.getEvaluateList(evaluateType, pageSize, page, this, 3);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastCompletelyItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            int totalItemCount = layoutManager.getItemCount();
            // Loads when the last fully visible item is among the final two and the user scrolls
            // down. For example, with 10 items, position 8 or 9 triggers a load.
            if (lastCompletelyItemPosition >= totalItemCount - 2 && dy > 0) {
                if (hasMore && !loading) {
                    showRefreshing(true);
                    loading = true;
                    loadPage(page);
                }
            }
        }
    };

    @Override
    public void onSuccess(@NonNull Object result, int requestCode) {
        if (result == null) return;
        listResult = (NetCityHunterBase<NetCityHunterListBase<Evaluate>>) result;
        // A start of 0 marks a first page, whose items replace the list; later pages are appended
        // to it.
        if (listResult.data.start == 0) {
            evaluates = listResult.data.items;
        } else {
            evaluates.addAll(listResult.data.items);
            loading = false;
        }
        // For example, a total of 25 with 10 items held sets hasMore and makes the next offset 10.
        // Once all 25 are held, hasMore becomes false.
        if (listResult.data.total > evaluates.size()) {
            hasMore = true;
            page = evaluates.size();
        } else {
            hasMore = false;
        }
        evaluateAdapter.notifyDataSetChanged();
        showRefreshing(false);
    }

    @Override
    public void onError(int errorCode, String message, int requestCode) {
        // Clearing the flag on error lets the next qualifying scroll try again.
        loading = false;
        showRefreshing(false);
    }

    public class EvaluateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cityhunter_hunter_evaluate_item, parent, false);
            return new EvaluateHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Evaluate evaluate = evaluates.get(position);
            EvaluateHolder evaluateHolder = (EvaluateHolder) holder;
            if (evaluate == null) return;
            evaluateHolder.userNameText.setText(evaluate.getClientName());
            evaluateHolder.productNameText.setText(evaluate.getProductTitle());
            evaluateHolder.contentText.setText(evaluate.getCommentPublic());
            // The star value is a string parsed as a float; an empty value leaves the rating bar
            // unchanged.
            if (!TextUtils.isEmpty(evaluate.getStar())) {
                evaluateHolder.ratingBar.setCurrentStar(Float.valueOf(evaluate.getStar()));
            }
            FrescoManager.loadUrl(evaluate.getClientAvatar()).into(evaluateHolder.avatarView);
            // The datetime is in seconds and is multiplied by 1000 to get milliseconds; for
            // example, 1500 becomes 1500000.
            evaluateHolder.timeText.setText(Utility.formatRelativeTime(getActivity(), evaluate.getDatetime() * 1000L));
            evaluateHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The client id string is parsed to a long only when it is non-empty.
                    if (!TextUtils.isEmpty(evaluate.getClientId())) {
                        UserInfoActivity.startForUser(getActivity(), Long.valueOf(evaluate.getClientId()).longValue());
                    }
                }
            });
            evaluateHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The detail screen is always opened with type "hunter", whichever tab this
                    // fragment shows.
                    CityHunterEvaluateDetailActivity.startDetail(getActivity(), Long.valueOf(evaluate.getOrderId()).longValue(), "hunter", false);
                }
            });
        }

        @Override
        public int getItemCount() {
            // evaluates stays null until the first reply, so the list shows zero rows until then.
            return EvaluateFragment.this.evaluates != null ? EvaluateFragment.this.evaluates.size() : 0;
        }

        public class EvaluateHolder extends RecyclerView.ViewHolder {
            public TextView userNameText;
            public TextView productNameText;
            public SimpleDraweeView avatarView;
            public TextView timeText;
            private OblaRelRatingBar ratingBar;
            public TextView contentText;
            public View itemView;
            public EvaluateHolder(View view) {
                super(view);
                this.itemView = view;
                userNameText = (TextView) view.findViewById(R.id.tv_user_name);
                productNameText = (TextView) view.findViewById(R.id.tv_product_name);
                avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_user_avatar);
                timeText = (TextView) view.findViewById(R.id.tvTime);
                ratingBar = (OblaRelRatingBar) view.findViewById(R.id.ratingbar);
                contentText = (TextView) view.findViewById(R.id.tv_public_content);
            }
        }

    }

    public void showRefreshing(final boolean refreshing) {
        // Posting moves the change onto the layout's message queue instead of applying it directly
        // in the caller.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Detaches the scroll listener from the list before its view is destroyed.
        recyclerView.removeOnScrollListener(scrollListener);
        super.onDestroyView();
    }
}
