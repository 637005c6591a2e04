package com.oblarel.view;

import android.os.Message;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.bean.NetLikesPhotos;

class LikePhotosListFragment$2 implements HttpTask.EventListener {

    final LikePhotosListFragment fragment;

    LikePhotosListFragment$2(LikePhotosListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(int type) {}

    @Override
    public void onReturnValues(String result, int type, int responseCode) {
        Message msg = new Message();
        msg.arg1 = type;

        if(responseCode == 0) {
            msg.arg1 = -1;
            fragment.handler.sendMessage(msg);
        } else {
            if(type == 2 || type == 3) {
                if(responseCode == 200) {
                    msg.arg2 = 1;
                    NetLikesPhotos netLikesPhotos = BeanFactory.parseLikedPhotos(result);
                    msg.obj = netLikesPhotos;
                } else {
                    msg.arg2 = 0;
                }

                fragment.handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onReturnBytes(byte[] result, int type, int responseCode) {
    }
}
