/*
 * Shows the user's search history and up to two groups of featured destinations as tappable chips
 * in FlowLayouts. History is read from HomePageSearchHistoryPreferences when the views are built
 * and again after each new term, whether from tapping a history chip or from a String sent by
 * SearchObservable. The fragment registers with SearchObservable in onAttach and leaves in
 * onDetach. Destination groups come from outside through setSearchData, which renders into
 * rootView, so onCreateView must have run first. The click listener routes each tap on its tag
 * type: a SearchDataItem opens a web page, a POI detail or a spot screen, and a String runs a
 * search again.
 */
package com.oblarel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.oblarel.net.bean.NetDestinationSearchData;
import com.oblarel.observer.Observer;
import com.oblarel.observer.observable.SearchObservable;
import com.oblarel.sharepreferences.HomePageSearchHistoryPreferences;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.FlowLayout;
import com.oblarel.view.customview.ImageTextView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class FeaturedDestinationPlaceListFragment extends BaseFragment implements Observer{

    private List<NetDestinationSearchData> searchData;
    private ScrollView scrollView;
    private int searchType;
    private View rootView;


	/**
	 * Shared by every chip; the tag set when the chip was built decides the target screen.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			if (getActivity() != null) {
				Intent mIntent = new Intent();
				String labelStr = "";
				if (v.getTag() instanceof NetDestinationSearchData.SearchDataItem) {
					NetDestinationSearchData.SearchDataItem data = (NetDestinationSearchData.SearchDataItem) v
							.getTag();
					labelStr = data.name;
					// An item with an empty id has no place to open, so its url is loaded in
					// WebViewActivity with JavaScript loading requested.
					if (data.id.isEmpty()) {
						mIntent.setClass(getActivity(), WebViewActivity.class);
						mIntent.putExtra("isLoadJS", true);
						mIntent.putExtra("url", data.url);
					} else {
                        // Type "5" opens the POI detail screen with type and id only; any other
                        // type opens SpotActivity, which also gets the name for its title.
                        if (data.type.equals("5")) {
                            mIntent.setClass(getActivity(),DestinationPoiDetailActivity.class);
                            mIntent.putExtra("type", "" + data.type);
                            mIntent.putExtra("id", "" + data.id);
                        } else {
							mIntent.setClass(getActivity(), SpotActivity.class);
							mIntent.putExtra("name", data.name);
							mIntent.putExtra("type", data.type);
							mIntent.putExtra("id", data.id);
						}
					}
					startActivity(mIntent);
				} else if (v.getTag() instanceof String) {
					labelStr = (String) v.getTag();
					mIntent.setClass(getActivity(), SearchSpotActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mIntent.putExtra("KEY", labelStr);
					startActivity(mIntent);

					// 保存搜索历史
					HomePageSearchHistoryPreferences.getInstance(getActivity()).add(labelStr);
					reloadHistory();
				}
				// The slide-in animation applies to whichever activity was just started.
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);

				// searchType comes from setSearchData; 1 logs the image-view event, and any other
				// value logs the edit-text event.
				if (searchType == 1) {
					TCAgent.onEvent(getActivity(), getString(R.string.talking_data_destination_search_imageview_item_open),
							labelStr);
				} else {
					TCAgent.onEvent(getActivity(), getString(R.string.talking_data_destination_search_edittext_item_open),
							labelStr);
				}

				// Sent for every tap, on history and destination chips alike, in addition to the
				// event above.
				TCAgent.onEvent(getActivity(), getString(R.string.talking_data_spot_refer), getString(R.string.talking_data_spot_from_destination_hot));
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.destation_list_fragment, container, false);
        // initViews sets rootView before the view is returned, so later calls to setSearchData,
        // reloadHistory or scrollToTop have views to work on.
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        rootView = root;
        scrollView = (ScrollView)root.findViewById(R.id.scroll_view);
        showHistory();

		// A touch-down anywhere in the scroll area hides the soft keyboard. Returning false leaves
		// the scroll view to handle the gesture as usual.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && getActivity() != null) {
                    Utility.hideInput(getActivity());
                }
                return false;
            }
        });
    }

    private void renderDestinations(View root) {
        // Skipped while detached, because inflating chips needs the activity as context.
        if (isAdded() && getActivity() != null) {
            FlowLayout chinaHotFl = (FlowLayout) root.findViewById(R.id.fl_global_des);
            TextView hotChinaSpotTitle = (TextView) root.findViewById(R.id.tv_title_global_des);
            LinearLayout hotChinaLayout = (LinearLayout) root.findViewById(R.id.linear_layout_global_des);
            FlowLayout globFl = (FlowLayout) root.findViewById(R.id.fl_native_des);
            TextView hotAboardSpotTitle = (TextView) root.findViewById(R.id.tv_title_native_des);
            LinearLayout hotAboardLayout = (LinearLayout) root.findViewById(R.id.linear_layout_native_des);

            RelativeLayout iter;
            ImageTextView it;
            List<NetDestinationSearchData.SearchDataItem> data;
            // Both flows are cleared first so that repeated setSearchData calls replace the chips
            // rather than add to them.
            chinaHotFl.removeAllViews();
            globFl.removeAllViews();
            // A null list leaves both flows empty and their sections' visibility unchanged. Entry
            // 0 fills the fl_global_des group and entry 1 the fl_native_des group; any further
            // entries are not shown.
            if (searchData != null) {
                int count = searchData.size();
                if (count > 0) {
                    NetDestinationSearchData searchDataItem = searchData.get(0);
                    data = searchDataItem.searchDataItems;
                    hotChinaSpotTitle.setText(searchDataItem.title);
                    int itemCount = data.size();
                    if (itemCount > 0) {
                        hotChinaLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < itemCount; i++) {
                            iter = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_page_search_item_ceil, null);
                            it = (ImageTextView) iter.findViewById(R.id.it_scene);
                            it.setText(data.get(i).name);
                            it.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 12);
                            it.setTextColor(R.color.color_b0b0b0);
                            // The item itself becomes the tag, so itemClickListener can read its
                            // id, type, name and url.
                            it.setTag(data.get(i));
                            it.setOnClickListener(itemClickListener);
                            chinaHotFl.addView(iter);
                        }
                    } else {
                        hotChinaLayout.setVisibility(View.GONE);
                    }
                }
                if (count > 1) {
                    NetDestinationSearchData searchDataItem1 = searchData.get(1);
                    hotAboardSpotTitle.setText(searchDataItem1.title);
                    data = searchDataItem1.searchDataItems;
                    int itemCount = data.size();
                    if (itemCount > 0) {
                        hotAboardLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < itemCount; i++) {
                            iter = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_page_search_item_ceil, null);
                            it = (ImageTextView) iter.findViewById(R.id.it_scene);
                            it.setText(data.get(i).name);
                            it.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 12);
                            it.setTextColor(R.color.color_b0b0b0);
                            it.setTag(data.get(i));
                            it.setOnClickListener(itemClickListener);
                            globFl.addView(iter);
                        }
                    } else {
                        hotAboardLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void showHistory(){
        if (isAdded() && getActivity() != null) {
            FlowLayout historyFl = (FlowLayout)rootView.findViewById(R.id.fl_history);
            LinearLayout historyLayout = (LinearLayout)rootView.findViewById(R.id.linear_layout_history);

            RelativeLayout iter;
            ImageTextView it;
            List<String> data;
            // Rebuilt from the stored history on every call, so the shown chips always match the
            // preferences.
            data = HomePageSearchHistoryPreferences.getInstance(getActivity()).getSearchHistory();
            historyFl.removeAllViews();
            int count = data.size();
            if (count > 0) {
                historyLayout.setVisibility(View.VISIBLE);
                String displayStr;
                for (int i = 0; i < count; i++) {
                    displayStr = data.get(i);
                    // Only the first 10 characters are displayed, so a 14-character term shows 10.
                    // The tag keeps the full term, and a tap searches for all of it.
                    if (displayStr.length() > 10) {
                        displayStr = displayStr.substring(0, 10);
                    }
                    iter = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_page_search_item_ceil, null);
                    it = (ImageTextView) iter.findViewById(R.id.it_scene);
                    it.setText(displayStr);
                    it.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 12);
                    it.setTextColor(R.color.color_b0b0b0);
                    it.setTag(data.get(i));
                    it.setOnClickListener(itemClickListener);
                    historyFl.addView(iter);
                }
            } else {
                // The whole history section is hidden when nothing has been stored.
                historyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the groups and the type used for analytics, then renders at once into the views built
     * in onCreateView.
     */
    public void setSearchData(int type, List<NetDestinationSearchData> data) {
        this.searchData = data;
        this.searchType = type;
        renderDestinations(rootView);
    }

    public void reloadHistory() {
        showHistory();
    }

    /**
     * Needs scrollView, which exists only after onCreateView.
     */
    public void scrollToTop(){
        scrollView.smoothScrollTo(0, 0);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers only while attached, so the shared SearchObservable does not keep notifying a
		// detached fragment.
		SearchObservable.getInstance().registerObserver(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		SearchObservable.getInstance().removeObserver(this);
	}

	@Override
	public void onDataChanged(Class<?> clazz, Object data) {
		// Only String payloads are treated as search terms to record; any other data is ignored.
		if (data instanceof String) {
			String str = (String) data;
			HomePageSearchHistoryPreferences.getInstance(getActivity()).add(str);
			reloadHistory();
		}
	}
}
