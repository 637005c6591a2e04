/*
 * Shows the hunter's own center screen as a list. The first row is a header with cover, avatar,
 * name, income and three percentage rates, and five fixed menu rows follow it; each menu row opens
 * another screen or a web page. onViewCreated binds views, fills items with a placeholder header
 * and the menu rows, then requests hunter info through Retrofit. A response with data replaces the
 * header at index 0 and redraws the list. If the device is offline when the fragment is created, a
 * connectivity receiver retries the request when a network appears, until dataLoaded is true.
 * Nested classes hold the row models, view holders and the JSON response model.
 */
package com.oblarel.cityhunter;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.annotation.JSONField;
import com.oblarel.R;
import com.oblarel.cityhunter.evaluate.EvaluateActivity;
import com.oblarel.cityhunter.hunterproduct.HuntersProductActivity;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.HunterUserCenterApi;
import com.oblarel.utility.Utility;
import com.oblarel.view.BaseRecyclerAdapter;
import com.oblarel.view.HunterCooperationActivity;
import com.oblarel.view.WebViewActivity;
import com.oblarel.view.customview.CircleGifDraweeView;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.swip.SwipeRefreshLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Instrumented
public class CityHunterHunterCenterFragment extends Fragment{
    /**
     * Ordered row models shared by initItems and the response callback. Index 0 is the header and
     * the rest are menu rows, so the callback can swap the header with set(0, ...).
     */
    private List<BaseRecyclerAdapter.IItemDataType> items = new ArrayList<>();
    @Bind(R.id.rv_list)
    protected RecyclerView recyclerView;
    @Bind(R.id.refresh_layout_hunter)
    protected SwipeRefreshLayout refreshLayout;
    @Bind(R.id.loadAnimationView)
    protected LoadAnimationView loadingView;

