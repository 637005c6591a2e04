/*
 * Builds a cover page for one day of a trip preview from the SpotPreviewDay passed in the
 * arguments under "day". It shows the day's formatted time, a source line with part of its text
 * enlarged, and a vertical list of at most three locations, each preceded by a column of dots,
 * with a closing dot column after the last location. The lifecycle overrides pass each event on to
 * the VdsAgent analytics agent after the framework call.
 */
package com.oblarel.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.SpotPreviewDay;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Instrumented
public class PreviewCoverFragment extends Fragment {

    private SpotPreviewDay spotDay;
    private ImageView weatherIcon;
    private TextView timeView;
    private LinearLayout poiListLayout;

    /**
     * spotDay stays null when the bundle is null or lacks "day", yet onCreateView reads it without a
     * check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            spotDay = bundle.getParcelable("day");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_cover, container, false);
        weatherIcon = (ImageView) view.findViewById(R.id.iv_preview_cover_weather_icon);
        timeView = (TextView) view.findViewById(R.id.tv_preview_cover_time);
        // spotDay must be present here; onCreate leaves it null when the arguments lack "day".
        timeView.setText(Utility.formatDateTime(spotDay.getDayTimestamp()));
        TextView tripFrom = (TextView) view.findViewById(R.id.tv_preview_cover_trip_from);

        SpannableString ss = new SpannableString("来自面包旅行游记");
        // Enlarges characters 2 to 5 (the end index 6 is exclusive); AbsoluteSizeSpan with an int
        // takes pixels, so 16 dp is converted first.
        ss.setSpan(new AbsoluteSizeSpan(Utility.dipToPx(getActivity(), 16.0F)),2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tripFrom.setText(ss);

        poiListLayout = (LinearLayout) view.findViewById(R.id.layout_preview_cover_poilist);
        List<String> locations = spotDay.getLocations();
        if (locations != null && !locations.isEmpty()) {
            // Reverses a copy of the list, then keeps the first three. Example: [A,B,C,D,E] becomes
            // [E,D,C,B,A], then [E,D,C].
            locations = new ArrayList<String>(locations);
            Collections.reverse(locations);
            if (locations.size() > 3) {
                locations = locations.subList(0, 3);
            }
            // Only the first marker uses light dots, and the last location also gets a light
            // column after it. Example: three locations give light, loc 1, dark, loc 2, dark, loc
            // 3, light; one location gives light, loc, light.
            for (int i = 0; i < locations.size(); i++) {
                if (i == 0) {
                    poiListLayout.addView(createDotsLight());
                } else {
                    poiListLayout.addView(createDotsDark());
                }

                TextView tv = new TextView(getActivity());
                tv.setText(locations.get(i));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                tv.setTextColor(getActivity().getResources().getColor(R.color.color_99ffffff));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margins, like the 20-by-20 dot size and 16 gap below, are raw pixels, not
                // dp.
                lp.setMargins(0, 10, 0, 10);
                tv.setLayoutParams(lp);
                poiListLayout.addView(tv);
                if (i == locations.size() - 1) {
                    poiListLayout.addView(createDotsLight());
                }
            }
        }

        return view;
    }

    /**
     * A vertical column of three dots of the first drawable; createDotsDark builds the same column
     * with the second drawable.
     */
    private View createDotsLight() {
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(R.drawable.img_point_cover1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.setMargins(0, 0, 0, 16);
            iv.setLayoutParams(lp);
            ll.addView(iv);

        }
        return ll;
    }

    private View createDotsDark() {
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(R.drawable.img_point_cover2);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.setMargins(0, 0, 0, 16);
            iv.setLayoutParams(lp);
            ll.addView(iv);

        }
        return ll;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }
}
