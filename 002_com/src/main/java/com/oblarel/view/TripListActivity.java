/*
 * Shows a picker of the user's trips and returns the chosen one to the caller. On creation it
 * registers with the TripObservable singleton, then uses the "flag" extra and TripObserverHelper's
 * status to either start a load or build the list at once from the helper's cached trips and the
 * trip held by UploadManagerSpot. When a load reports back, onDataChanged rebuilds the adapter on
 * the UI thread. Item taps replace the selection with the tapped trip, and the complete button
 * writes the selection to UploadManagerSpot and returns it with result code 100 or 101. The
 * observer is removed again in onDestroy.
 */
package com.oblarel.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.observer.Observer;
import com.oblarel.observer.helper.TripObserverHelper;
import com.oblarel.observer.observable.TripObservable;
import com.oblarel.utility.UploadManagerSpot;
import com.oblarel.view.adapter.TripListAdapter;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class TripListActivity extends BaseActivity implements View.OnClickListener, Observer, TripListAdapter.IItemClickListener {

    private ImageView backButton;
    private TextView newTripButton;
    private RecyclerView tripListView;
    private LinearLayout failLayout;
    private LoadAnimationView loadingView;
    private TextView completeButton;

    /**
     * Backing list for the adapter. After a load it is replaced by whatever list
     * TripObserverHelper.getTripList returns, so it is re-read from the helper rather than kept
     * across loads.
     */
    private List<NetTrip> trips;
    private TripListAdapter adapter;
    /**
     * Holds at most one trip, the current choice, always at index 0; every writer clears it or
     * starts from an empty list before adding. The adapter is given this same list, so a change
     * shows after a notify or a new adapter.
     */
    private List<NetTrip> selectedTrips;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_list);
        // Registered before initViews so that a load started there can report back through
        // onDataChanged.
        TripObservable.getInstance().registerObserver(this);
        selectedTrips = new ArrayList<>();
        trips = new ArrayList<NetTrip>();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        TripObservable.getInstance().removeObserver(this);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_tirp_list_back);
        newTripButton = (TextView) findViewById(R.id.tv_new_trip);
        tripListView = (RecyclerView) findViewById(R.id.rv_trip_list);
        failLayout = (LinearLayout) findViewById(R.id.layout_trip_list_fail);
        loadingView = (LoadAnimationView) findViewById(R.id.layout_trip_loading_view);
        completeButton = (TextView) findViewById(R.id.tv_trip_list_complete);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        tripListView.setLayoutManager(layoutManager);
        tripListView.setItemAnimator(new DefaultItemAnimator());


        bindClickListeners();
        // The "onspot" flag forces a fresh load whatever the helper's cached status is; the list
        // is then built in onDataChanged.
        if ("onspot".equals(getIntent().getStringExtra("flag"))) {
            showLoading();
            TripObserverHelper.getInstance().loadTrips();
        } else {
            // Without the flag the helper's state is reused: ONGOING only shows the spinner and
            // waits for onDataChanged, SUCCESS builds the list from the cache now, and FAIL starts
            // the load again.
            if (TripObserverHelper.getInstance().getStatus() == TripObserverHelper.Status.ONGOING) {
                showLoading();
            } else if (TripObserverHelper.getInstance().getStatus() == TripObserverHelper.Status.SUCCESS) {
                if (TripObserverHelper.getInstance().getTripList().isEmpty()) {
                    // With no cached trips, the trip held by UploadManagerSpot becomes the only
                    // entry and is preselected; if none is held, the failure layout is shown
                    // instead.
                    if (UploadManagerSpot.getInstance().getNetTrip() == null) {
                        failLayout.setVisibility(View.VISIBLE);
                    } else {
                        trips.add(UploadManagerSpot.getInstance().getNetTrip());
                        selectedTrips.add(UploadManagerSpot.getInstance().getNetTrip());
                        adapter = new TripListAdapter(this, trips, this, selectedTrips);
                        tripListView.setAdapter(adapter);
                    }
                } else {
                    trips = TripObserverHelper.getInstance().getTripList();
                    final NetTrip netTrip = UploadManagerSpot.getInstance().getNetTrip();
                    if (netTrip == null) {
                        selectedTrips.add(trips.get(0));
                    } else if (TextUtils.isEmpty(netTrip.name) && netTrip.dateAdded == 0) {
                        selectedTrips.add(trips.get(0));
                    } else {
                        selectedTrips.add(netTrip);
                    }
                    // Moves the selected trip to the front so it is shown first; this relies on
                    // NetTrip equality, and if the held trip is not found the order is left as is.
                    if (trips.contains(selectedTrips.get(0))) {
                        trips.remove(selectedTrips.get(0));
                        trips.add(0, selectedTrips.get(0));
                    }
                    adapter = new TripListAdapter(this, trips, this, selectedTrips);
                    tripListView.setAdapter(adapter);
                }
                // Of the status branches, only SUCCESS hides the loading view here; ONGOING and
                // FAIL leave it running until onDataChanged.
                hideLoading();
            } else if (TripObserverHelper.getInstance().getStatus() == TripObserverHelper.Status.FAIL) {
                showLoading();
                TripObserverHelper.getInstance().loadTrips();
            }
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        newTripButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // VdsAgent.onClick is called for every click before the switch dispatches on the view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_tirp_list_back:
                finish();
                break;
            case R.id.tv_new_trip:
                Intent intent = new Intent(this, CreateNewTripActivity.class);
                // Request code 12; onActivityResult does not check it, so any result with data
                // from this screen closes the picker.
                startActivityForResult(intent, 12);
                break;
            case R.id.tv_trip_list_complete:
                Intent resultIntent = new Intent();
                // With nothing selected, as after the failure layout, the activity finishes
                // without setting a result.
                if (!selectedTrips.isEmpty()) {
                    UploadManagerSpot.getInstance().setNetTrip(selectedTrips.get(0));
                    resultIntent.putExtra("trip", selectedTrips.get(0));
                    setResult(101, resultIntent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        NetTrip netTrip = trips.get(position);
        // Tapping the trip already selected does nothing; otherwise the selection is replaced and
        // the whole list is redrawn so the old mark is cleared too.
        if (!selectedTrips.contains(netTrip)) {
            selectedTrips.clear();
            selectedTrips.add(trips.get(position));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataChanged(Class<?> klass, Object obj) {
        // Null payloads are ignored. The view work is posted with runOnUiThread, so it runs on the
        // UI thread whichever thread calls this.
        if (obj != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    // The list is re-read from the helper; obj is only used as a non-null signal.
                    trips = TripObserverHelper.getInstance().getTripList();
                    if (trips != null) {
                        if (!trips.isEmpty()) {
                            selectedTrips.clear();
                            // After a load the first trip always becomes the selection and is
                            // stored in UploadManagerSpot, replacing any earlier choice.
                            selectedTrips.add(trips.get(0));
                            failLayout.setVisibility(View.GONE);
                            adapter = new TripListAdapter(TripListActivity.this, trips, TripListActivity.this, selectedTrips);
                            tripListView.setAdapter(adapter);
                            UploadManagerSpot.getInstance().setNetTrip(trips.get(0));
                        } else {
                            // An empty list shows the failure layout on FAIL. On SUCCESS a local
                            // trip is made with a fixed name, privacy 0, empty image paths and the
                            // current time, then selected, listed and stored. Any other status
                            // leaves the views unchanged apart from the spinner.
                            if (TripObserverHelper.getInstance().getStatus() == TripObserverHelper.Status.FAIL) {
                                failLayout.setVisibility(View.VISIBLE);
                            } else if (TripObserverHelper.getInstance().getStatus() == TripObserverHelper.Status.SUCCESS) {
                                NetTrip netTrip = new NetTrip();
                                netTrip.name = "我的面包故事";
                                netTrip.privacySettings = 0;
                                netTrip.coverImage = "";
                                netTrip.imagePath = "";
                                netTrip.dateAdded = System.currentTimeMillis();
                                selectedTrips.clear();
                                selectedTrips.add(netTrip);
                                trips.add(netTrip);
                                failLayout.setVisibility(View.GONE);
                                adapter = new TripListAdapter(TripListActivity.this, trips, TripListActivity.this, selectedTrips);
                                tripListView.setAdapter(adapter);
                                UploadManagerSpot.getInstance().setNetTrip(netTrip);
                            }
                        }
                    } else {
                        failLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying data ends this screen with code 100 and the trip now held by
        // UploadManagerSpot; neither requestCode nor resultCode is checked.
        if (data != null) {
            Intent intent = new Intent();
            intent.putExtra("trip", UploadManagerSpot.getInstance().getNetTrip());
            setResult(100, intent);
            finish();
        }
    }

    /**
     * Also called from initViews before or while a load runs; hideLoading is its counterpart and
     * also runs in onDestroy.
     */
    private void showLoading() {
        loadingView.startLoadingAnimation();
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.stopLoadingAnimation();
        loadingView.setVisibility(View.GONE);
    }
}
