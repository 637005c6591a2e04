/*
 * Full-screen pager for viewing and checking images. It either previews the images already checked
 * or browses all images from a start position with a limit on how many can be checked. The host
 * activity acts as delegate: it supplies both lists in onCreate and receives the checked list on
 * back or on the complete button. The check icon adds to or removes from selectedImages; in
 * preview mode, images is that same list object. Tapping a photo shows or hides the header and
 * footer bars.
 */
package com.oblarel.life;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.gallery.Image;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.photodraweeview.OnViewTapListener;
import com.oblarel.view.customview.photodraweeview.PhotoDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

@Instrumented
public class LifeImgePagerFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, OnViewTapListener {
    private RelativeLayout headerLayout;
    private RelativeLayout footerLayout;
    private ViewPager pager;
    private LifeImagePagerAdapter pagerAdapter;

    private View backView;
    private TextView titleView;
    private ImageView checkView;
    private TextView completeButton;

    /**
     * Images being paged. This is the delegate's full list in browse mode, or selectedImages
     * itself in preview mode.
     */
    private List<Image> images;
    private List<Image> selectedImages;

    private int currentPosition;
    /**
     * Maximum number of checked images in browse mode. Preview instances leave it at 0, and the
     * limit is not checked there.
     */
    private int totalSize;
    private boolean isPreview;
    private boolean isHunter;

