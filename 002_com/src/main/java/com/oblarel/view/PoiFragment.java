/*
 * Lets the user pick a place for ChoosePoiFragmentActivity. A keyword search runs from
 * onActivityCreated when a keyword is given; otherwise a nearby search runs. More pages come from
 * the list's load-more callback. Every HTTP reply reaches eventListener, which parses it into a
 * Message. Its arg1 holds the request code (20 for the first keyword page, 22 for the first nearby
 * page, 21 for a next page, -1 for no response), and arg2 is 1 on HTTP 200. handler then updates
 * the paging state, the list and the not-found footer. Tapping a row returns the chosen NetPoi to
 * the host activity and finishes it.
 */
package com.oblarel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetPoiManager;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.net.bean.NetPois;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.net.HttpURLConnection;
import java.util.List;

/*
 * use poi select fragment activity show this fragment, then get the selected poi.
 */
public class PoiFragment extends BaseFragment {
    /**
     * Filled only by newInstance from the starting intent; searchType, keyword and the coordinates
     * are reused unchanged for every page request.
     */
    private int searchType;
    private String hint;
    private String keyword;
    private double latitude;
    private double longitude;

    private View footerView;
    private RelativeLayout notFindLayout;
    private TextView notFindText;
    private ImageView addPoiImage;
    private String notFindTip;
    private boolean isEditTrip;
    private Trip trip;
    private CurrentTripCenter tripCenter;
    /**
     * Trip pois near the search point, loaded only in nearby mode; they are put in front of the
     * first nearby page and handed to the parser of nearby replies.
     */
    private List<NetPoi> tripPois;
    private DropDownListView listView;
    private LoadAnimationView loadAnimationView;
    private PoiAdapter adapter;
    private ChoosePoiFragmentActivity activity;
    private NetPoiManager poiManager;
    /**
     * Copied from the last successful reply; false turns load-more off and, in keyword mode, lets
     * the not-found footer appear.
     */
    private boolean hasMore;
    /**
     * Set once in onActivityCreated, to 20 for keyword mode or 22 for nearby mode; load-more and
     * the reply parser both branch on it.
     */
    private int requestType;

    /**
     * Paging uses offset = pageIndex * pageSize. A first page with rows sets pageIndex to 1, so
     * the first load-more asks for offset 20. Each successful load-more raises pageIndex again,
     * giving offsets 40, then 60.
     */
    private final int pageSize = 20;
    private int pageIndex = 0;
    /**
     * Passed unchanged to every nearby search, for the first page and for later pages.
     */
    private int radius = 5000;
    /**
     * True while a load-more request is in flight, so repeated onLoadMore calls send only one
     * request; cleared when a 21 reply or a -1 reply reaches handler.
     */
    private boolean loading = false;

    public PoiFragment() {
    }

    /**
     * Copies the search parameters from the intent into fields rather than fragment arguments;
     * missing extras fall back to -1 for the type, 0 for the coordinates, false for isEditTrip and
     * null for the strings.
     */
    public static PoiFragment newInstance(Intent intent) {
        PoiFragment fragment = new PoiFragment();
        fragment.searchType = intent.getIntExtra("serch_type", -1);
        fragment.keyword = intent.getStringExtra("serch_keyword");
        fragment.latitude = intent.getDoubleExtra("Latitude", 0);
        fragment.longitude = intent.getDoubleExtra("Longitude", 0);
        fragment.hint = intent.getStringExtra("serch_hint");
        fragment.isEditTrip = intent.getBooleanExtra("isEditTrip", false);
        fragment.trip = intent.getParcelableExtra("trip");
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the fragment can only be hosted by ChoosePoiFragmentActivity; any other
        // host throws ClassCastException here.
        this.activity = (ChoosePoiFragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.poi_fragment, container, false);
        listView = (DropDownListView) view.findViewById(R.id.lvPois);
        loadAnimationView = (LoadAnimationView) view.findViewById(R.id.loadAnimationView);
        // setListeners uses notFindLayout, which onCreate has already built, because the lifecycle
        // calls onCreate before onCreateView.
        setListeners();
        return view;
    }

