/*
 * Lists the places of one journey day, each row showing a place name and, when it has POIs, a
 * nested list of them behind an arrow that expands or collapses it. The expanded state lives in
 * each NetPois.hasMore flag: false means expanded, true means collapsed. An arrow click flips that
 * flag for the row named by its tag and asks the outer journey adapter to redraw, which rebinds
 * these rows. Expanded rows get a fresh PoiAdapter and a nested list height sized to fit every POI
 * row.
 */
package com.oblarel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetPlace;
import com.oblarel.net.bean.NetPlaces;
import com.oblarel.net.bean.NetPois;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class CityPoiAdapter extends BaseAdapter {
    private List<NetPlaces> places;

    private Context context;

    static class ViewHolder {
        TextView cityNameView;
        ListView poiListView;
        ImageView cityArrowView;
        ImageView arrowView;
        RelativeLayout cityInfoLayout;
        ImageView shadowView;
    }

    /**
     * One holder field reused by every getView call; it only refers to the row being bound during
     * that call.
     */
    private ViewHolder holder;

    /**
     * Outer adapter notified after a toggle, so the whole journey list is rebound.
     */
    private JourneyLineActivity.JourneyLineAdapter journeyAdapter;

    private int dayIndex;
    private NetDay day;

    /**
     * The row position is appended to these prefixes to form view tags, e.g. "btnArrow2" for row
     * 2.
     */
    public final String arrowTagPrefix = "btnArrow";
    public final String cityTagPrefix = "city";

    public CityPoiAdapter(List<NetPlaces> netPlaces, Context context,
                          JourneyLineActivity.JourneyLineAdapter adapter,
                          NetDay netDay, int i) {
        places = netPlaces;
        this.context = context;
        journeyAdapter = adapter;
        day = netDay;
        dayIndex = i;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return places != null ? places.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Always null, and getItemId always 0; getView reads places by position directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.city_poi_item_listview, null);
            holder = new ViewHolder();
            holder.cityNameView = (TextView) convertView.findViewById(R.id.tvCityName);
            holder.poiListView = (ListView) convertView.findViewById(R.id.lvPoiInfo);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.ibArrow);
            holder.cityArrowView = (ImageView) convertView.findViewById(R.id.ibCityArrow);
            holder.cityInfoLayout = (RelativeLayout) convertView.findViewById(R.id.rlCityInfo);
            holder.shadowView = (ImageView) convertView.findViewById(R.id.bg_3d_shadow);
            convertView.setTag(holder);

            // Attached once per new row view; because the tag below is rewritten on every bind, a
            // recycled row reports its current position.
            holder.arrowView.setOnClickListener(arrowClickListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.arrowView.setTag(arrowTagPrefix + position);
        holder.cityInfoLayout.setTag(cityTagPrefix + position);
        NetPlace place = places.get(position).netPlace;
        holder.cityNameView.setText(place.name);

        NetPois netPois = places.get(position).netPois;

        // A row with no POIs hides the toggle arrow, list and shadow and shows the plain city
        // arrow instead.
        if (netPois.pois != null && netPois.pois.size() > 0) {
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.cityArrowView.setVisibility(View.GONE);
            // hasMore false is the expanded state: up arrow and a visible list.
            if (!netPois.hasMore) {
                holder.arrowView.setBackgroundResource(R.drawable.btn_arrow_up);

                holder.poiListView.setVisibility(View.VISIBLE);
                holder.shadowView.setVisibility(View.VISIBLE);
                PoiAdapter adapter = new PoiAdapter(netPois.pois, context, day, dayIndex);
                holder.poiListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Each POI row is inflated and measured with unspecified specs, then dividers are
                // added; three 120 px rows with a 2 px divider give 360 + 2 × 2 = 364 px.
                int totalHeight = 0;
                int size = adapter.getCount();
                for (int i = 0; i < size; i++) {
                    View item = adapter.getView(i, null, holder.poiListView);
                    item.measure(0, 0);
                    totalHeight += item.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = holder.poiListView.getLayoutParams();
                params.height = totalHeight + (holder.poiListView.getDividerHeight() * (adapter.getCount() - 1));
                holder.poiListView.setLayoutParams(params);
            } else {
                // Collapsed: list hidden and down arrow shown.
                holder.poiListView.setVisibility(View.GONE);
                holder.arrowView.setBackgroundResource(R.drawable.btn_arrow_down);
            }
        } else {
            holder.poiListView.setVisibility(View.GONE);
            holder.shadowView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
            holder.cityArrowView.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    private View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // Stripping the prefix leaves the row number, so "btnArrow3" gives index 3.
            String tag = view.getTag().toString().replaceAll(arrowTagPrefix, "");
            int index = Integer.valueOf(tag);
            // Flips the flag; the redraw below applies the new state.
            if (places.get(index).netPois.hasMore) {
                places.get(index).netPois.hasMore = false;
            } else {
                places.get(index).netPois.hasMore = true;
            }
            journeyAdapter.notifyDataSetChanged();
        }
    };
}
