/*
 * Hosts picking and editing of photos as fragments that swap inside R.id.container, with
 * currentFragment tracking the one shown. onCreate picks the first page from the intent: a spot
 * editor for a passed spot list, a hunter editor loaded from the network when status is 1,
 * otherwise the selector with a limit of 18. When selection completes, the result is returned as
 * file paths in select-photo mode, or the app moves to the hunter editor when displayType is 1, or
 * to the story editor otherwise. A login screen is launched with request code 1 when no user is
 * signed in, and the activity closes if the user is still not signed in when it returns.
 */
package com.oblarel.life;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.oblarel.R;
import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.cityhunter.editproductphoto.HunterEditFragment;
import com.oblarel.cityhunter.editproductphoto.HunterProductPhotoApi;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.gallery.Image;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetHunterProductPhoto;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.view.LoginActivity;
import com.oblarel.view.base.BaseCompatActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LifeStoryActivity extends BaseCompatActivity
        implements LifeImgePagerFragment.OnLifeImagePagerDelegate,
        LifeSelectFragment.LifeSelectFragmentCallback {
    private LifeSelectFragment selectFragment;
    private LifeImgePagerFragment imagePagerFragment;
    private LifeEditFragment editFragment;
    private HunterEditFragment hunterEditFragment;
    private NetTrip trip;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private boolean selectShown;
    private boolean pagerFinished;
    private String productType;
    private String cityHunterId;
    private boolean fromExternal;
    private HunterProductPhotoApi productPhotoApi;
    private int status;
    private int displayType;
    private long productId;
    private UserCenter userCenter;
    private boolean selectPhotoMode;

    public static void launch(Context context) {
        Intent intent = new Intent(context, LifeStoryActivity.class);
        context.startActivity(intent);
    }

    public static void launchWithProductType(Context context, String type, String id) {
        Intent intent = new Intent(context, LifeStoryActivity.class);
        intent.putExtra("product_type", type);
        intent.putExtra("cityhunter_id", id);
        context.startActivity(intent);
    }
    public static void launchWithProduct(Context context, int displayType, int
            status, long productId) {
        Intent intent = new Intent(context, LifeStoryActivity.class);
        intent.putExtra("displayType", displayType);
        intent.putExtra("status", status);
        intent.putExtra("product_id", productId);
        context.startActivity(intent);
    }
    public static void launchForResult(Activity activity, List<ISpotPreviewItem> list,
                                       NetTrip trip, int requestCode) {
        Intent intent = new Intent(activity, LifeStoryActivity.class);
        ArrayList<ISpotPreviewItem> itemList = (ArrayList<ISpotPreviewItem>) list;
        intent.putParcelableArrayListExtra("onspotlist", itemList);
        intent.putExtra("net_trip", trip);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_story);

        productPhotoApi = ApiService.create(HunterProductPhotoApi.class);

        fragmentManager = getFragmentManager();

        userCenter = UserCenter.getInstance(this);

        // Created up front and shared by every branch below, including the network callback that
        // commits it later.
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        ArrayList<ISpotPreviewItem> onspotList = getIntent().getParcelableArrayListExtra("onspotlist");
        trip = getIntent().getParcelableExtra("net_trip");
        Intent intent = getIntent();
        String action = intent.getAction();
        // A VIEW intent takes its type and target from URI query parameters.
        if(Intent.ACTION_VIEW.equals(action)) {
            fromExternal = true;
            Uri data = intent.getData();
            productType = data.getQueryParameter("type");
            cityHunterId = data.getQueryParameter("targetid");
        }
        // Checked after the URI, so a product_type extra overrides any values read from the URI.
        if (!TextUtils.isEmpty(intent.getStringExtra("product_type"))) {
            fromExternal = true;
            productType = intent.getStringExtra("product_type");
            cityHunterId = intent.getStringExtra("cityhunter_id");
        }
        selectPhotoMode = intent.getBooleanExtra("select_photo", false);
        if (onspotList != null) {
            editFragment = LifeEditFragment.newSpotEditor(onspotList, trip);
            transaction.add(R.id.container, editFragment, "select");
            transaction.commit();
            currentFragment = editFragment;
        } else {
            displayType = intent.getIntExtra("displayType", 0);
            status = intent.getIntExtra("status", 0);
            productId = intent.getLongExtra("product_id", 0);
            if (status == 1) {
                // Nothing is added to the container until a successful response with status 0
                // arrives. On failure, or once the screen is closing, the container stays empty.
                productPhotoApi.getProductPhotos(productId).enqueue(new retrofit2.Callback<NetCityHunterBase<List<NetHunterProductPhoto>>>() {
                    @Override
                    public void onResponse(Call<NetCityHunterBase<List<NetHunterProductPhoto>>> call, Response<NetCityHunterBase<List<NetHunterProductPhoto>>> response) {
                        // The activity may be closing, or the call may have failed at the HTTP or
                        // API level, when the callback runs.
                        if (isFinishing() || response == null || !response.isSuccessful() || response.body() == null ||
                                response.body().status != 0) {
                            return;
                        }
                        List<NetHunterProductPhoto> photoList = response.body().data;
                        List<Image> images = new ArrayList<Image>();
                        // Each returned photo becomes an Image whose data path is the photo value.
                        for (int i = 0; i < photoList.size(); i++) {
                            Image image = new Image();
                            image.setmDataPath(photoList.get(i).getPhoto());
                            images.add(image);
                        }
                        hunterEditFragment = HunterEditFragment.newInstance(productId, images);
                        transaction.add(R.id.container, hunterEditFragment, "select");
                        // Commits without state checks because the response can arrive after the
                        // activity state was saved.
                        transaction.commitAllowingStateLoss();
                        currentFragment = hunterEditFragment;
                    }

                    @Override
                    public void onFailure(Call<NetCityHunterBase<List<NetHunterProductPhoto>>> call, Throwable t) {

                    }
                });

            } else {
                // Both branches use 18 as the selection limit; displayType 1 also passes the type
                // on.
                if (displayType == 1) {
                    selectFragment = LifeSelectFragment.newInstanceWithType(18, displayType);
                } else {
                    selectFragment = LifeSelectFragment.newInstance(18);
                }
                transaction.add(R.id.container, selectFragment, "select");
                transaction.commit();
                currentFragment = selectFragment;
            }
        }

        // Runs after the first page is set up, so that page is already in place while
        // LoginActivity is open.
        if (!isLoggedIn()) {
            LoginActivity.launchForResult(this, 1);
        }

    }

    public void switchFragment(Fragment from, Fragment to) {
        // Switching to the page already shown does nothing. Otherwise the old page is hidden
        // rather than removed, so it keeps its state.
        if (currentFragment != to) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.container, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
            currentFragment = to;
        }
    }

    @Override
    public void onSelectionChanged() {
        completeSelection();
    }

    private void completeSelection() {
        if (selectPhotoMode) {
            // In select-photo mode the checked images' data paths go back in the images extra as a
            // String array, and no editor is opened.
            List<Image> images = getCheckedImages();
            String[] paths = new String[images.size()];
            for (int i = 0; i < images.size(); i++) {
                paths[i] = images.get(i).getDataPath();
            }
            Intent data = new Intent();
            data.putExtra("images", paths);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        if (displayType == 1) {
            // The hunter editor is created from the first selection. Later, only a non-empty
            // selection is uploaded into the existing editor.
            if (hunterEditFragment == null) {
                hunterEditFragment = HunterEditFragment.newInstance(productId, getCheckedImages());
            } else {
                if (getCheckedImages() != null && !getCheckedImages().isEmpty()) {
                    hunterEditFragment.uploadImages(getCheckedImages(), false);
                }
            }
            switchFragment(selectFragment, hunterEditFragment);
        } else {
            if (editFragment == null) {
                // Which editor to build: with a trip, a trip editor; without one, a tagged editor
                // carrying productType and cityHunterId when opened from outside, else a plain
                // story editor.
                if (trip == null) {
                    if (fromExternal) {
                        editFragment = LifeEditFragment.newTaggedStoryEditor(getCheckedImages(), productType, cityHunterId);
                    } else {
                        editFragment = LifeEditFragment.newStoryEditor(getCheckedImages());
                    }
                } else {
                    editFragment = LifeEditFragment.newStoryEditorForTrip(getCheckedImages(), trip);
                }
            } else {
                // An existing editor only receives a non-empty selection, as a new story.
                if (getCheckedImages() != null && !getCheckedImages().isEmpty()) {
                    editFragment.addNewStory(getCheckedImages());
                }
            }
            switchFragment(selectFragment, editFragment);
        }
    }

    public void showSelectFragment(int maxNum) {
        if (selectFragment == null) {
            // With displayType 1 the limit stays at 18 and maxNum is ignored. A reused selector is
            // reset to maxNum instead of being rebuilt.
            if (displayType == 1) {
                selectFragment = LifeSelectFragment.newInstanceWithType(18, displayType);
            } else {
                selectFragment = LifeSelectFragment.newInstance(maxNum);
            }
        } else {
            selectFragment.reset(maxNum);
        }
        // Lets isSubPageShowing and closeSubPage know that the selector was opened from a later
        // page.
        selectShown = true;
        switchFragment(currentFragment, selectFragment);
    }

    public void showImagePager(int position, int maxNum) {
        // A new pager is built on each call; restoreSelectFragment removes the previous one.
        imagePagerFragment = LifeImgePagerFragment.newInstance(position, maxNum, displayType == 1);
        switchFragment(currentFragment, imagePagerFragment);
    }

    public void showPreviewPager() {
        imagePagerFragment = LifeImgePagerFragment.newPreviewInstance(displayType == 1);
        switchFragment(currentFragment, imagePagerFragment);
    }

    @Override
    public List<Image> getCheckedImages() {
        // Both image getters delegate to selectFragment, so they need the selector to exist; in
        // the spot-list and status-1 paths it exists only after showSelectFragment.
        return selectFragment.getSelectedImages();
    }

    @Override
    public List<Image> getAllImages() {
        return selectFragment.getAlbumImages();
    }

    @Override
    public void onPagerBackPressed(List<Image> checkedImages) {
        restoreSelectFragment();
        // The pager's list is copied before it is handed to the selector.
        selectFragment.updateCheckList(new ArrayList<Image>(checkedImages));
    }

    @Override
    public void onFinish(List<Image> checkedImages) {
        // Set before the selector is restored, and only ever set to true, so isInTransition
        // reports true from here on.
        pagerFinished = true;
        restoreSelectFragment();
        selectFragment.updateCheckList(new ArrayList<Image>(checkedImages));
        completeSelection();
    }

    @Override
    public boolean isInTransition() {
        return pagerFinished;
    }

    private void restoreSelectFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The selector comes back without animation while the pager slides out to the right.
        transaction.setCustomAnimations(R.anim.slide_none, R.anim.slide_right_exit_fragment);
        // The pager is removed instead of hidden, and the reference is cleared once the commit is
        // queued.
        transaction.remove(imagePagerFragment);
        transaction.show(selectFragment);
        currentFragment = selectFragment;
        transaction.commit();
        imagePagerFragment = null;
    }

    @Override
    public void goToNextStep() {
        showPreviewPager();
    }

    @Override
    public void openPreview(int position, int maxNum) {
        showImagePager(position, maxNum);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
        // The refresh broadcast is sent after any back handling, including when the activity
        // closes.
        Intent intent = new Intent();
        intent.setAction("action_refresh_webview");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public boolean isSubPageShowing() {
        return selectShown;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    public void handleBackPress() {
        // Back goes to the innermost page: the pager returns its selection, the selector may
        // consume the press, and the editor handles its own. Otherwise, and while no page shows
        // yet, the activity closes.
        if (currentFragment == null) {
            super.onBackPressed();
        } else if (currentFragment == imagePagerFragment) {
            onPagerBackPressed(imagePagerFragment.getSelectedImages());
        } else if (currentFragment == selectFragment && selectFragment.handleBack()) {
            // do nothing
        } else if (currentFragment == editFragment) {
            // The editor handles the press itself and the activity stays open.
            editFragment.handleBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void draftToStep2(Intent intent) {
        // A draft editor is built from the intent's draft extras only when no editor exists yet;
        // an existing one is shown as it is.
        if (editFragment == null) {
            String path = intent.getStringExtra("draft_cache_path");
            NetTrip trip = intent.getParcelableExtra("draft_trip");
            editFragment = LifeEditFragment.newDraftEditor(intent.getParcelableArrayListExtra("draft_cache_data"), path, trip);
        }
        switchFragment(selectFragment, editFragment);
    }

    @Override
    public void closeSubPage() {
        if (selectShown) {
            // Goes back to the editor only when the selector was opened from it, is on screen, and
            // an editor exists.
            if (currentFragment == selectFragment && editFragment != null) {
                switchFragment(currentFragment, editFragment);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login screen started in onCreate. If the user is still not logged
        // in, the activity closes.
        if (requestCode == 1) {
            if (!isLoggedIn()) {
                finish();
            }
        }
    }

    private boolean isLoggedIn() {
        // A user id of -1 counts as logged out; any other id counts as logged in.
        if (userCenter.getUserId() == -1) {
            return false;
        }
        return true;
    }

}