    private void setListeners() {
        // The not-found footer sends the current coordinates, keyword and type to the host
        // activity with request code 100.
        notFindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Intent intent = new Intent();
                intent.putExtra("Latitude", latitude);
                intent.putExtra("Longitude", longitude);
                intent.putExtra("serch_keyword", keyword);
                intent.putExtra("serch_type", searchType);
                activity.startActivityForResult(intent, 100);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                //click poi to choose

                Intent intent = new Intent();
                // Rows are read with position - 1, so list position 1 maps to the first NetPoi;
                // the chosen poi goes back to the host under net_poi before the host finishes.
                intent.putExtra("net_poi", adapter.pois.get(position - 1));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

        listView.setXListViewListener(new DropDownListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Keyword mode asks for the next page with searchPois, nearby mode with
                // searchNearbyPois. Both calls are tagged 21 so handler appends instead of
                // replacing. The offset uses the current pageIndex, which only changes when the
                // reply arrives.
                if (!loading) {
                    loading = true;
                    if (requestType == 20) {
                        poiManager.searchPois(keyword, searchType, latitude, longitude, pageIndex * pageSize, pageSize, 21, eventListener);
                    } else {
                        poiManager.searchNearbyPois(keyword, searchType, latitude, longitude, radius, pageIndex * pageSize, pageSize, false, 21, eventListener);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An adapter left from an earlier view means only the view is being rebuilt, so the old
        // results are re-attached instead of searching again. Pull-load starts off and handler
        // turns it on only when a reply reports more pages.
        if (adapter == null) {
            adapter = new PoiAdapter();
            listView.setAdapter(adapter);
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
            // A non-empty keyword selects keyword mode and prepares notFindTip now. For example,
            // hint Name and keyword cafe give Name: "cafe" as the argument of tv_add_poi_name.
            if (keyword != null && !keyword.isEmpty()) {
                requestType = 20;
                StringBuilder not_find_append_sb = new StringBuilder();
                not_find_append_sb.append(hint);
                not_find_append_sb.append(": ");
                not_find_append_sb.append("\"");
                not_find_append_sb.append(keyword);
                not_find_append_sb.append("\"");
                notFindTip = getString(R.string.tv_add_poi_name, not_find_append_sb.toString());
                poiManager.searchPois(keyword, searchType, latitude, longitude, 0, pageSize, 20, eventListener);
            } else {
                requestType = 22;
                // Nearby mode reads the trip's pois before the request, so both the reply parser
                // and handler can use tripPois; pageIndex is still 0 here, giving offset 0.
                tripPois = tripCenter.getNearbyPois(searchType, latitude, longitude);
                poiManager.searchNearbyPois(keyword, searchType, latitude, longitude, radius, pageIndex * pageSize, pageSize, false, 22, eventListener);
            }
        } else {
            listView.setAdapter(adapter);
            listView.setPullRefreshEnable(false);
            loadAnimationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The managers and the footer are built once per fragment instance, before any view
        // exists, so the footer outlives view rebuilds.
        poiManager = new NetPoiManager(activity);
        tripCenter = CurrentTripCenter.getInstance(activity);
        footerView = LayoutInflater.from(activity).inflate(R.layout.poi_not_find, null);

        notFindText = (TextView) footerView.findViewById(R.id.tvNotFind);
        notFindLayout = (RelativeLayout) footerView.findViewById(R.id.rlNotFindPoi);
        addPoiImage = (ImageView) footerView.findViewById(R.id.ivAddPoi);
        addPoiImage.setBackgroundResource(R.drawable.icon_poi_add_theme_color);
    }

    /**
     * Binds pois to rows. getItem returns null, so the row click listener reads pois directly.
     */
    private class PoiAdapter extends BaseAdapter {
        public List<NetPoi> pois;
        /**
         * Reassigned on every getView call; it only ever holds the holder of the row being bound.
         */
        private ViewHolder holder;

        @Override
        public int getCount() {
            return pois == null ? 0 : pois.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.poi_item_listview, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tvPoiName);
                holder.addressText = (TextView) convertView.findViewById(R.id.tvPoiAddress);
                holder.categoryView = (ImageView) convertView.findViewById(R.id.ivPoiCategory);
                holder.footerMargin = (RelativeLayout) convertView.findViewById(R.id.rlFooterMargin);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The bottom margin appears only on the last row of a nearby list that has no further
            // pages.
            if (!hasMore && (position + 1) == getCount() && requestType == 22) {
                holder.footerMargin.setVisibility(View.VISIBLE);
            } else {
                holder.footerMargin.setVisibility(View.GONE);
            }


            NetPoi netPoi = pois.get(position);
            holder.addressText.setText(netPoi.address);
            holder.nameText.setText(netPoi.name);
            // The category icon is set only when Category's map icons contain that category.
            if (Category.getMapIcons().containsKey(netPoi.category)) {
                holder.categoryView.setImageResource(Category.getMapIcons().get(netPoi.category));
            }
            return convertView;
        }
    }


    /**
     * Holds the four child views of one row and is stored as that row's tag, so a recycled row
     * skips the findViewById lookups.
     */
    public class ViewHolder {
        public ImageView categoryView;
        public TextView nameText;
        public TextView addressText;
        public RelativeLayout footerMargin;

    }


    /**
     * Built with the no-argument Handler constructor when the fragment is constructed, so it runs
     * on that thread's looper. All list and view changes caused by replies happen here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, success or failure, hides the loader and shows the list.
            loadAnimationView.stopAnimation();
            loadAnimationView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);

            // A first page replaces the adapter's list. With rows, pageIndex becomes 1 and
            // pull-load follows hasMore. With no rows, pageIndex returns to 0 and pull-load stays
            // off.
            if ((msg.arg1 == 20 || msg.arg1 == 22)
                    && msg.arg2 == 1) {
                NetPois pois = (NetPois) msg.obj;
                List<NetPoi> netPois = pois.pois;

                if (netPois != null && netPois.size() != 0) {
                    hasMore = pois.hasMore;
                    if (!hasMore) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    listView.setVisibility(View.VISIBLE);
                    pageIndex = 1;
                } else {
                    pageIndex = 0;
                    hasMore = pois.hasMore;
                    listView.setPullLoadEnable(false);
                }

                // nearby search: the trip's own pois go in front of the results
                if (tripPois != null && tripPois.size() > 0
                        && msg.arg1 == 22
                        && netPois != null) {
                    // addAll changes the parsed list itself, so the trip pois take the first rows
                    // and later pages are appended after them.
                    netPois.addAll(0, tripPois);
                }

                adapter.pois = netPois;
                adapter.notifyDataSetChanged();
            }

            // A next page is appended to the current list. loading is cleared and the load-more
            // indicator stopped whether or not the status was 200.
            if (msg.arg1 == 21) {
                if (msg.arg2 == 1) {
                    pageIndex++;
                    NetPois pois = (NetPois) msg.obj;
                    hasMore = pois.hasMore;
                    if (!hasMore) {
                        listView.setPullLoadEnable(false);
                    }
                    adapter.pois.addAll(pois.pois);
                    adapter.notifyDataSetChanged();
                }
                loading = false;
                listView.stopLoadMore();
            }
            // The footer is taken off first and added back only when needed, so it is never
            // attached twice.
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            // -1 means the listener saw status 0. An unfinished load-more is closed and a network
            // error toast is shown.
            if (msg.arg1 == -1) {
                if (loading) {
                    loading = false;
                    listView.stopLoadMore();
                }
                showToast(R.string.toast_error_network);
            } else {
                // The not-found footer appears only in keyword mode, once no further pages exist,
                // and only while the fragment is attached, since activity resources are read here.
                if (!hasMore && requestType == 20 && keyword != null && !keyword.isEmpty() && !PoiFragment.this.isDetached()) {
                    listView.addFooterView(footerView);
                    notFindText.setTextColor(activity.getResources().getColor(R.color.themeColor));
                    notFindText.setText(notFindTip);
                }
            }
        }

        ;
    };

    /**
     * Turns each reply into a Message for handler. Status 0 becomes arg1 -1. Otherwise arg1 is the
     * request code, and arg2 is 1 for HTTP 200 and 0 for any other status. Request codes other
     * than 20, 21 and 22 leave arg1 at 0, which handler treats as neither page type.
     */
    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {
        public void onStart(int requestCode) {

        }

        public void onReturnValues(String returnValues, int requestCode, int statusCode) {
            Message msg = new Message();
            if (statusCode == 0) {
                msg.arg1 = -1;
            } else {
                if (requestCode == 22) {
                    msg.arg1 = requestCode;
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        msg.arg2 = 1;
                        // The first nearby page is parsed through parsePoiListExcluding together
                        // with tripPois.
                        msg.obj = BeanFactory.parsePoiListExcluding(returnValues, tripPois);
                    } else {
                        msg.arg2 = 0;
                    }
                } else if (requestCode == 20 || requestCode == 21) {
                    msg.arg1 = requestCode;
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        msg.arg2 = 1;
                        // A next page in nearby mode is parsed the same way as the first nearby
                        // page, with tripPois; keyword pages use plain parsePoiList.
                        if (requestCode == 21 && requestType == 22) {
                            msg.obj = BeanFactory.parsePoiListExcluding(returnValues, tripPois);
                        } else {
                            msg.obj = BeanFactory.parsePoiList(returnValues);
                        }
                    } else {
                        msg.arg2 = 0;
                    }
                }
            }

            // The result goes to handler's looper instead of touching views on the thread that
            // delivered the reply.
            handler.sendMessage(msg);
        }

        public void onReturnBytes(byte[] returnBytes, int requestCode, int statusCode) {

        }
    };
}
