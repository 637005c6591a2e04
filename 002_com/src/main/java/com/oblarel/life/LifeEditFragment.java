/*
 * Hosts the editor for one spot: a list holding a description item, photo items and a trailing
 * POI/time item, shown through LifeEditorAdapter. The list is built from the fragment arguments in
 * one of three ways and then changed in place by the adapter callbacks, the photo picker and
 * activity results. Saving sends the photo items as JSON through NetTripManager.editSpot, then
 * hands the local files to UploadSpotService for upload. In edit mode 0, leaving the screen writes
 * the list and the trip as a draft file. spotItems, photoKeyPaths, createdTime and trip are shared
 * by all of these paths, so the list layout and the key map must stay in step.
 */
package com.oblarel.life;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.oblarel.R;
import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.bean.SpotPreviewDescription;
import com.oblarel.bean.SpotPreviewImage;
import com.oblarel.bean.SpotPreviewPoi;
import com.oblarel.bean.UploadSpotParams;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.gallery.Image;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.service.UploadSpotService;
import com.oblarel.utility.EncodeUtils;
import com.oblarel.utility.ISODateUtils;
import com.oblarel.utility.LocalCache;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.UploadManagerSpot;
import com.oblarel.utility.Utility;
import com.oblarel.view.PoiSelectActivity;
import com.oblarel.view.SpotDisplaysDetailsActivity;
import com.oblarel.view.adapter.LifeEditorAdapter;
import com.oblarel.view.customview.PopDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一嘴编辑模式 编辑状态的切换
 */
@Instrumented
public class LifeEditFragment extends Fragment implements LifeEditorAdapter.IStoryClickListener {
    private ImageView backButton;
    private TextView rightTitleView;
    private RecyclerView recyclerView;
    private LifeEditorAdapter adapter;
    private List<ISpotPreviewItem> spotItems;
    private NetTripManager tripManager;
    private String description;
    /**
     * Adapter position of the row whose add-image button was last tapped; addNewStory inserts the
     * picked photos right after it.
     */
    private int currentPosition; // 记录当前的点击位置
    /**
     * Maps each upload key built in toPreviewImages to its local file path. Entries are removed
     * when a photo is deleted, and the save result reads the remaining ones to start the upload.
     */
    private Map<String, String> photoKeyPaths; //上传七牛需要的图片路径和Key
    private LifeStoryActivity storyActivity;
    private String cityHunterType;
    private String targetId;
    /**
     * Set in onCreateView and stamped onto every new photo and the new POI item. The date and time
     * pickers use it as their starting value and overwrite it with whatever the user picks.
     */
    private long createdTime; //默认一嘴一城的创建时间
    private NetTrip trip;
    private BroadcastReceiver finishReceiver;
    private LocalBroadcastManager broadcastManager;
    private TextView saveView;
    /**
     * Non-empty only when the editor was opened from newDraftEditor. It then names the draft file
     * being edited, which is reused on save and deleted on discard.
     */
    private String draftCachePath;
    /**
     * 0 for the story and draft editors, 1 for the spot editor. It picks the visible title
     * control, the back behaviour, the analytics labels and whether onPause auto-saves a draft.
     */
    private int editMode;
    private PopDialog draftDialog;
    /**
     * Path of the file written by the most recent onPause auto-save.
     */
    private String draftFilePath;
    private PopDialog timeOptionsDialog;
    private final int poiRequestCode = 11;
    private final int tripRequestCode = 12;
    /**
     * Holds twice the system's scaled touch slop, which onCreate sets.
     */
    private int touchSlop = 0;
    private GestureDetector gestureDetector = null;

    public LifeEditFragment() {
    }

    /**
     * Gates the onPause auto-save. onResume sets it back to true, and each path that finishes the
     * activity itself clears it so the draft is not written again on the way out.
     */
    private boolean shouldSaveDraft = true;

    /**
     * 标题栏显示的状态
     */
    private boolean titleShown = false;