    private OnLifeImagePagerDelegate delegate;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without a delegating activity, readArguments leaves both lists null.
        if (activity instanceof OnLifeImagePagerDelegate) {
            delegate = (OnLifeImagePagerDelegate) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so the delegate is already set when the lists are read.
        readArguments();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        isPreview = bundle.getBoolean("key_for_preview", false);
        isHunter = bundle.getBoolean("key_is_hunter", false);
        totalSize = bundle.getInt("key_total_size", 0);
        currentPosition = bundle.getInt("key_current_position", 0);

        if (delegate != null) {
            selectedImages = delegate.getCheckedImages();
            if (isPreview) {
                images = selectedImages;
            } else {
                images = delegate.getAllImages();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_image_pager, container, false);
        initViews(v);
        return v;
    }

    private void initViews(final View v) {
        headerLayout = (RelativeLayout) v.findViewById(R.id.lay_image_header);
        backView = v.findViewById(R.id.iv_image_back);
        backView.setOnClickListener(this);
        checkView = (ImageView) v.findViewById(R.id.iv_image_check);
        // The hunter variant only swaps the check icon's drawable.
        if (isHunter) {
            checkView.setImageResource(R.drawable.hunter_preview_check_selector);
        }
        checkView.setOnClickListener(this);
        titleView = (TextView) v.findViewById(R.id.tv_image_title);
        footerLayout = (RelativeLayout) v.findViewById(R.id.lay_image_footer);
        completeButton = (TextView) v.findViewById(R.id.btn_hunter_complete);
        completeButton.setOnClickListener(this);
        pager = (ViewPager) v.findViewById(R.id.vp_image_pager);
        pager.setOnPageChangeListener(this);
        pagerAdapter = new LifeImagePagerAdapter(getActivity());
        pager.setAdapter(pagerAdapter);
        setupPager();
    }

    private void setupPager() {
        pagerAdapter.clear();
        pagerAdapter.addAll(images);
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(currentPosition);
        // The lookup is posted so it runs after the pager has had a chance to create the current
        // page. If no page view has that id yet, no tap listener is attached.
        pager.post( new Runnable() {
            @Override
            public void run() {
                View currentView = pager.findViewById(currentPosition);

                if (currentView instanceof PhotoDraweeView) {
                    PhotoDraweeView currentPhotoView = (PhotoDraweeView) currentView;
                    currentPhotoView.setOnViewTapListener(LifeImgePagerFragment.this);
                }
            }
        });
        // Sets the initial count text, plus the title and check state for the start position.
        updateCompleteText();
        updateTitle(currentPosition);
    }

    private void updateTitle(int position) {
        Image img = pagerAdapter.getImage(position);
        checkView.setSelected(selectedImages.contains(img));
        // The tag holds the shown image so the check click knows which image to add or remove.
        checkView.setTag(img);
        // A 0-based position is shown 1-based, so position 2 of 10 reads "3 / 10".
        titleView.setText((position + 1) + " / " + pagerAdapter.getCount());
    }

    /**
     * The button text ends with the number of checked images. Zero is written with a separating
     * space.
     */
    private void updateCompleteText() {
        int selectedCount = selectedImages.size();
        if (selectedCount == 0) {
            completeButton.setText("完成 0");
        } else {
            completeButton.setText("完成" + selectedCount);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_image_back:
                delegate.onPagerBackPressed(selectedImages);
                break;
            case R.id.iv_image_check:
                // isSelected is the state the icon would change to.
                boolean isSelected = !v.isSelected();
                // In browse mode a new check is refused once totalSize images are checked. With
                // totalSize 9 and 9 checked, a tenth check shows the limit toast and the icon
                // stays unchecked.
                if (isSelected && !isPreview && (selectedImages.size() >= totalSize)) {
                    Utility.showToastMessage(getActivity(), getString(R.string.life_max_num_alert, totalSize));
                    return;
                }

                v.setSelected(isSelected);
                Image image = (Image) v.getTag();
                if (isSelected) {
                    selectedImages.add(image);
                } else {
                    // In preview mode this also removes the image from images, since both names
                    // refer to one list.
                    selectedImages.remove(image);
                }
                updateCompleteText();
                break;
            case R.id.btn_hunter_complete:
                delegate.onFinish(selectedImages);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if (getActivity() == null) {
            return;
        }
        // Each bar toggles on its own visibility. clearAnimation stops a running animation so a
        // quick second tap starts the reverse one cleanly.
        if (headerLayout.isShown()) {
            headerLayout.clearAnimation();
            headerLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.image_titlebar_top_out));
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.clearAnimation();
            headerLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.image_titlebar_top_in));
            headerLayout.setVisibility(View.VISIBLE);

        }
        if (footerLayout.isShown()) {
            footerLayout.clearAnimation();
            footerLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.image_titlebar_bottom_out));
            footerLayout.setVisibility(View.GONE);
        } else {
            footerLayout.clearAnimation();
            footerLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.image_titlebar_bottom_in));
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateTitle(position);
        // Page views carry their position as id (set in the adapter), so the new page can be found
        // and given the tap listener.
        View currentView = pager.findViewById(position);
        if (currentView instanceof PhotoDraweeView) {
            PhotoDraweeView currentPhotoView = (PhotoDraweeView) currentView;
            currentPhotoView.setOnViewTapListener(LifeImgePagerFragment.this);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Preview instances pass no position or total size, so paging starts at 0 and the limit check
     * is skipped.
     */
    public static LifeImgePagerFragment newPreviewInstance(boolean isHunter) {
        LifeImgePagerFragment fragment = new LifeImgePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_for_preview", true);
        bundle.putBoolean("key_is_hunter", isHunter);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * currentPosition is where paging starts in the full list. totalSize caps how many images can
     * be checked.
     */
    public static LifeImgePagerFragment newInstance(int currentPosition, int totalSize,boolean isHunter) {
        LifeImgePagerFragment fragment = new LifeImgePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_current_position", currentPosition);
        bundle.putInt("key_total_size", totalSize);
        bundle.putBoolean("key_for_preview", false);
        bundle.putBoolean("key_is_hunter", isHunter);
        fragment.setArguments(bundle);
        return fragment;
    }

    public List<Image> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Implemented by the host activity. Both getters are read once in onCreate, and both callbacks
     * receive selectedImages.
     */
    public interface OnLifeImagePagerDelegate {
        List<Image> getAllImages();
        List<Image> getCheckedImages();
        void onPagerBackPressed(List<Image> needReturn);
        void onFinish(List<Image> needReturn);
    }

    /**
     * This and the next three overrides pass lifecycle and visibility changes on to VdsAgent after
     * the platform call.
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
