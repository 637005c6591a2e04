/*
 * Lets the user pick an existing trip or create a new one, and returns the choice to the host
 * activity. Attaching registers the fragment with TripObservable, and initViews asks
 * TripObserverHelper to load trips. The list arrives in onDataChanged, which puts a create-new row
 * in front, drops the default trip and preselects the trip passed in the arguments. A choice,
 * whether made with the complete button or by returning from CreateNewTripActivity, goes through
 * finishWithTrip. That method may first save the shared preview items as a draft and open the
 * details screen, then sets the result and leaves via onBackPressed.
 */
package com.oblarel.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.bean.SpotPreviewDescription;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.observer.Observer;
import com.oblarel.observer.helper.TripObserverHelper;
import com.oblarel.observer.observable.TripObservable;
import com.oblarel.utility.LocalCache;
import com.oblarel.utility.UploadManagerSpot;
import com.oblarel.view.CreateNewTripActivity;
import com.oblarel.view.SpotDisplaysDetailsActivity;
import com.oblarel.view.adapter.SelectTripAdapter;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectTripFragment extends BaseFragment implements Observer {
    private LoadAnimationView loadAnimationView;
    private Button backButton;
    private Button completeButton;
    private ListView listView;
    private SelectTripAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_trip, container, false);
        initViews(view);
        return view;
    }

    /**
     * The "trip" argument is the trip to preselect once the list loads and may be null.
     * "is_go_preview" decides whether openSpotPreview is skipped. Both keys are read back later
     * through getArguments.
     */
    public static SelectTripFragment newInstance(NetTrip trip, boolean isGoPreview) {
        SelectTripFragment fragment = new SelectTripFragment();
        Bundle args = new Bundle();
        args.putParcelable("trip", trip);
        args.putBoolean("is_go_preview", isGoPreview);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        if (getActivity() == null) {
            return;
        }
        backButton = (Button) view.findViewById(R.id.btnBack);
        completeButton = (Button) view.findViewById(R.id.btn_complete);
        listView = (ListView) view.findViewById(R.id.listview);
        loadAnimationView = (LoadAnimationView) view.findViewById(R.id.loadAnimationView);
        adapter = new SelectTripAdapter(getActivity());
        listView.setAdapter(adapter);
        setListeners();
        // The fragment is already registered in onAttach, so the loaded list reaches
        // onDataChanged, which also hides the loading animation.
        TripObserverHelper tripObserverHelper = TripObserverHelper.getInstance();
        tripObserverHelper.loadTrips();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration lasts until onDetach, so onDataChanged can run on any trip update while the
        // fragment is attached, not only after its own load.
        TripObservable.getInstance().registerObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TripObservable.getInstance().removeObserver(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10: request code used when opening CreateNewTripActivity
        if (requestCode == 10) {
            // Only result code 100 is acted on. The new trip is taken from UploadManagerSpot, not
            // from the returned intent, and nothing happens if none is stored there.
            if (resultCode == 100) {
                NetTrip trip = UploadManagerSpot.getInstance().getNetTrip();
                if (trip != null) {
                    finishWithTrip(trip);
                }
            }
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onCompleteClicked();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Row 0 is the create-new placeholder that onDataChanged inserts at the front, so
                // tapping it opens the creation screen instead of selecting it.
                if (position == 0) {
                    openCreateTripActivity();
                } else {
                    adapter.setSelectPosition(position);
                }
            }
        });
    }

    private void openCreateTripActivity() {
        if (getActivity() != null) {
            startActivityForResult(new Intent(getActivity(), CreateNewTripActivity.class),
                    10);
        }
    }

    private void onCompleteClicked() {
        finishWithTrip(adapter.getSelectedTrip());
    }

    private void finishWithTrip(NetTrip trip) {
        if (getActivity() == null) {
            return;
        }
        // Every path ends in onBackPressed with RESULT_OK. The caller can tell a real choice from
        // none only by the presence of the "trip" extra.
        if (trip != null) {
            openSpotPreview(trip);
            Intent intent = new Intent();
            intent.putExtra("trip", trip);
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            getActivity().setResult(Activity.RESULT_OK);
        }
        getActivity().onBackPressed();
    }

    private void showLoadingFinished() {
        loadAnimationView.setVisibility(View.GONE);
        loadAnimationView.stopAnimation();
    }

    @Override
    public void onDataChanged(Class<?> dataClass, Object data) {
        showLoadingFinished();
        List<NetTrip> tripList = TripObserverHelper.getInstance().getTripList();
        if (tripList == null) {
            tripList = new ArrayList<>();
        }
        // This is the placeholder row for creating a trip. It is inserted at index 0 only when
        // contains, which relies on NetTrip.equals, reports that it is absent.
        NetTrip createNewTrip = new NetTrip();
        createNewTrip.setName(getString(R.string.create_storys));
        boolean add = tripList.contains(createNewTrip);
        if (!add) {
            tripList.add(0, createNewTrip);
        }
        // Only the first trip flagged isDefault is removed. The search runs after the insert, so
        // indexes include the placeholder: a default trip at original index 2 is removed at index
        // 3.
        int position = -1;
        for (int i = 0; i < tripList.size(); i++) {
            if (tripList.get(i).isDefault) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            tripList.remove(position);
        }
        adapter.setItems(tripList);
        selectCurrentTrip();
    }

    private void selectCurrentTrip() {
        Bundle b = getArguments();
        // Trips are matched by getId with ==. If the passed trip is not in the new list, the
        // adapter's selection is left unchanged.
        NetTrip trip = b.getParcelable("trip");
        if (trip != null) {
            List<NetTrip> trips = adapter.getTrips();
            int current = -1;
            for (int i = 0, size = trips.size(); i < size; i++) {
                NetTrip netTrip = trips.get(i);
                if (trip.getId() == netTrip.getId()) {
                    current = i;
                    break;
                }
            }
            if (current != -1) {
                adapter.setSelectPosition(current);
            }
        }
    }

    private void openSpotPreview(NetTrip trip) {
        // The flag defaults to true when absent, so the draft and preview happen only when the
        // caller passed false.
        if (getArguments().getBoolean("is_go_preview", true)) {
            return;
        }
        // The shared items are copied once so the draft and the launched screen receive the same
        // list.
        ArrayList<ISpotPreviewItem> previewItems = new ArrayList<>(UploadManagerSpot.getInstance().getPreviewItems());
        saveDraft(previewItems, trip);
        // Only the first description item is checked. The details screen opens when its text is
        // non-empty, and the loop stops there either way.
        for (ISpotPreviewItem item : previewItems) {
            if (item instanceof SpotPreviewDescription) {
                String desc = ((SpotPreviewDescription) item).getDescription();
                if (!TextUtils.isEmpty(desc)) {
                    SpotDisplaysDetailsActivity.launchFromStep2Edit(getActivity(), trip, previewItems);
                }
                break;
            }
        }
    }

    private void saveDraft(ArrayList<ISpotPreviewItem> previewItems, NetTrip trip) {
        String oldPath = UploadManagerSpot.getInstance().getDraftPath();
        // The draft is one JSON array: each preview item in order, then the trip object appended
        // as the last element when a trip is given.
        JSONArray draftJson = (JSONArray) JSON.toJSON(previewItems);
        if (trip != null) {
            JSONObject tripJson = (JSONObject) JSON.toJSON(trip);
            draftJson.add(tripJson);
        }
        User user = UserCenter.getInstance(getActivity()).getUser();
        // The draft is written under the cache directory named after the current user's id. An
        // existing draft's file name is reused; an empty name is passed when no draft path exists.
        File file = LocalCache.saveJson(draftJson, new File(LocalCache.CACHE_PATH + user.id),
                TextUtils.isEmpty(oldPath) ? "" : getFileName(oldPath));
        UploadManagerSpot.getInstance().setDraftPath(file.getPath());
    }

    private String getFileName(String path) {
        // Takes the text after the last '/', so "/cache/42/draft.json" gives "draft.json". With no
        // '/', lastIndexOf returns -1 and the whole string comes back.
        return path.substring(path.lastIndexOf("/") + 1, path.length());
    }
}