    /**
     * Creates an editor for freshly picked gallery images in mode 0; initArguments wraps them in a
     * description item and a POI item.
     */
    public static LifeEditFragment newStoryEditor(List<Image> list) {
        LifeEditFragment fragment = new LifeEditFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("storylist", (ArrayList) list);
        args.putInt("requesttype", 0);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newStoryEditor, plus a type and a tag id. These are copied onto the POI item, and
     * hasUnsavedContent ignores photos while they are set.
     */
    public static LifeEditFragment newTaggedStoryEditor(List<Image> list, String type, String tagId) {
        LifeEditFragment fragment = new LifeEditFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("storylist", (ArrayList) list);
        args.putInt("requesttype", 0);
        args.putString("type", type);
        args.putString("tagId", tagId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Story editor whose new content is attached to an existing trip from the start.
     */
    public static LifeEditFragment newStoryEditorForTrip(List<Image> list, NetTrip trip) {
        LifeEditFragment fragment = new LifeEditFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("storylist", (ArrayList) list);
        args.putParcelable("trip", trip);
        args.putInt("requesttype", 0);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mode 1 editor over an existing item list, which is used as given; the last item must already
     * be a SpotPreviewPoi.
     */
    public static LifeEditFragment newSpotEditor(List<ISpotPreviewItem> onSpotList, NetTrip trip) {
        LifeEditFragment fragment = new LifeEditFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("onspotlist", (ArrayList) onSpotList);
        args.putParcelable("trip", trip);
        args.putInt("requesttype", 1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reopens a saved draft in mode 0. The key "draft_caceh_path" must match the one read in
     * initArguments exactly.
     */
    public static LifeEditFragment newDraftEditor(ArrayList<ISpotPreviewItem> data, String draftCachePath, NetTrip trip) {
        LifeEditFragment fragment = new LifeEditFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("draft_list", data);
        args.putString("draft_caceh_path", draftCachePath);
        args.putInt("requesttype", 0);
        args.putParcelable("trip", trip);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only onCreate writes touchSlop. The TCAgent call records one page-view event each time
        // the fragment is created.
        touchSlop = 2 * ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        TCAgent.onEvent(getActivity(), getString(R.string.tc_event_pv_editaspot), getString(R.string.tc_label_inedit));
    }

    @Override
    public void onResume() {
        // The VdsAgent call forwards the resume to the analytics SDK before the normal lifecycle
        // runs.
        VdsAgent.onFragmentResume(this);
        super.onResume();
        // Returning to the editor re-enables the auto-save that an explicit quit, save or discard
        // may have turned off.
        shouldSaveDraft = true;
        // When the editor was not opened from a draft, the file auto-saved by the last onPause is
        // deleted on return. A new story's auto-save therefore only exists while the fragment is
        // in the background.
        if (TextUtils.isEmpty(draftCachePath) && !TextUtils.isEmpty(draftFilePath)) {
            File draftPath = new File(draftFilePath);
            draftPath.delete();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before initArguments runs, because toPreviewImages and the new POI item both read
        // it.
        createdTime = System.currentTimeMillis();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblarel.finishstory");
        // Any sender of "com.oblarel.finishstory" closes the hosting activity. The receiver is
        // unregistered in onDestroy.
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Closes the hosting activity when the finish-story local broadcast arrives.
                getActivity().finish();
            }
        };
        broadcastManager.registerReceiver(finishReceiver, intentFilter);
        View view = inflater.inflate(R.layout.fragment_life_edit, container, false);
        // initArguments must fill spotItems before initViews, because the adapter is created over
        // that same list instance. Click listeners are bound last, once the views have been found.
        initArguments();
        initViews(view);
        bindClickListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Besides unregistering the receiver, this empties the preview item list held by the
        // UploadManagerSpot singleton.
        broadcastManager.unregisterReceiver(finishReceiver);
        UploadManagerSpot.getInstance().getPreviewItems().clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // storyActivity stays null under any other host activity, yet onStoryClick calls it for
        // the add-image buttons.
        if (activity instanceof LifeStoryActivity) {
            storyActivity = (LifeStoryActivity) activity;
        }
    }

    /**
     * 读取参数，初始化数据
     */
    private void initArguments() {
        // Reads only one of the three possible lists, in priority order onspotlist, storylist,
        // draft_list. A missing bundle leaves spotItems empty.
        tripManager = new NetTripManager(getActivity());
        spotItems = new ArrayList<>();
        photoKeyPaths = new HashMap<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<ISpotPreviewItem> onSpotList = bundle.getParcelableArrayList("onspotlist");
            ArrayList<Image> storyList = bundle.getParcelableArrayList("storylist");
            ArrayList<ISpotPreviewItem> draftList = bundle.getParcelableArrayList("draft_list");
            draftCachePath = bundle.getString("draft_caceh_path");
            if (onSpotList != null) {
                spotItems.addAll(onSpotList);
                Iterator<ISpotPreviewItem> iterator = spotItems.iterator();
                while (iterator.hasNext()) {
                    ISpotPreviewItem previewItem = iterator.next();
                    // The first description item found is cached in the description field, so the
                    // save and back checks need not scan the list.
                    if (previewItem instanceof SpotPreviewDescription) {
                        description = ((SpotPreviewDescription) previewItem).getDescription();
                        break;
                    }
                }
            } else if (storyList != null) {
                cityHunterType = bundle.getString("type");
                targetId = bundle.getString("tagId");
                // Builds the layout [description, photos…, POI]. For example, 3 photos give 5
                // items: the description at 0, photos at 1 to 3 and the POI at 4. Code elsewhere
                // relies on this: size - 2 counts photos and the last item is cast to
                // SpotPreviewPoi.
                List<SpotPreviewImage> previewImages = toPreviewImages(storyList);
                spotItems.addAll(previewImages);
                spotItems.add(0, new SpotPreviewDescription());
                SpotPreviewPoi spotPreviewPoi = new SpotPreviewPoi();
                spotPreviewPoi.setSpotTime(createdTime);
                spotPreviewPoi.setCityHunterType(cityHunterType);
                spotPreviewPoi.setTagetId(targetId);
                spotItems.add(spotPreviewPoi);
            } else if (draftList != null) {
                spotItems.addAll(draftList);
                Iterator<ISpotPreviewItem> iterator = spotItems.iterator();
                while (iterator.hasNext()) {
                    ISpotPreviewItem previewItem = iterator.next();
                    if (previewItem instanceof SpotPreviewDescription) {
                        description = ((SpotPreviewDescription) previewItem).getDescription();
                        break;
                    }
                }
            }
            // Bundle.getInt returns 0 when the key is absent, so such a bundle gives story mode.
            editMode = bundle.getInt("requesttype");
            trip = bundle.getParcelable("trip");
        }
    }

    private void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.iv_life_story_title_left);
        rightTitleView = (TextView) view.findViewById(R.id.iv_life_story_title_right);
        saveView = (TextView) view.findViewById(R.id.tv_life_editor_save);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_life_story_list);
        adapter = new LifeEditorAdapter(getActivity(), spotItems, this);
        adapter.setNetTrip(trip);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Mode 0 shows the right title view, which leads to the details screen; mode 1 shows the
        // save button instead.
        if (editMode == 0) {
            rightTitleView.setVisibility(View.VISIBLE);
            saveView.setVisibility(View.INVISIBLE);
        } else if (editMode == 1) {
            rightTitleView.setVisibility(View.INVISIBLE);
            saveView.setVisibility(View.VISIBLE);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the soft keyboard as soon as a drag starts, but only while some view has
                // focus, because the window token comes from the focused view.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState && getActivity().getCurrentFocus() != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // In story mode, anything unsaved opens the save/discard draft menu. Otherwise,
                // and always in spot mode, a plain quit confirmation is shown.
                if (editMode == 0) {
                    if (hasUnsavedContent()) {
                        showDraftMenu();
                    } else {
                        showQuitDialog();
                    }
                } else {
                    showQuitDialog();
                }
                TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_backtohome), getString(R.string.tc_label_inedit));
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A spot cannot be saved without a description. The list scrolls to row 0, where
                // the description item sits.
                if (TextUtils.isEmpty(description)) {
                    ToastUtils.showToast(getActivity(), R.string.empty_description_tips);
                    recyclerView.scrollToPosition(0);
                    return;
                }
                // With no trip chosen, the spot is saved into a new trip flagged isDefault.
                if (trip == null) {
                    trip = new NetTrip();
                    trip.isDefault = true;
                }
                if (Utility.isNetworkAvailable(getActivity())) {
                    // The last item is passed as the POI and time data, so that item must be a
                    // SpotPreviewPoi.
                    uploadSpots(buildStoryJson(spotItems), (SpotPreviewPoi) spotItems.get(spotItems.size() - 1));
                } else {
                    Utility.showMessageBar(getActivity(), getString(R.string.no_net_bar_text));
                }
                TCAgent.onEvent(getActivity(), getString(R.string.talking_data_save_click));

            }
        });
        rightTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (TextUtils.isEmpty(description)) {
                    ToastUtils.showToast(getActivity(), R.string.empty_description_tips);
                    recyclerView.scrollToPosition(0);
                    return;
                }
                // Records the draft path on the singleton before the details screen opens.
                UploadManagerSpot.getInstance().setDraftPath(draftCachePath);
                // A trip with a name goes straight to the details screen; otherwise the user is
                // asked first whether to pick a trip.
                if (trip != null && !TextUtils.isEmpty(trip.name)) {
                    shouldSaveDraft = true;
                    SpotDisplaysDetailsActivity.launchFromStep2Edit(getActivity(), trip, spotItems);
                } else {
                    showTripPrompt();
                }
            }
        });
    }


    /**
     * Removes every character that is not a digit. For example "[42]" becomes "42", and "[1,2]"
     * becomes "12".
     */
    private String extractDigits(String src) {
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(src);
        return m.replaceAll("").trim();
    }

    private void uploadSpots(String itemsJson, final SpotPreviewPoi lastSpotPreviewPoi) {
        // The photo items go as JSON, while the description and the POI item go as separate
        // arguments.
        tripManager.editSpot(trip, description, itemsJson, lastSpotPreviewPoi, new HttpTask.EventListener() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onReturnValues(String resultStr, int resultCode, int requestId) {
                // The response can arrive after the user has left the screen. In that case nothing
                // is touched, because getActivity() may be null.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                if (!TextUtils.isEmpty(resultStr)) {
                    try {
                        JSONObject result = new JSONObject(resultStr);
                        // Status 0 is the success case; any other status, an empty body or
                        // unparsable JSON shows the save-failed toast.
                        if (result.optInt("status") == 0) {
                            JSONObject data = result.optJSONObject("data");
                            //photo_map 的 key 为提交的图片七牛Key，value 为对应的图片 id 数组
                            JSONObject photoMap = data.optJSONObject("photo_map");
                            Map<String, String> imageMap = new HashMap<String, String>();
                            // When status is 0 but photo_map is absent, no upload service is
                            // started and the screen stays open.
                            if (photoMap != null) {
                                //根据key取得对应的文件路径，交给上传服务上传至七牛
                                List<UploadSpotParams> mArray = new ArrayList<>();
                                // Builds one upload request for every key still in photoKeyPaths.
                                // The photo id is the text form of the server's JSON array for
                                // that key.
                                for (Map.Entry<String, String> uploadEntry : photoKeyPaths.entrySet()) {
                                    String key = uploadEntry.getKey();
                                    String filePath = uploadEntry.getValue();
                                    UploadSpotParams params = new UploadSpotParams();
                                    params.setFilePath(filePath);
                                    params.setQiNiuKey(key);
                                    params.setPhotoId(photoMap.optJSONArray(key).toString());
                                    mArray.add(params);
                                    imageMap.put(key, photoMap.optJSONArray(key).toString());
                                }

                                //根据七牛的key更新图片的详情Id
                                for (ISpotPreviewItem spotPreviewItem : spotItems) {
                                    if (spotPreviewItem instanceof SpotPreviewImage) {
                                        SpotPreviewImage spotPreviewImage = (SpotPreviewImage) spotPreviewItem;
                                        if (imageMap.containsKey(spotPreviewImage.getQiNiuKey())) {
                                            spotPreviewImage.setDetailId(extractDigits(imageMap.get(spotPreviewImage.getQiNiuKey())));
                                        }
                                    }
                                }

                                // The service receives the whole list of file/key/id triples. The
                                // "uploadtype" value 2 is passed through as given.
                                Intent i = new Intent(getActivity(), UploadSpotService.class);
                                i.putExtra("imagemap", (Serializable) mArray);
                                i.putExtra("time", System.currentTimeMillis());
                                i.putExtra("uploadtype", 2);
                                getActivity().startService(i);
                                // Returns the updated items and trip to the caller as RESULT_OK,
                                // then closes the editor.
                                Intent intent = new Intent();
                                intent.putParcelableArrayListExtra("spotdata", (ArrayList) spotItems);
                                intent.putExtra("trip", trip);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        } else {
                            showSaveFailed();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSaveFailed();
                    }
                } else {
                    showSaveFailed();
                }
            }

            @Override
            public void onReturnBytes(byte[] resultByte, int resultCode, int requestId) {
            }
        }, 1);
    }

    private void showSaveFailed() {
        // Posts the toast to the UI thread, so this method can be called from the network
        // callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastText(getActivity(), getString(R.string.save_failed));
            }
        });
    }

    /**
     * Serializes only the photo items; the description and POI are sent separately by uploadSpots.
     * If a put fails, the array built so far is still returned.
     */
    private String buildStoryJson(List<ISpotPreviewItem> spotPreviewItems) {
        JSONArray itemArray = new JSONArray();
        try {
            for (ISpotPreviewItem item : spotPreviewItems) {
                if (item instanceof SpotPreviewImage) {
                    SpotPreviewImage previewImage = (SpotPreviewImage) item;
                    JSONObject object = new JSONObject();
                    object.put("type", "1");
                    object.put("text", previewImage.getImgDescription());
                    // A photo_key is sent only for a local photo that has no server id yet, that
                    // is, one whose file still needs uploading. Every other photo sends "".
                    if (previewImage.isLocalImage()) {
                        if (TextUtils.isEmpty(previewImage.getDetailId())) {
                            object.put("photo_key", previewImage.getQiNiuKey());
                        } else {
                            object.put("photo_key", "");
                        }
                    } else {
                        object.put("photo_key", "");
                    }
                    object.put("photo_date_created", ISODateUtils.format(previewImage.getCreatedTime()));
                    // Zero is treated as "no coordinate", so a latitude or longitude of exactly 0
                    // is left out of the JSON.
                    if (previewImage.getLatitude() != 0) {
                        object.put("lat", previewImage.getLatitude());
                    }
                    if (previewImage.getLongitude() != 0) {
                        object.put("lng", previewImage.getLongitude());
                    }
                    // New photos send an empty id, and the server replies with ids in photo_map.
                    object.put("id", TextUtils.isEmpty(previewImage.getDetailId()) ? "" : previewImage.getDetailId());
                    itemArray.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemArray.toString();
    }

    /**
     * Called with the photos picked after an add tap. For example, with currentPosition 2 and 3
     * photos, they land at 3 to 5, and rows 2 to 5 are re-bound.
     */
    public void addNewStory(List<Image> data) {
        if (data != null) {
            List<SpotPreviewImage> previewImages = toPreviewImages(data);
            spotItems.addAll(currentPosition + 1, previewImages);
            adapter.notifyItemRangeInserted(currentPosition + 1, previewImages.size());
            adapter.notifyItemRangeChanged(currentPosition, previewImages.size() + 1);
        }
    }

    /**
     * 将GalleryModule选择返回的照片数据转换为一嘴显示的数据
     */
    private List<SpotPreviewImage> toPreviewImages(List<Image> data) {
        // Every new photo gets the same createdTime, is marked local and checked, and gets a fresh
        // upload key, which is also stored in photoKeyPaths.
        ArrayList<SpotPreviewImage> targets = new ArrayList<>();
        for (Image source : data) {
            SpotPreviewImage previewImage = new SpotPreviewImage();
            previewImage.setSurcePath(source.getPath());
            previewImage.setLocalImage(true);
            previewImage.setLatitude(source.getLatitude());
            previewImage.setLongitude(source.getLongitude());
            previewImage.setCreatedTime(createdTime);
            previewImage.setCheck(true);
            previewImage.setPhotoKey(EncodeUtils.encode(previewImage.getSurcePath()));
            // The key combines the current date, the encoded source path, the encoded current
            // milliseconds and the file extension, so the same file picked twice at different
            // moments gets different keys.
            String dateStr = Utility.formatWithPattern(System.currentTimeMillis(), "yyyy_MM_dd");
            String md5 = EncodeUtils.encode(String.valueOf(System.currentTimeMillis()));
            String type = Utility.getFileExtension(previewImage.getSurcePath());
            String qiNiuKey = "photo_d_" + dateStr + "_" + previewImage.getPhotoKey() + md5 + "." + type; // 业务需要的七牛key
            previewImage.setQiNiuKey(qiNiuKey);
            photoKeyPaths.put(qiNiuKey, source.getPath());
            targets.add(previewImage);
        }
        return targets;
    }


    @Override
    public void onStoryClick(View view, final int position) {
        switch (view.getId()) {
            case R.id.iv_add_des_story:
            case R.id.iv_add_new_story_image:
                // size - 2 is the photo count, since the description and POI items are fixed. For
                // example, 7 items means 5 photos, so the picker is opened with room for 13 more,
                // keeping the total at 18 at most.
                if (spotItems.size() - 2 < 18) {
                    storyActivity.showSelectFragment(18 - (spotItems.size() - 2));
                    // Stored so that addNewStory, called when the picker returns, knows where to
                    // insert.
                    currentPosition = position;
                    if (editMode == 0) {
                        TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_appendspotpic), getString(R.string.tc_label_inedit));
                    } else if (editMode == 1) {
                        TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_appendspotpic), getString(R.string.tc_label_inonespotreedit));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), R.string.choose_image_limite);
                }
                break;
            case R.id.iv_delete_story:
                confirmDeleteStory(position);
                break;
            case R.id.iv_move_up_story:
                // Moving up swaps the item with the one above it. For example, an item at 3 moves
                // to 2, and rows 2 and 3 are re-bound.
                ISpotPreviewItem previewItemUpStory = spotItems.remove(position);
                spotItems.add(position - 1, previewItemUpStory);
                adapter.notifyItemMoved(position, position - 1);
                adapter.notifyItemRangeChanged(position - 1, 2);
                break;
            case R.id.iv_move_down_story:
                // Moving down does the same with the row below; for example, an item at 3 moves to
                // 4, and rows 3 and 4 are re-bound.
                ISpotPreviewItem previewItem = spotItems.remove(position);
                spotItems.add(position + 1, previewItem);
                adapter.notifyItemMoved(position, position + 1);
                adapter.notifyItemRangeChanged(position, 2);
                break;
            case R.id.tv_story_location:
                // The POI is always taken from the last item, not from the clicked position.
                openPoiSelect((SpotPreviewPoi) spotItems.get(spotItems.size() - 1));
                if (editMode == 1) {
                    TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_describespotscenario), getString(R.string.tc_label_inonespotreedit));
                } else if (editMode == 0) {
                    TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_describespotscenario), getString(R.string.tc_label_inedit));
                }
                break;
            case R.id.tv_add_story_collection:
                openTripSelect(true);
                break;
            case R.id.tv_trip_name:
                // Shares the current list with the singleton before the trip picker opens; this
                // branch also passes the current trip.
                UploadManagerSpot.getInstance().setmTask(spotItems);
                if (editMode == 0) {
                    SelectTripActivity.launch(this, trip, tripRequestCode, true);
                    TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_addintotrip), getString(R.string.tc_label_inedit));
                } else if (editMode == 1) {
                    SelectTripActivity.launch(this, trip, tripRequestCode, true);
                    TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_switchspottrip), getString(R.string.tc_label_inonespotreedit));
                }
                break;
            case R.id.tv_sotry_time:
                // Opens the date/time choice; the position passed here is the POI row.
                showTimeOptions(position);
                if (editMode == 0) {
                    TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_edittime), getString(R.string.tc_label_inedit));
                } else if (editMode == 1) {
                    TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_resetspottime), getString(R.string.tc_label_inonespotreedit));
                }
                break;
        }

    }

    /**
     * In mode 0, showDialog is forwarded as given; mode 1 always passes true. Both modes share the
     * list through the singleton first.
     */
    private void openTripSelect(boolean showDialog) {
        UploadManagerSpot.getInstance().setmTask(spotItems);
        if (editMode == 0) {
            SelectTripActivity.launch(this, tripRequestCode, showDialog);
            TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_addintotrip), getString(R.string.tc_label_inedit));
        } else if (editMode == 1) {
            SelectTripActivity.launch(this, tripRequestCode, true);
            TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_switchspottrip), getString(R.string.tc_label_inonespotreedit));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no Intent, such as a picker closed without a choice, are ignored.
        if (data != null) {
            if (requestCode == tripRequestCode) {
                // A trip result replaces the current trip and passes it to the adapter.
                trip = data.getParcelableExtra("trip");
                adapter.setNetTrip(trip);
                adapter.notifyItemChanged(spotItems.size());
            } else if (requestCode == poiRequestCode) {
                NetPoi netPoi = data.getParcelableExtra("net_poi");
                SpotPreviewPoi spotPreviewPoi = (SpotPreviewPoi) spotItems.get(spotItems.size() - 1);
                // Hiding the location clears the POI id and the verified flag. Otherwise both are
                // copied from the chosen NetPoi, and the alias, name and region are copied in
                // either case.
                spotPreviewPoi.setHidingLocation(netPoi.isIs_hiding_location());
                if (spotPreviewPoi.isHidingLocation()) {
                    spotPreviewPoi.setPoiId(0);
                    spotPreviewPoi.setVerified(false);
                } else {
                    spotPreviewPoi.setPoiId(netPoi.netId);
                    spotPreviewPoi.setVerified(netPoi.verified);
                }
                spotPreviewPoi.setLocationAlias(netPoi.getLocation_alias());
                spotPreviewPoi.setPoiLocaiton(netPoi.name);
                spotPreviewPoi.setPoiRegion(netPoi.spot_region);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A description item also updates the cached description used by the save and back checks. A
     * photo item stores the text as that photo's caption, and any other item is left unchanged.
     */
    public void setDescriptionAt(String text, int position) {
        ISpotPreviewItem item = spotItems.get(position);
        if (item instanceof SpotPreviewDescription) {
            ((SpotPreviewDescription) item).setDescription(text);
            description = text;
        } else if (item instanceof SpotPreviewImage) {
            ((SpotPreviewImage) item).setImgDescription(text);
        }
    }

    private void showTimeOptions(final int position) {
        // The dialog is built on first use and reused afterwards; its item listener keeps the
        // position passed on that first call.
        if (timeOptionsDialog == null) {
            Resources res = getResources();
            String[] items = new String[]{res.getString(R.string.modify_date), res.getString(R.string.modify_time)};
            timeOptionsDialog = new PopDialog(getActivity(), getString(R.string.modify_date_and_time), items);
            timeOptionsDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    VdsAgent.onItemClick(this, parent, view, i, id);
                    switch (i) {
                        case 0:
                            showDatePicker(position);
                            break;
                        case 1:
                            showTimePicker(position);
                            break;
                    }
                }
            });
        }
        timeOptionsDialog.show();
    }

    private void showTimePicker(final int position) {
        timeOptionsDialog.dismiss();
        // The picker starts from createdTime's hour and minute in 24-hour form.
        int hour = Integer.parseInt(Utility.formatWithPattern(createdTime, "HH"));
        int minute = Integer.parseInt(Utility.formatWithPattern(createdTime, "mm"));
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Rebuilds the time on createdTime's day. The numbers are not zero-padded, so 9
                // and 5 give "9:5" before parsing with "HH:mm".
                String date = Utility.formatWithPattern(createdTime, "yyyy.MM.dd") + " " + String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
                long time = Utility.parseTime(date, "yyyy.MM.dd HH:mm");
                ((SpotPreviewPoi) spotItems.get(position)).setSpotTime(time);
                adapter.notifyItemChanged(position);
                createdTime = time;
            }
        }, hour, minute, true) {
            // onStop is overridden with an empty body, so the base dialog's onStop does not run.
            @Override
            protected void onStop() {
            }
        };
        // The check always holds for this variable, so the dialog is shown through
        // VdsAgent.showDialog.
        if (timePickerDialog instanceof TimePickerDialog) {
            VdsAgent.showDialog(timePickerDialog);
        } else {
            timePickerDialog.show();
        }

    }

    private void showDatePicker(final int position) {
        timeOptionsDialog.dismiss();
        int year = Integer.parseInt(Utility.formatWithPattern(createdTime, "yyyy"));
        // "MM" gives 1 to 12 while DatePickerDialog counts months from 0, hence month - 1 here and
        // monthOfYear + 1 in the listener. For example, March reads "03", is passed as 2, and
        // comes back as 2 + 1 = "3".
        int month = Integer.parseInt(Utility.formatWithPattern(createdTime, "MM"));
        int day = Integer.parseInt(Utility.formatWithPattern(createdTime, "dd"));
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
                // Keeps createdTime's hour and minute and replaces only the date.
                String time = Utility.formatWithPattern(createdTime, "HH:mm");
                String date = String.valueOf(selectedYear) + "." + String.valueOf(monthOfYear + 1) + "." + String.valueOf(dayOfMonth) + " " + time;
                long timeInTen = Utility.parseTime(date, "yyyy.MM.dd HH:mm");
                // Updates the first SpotPreviewPoi found in the list, not the item at position,
                // then stops.
                for (int i = 0; i < spotItems.size(); i++) {
                    ISpotPreviewItem previewItem = spotItems.get(i);
                    if (previewItem instanceof SpotPreviewPoi) {
                        SpotPreviewPoi previewPoi = (SpotPreviewPoi) previewItem;
                        previewPoi.setSpotTime(timeInTen);
                        adapter.notifyItemChanged(i);
                        createdTime = timeInTen;
                        break;
                    }
                }
            }
        }, year, month - 1, day) {
            @Override
            protected void onStop() {
            }
        };
        // Dates after the current moment cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        if (datePickerDialog instanceof DatePickerDialog) {
            VdsAgent.showDialog(datePickerDialog);
        } else {
            datePickerDialog.show();
        }
    }

    private void openPoiSelect(SpotPreviewPoi spotPreviewPoi) {
        // Collects the coordinates of photos where both latitude and longitude are non-zero. The
        // map is keyed by latitude, so two photos with the same latitude keep only the later
        // longitude.
        HashMap<Double, Double> latLong = new HashMap<Double, Double>();
        for (ISpotPreviewItem item : spotItems) {
            if (item instanceof SpotPreviewImage) {
                SpotPreviewImage spotPreviewImage = (SpotPreviewImage) item;
                if (spotPreviewImage.getLatitude() != 0 && spotPreviewImage.getLongitude() != 0) {
                    latLong.put(spotPreviewImage.getLatitude(), spotPreviewImage.getLongitude());
                }
            }
        }
        // Passes the POI name, or the location alias when the name is empty.
        String countryID = spotPreviewPoi.getPoiLocaiton();
        if (TextUtils.isEmpty(countryID)) {
            countryID = spotPreviewPoi.getLocationAlias();
        }
        // The second argument tells PoiSelectActivity whether the location is currently hidden (1)
        // or shown (0).
        if (spotPreviewPoi.isHidingLocation()) {
            PoiSelectActivity.start(this, 1, spotPreviewPoi.getSpotTime(), countryID, latLong, poiRequestCode);
        } else {
            PoiSelectActivity.start(this, 0, spotPreviewPoi.getSpotTime(), countryID, latLong, poiRequestCode);
        }
    }

    public void updateTitle(boolean show) {
        // In either mode, the active title control is set visible whatever show is; only show ==
        // false also closes the keyboard.
        titleShown = show;
        if (editMode == 0) {
            if (show) {
                rightTitleView.setVisibility(View.VISIBLE);
            } else {
                rightTitleView.setVisibility(View.VISIBLE);
                Utility.closeKeybordQiangZhi(recyclerView);
            }
        } else if (editMode == 1) {
            if (show) {
                saveView.setVisibility(View.VISIBLE);
            } else {
                saveView.setVisibility(View.VISIBLE);
                Utility.closeKeybordQiangZhi(recyclerView);
            }
        }
    }

    /**
     * Makes the same choice as the title back button, between the draft menu and the quit
     * confirmation.
     */
    public void handleBack() {
        if (editMode == 0) {
            if (hasUnsavedContent()) {
                showDraftMenu();
            } else {
                showQuitDialog();
            }
        } else {
            showQuitDialog();
        }
    }

    private void showQuitDialog() {
        // Cancel only dismisses the dialog. Quit finishes the activity without the onPause
        // auto-save.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setMessage(getString(R.string.life_edit_quit_message))
                .create();
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.tempt_cancal),
                new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }

                });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.tempt_quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // An opened draft's file is deleted on quit only when nothing unsaved
                        // remains; otherwise the file stays as it was.
                        if (!TextUtils.isEmpty(draftCachePath) && !hasUnsavedContent()) {
                            File f = new File(draftCachePath);
                            f.delete();
                        }
                        shouldSaveDraft = false;
                        getActivity().finish();
                    }
                });
        Utility.showDialogWithOblaRelStyle(alertDialog);
    }

    /**
     * The confirmation message is a literal, while the other texts come from resources.
     */
    private void confirmDeleteStory(final int position) {
        Utility.showDialogWithOblaRelStyle(new AlertDialog.Builder(getActivity(), R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)//标题
                .setMessage("确定删除这张图片和图片描述吗?")
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {//取消按钮
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                    }
                })
                .setPositiveButton(R.string.confirm_delete, new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // Removing the photo's key from photoKeyPaths keeps its file out of the
                        // next upload.
                        ISpotPreviewItem previewItem = spotItems.remove(position);
                        if (previewItem instanceof SpotPreviewImage) {
                            SpotPreviewImage deletePreviewImage = (SpotPreviewImage) previewItem;
                            if (photoKeyPaths.containsKey(deletePreviewImage.getQiNiuKey())) {
                                photoKeyPaths.remove(deletePreviewImage.getQiNiuKey());
                            }
                        }
                        adapter.notifyItemRemoved(position);
                        // Re-binds the rows around the gap. For example, deleting at 3 refreshes
                        // rows 2 to 4.
                        adapter.notifyItemRangeChanged(position - 1, 3);
                        if (editMode == 0) {
                            TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_removespotpic), getString(R.string.tc_label_inedit));
                        } else if (editMode == 1) {
                            TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_removespotpic), getString(R.string.tc_label_inonespotreedit));
                        }
                    }
                })
                .create());
    }

    /**
     * "Not needed" saves into a new default trip and opens the details screen right away. OK opens
     * the trip picker, with showDialog false in mode 0.
     */
    private void showTripPrompt() {
        Utility.showDialogWithOblaRelStyle(new AlertDialog.Builder(getActivity(), R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)//标题
                .setMessage(getString(R.string.choose_story_tips))
                .setNegativeButton(R.string.not_need, new DialogInterface.OnClickListener() {//设置取消按钮
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        shouldSaveDraft = true;
                        trip = new NetTrip();
                        trip.isDefault = true;
                        SpotDisplaysDetailsActivity.launchFromStep2Edit(getActivity(), trip, spotItems);
                    }
                })
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        shouldSaveDraft = true;
                        openTripSelect(false);
                    }
                })
                .create()
        );
    }

    private void showDraftMenu() {
        // Built once and reused; each choice clears shouldSaveDraft before finishing, so onPause
        // does not write the draft again.
        if (draftDialog == null) {
            String[] items = new String[]{"保存草稿", "舍弃草稿"};
            draftDialog = new PopDialog(getActivity(), "草稿箱", items);
            draftDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    VdsAgent.onItemClick(this, parent, view, i, id);
                    switch (i) {
                        case 0:
                            shouldSaveDraft = false;
                            // The trip, when present, is appended as the last array element, so
                            // anything reading the draft file must split it off the items.
                            com.alibaba.fastjson.JSONArray spotsJson = (com.alibaba.fastjson.JSONArray) JSON.toJSON(spotItems);
                            if (trip != null) {
                                com.alibaba.fastjson.JSONObject tripJson = (com.alibaba.fastjson.JSONObject) JSON.toJSON(trip);
                                spotsJson.add(tripJson);
                            }
                            User user = UserCenter.getInstance(getActivity()).getUser();
                            File localFile = new File(LocalCache.cacheDir + user.id);
                            // An opened draft is overwritten under its own file name; a new story
                            // passes "" and lets LocalCache pick the file.
                            String fileName = TextUtils.isEmpty(draftCachePath) ? "" : fileNameOf(draftCachePath);
                            LocalCache.saveJson(spotsJson, localFile, fileName);
                            getActivity().finish();
                            TCAgent.onEvent(getActivity(), getString(R.string.tv_event_click_savedraft));
                            break;
                        case 1:
                            shouldSaveDraft = false;
                            // Discarding deletes the file only for an opened draft; a new story
                            // has no draft path here.
                            if (!TextUtils.isEmpty(draftCachePath)) {
                                File draftFile = new File(draftCachePath);
                                draftFile.delete();
                            }
                            getActivity().finish();
                            TCAgent.onEvent(getActivity(), getString(R.string.tv_event_click_discarddraft));
                            break;
                    }
                    draftDialog.dismiss();
                }
            });
        }
        draftDialog.show();
    }

    /**
     * Returns the text after the last "/"; for example "/x/y/draft1" gives "draft1". With no
     * slash, lastIndexOf returns -1 and the whole string is returned.
     */
    private String fileNameOf(String draftPath) {
        int start = draftPath.lastIndexOf("/");
        int end = draftPath.length();
        return draftPath.substring(start + 1, end);
    }

    private boolean hasUnsavedContent() {
        // && binds tighter than ||. So this is true when a description exists, or when there is at
        // least one photo beyond the two fixed items and neither a tag id nor a type is set. For
        // example, a tagged editor with photos but no description gives false.
        return !TextUtils.isEmpty(description) || spotItems.size() - 2 > 0 && TextUtils.isEmpty(targetId) && TextUtils.isEmpty(cityHunterType);
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        // Auto-saves only in story mode, when not turned off and when there is content, using the
        // same format as the draft menu's save.
        if (editMode == 0 && shouldSaveDraft && hasUnsavedContent()) {
            com.alibaba.fastjson.JSONArray spotsJson = (com.alibaba.fastjson.JSONArray) JSON.toJSON(spotItems);
            if (trip != null) {
                com.alibaba.fastjson.JSONObject tripJson = (com.alibaba.fastjson.JSONObject) JSON.toJSON(trip);
                spotsJson.add(tripJson);
            }
            User user = UserCenter.getInstance(getActivity()).getUser();
            File localFile = new File(LocalCache.cacheDir + user.id);
            String fileName = TextUtils.isEmpty(draftCachePath) ? "" : fileNameOf(draftCachePath);
            File cachePath = LocalCache.saveJson(spotsJson, localFile, fileName);
            // The written path is kept so that onResume can delete it for a new story, and it is
            // also handed to the singleton.
            draftFilePath = cachePath.getPath();
            UploadManagerSpot.getInstance().setDraftPath(draftFilePath);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards the hidden-state change to the analytics SDK.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards the visibility hint to the analytics SDK.
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
