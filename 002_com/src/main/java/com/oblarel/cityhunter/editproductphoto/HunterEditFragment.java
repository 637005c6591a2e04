/*
 * Runs the product photo editing screen: it reads a product id and an image list from its
 * arguments, shows the list through HunterEditUi and serves as that view's
 * IHunterEditUiController. Local images are sent one at a time on a background thread: a storage
 * token is fetched, the file goes to Qiniu and its key is registered with the product, or the file
 * is posted to the server as multipart data if the storage upload does not succeed. Each confirmed
 * upload writes the server's photo path back into its Image. submitPhotos posts every path at
 * once, finishEdit closes the host and broadcasts a refresh, and onDestroy stops the upload
 * threads.
 */
package com.oblarel.cityhunter.editproductphoto;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.gallery.Image;
import com.oblarel.life.LifeStoryActivity;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetHunterProductPhoto;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.utility.EncodeUtils;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @ function：猎人编辑照片碎片
 */

@Instrumented
public class HunterEditFragment extends Fragment implements IHunterEditUiController{
    /**
     * Set in onAttach only when the host is a LifeStoryActivity, otherwise null; showSelectPhoto
     * dereferences it.
     */
    private LifeStoryActivity activity;
    private HunterEditUi ui;
    private View rootView;
    /**
     * Comes from the "imglist" argument and stays null without arguments; uploadImages appends to
     * it when fromSelectUi is false, and encodePaths reads it on submit.
     */
    private List<Image> images;
    /**
     * Read from the "product_id" argument; Bundle.getLong gives 0 when the key is absent. It goes
     * into every product request.
     */
    private long productId;
    /**
     * Built in onActivityCreated, so uploads and submits work only after that callback has run.
     */
    private HunterProductPhotoApi photoApi;
    /**
     * Each upload thread keeps its own canUpload, which limits that thread to one image in flight.
     * It is cleared when an image is taken and set again only after the server confirms that image
     * while more remain.
     */
    volatile boolean canUpload = true;
    /**
     * Turned off in onDestroy, which ends every upload thread. Each thread also keeps its own
     * keepUploading, turned off once its last pending image is confirmed.
     */
    volatile boolean keepUploading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set only through newInstance; a fragment created another way keeps images
        // null and productId 0.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            images = bundle.getParcelableArrayList("imglist");
            productId = bundle.getLong("product_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_hunter_edit, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The API and HunterEditUi are created here rather than in onCreate, because HunterEditUi
        // looks up its views in rootView, which only exists after onCreateView.
        photoApi = ApiService.create(HunterProductPhotoApi.class);
        ui = new HunterEditUi(getActivity(), rootView, this);
        if (images != null && !images.isEmpty()) {
            // HunterEditUi receives the same list object that uploads later update through
            // setmDataPath.
            ui.setData(images);
            // A path not starting with "http" is treated as a local file. Only local entries are
            // sent, and fromSelectUi true keeps them from being appended to images.
            List<Image> localImages = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                if (!images.get(i).getPath().startsWith("http")) {
                    localImages.add(images.get(i));
                }
            }
            if (!localImages.isEmpty()) {
                uploadImages(localImages, true);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With any other host, activity stays null.
        if (activity instanceof LifeStoryActivity) {
            this.activity = (LifeStoryActivity)activity;
        }
    }

    /**
     * Packs the id and the list into arguments that onCreate reads back; images must be an
     * ArrayList or null, because the cast to ArrayList throws for other List types.
     */
    public static HunterEditFragment newInstance(long productID, List<Image> images) {
        Bundle bundle = new Bundle();
        HunterEditFragment fragment = new HunterEditFragment();
        bundle.putLong("product_id", productID);
        bundle.putParcelableArrayList("imglist", (ArrayList)images);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Queues list for upload on a new thread and returns at once. When fromSelectUi is false, the
     * images are first appended to images so the grid shows them; a null list does nothing.
     */
    public void uploadImages(List<Image> list, boolean fromSelectUi) {
        if (list == null) return;
        if (!fromSelectUi) {
            images.addAll(list);
        }
        ui.notifyAdapterChanged();
        // Copied so that removing entries from pending leaves the caller's list and images
        // untouched.
        final List<Image> pending = new ArrayList<>();
        pending.addAll(list);
        // Every call starts its own thread, so two batches can upload side by side, each limited
        // to one image in flight.
        new Thread() {
            // Per-batch flags, so overlapping batches keep separate state.
            volatile boolean canUpload = true;
            volatile boolean keepUploading = true;

            @Override
            public void run() {
                super.run();
                // uploads one image at a time, waiting until the previous one is confirmed
                while (keepUploading && HunterEditFragment.this.keepUploading) {
                    if (pending.isEmpty() || !canUpload) continue;
                    // Cleared before the request so the loop takes no second image while this
                    // one's callbacks are pending.
                    canUpload = false;
                    // Taking index 0 sends images in the order they were given.
                    final Image image = pending.remove(0);
                    // enqueue returns at once; the token, storage and server callbacks below run
                    // later, while the loop keeps checking its flags.
                    photoApi.getQiniuUploadToken()
                            .enqueue(new Callback<String>(){

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response != null && response.isSuccessful() && response.body() != null) {
                                try {
                                    JSONObject object = new JSONObject(response.body());
                                    // optString gives an empty string when the response has no
                                    // "token" field.
                                    String token = object.optString("token");
                                    // Key layout: "photo_d_" + the day as yyyy_MM_dd + "_" + the
                                    // encoded local path + the encoded current millis + "." + the
                                    // file's extension, so a picture ending in ".jpg" gives
                                    // photo_d_<day>_<path><millis>.jpg; the timestamp keeps keys
                                    // apart when the same file is uploaded twice.
                                    final String key = "photo_d_" + Utility.formatWithPattern(System.currentTimeMillis(), "yyyy_MM_dd")
                                            + "_" + EncodeUtils.encode(image.getPath()) + EncodeUtils.encode(String.valueOf(System.currentTimeMillis())) + "." + Utility.getFileExtension(image.getPath());
                                    ImageUtility.uploadToQiniu(image.getPath(), token, key, new UpCompletionHandler() {
                                        @Override
                                        public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                            // Null info, or any info that is not OK, takes the
                                            // multipart path below.
                                            if (responseInfo != null && responseInfo.isOK()) {
                                                // The first argument of Qiniu's completion callback
                                                // is the stored key; it is registered with the
                                                // product through the form-field variant of the
                                                // photo endpoint.
                                                photoApi.addProductPhoto(productId, s)
                                                        .enqueue(new Callback<NetCityHunterBase<NetHunterProductPhoto>>() {

                                                    @Override
                                                    public void onResponse(Call<NetCityHunterBase<NetHunterProductPhoto>> call, Response<NetCityHunterBase<NetHunterProductPhoto>> response) {
                                                        // A body status of 0 counts as success; any other
                                                        // status, like a failed call, leaves canUpload
                                                        // false.
                                                        if (response != null && response.isSuccessful() && response.body() != null && response.body().status == 0) {
                                                            // Stores the server's photo path on the Image that
                                                            // the grid shares.
                                                            image.setmDataPath(response.body().data.getPhoto());
                                                            // More images waiting let the loop send the next
                                                            // one; an empty queue ends this thread's loop.
                                                            if (!pending.isEmpty()) {
                                                                canUpload = true;
                                                            } else {
                                                                keepUploading = false;
                                                            }
                                                            ToastUtils.showToast(getActivity(), "图片上传成功");
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<NetCityHunterBase<NetHunterProductPhoto>> call, Throwable t) {

                                                    }
                                                });
                                            } else {
                                                // The local path doubles as the file to send when
                                                // the storage upload does not succeed.
                                                File file = new File(image.getPath());
                                                // The whole file becomes the "photo" part, labelled
                                                // multipart/form-data.
                                                RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                                                photoApi.uploadProductPhoto(productId, body)
                                                        .enqueue(new Callback<NetCityHunterBase<NetHunterProductPhoto>>() {
                                                    @Override
                                                    public void onResponse(Call<NetCityHunterBase<NetHunterProductPhoto>> call, Response<NetCityHunterBase<NetHunterProductPhoto>> response) {
                                                        if (response != null && response.isSuccessful() && response.body() != null && response.body().status == 0) {
                                                            image.setmDataPath(response.body().data.getPhoto());
                                                            // As after a storage upload: the next image may go, or the loop ends.
                                                            if (!pending.isEmpty()) {
                                                                canUpload = true;
                                                            } else {
                                                                keepUploading = false;
                                                            }
                                                            ToastUtils.showToast(getActivity(), "图片上传成功");
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<NetCityHunterBase<NetHunterProductPhoto>> call, Throwable t) {

                                                    }
                                                });
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Asks the host to show its selection screen with the value 18; the host must be a
     * LifeStoryActivity.
     */
    @Override
    public void showSelectPhoto() {
        activity.showSelectFragment(18);
    }

    @Override
    public void submitPhotos() {
        // Sends every path in images, local or remote, as one JSON array string; a failure or an
        // error status is shown as a toast.
        photoApi.addProductPhotos(productId, encodePaths(images))
                .enqueue(new Callback<NetCityHunterBase<List<List<NetHunterProductPhoto>>>>() {
            @Override
            public void onResponse(Call<NetCityHunterBase<List<List<NetHunterProductPhoto>>>> call, Response<NetCityHunterBase<List<List<NetHunterProductPhoto>>>> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    int status = response.body().status;
                    // Success ends quietly; only failures produce a toast.
                    if (status == 0) {
                        return;
                    }
                }
                ToastUtils.showToast(getActivity(), "图片保存失败");
            }

            @Override
            public void onFailure(Call<NetCityHunterBase<List<List<NetHunterProductPhoto>>>> call, Throwable t) {
                ToastUtils.showToast(getActivity(), "图片保存失败");
            }
        });
    }

    @Override
    public void finishEdit() {
        // The host is finished first; the broadcast then goes out through LocalBroadcastManager,
        // which reaches receivers in this process only.
        getActivity().finish();
        Intent intent = new Intent();
        intent.setAction("action_refresh_webview");
        // Falls back to the application instance as context when the fragment no longer has an
        // activity.
        LocalBroadcastManager.getInstance(getActivity() != null ? getActivity() : CrashApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Builds a JSON array of the images' paths in list order, for example images at a.jpg and
     * b.png become ["a.jpg","b.png"], and an empty list becomes [].
     */
    private String encodePaths(List<Image> mUpdateImgList) {
        String[] pathstem = new String[mUpdateImgList.size()];
        for (int m = 0; m < mUpdateImgList.size(); m++) {
            pathstem[m] = mUpdateImgList.get(m).getPath();
        }
        return JSON.toJSONString(pathstem);
    }


    /**
     * This callback and the ones below forward lifecycle and visibility changes to the VdsAgent
     * analytics agent after the normal framework handling.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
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
    public void onDestroy() {
        // Cleared before super.onDestroy; every upload thread checks this flag in its loop
        // condition and stops at its next check, while requests already enqueued still run their
        // callbacks.
        keepUploading = false;
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
