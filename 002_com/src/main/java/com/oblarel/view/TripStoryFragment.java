/*
 * Lists a user's trips as cards in a paged recycler list. The user id given to newInstance is read
 * in onCreate and put into the request built in onActivityCreated. DataParser turns each response
 * into NetUserListItem rows and stores the page cursor that parseNextStart hands back.
 * MyListAdapter sizes each card to the screen width and picks texts and badges from the trip's
 * version, privacy and featured or hot flags; a tap opens one of two detail screens with the row
 * position. onActivityResult uses that position to patch the row's counts in place and redraw only
 * that row.
 */
package com.oblarel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class TripStoryFragment extends BaseRecyclerFragment {

    /**
     * Set only from the arguments in onCreate; used to build the list request URL.
     */
    private long userId;
    interface IUserListItem extends BaseRecyclerAdapter.IItemDataType {
    }


    /**
     * Wraps one trip converted to UserItemList; getType returns 0 for every row, and
     * onChildCreateViewHolder ignores the view type anyway.
     */
    class NetUserListItem implements IUserListItem {
        public UserItemList userItem;
        public NetUserListItem(UserItemList item){
            userItem=item;
        }
        @Override
        public int getType() {
            return 0;
        }
    }

    /**
     * The id travels in the arguments bundle rather than a field, so it is still there when the
     * framework re-creates the fragment.
     */
    public static TripStoryFragment newInstance(long uid) {
        Bundle args=new Bundle();
        args.putLong("user_id", uid);
        TripStoryFragment f = new TripStoryFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only filled when the fragment is made through newInstance.
        userId = getArguments().getLong("user_id");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The long user id is formatted into the path as a decimal number; the parser set here
        // fills pageCursor for each response.
        RecyclerRequest.Builder builder = RecyclerRequest.Builder.createWithParser(String.format("http://api.tripapp.example/v3/user/%s/trips/", userId), new DataParser()).setNextStartKey2("start");
        requestData(builder.build());
        layoutUi.setEmptyText("这里空空如也");
    }

    class MyListAdapter extends BaseRecyclerAdapter {

        public MyListAdapter(Context context, int layoutItemId) {
            super(context, layoutItemId);

        }

        @Override
        public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates the same item_mytrip_listview layout.
            View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_mytrip_listview, parent, false);
            ViewHolderUserInfoListItem viewHolder = new ViewHolderUserInfoListItem(itemLayout);
            return viewHolder;
        }

        @Override
        public void onChildBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            NetUserListItem item = (NetUserListItem) datas.get(position);
            final UserItemList userItem = item.userItem;
            RelativeLayout.LayoutParams params;
            ViewHolderUserInfoListItem vh = (ViewHolderUserInfoListItem) holder;
            params = (RelativeLayout.LayoutParams) vh.coverImage.getLayoutParams();
            // Card width is the screen width minus 20 dp, and height is 0.55 of that. For a 1080
            // px screen where dipToPx gives 60, width is 1020, height 561 and the left shade is
            // 306 px wide.
            float width = DisplayUtils.getScreenWidth(getActivity().getApplicationContext()) - Utility.dipToPx(getActivity().getApplicationContext(), 20.0F);
            int height = (int) (0.55F * width);
            params.height = height;
            params.width = (int) width;
            vh.coverImage.setLayoutParams(params);
            vh.bgImage.getLayoutParams().height = height;
            vh.leftShadeImage.getLayoutParams().height = height;
            vh.leftShadeImage.getLayoutParams().width = (int) (width * 0.3);
            // Each of these branches sets only the right padding to 0 and keeps the other three
            // sides.
            if (userItem.getDateComplete() == -1) {//未编辑完成
                vh.nameText.setPadding(vh.nameText.getPaddingLeft(), vh.nameText.getPaddingTop(),
                        0, vh.nameText.getPaddingBottom());
            } else {
                vh.nameText.setPadding(vh.nameText.getPaddingLeft(), vh.nameText.getPaddingTop(),
                        0, vh.nameText.getPaddingBottom());
            }
            if (position == 0) {
                vh.nameText.setPadding(vh.nameText.getPaddingLeft(), vh.nameText.getPaddingTop(),
                        0, vh.nameText.getPaddingBottom());
            }
            // A non-empty cover starting with "http" is loaded as a URL and any other value as a
            // file path; an empty cover uses the default drawable.
            if (!TextUtils.isEmpty(userItem.getCoverUrl())) {
                String url = userItem.getCoverUrl();
                boolean islocal = userItem.getCoverUrl().startsWith("http");
                if (islocal)
                    FrescoManager.fromUrl(url).into(vh.coverImage);
                else {
                    FrescoManager.fromFile(url).into(vh.coverImage);
                }
            } else {
                FrescoManager.fromResource(R.drawable.img_create_trip_default_cover).into(vh.coverImage);
            }

            String viewCount = null;
            vh.nameText.setText(userItem.getName());
            vh.dateText.setText(Utility.formatDotDate(userItem.getDate()));
            vh.daysText.setText(userItem.getDayCount() + getActivity().getString(R.string.day));
            // An empty view count is shown as 0.
            if (TextUtils.isEmpty(userItem.getViewCount())) {
                viewCount = getActivity().getString(R.string.tv_view_count, 0);
            } else {
                viewCount = getActivity().getString(R.string.tv_view_count, userItem.getViewCount());
            }
            vh.viewCountText.setText(viewCount);
            int likeCount = 0;
            // Likes shown are the parsed like count plus recommendations, so "12" and 3 give 15;
            // an empty count counts as "0", and a non-numeric one is printed and leaves the total
            // at 0, without recommendations.
            try {

                likeCount = Integer.parseInt(TextUtils.isEmpty(userItem.getLikeCount())?"0":userItem.getLikeCount())+ userItem.getRecommendations();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            vh.likeText.setText(getActivity().getString(R.string.tv_like_count, likeCount));
            // The comment count string is passed to the format as is, or 0 when empty.
            vh.commentText.setText(getActivity().getString(R.string.tv_comment_count, TextUtils.isEmpty(userItem.getCommentCount()) ? 0 : userItem.getCommentCount()));
            // Version 2 hides the day count. A default story shows fixed text instead of the date
            // and no spot count, and privacy 2 shows the lock and fixed text in place of the
            // counts.
            if (2 == userItem.getVersion()) {//新版自由行
                vh.daysText.setVisibility(View.GONE);
                if (userItem.isDefault()) {
                    vh.waypointsText.setText("");
                    vh.dateText.setText(getActivity().getString(R.string.default_story));
                } else {
                    vh.dateText.setText(Utility.formatDotDate(userItem.getDate()));
                    vh.waypointsText.setText(getActivity().getString(R.string.tv_trip_spot_count, userItem.getSpotCount()));
                }
                if (userItem.getPrivacySettings() == 2) {//仅自己可见
                    vh.lockImage.setVisibility(View.VISIBLE);
                    vh.viewCountText.setText("仅自己可见");
                    vh.line1Text.setVisibility(View.GONE);
                    vh.line2Text.setVisibility(View.GONE);
                    vh.likeText.setVisibility(View.GONE);
                    vh.commentText.setVisibility(View.GONE);
                } else {
                    vh.lockImage.setVisibility(View.GONE);
                    vh.line1Text.setVisibility(View.VISIBLE);
                    vh.line2Text.setVisibility(View.VISIBLE);
                    vh.likeText.setVisibility(View.VISIBLE);
                    vh.commentText.setVisibility(View.VISIBLE);
                }
            } else {
                // Other versions show the waypoint count and make visible every view the version 2
                // branch may hide, since holders are reused between rows.
                vh.waypointsText.setText(getActivity().getString(R.string.tv_trip_track_count, userItem.getWayPoint()));
                vh.line1Text.setVisibility(View.VISIBLE);
                vh.line2Text.setVisibility(View.VISIBLE);
                vh.lockImage.setVisibility(View.GONE);
                vh.likeText.setVisibility(View.VISIBLE);
                vh.commentText.setVisibility(View.VISIBLE);
                vh.daysText.setVisibility(View.VISIBLE);
            }
            // Featured takes precedence over hot; with neither flag both the hot image and the
            // not-synced image are hidden.
            if (userItem.isFeatured()) {//加精
                vh.hotImage.setImageResource(R.drawable.icon_trip_best);
                vh.hotImage.setVisibility(View.VISIBLE);
                vh.notSyncImage.setVisibility(View.INVISIBLE);
            } else {
                if (userItem.isHot()) {//热点
                    vh.hotImage.setImageResource(R.drawable.im_trip_item_hot);
                    vh.hotImage.setVisibility(View.VISIBLE);
                    vh.notSyncImage.setVisibility(View.INVISIBLE);
                } else {
                    vh.hotImage.setVisibility(View.GONE);
                    vh.notSyncImage.setVisibility(View.GONE);
                }
            }

            // The listener captures the position at bind time and stores it in clickedPosition,
            // which is sent as key_position so the result can find the row again.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    clickedPosition = position;
                    if (2 == userItem.getVersion()) {//新版的自由行
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SpotDisplaysFragmentActivity.class);
                        intent.putExtra("key_new_Trip_id", String.valueOf(userItem.getId()));
                        intent.putExtra("key_position", clickedPosition);
                        // Request code 1 is used for version 2 trips and 2 for all others;
                        // onActivityResult branches on these codes.
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BrowseTripActivity.class);
                        intent.putExtra("tripId", userItem.getId());
                        intent.putExtra("key_position", clickedPosition);
                        if (userItem.getPrivacySettings() == 2) {//仅自己可见
                            // The privacy extra is only added for privacy 2; other trips don't
                            // send it.
                            intent.putExtra("privacy", false);
                        }
                        startActivityForResult(intent, 2);
                    }
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
                    TCAgent.onEvent(getActivity(), getString(R.string.talking_data_browse_trip), getString(R.string.talking_data_from_userinfo_trip));
                }
            });
        }
    }

    /**
     * Holds the cursor from the latest parsed page: "-1" at first and when the server count is 0.
     * parseNextStart returns it and ignores its own arguments, so it depends on parseItems having
     * run for that response.
     */
    String pageCursor = "-1";

    private final int typeTrip = 1;
    private final int typeSpot = 2;

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new MyListAdapter(getActivity(), R.layout.last_item_product_list);
    }

    @Override
    protected String parseNextStart(RecyclerRequest request, String response) {
        return pageCursor;
    }

    /**
     * Casts data to a Pair and uses only its first element; a null or empty trip list gives an
     * empty row list. Each trip goes through UserInfoActivity.convertTrip.
     */
    private List<BaseRecyclerAdapter.IItemDataType> buildItems(Object data) {
        List<BaseRecyclerAdapter.IItemDataType> items = new ArrayList<>();
        Pair<List<NetTrip>, Integer> tripPage = (Pair<List<NetTrip>, Integer>) data;
        List<NetTrip> trips = tripPage.first;
        if (trips != null && !trips.isEmpty()) {
            for (int i = 0; i < trips.size(); i++) {
                items.add(new NetUserListItem(UserInfoActivity.convertTrip(trips.get(i))));
            }
        }
        return items;
    }

    class DataParser implements IParser {
        @Override
        public List<BaseRecyclerAdapter.IItemDataType> parseItems(String response) {
            Pair<ArrayList<NetTrip>, Integer> pageAndCount = BeanFactory.parseTripPage(response);
            // A second value of 0 becomes "-1", any other its decimal string, so 40 gives "40".
            pageCursor = pageAndCount.second == 0 ? "-1" : String.valueOf(pageAndCount.second);
            return buildItems(pageAndCount);
        }
    }

    /**
     * Stays -1 until a row is tapped.
     */
    int clickedPosition = -1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data leaves the list untouched.
        if (data == null)
            return;
        NetUserListItem listItem = null;
        if (requestCode == 1) {
            String tripName = data.getExtras().getString("key_name");
            String coverUrl = data.getExtras().getString("key_cover");
            // The row position comes back in key_position; Bundle.getInt yields 0 when the key is
            // missing.
            int position = data.getExtras().getInt("key_position");
            int likeCount = data.getExtras().getInt("key_like_count");
            int commentCount = data.getExtras().getInt("key_comment_count");
            int spotCount = data.getExtras().getInt("key_story_count");
            if (adapter.getListDatas() != null && !adapter.getListDatas().isEmpty()) {
                listItem = (NetUserListItem) adapter.getListDatas().get(position);
                UserItemList userItem = listItem.userItem;
                userItem.setName(tripName);
                userItem.setCoverUrl(coverUrl);
                // The stored view count must be a decimal string here. Like the bind step, an
                // empty value is taken as 0.
                userItem.setViewCount(String.valueOf(Integer.parseInt(TextUtils.isEmpty(listItem.userItem.getViewCount()) ? "0" : listItem.userItem.getViewCount()) + 1));
                userItem.setCommentCount(String.valueOf(commentCount));
                userItem.setSpot_count(String.valueOf(spotCount));
                // Recommendations are zeroed so the bind step's like total equals the returned
                // like count.
                userItem.setRecommendations(0);
                userItem.setLikeCount(String.valueOf(likeCount));
                // Rebinds only the changed row.
                adapter.notifyItemChanged(position);
            }
        } else if (requestCode == 2) {
            // Older trips only bump the view count by one, so "7" becomes "8" and an empty count
            // becomes "1".
            int position = data.getExtras().getInt("key_position");
            if (adapter.getListDatas() != null && !adapter.getListDatas().isEmpty()) {
                listItem = (NetUserListItem) adapter.getListDatas().get(position);
                listItem.userItem.setViewCount(String.valueOf(Integer.parseInt(TextUtils.isEmpty(listItem.userItem.getViewCount()) ? "0" : listItem.userItem.getViewCount()) + 1));
                adapter.notifyItemChanged(position);
            }
        }
    }
}
