/*
 * onCreate picks one of two UIs by checking whether the shown id matches the logged-in id, and
 * both UIs are fed by the same model. onResume reloads the profile every time the screen comes
 * back. Profile answers reach userInfoCallback, which caches them in userInfo and either hands
 * them to the own-page UI or flattens them into list rows through buildItems. Follow, block,
 * friend and cover-upload answers reach dataCallback, which either updates the relationship and
 * reloads or shows the new cover. Handlers that send relationship requests or open a private chat
 * first pass through needLogin.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.oblarel.R;
import com.oblarel.cityhunter.CityHunterSwitchingAnimationActivity;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.net.bean.UserInfoComment;
import com.oblarel.net.bean.UserInfoComments;
import com.oblarel.net.bean.UserInfoHunterProduct;
import com.oblarel.net.bean.UserItemProduct;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's profile. The logged-in user's own page (the "me" tab, user id -1) is drawn by
 * UserInfoUi; anyone else's by UserInfoOtherUi as a list of header, trips, products and comments.
 * UserInfoModel loads the profile and sends the follow and block requests.
 */
public class UserInfoActivity extends BaseActivity implements IUserInfoUiController,
        UserInfoModel.UserInfoModelController {

    /**
     * Request codes for the camera and the gallery, checked again in onActivityResult.
     */
    private static final int requestTakeCover = 1;
    private static final int requestPickCover = 2;
    /**
     * Passed to the model with the cover upload. dataCallback compares its type against this value
     * to tell the upload answer from the relationship answers.
     */
    private static final int requestUploadCover = 10;

    private UserInfoModel model;
    private UserInfoUi mineUi;
    private UserInfoOtherUi otherUi;
    /**
     * The last profile loaded, or null until the first answer arrives. Several handlers fall back
     * to defaults while it is null.
     */
    private NetUserInfo userInfo;
    private UserCenter userCenter;
    private boolean inMainTab;
    private String source;
    /**
     * Set just before the camera is launched and read back when its result arrives. If it is null
     * at that point, the camera result is ignored.
     */
    private File coverFile;

    public static Intent buildIntent(Context context, long userId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("user_id", userId);
        return intent;
    }

    /** The "me" tab: the logged-in user's own page inside OblaRelActivity. */
    public static Intent buildSelfIntent(Context context) {
        Intent intent = buildIntent(context, -1);
        intent.putExtra("in_main_tab", true);
        return intent;
    }

    public static void startForUser(Context context, long userId) {
        Intent intent = buildIntent(context, userId);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity, such as a service or the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, long userId) {
        startForUser(context, userId);
    }

    public static void start(Activity activity, long userId) {
        startForUser(activity, userId);
    }

    /** source is the tracking tag that the user's product links carry. */
    public static void startWithSource(Activity activity, long userId, String source) {
        Intent intent = buildIntent(activity, userId);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    public static UserItemList convertTrip(NetTrip trip) {
        UserItemList item = new UserItemList();
        item.setId(trip.id);
        item.setName(trip.name);
        // Prefers the 640 cover and falls back to coverImage when that field is null or empty.
        item.setCoverUrl(TextUtils.isEmpty(trip.coverImage640) ? trip.coverImage : trip.coverImage640);
        item.setDate(trip.dateAdded);
        item.setDateComplete(trip.dateComplete);
        item.setDayCount(trip.dayCount);
        item.setViewCount(trip.viewCount);
        item.setLikeCount(trip.likeCount);
        item.setCommentCount(trip.commentCount);
        item.setRecommendations(trip.recommendations);
        item.setWayPoint(trip.wayPoint);
        item.setSpot_count(trip.spot_count);
        item.setIsFeaturedTrip(trip.isFeaturedTrip);
        item.setIsHotTrip(trip.isHotTrip);
        item.setVersion(trip.version);
        item.setIsDefault(trip.isDefault);
        item.setPrivacySettings(trip.privacySettings);
        item.setIsShowDateStr(trip.last_modified_format);
        item.setDateStr(trip.last_modified_text);
        return item;
    }

    /** A comment a client wrote about a hunter. */
    public static CommentItem toCommentItem(UserInfoComment comment) {
        CommentItem c = new CommentItem();
        c.setComment(comment.getComment());
        c.setPrivateComment(comment.getPrivateComment());
        c.setImageUrl(comment.getUserImage());
        c.setStar(comment.getStar());
        c.setTime(comment.getFormatedTime());
        c.setUserId(comment.getUserId());
        return c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userCenter = UserCenter.getInstance(this);
        // A missing extra gives -1, the same id that buildSelfIntent passes.
        long userId = getIntent().getLongExtra("user_id", -1);
        inMainTab = getIntent().getBooleanExtra("in_main_tab", false);
        source = getIntent().getStringExtra("source");
        model = new UserInfoModel(this, userId, this);
        model.setDataCallback(dataCallback);
        // Only one of mineUi and otherUi is ever created. Every later branch checks mineUi for
        // null to tell which page this is.
        if (isSelf()) {
            mineUi = new UserInfoUi(this, this);
            mineUi.showToHunter(userCenter.getUser() != null && userCenter.getUser().isHunter);
        } else {
            otherUi = new UserInfoOtherUi(this, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mineUi != null) {
            // The tab stays alive across a logout and another login.
            model.setDisplayUserId(userCenter.getNetId());
        }
        // Runs on every resume, so the page shows fresh data after returning from settings, edits
        // or a login.
        loadUserInfo();
    }

    private boolean isSelf() {
        return model.getDisplayUserId() == userCenter.getNetId();
    }

    private void loadUserInfo() {
        if (mineUi != null) {
            // The full loading state appears only before the first profile arrives. Later reloads
            // keep the current data on screen.
            mineUi.showLoading(userInfo == null);
        } else {
            otherUi.showLoading(userInfo == null);
        }
        model.requestUserInfo(model.getDisplayUserId(), userInfoCallback);
    }

    private ModelDataCallback<NetUserInfo> userInfoCallback = new ModelDataCallback<NetUserInfo>() {
        @Override
        public void onDataReceived(int requestCode, String result, int returnCode, int type) {
            if (mineUi != null) {
                mineUi.showLoading(false);
            } else {
                otherUi.showLoading(false);
                // The error view appears only when nothing was ever loaded, so a failed refresh
                // keeps the old page.
                if (userInfo == null) {
                    otherUi.showErrorView();
                }
            }
            // A non-empty result is a message to show, whether or not the request failed.
            if (!TextUtils.isEmpty(result)) {
                Utility.showToastMessage(UserInfoActivity.this, result);
            }
        }

        @Override
        public void onDataLoaded(@NonNull NetUserInfo data, int nextPage, boolean needAddToList) {
            userInfo = data;
            if (mineUi != null) {
                mineUi.showLoading(false);
                mineUi.setData(data);
                mineUi.showToHunter(data.isHunter);
            } else {
                otherUi.showLoading(false);
                otherUi.hideErrorView();
                otherUi.setTitle(data.name);
                otherUi.setData(buildItems(data));
            }
        }
    };

    /** Answers of the follow, block and cover requests; the model has already set the relationship. */
    private ModelDataCallback<Object> dataCallback = new ModelDataCallback<Object>() {
        @Override
        public void onDataReceived(int requestCode, String result, int returnCode, int type) {
            if (mineUi != null) {
                mineUi.hideProgress();
            }
            // An empty result falls back to the generic network error toast.
            Utility.showToastMessage(UserInfoActivity.this,
                    TextUtils.isEmpty(result) ? getString(R.string.toast_error_network) : result);
        }

        @Override
        public void onDataLoaded(@NonNull Object data, int type, boolean needAddToList) {
            // Only the cover upload carries requestUploadCover, and its data is taken to be the
            // new cover's address as a string.
            if (type == requestUploadCover) {
                mineUi.hideProgress();
                mineUi.setCover((String) data);
            } else if (otherUi != null) {
                otherUi.changeRelationShip(model.getRelationship());
                // A relationship change also reloads the profile, so counts and rows match the new
                // state.
                loadUserInfo();
            }
        }
    };

    /** The rows of another user's page, in the order UserInfoAdapter lays them out. */
    private ArrayList<IUserInfoItem> buildItems(NetUserInfo info) {
        ArrayList<IUserInfoItem> items = new ArrayList<>();
        UserItemOtherHeader header = new UserItemOtherHeader();
        header.setFansCount(info.followers_count);
        header.setFollowsCount(info.followings_count);
        header.setPhotoUrl(info.avatarLarge);
        header.setCoverUrl(info.cover);
        header.setIsShowV(info.isV);
        header.setUserName(info.name);
        header.setUserDes(info.sign);
        // For example, lv "5" gives "Lv.5", and an empty or null lv gives an empty level.
        header.setLevel(TextUtils.isEmpty(info.lv) ? "" : "Lv." + info.lv);
        header.setRelationShip(info.relationship);
        items.add(header);

        UserItemOtherDesc desc = new UserItemOtherDesc();
        // Only "1" maps to gender 1. Any other value, including null, maps to 2.
        desc.setGender("1".equals(info.sex) ? 1 : 2);
        desc.setSignature(info.sign);
        items.add(desc);

        // Hunter rows come first, in this order: rates, products, client comments, then the auth
        // row.
        if (info.isHunter) {
            UserInfoHunterRate rate = new UserInfoHunterRate();
            rate.setGoodCommentRate(info.goodcommentRata);
            rate.setReceiveOrderRate(info.receiveRate);
            rate.setReplyRate(info.replyRate);
            items.add(rate);
            addProducts(items, info);
            addComments(items, info.clientComments, getString(R.string.user_info_client_comments), false);
            items.add(new UserInfoHunterAuth());
        }

        if (info.netTrips != null && !info.netTrips.isEmpty()) {
            // The header count is total_count from the server, which can be larger than the number
            // of trips listed here. A more row follows when hasMoreTrip is set.
            items.add(menuHeader(getString(R.string.tv_story), info.total_count));
            for (NetTrip trip : info.netTrips) {
                items.add(convertTrip(trip));
            }
            if (info.hasMoreTrip) {
                items.add(new UserInfoMore(null));
            }
        }
        // Hunter comments always come last and are skipped when there are none.
        addComments(items, info.hunterComments, getString(R.string.user_info_hunter_comments), true);
        return items;
    }

    private void addProducts(ArrayList<IUserInfoItem> items, NetUserInfo info) {
        if (info.userInfoHunterProducts == null || info.userInfoHunterProducts.getProductList() == null) {
            return;
        }
        List<UserItemProduct> soldOut = new ArrayList<>();
        List<UserItemProduct> onSale = new ArrayList<>();
        for (UserInfoHunterProduct product : info.userInfoHunterProducts.getProductList()) {
            UserItemProduct item = new UserItemProduct();
            item.setProduct(product);
            // A product counts as sold out when its stock is 0 or its status is "sold_out". For
            // example, three products with one at stock 0 give a header count of 2, two product
            // rows and one more row.
            if (product.getStock() == 0 || "sold_out".equals(product.getStatus())) {
                soldOut.add(item);
            } else {
                onSale.add(item);
            }
        }
        items.add(menuHeader(getString(R.string.user_info_products), onSale.size()));
        items.addAll(onSale);
        if (!soldOut.isEmpty()) {
            // The sold-out products are not listed. They travel as a JSON string inside a single
            // more row.
            items.add(new UserInfoMore(JSON.toJSONString(soldOut)));
        }
    }

    /** Comments clients wrote about a hunter are type 5 rows, those hunters wrote type 11. */
    private void addComments(ArrayList<IUserInfoItem> items, UserInfoComments comments, String title, boolean byHunters) {
        // Nothing is added, not even the header, when the list is null or empty.
        if (comments == null || comments.getCommentList() == null || comments.getCommentList().isEmpty()) {
            return;
        }
        // The header shows the server's total count. A more row is added only when the server
        // reports more comments.
        items.add(menuHeader(title, comments.getTotalCount()));
        for (UserInfoComment comment : comments.getCommentList()) {
            items.add(byHunters ? MessagesFragment.toHunterItem(comment) : toCommentItem(comment));
        }
        if (comments.isHasMore()) {
            items.add(new UserInfoMore(null));
        }
    }

    private UserItemMenuHeader menuHeader(String title, int count) {
        UserItemMenuHeader header = new UserItemMenuHeader();
        header.setTitleName(title);
        header.setCount(count);
        return header;
    }

    private void openWeb(String url) {
        // A null or empty url does nothing, so menu items whose url comes from userInfo stay inert
        // until the profile loads.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isLoadJS", true);
        startActivity(intent);
    }

    private void openFriendList(int type, long userId) {
        Intent intent = new Intent(this, FriendListActivity.class);
        intent.putExtra("mode", type);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    @Override
    public boolean isInMainTab() {
        return inMainTab;
    }

    @Override
    public boolean isLoggedIn() {
        return userCenter.isLoggedIn();
    }

    @Override
    public int getRelationship() {
        return model.getRelationship();
    }

    @Override
    public String getSourceTag() {
        return source;
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // When the enlarged avatar card is open, back closes it instead of leaving the screen.
        if (otherUi != null && otherUi.isUserCardShowing()) {
            otherUi.hideCard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onUserPhotoClicked(View view) {
        // On another user's page a tap enlarges the avatar. On your own page it opens your
        // personal details.
        if (otherUi != null) {
            otherUi.showCard(view, model.getAvatarLarge());
        } else {
            startActivity(new Intent(this, PersonInfoActivity.class));
        }
    }

    @Override
    public void onViewAvatarClicked(View view) {
        otherUi.hideCard();
    }

    @Override
    public void onCoverClicked() {
        mineUi.showCoverDialog();
    }

    @Override
    public void onCoverPopDialogItemClicked(int position) {
        if (position == 0) {
            // The camera writes into a fixed file in the browse cache, replacing any earlier
            // cover.jpg there.
            coverFile = new File(PathUtility.getBrowseCacheDir(), "cover.jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(coverFile));
            startActivityForResult(intent, requestTakeCover);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, requestPickCover);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves the cover unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        // The camera returns no data here; the image is already in coverFile.
        if (requestCode == requestTakeCover && coverFile != null) {
            path = coverFile.getAbsolutePath();
        } else if (requestCode == requestPickCover && data != null && data.getData() != null) {
            // The gallery returns a content uri, and its file path is read from the DATA column of
            // the first row.
            Cursor cursor = getContentResolver().query(data.getData(),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        if (!TextUtils.isEmpty(path)) {
            mineUi.showProgress();
            // The upload answer arrives in dataCallback with type requestUploadCover, where the
            // progress is hidden and the cover is set.
            model.requestUserInfoByName(path, requestUploadCover);
        }
    }

    @Override
    public void onBeHunterClicked() {
        // Uses the address from the profile when there is one, and a built-in address otherwise.
        openWeb(userInfo != null && !TextUtils.isEmpty(userInfo.becameHunterUrl)
                ? userInfo.becameHunterUrl : "http://web.app.example/m/club/join_city_hunter/");
    }

    @Override
    public void onToHunterClicked() {
        Intent intent = new Intent(this, CityHunterSwitchingAnimationActivity.class);
        // Clears the current task, so this screen and its stack are gone once the hunter mode
        // starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("key_mode", 1);
        startActivity(intent);
    }

    @Override
    public void onSettingClicked() {
        Intent intent = new Intent(this, AccountSettingActivity.class);
        // The extras are added only after the profile has loaded. Before that, the settings screen
        // opens without them.
        if (userInfo != null) {
            intent.putExtra("user_name", userInfo.name);
            intent.putExtra("user_avatar_url", userInfo.avatarLarge);
            intent.putExtra("is_hunter", userInfo.isHunter);
            intent.putExtra("settlement", userInfo.getSettlement());
        }
        startActivity(intent);
    }

    @Override
    public void onOrderClicked() {
        openWeb(userInfo != null && !TextUtils.isEmpty(userInfo.orderCenterUrl)
                ? userInfo.orderCenterUrl : "http://web.travelapp.example/orders/");
    }

    @Override
    public void onCollectClicked() {
        Intent intent = new Intent(this, WishesActivity.class);
        intent.putExtra("userId", userCenter.getNetId());
        startActivity(intent);
    }

    @Override
    public void onCouponClicked() {
        openWeb(userInfo != null ? userInfo.myWalletUrl : null);
    }

    @Override
    public void onEvaluateClicked() {
        UserInfoCommonListActivity.launchMessageList(this);
    }

    @Override
    public void onFansClicked() {
        // Buttons on your own page list the logged-in user's followers and followings. openFans
        // and openFollows use the displayed user instead.
        openFriendList(FriendListActivity.TYPE_FOLLOWERS, userCenter.getNetId());
    }

    @Override
    public void onFollowersClicked() {
        openFriendList(FriendListActivity.TYPE_FOLLOWINGS, userCenter.getNetId());
    }

    @Override
    public void onStoryClicked() {
        UserInfoCommonListActivity.launchTripStory(this, userCenter.getNetId());
    }

    @Override
    public void onInviteClicked() {
        Intent intent = new Intent(this, AddFriendsActivity.class);
        intent.putExtra("invite_friend", true);
        startActivity(intent);
    }

    @Override
    public void onCustomerServiceClicked() {
        OblaRelChatActivity.startChat(this, 2387716150L, "\u5ba2\u670d\u52a9\u624b", "");
    }

    @Override
    public void onSuggestionClicked() {
        SuggestionActivity.openSuggestionActivity(this);
    }

    @Override
    public void onScoresClicked() {
        openWeb(userInfo != null ? userInfo.pointsUrl : null);
    }

    @Override
    public void onHelpClicked() {
        openWeb("http://web.journeys.example/hunter/support/");
    }

    @Override
    public void onLevelClicked() {
        openWeb(userInfo != null ? userInfo.expUrl : null);
    }

    @Override
    public void onProtocolClicked() {
        startActivity(new Intent(this, UserProtocolActivity.class));
    }

    @Override
    public void onHideUserClicked() {
        otherUi.initList();
    }

    @Override
    public void onRefreshClicked() {
        loadUserInfo();
    }

    /** Relationship 0 is a blocked user, who is unblocked; anyone else is blocked. */
    @Override
    public void onBlockItemClicked(int relationship) {
        if (!needLogin()) {
            if (relationship == 0) {
                // Each relationship request passes its own number as the second argument. None of
                // these numbers equals requestUploadCover, so their answers reach the relationship
                // branch of dataCallback.
                model.requestUserDetail(model.getDisplayUserId(), 6);
            } else {
                model.unfollowUser(model.getDisplayUserId(), 4);
            }
        }
    }

    /** 2 (followed) and 4 (friends) unfollow; 0 and 1 follow. */
    @Override
    public void onFollowUserClicked(View view) {
        if (needLogin()) {
            return;
        }
        int relationship = model.getRelationship();
        if (relationship == 2 || relationship == 4) {
            // Relationships 2 and 4 go through the same path as the dialog choice, which checks
            // the login again.
            onFollowUserDialogItemClieck(1);
        } else {
            model.requestBlockUser(model.getDisplayUserId(), 5);
        }
    }

    @Override
    public void onFollowedClicked() {
        onFollowUserDialogItemClieck(1);
    }

    @Override
    public void onPrivateMessageClicked() {
        if (!needLogin()) {
            OblaRelChatActivity.startChat(this, model.getDisplayUserId(), model.getUserName(), "");
        }
    }

    @Override
    public void onFollowUserDialogItemClieck(int which) {
        if (!needLogin()) {
            // which is not read, so every dialog choice sends the same request.
            model.requestUnblockUser(model.getDisplayUserId(), 3);
        }
    }

    @Override
    public void onCancelFriendDialogItemClicked(int which) {
        if (!needLogin()) {
            model.requestCancelFriend(model.getDisplayUserId(), 8);
        }
    }

    @Override
    public void onAddFriendPopDialogItemClicked(int which) {
        if (!needLogin()) {
            model.requestFriendRequest(model.getDisplayUserId(), 7);
        }
    }

    @Override
    public void onTripMenuClicked(View view) {
        openCommonList();
    }

    @Override
    public void openFans() {
        openFriendList(FriendListActivity.TYPE_FOLLOWERS, model.getDisplayUserId());
    }

    @Override
    public void openFollows() {
        openFriendList(FriendListActivity.TYPE_FOLLOWINGS, model.getDisplayUserId());
    }

    @Override
    public void openLevel() {
        onLevelClicked();
    }

    @Override
    public void openCommonList() {
        UserInfoCommonListActivity.launchTripStory(this, model.getDisplayUserId());
    }

    /** The user's comment list: "hunter" lists what clients wrote about this hunter. */
    @Override
    public void openOrderList() {
        // Users who are not hunters, or any user before the profile loads, get the "client" list.
        UserInfoCommonListActivity.launchComments(this, userInfo != null && userInfo.isHunter ? "hunter" : "client",
                model.getDisplayUserId());
    }

    @Override
    public void showSoldoutProduct(String data) {
        SoldoutProductActivity.start(this, data);
    }

    /** A guest is sent to log in first. */
    private boolean needLogin() {
        if (!isLoggedIn()) {
            // Returning true after starting the login screen tells every caller to stop, so no
            // request goes out for a guest.
            LoginActivity.launcLogin(this);
            return true;
        }
        return false;
    }
}
