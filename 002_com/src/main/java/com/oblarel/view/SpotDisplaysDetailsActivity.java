/*
 * Shows one spot of a trip as a list of detail photos followed by its likes and comments, and also
 * acts as a read-only preview of a new spot before it is saved. readIntentExtras picks the entry
 * mode: a view URI or spot id (fetched from the server), serialized SpotList and TripNew objects,
 * or preview items that applyPreviewItems turns into a fresh TripNew and SpotList. loadData and
 * the NetTripManager callbacks fill spotList, trip and spotCommentList, post back through
 * uiHandler, and hand the data to SpotDetailAdapter through bindSpotViews. Likes, comments and
 * deletions update the local lists at once and send requests whose replies only adjust ids or show
 * toasts. Editing goes through LifeStoryActivity and comes back as preview items, and
 * onBackPressed returns like and comment counts to the caller.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.bean.OneSpot;
import com.oblarel.bean.SpotComment;
import com.oblarel.bean.SpotDetail;
import com.oblarel.bean.SpotList;
import com.oblarel.bean.SpotPreviewDescription;
import com.oblarel.bean.SpotPreviewImage;
import com.oblarel.bean.SpotPreviewPoi;
import com.oblarel.bean.TargetOblaRel;
import com.oblarel.bean.TripNew;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.life.LifeStoryActivity;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.net.bean.NetUser;
import com.oblarel.service.UploadSpotService;
import com.oblarel.sharepreferences.SpotOfflineCachePreference;
import com.oblarel.socialshare.OnShareListener;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.statistic.ShareStatisitc;
import com.oblarel.utility.ISODateUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.UploadManagerSpot;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.SpotDetailAdapter;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.controller.OpenActivityForResultHelper;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.RecommendationAvatarLayout;
import com.oblarel.view.customview.SoftInputLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotDisplaysDetailsActivity extends BaseCompatActivity implements View.OnClickListener,
        SpotDetailAdapter.AdapterClickCallBack, RecommendationAvatarLayout.OnAvatarClickListener {
    /**
     * Set to this activity in initViews and read by the network callbacks and by the share helpers
     * in this package.
     */
    Context context;
    /**
     * The spot being shown; null when the activity is opened only by id, until loadSpotDetail
     * adopts the server copy.
     */
    SpotList spotList;
    TripNew trip;
    private UserCenter userCenter;
    /**
     * Detail photo to scroll to when the list is first bound; set only from the param3 extra.
     */
    private SpotDetail spotDetail;
    /**
     * Preview mode, set when launched by launchFromStep2Edit: avatar, POI and trip taps are
     * ignored, and the save button replaces share, like and comments.
     */
    private boolean isFromStep2Edit;
    private Button longPictureButton;

    private SoftInputLayout softInputLayout;
    private ListView listView;
    private RelativeLayout commentContainer;
    private View popupView;
    private Dialog shareDialog;
    private ImageButton likeButton;
    private ImageButton editButton;
    private ImageButton shareButton;
    private ImageView commentSubmit;
    private EditText commentEdit;
    private TextView createPictureText;
    private TextView wxCircleText;
    private TextView wxFriendText;
    private TextView sinaText;
    private TextView titleText;
    private TextView saveButton;
    private SpotDetailAdapter adapter;
    /**
     * Likes and comments of the spot, from the OneSpot reply, from loadSpotComments, or parsed
     * from an empty string in preview mode; most handlers skip their work while it is null.
     */
    private SpotCommentList spotCommentList;
    /**
     * Owner of the trip, set in bindSpotViews; the owner may delete any comment and is the only
     * user who sees the edit button.
     */
    private TripNew.NetUser tripUser;
    private String spotId;
    private NetTripManager tripManager;
    /**
     * Network callbacks post through this handler, so view and list changes run on the thread that
     * created the activity.
     */
    private Handler uiHandler = new Handler();
    private boolean isEdit;
    /**
     * Set when the editor is opened and returned to the caller as success_data_change.
     */
    private boolean dataChanged;
    private boolean jumpToComment = false;
    /**
     * True when opened from a trip screen; openTrip then just finishes instead of launching that
     * trip again.
     */
    private boolean isFromTrip;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Passed to Utility.saveImageFromUrl when a photo is saved from the save dialog.
     */
    private Handler saveHandler = new Handler();
    /**
     * User the next comment replies to; an empty string means a top-level comment. Set by tapping
     * a comment row and cleared by resetCommentInput.
     */
    private String replyToUserId = "";
    /**
     * Reply text shown as the hint and prepended to the posted comment, so the server copy and the
     * local copy both carry it.
     */
    private String replyPrefix = "";
    //保存评论id
    private String commentId;
    /**
     * Adapter position of the photo chosen for saving; -1 means none has been chosen yet.
     */
    private int savePosition = -1;
    //用来表示是否是刚进入赞的状态，如果是刚进入赞状态，并且取消了赞需要将回调记为0
    private boolean initialLiked = false;
    /**
     * True until the first like or unlike tap, which fixes initialLiked from the state that tap
     * found.
     */
    private boolean firstLikeChange = true;
    /**
     * Net like change since entry, one of -1, 0 or 1, returned as liked_changed_count.
     */
    private int likeChangeCount = 0;
    private LoadAnimationView loadAnimationView;
    private AlertDialog saveDialog;
    /**
     * Optional bts extra, handed unchanged to the adapter.
     */
    private String bts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras has to run before initViews, because initViews builds the adapter with
        // bts and calls loadData, which needs spotId or spotList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spot_details_activity);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        readIntentExtras();
        initViews();
        initFooter();
    }

    /**
     * Handles three launch shapes: an ACTION_VIEW URI carrying spotid, the preview extras, and the
     * param1 to param4 extras used by the launch helpers.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                // A deep link sets only spotId, so loadData takes the fetch path.
                spotId = uri.getQueryParameter("spotid");
            }
        } else if (intent.getExtras() != null) {
            if (intent.hasExtra("is_from_step2_edit")
                    && intent.getBooleanExtra("is_from_step2_edit", false)) {
                // createNewTrip supplies empty trip and spotList objects for applyPreviewItems to
                // fill. If net_trip or the item list is missing, applyPreviewItems does nothing
                // and the objects stay empty.
                isFromStep2Edit = true;
                NetTrip netTrip = null;
                ArrayList<ISpotPreviewItem> previewItems = null;

                if (intent.hasExtra("net_trip")) {
                    netTrip = intent.getParcelableExtra("net_trip");
                }

                if (intent.hasExtra("is_from_step2_edit_data")) {
                    previewItems = intent.getParcelableArrayListExtra("is_from_step2_edit_data");
                }

                createNewTrip();
                applyPreviewItems(trip, spotList, netTrip, previewItems);
            }
            // These checks run after the preview branch, so any paramN extra that is present
            // replaces what the preview branch built.
            if (intent.hasExtra("param1")) {
                spotList = (SpotList) intent.getSerializableExtra("param1");
            }
            if (intent.hasExtra("param2")) {
                trip = (TripNew) intent.getSerializableExtra("param2");
            }
            if (intent.hasExtra("param3")) {
                spotDetail = (SpotDetail) intent.getSerializableExtra("param3");
            }
            if (intent.hasExtra("param4")) {
                spotId = (String) intent.getSerializableExtra("param4");
            }
            if (intent.hasExtra("extra_boolean_for_comment")) {
                // Read as a Serializable and unboxed; the hasExtra check keeps a missing extra
                // from reaching the cast.
                jumpToComment = (Boolean) intent.getSerializableExtra("extra_boolean_for_comment");
            }
            if (intent.hasExtra("is_edit")) {
                isEdit = (Boolean) intent.getSerializableExtra("is_edit");
            }
            if (intent.hasExtra("is_from_trip")) {
                isFromTrip = intent.getBooleanExtra("is_from_trip", false);
            }
            if (intent.hasExtra("key_comment_id")) {
                commentId = intent.getStringExtra("key_comment_id");
            }
            // Left null when the extra is absent.
            bts = intent.getStringExtra("bts");
        }
    }

    private void initViews() {
        context = this;
        loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
        tripManager = new NetTripManager(this);
        userCenter = UserCenter.getInstance(getApplicationContext());
        softInputLayout = (SoftInputLayout) findViewById(R.id.lay_spot_details_editor_parent);
        titleText = (TextView) findViewById(R.id.tvDestinationName);
        saveButton = (TextView) findViewById(R.id.btn_save);
        longPictureButton = (Button) findViewById(R.id.btn_longer_iamge_share);
        listView = (ListView) findViewById(R.id.listview);
        commentContainer = (RelativeLayout) findViewById(R.id.comment_edit_container);
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        commentSubmit = (ImageView) findViewById(R.id.comment_submit);
        likeButton = (ImageButton) findViewById(R.id.comment_like_spot);
        editButton = (ImageButton) findViewById(R.id.comment_edit_spot);
        shareButton = (ImageButton) findViewById(R.id.btnShare);
        // Passing this registers the activity as the adapter's click callback for avatars, POIs,
        // the trip link and photo saving.
        adapter = new SpotDetailAdapter(context, this, bts);
        String[] saveItems = new String[1];
        saveItems[0] = getString(R.string.dialog_btn_save_camera);
        // The message names the album folder that saved photos go to; the buttons are attached
        // later in bindListeners.
        saveDialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle).setTitle(R.string.tv_prompt)
                .setMessage(getString(R.string.tv_confirm_save, PathUtility.getAlbumDir().getAbsolutePath())).create();
        // Listeners are bound before loadData, so the list and buttons already react when the
        // first results arrive.
        bindListeners();
        loadData();
        if (isFromStep2Edit) {
            TCAgent.onEvent(this, getString(R.string.tc_event_pv_previewaspot));
        } else {
            TCAgent.onEvent(this, getString(R.string.tc_event_pv_onespot));
        }

    }

    /**
     * With an id, the spot is fetched and bound when the reply arrives. Without one, the intent
     * data is bound at once, and then the spot's own id is fetched. Because spotList is already
     * set by then, that reply only refreshes the view count.
     */
    private void loadData() {
        if (!TextUtils.isEmpty(spotId)) {
            loadSpotDetail();
        } else {
            // In this path bindSpotViews runs while spotId is still empty, so bindComments loads
            // comments with loadSpotComments.
            hideLoading();
            bindSpotViews();
            if (spotList != null) {
                spotId = spotList.getSpotId();
                // loadSpotDetail returns at once if the spot has no id.
                loadSpotDetail();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 400 is the login request from openLogin; the spot is loaded again so like state and
        // permissions match the signed-in user.
        if (requestCode == 400) {
            loadData();
        } else if (requestCode == 500) {
            if (data != null) {
                NetTrip netTrip = data.getParcelableExtra("trip");

                if (trip != null) {
                    // A different trip id means the spot now belongs to another trip, so the trip
                    // display is told to refresh.
                    if (netTrip != null && !trip.getId().equals(String.valueOf(netTrip.id))) {
                        notifyDisplayChanged();
                    }
                }

                ArrayList<ISpotPreviewItem> previewItems = data.getParcelableArrayListExtra("spotdata");

                // hasTimeChanged must run before applyPreviewItems, because applyPreviewItems
                // overwrites the tour date it compares against.
                if (hasTimeChanged(spotList, previewItems)) {
                    notifyDisplayChanged();
                }

                applyPreviewItems(trip, spotList, netTrip, previewItems);

                // Rebinds the list and header from the updated spotList and trip.
                bindSpotViews();
            }
        }
    }

    /**
     * Copies the trip fields the detail screen shows from NetTrip into TripNew; the numeric id
     * becomes a string. A null netTrip leaves tripNew unchanged.
     */
    private static void applyTripInfo(TripNew tripNew, NetTrip netTrip) {
        if (netTrip != null) {
            tripNew.setId(netTrip.getId() + "");
            tripNew.setName(netTrip.getName());
            tripNew.setPrivacy(netTrip.getPrivacySettings());
            tripNew.setWifi_sync(netTrip.isWifiSync());
            tripNew.setCover_image(netTrip.getCoverImage());
            tripNew.setDateCreate(ISODateUtils.formatDate(netTrip.dateAdded));
            tripNew.setDefault(netTrip.isDefault);
        }
    }

    private void openEditor() {

        openLifeStory();
    }

    /**
     * Needs both trip and spotList. dataChanged is set before launch, so the caller is told of a
     * change even if the editor is left without saving.
     */
    private void openLifeStory() {
        if (trip != null) {
            if (spotList != null) {
                dataChanged = true;

                List<ISpotPreviewItem> previewItems = buildPreviewItems(spotList);
                LifeStoryActivity.launchForResult(this, previewItems, trip.toNetTrip(), 500);
            }
        }
    }

    /**
     * Turns a SpotList into the editor's item layout: the description first, then one
     * SpotPreviewImage per detail in list order, and the POI and time item last. A spot with 3
     * photos gives 5 items. applyPreviewItems reads the same layout back. The detail list must be
     * non-null, and Long.parseLong throws NumberFormatException when the spot id is not a number.
     */
    public static List<ISpotPreviewItem> buildPreviewItems(SpotList spotList) {
        if (spotList == null) {
            return null;
        }

        List<ISpotPreviewItem> itemList = new ArrayList<ISpotPreviewItem>();

        SpotPreviewDescription descriptionItem = new SpotPreviewDescription();
        descriptionItem.setDescription(spotList.getText());
        itemList.add(descriptionItem);

        List<SpotDetail> spotDetailList = spotList.getDetailList();

        for (SpotDetail spotDetail : spotDetailList) {
            SpotPreviewImage item = new SpotPreviewImage();
            item.setImgDescription(spotDetail.getText());
            item.setLatitude(spotDetail.getLat());
            item.setLongitude(spotDetail.getLng());
            item.setDetailId(spotDetail.getDetailId());
            item.setImageWidth(spotDetail.getPhotoWidth());
            item.setIamgeHeigh(spotDetail.getPhotoHeight());
            item.setCreatedTime(ISODateUtils.parseDate(spotDetail.getPhotoDateCreated()).getTime());

            // A local photo is kept as a source path and a remote one as a URL; applyPreviewItems
            // tells them apart by whether the source path is empty.
            if (spotDetail.isLocalImage()) {
                item.setSurcePath(spotDetail.getPhoto());
                item.setLocalImage(true);
            } else {
                item.setRemoteUrl(spotDetail.getPhoto());
                item.setLocalImage(false);
            }

            itemList.add(item);
        }

        // Tour date in epoch milliseconds, the value hasTimeChanged later compares.
        long time = ISODateUtils.parseDate(spotList.getDateTour()).getTime();

        SpotPreviewPoi descriptionItemPoi = new SpotPreviewPoi();
        descriptionItemPoi.setSpotId(Long.parseLong(spotList.getSpotId()));
        descriptionItemPoi.setSpotTime(time);
        descriptionItemPoi.setHidingLocation(spotList.isHidingLocation());
        descriptionItemPoi.setLocationAlias(spotList.getLocationAlias());
        descriptionItemPoi.setPoiRegion(spotList.getSecondary());
        descriptionItemPoi.setPlace(spotList.getPrimary());
        SpotList.NetPoi netPoi = spotList.getPoi();

        // Without a POI, the POI id, verified flag and name keep the item's defaults.
        if (netPoi != null) {
            descriptionItemPoi.setPoiId(netPoi.netId);
            descriptionItemPoi.setVerified(netPoi.verified);
            descriptionItemPoi.setPoiLocaiton(netPoi.name);
        }

        descriptionItemPoi.setLat(spotList.getLat());
        descriptionItemPoi.setLng(spotList.getLng());

        itemList.add(descriptionItemPoi);

        return itemList;
    }

    /**
     * Compares the spot's current tour time with the time in the last item when that item is a
     * SpotPreviewPoi. Null or empty lists, or a different last item, count as no change.
     */
    private boolean hasTimeChanged(SpotList spotList, List<ISpotPreviewItem> previewItems) {
        if (spotList != null && previewItems != null) {
            if (previewItems.size() > 0) {
                ISpotPreviewItem lastItem = previewItems.get(previewItems.size() - 1);

                if (lastItem instanceof SpotPreviewPoi) {
                    SpotPreviewPoi poi = (SpotPreviewPoi) lastItem;

                    long oldTime = ISODateUtils.parseDate(spotList.getDateTour()).getTime();

                    return oldTime != poi.getSpotTime();
                }
            }
        }

        return false;
    }

    /**
     * Rebuilds spotList from the editor layout by position alone: index 0 is the description, the
     * last index is the POI, and every index between is a photo. An item of the wrong type at a
     * position is skipped. A one-item list is read only as a description, and a two-item list
     * gives no photos. Nothing happens unless netTrip and previewItems are both non-null, and
     * spotList must then be non-null.
     */
    public static void applyPreviewItems(TripNew tripNew, SpotList spotList, NetTrip netTrip, List<ISpotPreviewItem> previewItems) {
        if (netTrip != null && previewItems != null) {
            applyTripInfo(tripNew, netTrip);
            int size = previewItems.size();

            List<SpotDetail> list = spotList.getDetailList();
            // The detail list is cleared in place, so every SpotDetail below is rebuilt from the
            // items, not merged.
            list.clear();

            for (int i = 0; i < size; i++) {
                ISpotPreviewItem item = previewItems.get(i);

                if (i == 0) {
                    if (item instanceof SpotPreviewDescription) {
                        spotList.setText(((SpotPreviewDescription) (item)).getDescription());
                    }
                } else if (i == size - 1) {
                    if (item instanceof SpotPreviewPoi) {
                        SpotPreviewPoi itemPoi = (SpotPreviewPoi) item;

                        // The same formatted string is stored as both the tour date and the day
                        // time.
                        String dateStr = ISODateUtils.formatDate(itemPoi.getSpotTime());
                        spotList.setDourDate(dateStr);
                        spotList.setDayTime(dateStr);

                        spotList.setIs_hiding_location(itemPoi.isHidingLocation());
                        spotList.setLocation_alias(itemPoi.getLocationAlias());

                        // A fresh NetPoi is built and stored even when the item has no POI id or
                        // name.
                        SpotList.NetPoi poi = new SpotList.NetPoi();
                        poi.netId = itemPoi.getPoiId();
                        poi.verified = itemPoi.isVerified();
                        poi.name = itemPoi.getPoiLocaiton();

                        spotList.setPoi(poi);
                        spotList.setLat(itemPoi.getLat());
                        spotList.setLng(itemPoi.getLng());
                        spotList.setPrimary(itemPoi.getPlace());
                        spotList.setSecondary(itemPoi.getPoiRegion());


                    }
                } else {
                    if (item instanceof SpotPreviewImage) {
                        SpotDetail spotDetail = new SpotDetail();

                        SpotPreviewImage previewImage = (SpotPreviewImage) (item);
                        spotDetail.setText(previewImage.getImgDescription());
                        spotDetail.setLat(previewImage.getLatitude());
                        spotDetail.setLng(previewImage.getLongitude());
                        spotDetail.setDetail_id(previewImage.getDetailId());
                        spotDetail.setPhoto_width(previewImage.getImageWidth());
                        spotDetail.setPhoto_height(previewImage.getIamgeHeigh());
                        spotDetail.setPhoto_date_created(ISODateUtils.formatDate(previewImage.getCreatedTime()));

                        // A non-empty source path marks a local photo; otherwise the remote URL is
                        // used.
                        if (!TextUtils.isEmpty(previewImage.getSurcePath())) {
                            spotDetail.setiSLocalImage(true);
                            spotDetail.setPhoto(previewImage.getSurcePath());
                        } else {
                            spotDetail.setiSLocalImage(false);
                            spotDetail.setPhoto(previewImage.getRemoteUrl());
                        }

                        list.add(spotDetail);
                    }
                }
            }

            // First and last flags have to be recomputed because the detail list was rebuilt.
            recalcDetailFlags(spotList);
        }
    }

    /**
     * Marks position flags on the details and stores the first detail as the spot's own
     * SpotDetail. With 3 details, index 0 is first, index 2 is last and index 1 is neither; a
     * single detail is both. An empty list changes nothing.
     */
    private static void recalcDetailFlags(SpotList spotList) {
        if (spotList != null) {
            List<SpotDetail> list = spotList.getDetailList();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                SpotDetail spotDetail = list.get(i);
                if (i == 0) {
                    spotDetail.setFirst(true);
                    spotList.setSpotDetail(spotDetail);
                } else {
                    spotDetail.setFirst(false);
                }
                if ((i + 1) == spotList.getDetailList().size()) {
                    spotDetail.setLast(true);
                } else {
                    spotDetail.setLast(false);
                }
            }
        }
    }

    /**
     * The new trip's owner is the signed-in user, so the owner check in bindSpotViews matches in
     * preview mode.
     */
    private void createNewTrip() {
        trip = new TripNew();
        spotList = new SpotList();
        userCenter = UserCenter.getInstance(getApplicationContext());
        NetUser netUser = userCenter.toNetUser();
        trip.setUser(TripNew.NetUser.fromNetUser(netUser));
    }

    private void notifyDisplayChanged() {
        SpotDisplaysFragmentActivity.refreshDisplayEdit(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // A result is set only after both the spot and its comments have loaded; otherwise the
        // activity finishes with the default canceled result.
        if (spotCommentList != null && spotList != null) {
            Intent intent = new Intent();
            intent.putExtra("liked_count", spotCommentList.getLikeCount());
            intent.putExtra("comment_count", spotCommentList.getCommentCount());
            intent.putExtra("spot_id", spotList.getSpotId());
            intent.putExtra("is_liked", spotList.isLiked());
            intent.putExtra("liked_changed_count", likeChangeCount);
            intent.putExtra("success_data_change", dataChanged);
            intent.putExtra("success_spot_list", this.spotList);
            setResult(RESULT_OK, intent);
        }
        // The keyboard is hidden before finish so it does not stay open over the previous screen.
        hideSoftInput(commentEdit);
        finish();
    }

    public void hideSoftInput(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    private void bindListeners() {
        // Only rows that hold a tv_comment view react. That view's tag is the comment's index in
        // spotCommentList, and the tap makes the comment's author the reply target.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                VdsAgent.onItemClick(this, parent, view, i, l);
                if (view.findViewById(R.id.tv_comment) != null) {
                    View comment = view.findViewById(R.id.tv_comment);
                    int position = (Integer) comment.getTag();
                    SpotCommentBean spotCommentBean = spotCommentList.getComments().get(position);
                    replyPrefix = getString(R.string.reply_people_spot, spotCommentBean.getNetUser().name);
                    replyToUserId = String.valueOf(spotCommentBean.getNetUser().id);
                    commentEdit.setHint(replyPrefix);
                    commentEdit.requestFocus();
                    Utility.showInput(commentEdit, context);
                }
            }
        });
        // Long-pressing a comment offers deletion when a user is signed in and is either the trip
        // owner or the comment's author. Otherwise false is returned so the press is not consumed;
        // rows without a comment always return true.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                if (view.findViewById(R.id.tv_comment) != null) {
                    View comment = view.findViewById(R.id.tv_comment);
                    int position = (Integer) comment.getTag();
                    SpotCommentBean spotCommentBean = spotCommentList.getComments().get(position);
                    if (userCenter.getUserId() != -1
                            && (userCenter.getNetId() == tripUser.id || userCenter.getNetId() == spotCommentBean.getNetUser().id)) {
                        alertDialogDeleteSpot(position);
                    } else {
                        return false;
                    }
                }
                return true;
            }
        });
        // Any scroll state change clears the typed text and the reply target.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                resetCommentInput();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Updates the like state, the like avatars and the count at once and sends the request
        // without waiting. Example: entered unliked, first tap likes, so initialLiked is false,
        // isLiked is true and likeChangeCount is 1; a second tap unlikes and the count goes back
        // to 0. Entered liked, a tap unlikes and gives -1.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (userCenter.getUserId() == -1) {
                    openLogin();
                } else if (spotCommentList != null) {
                    boolean isLiked = false;
                    if (spotList.isLiked()) {
                        // The id from the intent wins over the spot's own id; Long.valueOf throws
                        // NumberFormatException if the chosen id is not numeric.
                        unlikeSpot(TextUtils.isEmpty(spotId) ? Long.valueOf(spotList.getSpotId()) : Long.valueOf(spotId), 8);
                        spotList.setLiked(false);
                        likeButton.setImageResource(R.drawable.btn_spot_liked_selector);
                        List<SpotComment> spotLikes = spotCommentList.getSpotLikes();
                        // Removes only the first like whose id matches the signed-in user.
                        for (int i = 0; i < spotLikes.size(); i++) {
                            if (spotLikes.get(i).getId() == userCenter.toNetUser().id) {
                                spotLikes.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        spotCommentList.setLikeCount(spotCommentList.getLikeCount() - 1);
                        if (firstLikeChange) {
                            initialLiked = true;
                            firstLikeChange = false;
                        }

                    } else {
                        likeSpot(TextUtils.isEmpty(spotId) ? Long.valueOf(spotList.getSpotId()) : Long.valueOf(spotId), 8);

                        spotList.setLiked(true);
                        likeButton.setImageResource(R.drawable.btn_like_passed);
                        List<SpotComment> commentList = spotCommentList.getSpotLikes();
                        // Creates and stores the list when the server sent none, so the new avatar
                        // has somewhere to go.
                        if (spotCommentList.getSpotLikes() == null) {
                            commentList = new ArrayList<SpotComment>();
                            spotCommentList.setSpotLikes(commentList);
                        }

                        SpotComment spotComment = new SpotComment();
                        spotComment.setAvatarUrl(userCenter.toNetUser().avatarNorm);
                        spotComment.setId(userCenter.toNetUser().id);
                        spotComment.setName(userCenter.toNetUser().name);
                        // Inserted at index 0 so the user's avatar shows first.
                        commentList.add(0, spotComment);
                        adapter.notifyDataSetChanged();
                        spotCommentList.setLikeCount(spotCommentList.getLikeCount() + 1);
                        TCAgent.onEvent(SpotDisplaysDetailsActivity.this, getString(R.string.tc_event_click_spotlike), getString(R.string.tc_label_inspotview));
                        isLiked = true;
                        if (firstLikeChange) {
                            initialLiked = false;
                            firstLikeChange = false;
                        }
                    }
                    if (initialLiked != isLiked) {
                        if (isLiked) {
                            likeChangeCount = 1;
                        } else {
                            likeChangeCount = -1;
                        }
                    } else {
                        likeChangeCount = 0;
                    }
                }
            }
        });
        // Editing is refused with a toast while UploadSpotService is running for an offline trip
        // whose upload status is not 5.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                SpotOfflineCachePreference preference = SpotOfflineCachePreference.getInstance(getApplicationContext());
                int uploadStatus = preference.getUploadStatus();
                boolean isOffline = preference.isOfflineTrip();
                boolean isServiceRunning = Utility.isServiceRunning(UploadSpotService.class.getName(), getApplicationContext());
                if (isServiceRunning && isOffline && uploadStatus != 5) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.saveing_iamge_tip));
                } else {
                    openEditor();
                    TCAgent.onEvent(SpotDisplaysDetailsActivity.this, getString(R.string.tc_event_click_reeditspotfromspot));
                }
            }
        });


        commentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The text is trimmed. It is rejected when empty, or when it starts with the
                // comment_back string and ends with a colon.
                String text = VdsAgent.trackEditTextSilent(commentEdit) == null ? ""
                        : VdsAgent.trackEditTextSilent(commentEdit).toString().trim();
                if (userCenter.getUserId() == -1) {
                    openLogin();
                } else if (!TextUtils.isEmpty(text) && !(text.startsWith(getResources().getString(R.string.comment_back)) && text.endsWith(":"))) {


                    //本地插入数据
                    int requestCode = (int) System.currentTimeMillis() % 10000000;
                    // requestCode also serves as the temporary id of the local comment below. It
                    // is the millisecond clock cast to int and reduced modulo 10000000, and
                    // postComment's callback gets it back as its id. postComment runs before
                    // resetCommentInput, so it still sees the reply target.
                    String uploadText = replyPrefix + text;
                    postComment(spotList.getSpotId(), uploadText, requestCode);

                    // The comment is shown at once at the top of the list and the count goes up; a
                    // failed post only shows a toast and leaves the local copy.
                    if (spotCommentList != null) {
                        List<SpotCommentBean> commentList = spotCommentList.getComments();
                        if (spotCommentList.getComments() == null) {
                            commentList = new ArrayList<SpotCommentBean>();
                            spotCommentList.setComments(commentList);
                        }

                        SpotCommentBean spotComment = new SpotCommentBean();
                        spotComment.setContent(uploadText);
                        spotComment.setTime(String.valueOf(System.currentTimeMillis()));
                        spotComment.setNetUser(userCenter.toNetUser());
                        spotComment.setId(String.valueOf(requestCode));
                        commentList.add(0, spotComment);
                        adapter.notifyDataSetChanged();
                        spotCommentList.setCommentCount(spotCommentList.getCommentCount() + 1);
                        // Scrolls to the first comment, the row after the spot items and list
                        // headers; scrollToComment uses the same formula.
                        listView.setSelection(adapter.getSpotItemCount() + listView.getHeaderViewsCount() + 1);
                    }
                    commentSubmit.setBackgroundResource(R.drawable.submit_comment_disable);
                    Utility.hideSoftInput(commentEdit, context);
                    resetCommentInput();
                    TCAgent.onEvent(SpotDisplaysDetailsActivity.this, getString(R.string.tc_event_click_spotdiscuss), getString(R.string.tc_label_inspot));
                }
            }
        });

        // Switches the submit icon between its active and disabled look depending on whether the
        // input holds anything besides whitespace.
        commentEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence text;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int cnt, int after) {
                text = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (text.toString().trim().length() > 0) {
                    commentSubmit.setBackgroundResource(R.drawable.comment_submit_selector);
                } else {
                    commentSubmit.setBackgroundResource(R.drawable.submit_comment_disable);
                }
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // onBackPressed sets the result and finishes before the event below is logged.
                onBackPressed();
                if (isFromStep2Edit) {
                    TCAgent.onEvent(SpotDisplaysDetailsActivity.this, getString(R.string.tc_event_click_previewbacktoedit));
                }
            }
        });

        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                saveSpot();
                TCAgent.onEvent(SpotDisplaysDetailsActivity.this, getString(R.string.tc_event_click_previewtosave));
            }
        });

        // Builds the long picture from the preview items in the launching intent, with the current
        // user as author and the spot's share URL.
        longPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = getIntent();
                ArrayList<ISpotPreviewItem> items = intent.getParcelableArrayListExtra("is_from_step2_edit_data");

                UserCenter userCenter = UserCenter.getInstance(getApplicationContext());
                NetUser netUser = userCenter.toNetUser();

                openSaveShare(items, netUser, spotList.getShareUrl());
            }
        });


        saveDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        if (saveDialog.isShowing()) {
                            saveDialog.dismiss();
                        }
                    }
                });

        // Saves the photo at savePosition. A local file is first turned into a file URI, so
        // saveImageFromUrl handles local and remote photos the same way. savePosition is not reset
        // after saving.
        saveDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.save), new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        if (savePosition != -1) {
                            SpotDetail spotDetail = adapter.getSpotDetail(savePosition);
                            if (spotDetail.isLocalImage()) {
                                Utility.saveImageFromUrl(Uri.fromFile(new File(spotDetail.getPhoto())).toString(), getApplicationContext(), saveHandler);
                            } else {
                                Utility.saveImageFromUrl(spotDetail.getPhoto(), getApplicationContext(), saveHandler);
                            }
                        }
                        if (saveDialog.isShowing()) {
                            saveDialog.dismiss();
                        }
                    }
                });
    }


    /**
     * Target URL and title stay empty strings when the spot has no target.
     */
    private void openSaveShare(ArrayList<ISpotPreviewItem> previewItems, NetUser netUser, String urlString) {


        String targetUrl = "";
        String targetTitle = "";
        TargetOblaRel target = spotList.getTarget();
        if (target != null) {
            targetUrl = target.getUrl();
            targetTitle = target.getTitle();
        }

        SpotSaveShareActivity.launchFromTripNew(this, trip, previewItems, netUser, urlString, targetUrl, targetTitle);
    }

    /**
     * Request code 400 makes onActivityResult reload the spot after login.
     */
    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LoginActivity.class);
        startActivityForResult(intent, 400);
    }

    /**
     * Needs a network connection, otherwise only a toast is shown. Hands the preview items from
     * the launching intent to UploadSpotService, opens the save and share screen, closes the story
     * preview, deletes any draft file and finishes.
     */
    private void saveSpot() {

        if (Utility.isNetworkConnected(getApplicationContext())) {
            TCAgent.onEvent(this, getString(R.string.talking_data_save_click));

            Intent intent = new Intent(this, UploadSpotService.class);
            Intent srcIntent = getIntent();

            NetTrip trip = srcIntent.getParcelableExtra("net_trip");

            ArrayList<ISpotPreviewItem> itemList = srcIntent.getParcelableArrayListExtra("is_from_step2_edit_data");
            // Moves the POI item from last to first before upload: [desc, img1, img2, poi] becomes
            // [poi, desc, img1, img2]. An empty list would throw IndexOutOfBoundsException here.
            ISpotPreviewItem itemPoi = itemList.remove(itemList.size() - 1);

            itemList.add(0, itemPoi);

            ArrayList<String> localImageList = new ArrayList<String>();

            String description = "";

            // Collects the local source path of each photo and the description for the save and
            // share screen.
            for (ISpotPreviewItem item : itemList) {
                if (item instanceof SpotPreviewImage) {
                    SpotPreviewImage previewImage = (SpotPreviewImage) (item);
                    localImageList.add(previewImage.getSurcePath());
                } else if (item instanceof SpotPreviewDescription) {
                    SpotPreviewDescription previewDescription = (SpotPreviewDescription) (item);
                    description = previewDescription.getDescription();
                }
            }

            long time = System.currentTimeMillis();

            intent.putParcelableArrayListExtra("data", itemList);
            intent.putExtra("trip", trip);
            intent.putExtra("time", time);
            intent.putExtra("uploadtype", 0);

            startService(intent);
            SpotSaveShareActivity.launchFromSpotList(this, localImageList, 1, description, itemList, trip);

            //发送广播去关掉story preview activity
            Intent finishLifeStoryIntent = new Intent();
            finishLifeStoryIntent.setAction("com.oblarel.finishstory");
            localBroadcastManager.sendBroadcast(finishLifeStoryIntent);

            // The draft path is cleared after the file is deleted, so the draft is not reused.
            String draftPath = UploadManagerSpot.getInstance().getDraftPath();
            if (!TextUtils.isEmpty(draftPath)) {
                File file = new File(draftPath);
                file.delete();
                UploadManagerSpot.getInstance().setDraftPath("");
            }
            finish();


        } else {
            Utility.showToastMessage(getApplicationContext(), getString(R.string.no_net_bar_text));
        }
    }

    /**
     * Profile taps are ignored in preview mode.
     */
    @Override
    public void onClickAvatar(TripNew.NetUser user) {
        if (!isFromStep2Edit) {
            startUserInfo(user);
        }
    }

    /**
     * Opens the profile only for other users; a null user or the signed-in user does nothing.
     */
    public void startUserInfo(TripNew.NetUser user) {
        if (user != null) {
            UserCenter userCenter = UserCenter.getInstance(getApplicationContext());
            if (userCenter.getNetId() != user.id) {
                UserInfoActivity.startForUser(this, user.id);
            }
        }


    }

    ;

    /**
     * Shown by the share button when the trip's privacy value is 2, in place of the share sheet.
     */
    private void showPrivacyDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(SpotDisplaysDetailsActivity.this, R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setMessage("设置成仅自己可见的游记，没有办法分享给大家，请先修改游记的隐私设置再分享。")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                })
                .create();
        Utility.showDialogWithOblaRelStyle(alertDialog);
    }

    private void hideLoading() {
        loadAnimationView.stopAnimation();
        loadAnimationView.setVisibility(View.GONE);
    }

    /**
     * Clears the reply target along with the text, so the next submit posts a top-level comment.
     */
    private void resetCommentInput() {
        replyToUserId = "";
        replyPrefix = "";
        commentEdit.setText("");
        commentEdit.setHint(R.string.detail_comment_hint);
    }

    /**
     * Fetches one spot with request id 11. A transport status of 0 shows a network toast. An error
     * code of 0 either adopts the reply's spot, trip and comments when none was loaded, or only
     * refreshes the view count. Any other code shows the server message if there is one.
     */
    private void loadSpotDetail() {
        if (TextUtils.isEmpty(spotId)) {
            return;
        }
        tripManager.getSpot(spotId, new HttpTask.EventListener() {
            @Override
            public void onStart(int id) {
            }

            @Override
            public void onReturnValues(final String value, int id, final int status) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The adapter is told loading has finished whatever the outcome, including
                        // failures.
                        adapter.setLoadDataFinish(true);
                        if (status == 0) {
                            Utility.showToastMessage(getApplicationContext(),
                                    context.getResources().getString(R.string.http_error_netfailed));
                        } else {
                            OneSpot oneSpot = BeanFactory.parseOneSpot(value);
                            if (oneSpot != null) {
                                int code = oneSpot.getErrorCode();
                                String msg = oneSpot.getErrorMessage();
                                if (code == 0) {
                                    if (SpotDisplaysDetailsActivity.this.spotList == null) {
                                        SpotDisplaysDetailsActivity.this.spotList = oneSpot.getSpotList();
                                        SpotDisplaysDetailsActivity.this.trip = oneSpot.getTripNew();
                                        SpotDisplaysDetailsActivity.this.spotCommentList = oneSpot.getSpotCommentList();
                                        bindSpotViews();
                                    } else {
                                        if (null != oneSpot.getSpotList()) {
                                            SpotDisplaysDetailsActivity.this.spotList.setViewCount(oneSpot.getSpotList()
                                                    .getViewCount()); //刷新进入景点汇总详情的话，阅读量需要重新设置一遍
                                            adapter.notifyDataSetChanged();
                                        }

                                    }
                                } else if (!TextUtils.isEmpty(msg)) {
                                    Utility.showToastMessage(getApplicationContext(), msg);
                                }
                            } else {
                                Utility.showToastMessage(getApplicationContext(),
                                        context.getResources().getString(R.string.http_error_netfailed));
                            }
                        }
                    }
                });
            }

            @Override
            public void onReturnBytes(byte[] data, int id, int status) {
            }
        }, 11);
    }

    /**
     * Fetches likes and comments for spotList's id with target type 8 and request id 100, so
     * spotList must be non-null. The inner status is the reply body's status field, where 0 means
     * success, and it hides the transport status for the rest of the block.
     */
    private void loadSpotComments() {
        tripManager.getRecommendationAndComments(this.spotList.getSpotId(), 8, new HttpTask.EventListener() {
            @Override
            public void onStart(int id) {
            }

            @Override
            public void onReturnValues(final String value, final int id, final int status) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("det", "onReturnValues = " + value);
                        hideLoading();
                        if (status == 0) {
                            Utility.showToastMessage(getApplicationContext(),
                                    context.getResources().getString(R.string.http_error_netfailed));
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(value);
                                String message = jsonObject.optString("message");
                                int status = jsonObject.optInt("status");
                                if (status == 0) {
                                    spotCommentList = BeanFactory.parseSpotCommentList(jsonObject.optString("data"));
                                    // The adapter is refreshed before scrolling, so the comment
                                    // rows exist when the position is set.
                                    bindCommentData();
                                    scrollToComment();
                                } else {
                                    Utility.showToastMessage(getApplicationContext(), message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utility.showToastMessage(getApplicationContext(),
                                        context.getResources().getString(R.string.http_error_netfailed));
                            }
                        }
                    }
                });
            }

            @Override
            public void onReturnBytes(byte[] data, int id, int status) {
            }
        }, 100);
    }

    /**
     * Posts a comment with the reply target current at call time. On success, the local comment
     * whose id equals this request's id, which is the temporary requestCode, gets the server id,
     * so a later delete sends the real id.
     */
    private void postComment(String tripId, String text, final int requestCode) {
        tripManager.addTripComment(tripId, 8, text, this.replyToUserId, new HttpTask.EventListener() {
            @Override
            public void onStart(int id) {
            }

            @Override
            public void onReturnValues(final String value, final int id, final int status) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (status == 0) {
                            Utility.showToastMessage(getApplicationContext(),
                                    context.getResources().getString(R.string.http_error_netfailed));
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(value);
                                String message = jsonObject.optString("message");
                                int status = jsonObject.optInt("status");
                                if (status == 0) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    String commentId = data.optString("id");
                                    List<SpotCommentBean> commentList = spotCommentList.getComments();
                                    for (int i = 0; i < commentList.size(); i++) {
                                        if (String.valueOf(id).equals(commentList.get(i).getId())) {
                                            commentList.get(i).setId(commentId);
                                        }
                                    }
                                    Utility.showToast(getApplicationContext(), R.string.comment_success);
                                } else {
                                    Utility.showToast(getApplicationContext(), R.string.comment_failed);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utility.showToastMessage(getApplicationContext(),
                                        context.getResources().getString(R.string.http_error_netfailed));
                            }
                        }
                    }
                });
            }

            @Override
            public void onReturnBytes(byte[] data, int id, int status) {
            }
        }, requestCode);
    }

    /**
     * Sends the delete for a comment that alertDialogDeleteSpot has already removed locally.
     * Replies that arrive after the activity starts finishing are ignored.
     */
    private void deleteComment(String commentId) {
        tripManager.deleteTripComment(commentId, new HttpTask.EventListener() {
            @Override
            public void onStart(int id) {
            }

            @Override
            public void onReturnValues(final String value, int id, final int status) {

                if (SpotDisplaysDetailsActivity.this.isFinishing()) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (status == 0) {
                            Utility.showToastMessage(getApplicationContext(),
                                    context.getResources().getString(R.string.http_error_netfailed));
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(value);
                                String message = jsonObject.optString("message");
                                int status = jsonObject.optInt("status");
                                if (status == 0) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    int isSuccess = data.optInt("success");
                                    int toastMsg;
                                    // The data field success equal to 1 is the only case reported
                                    // as a deleted comment.
                                    if (isSuccess == 1) {
                                        toastMsg = R.string.delete_success;
                                    } else {
                                        toastMsg = R.string.delete_failed;
                                    }
                                    Utility.showToast(getApplicationContext(), toastMsg);
                                } else {
                                    Utility.showToast(getApplicationContext(), R.string.delete_failed);
                                    // Gives back the count the dialog took away; the removed
                                    // comment itself is not put back.
                                    spotCommentList.setCommentCount(spotCommentList.getCommentCount() + 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utility.showToastMessage(getApplicationContext(),
                                        context.getResources().getString(R.string.http_error_netfailed));
                            }
                        }
                    }
                });
            }

            @Override
            public void onReturnBytes(byte[] data, int id, int status) {
            }
        }, 102);
    }

    /**
     * Sends the like with request id 103. The reply is only checked for valid JSON, because the
     * like state was already changed on tap; the same holds for unlikeSpot with id 104.
     */
    private void likeSpot(long tripId, int targetType) {
        tripManager.addTripRecommendation(tripId, targetType, 103, new HttpTask.EventListener() {
            @Override
            public void onStart(int id) {
            }

            @Override
            public void onReturnValues(final String value, int id, final int status) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (status == 0) {
                            Utility.showToastMessage(getApplicationContext(),
                                    context.getResources().getString(R.string.http_error_netfailed));
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utility.showToastMessage(getApplicationContext(),
                                        context.getResources().getString(R.string.http_error_netfailed));
                            }
                        }
                    }
                });
            }

            @Override
            public void onReturnBytes(byte[] data, int id, int status) {
            }
        });
    }

    private void unlikeSpot(long tripId, int targetType) {
        tripManager.deleteTripRecommendation(tripId, targetType, 104, new HttpTask.EventListener() {
            @Override
            public void onStart(int id) {
            }

            @Override
            public void onReturnValues(final String value, int id, final int status) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (status == 0) {
                            Utility.showToastMessage(getApplicationContext(),
                                    context.getResources().getString(R.string.http_error_netfailed));
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utility.showToastMessage(getApplicationContext(),
                                        context.getResources().getString(R.string.http_error_netfailed));
                            }
                        }
                    }
                });
            }

            @Override
            public void onReturnBytes(byte[] data, int id, int status) {
            }
        });
    }

    /**
     * Does nothing until both spotList and trip are known. The adapter is attached once and then
     * fed the detail list, and comments are bound only when that list is non-null.
     */
    private void bindSpotViews() {
        if (this.spotList != null && this.trip != null) {
            adapter.setTripInfo(spotList, trip);
            if (this.spotList.getDetailList() != null) {
                if (listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                }
                adapter.setItem(this.spotList.getDetailList());
                bindComments();
            }
            // Set visible here, then setTripMode hides it again in preview mode, so the order
            // matters.
            commentContainer.setVisibility(View.VISIBLE);
            tripUser = trip.getUser();
            if (isFromStep2Edit) {
                titleText.setText(getString(R.string.story_profile));
                setTripMode(true);
            } else {
                titleText.setText(getString(R.string.oblarel_story));
                setTripMode(false);
            }
            // The edit button shows only for the trip owner and never in preview mode.
            if (userCenter.getNetId() == tripUser.id) {
                editButton.setVisibility(isFromStep2Edit ? View.INVISIBLE : View.VISIBLE);
            } else {
                editButton.setVisibility(View.INVISIBLE);
            }

            likeButton.setImageResource(spotList.isLiked() ? R.drawable.btn_like_passed : R.drawable.btn_spot_liked_normal);

            // Scrolls to the requested photo: its index plus the headers plus one, placed 18 dp
            // below the top.
            if (spotDetail != null) {
                final int index = adapter.indexOfSpot(spotDetail);
                if (index != -1) {
                    listView.setSelectionFromTop(
                            index + listView.getHeaderViewsCount() + 1,
                            Utility.dipToPx(getApplicationContext(), 18.0F));
                }
            }
        }
    }

    ;

    /**
     * In preview mode an empty comment list is parsed and bound. When spotId is set, the comments
     * have already come with the OneSpot reply. Otherwise they are fetched separately.
     */
    private void bindComments() {
        if (isFromStep2Edit) {
            spotCommentList = BeanFactory.parseSpotCommentList("");
            bindCommentData();
        } else if (!TextUtils.isEmpty(spotId)) {
            bindCommentData();
            scrollToComment();
        } else {
            loadSpotComments();
        }
    }

    private void bindCommentData() {
        adapter.setCommentData(spotCommentList);
    }

    ;

    /**
     * jumpToComment scrolls to the first comment, and commentId scrolls to that comment's row.
     * Example: 4 spot items, 1 header and a match at index 2 give 4 + 1 + 1 + 2 = 8. When both are
     * set, the later commentId scroll wins.
     */
    private void scrollToComment() {
        if (jumpToComment) {
            listView.setSelection(adapter.getSpotItemCount() + listView.getHeaderViewsCount() + 1);
        }
        if (!TextUtils.isEmpty(commentId)) {
            for (int i = 0; i < spotCommentList.getComments().size(); i++) {
                if (commentId.equals(spotCommentList.getComments().get(i).getId())) {
                    //增加头部的个数
                    listView.setSelection(adapter.getSpotItemCount() + 1 + listView.getHeaderViewsCount() + i);
                    break;
                }
            }
        }
    }

    class PhotoClickListener implements View.OnClickListener {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
        }
    }

    @Override
    public void onClickPoi(SpotList.NetPoi netPoi) {
        if (!isFromStep2Edit) {
            openPoi(netPoi);
        }
    }

    /**
     * Opens only POIs that are verified and have a name; the POI id and name are passed as strings
     * with type 5.
     */
    private void openPoi(SpotList.NetPoi netPoi) {
        if (netPoi != null && !TextUtils.isEmpty(netPoi.name) && netPoi.verified) {
            Intent intent = new Intent();
            intent.setClass(context, DestinationPoiDetailActivity.class);
            intent.putExtra("id", netPoi.netId + "");
            intent.putExtra("type", 5 + "");
            intent.putExtra("name", netPoi.name);
            startActivity(intent);
            if (!isFromStep2Edit) {
                TCAgent.onEvent(SpotDisplaysDetailsActivity.this, getString(R.string.tc_event_click_onespottopoi));
            }
        }
    }

    @Override
    public void onCollectionClick() {
        if (!isFromStep2Edit) {
            openTrip();
        }


    }

    /**
     * Preview mode shows save and hides share, like and the comment box; normal mode does the
     * opposite.
     */
    private void setTripMode(boolean preview) {
        saveButton.setVisibility(preview ? View.VISIBLE : View.INVISIBLE);
        shareButton.setVisibility(preview ? View.INVISIBLE : View.VISIBLE);
        likeButton.setVisibility(preview ? View.INVISIBLE : View.VISIBLE);
        commentContainer.setVisibility(preview ? View.GONE : View.VISIBLE);

        if (preview) {
            addFooterSpace();
        }
    }

    /**
     * Adds a blank footer row, 2 dp wide and 48 dp tall, under the list.
     */
    private void addFooterSpace() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(Utility.dipToPx(
                getApplicationContext(), 2.0F),
                Utility.dipToPx(getApplicationContext(), 48.0F));
        View topTextView = new View(getApplicationContext());
        topTextView.setLayoutParams(layoutParams);
        listView.addFooterView(topTextView);
    }

    /**
     * When the screen came from a trip, finishing goes back to it; otherwise the trip screen is
     * launched by id.
     */
    private void openTrip() {

        if (trip != null) {
            if (isFromTrip) {
                finish();
            } else {
                SpotDisplaysFragmentActivity.launch(context, trip.getId());
            }
            if (!isFromStep2Edit) {
                TCAgent.onEvent(SpotDisplaysDetailsActivity.this, getString(R.string.tc_event_click_onespottotrip));
            }
        }
    }

    /**
     * Uses the POI name when it has one. If the name is empty, it uses the tour time as HH:mm, or
     * the primary place when that is non-empty. Without a POI it returns an empty string.
     */
    final String buildSpotTitle(SpotList spotList) {
        String result = "";
        SpotList.NetPoi poi = spotList.getPoi();
        if (poi != null) {
            if (TextUtils.isEmpty(poi.name)) {
                Date startDate = ISODateUtils.parseDate(spotList.getDateTour());
                result = Utility.formatWithPattern(startDate.getTime(), "HH:mm");
                if (!TextUtils.isEmpty(spotList.getPrimary())) {
                    result = spotList.getPrimary();
                }
            } else {
                result = poi.name;
            }
        }
        return result;
    }

    /**
     * Both this helper and launchForComment cast context to Activity to get a result, so they need
     * an Activity, and both set is_from_trip.
     */
    public static void launchWithDetail(Context context, SpotList spotList, TripNew trip, SpotDetail spotDetail, int requestCode) {
        Intent intent = new Intent(context, SpotDisplaysDetailsActivity.class);
        intent.putExtra("param1", spotList);
        intent.putExtra("param2", trip);
        intent.putExtra("param3", spotDetail);
        intent.putExtra("is_from_trip", true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void launchForComment(Context context, SpotList spotList, TripNew trip, boolean jumpToComment, int requestCode) {
        Intent intent = new Intent(context, SpotDisplaysDetailsActivity.class);
        intent.putExtra("param1", spotList);
        intent.putExtra("param2", trip);
        intent.putExtra("extra_boolean_for_comment", jumpToComment);
        intent.putExtra("is_from_trip", true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Only the spot id is passed, so the spot, trip and comments come from the server.
     */
    public static void launch(Context context, String spotId) {
        Intent intent = new Intent(context, SpotDisplaysDetailsActivity.class);
        intent.putExtra("param4", spotId);
        context.startActivity(intent);
    }

    public static void launchWithSpot(Context context, String spotId, String bts) {
        Intent intent = new Intent(context, SpotDisplaysDetailsActivity.class);
        intent.putExtra("param4", spotId);
        intent.putExtra("bts", bts);
        context.startActivity(intent);
    }


    //commentId表示需要直接定位到指定的评论
    public static void launchWithCommentId(Context context, String spotId, String commentId) {
        Intent intent = new Intent(context, SpotDisplaysDetailsActivity.class);
        intent.putExtra("param4", spotId);
        intent.putExtra("key_comment_id", commentId);
        context.startActivity(intent);
    }

    /**
     * previewItems is cast to ArrayList, so callers must pass an ArrayList of Parcelable items or
     * a ClassCastException is thrown.
     */
    public static void launchFromStep2Edit(Context context, NetTrip netTrip, List<ISpotPreviewItem> previewItems) {
        Intent intent = new Intent(context, SpotDisplaysDetailsActivity.class);
        intent.putExtra("net_trip", netTrip);
        intent.putParcelableArrayListExtra("is_from_step2_edit_data", (ArrayList<? extends Parcelable>) previewItems);
        intent.putExtra("is_from_step2_edit", true);
        context.startActivity(intent);
    }

    /**
     * Starts the screen through OpenActivityForResultHelper for the given fragment, so the result
     * goes to listener.
     */
    public static void launchForResult(Activity context, Fragment fragment, OpenActivityForResultHelper.ResultListener listener, String spotId, int requestCode) {
        Intent intent = new Intent(context, SpotDisplaysDetailsActivity.class);
        intent.putExtra("param4", spotId);
        OpenActivityForResultHelper helper = OpenActivityForResultHelper.getInstance(context);
        helper.startActivityForResult2(fragment, requestCode, intent, listener);
    }

    /**
     * Confirms deletion of the comment at position. On confirm, its id is read and sent before the
     * local list entry is removed, and the count drops by one but not below zero.
     */
    public void alertDialogDeleteSpot(final int position) {
        final AlertDialog deleteDialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt).setMessage(getString(R.string.delete_comment_alert)).create();

        deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.delete_spot_alert_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        if (deleteDialog.isShowing()) {
                            deleteDialog.dismiss();
                        }
                    }
                });

        deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.display_spot_delete), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        deleteComment(spotCommentList.getComments().get(position).getId());
                        spotCommentList.getComments().remove(position);
                        spotCommentList.setCommentCount(spotCommentList.getCommentCount() - 1 < 0 ? 0 : spotCommentList.getCommentCount() - 1);
                        adapter.notifyDataSetChanged();
                    }
                });

        Utility.showDialogWithOblaRelStyle(deleteDialog);
    }

    /**
     * A second request while the dialog is open is ignored, so savePosition keeps the photo the
     * open dialog is for.
     */
    @Override
    public void savaPhoto(int position) {
        if (!saveDialog.isShowing()) {
            savePosition = position;
            Utility.showDialogWithOblaRelStyle(saveDialog);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Handles the share button and the share sheet items; any other id falls through to the
        // default share path.
        switch (view.getId()) {
            case R.id.btnShare:
                if (trip != null && spotList != null) {
                    if (2 == trip.getPrivacy()) {
                        showPrivacyDialog();
                    } else {
                        showSharePopup();
                    }
                }
                break;
            case R.id.tv_create_picture:
                hideSharePopup();
                shareLongPicture(spotList);
                break;
            case R.id.tv_wish_share_circle:
            case R.id.tv_wish_share_friend:
            case R.id.tv_wish_share_sina:
            default:
                hideSharePopup();
                if (spotList == null) return;
                SocialShare.Builder shareBuilder = new SocialShare.Builder();
                // The first detail photo is used in place of the trip cover when one exists. A
                // path that exists as a local file is sent as the image, anything else as a
                // thumbnail URL.
                String imageUrl = trip.getCoverImage();
                List<SpotDetail> detailList = spotList.getDetailList();
                if (detailList != null && detailList.size() > 0) {
                    imageUrl = detailList.get(0).getPhoto();
                }
                if (new File(imageUrl).exists()) {
                    shareBuilder.setImageUrl(imageUrl);
                } else {
                    shareBuilder.setThumbUrl(imageUrl);
                }
                String title;
                String text;
                String urlString;
                if (view.getId() == R.id.tv_wish_share_sina) {
                    if (spotList == null) {
                        text = String.format("#云途游记推荐# 迷恋大海的碧绿，渴望天空的湛蓝。希望有一天能拎着行囊，让自己的心随清风流浪。我在@云途 发现了精彩游记%s，分享给大家共赏~#", trip.getName());
                        title = text;
                        urlString = "";
                    } else {
                        // For the SINA_WEIBO item the spot text is cut to 50 characters plus an
                        // ellipsis and joined with a colon. A 60-character text becomes its first
                        // 50 characters, then "...", with ":" in front.
                        title = String.format("#云途故事推荐# 我在 @云途 发现了一个在%s", buildSpotTitle(spotList));
                        String spotText = spotList.getText();
                        if (!TextUtils.isEmpty(spotText)) {
                            if (spotText.length() > 50) {
                                spotText = spotText.substring(0, 50) + "...";
                            }
                            spotText = ":" + spotText;
                        }
                        text = title + spotText;
                        urlString = spotList.getShareUrl();
                    }
                } else {
                    if (spotList == null) return;
                    title = String.format(getString(R.string.save_spot_share_wx_title), Utility.getSpotTitle(context, spotList, trip));
                    text = String.format(getString(R.string.save_spot_share_wx_content), "1", trip.getName());
                    urlString = spotList.getShareUrl();
                }
                // Sharing stops without a share URL, and with a toast when there is no network.
                if (TextUtils.isEmpty(urlString)) return;
                if (!Utility.isNetworkConnected(context)) {
                    Utility.showToast(context, R.string.toast_error_network);
                    return;
                }
                long sourceUserId = UserCenter.getInstance(getApplicationContext()).getNetId();
                // A signed-in user's id is added to the link as btid.
                if (sourceUserId != -1L) {
                    urlString = UrlUtils.appendParam(urlString, "btid", sourceUserId + "");
                }
                // Each platform gets its sns_share code in the link (201, 202 or 101); the same
                // code is recorded with ShareStatisitc and the platform is chosen.
                switch (view.getId()) {
                    case R.id.tv_wish_share_circle:
                        urlString = UrlUtils.appendParam(urlString, "sns_share", "201");
                        TCAgent.onEvent(CrashApplication.getInstance(), CrashApplication.getInstance().getString(R.string.tc_event_click_spotshare), CrashApplication.getInstance().getString(R.string.tc_label_sharetomoments));
                        ShareStatisitc.recordShare("8", "8002", spotList.getSpotId(), "201");
                        shareBuilder.setDefaultPlatform(SharePlatform.WEIXIN_TIMELINE);
                        break;
                    case R.id.tv_wish_share_friend:
                        urlString = UrlUtils.appendParam(urlString, "sns_share", "202");
                        TCAgent.onEvent(CrashApplication.getInstance(), CrashApplication.getInstance().getString(R.string.tc_event_click_spotshare), CrashApplication.getInstance().getString(R.string.tc_label_sharetofriends));
                        ShareStatisitc.recordShare("8", "8002", spotList.getSpotId(), "202");
                        shareBuilder.setDefaultPlatform(SharePlatform.WEIXIN_FRIEND);
                        break;
                    case R.id.tv_wish_share_sina:
                        urlString = UrlUtils.appendParam(urlString, "sns_share", "101");
                        TCAgent.onEvent(CrashApplication.getInstance(), CrashApplication.getInstance().getString(R.string.tc_event_click_spotshare), CrashApplication.getInstance().getString(R.string.tc_label_sharetoweibo));
                        ShareStatisitc.recordShare("8", "8002", spotList.getSpotId(), "101");
                        shareBuilder.setDefaultPlatform(SharePlatform.SINA_WEIBO);
                        break;
                }

                shareBuilder.setLinkUrl(urlString)
                        .setTitle(title)
                        .setText(text)
                        .setShareListener(shareListener)
                        .build().share(this);
                break;
        }
    }

    /**
     * 分享监听器
     */
    OnShareListener shareListener = new OnShareListener() {
        // A toast is shown when a platform reports a share; cancelling does nothing.
        @Override
        public void onShareToPlatform(SharePlatform platform) {
            Utility.showToast(getApplicationContext(), R.string.toast_share_success);
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Opens the profile only when userId is not the signed-in user; returnParam is not read.
     */
    public void showUserInfo(long userId, String returnParam) {
        UserCenter userCenter = UserCenter.getInstance(getApplicationContext());
        if (userCenter.getNetId() != userId) {
            UserInfoActivity.startForUser(this, userId);
        }
    }

    @Override
    public void onAvatarClick(SpotComment comment) {
        if (!isFromStep2Edit) {
            showUserInfo(comment.getId(), comment.getName());
        }
    }

    @Override
    public void onCommentUserClick(long userId, String returnParam) {
        if (!isFromStep2Edit) {
            showUserInfo(userId, returnParam);
        }
    }

    /**
     * Inflates the share sheet once. Tapping its root closes it, and its four items are routed to
     * onClick.
     */
    private void initFooter() {
        popupView = getLayoutInflater().inflate(R.layout.pop_dialog_bottom, null);
        createPictureText = (TextView) popupView.findViewById(R.id.tv_create_picture);
        wxCircleText = (TextView) popupView.findViewById(R.id.tv_wish_share_circle);
        wxFriendText = (TextView) popupView.findViewById(R.id.tv_wish_share_friend);
        sinaText = (TextView) popupView.findViewById(R.id.tv_wish_share_sina);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hideSharePopup();
            }
        });
        createPictureText.setOnClickListener(this);
        wxCircleText.setOnClickListener(this);
        wxFriendText.setOnClickListener(this);
        sinaText.setOnClickListener(this);
    }

    /**
     * The bottom dialog is built on first use, full width at the bottom of the screen, and reused
     * after that.
     */
    private void showSharePopup() {
        if (shareDialog == null) {
            shareDialog = new Dialog(this, R.style.WishShareDialog);
            shareDialog.setContentView(popupView);
            shareDialog.setCancelable(true);
            shareDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        // A non-null shareDialog is always a Dialog, so it is shown through VdsAgent.showDialog.
        if (!(shareDialog instanceof Dialog))
            shareDialog.show();
        else
            VdsAgent.showDialog(shareDialog);

    }

    private void hideSharePopup() {
        if (shareDialog != null) {
            shareDialog.cancel();
        }
    }

    /**
     * 分享长图
     */
    final void shareLongPicture(SpotList list) {
        // More than 18 photos are refused with a toast. Otherwise the items are built from the
        // field spotList, not the argument, with the trip owner as author.
        if (list.getDetailList() != null && list.getDetailList().size() > 18) {
            Utility.showToastMessage(getApplicationContext(), getString(R.string.long_share_image_is_more));
        } else {
            List<ISpotPreviewItem> itemList = buildPreviewItems(spotList);
            NetUser netUser = trip.getUser().toNetUser();
            openSaveShare((ArrayList<ISpotPreviewItem>) itemList, netUser, list.getShareUrl());
            TCAgent.onEvent(SpotDisplaysDetailsActivity.this, getString(R.string.tc_event_click_spotlongpic));
        }
    }
}
