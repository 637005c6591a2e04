/*
 * Shows a paged list of places for one user, with a footer that loads more, an empty state and a
 * tap that opens a detail screen. Each request goes through NetUserManager with eventListener;
 * eventListener turns the reply into a Message whose arg1 is the request code and whose arg2 is
 * the success flag, and handler applies it to the views. The field page counts the pages loaded so
 * far; it sets the offset of the next load-more request. initViews must run before the first
 * request, because handler uses the views and the adapter that it creates.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetSite;
import com.oblarel.net.bean.NetSites;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class WishPlaceFragment extends BaseFragment {
    /**
     * Request codes travel in Message.arg1, and handler branches on them; failCode marks a
     * separate message that only shows a toast.
     */
    private final int failCode = -1;
    private final int refreshRequest = 0;
    private final int loadMoreRequest = 1;

    private final int firstPage = 0;
    private final int nextPageStep = 1;
    private final int pageSize = 20;

    /**
     * Set from the fragment arguments in onCreate; when no arguments are present they stay 0.
     */
    long userId;
    int type;
    /**
     * Number of pages already shown; a refresh resets it to 1 and each successful load-more adds
     * one.
     */
    int page = 0;

    Activity activity;

    NetUserManager userManager;

    WishesAdapter adapter;
    DropDownListView listView;
    RelativeLayout emptyLayout;
    TextView emptyText;
    LoadAnimationView loadingView;
    private RelativeLayout loadingLayout;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the screen has gone, so they are dropped to avoid touching
            // views of a dead activity.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (msg.arg1 == failCode) {
                Utility.showToast(activity, R.string.network_failure_toast);
            }
            // The loading animation is hidden for both outcomes of the first load, so a failed
            // refresh leaves an empty list rather than a spinner.
            if (msg.arg1 == refreshRequest) {
                loadingView.stopAnimation();
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // On success the whole list is replaced and the footer is enabled only while the
                // server reports more results.
                if (msg.arg2 == 1 && msg.obj != null) {
                    page = 1;
                    NetSites sites = (NetSites) msg.obj;
                    listView.setPullLoadEnable(sites.hasMore);
                    adapter.sites = sites.netSites;
                    adapter.notifyDataSetChanged();

                    if (adapter.sites.size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        // Type 0 shows the visited wording; every other type shows the wish-to-go
                        // wording.
                        if (type == 0) {
                            emptyText.setText(R.string.profile_no_visits);
                        } else {
                            emptyText.setText(R.string.profile_no_wishes);
                        }
                    }
                }
            }
            if (msg.arg1 == loadMoreRequest) {
                // 加载更多
                if (msg.arg2 == 1) {
                    // The page count grows only on success, so a failed load-more asks for the
                    // same offset again next time.
                    page++;
                    NetSites sites = (NetSites) msg.obj;
                    listView.setPullLoadEnable(sites.hasMore);

                    adapter.sites.addAll(sites.netSites);
                    adapter.notifyDataSetChanged();
                }

                // Runs even on failure so the footer always leaves its loading state.
                listView.stopLoadMore();
            }
        }
    };

    HttpTask.EventListener eventListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int requestCode) {
        }

        @Override
        public void onReturnValues(String values, int requestCode,
                int statusCode) {
            Logger.d("debug", "requestCode = " + requestCode);
            Logger.d("debug", "values = " + values);
            // For a status code of 0, a failure message goes out first and a fresh Message is
            // built for the request result, because a Message cannot be sent twice.
            Message msg = new Message();
            if (statusCode == 0) {
                msg.arg1 = failCode;
                handler.sendMessage(msg);
                msg = new Message();
            }
            msg.arg1 = requestCode;
            if (requestCode == refreshRequest || requestCode == loadMoreRequest) {
                // Only an HTTP 200 reply is parsed; any other status sends arg2 = 0 with no
                // object, which handler treats as a failure.
                if (statusCode == 200) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseNetSites(values);
                } else {
                    msg.arg2 = 0;
                }
            }
            // Handing the result to handler puts the view updates inside handleMessage, not inside
            // this callback.
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] bytes, int statusCode, int requestCode) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            userId = args.getLong("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wish_place, container, false);

        initViews(view);

        // The first page starts at offset firstPage * pageSize = 0 and is tagged refreshRequest,
        // so its reply replaces the list.
        userManager.getWishToGo(userId, firstPage * pageSize, pageSize, eventListener, refreshRequest);

        setListeners();

        return view;
    }

    private void initViews(View view) {
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout_ripple);
        loadingLayout.setVisibility(View.GONE);

        listView = (DropDownListView)view.findViewById(R.id.lsv_my_wishes);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
        loadingView = (LoadAnimationView) view.findViewById(R.id.loading_view);

        userManager = new NetUserManager(activity);

        adapter = new WishesAdapter(this);
        listView.setAdapter(adapter);

        // Pull-to-refresh is turned off, so the empty onRefresh below is never needed; only
        // load-more fetches data after the first page.
        listView.setPullRefreshEnable(false);
    }

    private void setListeners() {
        listView.setXListViewListener(new DropDownListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The offset is the number of items already loaded. For example, after the refresh
                // page is 1, so this asks for items 20–39; after that succeeds page is 2 and the
                // next offset is 40.
                userManager.getWishToGo(userId, page * pageSize, pageSize, eventListener, loadMoreRequest);
            }
        });

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // 减去列表头
                position--;
                if (adapter.sites != null) {
                    NetSite site = adapter.sites.get(position);

                    // Type "5" opens the destination detail screen with type and id passed as
                    // strings; every other type opens SpotActivity with id, name and type passed
                    // as stored in the site.
                    if (site.type.equals("5")) {
                        Intent intent = new Intent();
                        intent.setClass(activity, DestinationPoiDetailActivity.class);
                        intent.putExtra("type", "" + site.type);
                        intent.putExtra("id", "" + site.id);
                        activity.startActivity(intent);
                    } else {
	                    Intent intent = new Intent();
	                    intent.setClass(activity, SpotActivity.class);
	                    intent.putExtra("id", site.id);
	                    intent.putExtra("name", site.name);
	                    intent.putExtra("type", site.type);
	                    startActivity(intent);
                    }

                    // Records one analytics click event for each tap, whichever screen is opened.
                    TCAgent.onEvent(activity, getString(R.string.clickEvent), getString(R.string.destinationLabelWish));
                }
            }
        });
    }

    /**
     * Packs type and userId into the arguments, where onCreate reads them back.
     */
    public static WishPlaceFragment newInstance(int type, long userId) {
        WishPlaceFragment f = new WishPlaceFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putLong("userId", userId);
        f.setArguments(args);

        return f;
    }

    /**
     * Holds the sites shown by the list; handler replaces or appends to sites and then calls
     * notifyDataSetChanged.
     */
    class WishesAdapter extends BaseAdapter {
        public List<NetSite> sites;
        private WishPlaceFragment fragment;
        private WishesAdapter.ViewHolder holder;
        private int thumbSize;

        public WishesAdapter(WishPlaceFragment fragment) {
            this.fragment = fragment;
            // The cover thumbnail is decoded at a fixed 100 dp square.
            this.thumbSize = Utility.dipToPx(fragment.getActivity(), 100.0F);
        }

        @Override
        public int getCount() {
            // Zero until the first successful refresh sets sites.
            return sites != null ? sites.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = fragment.activity.getLayoutInflater().inflate(R.layout.wish_place_item, null);

                holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.cover);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.locationView = (TextView) convertView.findViewById(R.id.location);
                holder.visitedView = (TextView) convertView.findViewById(R.id.visited);
                holder.wishView = (TextView) convertView.findViewById(R.id.wish);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 按是否为最后一项设置底部内边距
            int left = convertView.getPaddingLeft();
            int right = convertView.getPaddingRight();
            int top = convertView.getPaddingTop();
            // The last row gets a bottom padding equal to its top padding only once the footer is
            // disabled, when no more pages are expected; in all other cases the bottom padding is
            // 0.
            if (position == sites.size() - 1 && !listView.pullLoadEnable) {
                convertView.setPadding(left, top, right, top);
            } else {
                convertView.setPadding(left, top, right, 0);
            }

            NetSite site = sites.get(position);

            holder.nameView.setText(site.name);

            if (site.country == null) {
                holder.locationView.setVisibility(View.GONE);
            } else {
                // Builds "country · city", falling back to "country · province"; a site with no
                // country hides the location line.
                String location = site.country.name;
                if (site.city != null) {
                    location += " · " + site.city.name;
                } else if (site.province != null) {
                    location += " · " + site.province.name;
                }

                holder.locationView.setVisibility(View.VISIBLE);
                holder.locationView.setText(location);
            }

            holder.visitedView.setText(getString(R.string.spot_visited_count, site.visitedCount));
            holder.wishView.setText(getString(R.string.wish_to_go_count, site.wishToGoCount));

            // The position tag lets a recycled row be matched to the item it currently shows.
            String coverUrl = site.coverSmall;
            holder.cover.setTag(position);
            if (!TextUtils.isEmpty(coverUrl)) {
                FrescoManager.load(coverUrl).resize(thumbSize, thumbSize).placeholder(R.drawable.default_home_banner_bg).into(holder.cover);
            }

            // Codes 1–4 select the sight, restaurant, hotel or shop icon; any other code clears
            // the icon so a recycled row keeps no stale image.
            switch (Integer.valueOf(site.type)) {
                case 1:
                    holder.typeIcon.setImageResource(R.drawable.poi_type_sight);
                    break;
                case 2:
                    holder.typeIcon.setImageResource(R.drawable.poi_type_restaurant);
                    break;
                case 3:
                    holder.typeIcon.setImageResource(R.drawable.poi_type_hotel);
                    break;
                case 4:
                    holder.typeIcon.setImageResource(R.drawable.poi_type_shop);
                    break;
                default:
                    holder.typeIcon.setImageBitmap(null);
            }

            return convertView;
        }

        class ViewHolder {
            public SimpleDraweeView cover;
            public ImageView typeIcon;
            public TextView nameView;
            public TextView locationView;
            public TextView visitedView;
            public TextView wishView;
        }
    }

}
