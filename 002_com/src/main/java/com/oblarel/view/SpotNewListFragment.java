/*
 * Shows a paged list of spots through the BaseRecyclerFragment machinery. The factory methods
 * store model, user id, url and bts in the arguments, and onActivityCreated reads them back and
 * builds a RecyclerRequest: model 1 targets the hot-list endpoint or a supplied url, and any other
 * model targets the user recommend endpoint. DataParser turns each raw page into list items, using
 * fastjson for model 1 and parseSpotList otherwise, and updates startCursor, which parseNextStart
 * returns as the next "start" value. Spot, avatar and back clicks open the detail screen, open the
 * user page or finish the activity.
 */
package com.oblarel.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.oblarel.R;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetSpot;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.SpotList;
import com.oblarel.tempt.spot.SpotCenterBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotNewListFragment extends BaseRecyclerFragment implements ISpotListController {
    private String bts;
    /**
     * 1 selects the hot-list endpoint (or a supplied url) and the fastjson parser; any other value
     * selects the user recommend endpoint and parseSpotList.
     */
    private int model = 1;
    /**
     * Offset of the next page as a decimal string, written by DataParser and returned by
     * parseNextStart; "-1" marks a page that gave no spot list, and "0" an empty page.
     */
    private String startCursor = "0";
    private String url;
    private String userId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadFromStart();
    }

    /**
     * Does nothing while detached. model and userId keep their defaults when their keys are
     * absent, but url and bts are always overwritten, with null if missing.
     */
    private void reloadFromStart() {
        if (getActivity() != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("key_model")) {
                    this.model = bundle.getInt("key_model");
                }
                if (bundle.containsKey("key_user_id")) {
                    this.userId = bundle.getString("key_user_id");
                }
                this.url = bundle.getString("url");
                this.bts = bundle.getString("bts");
            }
            requestSpots();
        }
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new SpotListAdapter(getActivity(), this, R.layout.last_item_spot_list);
    }

    @Override
    protected String parseNextStart(RecyclerRequest request, String contentRaw) {
        return this.startCursor;
    }

    public static SpotNewListFragment newInstance() {
        return newInstanceWithModel(1);
    }

    /**
     * Model 1 with a custom endpoint; an empty url falls back to the hot list in requestSpots.
     */
    public static SpotNewListFragment newInstanceWithUrl(String url, String bts) {
        SpotNewListFragment fragment = new SpotNewListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_model", 1);
        bundle.putString("url", url);
        bundle.putString("bts", bts);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static SpotNewListFragment newInstanceWithModel(int model) {
        SpotNewListFragment fragment = new SpotNewListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_model", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Pass a model other than 1 to load the recommend list for userId.
     */
    public static SpotNewListFragment newInstanceForUser(int model, String userId) {
        SpotNewListFragment fragment = new SpotNewListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_model", model);
        bundle.putString("key_user_id", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSpotClicked(long spotId) {
        if (getActivity() != null) {
            // The id is turned into a string and bts is passed along; nothing happens while
            // detached.
            SpotDisplaysDetailsActivity.launchWithSpot(getActivity(), spotId + "", this.bts);
        }
    }

    private void requestSpots() {
        DataParser parser = new DataParser();
        RecyclerRequest build;
        // Only the user recommend request seeds "start" with startCursor and fixes count at 20,
        // e.g. userId "42" gives the path user/42/recommend_spots/?count=20.
        if (this.model == 1) {
            if (TextUtils.isEmpty(this.url)) {
                build = RecyclerRequest.Builder.createWithParser("http://api.spots.example/v2/new_trip/spot/hot/list/", parser).setNextStartKey2("start").build();
            } else {
                build = RecyclerRequest.Builder.createWithParser(this.url, parser).setNextStartKey2("start").build();
            }
        } else {
            build = RecyclerRequest.Builder.createWithParser(String.format("http://api.spots.example/v2/new_trip/user/%s/recommend_spots/?count=%s", this.userId, 20), parser).setNextStartKey2("start").setNextStart2(this.startCursor).build();
        }
        requestData(build);
    }

    @Override
    public void onBackClicked() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onAvatarClicked(NetUser user) {
        if (getActivity() != null) {
            UserInfoActivity.startForUser(getActivity(), user.id);
        }
    }

    /**
     * A null SpotList or a null spot list yields an empty item list; data must be a SpotList or
     * null, since it is cast directly.
     */
    private List<BaseRecyclerAdapter.IItemDataType> toListItems(Object data) {
        List<BaseRecyclerAdapter.IItemDataType> listItems = new ArrayList<>();
        SpotList list = (SpotList) data;
        if (!(list == null || list.getSpots() == null)) {
            for (int i = 0; i < list.getSpots().size(); i++) {
                listItems.add(toListItem(list.getSpots().get(i)));
            }
        }
        return listItems;
    }

    private NetSpotListItem toListItem(NetSpot spot) {
        return new NetSpotListItem(spot);
    }

    interface ISpotListItem extends BaseRecyclerAdapter.IItemDataType {
    }

    class NetSpotListItem implements ISpotListItem {
        private NetSpot spot;

        public NetSpot getSpot() {
            return this.spot;
        }

        @Override
        public int getType() {
            // Every item reports view type 0, so the adapter sees a single row type.
            return 0;
        }

        public NetSpotListItem(NetSpot spot) {
            this.spot = spot;
        }
    }

    class DataParser implements IParser {
        DataParser() {
        }

        @Override
        public List<BaseRecyclerAdapter.IItemDataType> parseItems(String contentRaw) {
            SpotList dataList;
            // Model 1 reads the reply with fastjson into NetCityHunterBase<SpotList> and takes its
            // data, which may be null; other models go through parseSpotList, which never returns
            // null.
            if (SpotNewListFragment.this.model == 1) {
                dataList = (SpotList) ((NetCityHunterBase) JSON.parseObject(contentRaw, new TypeReference<NetCityHunterBase<SpotList>>() {
                })).data;
            } else {
                dataList = SpotNewListFragment.this.parseSpotList(contentRaw);
            }
            if (dataList == null || dataList.getSpots() == null) {
                // No spot list at all sets the cursor to "-1".
                SpotNewListFragment.this.startCursor = "-1";
            } else if (dataList.getSpots().size() == 0) {
                // An empty page resets the cursor to "0". If items are already shown, the footer
                // is switched to NONE on the UI thread, unless the fragment is detached.
                SpotNewListFragment.this.startCursor = "0";
                Activity activity = SpotNewListFragment.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (SpotNewListFragment.this.adapter.getItemCount() > 0) {
                                SpotNewListFragment.this.adapter.setDataState(BaseRecyclerAdapter.LastItemState.NONE);
                            }
                        }
                    });
                }
            } else if (!SpotNewListFragment.this.getRequest().isInit()) {
                // On a follow-up page the cursor advances by the page size, e.g. "20" plus 20
                // spots gives "40"; Integer.valueOf needs the cursor to hold a number.
                SpotNewListFragment.this.startCursor = String.valueOf(Integer.valueOf(SpotNewListFragment.this.startCursor).intValue() + dataList.getSpots().size());
            } else {
                // On the initial request the cursor restarts at the page size, e.g. 20 spots gives
                // "20", whatever it held before.
                SpotNewListFragment.this.startCursor = String.valueOf(dataList.getSpots().size());
            }
            return SpotNewListFragment.this.toListItems(dataList);
        }
    }

    /**
     * Same parsing as the model's hot-list parser but reads recommend_spot_list. It always returns
     * a SpotList, so with a non-zero status or a missing array its spots stay at SpotList's
     * default, and DataParser treats a null list as the "-1" case.
     */
    private SpotList parseSpotList(String jsonStr) {
        SpotList spotList = new SpotList();
        List<NetSpot> spots = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.optInt("status") == 0) {
                    JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                    if (jsonObjectData != null) {
                        boolean isMore = jsonObjectData.optBoolean("more");
                        JSONArray spotListArray = jsonObjectData.optJSONArray("recommend_spot_list");
                        if (spotListArray != null) {
                            for (int i = 0; i < spotListArray.length(); i++) {
                                JSONObject subObject = spotListArray.optJSONObject(i);
                                NetSpot spot = new NetSpot();
                                spot.setCoverImage(subObject.optString("cover_image"));
                                spot.setShareUrl(subObject.optString("share_url"));
                                spot.setSpotId(subObject.optLong("spot_id"));
                                spot.setText(subObject.optString("text"));
                                spot.setIndexTitle(subObject.optString("index_title"));
                                spot.setIndexCover(subObject.optString("index_cover"));
                                spot.setLocationAlias(subObject.optString("location_alias"));
                                JSONObject regionObject = subObject.optJSONObject("region");
                                if (regionObject != null) {
                                    SpotCenterBean centerBean = new SpotCenterBean();
                                    centerBean.setCenterArea(regionObject.optString("primary"));
                                    centerBean.setSecondary(regionObject.optString("secondary"));
                                    spot.setSpotCenterBean(centerBean);
                                }
                                spot.setNetUser(BeanFactory.parseUserObject(subObject.optJSONObject("user")));
                                spot.setSpotPoiBean(BeanFactory.parsePoiSimple(subObject.optString("poi")));
                                spots.add(spot);
                            }
                            spotList.setSpots(spots);
                        }
                        spotList.hasMore = isMore;
                    }
                } else {
                    jsonObject.optString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return spotList;
    }
}
