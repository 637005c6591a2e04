/*
 * Slide-in side panel that lists a trip's stops grouped by day, built from a TripNew by setTrip
 * and shown through a SpotCatelogAdapter. setTrip flattens the days into header rows (type 0) and
 * stop rows (type 1), hands them to the adapter and slides the panel in. Tapping a row reports its
 * spot id to the listener passed with the trip, then slides the panel out. Tapping the mask view
 * or the close icon also hides it, and hide and show only animate when the visibility actually
 * changes.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblarel.R;
import com.oblarel.bean.SpotCatelog;
import com.oblarel.bean.SpotList;
import com.oblarel.bean.TripNew;
import com.oblarel.utility.ISODateUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.SpotCatelogAdapter;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class SpotCatelogView extends FrameLayout{
    private ListView catelogList;
    private SpotCatelogAdapter adapter;
    private OnSpotCagelogItemClickListener itemClickListener;
    private View catelogMask;
    private ImageView closeButton;

    public SpotCatelogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpotCatelogView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added explicitly, so the layout's root becomes
        // the single child of this FrameLayout and the findViewById calls below search inside it.
        View contentView = inflater.inflate(R.layout.spot_catelog_view, this, false);
        addView(contentView);

        catelogList = (ListView) findViewById(R.id.listview_catelog);
        catelogMask = findViewById(R.id.view_catelog);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        adapter = new SpotCatelogAdapter(context);
        catelogList.setAdapter(adapter);

        bindListeners();
    }

    private void bindListeners() {
        catelogMask.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hide();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hide();
            }
        });

        catelogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Without a listener a tap only closes the panel. The row type picks the flag: 0
                // (a day header or the end row) reports true, 1 (a stop) reports false, and any
                // other type reports nothing.
                if (itemClickListener != null) {
                    SpotCatelog catelog = adapter.getCatelog(position);
                    if (catelog.getType() == 0) {
                        itemClickListener.onSpotSelected(catelog.getSpotId(), true);
                    } else if (catelog.getType() == 1) {
                        itemClickListener.onSpotSelected(catelog.getSpotId(), false);
                    }

                }
                hide();
            }
        });
    }

    public void hide() {
        // The guard keeps a repeated hide from replaying the exit animation on a view that is
        // already gone.
        if (this.getVisibility() == View.VISIBLE) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_exit));
            setVisibility(View.GONE);
        }
    }

    public void show() {
        if (this.getVisibility() != View.VISIBLE) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_in));
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null trip is ignored entirely, so the previous listener and rows stay in place.
     */
    public void setTrip(TripNew trip, OnSpotCagelogItemClickListener listener) {
        if (trip == null) {
            return;
        }

        this.itemClickListener = listener;
        List<SpotCatelog> items = new ArrayList<>();

        List<TripNew.DayList> dayList = trip.getDayList();
        if (dayList != null) {
            long firstDayValue;
            String formatDayValue;
            for (TripNew.DayList day : dayList) {
                List<SpotList> spotList = day.getSpotList();
                // The date is parsed once per day, and the header row reuses the id of that day's
                // first stop, so selecting a header points at its first stop.
                firstDayValue = ISODateUtils.parse(day.getDay()).getTime();
                if (spotList != null) {
                    for (int i = 0; i < spotList.size(); i++) {
                        SpotList spot = spotList.get(i);
                        Logger.d("test", "spotid = " +spot.getSpotId());
                        // Only the first stop of a day adds the header, so a day with no stops
                        // adds no rows at all. A day with three stops yields four rows: one
                        // header, then three stop rows titled by Utility.getStoryTitle.
                        if (i == 0) {
                            String weekday = Utility.getWeekdayShort(firstDayValue);
                            String date = Utility.formatWithPattern(firstDayValue, "yyyy.MM.dd");
                            formatDayValue = weekday + " " + date;
                            items.add(new SpotCatelog(0, formatDayValue, spot.getSpotId()));
                        }
                        items.add(new SpotCatelog(1, Utility.getStoryTitle(getContext(), spot), spot.getSpotId()));
                    }
                }
            }
        }

        // show view
        if (items.size() > 0) {
            // A closing type 0 row with an empty spot id ends the list; tapping it reports an
            // empty id with isDayBar true.
            items.add(new SpotCatelog(0, getContext().getString(R.string.the_end), ""));
            show();
            Utility.hideStatusUnderSDK21(this.getRootView());
            adapter.setItems(items);
        } else {
            // With nothing to list, the panel is hidden without the exit animation and the adapter
            // keeps whatever rows it had.
            setVisibility(GONE);
        }
    }

    /**
     * isDayBar is true for header and end rows and false for stop rows.
     */
    public interface OnSpotCagelogItemClickListener {
        void onSpotSelected(String spotId, boolean isDayBar);
    }
}
