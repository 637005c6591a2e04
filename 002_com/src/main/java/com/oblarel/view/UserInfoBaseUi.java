/*
 * Shared screen logic for a user-profile page built around a RecyclerView whose first row may be a
 * header. The constructor runs initContentView, which subclasses supply, then initViews, then
 * initList. Views are looked up in the activity's content, and the list setup needs the
 * RecyclerView and title-bar views found before it. A scroll listener fades the title bar and
 * status view from transparent to opaque white as the header scrolls away. setData, showLoading
 * and the title setters let the controller drive the screen.
 */
package com.oblarel.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.ProgressDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public abstract class UserInfoBaseUi {
	private ProgressDialog progressDialog; 
	protected Activity activity;
	protected RelativeLayout loadingLayout;
	protected LoadAnimationView loadingView;
    protected RelativeLayout titleBar;//标题栏
    protected ImageButton backButton;//返回按钮
    protected ImageButton hideUserButton;//隐藏列表中用户的按钮
    protected Button beHunterButton;
    protected ImageButton toHunterButton;
    protected ImageButton settingButton;
    protected View toolbarDivider;//标题栏下的灰线
    protected TextView userNameText;
    protected RecyclerView recyclerView;
    protected UserInfoAdapter adapter;
    protected IUserInfoUiController controller;
    protected View statusView;
    protected View prehandlingOrderDot;//我最近收到的可处理订单旁边的小点

	/**
	 * initContentView runs from this constructor before a subclass's own field initializers and
	 * constructor body, so it cannot rely on fields the subclass sets.
	 */
	public UserInfoBaseUi(Activity context, IUserInfoUiController controller){
		this.activity = context;
		this.controller = controller;
        initContentView();
		initViews();
        initList();
	}

	/**
	 * Hands the list to the adapter; hasData reads it back from there.
	 */
	public void setData(ArrayList<IUserInfoItem> dataSet){
        adapter.setData(dataSet);
	}

    /**
     * False when the adapter is missing or its item list is null or empty.
     */
    public boolean hasData(){
        return adapter != null && adapter.getItems() != null && !adapter.getItems().isEmpty();
    }

	protected View findView(int resid) {
		return activity.findViewById(resid);
	}

	/**
	 * The animation is started or stopped together with showing or hiding its layout.
	 */
	public void showLoading(boolean show) {
		if (show) {
			loadingView.start();
		} else {
			loadingView.stop();
		}
		loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	protected abstract void initContentView();

	protected void initViews() {

		recyclerView = (RecyclerView) findView(R.id.user_info_list);
        titleBar = (RelativeLayout)findView(R.id.user_info_titlebar);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //指定被点击View的点击事件为空,用于区域点击事件的屏蔽
            }
        });
        statusView = findView(R.id.viewStatus);
		loadingLayout = (RelativeLayout) findView(R.id.rlLoadAnimation);
        loadingView = (LoadAnimationView) findView(R.id.loadAnimationView);
		beHunterButton = (Button) findView(R.id.btnBeHunter);
        settingButton = (ImageButton) findView(R.id.btnSetting);
        toHunterButton = (ImageButton)findView(R.id.btn_to_hunter);
        prehandlingOrderDot = findView(R.id.user_prehandling_order_dot);
        backButton = (ImageButton) findView(R.id.btnBack);
        toolbarDivider = findView(R.id.toolbar_divider);
        hideUserButton = (ImageButton)findView(R.id.btn_hide_user);
        userNameText = (TextView)findView(R.id.tvUserName_travel);
		// When the activity is hosted inside a parent activity, the progress dialog uses the
		// parent as its context.
		if (activity.getParent() != null) {
			progressDialog = new ProgressDialog(activity.getParent());
		} else {
			progressDialog = new ProgressDialog(activity);
		}
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onBackClicked();
            }
        });
        // Below Lollipop the title bar is fixed at 56dp high and Utility.hideStatusUnderSDK21 is
        // applied to the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((RelativeLayout.LayoutParams) titleBar.getLayoutParams()).height = DisplayUtils.dpToPx(activity, 56.0F);
            Utility.hideStatusUnderSDK21(activity);
        }
	}

    private void initList(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserInfoAdapter(activity,controller);
        recyclerView.setAdapter(adapter);

        // In dp, the header spans 290 and the fade covers changeRange = 290 - 234 = 56. All three
        // values are converted to px before use.
        final int headerHeight = Utility.dipToPx(activity, 290.0F);
        final int maxChange = Utility.dipToPx(activity, 234.0F);
        final int changeRange = headerHeight - maxChange;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean titleShown;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The fade applies only while adapter position 0 is bound as a
                // BaseViewHolderHeader. findViewHolderForAdapterPosition gives null once that row
                // is not laid out.
                RecyclerView.ViewHolder viewHolder = UserInfoBaseUi.this.recyclerView.findViewHolderForAdapterPosition(0);
                if(viewHolder instanceof BaseViewHolderHeader) {
                    int scrollY = UserInfoBaseUi.this.recyclerView.computeVerticalScrollOffset();
                    // scrollY is the part of the header still below the scroll offset. Example: an
                    // offset of 262dp leaves 28dp.
                    scrollY = headerHeight - scrollY;

                    // Continuing the example: 28 of 56 gives percent 0.5 and alpha (1 - 0.5) * 255
                    // = 127, a half-white bar with dark icons and the name shown.
                    if(scrollY >= 0 && scrollY <= changeRange){
                        double percent = scrollY * 1.0 / changeRange;
                        int alpha = (int)((1 - percent) * 255);
                        titleBar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                        userNameText.setVisibility(View.VISIBLE);
                        statusView.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                        backButton.setImageResource(R.drawable.selector_left_arrow);
                        backButton.setPadding(DisplayUtils.dpToPx(activity, 16.0F), 0, DisplayUtils.dpToPx(activity, 16.0F), 0);
                        hideUserButton.setImageResource(R.drawable.cityhunter_hunter_more_btn);
                        toolbarDivider.setVisibility(View.VISIBLE);
                    }else if(scrollY < 0){
                        titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        userNameText.setVisibility(View.VISIBLE);
                        statusView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        backButton.setImageResource(R.drawable.selector_left_arrow);
                        hideUserButton.setImageResource(R.drawable.cityhunter_hunter_more_btn);
                        toolbarDivider.setVisibility(View.VISIBLE);
                    }else if(scrollY > changeRange){
                        titleBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
                        userNameText.setVisibility(View.GONE);
                        statusView.setBackgroundColor(Color.argb(0, 255, 255, 255));
                        backButton.setImageResource(R.drawable.selector_left_arrow_white);
                        hideUserButton.setImageResource(R.drawable.cityhunter_hunter_more_btn_white);
                        toolbarDivider.setVisibility(View.GONE);
                    }
                    // Reset so the opaque fallback below runs again once the holder at position 0 is
                    // no longer a header.
                    titleShown = false;
                }else{
                    // titleShown keeps this opaque fallback from being reapplied on every scroll
                    // event while the header is not bound.
                    if(titleShown == false) {
                        userNameText.setVisibility(View.VISIBLE);
                        titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        statusView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        titleShown = true;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

	public void showV(boolean showV) {
	}

    public void setTitle(String userName){
        // Concatenating with "" shows a null name as the text "null".
        userNameText.setText("" + userName);
    }

    public void setTitleBarColor(int color){
        titleBar.setBackgroundColor(color);
        statusView.setBackgroundColor(color);
    }

    public boolean isHeaderAtTop(){
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
        // True only when position 0 is bound as a header, so false whenever that row is scrolled
        // off.
        if(viewHolder != null && viewHolder instanceof BaseViewHolderHeader){
            return true;
        }
        return false;
    }

    /**
     * Hiding the dot also clears the title text.
     */
    public void hidePrehandlingDot(){
        prehandlingOrderDot.setVisibility(View.GONE);
        setTitle("");
    }
}