    /**
     * Created in onCreate, so it exists before onViewCreated and before any broadcast asks for a
     * reload.
     */
    HunterUserCenterApi userCenterApi;
    protected HunterCenterAdapter adapter;
    protected LinearLayoutManager layoutManager;
    private NetCheckBroadCast netCheckReceiver;
    /**
     * Becomes true only after a response that carries non-null data. The receiver checks it so it
     * won't reload, and onResponse checks it to decide whether to show the error toast.
     */
    private boolean dataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userCenterApi = ApiService.create(HunterUserCenterApi.class);
        // The receiver is registered only when the device is offline at creation. If the device is
        // online then, a failed request gets no automatic retry.
        if (!Utility.isNetworkConnected(getActivity())) {
            netCheckReceiver = new NetCheckBroadCast();
            // This action string equals ConnectivityManager.CONNECTIVITY_ACTION, which onReceive
            // checks again.
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            getActivity().registerReceiver(netCheckReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // netCheckReceiver is non-null only if onCreate registered it. Unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        if (netCheckReceiver != null) {
            getActivity().unregisterReceiver(netCheckReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.cityhunter_hunter_center_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. initViews uses the bound recyclerView and refreshLayout, initItems
        // needs the adapter that initViews creates, and the request callback replaces index 0,
        // which initItems must already have filled.
        ButterKnife.bind(this, view);
        initViews();
        initItems();
        loadHunterInfo();
    }

    private void initViews() {
        adapter = new HunterCenterAdapter(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Swipe-to-refresh is turned off. The callbacks only make this layout visible once loading
        // ends.
        refreshLayout.setEnabled(false);
    }

    private void initItems() {
        // Clearing first keeps a second call from duplicating rows. The placeholder header has
        // null strings and zero numbers, so until data arrives it shows the default avatar, a
        // blank name, "0.0" income and "0%" rates.
        items.clear();
        HunterBasicInfoItem headItem = new HunterBasicInfoItem();
        items.add(headItem);

        // Every unread count starts at 0, so each badge stays hidden; nothing in this fragment
        // raises these counts.
        HunterMoreInfoItem myActivities = new HunterMoreInfoItem(getString(R.string.my_activities), 0, HunterInfoItem.HUNTER_MORE_INFO_ACTIVITIES);
        HunterMoreInfoItem myActivitiesComments = new HunterMoreInfoItem(getString(R.string.my_activity_comments), 0, HunterInfoItem.HUNTER_MORE_INFO_ACTIVITIES_COMMENTS);
        HunterMoreInfoItem allOrders = new HunterMoreInfoItem(getString(R.string.all_orders), 0, HunterInfoItem.HUNTER_MORE_INFO_HISTORY_ORDERS);
        HunterMoreInfoItem tips = new HunterMoreInfoItem(getString(R.string.hunter_tips), 0, HunterInfoItem.HUNTER_OPERATION_TIPS);
        HunterMoreInfoItem cooperation = new HunterMoreInfoItem("猎人条款", 0, HunterInfoItem.HUNTER_COOPERATION);

        items.add(myActivities);
        items.add(myActivitiesComments);
        items.add(allOrders);
        items.add(tips);
        items.add(cooperation);
        adapter.clear();
        adapter.addAll(items);
    }

    private void loadHunterInfo() {
        // The loader is shown before each request, including retries started by the receiver.
        // Either callback hides it, but only while the fragment is still active.
        loadingView.setVisibility(View.VISIBLE);
        userCenterApi.getHunterInfo().enqueue(new Callback<HunterInfoWrapper>() {
            @Override
            public void onResponse(Call<HunterInfoWrapper> call, Response<HunterInfoWrapper> response) {
                // Reset at the start so the toast check below reflects this response alone.
                dataLoaded = false;
                // The callback may arrive after the fragment has gone. When isFragmentActive
                // reports false, it returns without touching views or getActivity().
                if (!Utility.isFragmentActive(CityHunterHunterCenterFragment.this)) {
                    return;
                }

                // Retrofit gives a null body for non-2xx responses, so those fall through to the
                // error toast below.
                if (response != null && response.body() != null) {
                    HunterInfoWrapper.HunterInfo data = response.body().data;
                    if (data != null) {
                        // Argument order matters here. receive_rate fills the take-order rate,
                        // reply_rate fills the reply rate, and the int rates widen to float, so 87
                        // becomes 87.0f. The header's title is always 0.
                        HunterBasicInfoItem headItem = new HunterBasicInfoItem(data.user.avatar, 0, data.user.name, data.income, data.goodcomment_rate, data.receive_rate, data.reply_rate, data.user.cover, data.user.verified);
                        // Replaces the placeholder header that initItems put at index 0.
                        items.set(0, headItem);
                        adapter.clear();
                        adapter.addAll(items);
                        adapter.notifyDataSetChanged();
                        dataLoaded = true;
                    }
                }

                // Runs for both a filled and an empty response, so the loader always gives way to
                // the list here.
                loadingView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);

                // Reached when the body or its data is null; dataLoaded stays false, so the
                // receiver may still retry.
                if (!dataLoaded) {
                    Utility.showToastMessage(getActivity(), getString(R.string.http_error_netfailed));
                }
            }

            @Override
            public void onFailure(Call<HunterInfoWrapper> call, Throwable t) {
                if (!Utility.isFragmentActive(CityHunterHunterCenterFragment.this)) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                Utility.showToastMessage(getActivity(), getString(R.string.http_error_netfailed));
            }
        });
    }

    /**
     * Starts WebViewActivity with a url extra and isLoadJS set to true. Four callers use it: two
     * header links and the orders and tips rows.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("isLoadJS", true);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // Reloads the hunter info once the network comes back, if it has not been loaded yet
    private class NetCheckBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any broadcast whose action is not the connectivity change.
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // Three things must all hold: an active network exists, it reports available, and
                // nothing has loaded yet. After one success, later broadcasts do nothing, though
                // the receiver stays registered until onDestroy.
                if(networkInfo != null && networkInfo.isAvailable() && !dataLoaded) {
                    loadHunterInfo();
                }
            }
        }
    }

    /**
     * Type codes returned by getType. The adapter uses them both to pick a layout and to pick each
     * row's click target.
     */
    interface HunterInfoItem extends BaseRecyclerAdapter.IItemDataType {
        int HUNTER_BASIC_INFO = 0;
        int HUNTER_MORE_INFO_ACTIVITIES = 1;
        int HUNTER_MORE_INFO_ACTIVITIES_COMMENTS = 2;
        int HUNTER_MORE_INFO_HISTORY_ORDERS = 3;
        int HUNTER_OPERATION_TIPS = 4;
        int HUNTER_FEEDBACK = 5;
        int HUNTER_COOPERATION = 6;
    }

    /**
     * The header row's model. The no-arg constructor gives the empty placeholder that initItems
     * adds.
     */
    static class HunterBasicInfoItem implements HunterInfoItem {
        public String mHeader;
        public int mTitle;
        public String mName;
        public float mIncome;
        public float mGoodCommentRate;
        public float mTakeOrderRate;
        public float mReplyRate;
        public String mCover;
        public boolean mIsVerified;

        public HunterBasicInfoItem() {}

        public HunterBasicInfoItem(String header, int title, String name, float income, float goodCommentRate, float takeOrderRate, float replyRate, String cover, boolean isVerified) {
            this.mHeader = header;
            this.mTitle = title;
            this.mName = name;
            this.mIncome = income;
            this.mGoodCommentRate = goodCommentRate;
            this.mTakeOrderRate = takeOrderRate;
            this.mReplyRate = replyRate;
            this.mCover = cover;
            this.mIsVerified = isVerified;
        }

        @Override
        public int getType() {
            return HUNTER_BASIC_INFO;
        }
    }

    /**
     * A menu row's model. mType is both its view type and its click target, and mUnreadCount
     * drives the badge.
     */
    static class HunterMoreInfoItem implements HunterInfoItem {
        public String mName;
        public int mUnreadCount;
        public int mType;

        public HunterMoreInfoItem(String name, int unreadCount, int type) {
            this.mName = name;
            this.mUnreadCount = unreadCount;
            this.mType = type;
        }

        @Override
        public int getType() {
            return mType;
        }
    }

    class HunterCenterAdapter extends BaseRecyclerAdapter {
        public HunterCenterAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType 0 gets the header layout. Any other value gets the menu row layout, so a
            // new type code gets a row holder without a change here.
            switch (viewType) {
                case CityHunterHunterCenterFragment.HunterInfoItem.HUNTER_BASIC_INFO:
                    HunterBasicInfoHolder holder = new HunterBasicInfoHolder(LayoutInflater.from(mContext).inflate(R.layout.hunter_center_header, parent, false));
                    return holder;
                default:
                    return new HunterMoreInfoHolder(LayoutInflater.from(mContext).inflate(R.layout.hunter_center_info_item, parent, false));
            }
        }

        @Override
        public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts below rely on type 0 belonging only to HunterBasicInfoItem. A
            // HunterMoreInfoItem built with type 0 would be cast to the header class and throw
            // ClassCastException.
            BaseRecyclerAdapter.IItemDataType item = datas.get(position);
            switch (item.getType()) {
                case CityHunterHunterCenterFragment.HunterInfoItem.HUNTER_BASIC_INFO:
                    HunterBasicInfoItem newItem = (HunterBasicInfoItem) item;
                    HunterBasicInfoHolder newHolder = (HunterBasicInfoHolder) holder;
                    // If the cover URL is empty, userInfoCover is not touched.
                    if (!TextUtils.isEmpty(newItem.mCover)) {
                        FrescoManager.load(newItem.mCover).placeholder(R.drawable.img_create_trip_default_cover).into(newHolder.userInfoCover);
                    }
                    // An empty avatar URL falls back to the local avatar drawable. Otherwise
                    // Fresco loads the URL cropped to a circle, with the same drawable as
                    // placeholder.
                    if (!TextUtils.isEmpty(newItem.mHeader)) {
                        FrescoManager.load(newItem.mHeader).placeholder(R.drawable.avatar).circle(true).into(newHolder.gd_header);
                    } else newHolder.gd_header.setImageResource(R.drawable.avatar);

                    newHolder.gd_header.setVUser(newItem.mIsVerified);
                    // INVISIBLE rather than GONE keeps the badge's space, so the layout doesn't
                    // shift between verified and unverified users.
                    newHolder.iv_verified.setVisibility(newItem.mIsVerified ? View.VISIBLE : View.INVISIBLE);
                    newHolder.tv_name.setText(newItem.mName);
                    // String.valueOf on a float always shows a decimal: 12.5f gives "12.5" and
                    // 100f gives "100.0".
                    newHolder.tv_income.setText(String.valueOf(newItem.mIncome));
                    // The int cast truncates before "%" is added: 87.0f gives "87%", and 87.9f
                    // would also give "87%".
                    newHolder.tv_favourable_comment_rate.setText(String.valueOf((int) newItem.mGoodCommentRate)+ "%");
                    newHolder.tv_take_order_rate.setText(String.valueOf((int) newItem.mTakeOrderRate)+ "%");
                    newHolder.tv_reply_rate.setText(String.valueOf((int) newItem.mReplyRate)+ "%");

                    if (!TextUtils.isEmpty(newItem.mCover)) {
                        FrescoManager.load(newItem.mCover).placeholder(R.drawable.img_create_trip_default_cover).into(newHolder.userInfoCover);
                    }

                    // The listeners are set on every bind and replace earlier ones. Each reads its
                    // values only when clicked.
                    newHolder.tv_gather_follows.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            // The click is reported to VdsAgent before the action runs, the same
                            // as in every other listener here.
                            VdsAgent.onClick(this, v);
                            // The page path is built by putting the current user's net id from
                            // UserCenter into the %s slot.
                            openWebPage(String.format("http://web.journeyapp.example/accounts/users/%s/achievement/", UserCenter.getDefaultInstance().getNetId()));
                        }
                    });
                    newHolder.iv_change_mode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), CityHunterSwitchingAnimationActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the current task, so the
                            // host activity and its back stack go away. The new screen gets
                            // key_mode set to 2.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("key_mode", 2);
                            startActivity(intent);
                        }
                    });
                    newHolder.iv_help_center.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            openWebPage("http://web.journeyapp.example/hunter/support/");
                        }
                    });

                    break;
                default:
                    HunterMoreInfoItem moreItem = (HunterMoreInfoItem) item;
                    HunterMoreInfoHolder moreHolder = (HunterMoreInfoHolder) holder;
                    moreHolder.tv_name.setText(moreItem.mName);
                    // Counts from 1 to 99 show as digits and anything above 99 shows "N": 7 gives
                    // "7", 150 gives "N". Zero or less hides the badge with GONE.
                    if (moreItem.mUnreadCount > 0) {
                        moreHolder.tv_number.setVisibility(View.VISIBLE);
                        String number = moreItem.mUnreadCount > 99 ? "N" : (moreItem.mUnreadCount + "");
                        moreHolder.tv_number.setText(number);
                    } else {
                        moreHolder.tv_number.setVisibility(View.GONE);
                    }

                    // Only the last row hides its divider. With the six rows from initItems, that
                    // is position 5, the cooperation row.
                    if (position == datas.size() - 1) {
                        moreHolder.bottom_line.setVisibility(View.GONE);
                    } else {
                        moreHolder.bottom_line.setVisibility(View.VISIBLE);
                    }

                    // The inner switch picks each menu row's click target by its type code.
                    // Unmatched types get no listener here.
                    switch (item.getType()) {
                        case CityHunterHunterCenterFragment.HunterInfoItem.HUNTER_MORE_INFO_ACTIVITIES:
                            moreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    HuntersProductActivity.launch(getActivity());
                                }
                            });
                            break;
                        case CityHunterHunterCenterFragment.HunterInfoItem.HUNTER_MORE_INFO_ACTIVITIES_COMMENTS:
                            moreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    EvaluateActivity.launch(getActivity());
                                }
                            });
                            break;
                        case CityHunterHunterCenterFragment.HunterInfoItem.HUNTER_MORE_INFO_HISTORY_ORDERS:
                            moreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    openWebPage("http://web.journeyapp.example/hunter/my/orders/sellings/");
                                }
                            });
                            break;
                        case CityHunterHunterCenterFragment.HunterInfoItem.HUNTER_OPERATION_TIPS:
                            moreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    openWebPage("http://web.journeyapp.example/hunter/guide/");
                                }
                            });
                            break;
                        case CityHunterHunterCenterFragment.HunterInfoItem.HUNTER_FEEDBACK:
                            moreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    OblaRelChatActivity.startChat(getActivity(), 2387716150L,
                                            "旅行助手", "");
                                }
                            });
                            break;
                        case CityHunterHunterCenterFragment.HunterInfoItem.HUNTER_COOPERATION:
                            moreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    HunterCooperationActivity.start(getActivity(), true);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Finds the header views by id once, when the holder is created; onChildBindViewHolder fills
     * them on each bind.
     */
    class HunterBasicInfoHolder extends RecyclerView.ViewHolder {
        ImageView iv_change_mode;
        ImageView iv_help_center;
        CircleGifDraweeView gd_header;
        TextView tv_name;
        TextView tv_income;
        TextView tv_gather_follows;
        TextView tv_favourable_comment_rate;
        TextView tv_take_order_rate;
        TextView tv_reply_rate;
        ImageView iv_verified;
        SimpleDraweeView userInfoCover;

        public HunterBasicInfoHolder(View itemView) {
            super(itemView);

            userInfoCover = (SimpleDraweeView) itemView.findViewById(R.id.user_info_cover);
            iv_change_mode = (ImageView) itemView.findViewById(R.id.iv_change_mode);
            iv_help_center = (ImageView) itemView.findViewById(R.id.iv_help_center);
            gd_header = (CircleGifDraweeView) itemView.findViewById(R.id.gd_header);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_income = (TextView) itemView.findViewById(R.id.tv_income);
            tv_gather_follows = (TextView) itemView.findViewById(R.id.gather_follows);
            tv_favourable_comment_rate = (TextView) itemView.findViewById(R.id.tv_favourable_comment_rate);
            tv_take_order_rate = (TextView) itemView.findViewById(R.id.tv_take_order_rate);
            tv_reply_rate = (TextView) itemView.findViewById(R.id.tv_reply_rate);
            iv_verified = (ImageView) itemView.findViewById(R.id.iv_verified);
        }
    }

    /**
     * Finds the menu row's label, badge and divider views once, for reuse across binds.
     */
    class HunterMoreInfoHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_number;
        View bottom_line;

        public HunterMoreInfoHolder(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            bottom_line = itemView.findViewById(R.id.bottom_line);
        }
    }

    public static class HunterInfoWrapper {

        @JSONField(name = "status")
        int status;

        @JSONField(name = "message")
        String message;

        @JSONField(name = "data")
        HunterInfo data;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public HunterInfo getData() {
            return data;
        }

        public void setData(HunterInfo data) {
            this.data = data;
        }

        /**
         * The response payload. Rates and counts arrive as ints, and income arrives as a float.
         */
        public static class HunterInfo {

            @JSONField(name = "user")
            HunterUserInfo user;

            @JSONField(name = "spot_count")
            int spot_count;

            @JSONField(name = "goodcomment_rate")
            int goodcomment_rate;

            @JSONField(name = "comment_count")
            int comment_count;

            @JSONField(name = "income")
            float income;

            @JSONField(name = "reply_rate")
            int reply_rate;

            @JSONField(name = "receive_rate")
            int receive_rate;

            public HunterUserInfo getUser() {
                return user;
            }

            public void setUser(HunterUserInfo user) {
                this.user = user;
            }

            public int getGoodcomment_rate() {
                return goodcomment_rate;
            }

            public void setGoodcomment_rate(int goodcomment_rate) {
                this.goodcomment_rate = goodcomment_rate;
            }

            public int getReceive_rate() {
                return receive_rate;
            }

            public void setReceive_rate(int receive_rate) {
                this.receive_rate = receive_rate;
            }

            public int getReply_rate() {
                return reply_rate;
            }

            public void setReply_rate(int reply_rate) {
                this.reply_rate = reply_rate;
            }

            public float getIncome() {
                return income;
            }

            public void setIncome(float income) {
                this.income = income;
            }

            public int getSpot_count() {
                return spot_count;
            }

            public void setSpot_count(int spot_count) {
                this.spot_count = spot_count;
            }

            public int getComment_count() {
                return comment_count;
            }

            public void setComment_count(int comment_count) {
                this.comment_count = comment_count;
            }

            public static class HunterUserInfo {

                /**
                 * Filled from the JSON key avatar_l, not avatar.
                 */
                @JSONField(name = "avatar_l")
                String avatar;

                @JSONField(name = "cover")
                String cover;

                @JSONField(name = "name")
                String name;

                @JSONField(name = "id")
                long id;

                @JSONField(name = "verified")
                boolean verified;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public long getId() {
                    return id;
                }

                public void setId(long id) {
                    this.id = id;
                }

                public String getAvatar() {
                    return avatar;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public String getCover() {
                    return cover;
                }

                public void setCover(String cover) {
                    this.cover = cover;
                }

                public boolean isVerified() {
                    return verified;
                }

                public void setVerified(boolean verified) {
                    this.verified = verified;
                }
            }
        }
    }

    /**
     * The four overrides below each call the framework method first, then pass the same event to
     * VdsAgent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
