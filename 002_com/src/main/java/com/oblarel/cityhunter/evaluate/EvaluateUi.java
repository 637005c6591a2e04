/*
 * Runs a six-page evaluation form inside a ViewPager: a public comment, a private comment, three
 * rating bars and an index slider. The constructor finds only the fixed header, forward and submit
 * views. bindData inflates the pages, wires their listeners and installs the adapter, so page
 * views exist only once it has received non-null data. calculateProgress fills the shared scores
 * array, which the page-change listener reads to set the pie graph and button icon, and which
 * onClick reads to choose between advancing and submitting. At 100 the rating values are copied
 * into the data's score entries and passed, with both comments and the index, to
 * controller.submitEvaluation.
 */
package com.oblarel.cityhunter.evaluate;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.ImageManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCommentHunter;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.OblaRelRatingBar;
import com.oblarel.view.customview.PieGraphView;
import com.oblarel.view.customview.banner.ViewPagerScroller;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EvaluateUi implements View.OnClickListener, IEvaluateUi {
    private ImageButton backButton;
    private SimpleDraweeView avatarView;
    private TextView userNameView;
    private TextView productNameView;
    private ViewPager viewPager;

    private PieGraphView pieGraph;
    private RelativeLayout forwardLayout;
    private ImageView submitButton;

    private EditText publicEditText;
    private EditText privateEditText;
    private TextView indexView;
    private TextView indexTitleView;
    private TextView privateTitleView;
    private TextView publicTitleView;
    private TextView minDescView;
    private TextView maxDescView;
    private TextView indexDescView;


    /**
     * Both dialogs are built on first use and then reused, so each show call resets title, message
     * and buttons on the same instance.
     */
    private AlertDialog exitDialog;
    private AlertDialog promptDialog;

    private Activity activity;
    private IEvaluateController controller;
    private View rootView;
    /**
     * Stays null until bindData receives non-null data; onClick checks it before reading any page
     * view.
     */
    private NetCityHunterBase<NetCityHunterCommentHunter> evaluateData;
    /**
     * Either the role passed to bindData or, when that is empty, the identity carried in the data;
     * "hunter" selects the hunter titles and anything else selects the client titles.
     */
    private String role;

    /**
     * Pages 2, 3 and 4 of the pager; their ratingbar children are read by calculateProgress and by
     * the submit branch of onClick.
     */
    private View ratingView1;
    private View ratingView2;
    private View ratingView3;

    /**
     * Five slots worth 20 each: public text, the three ratings, and having reached the last page.
     * Their sum is the 0–100 progress.
     */
    private int scores[] = { 0, 0, 0, 0, 0 };

    /**
     * Created without a Looper, so it posts to the thread that built this object; the rating
     * listeners use it for 300 ms delayed page turns.
     */
    final Handler handler = new Handler();
    /**
     * Assigned by initViewPagerScroller and left null if the reflective lookup fails before the
     * assignment.
     */
    ViewPagerScroller pagerScroller;

    public EvaluateUi(Activity activity, IEvaluateController controller) {
        this.activity = activity;
        this.controller = controller;
        // Views are looked up from the whole window decor, so the activity's content view must
        // already be set when this constructor runs.
        rootView = activity.getWindow().getDecorView();
        initViews();
        showLoading();
    }

    private void initViews() {
        backButton = (ImageButton) rootView.findViewById(R.id.btnBack);
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.iv_avatar);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        productNameView = (TextView) rootView.findViewById(R.id.tv_product_name);
        pieGraph = (PieGraphView) rootView.findViewById(R.id.piegraph);
        forwardLayout = (RelativeLayout) rootView.findViewById(R.id.rl_forward);
        submitButton = (ImageView) rootView.findViewById(R.id.ib_submit);
        // Submit and forward get the same listener and fall into one shared case in onClick.
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardLayout.setOnClickListener(this);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_evaluate);
        // Must come after viewPager is found, because the new scroller is built from the pager's
        // context and set on the pager.
        initViewPagerScroller();

    }

    /**
     * Forward and submit share one action: submit when progress is 100, otherwise move one page
     * on. Both do nothing until bindData has run with non-null data, because calculateProgress
     * reads the inflated pages.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int vid = v.getId();
        switch (vid) {
            case R.id.btnBack:
                controller.exit();
                break;
            case R.id.rl_forward:
            case R.id.ib_submit:
                if (evaluateData == null) {
                    break;
                }
                // Example: public text present, ratings 4, 3 and 5, and the current page is 5,
                // giving 20+20+20+20+20 = 100 and a submission. With the second rating still 0 the
                // sum is 80, so the press only turns the page.
                if (calculateProgress(viewPager.getCurrentItem()) == 100) {
                    // The (int) casts drop any fractional part of each bar's score before it is
                    // stored in the first three score entries.
                    evaluateData.getData().scores.get(0).number = (int) ((OblaRelRatingBar) ratingView1.findViewById(R.id.ratingbar)).getScore();
                    evaluateData.getData().scores.get(1).number = (int) ((OblaRelRatingBar) ratingView2.findViewById(R.id.ratingbar)).getScore();
                    evaluateData.getData().scores.get(2).number = (int) ((OblaRelRatingBar) ratingView3.findViewById(R.id.ratingbar)).getScore();

                    // The public text is trimmed; the private text is trimmed, or "" if its editor
                    // was never found; the index is the slider value as text.
                    controller.submitEvaluation(
                            VdsAgent.trackEditTextSilent(publicEditText).toString().trim(),
                            privateEditText != null ? VdsAgent.trackEditTextSilent(privateEditText).toString().trim() : "",
                            evaluateData.getData().scores,
                            indexView.getText().toString()
                    );
                } else {
                    // Requests the page after the current one; getRelativePage does no range
                    // check.
                    viewPager.setCurrentItem(getRelativePage(1), true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the current item plus count, for example 2 + 1 = 3 for the second rating page.
     */
    private int getRelativePage(int count) {
        return viewPager.getCurrentItem() + count;
    }

    @Override
    public void bindData(NetCityHunterBase<NetCityHunterCommentHunter> data, String role) {
        // With null data nothing is inflated or wired, and the page-view fields keep their earlier
        // values.
        if (data != null) {
            evaluateData = data;
            // Only the empty or null case falls back to the data's identity; any non-empty role,
            // including an unknown one, is kept and selects the client titles.
            if (TextUtils.isEmpty(role)) {
                role = data.getData().getIdentity();
            }
            this.role = role;
            userNameView.setText(data.getData().getUserName());
            productNameView.setText(data.getData().product_title);
            List<View> viewList = new ArrayList<>();
            LayoutInflater inflater = activity.getLayoutInflater();
            View publicEvaluteView = inflater.inflate(R.layout.layout_cityhunter_evaluate_public_comment, null);
            View privateEvaluteView = inflater.inflate(R.layout.layout_cityhunter_evaluate_private_comment, null);
            ratingView1 = inflater.inflate(R.layout.layout_cityhunter_evaluate_rating, null);
            ratingView2 = inflater.inflate(R.layout.layout_cityhunter_evaluate_rating, null);
            ratingView3 = inflater.inflate(R.layout.layout_cityhunter_evaluate_rating, null);
            View indexView = inflater.inflate(R.layout.layout_cityhunter_evaluate_index, null);
            publicTitleView = (TextView) publicEvaluteView.findViewById(R.id.tv_public_title);
            publicEditText = (EditText) publicEvaluteView.findViewById(R.id.et_content);
            privateEditText = (EditText) privateEvaluteView.findViewById(R.id.et_private_evaluate);
            privateTitleView = (TextView) privateEvaluteView.findViewById(R.id.tv_private_title);
            publicTitleView.setText(role.equals("hunter") ? activity.getString(R.string.tv_cityhunter_hunter_public_title) : activity.getString(R.string.tv_cityhunter_client_public_title));
            publicEditText.setHint(data.getData().getPublicEvaluate());
            privateTitleView.setText(this.role.equals("hunter") ? activity.getString(R.string.tv_cityhunter_hunter_private_title) : activity.getString(R.string.tv_cityhunter_client_private_title));
            privateEditText.setHint(evaluateData.getData().getPrivateEvaluate());
            ((TextView) ratingView1.findViewById(R.id.tv_rating_title)).setText(data.getData().scores.get(0).value);
            ((TextView) ratingView2.findViewById(R.id.tv_rating_title)).setText(data.getData().scores.get(1).value);
            ((TextView) ratingView3.findViewById(R.id.tv_rating_title)).setText(data.getData().scores.get(2).value);
            ((TextView) ratingView1.findViewById(R.id.tv_evaluate_desc)).setText(data.getData().scores.get(0).getDesc());
            ((TextView) ratingView2.findViewById(R.id.tv_evaluate_desc)).setText(data.getData().scores.get(1).getDesc());
            ((TextView) ratingView3.findViewById(R.id.tv_evaluate_desc)).setText(data.getData().scores.get(2).getDesc());

            // 添加评分的监听，评分就自动跳到下一页去
            ((OblaRelRatingBar) ratingView1.findViewById(R.id.ratingbar)).setOnRatingBarScoreChangeListener(new OblaRelRatingBar.RatingBarScoreChangeListener() {
                @Override
                public void onRatingBarScoreChange(View view) {
                    // Auto-advance happens only while the next bar is still unrated. Changing an
                    // earlier rating after later ones are filled therefore leaves the user on the
                    // current page.
                    if (((OblaRelRatingBar) ratingView2.findViewById(R.id.ratingbar)).getScore() == 0) {
                        // The page turn is posted 300 ms later on handler instead of being made
                        // inside the rating callback.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Page 3 is ratingView2, given the order in which viewList is
                                // filled below.
                                viewPager.setCurrentItem(3, true);
                            }
                        }, 300);
                    }
                }
            });
            ((OblaRelRatingBar) ratingView2.findViewById(R.id.ratingbar)).setOnRatingBarScoreChangeListener(new OblaRelRatingBar.RatingBarScoreChangeListener() {
                @Override
                public void onRatingBarScoreChange(View view) {
                    if (((OblaRelRatingBar) ratingView3.findViewById(R.id.ratingbar)).getScore() == 0) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Page 4 is ratingView3.
                                viewPager.setCurrentItem(4, true);
                            }
                        }, 300);
                    }
                }
            });

            ((OblaRelRatingBar) ratingView3.findViewById(R.id.ratingbar)).setOnRatingBarScoreChangeListener(new OblaRelRatingBar.RatingBarScoreChangeListener() {
                @Override
                public void onRatingBarScoreChange(View view) {
                    // The third rating always advances, with no check, to page 5, the index page.
                    // Reaching that page supplies the final 20 points.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(5, true);
                        }
                    }, 300);
                }
            });

            // The local indexView (the inflated page) shadows the field, so this. is needed to
            // store the tv_index text view.
            this.indexView = (TextView) indexView.findViewById(R.id.tv_index);
            indexTitleView = (TextView) indexView.findViewById(R.id.tv_index_title);
            indexDescView = (TextView) indexView.findViewById(R.id.tv_index_desc);
            minDescView = (TextView) indexView.findViewById(R.id.tv_min_desc);
            maxDescView = (TextView) indexView.findViewById(R.id.tv_max_desc);
            // The fourth score entry is optional. When it is absent or null, the index page keeps
            // its layout's own labels.
            if (data.getData().scores.size() > 3 && data.getData().scores.get(3) != null) {
                indexTitleView.setText(data.getData().scores.get(3).value);
                minDescView.setText(data.getData().scores.get(3).getMinDesc());
                maxDescView.setText(data.getData().scores.get(3).getMaxDesc());
                indexDescView.setText(data.getData().scores.get(3).getDesc());

            }

            SeekBar seekBarIndex = (SeekBar) indexView.findViewById(R.id.seekbar_index);
            seekBarIndex.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This text is what onClick later submits as the index, so the slider and the
                    // submitted value stay in step.
                    EvaluateUi.this.indexView.setText(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                @Instrumented
                public void onStopTrackingTouch(SeekBar seekBar) {
                    VdsAgent.onStopTrackingTouch(this, seekBar);
                }
            });
            // Seeds the text with the slider's starting progress in case the user never moves it.
            this.indexView.setText(String.valueOf(seekBarIndex.getProgress()));

            // 添加翻页监听器
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // 根据填写进度来决定是否切换按钮图案
                    int progress = calculateProgress(i);
                    if (progress == 100) {
                        submitButton.setImageResource(R.drawable.fab_submit_icon);
                    } else {
                        submitButton.setImageResource(R.drawable.icon_next);
                    }
                    pieGraph.setProgress(progress);
                    // 键盘隐藏
                    Utility.hideSoftInput(publicEditText, activity);
                    Utility.hideSoftInput(privateEditText, activity);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // This order fixes the page indexes that the rating listeners (3, 4, 5) and
            // calculateProgress (page 5) depend on.
            viewList.add(publicEvaluteView);
            viewList.add(privateEvaluteView);
            viewList.add(ratingView1);
            viewList.add(ratingView2);
            viewList.add(ratingView3);
            viewList.add(indexView);

            viewPager.setAdapter(new EvaluatePagerAdapter(viewList));
            viewPager.setCurrentItem(0);
            ImageManager.loadWithPlaceholder(avatarView, 0, Uri.parse(data.getData().getAvatar()));
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setSubmitState(boolean enabled) {
    }

    @Override
    public void showCompleteStatus(NetCityHunterBase<String> ub) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showDialog(DialogInterface.OnClickListener onClickListener) {
        if (promptDialog == null) {
            promptDialog = new AlertDialog.Builder(activity, R.style.OblaRelAlerDialogStyle).create();
        }

        promptDialog.setTitle(R.string.tv_prompt);

        // A trimmed length under 1 or over 1000 picks a message. For lengths 1 to 1000 the reused
        // dialog keeps whatever message it had before.
        if (VdsAgent.trackEditTextSilent(publicEditText).toString().trim().length() < 1) {
            promptDialog.setMessage("评价内容至少1个字，多说说感受吧");
        } else if (VdsAgent.trackEditTextSilent(publicEditText).toString().trim().length() > 1000) {
            promptDialog.setMessage("评价内容超过1000字啦");
        }

        // The single negative button reports to the caller's listener.
        promptDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.btn_me_got_it), onClickListener);
        Utility.showDialogWithOblaRelStyle(promptDialog);
    }

    @Override
    public void showExitDialog(DialogInterface.OnClickListener onClickListener) {
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(activity, R.style.OblaRelAlerDialogStyle).create();
        }
        exitDialog.setTitle(R.string.tv_prompt);
        exitDialog.setMessage("退出此次评价？");
        exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.btn_cancel), onClickListener);
        // Both buttons share one listener; its which argument tells BUTTON_POSITIVE from
        // BUTTON_NEGATIVE.
        exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.btn_confirm), onClickListener);
        Utility.showDialogWithOblaRelStyle(exitDialog);
    }

    @Override
    public void showRatingDialog(DialogInterface.OnClickListener onClickListener) {

    }

    /**
     * Dismisses whichever of the two dialogs exists and is showing.
     */
    @Override
    public void dismissDialogs() {
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
        }
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
    }

    /**
     * Needs bindData to have run, since it reads publicEditText and the three rating views. The
     * text check uses the untrimmed text, so whitespace alone counts as filled even though
     * submission trims it. Example: text present, ratings 3, 0 and 4, on page 4 gives 20+20+0+20+0
     * = 60.
     */
    private int calculateProgress(int page) {
        if (!TextUtils.isEmpty(VdsAgent.trackEditTextSilent(publicEditText).toString())) {
            scores[0] = 20;
        } else {
            scores[0] = 0;
        }
        if (((OblaRelRatingBar) ratingView1.findViewById(R.id.ratingbar)).getScore() != 0) {
            scores[1] = 20;
        } else {
            scores[1] = 0;
        }
        if (((OblaRelRatingBar) ratingView2.findViewById(R.id.ratingbar)).getScore() != 0) {
            scores[2] = 20;
        } else {
            scores[2] = 0;
        }
        if (((OblaRelRatingBar) ratingView3.findViewById(R.id.ratingbar)).getScore() != 0) {
            scores[3] = 20;
        } else {
            scores[3] = 0;
        }
        // scores[4] is never set back to 0, so once page 5 has been selected it keeps counting
        // after the user moves back.
        if (page == 5) {
            scores[4] = 20;
        }
        return scores[0] + scores[1] + scores[2] + scores[3] + scores[4];
    }

    // 使用反射替换ViewPager的Scroller
    private void initViewPagerScroller() {
        Field mScroller = null;
        try {
            // Looks up ViewPager's declared field named "m" and replaces its value with a
            // ViewPagerScroller.
            mScroller = ViewPager.class.getDeclaredField("m");
            mScroller.setAccessible(true);

            pagerScroller = new ViewPagerScroller(viewPager.getContext());
            mScroller.set(viewPager, pagerScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves a fixed list of prebuilt views; a page is the view object itself.
     */
    public class EvaluatePagerAdapter extends PagerAdapter {
        private List<View> views;

        public EvaluatePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Detaches the same prebuilt view, which stays in the list and can be added again
            // later.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view as its own key, so isViewFromObject can compare by identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getCount() {
            // Six when built by bindData.
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
