package com.oblarel.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.oblarel.R;
import com.oblarel.net.bean.NetLikesPhotos;
import com.oblarel.observer.observable.NetPhotosObservable;
import com.oblarel.utility.Utility;

class LikePhotosListFragment$4 extends Handler {

    final LikePhotosListFragment fragment;

    LikePhotosListFragment$4(LikePhotosListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if(fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            if(msg.arg1 == -1) {
                Utility.showToast(fragment.activity, R.string.server_response_error);
            } else if(msg.arg1 == 2) {
                fragment.loadingView.stopAnimation();
                fragment.loadingView.setVisibility(View.GONE);
                if(msg.arg2 == 1) {
                    fragment.adapter.netLikesPhotos = (NetLikesPhotos)msg.obj;
                    fragment.lastModified = fragment.adapter.netLikesPhotos.last_modified;
                    if(fragment.adapter.netLikesPhotos.netTracks.size() == 0) {
                        fragment.listView.setPullLoadEnable(false);
                        fragment.listView.setVisibility(View.GONE);
                        fragment.emptyLayout.setVisibility(View.VISIBLE);
                        if(fragment.mode == 0) {
                            fragment.emptyText.setText(R.string.no_liked_photos);
                        } else {
                            fragment.emptyText.setText(R.string.no_liked_photos_other);
                        }
                    } else if(fragment.adapter.netLikesPhotos.last_modified.equals("null")) {
                        fragment.listView.setPullLoadEnable(false);
                    } else {
                        fragment.listView.setPullLoadEnable(true);
                    }

                    fragment.adapter.notifyDataSetChanged();
                    if(fragment.adapter.netLikesPhotos.netTracks.size() != 0) {
                        fragment.listView.setVisibility(View.VISIBLE);
                    }
                }
            } else if(msg.arg1 == 3) {
                if(msg.arg2 == 1) {
                    NetLikesPhotos netLikesPhotos = (NetLikesPhotos)msg.obj;
                    fragment.lastModified = netLikesPhotos.last_modified;
                    fragment.adapter.netLikesPhotos.netTracks.addAll(netLikesPhotos.netTracks);
                    NetPhotosObservable.getInstance().setDataAndForceNotify(fragment.adapter.netLikesPhotos);
                    fragment.adapter.netLikesPhotos.last_modified = netLikesPhotos.last_modified;
                    if(fragment.lastModified.equals("null")) {
                        fragment.listView.setPullLoadEnable(false);
                    } else {
                        fragment.listView.setPullLoadEnable(true);
                    }
                }

                fragment.loading = false;
                fragment.listView.stopLoadMore();
            }

        }
    }
}
