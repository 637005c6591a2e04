/*
 * Shows the user's wish lists as cards and keeps them current. onViewCreated computes cover sizes
 * from the screen width, then loads the list and subscribes to the RxBus. WishDataParser turns
 * each wish_list entry into a Wish wrapped in a WishListItem. WishListItem.getType picks a
 * single-cover card for wishes with two covers or fewer and a three-cover card otherwise, and
 * WishAdapter inflates and sizes the matching holder from the shared size fields. Creating or
 * deleting a wish reloads the whole list, while a product count event updates one card in place
 * and may switch its layout.
 */
package com.oblarel.view.wish;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.bean.Wish;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.BaseRecyclerAdapter;
import com.oblarel.view.BaseRecyclerFragment;
import com.oblarel.view.IRecyclerParser;
import com.oblarel.view.RecyclerData;
import com.oblarel.view.RecyclerRequest;
import com.oblarel.view.home.ProductListActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class WishFragment extends BaseRecyclerFragment {
    private WishAdapter wishAdapter;
    private CompositeSubscription subscriptions;


    /**
     * Static factory that returns a fragment with no arguments; nothing in this class reads any.
     */
    public static WishFragment showError() {
        WishFragment fragment = new WishFragment();
        return fragment;
    }

    /**
     * The adapter is created once and reused if the base class asks for it again.
     */
    @Override
    public BaseRecyclerAdapter createAdapter() {
        if (wishAdapter == null) {
            wishAdapter = new WishAdapter(getActivity());
        }
        return wishAdapter;
    }

    @Override
    protected void onEmptyShown() {
        super.onEmptyShown();
        rootView.findViewById(R.id.btn_found_wish).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ProductListActivity.startWithModule(getActivity(), getHistoryCity(), "", "");
            }
        });
    }

    /**
     * The sizes must be set before any card is bound, since onChildBindViewHolder reads them. For
     * example, a 1080 px wide screen at density 3 gives coverWidth 1080 - 120 = 960, coverHeight
     * 640, a 640 px square left cover and small covers of 960 - 640 - 6 = 314 px. The two small
     * covers plus the 6 px gap between them take 634 px, which fits within the 640 px height.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        screenWidth = DisplayUtils.getScreenWidth(getActivity());
        screenHeight = DisplayUtils.getScreenHeight(getActivity());
        coverWidth = screenWidth - Utility.dipToPx(getActivity(), 40.0F);
        coverHeight = (int) (coverWidth / 1.5);
        leftCoverWidth = leftCoverHeight = coverHeight;
        smallCoverSize = coverWidth - leftCoverWidth - Utility.dipToPx(getActivity(), 2);
        reloadFromStart();
        subscribeEvents();
    }

    /**
     * Card geometry in pixels, shared by both card layouts and set only in onViewCreated.
     */
    private int screenWidth, coverWidth, coverHeight;
    private int screenHeight;
    private int leftCoverWidth, leftCoverHeight;
    private int smallCoverSize;

    /**
     * Starts a fresh load of the wish list, and WishDataParser handles the response.
     * setEnable(true) is applied before the request goes out.
     */
    private void reloadFromStart() {
        RecyclerRequest request = RecyclerRequest.Builder
                .createWithRecyclerParser("http://api.travel.example/hunter/products/wish_list/", new WishDataParser())
                .build();
        setEnable(true);
        requestData(request);
    }

    /**
     * Passes straight through to the base class. WishDataParser itself always reports "-1" as the
     * next start.
     */
    @Override
    protected String parseNextStart(RecyclerRequest request, String data) {
        return super.parseNextStart(request, data);
    }

    /**
     * A pull to refresh runs the base refresh and then issues the same request as the initial
     * load.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        reloadFromStart();
    }

    /**
     * An earlier subscription is dropped first, so repeated calls do not handle events twice.
     * Create and delete events refetch everything, because a new or removed wish changes which
     * cards exist, while a count change only touches the matching card.
     */
    private void subscribeEvents() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        subscriptions = new CompositeSubscription();
        subscriptions.add(RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof CreateWishActivity.CreateWishEvent) {
                    reloadFromStart();
                } else if (o instanceof WishDetailActivity.DeleteWishEvent) {
                    reloadFromStart();
                } else if (o instanceof WishDetailActivity.ProductCountEvent) {
                    WishDetailActivity.ProductCountEvent e = (WishDetailActivity.ProductCountEvent) o;
                    updateProductCount(e.getWishId(), e.getCount());
                }
            }
        }));
    }

    /**
     * Ends the RxBus subscription made in onViewCreated, so events stop reaching a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    /**
     * Finds the first card with the given wish id, stores the new count and redraws. When the
     * count drops to two or fewer, the cover list is cut to the first count entries, so getType
     * returns 0 and the card falls back to the single-cover layout. For example, three covers and
     * a count of 2 leave two covers and a single-cover card. A count of 0 leaves an empty cover
     * list, so the card loads an empty string as its image.
     */
    private void updateProductCount(long wishId, int count) {
        List<BaseRecyclerAdapter.IItemDataType> datas = wishAdapter.getDatas();
        for (int i = 0; i < datas.size(); i++) {
            BaseRecyclerAdapter.IItemDataType item = datas.get(i);
            if (item instanceof WishListItem) {
                WishListItem wishItem = (WishListItem) item;
                if (wishItem.wish.getId() == wishId) {
                    wishItem.wish.setProductCount(count);
                    if (count <= 2 && wishItem.wish.getCovers() != null) {
                        // subList returns a view backed by the previous list, and Math.min keeps
                        // the end index within its size.
                        wishItem.wish.setCovers(wishItem.wish.getCovers().subList(0, Math.min(count, wishItem.wish.getCovers().size())));
                    }
                    wishAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    private String getHistoryCity() {
        cityPrefs = getActivity().getSharedPreferences("cityhuner_info", Context.MODE_PRIVATE);
        String city = cityPrefs.getString("cityhunter_history_city", "全部城市");
        return city;
    }

    private SharedPreferences cityPrefs;

    /**
     * Row model wrapping one Wish; its view type decides which card layout WishAdapter inflates.
     */
    class WishListItem implements BaseRecyclerAdapter.IItemDataType {
        private Wish wish;

        public WishListItem(Wish wish) {
            this.wish = wish;
        }

        public Wish getWish() {
            return wish;
        }

        // 0: single cover layout, 1: three-cover layout
        @Override
        public int getType() {
            // A missing cover list counts as the single-cover case, and three or more covers are
            // needed for the three-cover card.
            if ((wish.getCovers() == null) || wish.getCovers().size() <= 2) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    class WishAdapter extends BaseRecyclerAdapter {
        protected Context context;

        public WishAdapter(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * View types 0 and 1 come from WishListItem.getType; any other value yields a null holder.
         */
        @Override
        public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    holder = new SignleHolder(LayoutInflater.from(context).inflate(R.layout.item_wish_signle, parent, false));
                    break;
                case 1:
                    holder = new MoreHolder(LayoutInflater.from(context).inflate(R.layout.item_wish_more, parent, false));
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every row is cast to WishListItem before its type is checked.
            final Wish wish = ((WishListItem) datas.get(position)).getWish();
            if (getItemViewType(position) == 0) {
                SignleHolder singleHolder = (SignleHolder) holder;
                // The cover is sized coverWidth by coverHeight, a 3:2 width-to-height ratio, with
                // a 20 dp gap above each card.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(coverWidth, coverHeight);
                params.topMargin = Utility.dipToPx(getActivity(), 20);
                singleHolder.cover.setLayoutParams(params);
                singleHolder.nameView.setText(wish.getTitle());
                singleHolder.countView.setText(String.valueOf(wish.getProductCount()) + "个活动");
                if (wish.getCovers() != null && !wish.getCovers().isEmpty()) {
                    FrescoManager.load(wish.getCovers().get(0))
                            .resize(coverWidth, coverHeight)
                            .into(singleHolder.cover);
                } else {
                    FrescoManager.load("")
                            .resize(coverWidth, coverHeight)
                            .into(singleHolder.cover);
                }
                singleHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        WishDetailActivity.start(context, wish.getId());
                    }
                });
            } else if (getItemViewType(position) == 1) {
                MoreHolder moreHolder = (MoreHolder) holder;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(coverWidth, coverHeight);
                params.topMargin = Utility.dipToPx(getActivity(), 20);
                moreHolder.coverParent.setLayoutParams(params);
                // The left cover is a square as tall as the card. The two small squares are pinned
                // to the right edge, the lower one also to the bottom, each with a 2 dp gap.
                RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(leftCoverWidth, leftCoverHeight);
                moreHolder.leftCover.setLayoutParams(leftParams);
                RelativeLayout.LayoutParams rightTopParams = new RelativeLayout.LayoutParams(smallCoverSize, smallCoverSize);
                rightTopParams.leftMargin = Utility.dipToPx(getActivity(), 2);
                rightTopParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                moreHolder.rightTopCover.setLayoutParams(rightTopParams);
                RelativeLayout.LayoutParams rightBottomParams = new RelativeLayout.LayoutParams(smallCoverSize, smallCoverSize);
                rightBottomParams.leftMargin = Utility.dipToPx(getActivity(), 2);
                rightBottomParams.topMargin = Utility.dipToPx(getActivity(), 2);
                rightBottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rightBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                moreHolder.rightBottomCover.setLayoutParams(rightBottomParams);
                moreHolder.nameView.setText(wish.getTitle());
                moreHolder.countView.setText(String.valueOf(wish.getProductCount()) + "个活动");
                if (wish.getCovers() != null && !wish.getCovers().isEmpty()) {
                    FrescoManager.load(wish.getCovers().get(0))
                            .resize(leftCoverWidth, leftCoverHeight)
                            .into(moreHolder.leftCover);
                    FrescoManager.load(wish.getCovers().get(1))
                            .resize(smallCoverSize, smallCoverSize)
                            .into(moreHolder.rightTopCover);

                    FrescoManager.load(wish.getCovers().get(2))
                            .resize(smallCoverSize, smallCoverSize)
                            .into(moreHolder.rightBottomCover);
                }
                moreHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        WishDetailActivity.start(context, wish.getId());
                    }
                });
            }
        }

        /**
         * Holder for the single-cover card; its views are looked up once here and reused on every
         * bind.
         */
        public class SignleHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public LinearLayout titleLayout;
            public TextView nameView;
            public TextView countView;
            public SimpleDraweeView cover;

            public SignleHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                titleLayout = (LinearLayout) itemView.findViewById(R.id.layout_type_title);
                nameView = (TextView) itemView.findViewById(R.id.tv_list_name);
                countView = (TextView) itemView.findViewById(R.id.tv_list_count);
                cover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_wish_cover);
            }
        }

        /**
         * Holder for the three-cover card, with one large and two small image views inside
         * coverParent.
         */
        public class MoreHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public LinearLayout titleLayout;
            public TextView nameView;
            public TextView countView;
            public RelativeLayout coverParent;
            public SimpleDraweeView leftCover;
            public SimpleDraweeView rightTopCover;
            public SimpleDraweeView rightBottomCover;

            public MoreHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                titleLayout = (LinearLayout) itemView.findViewById(R.id.layout_type_title);
                nameView = (TextView) itemView.findViewById(R.id.tv_list_name);
                countView = (TextView) itemView.findViewById(R.id.tv_list_count);
                coverParent = (RelativeLayout) itemView.findViewById(R.id.layout_cover_parent);
                leftCover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover_left);
                rightTopCover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover_right_top);
                rightBottomCover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover_right_bottom);
            }
        }
    }

    /**
     * Turns the wish_list response into rows, one Wish per entry with its id, title, date, product
     * count and covers. Covers stay null when product_covers is missing or empty, which gives the
     * single-cover card. A JSONException is caught, and whatever rows were built so far are
     * returned.
     */
    class WishDataParser implements IRecyclerParser {
        @Override
        public RecyclerData parseRecycler(String data) {
            RecyclerData recyclerData;
            List<BaseRecyclerAdapter.IItemDataType> items = new ArrayList<>();
            // Fixed next-start value handed to RecyclerData with every result.
            String startName = "-1";
            try {
                JSONObject dataObj = new JSONObject(data);
                JSONObject body = dataObj.getJSONObject("data");
                JSONArray wishArray = body.optJSONArray("wish_list");
                if (wishArray == null || wishArray.length() <= 0) {
                } else {
                    for (int i = 0; i < wishArray.length(); i++) {
                        JSONObject objecti = wishArray.optJSONObject(i);
                        Wish wishItem = new Wish();
                        wishItem.setId(objecti.optLong("id"));
                        wishItem.setTitle(objecti.optString("title"));
                        wishItem.setDate(objecti.optString("date_added"));
                        wishItem.setProductCount(objecti.optInt("product_count"));
                        JSONArray covers = objecti.optJSONArray("product_covers");
                        if (covers == null || covers.length() <= 0) {
                        } else {
                            wishItem.setCovers(new ArrayList<String>());
                            for (int j = 0; j < covers.length(); j++) {
                                wishItem.getCovers().add(covers.optString(j));
                            }
                        }
                        items.add(new WishListItem(wishItem));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            recyclerData = new RecyclerData(items, startName, false);
            return recyclerData;
        }
    }

    /**
     * Layout for the empty state and the id of its text view.
     */
    @Override
    protected int getCustomEmptyImageId() {
        return R.layout.layout_wish_empty;
    }

    @Override
    protected int getCustomEmptyTextId2() {
        return R.id.tv_wish_empty_content;
    }
}
