/*
 * Hosts the photo-picking screen. It picks the Hunter add-photo layout or the life-story layout
 * from displayType, pairs it with the matching ILifeSelectUi, and asks LifeSelectModel to load the
 * gallery on a worker thread. Albums arrive through onUpdateItem and the full image list through
 * onResultImageList; buildItems turns the list into date headers, image cells and a trailing
 * padding item. The model's checked-image list holds the selection: check taps, camera shots and
 * updateCheckList all change it, and the UI counters are refreshed from it. The host activity,
 * when it implements LifeSelectFragmentCallback, gets preview, next-step, draft and
 * selection-change requests, and draft counts show in a popup anchored under the picker view.
 */
package com.oblarel.life;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.cityhunter.editproductphoto.HunterSelectUi;
import com.oblarel.exif.ExifInterfaceImpl;
import com.oblarel.gallery.Image;
import com.oblarel.gallery.ImageList;
import com.oblarel.sharepreferences.SpotEditorPreviewPreferences;
import com.oblarel.utility.FileUtil;
import com.oblarel.utility.GeoDegree;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.DraftBoxPop;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class LifeSelectFragment extends Fragment implements ILifeSelectUiController, LifeSelectModel.ImageAlbumRequestCallback {

    //maxCount：最大选图数
    private int maxCount;
    /**
     * Bucket id of the album shown in the grid. A null or empty value means the all-images list,
     * because getAlbumImages matches an empty id to the list queried with no bucket. getTitle also
     * returns it.
     */
    private String selectedAlbumId;
    //displayType：1 为 Hunter 添加照片页，其他为 life story 页(默认 0)
    private int displayType;

    private View rootView;

    private ILifeSelectUi ui;
    private ILifeSelectModel model;

    private LifeSelectFragmentCallback callback;
    /**
     * Folder on external storage for camera shots. getCameraOutputUri creates it when needed, and
     * onActivityResult looks for the finished file here.
     */
    private String cameraPhotoDir = Environment.getExternalStorageDirectory() + "/Oblarel/CameraPhoto/";
    /**
     * Name of the pending camera shot, of the form <millis>.jpg. It is also saved to preferences
     * so the result handler can read it back.
     */
    private String cameraPhotoName = "";

    /**
     * Last draft count reported, kept so onHiddenChanged can show the popup again with the same
     * number.
     */
    private int draftNum;
    private DraftBoxPop draftBoxPop;

    /**
     * Builds a fragment with the given selection limit; displayType stays 0, so the life-story
     * layout and LifeSelectUi are used.
     */
    public static LifeSelectFragment newInstance(int maxCount) {
        LifeSelectFragment f = new LifeSelectFragment();
        Bundle args = new Bundle();
        args.putInt("maxCount", maxCount);
        f.setArguments(args);
        return f;
    }

    /**
     * Like newInstance but also stores the layout type; 1 selects the Hunter add-photo layout and
     * HunterSelectUi.
     */
    public static LifeSelectFragment newInstanceWithType(int maxCount, int type) {
        LifeSelectFragment f = new LifeSelectFragment();
        Bundle args = new Bundle();
        args.putInt("maxCount", maxCount);
        args.putInt("displayType", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            maxCount = bundle.getInt("maxCount");
            displayType = bundle.getInt("displayType");
        }
        // Empties the default track photo folder each time the fragment is created.
        FileUtil.deleteFile(PathUtility.getDefaultTrackPhotoDir());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the activity does not implement the interface, callback stays null.
        if (activity instanceof LifeSelectFragmentCallback)
            callback = (LifeSelectFragmentCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (displayType == 1) {
            rootView = inflater.inflate(R.layout.fragment_hunter_add_photo, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_life_story, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        model = new LifeSelectModel(getActivity());
        if (displayType == 1) {
            ui = new HunterSelectUi(getActivity(), rootView, this);
        } else {
            ui = new LifeSelectUi(getActivity(), rootView, this);
        }
        // requestImages must run before release. It stores this fragment as the model's callback,
        // and release reports the draft count through that callback at once, on this thread.
        model.requestImages(this);
        model.release();//清理无效草稿、更新有效草稿数量

        TCAgent.onEvent(getActivity(), getString(R.string.tc_event_pv_picselect));
        Logger.log("event", "------onActivityCreated tc_event_pv_picselect");
    }


    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
    }

    @Override
    public void onUpdateItem(final LifeSelectModel.Item item) {
        // Albums without a cover image are not added to the picker list.
        if (ui != null && item != null && item.cover != null)
            ui.addPickerListData(item);
    }

    /**
     * The padding item is appended only when the grid was empty, so a later delivery does not add
     * a second one. A null or empty list shows the no-photo layout instead.
     */
    @Override
    public void onResultImageList(final ImageList imageList) {
        if (ui != null && imageList != null && !imageList.isEmpty()) {
            List<ILifeSelectItem> itemList = buildItems(imageList);
            if (ui.getSelectUiData() == null ||
                    ui.getSelectUiData().isEmpty()) {
                itemList.add(new LifeSelectItemPadding());//尾部增加占一行空间的item
            }
            ui.addSelectUiData(itemList);
        } else if (ui != null) {
            ui.setNoPhotoLayoutVisablity(true);
        }
    }

    /**
     * Walks the list in order and starts a new date header whenever an image's yyyy-MM-dd day
     * differs from that of the image that opened the last header, so images are expected grouped
     * by day. Null entries are skipped. The per-day counter sets spaceType: five images on one day
     * get 0,1,2,0,1, and the next day starts again at 0. Each cell's order is its index i in
     * imageList, not the per-day counter.
     */
    private List<ILifeSelectItem> buildItems(@NonNull ImageList imageList) {
        int order = 0;
        Image lastDateInfoImage = null;
        List<ILifeSelectItem> items = new ArrayList<>();
        for (int i = 0; i < imageList.getCount(); i++) {
            if (imageList.getImageAt(i) == null) {
                continue;
            }
            //碰到新的一天，就给增加一个item，用于显示出此 日期（yyyy.MM.dd）
            if (lastDateInfoImage == null || !Utility.formatWithPattern(lastDateInfoImage.getDateTaken(), "yyyy-MM-dd")
                    .equals(Utility.formatWithPattern(imageList.getImageAt(i).getDateTaken(), "yyyy-MM-dd"))) {
                lastDateInfoImage = imageList.getImageAt(i);
                items.add(createDateItem(lastDateInfoImage.getDateTaken()));
                order = 0;//同一天第一张
            }
            items.add(createImageItem(imageList.getImageAt(i), i, getSpaceType(order)));
            order++;
        }
        return items;
    }

    /**
     * Column position in a row of three. For any order of 0 or more this equals order % 3; for
     * example, order 4 gives 1.
     */
    private int getSpaceType(int order) {
        return (3 + order) % 3;
    }

    /**
     * Marks the cell checked when the model's checked list already holds an image with the same
     * id, so rebuilding the grid keeps the selection visible.
     */
    private LifeSelectItemImg createImageItem(Image image, int order, int spaceType) {
        LifeSelectItemImg item = new LifeSelectItemImg();
        item.setOrder(order);
        item.setSpaceType(spaceType);
        for (int i = 0; i < model.getSelectedCount(); i++) {
            Image checkimage = model.getCheckedImages().get(i);
            if (checkimage != null && image != null && checkimage.getId() == image.getId()) {
                item.setChecked(true);
                break;
            }
        }
        item.setImage(image);
        return item;
    }

    /**
     * Header text is the yyyy.MM.dd date, a space, then the localized weekday.
     */
    private LifeSelectItemDate createDateItem(long timestamp) {
        LifeSelectItemDate dateItem = new LifeSelectItemDate();
        String date = Utility.formatWithPattern(timestamp, "yyyy.MM.dd") + " " + Utility.getLocalizedWeekday(getActivity(), timestamp);
        dateItem.setText(date);
        return dateItem;
    }

    /**
     * The Hunter layout always finishes the activity. Otherwise handleBack goes first, and the
     * activity finishes only when nothing was closed.
     */
    @Override
    public void initView() {
        if (displayType == 1 || !handleBack())
            getActivity().finish();
    }

    /**
     * Returns true when it closed something: an open picker first, then the activity's sub page.
     * False leaves the back action to the caller.
     */
    public boolean handleBack() {
        if (ui.isPickerShowing()) {
            ui.resetUi();
            return true;
        }
        if (callback != null && callback.isSubPageShowing()) {
            callback.closeSubPage();
            return true;
        }
        return false;
    }

    /**
     * Does nothing until the grid has data. After that it toggles: resetUi when the picker is
     * showing, otherwise hidePickerList after logging the album-select click.
     */
    @Override
    public void bindEvents() {
        if (ui.getSelectUiData() == null || ui.getSelectUiData().isEmpty()) {
            //如果没有相册则不允许点开下拉列表
            return;
        } else {
            if (ui.isPickerShowing()) {
                ui.resetUi();
            } else {
                TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_selectalbum));
                ui.hidePickerList();
            }
        }
    }

    /**
     * Switches the grid to the chosen album. It finds the album's registered ImageList by bucket
     * id, rebuilds the items with a trailing padding item, replaces the grid data, changes the
     * title and closes the picker.
     */
    @Override
    public void onPickerListItemClicked(int position) {
        if (ui != null && ui.getPickerListData() != null) {
            LifeSelectModel.Item item = ui.getPickerListData().get(position);
            ImageList imageList = model.getAlbumImages(item.bucketId);
            selectedAlbumId = item.bucketId;
            //设置空view显示加载动画
            ui.showLoading();
            List<ILifeSelectItem> lifeSelectItems = buildItems(imageList);
            lifeSelectItems.add(new LifeSelectItemPadding());//尾部增加占一行空间的item
            ui.setSelectUiData(lifeSelectItems);
            ui.changeTitle(item.name);
            ui.resetUi();
        }
    }

    @Override
    public void onImageClicked(int position) {
        TCAgent.onEvent(getActivity(), getString(R.string.tc_event_pv_pickinpreview));
        Logger.log("event", "------onImageClicked tc_event_pv_pickinpreview");
        callback.openPreview(position, maxCount);
    }

    /**
     * Only image cells (view type 0) react. Unchecking: isImageIdChecked removes the image from
     * the model and returns true when it was found; the button and count then update, and once
     * nothing is selected the picker list shows again. Checking: at the limit it alerts and stops;
     * otherwise isImageChecked appends the image to the model and the selection UI is shown.
     */
    @Override
    public void onImageChecked(int position) {
        if (ui.getSelectUiData() == null) {
            return;
        }
        ILifeSelectItem iLifeSelectItem = ui.getSelectUiData().get(position);
        if (iLifeSelectItem.getViewType() == 0) {
            LifeSelectItemImg lifeSelectItemImg = (LifeSelectItemImg) iLifeSelectItem;
            if (lifeSelectItemImg.isChecked()) {
                if (model.isImageIdChecked(lifeSelectItemImg.getImage().getId())) {
                    ui.updateCompleteButton(false, position);
                    ui.setCompleteCount(getSelectedImages() == null ? 0 : getSelectedImages().size());
                    if (getSelectedImages() != null ? getSelectedImages().size() == 0 : true) {
                        ui.hideLoading();
                        ui.showPickerList();
                    }
                }
            } else {
                if (!canSelectMore()) {
                    ui.alertMaxNum(maxCount);
                    return;
                }

                if (model.isImageChecked(lifeSelectItemImg.getImage())) {
                    ui.hideEmptyView();
                    ui.hideSelectList();
                    ui.updateCompleteButton(true, position);
                    ui.setCompleteCount(getSelectedImages() == null ? 0 : getSelectedImages().size());
                }
            }
        }
    }

    /**
     * True while fewer than maxCount images are selected; with maxCount 0 nothing can be selected.
     */
    public boolean canSelectMore() {
        return model.getSelectedCount() < maxCount;
    }

    /**
     * Returns the model's own list, so changes made through it change the selection.
     */
    public List<Image> getSelectedImages() {
        return model != null ? model.getCheckedImages() : null;
    }

    /**
     * Copies the current album's images into a new list; returns null when no registered ImageList
     * matches selectedAlbumId.
     */
    public List<Image> getAlbumImages() {
        ImageList albumImages = model.getAlbumImages(selectedAlbumId);
        if (albumImages == null) {
            return null;
        }
        List<Image> images = new ArrayList<>();
        for (int i = 0; i < albumImages.getCount(); i++) {
            images.add(albumImages.getImageAt(i));
        }
        return images;
    }

    @Override
    public void loadImages() {
        callback.onSelectionChanged();
    }

    @Override
    public String getTitle() {
        return selectedAlbumId;
    }

    /**
     * Clears the selection, sets the new limit and loads the first picker entry as if it were
     * tapped. selectedAlbumId is emptied first, so with no picker entries the grid keeps its data
     * while getTitle returns the empty string.
     */
    public void reset(int maxCount) {
        ui.showPickerList();
        ui.hideLoading();
        this.selectedAlbumId = "";
        this.maxCount = maxCount;
        model.reset();
        ui.setCompleteCount(0);
        //加载全部相片 模拟点击下拉列表第一个item效果
        if (ui.getPickerListData() != null && !ui.getPickerListData().isEmpty()) {
            if (ui.isPickerShowing()) {
                ui.resetUi();
            }
            LifeSelectModel.Item item = ui.getPickerListData().get(0);
            ImageList imageList = model.getAlbumImages(item.bucketId);
            selectedAlbumId = item.bucketId;
            ui.showLoading();
            List<ILifeSelectItem> lifeSelectItems = buildItems(imageList);
            lifeSelectItems.add(new LifeSelectItemPadding());//尾部增加占一行空间的item
            ui.setSelectUiData(lifeSelectItems);
            ui.changeTitle(item.name);
        }
    }

    /**
     * Moves to the next step only when at least one image is selected; otherwise it does nothing.
     */
    @Override
    public void onBackPressed() {
        if (getSelectedImages() == null || getSelectedImages().isEmpty()) {
            return;
        }
        callback.goToNextStep();
    }

    /**
     * Ignored while a sub page is showing. Otherwise the count is saved and the popup is shown
     * after 500 ms.
     */
    @Override
    public void onDraftNum(int num) {
        if (callback.isSubPageShowing())
            return;
        draftNum = num;
        showDraftBox(num, 500);
    }

    /**
     * Hiding dismisses the popup. Showing again re-shows it only if it was created earlier and the
     * activity is neither on a sub page nor in a transition.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        VdsAgent.onFragmentHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
        if (hidden && draftBoxPop != null)
            draftBoxPop.dismiss();
        else {
            if (draftBoxPop != null && !callback.isSubPageShowing() && !callback.isInTransition())
                showDraftBox(draftNum, 0);

        }
    }

    ////////////调取相机拍照//////////////

    //开启拍照
    @Override
    public void onComplete() {
        // Starts the system camera with an output file named from the current time; at the limit
        // it shows the max-count toast instead. The name goes to preferences only when
        // startActivityForResult returns without throwing, and any exception there ends in the
        // open-camera-failed toast.
        TCAgent.onEvent(getActivity(), getString(R.string.tv_event_click_picselectwithcamera));
        if (canSelectMore()) {
            Intent videoCaptureIntent = new Intent();
            videoCaptureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

            cameraPhotoName = System.currentTimeMillis() + ".jpg";
            videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraOutputUri(cameraPhotoName));
            try {
                //101：拍照请求码
                startActivityForResult(videoCaptureIntent, 101);
                SpotEditorPreviewPreferences.getInstance(CrashApplication.getInstance()).setTakePhoto(cameraPhotoName);
            } catch (Exception e) {
                Log.e(LifeSelectFragment.class.getSimpleName(), e.getMessage());
                ToastUtils.showToast(getActivity(), R.string.open_camera_failed);
            }
        } else {
            Utility.showToastMessage(getActivity(), getString(R.string.life_max_num_alert, maxCount + ""));
        }
    }

    /**
     * Creates cameraPhotoDir if it is missing and returns a file Uri for the named image inside
     * it.
     */
    private Uri getCameraOutputUri(String imgName) {
        File outputImagePath = new File(cameraPhotoDir);
        if (!outputImagePath.exists()) {
            outputImagePath.mkdirs();
        }
        Uri outputImageUri = Uri.fromFile(new File(cameraPhotoDir, imgName));
        return outputImageUri;
    }

    /**
     * For request 101 with RESULT_OK, the photo name comes from preferences rather than the field,
     * so it survives if this fragment was recreated while the camera was open. When the file
     * exists, an Image is built with its EXIF location (left unset if reading throws IOException).
     * It is appended straight to the model's checked list, the activity is told, and the media
     * scanner is asked to index the file. Request 102 handles the draft box.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == getActivity().RESULT_OK) {
                cameraPhotoName = SpotEditorPreviewPreferences.getInstance(CrashApplication.getInstance())
                        .getTakePhotoName();

                File f = new File(cameraPhotoDir, cameraPhotoName);
                if (f.exists()) {
                    List<Image> imageList = model.getCheckedImages();
                    Image newImage = new Image();
                    newImage.setmDataPath(cameraPhotoDir + cameraPhotoName);
                    //获取经纬度
                    try {
                        ExifInterfaceImpl exif = new ExifInterfaceImpl(cameraPhotoDir + cameraPhotoName);
                        GeoDegree gd = new GeoDegree(exif);
                        newImage.setLatitude(gd.getLatitude());
                        newImage.setLongitude(gd.getLongitude());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    imageList.add(newImage);
                    callback.onSelectionChanged();

                    scanMediaFile(getActivity(), cameraPhotoDir + cameraPhotoName);
                }
            }
        } else if (requestCode == 102) {
            //102：草稿箱请求码；103：返回草稿数量；104：从草稿进入第二步
            if (resultCode == 103) {
                if (data != null && draftBoxPop != null) {
                    int draftNum = data.getIntExtra("draft_num", 0);
                    if (draftNum <= 0) draftBoxPop.dismiss();
                    else {
                        this.draftNum = draftNum;
                        draftBoxPop.setDraftNum(draftNum);
                    }
                }
            } else if (resultCode == 104) {
                if (data != null)
                    callback.draftToStep2(data);
            }
        }
    }

    /**
     * Sends the media-scanner broadcast for one file so the gallery can pick it up.
     */
    public static void scanMediaFile(Context context, String path) {
        Uri uri = Uri.fromFile(new File(path));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * 更新已选照片
     */
    public void updateCheckList(List<Image> imageList) {
        // The given list itself becomes the model's selection. Each image cell is unchecked, then
        // rechecked on an id match, with the empty view and select list hidden on each match. The
        // empty view is shown again at the end in every case, and the count is refreshed.
        model.setCheckedImage(imageList);

        ui.hideLoading();
        ui.showPickerList();

        for (int i = 0; i < ui.getSelectUiData().size(); i++) {
            ILifeSelectItem iLifeSelectItem = ui.getSelectUiData().get(i);
            if (iLifeSelectItem.getViewType() == 0) {
                LifeSelectItemImg lifeSelectItemImg = (LifeSelectItemImg) iLifeSelectItem;
                lifeSelectItemImg.setChecked(false);
                for (int j = 0; j < imageList.size(); j++) {
                    if (lifeSelectItemImg.getImage().id == imageList.get(j).getId()) {
                        lifeSelectItemImg.setChecked(true);
                        ui.hideEmptyView();
                        ui.hideSelectList();
                        break;
                    }
                }
            }
        }
        ui.showEmptyView();
        ui.setCompleteCount(getSelectedImages() == null ? 0 : getSelectedImages().size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (draftBoxPop != null)
            draftBoxPop.dismiss();
    }

    /**
     * Runs after delay ms on the view's thread and reuses a single popup. Tapping it opens
     * DraftBoxActivity with request 102, whose result returns through onActivityResult. The popup
     * drops 16 dp below the picker view, and a PopupWindow is shown through VdsAgent.
     */
    private void showDraftBox(final int num, long delay) {
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (draftBoxPop == null) {
                    draftBoxPop = new DraftBoxPop(getActivity());
                }
                draftBoxPop.setLaunch(new DraftBoxPop.LaunchDraftView() {
                    @Override
                    public void onLaunch() {
                        Intent intent = new Intent(getActivity(), DraftBoxActivity.class);
                        startActivityForResult(intent, 102);
                    }
                });
                draftBoxPop.setDraftNum(num);
                DraftBoxPop popupWindow = draftBoxPop;
                View popAtView = ui.getPickerView();
                int dip = Utility.dipToPx(getActivity(), 16.0F);
                if (!(popupWindow instanceof PopupWindow)) {
                    popupWindow.showAsDropDown(popAtView, 0, dip);
                } else {
                    VdsAgent.showAsDropDown((PopupWindow) popupWindow, popAtView, 0, dip);
                }
                draftBoxPop.update();
            }
        }, delay);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the host activity to receive what the fragment hands off: preview, selection
     * changes, draft resume, sub-page handling and moving on.
     */
    public interface LifeSelectFragmentCallback {
        void openPreview(int index, int maxCount);

        void onSelectionChanged();

        void draftToStep2(Intent intent);

        void closeSubPage();

        boolean isInTransition();

        void goToNextStep();

        boolean isSubPageShowing();
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
