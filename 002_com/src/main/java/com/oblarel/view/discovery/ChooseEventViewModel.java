/*
 * Loads the user's experienced events and publishes the outcome through a LoadingStatusWrapper
 * whose subjects the UI subscribes to. ChooseEventType wraps each event as a recycler item.
 */
package com.oblarel.view.discovery;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetExperiencedEvent;
import com.oblarel.net.bean.NetListBase;
import com.oblarel.view.BaseRecyclerAdapter;

import rx.schedulers.Schedulers;

public class ChooseEventViewModel {
    LoadingStatusWrapper<NetCityHunterBase<NetListBase<NetExperiencedEvent>>> statusWrapper = LoadingStatusWrapper.create();
    private ChooseEventModel model;

    public ChooseEventViewModel() {
        model = new ChooseEventModel();
    }

    public void getExperiencedEvent(long creatTime) {
        // No observeOn is applied, so the wrapper's subjects emit on an io thread and subscribers
        // must switch to the main thread before touching views.
        model.getExperiencedEvents(creatTime)
                .subscribeOn(Schedulers.io())
                .serialize()
                .subscribeOn(Schedulers.io())
                .subscribe(statusWrapper.createObserver());
    }

    public static class ChooseEventType implements BaseRecyclerAdapter.IItemDataType {
        NetExperiencedEvent event;

        public ChooseEventType(NetExperiencedEvent event) {
            this.event = event;
        }

        public static ChooseEventType cast(BaseRecyclerAdapter.IItemDataType dataType) {
            return (ChooseEventType) dataType;
        }

        @Override
        public int getType() {
            // Every item reports type 0, so the adapter uses one view type for all events.
            return 0;
        }
    }
}
