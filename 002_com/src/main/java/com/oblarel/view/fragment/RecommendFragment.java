/*
 * Shows a paged list of recommended users, each row with a name, an avatar, a trip cover and a
 * follow button. onActivityCreated builds a request for 20 users per page, and the base fragment
 * runs it. DataParser turns each JSON page into TypeUser items plus the key for the next page.
 * Every clickable view in a row carries that row's NetSNSUserInfo as its tag, so one shared
 * listener per action reads the user back from the clicked view. A follow change is written onto
 * that shared object after the server call completes, and then the whole list is redrawn.
 */
package com.oblarel.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.bean.NetSNSUserInfo;
import com.oblarel.net.bean.NetSNSUserInfos;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.UserApi;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.BaseRecyclerAdapter;
import com.oblarel.view.BaseRecyclerFragment;
import com.oblarel.view.IRecyclerParser;
import com.oblarel.view.RecyclerData;
import com.oblarel.view.RecyclerRequest;
import com.oblarel.view.UserInfoActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecommendFragment extends BaseRecyclerFragment {

    /**
     * Built in onActivityCreated; followClickListener calls it, so follow taps rely on that call
     * having run.
     */
    private UserApi userApi;

    /**
     * Opens the ongoing trip's cover image in full. Nothing happens when the user has no ongoing
     * trip, when the cover URL is empty, or when the activity is gone or finishing.
     */
    private View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            NetSNSUserInfo netSNSUserInfo = (NetSNSUserInfo) view.getTag();
            // users without an ongoing trip have no trip cover to show
            final String coverImageUrl = netSNSUserInfo.netUserInfo.ongoingTrip != null
                    ? netSNSUserInfo.netUserInfo.ongoingTrip.coverImage : null;
            if (!TextUtils.isEmpty(coverImageUrl) && getActivity() != null && !getActivity().isFinishing()) {
                Utility.showImage(getActivity(), coverImageUrl);
            }
        }
    };

    /**
     * Opens the profile of the user whose avatar was tapped, using the id from the row's tag.
     */
    private View.OnClickListener userInfoClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            NetSNSUserInfo netSNSUserInfo = (NetSNSUserInfo) view.getTag();
            UserInfoActivity.launch(getActivity(), netSNSUserInfo.netUserInfo.id);
        }
    };

    /**
     * Toggles the follow state, where relationship 2 marks a followed user: a tap on a followed
     * row calls unfollow, and any other value calls follow. The local state changes only after the
     * request completes, so the button keeps its old look while the call is in flight.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            final NetSNSUserInfo snsInfo = (NetSNSUserInfo) v.getTag();

            boolean isUnfollow = snsInfo.netUserInfo.relationship == 2;
            // A final copy of the starting state, so the callbacks know which request was sent.
            final boolean wasFollowed = isUnfollow;

            Observable<Void> observable = isUnfollow ? userApi.unfollow(String.valueOf(snsInfo.netUserInfo.id)) : userApi.follow(String.valueOf(snsInfo.netUserInfo.id));

            // The request runs on the io scheduler, and the callbacks come back on the main
            // thread, where touching the adapter is allowed.
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Observer<Void>() {
                        @Override
                        public void onCompleted() {
                            // Stops here if the fragment has lost its activity or the activity is
                            // closing.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            // For example, a followed user (2) that was unfollowed becomes 1, and
                            // any other user becomes 2. notifyDataSetChanged rebinds every row, so
                            // setData repaints the button from the new value.
                            snsInfo.netUserInfo.relationship = wasFollowed ? 1 : 2;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            // On failure the relationship is left unchanged and only a
                            // network-error toast appears.
                            ToastUtils.show(getActivity(), R.string.http_error_netfailed);
                        }

                        @Override
                        public void onNext(Void aVoid) {

                        }
                    });
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String url = "http://api.journal.example/accounts/recommended_users/";
        url = UrlUtils.appendParam(url, "count", "20");
        // start_user_id is given to the builder as the paging key name, and DataParser supplies
        // the value for each later page.
        RecyclerRequest request = RecyclerRequest.Builder.createWithRecyclerParser(url, new DataParser())
                .setNextStartKey2("start_user_id")
                .build();

        requestData(request);
        userApi = ApiService.create(UserApi.class);
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new RecommendAdapter(getActivity());
    }

    /**
     * Every row uses the same layout and ViewHolder, and viewType is not looked at.
     */
    class RecommendAdapter extends BaseRecyclerAdapter {

        public RecommendAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.recommend_user_listview, parent, false);
            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Items that are not TypeUser, or holders of another class, are left unbound.
            IItemDataType itemDataType = datas.get(position);
            if (holder instanceof ViewHolder && itemDataType instanceof TypeUser) {
                ((ViewHolder) holder).setData((TypeUser) itemDataType);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        //用户昵称
        public TextView userNameView;
        //别人对其用户的昵称
        public TextView snsUserNameView;
        //旅程名
        public TextView tripNameView;
        //进行中图标
        public ImageView livingTripView;
        //头像
        public SimpleDraweeView avatarView;
        //封面
        public SimpleDraweeView photoView;
        //半透明
        public ImageView translucenceView;
        //旅程区
        public RelativeLayout tripLayout;
        //别的用户给目标用户的备注名区域
        public RelativeLayout snsUserNameLayout;
        //snslog
        public ImageView snsLogView;
        //关注
        public ImageButton followButton;

        public ViewHolder(View itemView) {
            super(itemView);
            userNameView = (TextView) itemView.findViewById(R.id.tvUserName);
            snsUserNameView = (TextView) itemView.findViewById(R.id.tvSNSUserName);
            tripNameView = (TextView) itemView.findViewById(R.id.tvTripName);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.ivAvatar);

            avatarView.setOnClickListener(userInfoClickListener);

            photoView = (SimpleDraweeView) itemView.findViewById(R.id.ivPhoto);
            photoView.setOnClickListener(coverClickListener);
            translucenceView = (ImageView) itemView.findViewById(R.id.ivTranslucence);
            livingTripView = (ImageView) itemView.findViewById(R.id.ivLivingTrip);
            tripLayout = (RelativeLayout) itemView.findViewById(R.id.rlTrip);
            snsUserNameLayout = (RelativeLayout) itemView.findViewById(R.id.rlSNSUserName);
            snsLogView = (ImageView) itemView.findViewById(R.id.ivSnsLog);
            followButton = (ImageButton) itemView.findViewById(R.id.btnFollow);
            followButton.setOnClickListener(followClickListener);

            // The cover is as wide as the screen minus the row's horizontal padding, and its
            // height is 55% of that width. For example, a 1080 px screen with 30 px padding on
            // each side gives a width of 1020 and a height of 561. The translucent overlay gets
            // the same height so that it lines up with the photo.
            int width = DisplayUtils.getScreenWidth(getActivity()) - (itemView.getPaddingLeft() + itemView.getPaddingRight());
            ViewGroup.LayoutParams layoutParams = photoView.getLayoutParams();
            int height = (int) ((double) width * 0.55);
            layoutParams.height = height;
            translucenceView.getLayoutParams().height = height;
        }

        /**
         * Fills a reused row for one user. The cover starts as the user's own cover and is
         * replaced by the ongoing trip's cover when that is non-empty. Each visibility is set on
         * every call, in both branches, so nothing from a previous user carries over.
         */
        public void setData(TypeUser item) {
            NetSNSUserInfo netSNSUserInfo = item.snsUserInfo;
            final NetUserInfo netUserInfo = netSNSUserInfo.netUserInfo;
            photoView.setTag(netSNSUserInfo);

            userNameView.setText(netUserInfo.name);
            snsUserNameView.setText(netSNSUserInfo.snsUserName);

            if (netUserInfo.relationship == 2) {
                followButton.setBackgroundResource(R.drawable.btn_followed);
            } else {
                followButton.setBackgroundResource(R.drawable.btn_follow);
            }

            String coverImageUrl = netUserInfo.cover;
            NetTrip ongoingTrip = netUserInfo.ongoingTrip;

            if (ongoingTrip != null) {
                tripLayout.setVisibility(View.VISIBLE);
                tripNameView.setText(ongoingTrip.name);

                if (!ongoingTrip.coverImage.isEmpty()) {
                    coverImageUrl = netUserInfo.ongoingTrip.coverImage;
                }

                //如果有正在进行中的旅程，展示livingTripView；否则不展示
                if (ongoingTrip.dateComplete == -1) {
                    livingTripView.setVisibility(View.VISIBLE);
                } else {
                    livingTripView.setVisibility(View.GONE);
                }
            } else {
                // With no ongoing trip, both the trip area and the live icon are hidden.
                livingTripView.setVisibility(View.GONE);
                tripLayout.setVisibility(View.GONE);
            }

            // The note-name area is hidden on every bind, even though its text is set above.
            snsUserNameLayout.setVisibility(View.GONE);

            // All three clickable views carry the same object, which coverClickListener,
            // userInfoClickListener and followClickListener read back.
            photoView.setTag(netSNSUserInfo);
            avatarView.setTag(netSNSUserInfo);
            followButton.setTag(netSNSUserInfo);

            // Images load only for non-empty URLs, with a placeholder shown while loading.
            if (!TextUtils.isEmpty(coverImageUrl)) {
                FrescoManager.load(coverImageUrl).placeholder(R.drawable.defalut_cover).into(photoView);
            }

            if (!TextUtils.isEmpty(netUserInfo.avatarNorm)) {
                FrescoManager.load(netUserInfo.avatarNorm).placeholder(R.drawable.avatar).into(avatarView);
            }
        }

        /**
         * Repaints only the button, using the same relationship rule as setData.
         */
        public void updateFollowStatus(NetSNSUserInfo snsInfo) {
            if (snsInfo.netUserInfo.relationship == 2) {
                followButton.setBackgroundResource(R.drawable.btn_followed);
            } else {
                followButton.setBackgroundResource(R.drawable.btn_follow);
            }
        }
    }

    /**
     * Wraps one recommended user as a list item. Every item reports type 0, matching the single
     * row layout.
     */
    public class TypeUser implements BaseRecyclerAdapter.IItemDataType {

        public NetSNSUserInfo snsUserInfo;

        @Override
        public int getType() {
            return 0;
        }

        public TypeUser(NetSNSUserInfo netSNSUserInfo) {
            this.snsUserInfo = netSNSUserInfo;
        }
    }

    class DataParser implements IRecyclerParser {
        @Override
        public RecyclerData parseRecycler(String json) {
            // The next-page key comes from next_start_openid, and an empty or missing key marks
            // the last page.
            NetSNSUserInfos netSNSUserInfos = BeanFactory.parseSnsUserInfos(json, 10);
            String next = netSNSUserInfos.next_start_openid;
            boolean hasNext = !TextUtils.isEmpty(next);
            RecyclerData ret = new RecyclerData(createItems(netSNSUserInfos), next, hasNext);
            return ret;
        }
    }

    /**
     * Keeps the server's order, one TypeUser per user. Returns an empty list when the user list is
     * null or empty.
     */
    private List<BaseRecyclerAdapter.IItemDataType> createItems(NetSNSUserInfos netSNSUserInfos) {
        List<BaseRecyclerAdapter.IItemDataType> items = new ArrayList<>();
        if (netSNSUserInfos.netSNSUserInfos == null || netSNSUserInfos.netSNSUserInfos.isEmpty()) {
            return items;
        }
        for (int i = 0; i < netSNSUserInfos.netSNSUserInfos.size(); i++) {
            NetSNSUserInfo snsInfo = netSNSUserInfos.netSNSUserInfos.get(i);
            TypeUser user = new TypeUser(snsInfo);
            items.add(user);
        }
        return items;
    }

    /**
     * Sets every loaded user to followed (2) or not followed (1) in one pass, without any network
     * call, then redraws the list.
     */
    public void updateAllFollowStatus(boolean follow) {
        int relationship = follow ? 2 : 1;

        for (BaseRecyclerAdapter.IItemDataType item : getAdapter().getDatas()) {
            if (item instanceof TypeUser) {
                TypeUser typeUser = (TypeUser) item;
                typeUser.snsUserInfo.netUserInfo.relationship = relationship;
            }
        }
        getAdapter().notifyDataSetChanged();
    }
}
