/*
 * Loads a paged list of live videos into a recycler list. When the activity is created it reads
 * the last known location, builds the request URL with lat and lng query parameters when a
 * location exists, and passes it with a parser to the base class's requestData, with the paging
 * key "start". The parser turns each response body into adapter items plus a next-start token, and
 * that token decides whether more pages exist.
 */
package com.oblarel.view;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.oblarel.location.ILocationCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.bean.NetBase;
import com.oblarel.net.bean.NetVideoLive;
import com.oblarel.net.bean.NetVideoLives;
import com.oblarel.view.adapter.HotActivityLiveAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotActivityLiveFragment extends BaseRecyclerFragment {
    private HotActivityLiveAdapter liveAdapter;
    private ILocationCenter locationCenter;

    /**
     * The fragment gets an empty arguments bundle; nothing is read from it.
     */
    public static HotActivityLiveFragment newInstance() {
        Bundle args = new Bundle();
        HotActivityLiveFragment fragment = new HotActivityLiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        liveAdapter = new HotActivityLiveAdapter(getActivity());
        return liveAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        locationCenter = LocationCenter.getInstance(getActivity().getApplicationContext());
        super.onActivityCreated(savedInstanceState);
        // A null location leaves the URL without a query string, so the list is requested without
        // coordinates.
        Location location = locationCenter.getLocation();
        StringBuilder url = new StringBuilder("http://api.travel.example/hunter/videos/");
        if (location != null) {
            url.append("?");
            url.append("lat=" + location.getLatitude());
            url.append("&lng=" + location.getLongitude());
        }
        requestData(RecyclerRequest.Builder.createWithRecyclerParser(url.toString(), new
                HotActivityLiveFragment.DataParser()).setNextStartKey2("start").build());
    }

    /**
     * Reads data.next_start from the raw body; org.json throws JSONException when data or
     * next_start is absent, and the parser catches that and keeps its "-1" default.
     */
    private String parseNextStart(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject data = root.getJSONObject("data");
        if(data != null){
            return data.getString("next_start");
        }else{
            return "-1";
        }
    }

    /**
     * Returns an empty list, never null, when the response has no data or no video lives;
     * otherwise wraps each entry, in order, as one adapter item.
     */
    private static List<BaseRecyclerAdapter.IItemDataType> buildItems(NetBase<NetVideoLives> netContainer) {
        List<BaseRecyclerAdapter.IItemDataType> items = new ArrayList<>();
        if (netContainer.getData() != null) {
            List<NetVideoLive> netLiveItems = netContainer.getData().getVideoLives();
            if (netLiveItems != null && !netLiveItems.isEmpty()) {
                for (NetVideoLive item : netLiveItems) {
                    items.add(new HotActivityLiveAdapter.VideoLiveItem(item));
                }
            }
        }
        return items;
    }

    class DataParser implements IRecyclerParser {
        @Override
        public RecyclerData parseRecycler(String data) {
            // fastjson maps the body into the typed container for the items, while the same string
            // is parsed again with org.json only to read the token.
            NetBase<NetVideoLives> netBase = JSON.parseObject(data, new TypeReference<NetBase<NetVideoLives>>() {});
            String nextStart = "-1";
            boolean hasMore = false;

            try {
                nextStart = parseNextStart(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // More pages exist only for a non-empty token other than "-1" or the text "null"; e.g.
            // {"data":{"next_start":"20"}} gives hasMore true, while a body without next_start
            // keeps "-1" and gives false.
            hasMore = !("-1".equals(nextStart)) && !TextUtils.isEmpty(nextStart) && !"null".equals(nextStart);

            return new RecyclerData(buildItems(netBase), nextStart, hasMore);
        }
    }


}
