/*
 * Feeds a ListView with mixed search results held as SearchDataItem entries, each wrapping a
 * payload whose class matches the item's type: 0 a trip (NetTrip), 1 a place (NetSite), 2 a
 * section title (SearchTitleitem), 3 a user (NetUser). setData replaces the list and setMoreData
 * appends a page, both refreshing the view. getView reuses a per-type holder kept in the row's tag
 * and fills it. Padding for the first and last rows depends on position and, for the last row, on
 * whether the parent DropDownListView still allows pull-to-load. Pixel sizes are computed once in
 * the constructor from dp values and the screen width.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.http.ImageManager;
import com.oblarel.net.bean.NetSite;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.SearchDataItem;
import com.oblarel.net.bean.SearchTitleitem;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.DropDownListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private Context context;
    private List<SearchDataItem> items;
    /**
     * Width of trip covers: screen width minus 20 dp.
     */
    private int contentWidth;
    private int imageHeight;
    private int itemPadding;
    private int placeImageSize;
    private int avatarSize;


    /**
     * Converts the fixed dp sizes to pixels once. The cover height keeps a 2.83:1 ratio; a 1080 px
     * screen where 20 dp is 60 px gives contentWidth 1020 and imageHeight 1020 / 2.83 = 360 after
     * truncation.
     */
    public SearchAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<SearchDataItem>();
        itemPadding = Utility.dipToPx(this.context.getApplicationContext(), 10);
        placeImageSize = Utility.dipToPx(this.context.getApplicationContext(), 38);
        contentWidth = DisplayUtils.getScreenWidth(this.context.getApplicationContext()) - Utility.dipToPx(this.context.getApplicationContext(), 20);
        imageHeight = (int) (contentWidth / 2.83f);
        avatarSize = Utility.dipToPx(this.context.getApplicationContext(), 50);
    }

    /**
     * Set data for adapter
     *
     * @param items data with List type
     */
    public void setData(List<SearchDataItem> items) {
        // Keeps the given list itself rather than a copy, so later setMoreData calls append into
        // that same list.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Add more items for adapter
     *
     * @param items data with List type
     */
    public void setMoreData(List<SearchDataItem> items) {
        // Appends to the current list; the constructor's empty list lets this work before any
        // setData call.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public SearchDataItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids; every position reports 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        SearchDataItem item = getItemAt(position);
        return item.getType();
    }

    @Override
    public int getViewTypeCount() {
        // Four row kinds: trip, place, title and user.
        return 4;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each block below handles one type; ListView passes back a convertView of the same view
        // type, so the tag cast to that block's holder class matches.
        final int type = getItemViewType(position);
        SearchDataItem item = getItemAt(position);

        if (type == 2) {
            TitleViewHolder holder = null;
            if (convertView == null) {
                holder = new TitleViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.destination_item_title, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.root = (LinearLayout) convertView.findViewById(R.id.root);
                convertView.setTag(holder);
            } else {
                holder = (TitleViewHolder) convertView.getTag();
            }
            SearchTitleitem searchTitleitem = (SearchTitleitem) item.getData();
            holder.title.setText(searchTitleitem.getName());

            // The title subtype decides icon and padding. Subtype 6 hides the icon, with 30 dp on
            // top and itemPadding below. Subtypes 5 and 4 show the more icon only when more trips
            // or users exist, with 30 dp on top as the first row and 50 or 40 dp later. Other
            // subtypes keep whatever the recycled view had.
            if (searchTitleitem.getType() == 6) {
                holder.icon.setVisibility(View.GONE);
                holder.root.setPadding(0, Utility.dipToPx(context, 30), 0, itemPadding);
            } else if (searchTitleitem.getType() == 5) {
                holder.icon.setVisibility(searchTitleitem.isHasMoreTrip() ? View.VISIBLE : View.GONE);
                if (position == 0) {
                    holder.root.setPadding(0, Utility.dipToPx(context, 30),
                            0, Utility.dipToPx(context, 30));
                } else {
                    holder.root.setPadding(0, Utility.dipToPx(context, 50),
                            0, Utility.dipToPx(context, 30));
                }
            } else if (searchTitleitem.getType() == 4) {
                holder.icon.setVisibility(searchTitleitem.isHasMoreUser() ? View.VISIBLE : View.GONE);
                if (position == 0) {
                    holder.root.setPadding(0, Utility.dipToPx(context, 30),
                            0, Utility.dipToPx(context, 16));
                } else {
                    holder.root.setPadding(0, Utility.dipToPx(context, 40),
                            0, Utility.dipToPx(context, 16));
                }
            }
        }

        if (type == 1) {
            PlaceViewHolder holder = null;
            if (convertView == null) {
                holder = new PlaceViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.destination_item_listview, null);
                holder.rankingImage = (SimpleDraweeView) convertView.findViewById(R.id.ivRanking);
                holder.areaName = (TextView) convertView.findViewById(R.id.tvAreaName);
                holder.superior = (TextView) convertView.findViewById(R.id.tvAreaSuperior);

                convertView.setTag(holder);
            } else {
                holder = (PlaceViewHolder) convertView.getTag();
            }

            NetSite site = (NetSite) item.getData();
            StringBuilder builder = new StringBuilder();
            // Builds the parent region as country and province joined by a full-width comma,
            // skipping whichever is missing; the line is hidden when both are absent.
            if (site.country != null) {
                builder.append(site.country.name);
            }
            if (site.province != null) {
                if (!TextUtils.isEmpty(builder.toString())) {
                    builder.append("，");
                    builder.append(site.province.name);
                } else {
                    builder.append(site.province.name);
                }
            }
            if (!TextUtils.isEmpty(builder.toString())) {
                holder.superior.setVisibility(View.VISIBLE);
                holder.superior.setText(builder.toString());
            } else {
                holder.superior.setVisibility(View.GONE);
            }
            holder.areaName.setText(site.name);

            // Category 0 is a city: its type string is parsed into a key of the city icon map,
            // falling back to key 1 when the key is unknown or unparsable (id stays 0). Other
            // categories look up the POI icon map, falling back to key 1000.
            int id = 0;
            if (site.category == 0) {
                try {
                    id = Integer.parseInt(site.type);
                } catch (Exception e) {

                }
                if (Category.getCityTypeIcons().containsKey(id)) {
                    id = Category.getCityTypeIcons().get(id);
                } else {
                    id = Category.getCityTypeIcons().get(1);
                }
            } else {
                if (Category.getChoosePoiIcons().containsKey(site.category)) {
                    id = Category.getChoosePoiIcons().get(site.category);
                } else {
                    id = Category.getChoosePoiIcons().get(1000);
                }
            }
            // The chosen icon is loaded from the app's own resources as a placeImageSize square.
            ImageManager.loadResizedAlt(holder.rankingImage, ImageManager.toResourceUri(context.getPackageName(), id), placeImageSize, placeImageSize, false);
        }

        if (type == 0) {
            TripViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.home_search_activity_trip_item, null);
                holder = new TripViewHolder();
                holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.ivCover);
                holder.background = (ImageView) convertView.findViewById(R.id.ivBg);
                holder.leftShade = (ImageView) convertView.findViewById(R.id.ivLeftShade);
                holder.name = (TextView) convertView.findViewById(R.id.tvName);
                holder.date = (TextView) convertView.findViewById(R.id.tvDate);
                holder.viewCount = (TextView) convertView.findViewById(R.id.tv_view_count);
                holder.likeCount = (TextView) convertView.findViewById(R.id.tv_like);
                holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.waypoints = (TextView) convertView.findViewById(R.id.tv_waypoints);
                holder.line2 = (TextView) convertView.findViewById(R.id.tv_line2);
                convertView.setTag(holder);
            } else {
                holder = (TripViewHolder) convertView.getTag();
            }
            // The first row gets padding on all sides; middle rows drop the top padding so
            // neighbours share one gap. The last row gets itemPadding * 4 at the bottom when
            // pull-to-load is off, and keeps its recycled padding if the parent is not a
            // DropDownListView. A one-row list takes the first-row branch.
            if (position == 0) {
                convertView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            } else if (position == getCount() - 1) {
                if (parent instanceof DropDownListView) {
                    DropDownListView listView = (DropDownListView) parent;
                    if (listView.getEnablePpullLoad()) {
                        convertView.setPadding(itemPadding, 0, itemPadding, itemPadding);
                    } else {
                        convertView.setPadding(itemPadding, 0, itemPadding, itemPadding * 4);
                    }
                }

            } else {
                convertView.setPadding(itemPadding, 0, itemPadding, itemPadding);
            }

            NetTrip netTrip = (NetTrip) item.getData();
            // Cover and background fill the content width at the 2.83:1 height, and the left shade
            // covers 30% of that width.
            holder.cover.getLayoutParams().width = contentWidth;
            holder.cover.getLayoutParams().height = imageHeight;

            holder.leftShade.getLayoutParams().height = imageHeight;
            holder.leftShade.getLayoutParams().width = (int) (contentWidth * 0.3f);

            holder.background.getLayoutParams().width = contentWidth;
            holder.background.getLayoutParams().height = imageHeight;

            holder.name.setText(netTrip.name);
            holder.date.setText(Utility.formatDotDate(netTrip.dateAdded));
            String viewCountStr;
            // A missing view count shows as 0; the comment count below is handled the same way.
            if (TextUtils.isEmpty(netTrip.viewCount)) {
                viewCountStr = context.getString(R.string.tv_view_count, 0);
            } else {
                viewCountStr = context.getString(R.string.tv_view_count, netTrip.viewCount);
            }
            holder.viewCount.setText(viewCountStr);
            // Adds the recommendations to the parsed like count, so "12" with 3 recommendations
            // shows 15. An empty string counts as 0, and a malformed one throws before the
            // addition, leaving the total at 0.
            int likeCount = 0;
            try {
                likeCount = Integer.parseInt(TextUtils.isEmpty(netTrip.getLikeCount()) ? "0" : netTrip.getLikeCount())
                        + netTrip.getRecommendations();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            holder.likeCount.setText(context.getString(R.string.tv_like_count, likeCount));
            String commonCountStr;
            if (TextUtils.isEmpty(netTrip.commentCount)) {
                commonCountStr = context.getString(R.string.tv_comment_count, 0);
            } else {
                commonCountStr = context.getString(R.string.tv_comment_count, netTrip.commentCount);
            }
            holder.commentCount.setText(commonCountStr);

            // Version 2 trips show their spot count, others their waypoint count; both branches
            // show the second line and the like and comment counts.
            if (2 == netTrip.version) {
                holder.waypoints.setText(context.getString(R.string.tv_trip_spot_count, netTrip.spot_count));
                holder.line2.setVisibility(View.VISIBLE);
                holder.likeCount.setVisibility(View.VISIBLE);
                holder.commentCount.setVisibility(View.VISIBLE);
            } else {
                holder.waypoints.setText(context.getString(R.string.tv_trip_track_count, netTrip.wayPoint));
                holder.line2.setVisibility(View.VISIBLE);
                holder.likeCount.setVisibility(View.VISIBLE);
                holder.commentCount.setVisibility(View.VISIBLE);
            }

            // Without a 640 cover URL the controller is cleared so a recycled row does not keep a
            // previous trip's cover.
            if (!TextUtils.isEmpty(netTrip.coverImage640)) {
                ImageManager.loadResized(holder.cover, ImageManager.toUri(netTrip.coverImage640),
                        contentWidth, imageHeight, false);
            } else {
                holder.cover.setController(null);
            }
        } else if (type == 3) {
            UserViewHolder holder = null;
            if (convertView == null) {
                holder = new UserViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.home_search_activity_user_item, null);
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar);
                holder.avatarName = (TextView) convertView.findViewById(R.id.tv_avatar_name);
                holder.bio = (TextView) convertView.findViewById(R.id.tv_bio);
                holder.divider = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder) convertView.getTag();
            }

            // For the last user row, pull-to-load on keeps the divider and no bottom padding,
            // while pull-to-load off hides the divider and adds 26 dp below. Earlier rows always
            // show the divider.
            if (position == getCount() - 1) {
                if (parent instanceof DropDownListView) {
                    DropDownListView listView = (DropDownListView) parent;
                    if (listView.getEnablePpullLoad()) {
                        convertView.setPadding(itemPadding, 0, itemPadding, 0);
                        holder.divider.setVisibility(View.VISIBLE);
                    } else {
                        convertView.setPadding(itemPadding, 0, itemPadding,
                                Utility.dipToPx(context, 26));
                        holder.divider.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                convertView.setPadding(itemPadding, 0, itemPadding, 0);
                holder.divider.setVisibility(View.VISIBLE);
            }

            NetUser user = (NetUser) item.getData();
            // Loads the avatar as an avatarSize square, or clears it when there is no URL, for the
            // same reuse reason as trip covers.
            if (!TextUtils.isEmpty(user.avatarNorm)) {
                ImageManager.loadResized(holder.avatar, ImageManager.toUri(user.avatarNorm), avatarSize,
                        avatarSize, false);
            } else {
                holder.avatar.setController(null);
            }
            holder.avatarName.setText(user.name);

            // An empty bio hides its line instead of leaving a blank gap.
            if (TextUtils.isEmpty(user.bio)) {
                holder.bio.setVisibility(View.GONE);
            } else {
                holder.bio.setVisibility(View.VISIBLE);
                holder.bio.setText(user.bio);
            }
        }
        return convertView;
    }

    /**
     * Holders are stored in each row's tag when the row is inflated and cast back on reuse.
     */
    private class TripViewHolder {
        public ImageView background;
        public ImageView leftShade;
        public SimpleDraweeView cover;
        public TextView name;
        public TextView date;
        public TextView viewCount; // 浏览量
        public TextView likeCount; // 推荐量
        public TextView commentCount; // 评论量
        public TextView waypoints; // 路线数
        public TextView line2;
    }

    private class PlaceViewHolder {
        public SimpleDraweeView rankingImage;
        public TextView areaName;
        public TextView superior;
    }

    private class TitleViewHolder {
        public TextView title;
        public ImageView icon;
        public LinearLayout root;
    }

    /**
     * divider is hidden only under the last row when pull-to-load is off.
     */
    private class UserViewHolder {
        public SimpleDraweeView avatar;
        public TextView avatarName;
        public TextView bio;
        public View divider;
    }
}
