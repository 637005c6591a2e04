/*
 * Loads one page of featured content into a recycler list and shows only its hot trip entries.
 * onActivityCreated sends a request, and DataParser receives the raw response text. DataParser
 * turns it into a NetFeaturedAll, wraps each entry of type 4 in a HotTripItem through
 * buildHotTripItems, and reads the paging cursor from the JSON field data.next_start.
 * TripHomeAdapter then inflates a HolderHotTrip per row and fills it from the wrapped NetTrip:
 * icons, cover, texts, avatar and two click handlers. Holder creation and binding both switch on
 * the item type, so the adapter's case 0 and HotTripItem.getType() must stay equal.
 */
package com.oblarel.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.bean.NetFeaturedAll;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleFragment extends BaseRecyclerFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load once the activity exists. createWithRecyclerParser routes the
        // response text to DataParser.parseRecycler, which supplies both the rows and the
        // next-page cursor.
        requestData(RecyclerRequest.Builder.createWithRecyclerParser(
                "http://api.travelapp.example/v2/index/",
                new DataParser()).build());
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        // The host activity is the adapter's context, and the layout resource goes to the base
        // adapter's two-argument constructor.
        return new TripHomeAdapter(getActivity(), R.layout.last_item_product_list);
    }


    /**
     * Marker type for this list's rows. It adds nothing to IItemDataType, whose getType() value
     * picks the view type.
     */
    interface ITripHomeItem extends BaseRecyclerAdapter.IItemDataType {
    }

    /**
     * Adapter for the hot trip rows. It takes the item list datas and mContext from the base class
     * and builds holders only for view type 0.
     */
    class TripHomeAdapter extends BaseRecyclerAdapter {

        public TripHomeAdapter(Context context, int darket) {
            super(context, darket);
        }


        @Override
        public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View v;
            switch (viewType) {
                case 0: //热门游记
                    // Inflating against the parent with attachToRoot false gives the row the
                    // RecyclerView's layout params and leaves adding the view to the RecyclerView
                    // itself.
                    v = LayoutInflater.from(mContext).inflate(R.layout.item_hottrip_listview, parent, false);
                    holder = new HolderHotTrip(v);
                    break;

            }
            return holder;
        }

        @Override
        public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // position indexes the base adapter's datas list, and the item's getType() chooses the
            // binding branch below.
            BaseRecyclerAdapter.IItemDataType data = datas.get(position);
            Logger.d("more", "onBindViewHolder position = " + position + " , type = " + data.getType());
            switch (data.getType()) {
                case 0:
                    // The casts hold because HotTripItem is the only item type here whose
                    // getType() returns 0, and case 0 above creates a HolderHotTrip.
                    HotTripItem hottripItem = (HotTripItem) data;
                    HolderHotTrip hottripHolder = (HolderHotTrip) holder;
                    // Declared final so both click listeners below can capture this row's trip and
                    // use it when clicked later.
                    final NetTrip netTrip = hottripItem.netTrip;
                    if (netTrip != null) {
                        // There are three display states, checked in order. A dateComplete of -1
                        // shows the running icon, a featured trip shows the best badge, and
                        // otherwise neither icon shows. Because the running check comes first, a
                        // featured trip with dateComplete -1 shows the running icon and not the
                        // badge. The first two states set the name's right padding to
                        // tripNameMarginRight to leave room for the visible icon.
                        if (netTrip.dateComplete == -1) {
                            hottripHolder.nameView.setPadding(
                                    hottripHolder.nameView.getPaddingLeft(),
                                    hottripHolder.nameView.getPaddingTop(),
                                    getResources().getDimensionPixelSize(R.dimen.tripNameMarginRight),
                                    hottripHolder.nameView.getPaddingBottom());
                            // INVISIBLE keeps the hidden badge's space in the layout while the
                            // running icon shows.
                            hottripHolder.bestBadge.setVisibility(View.INVISIBLE);
                            hottripHolder.runningIcon.setVisibility(View.VISIBLE);
                        } else if (netTrip.isFeaturedTrip) {
                            hottripHolder.nameView.setPadding(
                                    hottripHolder.nameView.getPaddingLeft(),
                                    hottripHolder.nameView.getPaddingTop(),
                                    getResources().getDimensionPixelSize(R.dimen.tripNameMarginRight),
                                    hottripHolder.nameView.getPaddingBottom());
                            hottripHolder.runningIcon.setVisibility(View.INVISIBLE);
                            hottripHolder.bestBadge.setVisibility(View.VISIBLE);
                        } else {
                            hottripHolder.nameView.setPadding(
                                    hottripHolder.nameView.getPaddingLeft(),
                                    hottripHolder.nameView.getPaddingTop(),
                                    0,
                                    hottripHolder.nameView.getPaddingBottom());
                            // GONE removes both icons from the layout, to match the zero right
                            // padding set just above.
                            hottripHolder.runningIcon.setVisibility(View.GONE);
                            hottripHolder.bestBadge.setVisibility(View.GONE);
                        }

                        // The left shade is shown only when a cover URL is present. It is hidden
                        // for both null and empty strings.
                        if (!TextUtils.isEmpty(netTrip.coverImage)) {
                            hottripHolder.leftShade.setVisibility(View.VISIBLE);
                        } else {
                            hottripHolder.leftShade.setVisibility(View.GONE);
                        }

                        // A null cover URL becomes Uri.EMPTY, so the loader always receives a
                        // non-null Uri, with ic_default_img passed as the placeholder.
                        ImageManager.loadWithPlaceholder(
                                hottripHolder.coverView,
                                R.drawable.ic_default_img,
                                netTrip.coverImage != null ? Uri.parse(netTrip.coverImage) : Uri.EMPTY);
                        // Rows are recycled, so each bind sets a new listener. It replaces the
                        // listener left by the row's previous trip and captures the current one.
                        hottripHolder.coverView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                // VdsAgent.onClick records the click first. TCAgent.onEvent then
                                // logs an event named by the talking_data_featured_hottrip string,
                                // with the trip name as its label.
                                VdsAgent.onClick(this, v);
                                TCAgent.onEvent(
                                        getActivity(),
                                        getString(R.string.talking_data_featured_hottrip),
                                        netTrip.name
                                );
                            }
                        });
                        // A non-empty indexTitle takes priority over the trip name. A null or
                        // empty indexTitle falls back to name.
                        if (!TextUtils.isEmpty(netTrip.indexTitle)) {
                            hottripHolder.nameView.setText(netTrip.indexTitle);
                        } else {
                            hottripHolder.nameView.setText(netTrip.name);
                        }

                        // The date text comes from Utility.formatDotDate applied to dateAdded. The
                        // days text is dayCount joined directly to the day string, so a count of 5
                        // gives "5" followed by that string with no space.
                        hottripHolder.dateView.setText(Utility.formatDotDate(netTrip.dateAdded));
                        hottripHolder.daysView.setText(netTrip.dayCount + getString(R.string.day));
                        // tv_view_count is a format string, and viewCount is filled in as its
                        // argument.
                        hottripHolder.viewCountView.setText(getString(R.string.tv_view_count,
                                netTrip.viewCount));
                        // The user name and the avatar below both come from the trip's netUser.
                        hottripHolder.userNameView.setText(netTrip.netUser.name);
                        hottripHolder.addressView
                                .setText(netTrip.popularPlaceStr);
                        // With an avatar URL, the image loads progressively over the avatar
                        // placeholder and is clipped to a circle. Without one, the same avatar
                        // drawable is shown as a circle, so both cases share one shape.
                        if (!TextUtils.isEmpty(netTrip.netUser.avatarNorm)) {
                            FrescoManager.loadUrl(netTrip.netUser.avatarNorm)
                                    .setProgressive(true)
                                    .setPlaceholder(R.drawable.avatar)
                                    .setCircle(true)
                                    .into(hottripHolder.avatarView);
                        } else {
                            FrescoManager.loadResource(R.drawable.avatar)
                                    .setCircle(true)
                                    .into(hottripHolder.avatarView);
                        }
                        // Tapping the avatar opens the profile of the trip's user through
                        // UserInfoActivity.startForUser, using the netUser id.
                        hottripHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                UserInfoActivity.startForUser(
                                        getActivity(), netTrip.netUser.id);
                            }
                        });
                    }
                    break;
            }
        }
    }


    /**
     * Row item that wraps one NetTrip. Its type 0 routes it to HolderHotTrip in TripHomeAdapter.
     */
    class HotTripItem implements ITripHomeItem {

        public HotTripItem(NetTrip trip) {
            this.netTrip = trip;
        }

        public NetTrip netTrip;

        @Override
        public int getType() {
            return 0;
        }
    }


    /**
     * Looks up every child view once when the holder is created, so rebinding a recycled row does
     * no findViewById calls.
     */
    class HolderHotTrip extends RecyclerView.ViewHolder {
        ImageView runningIcon;
        SimpleDraweeView coverView;
        ImageView leftShade;
        SimpleDraweeView avatarView;
        ImageView bestBadge;
        TextView userNameView;
        TextView nameView;
        TextView dateView;
        TextView daysView;
        TextView viewCountView;
        TextView addressView;

        public HolderHotTrip(View itemView) {
            super(itemView);
            runningIcon = (ImageView) itemView.findViewById(R.id.ivRuning);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.ivCover);
            leftShade = (ImageView) itemView.findViewById(R.id.ivLeftShade);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.ivAvatar);
            bestBadge = (ImageView) itemView.findViewById(R.id.ivBest);
            userNameView = (TextView) itemView.findViewById(R.id.tvUserName);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            dateView = (TextView) itemView.findViewById(R.id.tvDate);
            daysView = (TextView) itemView.findViewById(R.id.tvDays);
            viewCountView = (TextView) itemView.findViewById(R.id.tvViewCount);
            addressView = (TextView) itemView.findViewById(R.id.tvAddress);
            // Fixes the cover's width-to-height ratio at 1.72. For example, a cover 344 pixels
            // wide is laid out 200 pixels tall.
            coverView.setAspectRatio(1.72f);
        }
    }


    /**
     * Returns an empty list when the featured list is null or empty. Otherwise it makes one
     * HotTripItem per entry of type 4, in response order, and drops every other type; entries
     * typed 1, 4, 4, 2 give two items. The cast assumes that an entry of type 4 carries a NetTrip
     * in data.
     */
    private List<BaseRecyclerAdapter.IItemDataType> buildHotTripItems(NetFeaturedAll netFeaturedAll){
        List<BaseRecyclerAdapter.IItemDataType> itemTypes = new ArrayList<BaseRecyclerAdapter.IItemDataType>();
        if (netFeaturedAll.netFeatured == null || netFeaturedAll.netFeatured.isEmpty()){
            return itemTypes;
        }
        for (int i = 0; i < netFeaturedAll.netFeatured.size(); i++) {
            if (netFeaturedAll.netFeatured.get(i).type == 4) {
                HotTripItem hotTripItem = new HotTripItem(
                        (NetTrip) netFeaturedAll.netFeatured.get(i).data);
                itemTypes.add(hotTripItem);
            }
        }
        return itemTypes;
    }

    class DataParser implements IRecyclerParser{


        @Override
        public RecyclerData parseRecycler(String rawData) {
            NetFeaturedAll netFeaturedAll = BeanFactory.parseFeaturedAll(rawData);
            // Defaults to an empty cursor, so a JSON error while reading it leaves hasMore false
            // instead of failing the parse.
            String nextStart = "";
            try {
                nextStart = extractNextStart(rawData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // More pages exist only when the cursor is neither empty nor "-1". For example, "20"
            // gives true, while "" and "-1" give false.
            boolean hasMore = !"-1".equals(nextStart) && !TextUtils.isEmpty(nextStart);
            // The rows come from the bean built by BeanFactory, while the cursor is read
            // separately from the same raw text.
            RecyclerData recyclerData = new RecyclerData(buildHotTripItems(netFeaturedAll),nextStart,hasMore);
            return recyclerData;
        }

        /**
         * Reads data.next_start from the raw JSON. org.json's getJSONObject and getString throw
         * JSONException when a key is missing, and parseRecycler catches it.
         */
        private String extractNextStart(String rawData) throws JSONException {
            JSONObject data = (new JSONObject(rawData))
                    .getJSONObject("data");
            if (data != null) {
                String nextStart = data.getString("next_start");
                return nextStart;
            }
            return "-1";
        }
    }
}
