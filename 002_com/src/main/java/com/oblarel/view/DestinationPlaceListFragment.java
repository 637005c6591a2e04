/*
 * Shows a paged list of places for one destination, either as one detailed row per place or as a
 * two-column grid of cover cells. loadPlaces picks one of three server queries by placeType and
 * type. requestListener turns each reply into a Message, and the handler applies it on the
 * Handler's thread: a refresh replaces adapter.sites and a load-more appends to it. next_start
 * from each reply decides whether pull-to-load-more stays on. The been-to control updates the
 * tapped site in memory and then sends the matching add or remove request.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.location.ILocationCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.bean.NetSite;
import com.oblarel.net.bean.NetSites;
import com.oblarel.service.LocationService;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.TipsStarLinearLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.NumberFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DestinationPlaceListFragment extends BaseFragment {
    private DropDownListView listView;
    private DestinationPlaceListAdapter adapter;
    private Activity activity;
    private LoadAnimationView loadingView;
    /**
     * Paging cursor from the last reply's next_start; handleMessage treats zero as no further
     * pages.
     */
    private long nextStart;
    private String id;
    private String type;
    private String placeType;
    private UserCenter userCenter;
    private ILocationCenter locationCenter;
    private NetSite selectedSite;
    /**
     * Kept outside the view so onCreateView can restore the pull-load state when the view is
     * rebuilt around an existing adapter.
     */
    private boolean hasMore;
    private String placeNumberType;

    /**
     * Values placed in Message.arg1 to route replies in handleMessage; list replies reuse the
     * request code they were sent with.
     */
    private final int CODE_NETWORK_ERROR = -1;
    private final int CODE_REFRESH = 0;
    private final int CODE_LOAD_MORE = 1;
    private final int CODE_REFRESH_RETRY = 2;
    private final int MIN_ITEMS = 10;
    private boolean isRequesting;
    /**
     * Request codes for non-list calls; replies to these get only a success flag in arg2 and no
     * parsed body.
     */
    private final int REQUEST_CODE_A = 1000;
    private final int REQUEST_CODE_B = 2000;
    private final int REQUEST_ADD_VISITED = 3000;
    private final int REQUEST_REMOVE_VISITED = 4000;
    private LinearLayout noResultLayout;
    /**
     * Rows asked for per request; load-more passes the current list size as the offset, not
     * nextStart.
     */
    private final int PAGE_SIZE = 20;
    private TextView noResultText;
    private ImageView noResultImage;
    private NetDestinationManager destinationManager;
    private final int ZERO_VALUE = 0;
    private final int ONE_VALUE = 1;
    private final int CITY_ZOOM_LEVEL = 16;
    private String sort = "default";
    private String displayCategory;
    /**
     * Both coordinates keep this initial value until loadPlaces reads a location fix, and are sent
     * to the server unchanged if none is available.
     */
    private double latitude = 2000;//纬度
    private double longitude = 2000;//经度
    /**
     * Full display width in pixels, used to size the grid cells in getView.
     */
    private int screenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        userCenter = UserCenter.getInstance(activity);
        locationCenter = LocationCenter.getInstance(activity);
        destinationManager = new NetDestinationManager(activity);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Every field here may be null if the key is absent; newInstance writes all six, turning a
        // null placeType into an empty string.
        Bundle args = getArguments();
        if (args != null) {
            id = args.getString("id");
            type = args.getString("type");
            placeType = args.getString("placeType");
            placeNumberType = args.getString("placeNumberType");
            sort = args.getString("sort");
            displayCategory = args.getString("displayCategory");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Builds the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.destination_place_list_fragment, container, false);
        listView = (DropDownListView) content.findViewById(R.id.lvSpots);
        loadingView = (LoadAnimationView) content.findViewById(R.id.loadAnimationView);
        noResultImage = (ImageView) content.findViewById(R.id.im_type_no);
        noResultText = (TextView) content.findViewById(R.id.tv_text_no);
        noResultLayout = (LinearLayout) content.findViewById(R.id.ll_type_no);
        // The adapter outlives the view, so a rebuilt view reuses the loaded rows and only the
        // first creation triggers a network load.
        if (adapter == null) {
            adapter = new DestinationPlaceListAdapter(placeType);
            loadPlaces();
        } else {
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            if (adapter.getCount() == 0) {
                showEmptyView();
            } else {
                hideEmptyLayout();
            }
        }
        listView.setPullRefreshEnable(false);
        // Restores load-more from the last reply; hasMore is false before any reply arrives.
        listView.setPullLoadEnable(hasMore);
        listView.setAdapter(adapter);
        setListeners();
        return content;
    }

    /**
     * Starts a first-page request (offset 0) with the current location, starting LocationService
     * when no fix exists so a later call can have one; the reply arrives as CODE_REFRESH.
     */
    public void loadPlaces() {
        Location location = locationCenter.getLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, LocationService.class);
            activity.startService(intent);
        }
        // City lists take precedence over type "5" (nearby), with all remaining cases treated as
        // points of interest; onLoadMore and updateLocation use the same order.
        if (!TextUtils.isEmpty(placeType) && placeType.equalsIgnoreCase("city")) {
            destinationManager.getPlaceCities(type, id, 0, sort, latitude, longitude, PAGE_SIZE, CODE_REFRESH, requestListener);
        } else if (type.equals("5")) {
            destinationManager.getNearbyPois(type, id, placeNumberType, sort, latitude, longitude, 0, PAGE_SIZE, false, CODE_REFRESH, requestListener);
        } else {
            destinationManager.getPlacePois(type, id, placeType, sort, latitude, longitude, 0, PAGE_SIZE, false, CODE_REFRESH, requestListener);
        }
       }

    // Reloads the list when the started activity returns a successful result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result refetches page one, which replaces the list when the reply
        // arrives.
        if (resultCode == Activity.RESULT_OK) {
            loadPlaces();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts raw HTTP replies into Messages for the handler, parsing list bodies into NetSites
     * only when the status is 200.
     */
    private HttpTask.EventListener requestListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestCode) {

        }

        @Override
        public void onReturnBytes(byte[] res, int requestCode, int resultCode) {
        }

        @Override
        public void onReturnValues(String res, int requestCode, int resultCode) {
            Logger.debug("debug", "requestCode = " + requestCode);
            Logger.debug("debug", "values = " + res);
            Message msg = new Message();
            // A resultCode of 0 posts a separate network-error message first; a new Message is
            // built because a sent Message belongs to the queue and must not be changed. The same
            // reply then goes on with arg2 = 0.
            if (resultCode == 0) {
                msg.arg1 = CODE_NETWORK_ERROR;
                handler.sendMessage(msg);
                msg = new Message();
            }
            msg.arg1 = requestCode;
            // For list requests arg2 is 1 only on status 200, with msg.obj holding the parsed
            // NetSites; any other status leaves obj null.
            if (requestCode == CODE_REFRESH || requestCode == CODE_LOAD_MORE || requestCode == CODE_REFRESH_RETRY)
                if (resultCode == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseNetSites(res);
                } else {
                    msg.arg2 = 0;
                }
            // Been-to and other action replies only report success; the local list was already
            // changed by the click handler.
            if (requestCode == REQUEST_CODE_A || requestCode == REQUEST_CODE_B || requestCode == REQUEST_ADD_VISITED || requestCode == REQUEST_REMOVE_VISITED) {
                if (resultCode == 200) {
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                }
            }
            handler.sendMessage(msg);
        }
    };

    /**
     * Applies replies to the views, so every view and adapter change runs on the thread whose
     * looper this Handler was created on.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == CODE_NETWORK_ERROR) {
                Utility.showToast(activity, R.string.toast_error_network);
            }
            // Refresh and retry replace the whole list; a failed status hides the list and shows
            // the empty view instead.
            if (msg.arg1 == CODE_REFRESH || msg.arg1 == CODE_REFRESH_RETRY) {
                hideLoading();
                if (msg.arg2 == 1) {
                    NetSites netSitesA = (NetSites) msg.obj;
                    if (netSitesA != null) {
                        nextStart = netSitesA.next_start;
                        // next_start of 0 means the server has no more pages; e.g. 0 turns
                        // pull-load off and sets hasMore false.
                        if (nextStart == 0) {
                            listView.setPullLoadEnable(false);
                            hasMore = false;
                        } else {
                            listView.setPullLoadEnable(true);
                            hasMore = true;
                        }
                        // Re-setting the adapter makes the list rebind from the first row with the
                        // new data.
                        adapter.sites = netSitesA.netSites;
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                        // An empty list shows the empty layout; a null netSites list keeps the
                        // list visible and hides the empty layout.
                        if (adapter.sites != null && adapter.sites.size() == 0) {
                            listView.setVisibility(View.GONE);
                            showEmptyView();
                        } else {
                            hideEmptyLayout();
                        }
                    }
                } else {
                    // Failed refreshes show the same empty view as a successful reply with no
                    // places.
                    listView.setVisibility(View.GONE);
                    showEmptyView();
                }
            }
            // Load-more results are appended; a failed load-more changes nothing but still ends
            // the loading footer.
            if (msg.arg1 == CODE_LOAD_MORE) {
                hideLoading();

                if (msg.arg2 == 1) {
                    NetSites netSitesA = (NetSites) msg.obj;
                    if (netSitesA != null) {
                        nextStart = netSitesA.next_start;
                        if (nextStart == 0) {
                            listView.setPullLoadEnable(false);
                            hasMore = false;
                        } else {
                            listView.setPullLoadEnable(true);
                            hasMore = true;
                        }
                        // Appends to the list set by the earlier refresh, so page two follows the
                        // first PAGE_SIZE rows.
                        adapter.sites.addAll(netSitesA.netSites);
                        adapter.notifyDataSetChanged();

                    }
                }
                // Called on success and failure alike so the footer never stays in the loading
                // state.
                listView.stopLoadMore();
            }

        }
    };
    /**
     * Toggles the been-to mark for one place: signed-out users go to login, and signed-in users
     * get an immediate local change followed by a server request.
     */
    private View.OnClickListener beenToClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // A user id of -1 is treated as signed out.
            if (userCenter.getUserId() == -1) {
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                startActivity(intent);
            } else if (isRequesting == false) {
                // The row position is stored on the count text under TAG_KEY by getView, so it
                // indexes adapter.sites directly.
                int index = (Integer) v.getTag(adapter.TAG_KEY);
                NetSite site = adapter.sites.get(index);
                // State 0 becomes 2 with the count raised by one, state 2 becomes 0 with it
                // lowered by one, and state 1 only shows a toast. The count is changed before the
                // reply, so the displayed value does not wait for the server.
                switch (site.hasBeenTo) {
                    case 0:
                        site.visitedCount = site.visitedCount + 1;
                        site.hasBeenTo = 2;
                        destinationManager.markHaveBeenTo(site.type, site.id, REQUEST_ADD_VISITED, requestListener);
                        showToast(getString(R.string.toast_add_have_been_to_success, site.name));
                        break;
                    case 1:
                        showToast(R.string.toast_have_your_waypoint_on_here);
                        break;
                    case 2:
                        site.visitedCount = site.visitedCount - 1;
                        site.hasBeenTo = 0;
                        destinationManager.getHaveBeenTo(site.type, site.id, REQUEST_REMOVE_VISITED, requestListener);
                        showToast(getString(R.string.toast_remove_have_been_to_success, site.name));
                        break;
                }
                // Rebinds the rows so the changed visitedCount shows at once.
                adapter.notifyDataSetChanged();
            }

        }
    };


    /**
     * Binds sites in one of two layouts: a two-cell grid row when type is "5", otherwise one
     * detailed row per site. The row count comes from displayCategory while getView switches on
     * type, so the two must agree for a given fragment.
     */
    private class DestinationPlaceListAdapter extends BaseAdapter {
        private int defaultImageRes = R.drawable.img_destination_place_sights_bg;
        public List<NetSite> sites;
        private PlaceViewHolder placeHolder;
        private NearByViewHolder nearByHolder;
        private int paddingLeft;
        private int paddingRight;
        private int paddingTop;
        private int paddingBottom;
        /**
         * View tag key for the row position read by beenToClickListener.
         */
        public final int TAG_KEY = R.id.tag_first;

        /**
         * The type passed in is the fragment's placeType, which only selects the fallback cover
         * image.
         */
        public DestinationPlaceListAdapter(String type) {

            defaultImageRes = getDefaultImageRes(type);
            nameMarginRight = getResources().getDimensionPixelSize(R.dimen.tripNameMarginRight);
            coverSize = Utility.dipToPx(getActivity(), 100);
        }

        /**
         * Maps a place type to the placeholder drawable; an empty or unknown type falls back to
         * the sights image.
         */
        public int getDefaultImageRes(String type) {
            int defaultImageRes = R.drawable.img_destination_place_sights_bg;
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("mall")) {
                    defaultImageRes = R.drawable.img_destination_place_shopping_bg;
                } else if (type.equals("hotel")) {
                    defaultImageRes = R.drawable.img_destination_place_hotel_bg;
                } else if (type.equals("sights")) {
                    defaultImageRes = R.drawable.img_destination_place_sights_bg;
                } else if (type.equals("restaurant")) {
                    defaultImageRes = R.drawable.img_destination_place_restaurant_bg;
                } else if (type.equals("all")) {
                    defaultImageRes = R.drawable.featured_sale;
                } else if (type.equals("experience")) {
                    defaultImageRes = R.drawable.featured_sale;
                }
            }
            return defaultImageRes;
        }

        @Override
        public int getCount() {
            if (sites != null) {
                if (displayCategory.equals("display_category_nearby")) {
                    // Grid mode packs two sites per row, so 5 sites give ceil(2.5) = 3 rows; any
                    // displayCategory other than the two handled values yields 0.
                    return (int) Math.ceil((float) sites.size() / 2);
                } else if (displayCategory.equals("display_category_place")) {
                    return sites.size();
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        private class NearByViewHolder {
            public RelativeLayout[] rowLayouts;
            public SimpleDraweeView[] covers;
            public ImageView[] shades;
            public TextView[] nameTexts;
            public TextView[] kmTexts;
        }

        private class PlaceViewHolder {
            public SimpleDraweeView cover;
            public TextView nameText;
            public TextView beenCountText;
            public TextView distanceText;
            public TextView descriptionText;
            public TextView splitLine;
            public TipsStarLinearLayout ratingView;
            public TextView tipsCountText;
            public ImageView recommendedIcon;
        }

        /**
         * Measured on the first grid row inflated and reused for every later row.
         */
        private int nearByItemHeight = 0;
        private int nameMarginRight = 0;
        private int coverSize;

        /**
         * Views are recycled via convertView, so every branch below sets visibility, padding and
         * text explicitly to overwrite values left by a previous row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = null;
            // Grid branch: each row shows the sites at indexes position*2 and position*2+1.
            if (type.equals("5")) {
                if (convertView == null) {
                    result = LayoutInflater.from(activity).inflate(R.layout.spot_list_item, null);
                    nearByHolder = new NearByViewHolder();
                    nearByHolder.rowLayouts = new RelativeLayout[2];
                    nearByHolder.covers = new SimpleDraweeView[2];
                    nearByHolder.shades = new ImageView[2];
                    nearByHolder.kmTexts = new TextView[2];
                    nearByHolder.nameTexts = new TextView[2];
                    nearByHolder.rowLayouts[0] = (RelativeLayout) result.findViewById(R.id.rlLeft);
                    nearByHolder.rowLayouts[1] = (RelativeLayout) result.findViewById(R.id.rlRight);
                    nearByHolder.covers[0] = (SimpleDraweeView) result.findViewById(R.id.ivLeft);
                    nearByHolder.covers[1] = (SimpleDraweeView) result.findViewById(R.id.ivRight);
                    nearByHolder.shades[0] = (ImageView) result.findViewById(R.id.ivLeftShade);
                    nearByHolder.shades[1] = (ImageView) result.findViewById(R.id.ivRightShade);
                    nearByHolder.kmTexts[0] = (TextView) result.findViewById(R.id.tvLeftKm);
                    nearByHolder.kmTexts[1] = (TextView) result.findViewById(R.id.tvRightKm);
                    nearByHolder.nameTexts[0] = (TextView) result.findViewById(R.id.tvLeft);
                    nearByHolder.nameTexts[1] = (TextView) result.findViewById(R.id.tvRight);

                    for (int i = 0; i < nearByHolder.rowLayouts.length; i++) {
                        nearByHolder.rowLayouts[i].setOnClickListener(poiClickListener);
                    }
                    // Cell height is half the width left after row padding and the right cover's
                    // left margin; e.g. width 1080, padding 20 + 20, margin 10 gives (1080 - 50) /
                    // 2 = 515.
                    if (nearByItemHeight == 0) {

                        int margin = ((RelativeLayout.LayoutParams)nearByHolder.covers[1].getLayoutParams()).leftMargin;
                        Logger.debug("debug", "margin = " + margin);
                        nearByItemHeight = (screenWidth - result.getPaddingLeft() - result.getPaddingRight() - margin) / 2;
                    }
                    for (int i = 0; i < 2; i++) {
                        nearByHolder.rowLayouts[i].getLayoutParams().height = nearByItemHeight;
                    }
                    Logger.debug("debug", "getView heigth = " + nearByItemHeight);
                    // Padding is captured from a fresh inflate so later rows can restore it after
                    // the last row's padding was changed.
                    if (paddingBottom == 0) {
                        paddingLeft = result.getPaddingLeft();
                        paddingRight = result.getPaddingRight();
                        paddingTop = result.getPaddingTop();
                        paddingBottom = result.getPaddingBottom();
                    }
                    result.setTag(nearByHolder);
                } else {
                    result = convertView;
                    nearByHolder = (NearByViewHolder) result.getTag();
                }
                // Number of cells to show in this row, two unless it is the final row.
                int visible = 2;
                int size = getCount();
                Logger.debug("debug", "getView size = " + size);

                // On the final row with no more pages, an odd site count shows only the left cell;
                // e.g. 5 sites give 5 % 2 = 1, while 4 give 0, which is turned back into 2. This
                // row's bottom padding is set to the left padding value.
                if (position == size - 1 && listView.pullLoadEnable != true) {
                    visible = sites.size() % 2;
                    if (visible == 0)
                        visible = 2;
                    result.setPadding(paddingLeft, paddingTop, paddingRight, paddingLeft);
                } else {
                    result.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }
                Logger.debug("debug", "size = " + sites.size());
                for (int i = 0; i < 2; i++) {
                    // Flattened index into sites; e.g. row 2, cell 1 is index 5. The row layout is
                    // tagged with the site itself, which poiClickListener reads on tap.
                    int index = position * 2 + i;
                    NetSite site = getSite(position, i);
                    nearByHolder.covers[i].setTag(index);
                    nearByHolder.rowLayouts[i].setTag(site);
                    nearByHolder.shades[i].setTag("shade" + index);
                    // Cells beyond the visible count or past the end of the list are made
                    // invisible, keeping the row's two-column layout.
                    if (i < visible && site != null) {
                        if (site != null) {
                            String url = site.coverSmall;
                            Logger.debug("debug", "url = " + url);
                            if (url != null && !url.isEmpty()) {
                                nearByHolder.shades[i].setVisibility(View.VISIBLE);
                                FrescoManager.loadUrl(url).placeholder(defaultImageRes)
                                        .resize(nearByHolder.covers[i].getLayoutParams().width, nearByHolder.covers[i].getLayoutParams().height)
                                        .into(nearByHolder.covers[i]);
                            } else {
                                FrescoManager.loadResource(defaultImageRes).placeholder(defaultImageRes)
                                        .resize(nearByHolder.covers[i].getLayoutParams().width, nearByHolder.covers[i].getLayoutParams().height)
                                        .into(nearByHolder.covers[i]);
                                nearByHolder.shades[i].setVisibility(View.GONE);
                            }
                            nearByHolder.rowLayouts[i].setVisibility(View.VISIBLE);
                        }
                        if (site.distance > 0) {
                            nearByHolder.kmTexts[i].setVisibility(View.VISIBLE);
                            // Distance is in kilometres: values of 1 or more are shown with up to
                            // two decimals (2.456 → "2.46"), with a different unit string unless
                            // sorting by distance.
                            if (site.distance >= 1) {
                                NumberFormat numberFormat = NumberFormat.getInstance();
                                numberFormat.setMaximumFractionDigits(2);
                                String result1 = numberFormat.format(site.distance);
                                if (sort.equals("distance")) {
                                    nearByHolder.kmTexts[i].setText(result1 + getString(R.string.tv_km));
                                } else {
                                    nearByHolder.kmTexts[i].setText(result1 + getString(R.string.tv_like));
                                }
                            } else {
                                // Below one kilometre the value is shown in whole metres,
                                // truncated; e.g. 0.3507 → 350.
                                int distance = (int) (site.distance * 1000);
                                if (sort.equals("distance")) {
                                    nearByHolder.kmTexts[i].setText(distance + getString(R.string.tv_m));
                                } else {
                                    nearByHolder.kmTexts[i].setText(distance + getString(R.string.tv_like));
                                }
                            }
                        } else {
                            nearByHolder.kmTexts[i].setVisibility(View.GONE);
                        }
                        nearByHolder.nameTexts[i].setText(site.name);
                    } else {
                        nearByHolder.rowLayouts[i].setVisibility(View.INVISIBLE);
                    }
                }

                return result;
            }
            // Detailed-row branch, inflating and caching the holder only when there is no recycled
            // view.
            if (convertView == null) {
                placeHolder = new PlaceViewHolder();
                result = LayoutInflater.from(activity).inflate(R.layout.destination_poi_item_listview, null);
                placeHolder.cover = (SimpleDraweeView) result.findViewById(R.id.ivCover);
                placeHolder.nameText = (TextView) result.findViewById(R.id.tvPoiName);
                placeHolder.beenCountText = (TextView) result.findViewById(R.id.tvBeenCount);
                placeHolder.distanceText = (TextView) result.findViewById(R.id.tvDistance);
                placeHolder.descriptionText = (TextView) result.findViewById(R.id.tvDescription);
                placeHolder.ratingView = (TipsStarLinearLayout) result.findViewById(R.id.rbPoi);
                placeHolder.tipsCountText = (TextView) result.findViewById(R.id.tvTipsCount);
                placeHolder.recommendedIcon = (ImageView) result.findViewById(R.id.ivRecommended);
                placeHolder.splitLine = (TextView) result.findViewById(R.id.tv_split_line);
                result.setTag(placeHolder);
            } else {
                result = convertView;
                placeHolder = (PlaceViewHolder) result.getTag();
            }
            // Padding is captured once and reused, because the code below changes it on every
            // bind.
            if (paddingBottom == 0) {
                paddingLeft = result.getPaddingLeft();
                paddingRight = result.getPaddingRight();
                paddingTop = result.getPaddingTop();
                paddingBottom = result.getPaddingBottom();
            }
            // The final row gets bottom padding equal to its top padding when load-more is off;
            // other rows get none.
            if (position == sites.size() - 1 && listView.pullLoadEnable != true) {
                result.setPadding(paddingLeft, paddingTop, paddingRight, paddingTop);
            } else {
                result.setPadding(paddingLeft, paddingTop, paddingRight, 0);
            }
            NetSite site = sites.get(position);
            // Names longer than 20 characters with no CJK ideograph get a suffix character
            // appended.
            if (!containsChinese(site.name) && site.name.length() > 20) {
                placeHolder.nameText.setText(site.name + "。");
            } else {
                placeHolder.nameText.setText(site.name);
            }
            placeHolder.distanceText.setTag(R.id.tag_first, position);
            // Distance and the "/" separator show only when sorting by distance and the site has a
            // positive distance.
            if (sort.equals("distance")) {
                if (site.distance > 0) {
                    placeHolder.splitLine.setVisibility(View.VISIBLE);
                    placeHolder.splitLine.setText("/");
                    placeHolder.distanceText.setVisibility(View.VISIBLE);

                    if (site.distance >= 1) {
                        NumberFormat numberFormat = NumberFormat.getInstance();
                        // Here whole kilometres are shown, rounded by NumberFormat; e.g. 2.6 →
                        // "3".
                        numberFormat.setMaximumFractionDigits(0);
                        String result1 = numberFormat.format(site.distance);
                        placeHolder.distanceText.setText("距我 " + result1 + getString(
                                R.string.tv_km));
                    } else {
                        int distance = (int) (site.distance * 1000);
                        placeHolder.distanceText.setText("距我 " + distance + getString(R.string.tv_m));
                    }
                } else {
                    placeHolder.distanceText.setVisibility(View.GONE);
                    placeHolder.splitLine.setVisibility(View.GONE);
                }
            } else {
                // Outside distance sort the been-count text is moved to the parent's bottom with a
                // -2 bottom margin, using a copy of its current layout params.
                RelativeLayout.LayoutParams beenCountLayoutParams = new RelativeLayout.LayoutParams(placeHolder.beenCountText.getLayoutParams());
                beenCountLayoutParams.setMargins(0, 0, 0, -2);
                beenCountLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                placeHolder.beenCountText.setLayoutParams(beenCountLayoutParams);
                placeHolder.distanceText.setVisibility(View.GONE);
                placeHolder.splitLine.setVisibility(View.GONE);
            }
            placeHolder.beenCountText.setTag(R.id.tag_first, position);
            placeHolder.beenCountText.setOnClickListener(beenToClickListener);
            placeHolder.beenCountText.setText(Html.fromHtml(getString(R.string.tv_been_count, site.visitedCount)));
            // The description falls back in order: a recommended reason that is neither empty nor
            // the literal text "null", then the first tip's content, then the plain description.
            if (!TextUtils.isEmpty(site.recommended_reason) && !site.recommended_reason.equals("null")) {
                placeHolder.descriptionText.setText(site.recommended_reason);
            } else if (TextUtils.isEmpty(site.recommended_reason) ||
                    site.recommended_reason.equals("null")) {
                if (site.netTips != null && !site.netTips.isEmpty()) {
                    placeHolder.descriptionText.setText(site.netTips.get(0).content);
                } else {
                    placeHolder.descriptionText.setText(site.description);
                }
            }
            // Stars are cleared first so a recycled row does not keep the previous site's stars.
            placeHolder.ratingView.removeAllViews();
            placeHolder.ratingView.setStars(site.rating, R.drawable.rb_destination_poi_item_press,R.drawable.rb_destination_poi_item_half, R.drawable.rb_destination_poi_item_normal);
            placeHolder.tipsCountText.setText(getString(R.string.tv_tips_count, site.tipsCount));
            String url = site.coverSmall;
            placeHolder.cover.setTag(position);
            if (!TextUtils.isEmpty(url)) {
                FrescoManager.loadUrl(url).placeholder(defaultImageRes).resize(coverSize, coverSize).into(placeHolder.cover);
            } else {
                FrescoManager.loadResource(defaultImageRes).placeholder(defaultImageRes).resize(coverSize, coverSize).into(placeHolder.cover);
            }
            // Both branches set right padding and icon visibility so a recycled row never keeps
            // the previous row's recommended state.
            if (site.recommended) {
                placeHolder.nameText.setPadding(placeHolder.nameText.getPaddingLeft(), placeHolder.nameText.getPaddingTop(), nameMarginRight, placeHolder.nameText.getPaddingBottom());
                placeHolder.recommendedIcon.setVisibility(View.VISIBLE);
            } else {
                placeHolder.nameText.setPadding(placeHolder.nameText.getPaddingLeft(), placeHolder.nameText.getPaddingTop(), 0, placeHolder.nameText.getPaddingBottom());
                placeHolder.recommendedIcon.setVisibility(View.INVISIBLE);
            }
            return result;
        }

        /**
         * Returns the site for a grid cell, or null when the flattened index is past the end; e.g.
         * 5 sites, row 2, cell 1 gives index 5 and null.
         */
        public NetSite getSite(int position, int i) {
            int index = position * 2 + i;
            if (index < sites.size()) {
                return sites.get(index);
            }
            return null;
        }

    }

    private void setListeners() {
        listView.setXListViewListener(new DropDownListView.IXListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (!TextUtils.isEmpty(placeType) && placeType.equalsIgnoreCase("city")) {
                    // Offset is the number of rows already held, e.g. 20 after the first page; the
                    // reply is handled as CODE_LOAD_MORE.
                    destinationManager.getPlaceCities(type, id, adapter.sites.size(), sort, latitude, longitude, PAGE_SIZE, CODE_LOAD_MORE, requestListener);
                } else if (type.equals("5")) {
                    destinationManager.getNearbyPois(type, id, placeNumberType, sort, latitude, longitude, adapter.sites.size(), PAGE_SIZE, false, CODE_LOAD_MORE, requestListener);
                } else {
                    destinationManager.getPlacePois(type, id, placeType, sort, latitude, longitude, adapter.sites.size(), PAGE_SIZE, false, CODE_LOAD_MORE, requestListener);
                }

           }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The list position is lowered by one before indexing sites, so position 1 opens
                // the first site.
                selectedSite = adapter.sites.get(position - 1);
                Intent intent = new Intent();
                intent.setClass(activity, DestinationPoiDetailActivity.class);
                intent.putExtra("id", selectedSite.id);
                intent.putExtra("type", selectedSite.type);
                startActivity(intent);
            }

        });
    }

    private View.OnClickListener poiClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            Intent intent = new Intent();
                // The site comes from the row tag set in getView; id and type are sent as strings.
                NetSite site = (NetSite) v.getTag();
            intent.setClass(activity, DestinationPoiDetailActivity.class);
            intent.putExtra("id", site.id + "");
            intent.putExtra("type", site.type + "");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_left_in,R.anim.nothing);
        }
    };
    /**
     * Shows the empty layout, choosing the image and message by placeNumberType; an unlisted value
     * keeps whatever image and text were set before.
     */
    public void showEmptyView() {
        showEmptyLayout();
        if ("0".equals(placeNumberType)) {
            noResultImage.setImageResource(R.drawable.im_all_type_no);
            noResultText.setText("此处暂无附近信息");
        } else if ("11".equals(placeNumberType)) {
            noResultImage.setImageResource(R.drawable.im_spot_type_no);
            noResultText.setText("此处暂无景点信息");
        } else if ("10".equals(placeNumberType)) {
            noResultImage.setImageResource(R.drawable.im_hotel_type_no);
            noResultText.setText("此处暂无住宿信息");
        } else if ("5".equals(placeNumberType)) {
            noResultImage.setImageResource(R.drawable.im_restaurant_type_no);
            noResultText.setText("此处暂无美食信息");
        } else if ("21".equals(placeNumberType)) {
            noResultImage.setImageResource(R.drawable.im_experience_type_no);
            noResultText.setText("此处暂无休闲娱乐信息");
        } else if ("6".equals(placeNumberType)) {
            noResultImage.setImageResource(R.drawable.im_shoping_type_no);
            noResultText.setText("此处暂无购物信息");
        }
    }

    private void hideEmptyLayout() {
        noResultLayout.setVisibility(View.INVISIBLE);
    }

    private void showEmptyLayout() {
        noResultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when the string has at least one character in the CJK Unified Ideographs range
     * U+4E00 to U+9FA5.
     */
    public static boolean containsChinese(String str) {
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m != null && m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Both loading helpers return without effect until onCreateView has set loadingView.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoadAnimation();
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoadAnimation();
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Refetches page one only when the sort key changes; the given coordinates are used for this
     * request only, and the latitude and longitude fields are left unchanged.
     */
    @Override
    public void updateLocation(String sort, double latitude, double longitude) {
        if (!this.sort.equals(sort)) {
            this.sort = sort;
            showLoading();
            if (!TextUtils.isEmpty(placeType) && placeType.equalsIgnoreCase("city")) {
                destinationManager.getPlaceCities(type, id, 0, sort, latitude, longitude, PAGE_SIZE, CODE_REFRESH, requestListener);
            } else if (type.equals("5")) {
                destinationManager.getNearbyPois(type, id, placeNumberType, sort, latitude, longitude, 0, PAGE_SIZE, false, CODE_REFRESH, requestListener);
            } else {
                destinationManager.getPlacePois(type, id, placeType, sort, latitude, longitude, 0, PAGE_SIZE, false, CODE_REFRESH, requestListener);
            }

        }
    }

    /**
     * The displayTitle argument is stored as placeNumberType, which selects the nearby query's
     * category and the empty-view message.
     */
    public static DestinationPlaceListFragment newInstance(String type, String id, String placeType, String displayTitle, String sort, String displayCategory) {
        DestinationPlaceListFragment fragment = new DestinationPlaceListFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("type", type);
        if (placeType == null)
            placeType = "";
        args.putString("placeType", placeType);
        args.putString("placeNumberType", displayTitle);
        args.putString("sort", sort);
        args.putString("displayCategory", displayCategory);
        fragment.setArguments(args);
        return fragment;
    }
}
