/*
 * Shows a list of countries or regions read from parcelled city data, under a header of hot-city
 * tags, and returns the picked city name to the hosting activity as its result before finishing
 * it. newInstance stores the data and a home-city flag in the arguments, and onCreateView reads
 * them back before it builds the header and the adapter. Each row can expand into sub-city tags.
 * changeListData swaps the list for flat city rows, and showCountryList restores the country rows.
 * The isHomeCity and isFiltered flags are shared with CityAdapter and decide whether a row expands
 * or selects itself when tapped.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.CityHunterMetaCityData;
import com.oblarel.net.bean.CityHunterMetaCountry;
import com.oblarel.net.bean.CityWithStyle;
import com.oblarel.utility.Logger;
import com.oblarel.view.customview.FlowLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class CityFilterFragment extends Fragment {

    private ListView listView;

    private RelativeLayout headerLayout;

    private LinearLayout hotCitysLayout;

    private TextView allCityView;

    /**
     * Set only through newInstance or the setter and not kept in the arguments bundle, so it can
     * be null. Both selection paths check it before use.
     */
    private CityFragmentCallback callback;

    private CityAdapter adapter;

    /**
     * Set to true by changeListData and to false by showCountryList. While it is true, getView
     * never shows sub-city tags, so every row selects itself.
     */
    private boolean isFiltered;

    /**
     * Read from the arguments. It picks the header texts, stops setData from adding the extra
     * first sub-city entry, and makes every row select itself on tap.
     */
    private boolean isHomeCity;

    /**
     * Replaced in loadArguments with the list from cityData, so the empty list here only stands
     * until the view is created.
     */
    private ArrayList<CityHunterMetaCountry> countries = new ArrayList<>();

    private CityHunterMetaCityData cityData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The callback is held on the instance. The data and the flag go into the arguments under the
     * keys that loadArguments reads.
     */
    public static CityFilterFragment newInstance(CityHunterMetaCityData data, boolean isHome, CityFragmentCallback fragmentCallback) {
        CityFilterFragment fragment = new CityFilterFragment();
        fragment.setCityFragmentCallback(fragmentCallback);
        Bundle args = new Bundle();
        args.putParcelable("meta_city_data", data);
        args.putBoolean("is_home_city", isHome);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.city_filter_fragment, container, false);
        // Must run before the header is built, because the title texts depend on isHomeCity and
        // the hot-city loop depends on cityData.
        loadArguments();

        listView = view.findViewById(R.id.lvCity);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerContentView = layoutInflater.inflate(R.layout.cityhunter_city_filter_header, null);

        headerLayout = headerContentView.findViewById(R.id.rlCityHeader);
        allCityView = headerContentView.findViewById(R.id.tvAllCity);
        hotCitysLayout = headerContentView.findViewById(R.id.llHotCitys);

        View hotCitysView = LayoutInflater.from(getActivity()).inflate(R.layout.cityhunter_city_filter_hotcitys, null);
        TextView tvCitysTitle = hotCitysView.findViewById(R.id.tvHotCityTitle);
        FlowLayout hotCitysFlowLayout = hotCitysView.findViewById(R.id.flHotCitys);
        tvCitysTitle.setText(isHomeCity ? getString(R.string.tv_internal_tag) : getString(R.string.tv_foreign_city));
        tvCitysTitle.setTextColor(Color.WHITE);
        tvCitysTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        allCityView.setText(getString(isHomeCity ? R.string.tv_all_city : R.string.tv_all_arare));
        allCityView.setTextColor(Color.WHITE);
        allCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Adds one tag view per hot city. The CityWithStyle itself is stored as the view's tag so
        // that hotCityClickListener can read the name back on click.
        for (int i = 0; i < cityData.getHotCityList().size(); i++) {
            String city = cityData.getHotCityList().get(i).getName();
            TextView tagItemView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.cityhunter_tag_item, null);
            tagItemView.setText(city);
            hotCitysFlowLayout.addView(tagItemView);
            tagItemView.setOnClickListener(hotCityClickListener);
            tagItemView.setTag(cityData.getHotCityList().get(i));
        }

        hotCitysLayout.addView(hotCitysView);
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        listView.addHeaderView(headerContentView);

        listView.addFooterView(new View(getActivity()));

        adapter = new CityAdapter();

        // The list starts with country rows. isFiltered is still false here, so those rows can
        // expand.
        adapter.setData(buildCountryItems(countries));

        listView.setAdapter(adapter);

        setupPlaceholder();

        return view;
    }


    /**
     * Produces the same result as chooseCity, but first logs a hot-city event with the city's
     * name.
     */
    private View.OnClickListener hotCityClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            CityWithStyle city = (CityWithStyle) v.getTag();
            //选择目的地热门城市埋点
            TCAgent.onEvent(getActivity(), "CHList-City-HotCity", city.getName());
            Intent intent = new Intent();
            intent.putExtra("key_choose_cityname", city.getName());
            if (callback != null) {
                callback.onCitySelected();
                intent.putExtra("key_which_tab", callback.getTabIndex());
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    };


    /**
     * Builds one row per country, with the country name as the title and its children copied into
     * subCities. A country with null or empty children gets a row with an empty subCities list,
     * which getView treats as directly selectable. For example, A with children x and y, plus B
     * with none, gives two rows: A [x, y] and B [].
     */
    private ArrayList<AdapterData> buildCountryItems(@NonNull ArrayList<CityHunterMetaCountry> countries) {
        ArrayList<AdapterData> result = new ArrayList<>();
        for (int i = 0; i < countries.size(); i++) {
            CityHunterMetaCountry country = countries.get(i);
            AdapterData item = new AdapterData();
            item.cityName = country.getName();
            if (country.getChildren() == null || country.getChildren().isEmpty()) {
                result.add(item);
                continue;
            }
            for (int j = 0; j < country.getChildren().size(); j++) {
                item.subCities.add(country.getChildren().get(j));
            }
            result.add(item);
        }
        return result;

    }

    /**
     * Assumes the arguments are present and hold non-null city data. Both of these are set by
     * newInstance.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        cityData = args.getParcelable("meta_city_data");
        countries = cityData.getAllCityList();
        isHomeCity = args.getBoolean("is_home_city");
    }

    /**
     * Puts the name in the result intent. The tab index is added only when a callback is set, and
     * the callback is notified first. Then the activity's result is set and the activity finishes.
     */
    private void chooseCity(CityWithStyle city) {
        Intent intent = new Intent();
        intent.putExtra("key_choose_cityname", city.getName());
        if (callback != null) {
            callback.onCitySelected();
            intent.putExtra("key_which_tab", callback.getTabIndex());
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds flat rows with only a name and no sub-cities, so every row selects itself on tap.
     */
    private ArrayList<AdapterData> buildCityItems(@NonNull ArrayList<CityWithStyle> cities) {
        ArrayList<AdapterData> result = new ArrayList<>();
        for (int i = 0; i < cities.size(); i++) {
            AdapterData item = new AdapterData();
            item.cityName = cities.get(i).getName();
            result.add(item);
        }
        return result;
    }


    /**
     * The flag is set even if the view has not been created yet. The rows are only replaced when
     * the adapter exists.
     */
    public void changeListData(ArrayList<CityWithStyle> cityList) {
        isFiltered = true;
        if (adapter != null) {
            adapter.setData(buildCityItems(cityList));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The header exists only after onCreateView, hence the null check. The same holds for
     * showHeader.
     */
    public void hideHeader() {
        if (headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }
    }

    public void showHeader() {
        if (headerLayout != null) {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }


    public void showCountryList() {
        isFiltered = false;
        if (adapter != null) {
            // buildCountryItems creates new rows each time, so expanded states reset and setData's
            // inserted first entry does not pile up on repeated calls.
            adapter.setData(buildCountryItems(countries));
            adapter.notifyDataSetChanged();
        }
    }

    public void setCityFragmentCallback(CityFragmentCallback callback) {
        this.callback = callback;
    }

    public interface CityFragmentCallback {
        void onCitySelected();

        int getTabIndex();
    }

    /**
     * Caches the looked-up child views of a recycled row, stored as the row view's tag.
     */
    private class ViewHolder {
        private TextView title;
        private FlowLayout flowLayout;
        private TextView collipse;
        private View bottomLine;
    }

    /**
     * The model for one list row. expanded is toggled by row taps and only matters for rows that
     * have sub-cities.
     */
    class AdapterData {
        private String cityName;
        private boolean expanded;
        private List<CityWithStyle> subCities = new ArrayList<>();

        /**
         * Carries only the name, which is all that chooseCity reads.
         */
        public CityWithStyle toCityWithStyle() {
            CityWithStyle city = new CityWithStyle();
            city.setName(cityName);
            return city;
        }
    }

    private class CityAdapter extends BaseAdapter {

        private ArrayList<AdapterData> items = new ArrayList<>();

        /**
         * Copies the given rows. Outside home mode, it inserts a "全部" entry with the new style at
         * index 0 of each non-empty subCities list, so A [x, y] becomes [全部, x, y]. It changes the
         * passed rows in place, so callers must pass freshly built rows, as both callers do.
         */
        public void setData(ArrayList<AdapterData> list) {
            items.clear();
            items.addAll(list);

            if (!isHomeCity && !items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    AdapterData adapterData = items.get(i);
                    if (adapterData.subCities == null || adapterData.subCities.isEmpty()) {
                        continue;
                    }

                    CityWithStyle city = new CityWithStyle();
                    city.setName("全部");
                    city.setShowNewStyle(true);
                    adapterData.subCities.add(0, city);
                }
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because rows carry no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AdapterData data = items.get(position);
            final ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cityhunter_city_list_item, null);
                vh = new ViewHolder();
                vh.title = convertView.findViewById(R.id.tv_cityhunter_info);
                vh.collipse = convertView.findViewById(R.id.collipse);
                vh.flowLayout = convertView.findViewById(R.id.flow_layout);
                vh.bottomLine = convertView.findViewById(R.id.bottomLine);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // A row takes the collapsed branch when it has no sub-cities, in home mode, while
            // filtered, or when it is not expanded. Only an expanded country row outside home and
            // filtered mode shows its tags.
            if (data.subCities == null || data.subCities.isEmpty() || isHomeCity || isFiltered || !data.expanded) {
                vh.collipse.setVisibility(View.GONE);
                vh.flowLayout.setVisibility(View.GONE);

                // A row without sub-cities, or any row in home-city mode, selects itself on tap;
                // otherwise a row with sub-cities expands instead.
                if (data.subCities == null || data.subCities.isEmpty() || isHomeCity) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            //选择目的地埋点
                            TCAgent.onEvent(getActivity(), "CHList-City-AllCity", items.get(position).cityName);
                            chooseCity(items.get(position).toCityWithStyle());
                        }
                    });
                } else {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Marks the model as expanded and redraws, so the next getView for
                            // this row takes the expanded branch.
                            data.expanded = true;
                            notifyDataSetChanged();
                        }
                    });
                }
            } else {
                vh.collipse.setVisibility(View.VISIBLE);
                vh.flowLayout.setVisibility(View.VISIBLE);
                // A recycled row view may still hold tags from another row, so the flow layout is
                // cleared before refilling it.
                vh.flowLayout.removeAllViews();
                for (int i = 0; i < data.subCities.size(); i++) {
                    CityWithStyle city = data.subCities.get(i);
                    TextView tagItemView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.cityhunter_tag_item, null);
                    tagItemView.setText("" + city.getName());
                    vh.flowLayout.addView(tagItemView);
                    // In this branch, index 0 is always the "全部" entry that setData inserted.
                    // Tapping it selects the country itself, so for A [全部, x, y], 全部 chooses "A"
                    // and x chooses "x".
                    final int index = i;
                    final CityWithStyle cityItem = city;
                    Logger.d("home", "tvCity getView " + items.get(position).cityName);
                    tagItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            //2维列表点击埋点
                            TCAgent.onEvent(getActivity(), "CHList-City-AllCity", index == 0 ? items.get(position).cityName : cityItem.getName());
                            Logger.d("home", "tvCity on click " + items.get(position).cityName);
                            chooseCity(index == 0 ? items.get(position).toCityWithStyle() : cityItem);
                        }
                    });
                }

                // Tapping the expanded row outside its tags collapses it again.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        data.expanded = false;
                        notifyDataSetChanged();
                    }
                });
            }

            vh.title.setText(items.get(position).cityName);
            // Shows the divider on every row except the last.
            if (position < items.size() - 1) {
                vh.bottomLine.setVisibility(View.VISIBLE);
            } else {
                vh.bottomLine.setVisibility(View.GONE);
            }
            return convertView;
        }
    }


    private void setupPlaceholder() {
    }

    /**
     * This and the following overrides pass the fragment's visibility and lifecycle changes on to
     * the GrowingIO agent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}
