/*
 * Shows the user's destination search history and a set of hot countries as tappable chips in two
 * flow layouts, and opens the search result screen for a tapped chip. History is read from
 * HomePageSearchHistoryPreferences and drawn when the view is created, while hot countries arrive
 * later through refershData. Keys searched elsewhere reach onDataChanged through
 * SearchProductObservable while the fragment is attached; they are added to the history and the
 * history chips are redrawn.
 */
package com.oblarel.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.DestinationHotCountry;
import com.oblarel.observer.Observer;
import com.oblarel.observer.observable.SearchProductObservable;
import com.oblarel.sharepreferences.HomePageSearchHistoryPreferences;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.FlowLayout;
import com.oblarel.view.customview.ImageTextView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class DestinationSearchFragment extends BaseFragment implements Observer{
    private View rootView;
    private ScrollView scrollView;

    /**
     * Shared by every chip: a hot-country tag searches its name without touching history, while a
     * string tag is a history entry, so it is added to history again and the chips are redrawn
     * before the search opens. A tag of any other type searches the empty keyword.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Clicks arriving after the fragment is detached are ignored.
            if (getActivity() == null) {
                return;
            }
            String keyword = "";
            if (v.getTag() instanceof DestinationHotCountry) {
                keyword = ((DestinationHotCountry) v.getTag()).getName();
            } else if (v.getTag() instanceof String) {
                keyword = (String) v.getTag();
                HomePageSearchHistoryPreferences.getInstance(getActivity()).addDestinationKey(keyword);
                refreshHistory();
            }
            DestinationSearchResultActivity.start(keyword, getActivity());
            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.destation_list_fragment, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // Must be set before populateHistory runs, since it looks up its views through this field.
        this.rootView = rootView;

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.ll_container);
        linearLayout.setBackgroundResource(R.color.color_fbfbfb);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        populateHistory();

        // A touch down on the scroll area hides the soft keyboard; returning false keeps normal
        // scrolling.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getActivity() != null) {
                        Utility.hideInput(getActivity());
                    }
                }
                return false;
            }
        });
    }

    /**
     * Does nothing while detached. Old chips are removed before the null check, so a null list
     * empties the chips but leaves the section's visibility unchanged; an empty list hides the
     * section.
     */
    private void populateHotCountries(View rootView, List<DestinationHotCountry> hotCountries) {
        if (getActivity() == null) {
            return;
        }
        FlowLayout flowLayout = (FlowLayout) rootView.findViewById(R.id.fl_native_des);
        TextView title = (TextView) rootView.findViewById(R.id.tv_title_native_des);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_native_des);

        flowLayout.removeAllViews();

        if (hotCountries == null) {
            return;
        }

        int count = hotCountries.size();

        if (count > 0) {
            linearLayout.setVisibility(View.VISIBLE);
            title.setText(getActivity().getString(R.string.destination_hot_search));
            for (int i = 0; i < count; i++) {
                RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_page_search_item_ceil, null);
                ImageTextView itemView = (ImageTextView)view.findViewById(R.id.it_scene);
                itemView.setText(hotCountries.get(i).getName());
                itemView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 12);
                itemView.setTextColor(R.color.color_b0b0b0);
                // The country object itself is the tag, which the click listener uses to tell
                // these chips from history ones.
                itemView.setTag(hotCountries.get(i));
                itemView.setOnClickListener(clickListener);
                flowLayout.addView(view);
            }
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Does nothing while detached; otherwise rebuilds all history chips from preferences, hiding
     * the section when history is empty.
     */
    private void populateHistory() {
        if (getActivity() == null) {
            return;
        }
        FlowLayout flowLayout = (FlowLayout) rootView.findViewById(R.id.fl_history);
        LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.linear_layout_history);
        List<String> history = HomePageSearchHistoryPreferences.getInstance(getActivity()).getDestinationHistory();
        flowLayout.removeAllViews();
        int count = history.size();
        if (count > 0) {
            linearLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < count; i++) {
                String destination = history.get(i);
                // Only the label is cut to 10 characters; the tag keeps the full entry, so a
                // 14-character entry shows its first 10 characters but a tap searches all 14.
                if (destination.length() > 10) {
                    destination = destination.substring(0, 10);
                }
                RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_page_search_item_ceil, null);
                ImageTextView itemView = (ImageTextView)view.findViewById(R.id.it_scene);
                itemView.setText(destination);
                itemView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 12);
                itemView.setTextColor(R.color.color_b0b0b0);
                itemView.setTag(history.get(i));
                itemView.setOnClickListener(clickListener);
                flowLayout.addView(view);
            }
        } else {
            linearLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the hot-country section of the view created in onCreateView.
     */
    public void refershData(List<DestinationHotCountry> hotCountries) {
        populateHotCountries(rootView, hotCountries);
    }

    public void refreshHistory() {
        populateHistory();
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // Registered on attach and removed in onDetach(), so keys are recorded only while the fragment is
        // attached.
        SearchProductObservable.getInstance().registerObserver(this);
    };

    @Override
    public void onDetach() {
        super.onDetach();
        SearchProductObservable.getInstance().removeObserver(this);
    }

    /**
     * Only string payloads are recorded; clazz is not checked, and other payload types are
     * ignored.
     */
    @Override
    public void onDataChanged(Class<?> clazz, Object data) {
        if (data instanceof String) {
            String key = (String)data;
            HomePageSearchHistoryPreferences.getInstance(getActivity()).addDestinationKey(key);
            refreshHistory();
        }
    }
}
