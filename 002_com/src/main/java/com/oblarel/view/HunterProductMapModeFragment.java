/*
 * Shows a city's hunter products in map mode: a paging list of product cards plus controls, while
 * the host activity draws the map. The city name and a tag arrive as arguments, and the presenter
 * loads products and calls back into this view. Map work goes to the activity through
 * OperatingMapCallBack: loaded products, the current location, the page being shown and the "show
 * my location" request. The reload button reloads around the activity's location with a spinning
 * icon until clearProducts resets it. selectedAvatar decides whether the bottom bar still needs to
 * slide in.
 */
package com.oblarel.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblarel.R;
import com.oblarel.im.base.BaseFragment;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.HunterProductMapModeAdapter;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.RecyclerViewPager;
import com.oblarel.view.customview.ShadowLayout;

import java.util.List;

public class HunterProductMapModeFragment extends BaseFragment implements
        HunterProductMapModeContract.View {

    @Bind(R.id.image_reload)
    ImageView mImageViewReload;
    @Bind(R.id.ll_reload)
    LinearLayout mLinearLayoutReload;
    @Bind(R.id.sl_product_count)
    ShadowLayout mShadowLayoutProductCount;
    @Bind(R.id.text_product_count)
    TextView mTextViewProductCount;
    @Bind(R.id.rv_hunter_products)
    RecyclerViewPager mRecyclerViewHunterProducts;
    @Bind(R.id.ll_bottom_bar)
    LinearLayout mLinearLayoutBottomBar;
    @Bind(R.id.loadAnimationView)
    LoadAnimationView loadAnimationView;

    private String cityName;
    /**
     * Set by showHunterProducts and indexed by adapter position on item click, so it must match
     * the data passed to addDataToAdapter; null before the first load.
     */
    private List<NetCityHunterProduct> products;
    private ObjectAnimator reloadAnimator;
    private HunterProductMapModeAdapter adapter;
    /**
     * Set only by markCurrentLocation with a non-null value; while null, search sends 0,0 and the
     * location button does nothing.
     */
    private Location currentLocation;
    private final int firstTagId = R.id.tag_first;
    /**
     * The avatar currently enlarged on the map; null means nothing is selected and the bottom bar
     * is hidden or about to be.
     */
    private View selectedAvatar;
    private HunterProductMapModePresenter presenter;
    private String btsTag;

    /**
     * The keys here must match the ones onCreate reads back.
     */
    public static HunterProductMapModeFragment newInstance(String cityName, String btsTag) {
        HunterProductMapModeFragment fragment = new HunterProductMapModeFragment();

        Bundle args = new Bundle();
        args.putString("KEY_CITY_NAME", cityName);
        args.putString("KEY_BTS", btsTag);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Implemented by the host activity, which owns the map; the fragment never draws markers
     * itself.
     */
    public interface OperatingMapCallBack {
        void showCurrentLocation();

        void onProductsLoaded(List<NetCityHunterProduct> mHunterProducts, boolean isFresh);

        Location getCurrentLocation();

        void markCurrentLocation(Location currentLocation);

        void changeCurrentProduct(int currentPage);
    }

    private OperatingMapCallBack callBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        cityName = args.getString("KEY_CITY_NAME");
        btsTag = args.getString("KEY_BTS");

        // The host activity must implement OperatingMapCallBack, or this cast throws
        // ClassCastException.
        callBack = (OperatingMapCallBack) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initViews creates the adapter and animator that setupListeners and the
        // reload handler use, and the presenter starts last because its load calls back into these
        // views.
        initViews();
        setupListeners();
        initPresenter();
    }

    private void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewHunterProducts.setLayoutManager(layoutManager);
        adapter = new HunterProductMapModeAdapter();
        mRecyclerViewHunterProducts.setAdapter(adapter);
        mRecyclerViewHunterProducts.setHasFixedSize(true);

        // Spins the reload icon 0 to 360 degrees every 500 ms, repeating until clearProducts ends
        // it or onDestroy cancels it.
        reloadAnimator = ObjectAnimator.ofFloat(mImageViewReload, "rotation", 0, 360);
        reloadAnimator.setDuration(500);
        reloadAnimator.setRepeatCount(ValueAnimator.INFINITE);

    }

    private void setupListeners() {
        adapter.setOnItemClickListener(new HunterProductMapModeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                NetCityHunterProduct product = products.get(position);
                WebViewActivity.startProductPage(getActivity(), product.getProduct_id(), btsTag);
            }
        });

        mRecyclerViewHunterProducts.setOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPage, int newPage) {
                // Only the new page index is passed on, so the activity can highlight the matching
                // product on the map.
                callBack.changeCurrentProduct(newPage);
            }
        });
    }


    @OnClick(R.id.image_button_back)
    public void onBackButtonClick(View view) {
        getActivity().finish();
    }

    @OnClick(R.id.textview_search)
    public void onSearchTextviewClick(View view) {
        // Without a known location the search starts at latitude and longitude 0; "app_home" is
        // passed as the source.
        CityHunterSearchActivity.start(getActivity(), cityName, currentLocation != null ? currentLocation
                .getLatitude() : 0,
                currentLocation != null ? currentLocation.getLongitude() : 0, "app_home");
    }

    @OnClick(R.id.image_button_location)
    public void onLocationButtonClick(View view) {
        if (currentLocation != null) {
            callBack.showCurrentLocation();
        }
    }

    @OnClick(R.id.ll_reload)
    public void onReloadTextviewClick(View view) {
        // The button stays disabled and spinning until clearProducts re-enables it, which prevents
        // a second reload while one is running.
        view.setEnabled(false);
        reloadAnimator.start();
        Location location = callBack.getCurrentLocation();
        // A reload queries by the activity's coordinates instead of the city name; accuracy is
        // truncated to whole metres, and the last flag is false, unlike the initial load.
        presenter.loadProducts(null, location.getLatitude(), location.getLongitude(),  (int) location.getAccuracy(), false);
    }

    private void initPresenter() {
        presenter = new HunterProductMapModePresenter(getActivity(), this);
        // The first load goes by city name with no coordinates, and its last flag is true.
        presenter.loadProducts(cityName, null, null, null, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel stops the infinitely repeating animator so it no longer drives the view after
        // destroy.
        if (reloadAnimator != null) {
            reloadAnimator.cancel();
        }
        presenter.destroy();
    }

    @Override
    public void markCurrentLocation(Location location) {
        // Null updates are ignored, so the last known location is kept.
        if (location != null) {
            currentLocation = location;
            callBack.markCurrentLocation(currentLocation);
        }
    }

    @Override
    public void showErrorMessage(String msg) {
        Utility.showToastMessage(getActivity(), msg);
    }

    @Override
    public void showHunterProductCount(int count) {
        mShadowLayoutProductCount.setVisibility(View.VISIBLE);
        mTextViewProductCount.setText(String.valueOf(count));
    }

    @Override
    public void addDataToAdapter(List<NetCityHunterProduct> hunterProducts) {
        adapter.replaceData(hunterProducts);
    }

    /**
     * Resets the reload state: re-enables the button, stops the spin and hides the reload button,
     * the bottom bar and the loading animation.
     */
    @Override
    public void clearProducts() {
        mLinearLayoutReload.setEnabled(true);
        if (reloadAnimator.isRunning()) {
            reloadAnimator.end();
        }
        mLinearLayoutReload.setVisibility(View.GONE);
        hideBottomBar();
        loadAnimationView.stopAnimation();
        loadAnimationView.setVisibility(View.GONE);
    }

    public void showReloadButton() {
        // The reload button and the product count badge are shown in turn, never both together.
        mLinearLayoutReload.setVisibility(View.VISIBLE);
        mShadowLayoutProductCount.setVisibility(View.GONE);
    }

    public void hideBottomBar() {
        if (mRecyclerViewHunterProducts.getVisibility() == View.VISIBLE) {
            // Slides the bar down by the list's height; INVISIBLE rather than GONE keeps that
            // height laid out for the next slide-in.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mLinearLayoutBottomBar, "translationY", mRecyclerViewHunterProducts.getHeight());
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRecyclerViewHunterProducts.setVisibility(View.INVISIBLE);
                }
            });
            animator.start();
        }
        // Clearing the selection makes the next showHunterProductsRecyclerView slide the bar back
        // in.
        selectedAvatar = null;
    }

    public void showHunterProductsRecyclerView(final int position) {
        mRecyclerViewHunterProducts.setVisibility(View.VISIBLE);
        // post defers the scroll until the list has been laid out after becoming visible.
        mRecyclerViewHunterProducts.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerViewHunterProducts.smoothScrollToPosition(position);
            }
        });

        mShadowLayoutProductCount.setVisibility(View.GONE);
        mLinearLayoutReload.setVisibility(View.VISIBLE);
        mShadowLayoutProductCount.setVisibility(View.GONE);

        // The bar slides up only when no avatar is selected; moving from one avatar to another
        // keeps it in place.
        if (selectedAvatar == null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mLinearLayoutBottomBar, "translationY", mRecyclerViewHunterProducts.getHeight(), 0);
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Marker size grows linearly by 2.4 dp per zoom level from 20 dp at zoom 12; for example zoom
     * 15 gives 20 + 3 × 12 / 5 = 27.2 dp and zoom 17 reaches 32 dp, the same as the cap at 18 and
     * above.
     */
    public int getMarkerSizeForZoom(int zoom) {
        float size;
        if (zoom >= 18) {
            size = (float) 32;
        } else if (zoom <= 12) {
            size = (float) 20;
        } else {
            size = 20.0F + (zoom - 12) * 12.0F / 5.0F;
        }
        return DisplayUtils.dpToPx(getActivity(), size);
    }

    public void avatarScaleAnimation(View avatarView) {
        // The previous avatar goes to avatarScaleDownAnimation before being replaced, so at most
        // one avatar is selected.
        if (selectedAvatar != null) {
            avatarScaleDownAnimation(selectedAvatar);
        }
        selectedAvatar = avatarView;
        bindButterKnife(avatarView);
    }

    private void bindButterKnife(View avatarView) {

    }

    public void avatarScaleDownAnimation(View avatarView) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hunterproduct_mapmode;
    }

    @Override
    public void showHunterProducts(List<NetCityHunterProduct> products, boolean refresh) {
        this.products = products;
        callBack.onProductsLoaded(products, refresh);
        selectedAvatar = null;
    }
}
