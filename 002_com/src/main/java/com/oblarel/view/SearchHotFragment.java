/*
 * Shows a hot-search panel: shuffled hot words in a header above a list of saved search history.
 * Each load pairs the stored history string with a network request for hot words and tags. Only
 * once both have arrived does it update the lists and choose the loading, empty or content state.
 * A FragmentHotCallback, from onAttach or setFragmentCallback, receives clicked words and history
 * changes. Order matters: onCreate reads the city, onCreateView builds views and shows loading,
 * onViewCreated calls onReady, and onActivityCreated starts the load.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblarel.R;
import com.oblarel.net.bean.HotSearchTagResult;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.CityHunterApi;
import com.oblarel.sharepreferences.HotSearchPreference;
import com.oblarel.view.adapter.HotSearchAdapter;
import com.oblarel.view.customview.FlowLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;

@Instrumented
public class SearchHotFragment extends Fragment implements ILoadLayoutController, HotSearchAdapter.CleanCallback {

    private String city;

    private HotSearchPreference preference;

    private FragmentHotCallback callback;

    /**
     * Created when the fragment object is constructed, before any lifecycle call.
     */
    private CityHunterApi cityHunterApi = ApiService.create(CityHunterApi.class);

    private View rootView;

    private RelativeLayout rootLayout;
    private RelativeLayout flowContainer;
    private ListView listView;
    private TextView hotSearchTitle;
    private FlowLayout flowLayout;

    private HotSearchAdapter adapter;

    private LoadLayoutUi loadLayoutUi;
    private ViewGroup loadContainer;

    private View headerView;

    /**
     * Both are filled from each tag result. tags is read only by the empty check in clearHistory.
     */
    private List<String> hotWords = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    /**
     * Created in onCreate and afterwards only changed in place, never reassigned, because this
     * same list object is handed to HotSearchAdapter.
     */
    private List<String> historyWords;

    /**
     * The city travels as a fragment argument under the key city and is read back in onCreate.
     */
    public static SearchHotFragment newInstance(String  city) {
        Bundle bundle = new Bundle();
        bundle.putString("city", city);
        SearchHotFragment fragment = new SearchHotFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preference = HotSearchPreference.getInstance(getActivity());
        historyWords = new ArrayList<>();
        readCityArgument();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_hot, container, false);
        initViews();

        loadLayoutUi = LoadLayoutUi.Builder.create(getActivity(), this, loadContainer, flowContainer).build();
        // Loading stays visible from view creation until the zip in loadHotSearchData sets the
        // final state.
        loadLayoutUi.showLoading(false);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the callback leaves it null here.
        // setFragmentCallback must then supply one before onViewCreated calls onReady.
        if (activity instanceof FragmentHotCallback) {
            callback = (FragmentHotCallback) activity;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callback.onReady();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts only here, after onCreateView has built the views and the loadLayoutUi
        // it uses.
        loadHotSearchData(city);
    }

    private void readCityArgument() {
        city = getArguments().getString("city");
    }

    private void initViews() {
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_hot_search_layout);

        flowContainer = (RelativeLayout) rootView.findViewById(R.id.flow_layout_container);

        listView = (ListView) rootView.findViewById(R.id.lv_search_lable);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The adapter is given historyWords itself. Later code changes the list's contents and
        // calls notifyDataSetChanged after each change.
        adapter = new HotSearchAdapter(getActivity(), historyWords);
        adapter.setCallback(this);

        initHeaderView();

        loadContainer = (ViewGroup) rootView.findViewById(R.id.load_search_container);
    }

    private void initHeaderView() {
        // Inflated without a parent; it is attached to the list only by addHotWordViews.
        headerView = View.inflate(getActivity(), R.layout.item_search_header, null);
        hotSearchTitle = (TextView) headerView.findViewById(R.id.hot_search_title);
        flowLayout = (FlowLayout) headerView.findViewById(R.id.fl_hot_search);
    }

    private void addHotWordViews(List<String> words) {
        // Old word views are removed first, so a repeated load replaces the words instead of
        // adding to them.
        flowLayout.removeAllViews();
        if (words == null || words.isEmpty()) {
            hotSearchTitle.setVisibility(View.GONE);
            flowLayout.setVisibility(View.GONE);
        } else {
            for (final String word : words) {
                TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.hot_search_flow_item, null);
                textView.setText(word);
                // Each view keeps its own word, which goes to the host on click.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        callback.onHotWordClicked(word);
                    }
                });
                flowLayout.addView(textView);
            }
        }
        // The count check keeps the header from being added a second time when a reload calls this
        // again.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerView);
        }
    }

    @Override
    public void reload() {
        loadHotSearchData(city);
    }

    /*-------------------------- interfaces -----------------------------------------*/

    public void setFragmentCallback(FragmentHotCallback callback) {
        // Replaces any callback taken from the activity in onAttach.
        this.callback = callback;
    }

    public void updateHistory(List<String> histories) {
        // Replaces the shown history with the host's list, then calls hideError on the load
        // layout.
        historyWords.clear();
        historyWords.addAll(histories);
        adapter.notifyDataSetChanged();
        loadLayoutUi.hideError();
    }

    @Override
    public void clearHistory() {
        // Empties both the shown list and the stored value; the stored empty string makes the next
        // load skip the history branch. The host gets the now-empty list. The panel shows empty
        // only if no hot words or tags were loaded either.
        historyWords.clear();
        preference.updateSearchHistory("");
        callback.onHistoryWords(historyWords);
        adapter.notifyDataSetChanged();
        if (tags.isEmpty() && hotWords.isEmpty()) {
            loadLayoutUi.showEmpty();
        }
    }

    @Override
    public void onSearch(String word) {
        // Adapter callback; the word is handed on exactly like a hot word click.
        callback.onHotWordClicked(word);
    }

    /*-------------------------- data updating ---------------------------------------*/

    private void loadHotSearchData(final String city) {
        // Each call, including one from reload, shows loading and then repeats both the history
        // read and the network request.
        loadLayoutUi.showLoading(false);
        // Emits the stored history string synchronously when subscribed, then completes.
        Observable<String> history = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext(preference.getSearchHistory());
                subscriber.onCompleted();
            }
        });
        // An HTTP error, a non-zero status and a network failure all emit null and complete, so
        // the zip gets a second value in those cases instead of an error.
        Observable<HotSearchTagResult> tags = Observable.create(new Observable.OnSubscribe<HotSearchTagResult>() {
            @Override
            public void call(final Subscriber<? super HotSearchTagResult> subscriber) {
                // Retrofit runs the request in the background and, on Android, delivers onResponse
                // and onFailure on the main thread. The zip function then runs there and can touch
                // views.
                cityHunterApi.getHotSearchTags(city).enqueue(new Callback<NetCityHunterBase<HotSearchTagResult>>() {
                    @Override
                    public void onResponse(Call<NetCityHunterBase<HotSearchTagResult>> call, Response<NetCityHunterBase<HotSearchTagResult>> response) {
                        NetCityHunterBase<HotSearchTagResult> body = response.body();
                        // isSuccessful is tested first, so the status of an error response is
                        // never read.
                        if (response.isSuccessful() && response.body().status == 0) {
                            HotSearchTagResult result = body.getData();
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onFailure(Call<NetCityHunterBase<HotSearchTagResult>> call, Throwable t) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            }
        });

        // zip pairs the single history value with the single tag value. It runs this function
        // once, after the network source, the later of the two, has emitted.
        Observable.zip(history, tags, new Func2<String, HotSearchTagResult, String>() {
            @Override
            public String call(String json, HotSearchTagResult result) {
                // History replaces the contents of historyWords. An empty string
                // adds nothing and does not notify the callback.
                if (!TextUtils.isEmpty(json)) {
                    historyWords.clear();
                    historyWords.addAll(JSON.parseArray(json, String.class));
                    if (callback != null) {
                        callback.onHistoryWords(historyWords);
                    }
                }

                // A null result leaves the previous hot words, tags and header as they were.
                if (result != null) {
                    List<String> hotWordList = result.getHot_word_list();
                    List<String> tagList = result.getTag_list();
                    hotWords.clear();
                    hotWords.addAll(hotWordList);
                    // The field is reached through SearchHotFragment.this because the local
                    // Observable named tags hides it here.
                    SearchHotFragment.this.tags.clear();
                    SearchHotFragment.this.tags.addAll(tagList);
                    // The shuffle runs on every load, so hot words appear in a different order
                    // each time.
                    Collections.shuffle(hotWords);
                    addHotWordViews(hotWords);
                }
                // setAdapter runs after addHotWordViews has added the header, because ListView on
                // older platform versions accepts headers only before an adapter is set.
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // Nothing from either source shows the content area. No history plus a result with
                // neither hot words nor tags shows empty. Anything else, such as a failed request
                // with stored history, hides the error view. result cannot be null in the second
                // test, because an empty json with a null result was taken by the first.
                if (TextUtils.isEmpty(json) && result == null) {
                    loadLayoutUi.showContent();
                } else if (TextUtils.isEmpty(json) && result.getHot_word_list().isEmpty() && result.getTag_list().isEmpty()) {
                    loadLayoutUi.showEmpty();
                } else {
                    loadLayoutUi.hideError();
                }

                return json;
            }
        }).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // This override and the three below it forward hidden, pause, resume and visibility
        // changes to VdsAgent after the superclass call.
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

    /*-------------------------- interfaces --------------------------------------------*/

    public interface FragmentHotCallback {
        /**
         * Called from onViewCreated without a null check.
         */
        void onReady();

        /**
         * Receives hot word taps and the words passed through onSearch.
         */
        void onHotWordClicked(String word);

        /**
         * Receives historyWords itself, after a load that found stored history and after
         * clearHistory.
         */
        void onHistoryWords(List<String> histories);
    }
}
