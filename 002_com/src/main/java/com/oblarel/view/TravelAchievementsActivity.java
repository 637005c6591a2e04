/*
 * Shows a user's travel achievements. The launching Intent supplies the user id, display mode,
 * avatar and cover, then the views and click handlers are bound and NetUserManager is asked for
 * the achievement data with request id 0. The HttpTask listener wraps the status and the parsed
 * NetAchievement in a Message for messageHandler, which fills the counts, certification, level,
 * points, name lists, map markers and passport rows, then hides the loading animation. The
 * achievement field is shared state: only the handler sets it, and the certification, level, point
 * and passport click handlers read it.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetAchievement;
import com.oblarel.net.bean.NetPassport;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.text.NumberFormat;
import java.util.List;

public class TravelAchievementsActivity extends BaseActivity {

    /**
     * Display mode read from the "mode" extra. It decides whether the home or the share button is
     * shown, and which mode is passed on to WishesActivity.
     */
    private int mode;
    private String avatarUrl;
    private String avatarName;
    private String coverUrl;
    private SimpleDraweeView avatarView;
    private TextView certNameView,certDesView,levelDesClickView,levelNameView,levelDesView,levelValueView, pointValueView;
    private TextView mileageView;
    private TextView countyCountView;
    private TextView cityCountView;
    private TextView firstTripTimeView;
    private TextView likedCountView;
    private TextView collectCountView;
    private TextView beenDownloadedCountView;
    private TextView beenSharedCountView;
    private TextView titleView;
    private ImageButton backButton;
    private ImageButton homeButton;
    private ImageButton shareButton;
    private LoadAnimationView loadAnimationView;
    private RelativeLayout passportsLayout;
    private LinearLayout passportContainer;
    /**
     * The three mode constants are compared against mode. With these values, mode 0 counts as both
     * own and visitor, and 1 is the default used when no extra is present.
     */
    private final int modeOwn = 0;
    private final int modeVisitor = 0;
    private final int modeDefault = 1;
    /**
     * Passports are laid out in rows of this many icons. For example, 7 passports give ceil(7 / 5)
     * = 2 rows.
     */
    private int itemsPerRow = 5;
    /**
     * Set in bindViews and used as the Context by the anonymous listeners, so it must be assigned
     * before any click can fire.
     */
    private Activity activityContext;
    private long userId;
    /**
     * Null until messageHandler receives a successful response for request 0. The click handlers
     * for certification, level, points and passports read their URLs and items from it.
     */
    private NetAchievement achievement;
    private NetUserManager userManager;

    private TextView countyNamesView;
    private TextView cityNamesView;
    private TextView wishCountyNamesView;
    private TextView wishCountView;

    /**
     * The order matters: the extras must be read before bindViews uses mode, name, avatar and
     * cover, and the views must exist before listeners are attached. The request is sent last, so
     * its result always finds bound views when the handler runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_achievements_activity);
        this.readIntentExtras();
        this.bindViews();
        this.bindClickListeners();
        this.userManager = new NetUserManager(this);
        this.userManager.getAchievement(this.userId, this.achievementListener, 0);
    }

    /**
     * Missing extras fall back to userId -1 and mode modeDefault (1). The three string extras may
     * be null, and bindViews checks the two URLs for that. The extra keys are used exactly as
     * spelled here.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        this.userId = intent.getLongExtra("userId", -1);
        this.mode = intent.getIntExtra("mode", modeDefault);
        this.avatarUrl = intent.getStringExtra("avator_url");
        this.avatarName = intent.getStringExtra("avator_name");
        this.coverUrl = intent.getStringExtra("COVER_url");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up every view the handler later fills, so it must run before any response is handled.
     * It also applies the parts that need no network data: the title, the name, the avatar, the
     * cover and which action button is visible.
     */
    private void bindViews() {
        this.avatarView = (SimpleDraweeView) findViewById(R.id.ivAvatars);
        this.passportContainer = (LinearLayout)findViewById(R.id.ll_passpart);
        this.loadAnimationView = (LoadAnimationView)findViewById(R.id.loadAnimationView);
        this.backButton = (ImageButton) findViewById(R.id.btnBack);
        this.homeButton = (ImageButton) findViewById(R.id.btnHome);
        this.shareButton = (ImageButton) findViewById(R.id.btnOK);
        this.titleView = (TextView) findViewById(R.id.tvTitle);
        this.titleView.setText(R.string.tv_travel_achievements);
        this.mileageView = (TextView)findViewById(R.id.tv_km);
        this.countyCountView = (TextView)findViewById(R.id.tv_county_count);
        this.cityCountView = (TextView)findViewById(R.id.tv_city_count);

        this.passportsLayout = (RelativeLayout)findViewById(R.id.rlPassports);
        this.firstTripTimeView = (TextView)findViewById(R.id.tv_first_trip_time);
        this.likedCountView = (TextView)findViewById(R.id.tv_liked_count);
        this.collectCountView = (TextView)findViewById(R.id.tv_collect_count);
        this.beenDownloadedCountView = (TextView)findViewById(R.id.tv_bedowned_count);
        this.beenSharedCountView = (TextView)findViewById(R.id.tv_beshared_count);

        this.certNameView = (TextView) findViewById(R.id.tv_renzheng_name);
        this.certDesView = (TextView) findViewById(R.id.tv_renzheng_des);
        this.levelDesClickView = (TextView) findViewById(R.id.tv_leve_click);
        this.levelNameView = (TextView) findViewById(R.id.tv_leve_name);
        this.levelValueView = (TextView) findViewById(R.id.tv_leve);
        this.levelDesView = (TextView) findViewById(R.id.tv_score_click);
        this.pointValueView = (TextView) findViewById(R.id.tv_score);

        this.countyNamesView = (TextView)findViewById(R.id.tv_county_names);
        this.cityNamesView = (TextView)findViewById(R.id.tv_city_names);
        this.wishCountyNamesView = (TextView)findViewById(R.id.tv_wish_names);
        this.wishCountView = (TextView)findViewById(R.id.tv_wish_count);

        this.activityContext = this;

        // With mode 0 the share button is shown with the share icon; any other mode shows the home
        // button instead.
        if(mode != modeVisitor){
            this.homeButton.setVisibility(View.VISIBLE);
        } else {
            this.shareButton.setVisibility(View.VISIBLE);
            this.shareButton.setImageResource(R.drawable.actionbar_btn_me_share);
        }
        ((TextView)findViewById(R.id.tv_name)).setText(avatarName);
        // The avatar and cover are loaded through Fresco only when a URL was passed. A null or
        // empty URL leaves the view at its layout default.
        if(!TextUtils.isEmpty(avatarUrl)){
            FrescoManager.load(avatarUrl).into(this.avatarView);
        }

        if(!TextUtils.isEmpty(coverUrl)){
            SimpleDraweeView cover = (SimpleDraweeView)findViewById(R.id.im_cover_bg);
            FrescoManager.load(coverUrl).into(cover);
        }
    }

    /**
     * Each listener first reports the click to VdsAgent and then performs the action. The
     * certification, level, point and wish rows also log a TalkingData event under the achievement
     * category, with a label for the row.
     */
    private void bindClickListeners() {

        this.homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Utility.toHomePage(activityContext);
            }
        });

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // Opens ShareMicroblogActivity with share type 3 and the title string. The text is built
        // from a format string that receives the user id.
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.setClass(activityContext, ShareMicroblogActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("title", getString(R.string.tv_travel_achievements));
                intent.putExtra("text", getString(R.string.share_content_travel_achievements, userId));
                startActivity(intent);
            }
        });
        // Opens the certification page. It reads achievement, which the handler assigns only after
        // a successful response.
        findViewById(R.id.ll_renzheng_click).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openWebPage(achievement.renZhengUrl);
                TCAgent.onEvent(activityContext, getString(R.string.talking_data_achievement),
                                getString(R.string.talking_data_achievement_certification));
            }
        });
        findViewById(R.id.ll_leve_click).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openWebPage(achievement.levelUrl);
                TCAgent.onEvent(activityContext, getString(R.string.talking_data_achievement),
                                getString(R.string.talking_data_achievement_level));
            }
        });
        findViewById(R.id.ll_score_click).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openWebPage(achievement.pointUrl);
                TCAgent.onEvent(activityContext, getString(R.string.talking_data_achievement),
                                getString(R.string.talking_data_achievement_point));
            }
        });
        // Passes mode 0 on to WishesActivity when this screen's mode is 0, and 1 otherwise,
        // together with the same user id.
        findViewById(R.id.ll_wish_click).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.setClass(activityContext, WishesActivity.class);
                if(mode==modeOwn) {
                    intent.putExtra("mode", modeOwn);
                }else {
                    intent.putExtra("mode", modeDefault);
                }
                intent.putExtra("userId", userId);
                startActivity(intent);
                TCAgent.onEvent(TravelAchievementsActivity.this, getString(R.string.talking_data_achievement),
                        getString(R.string.talking_data_achievement_wish_go));
            }
        });
    }

    /**
     * Does nothing when the URL is null or empty. Otherwise it opens WebViewActivity with
     * JavaScript loading enabled, and the new screen slides in from the left while the current one
     * stays still.
     */
    private void openWebPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setClass(activityContext, WebViewActivity.class);
            intent.putExtra("isLoadJS", true);
            intent.putExtra("url", url);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
        }
    }

    /**
     * Counts below 10000 are rounded to a whole number, for example 9876.4 gives "9876". Larger
     * counts are divided by 10000 and shown with a fixed number of decimals, wrapped in the
     * tv_mileage_w string. The formatter uses the default locale.
     */
    private String formatCount(double count) {
        String formatCount;
        if (count >= 10000) {
            count /= 10000;
            int digitCount = 2;
            // The decimals shrink as the scaled value grows: 123456 gives 12.3456, so one decimal
            // and "12.3"; 1500000 gives 150, so no decimals and "150"; 25000 gives 2.5, so two
            // decimals and "2.50".
            if (count >= 100) {
                digitCount = 0;
            } else if (count >= 10) {
                digitCount = 1;
            }
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(digitCount);
            formatter.setMinimumFractionDigits(digitCount);
            formatCount = getString(R.string.tv_mileage_w, formatter.format(count));
        }
        else {
            // Math.round on a double returns a long, which is cast to int before the string is
            // built.
            formatCount = "" + (int) Math.round(count);
        }
        return formatCount;
    }

    /**
     * Shared by every passport icon. The icon's tag holds its index in achievement.passports, set
     * when the rows are built.
     */
    View.OnClickListener passportClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The tag must be an Integer, since unboxing a null tag would throw. Passport icons
            // always get one in the handler.
            int index = (Integer)v.getTag();
            if(achievement.passports != null && achievement.passports.size() > 0) {
                NetPassport passport = achievement.passports.get(index);
                Intent intent = new Intent();
                intent.setClass(activityContext,SpotActivity.class);
                intent.putExtra("name", passport.name);
                intent.putExtra("type", "1");
                intent.putExtra("id", passport.code);
                startActivity(intent);
            }
        }
    };

    /**
     * Wish markers (type 1) are added before visited markers (type 2), so a visited marker at the
     * same spot is drawn above the wish marker.
     */
    private void showMapPoints(){
        addMapPoints(this.achievement.wishPoint, 1, 0, 0);
        addMapPoints(this.achievement.beenPoint, 2, 0, 0);
    }

    /**
     * Adds one ImageView per point to rl_map_point and returns at once when the list is null. The
     * width and height arguments are replaced by the display width and a height of 180dp before
     * use.
     */
    private void addMapPoints(List<NetAchievement.Point> points, int type, int mapWidth, int mapHeight){
        if(points == null)
            return;
        mapWidth = getWindowManager().getDefaultDisplay().getWidth();
        mapHeight = Utility.dipToPx(this.activityContext, 180F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        for(int index=0;index<points.size(); index++) {
            ImageView imageView = new ImageView(this.activityContext);
            // Place the marker on the world map by longitude/latitude
            float x = mapWidth / 360F * (180 + (float) points.get(index).lon) - Utility.dipToPx(this.activityContext, 20F) / 2 - 5;
            float y = mapHeight / 180F * (90 - (float) points.get(index).lat) - Utility.dipToPx(this.activityContext, 15F);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            imageView.setLayoutParams(params);
            // Type 1 uses the wish flag icon, and every other type uses the visited flag icon.
            if(type == 1) {
                imageView.setImageResource(R.drawable.im_achieve_wish_qi);
            }
            else {
                imageView.setImageResource(R.drawable.im_achieve_gone_qi);
            }
            ((RelativeLayout)findViewById(R.id.rl_map_point)).addView(imageView);
        }
    }

    /**
     * May be called off the main thread, so it only builds a Message and leaves all view work to
     * messageHandler.
     */
    private HttpTask.EventListener achievementListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int id) {
        }

        // arg1 carries the request id and arg2 the outcome: 1 with the parsed NetAchievement in
        // obj for status 200, and 0 with the parsed prompt otherwise. Other request ids are
        // forwarded with no outcome set.
        @Override
        public void onReturnValues(String result, int what, int statusCode) {
            Message message = new Message();
            message.arg1 = what;
            if(what == 0) {
                if(statusCode == 200) {
                    message.arg2 = 1;
                    message.obj = BeanFactory.parseAchievement(result);
                }
                else {
                    message.arg2 = 0;
                    message.obj = Utility.parsePrompt(result);
                }
            }
            // The message is sent for every response, so the handler can stop the loading
            // animation even when the request failed.
            messageHandler.sendMessage(message);
        }

        @Override
        public void onReturnBytes(byte[] result, int what, int statusCode) {

        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs where touching views is allowed.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.arg1;
            switch(code) {
                case 0:
                {
                    // Views are filled only on success with a non-null bean. On failure or a null
                    // parse, the prompt in obj goes unused, and only the loading animation is
                    // hidden.
                    if(msg.arg2 == 1) {
                        achievement = (NetAchievement)msg.obj;
                        if(achievement != null) {
                            likedCountView.setText(""+achievement.beenLikeCount);
                            collectCountView.setText(""+achievement.beenRecommendedCount);
                            beenDownloadedCountView.setText(""+achievement.beenDownloadedCount);
                            beenSharedCountView.setText(""+achievement.beenShareCount);
                            mileageView.setText(formatCount(achievement.mileage));
                            countyCountView.setText(""+achievement.countriesCount);
                            cityCountView.setText(""+achievement.citiesCount);
                            wishCountView.setText(""+achievement.wishCount);
                            // When the formatted first trip time equals this fixed date string,
                            // the line is hidden instead of shown with the prefix text.
                            if("1970.01.01".equals(Utility.formatDotDate(achievement.firstTripTime))){
                                firstTripTimeView.setVisibility(View.GONE);
                            }else {
                                firstTripTimeView.setText("第一段旅程开始于  " + Utility.formatDotDate(achievement.firstTripTime));
                            }
                            certDesView.setText(achievement.renZhengDes);
                            certNameView.setText(achievement.renZhengName);
                            // When the certification name equals this literal, the certification
                            // icon, its content block and its bottom line are all hidden.
                            if("面粉".equals(achievement.renZhengName)) {
                                findViewById(R.id.im_achievement_renzheng).setVisibility(View.GONE);
                                findViewById(R.id.ll_content).setVisibility(View.GONE);
                                findViewById(R.id.im_renzheng_bootom_line).setVisibility(View.GONE);
                            }
                            levelDesClickView.setText(achievement.levelDes);
                            levelNameView.setText(achievement.levelName);
                            levelValueView.setText(achievement.levelValue);
                            levelDesView.setText(achievement.pointDes);
                            pointValueView.setText(formatCount(achievement.pointValue));
                            // Joins up to five names with "、" and appends "..." after the fifth
                            // when the list is longer. For 7 names a to g, the loop builds
                            // "a、b、c、d、e、..." and the replace turns it into "a、b、c、d、e...". Three
                            // names give "a、b、c".
                            if(achievement.countys != null) {
                                StringBuffer countyBuffer = new StringBuffer("");
                                for(int index=0; index < achievement.countys.size(); index++) {
                                    if(index != achievement.countys.size() - 1) {
                                        countyBuffer.append(achievement.countys.get(index)).append("、");
                                    }
                                    else {
                                        countyBuffer.append(achievement.countys.get(index));
                                    }
                                    if(index == 4) {
                                        countyBuffer.append("...");
                                        break;
                                    }
                                }
                                // The replace removes the separator left before the ellipsis. The
                                // city and wish lists below follow the same rule.
                                countyNamesView.setText(countyBuffer.toString().replace("、...", "..."));
                            }

                            if(achievement.citys != null) {
                                StringBuffer cityBuffer = new StringBuffer("");
                                for(int index=0; index < achievement.citys.size(); index++) {
                                    if(index != achievement.citys.size() - 1) {
                                        cityBuffer.append(achievement.citys.get(index)).append("、");
                                    }
                                    else {
                                        cityBuffer.append(achievement.citys.get(index));
                                    }
                                    if(index == 4) {
                                        cityBuffer.append("...");
                                        break;
                                    }
                                }
                                cityNamesView.setText(cityBuffer.toString().replace("、...", "..."));
                            }
                            if(achievement.wishCounty != null) {
                                StringBuffer countyBuffer = new StringBuffer("");
                                for(int index=0; index < achievement.wishCounty.size(); index++) {
                                    if(index != achievement.wishCounty.size() - 1) {
                                        countyBuffer.append(achievement.wishCounty.get(index)).append("、");
                                    }
                                    else {
                                        countyBuffer.append(achievement.wishCounty.get(index));
                                    }
                                    if(index == 4) {
                                        countyBuffer.append("...");
                                        break;
                                    }
                                }
                                wishCountyNamesView.setText(countyBuffer.toString().replace("、...", "..."));
                            }
                            // Placed after the text fields so the markers use the same achievement
                            // object. Each call appends markers to the map layout.
                            showMapPoints();
                            List<NetPassport> passports = achievement.passports;
                            // The container is cleared before rows are rebuilt, so a second
                            // response does not duplicate the passport icons.
                            passportContainer.removeAllViews();
                            if(passports != null && passports.size() > 0){
                                ((TextView)findViewById(R.id.tv_passpart_count)).setText("" + passports.size());
                                int totalCount = passports.size();
                                // The row count is rounded up so that a partial last row is still
                                // created. For 7 passports, row 0 holds indices 0 to 4 and row 1
                                // holds indices 5 and 6.
                                int row = (int)Math.ceil(totalCount / ((double)itemsPerRow));
                                for(int index = 0; index < row; index++){
                                    LinearLayout layout1 = new LinearLayout(activityContext);
                                    int itemIndex = index * itemsPerRow;
                                    // The loop stops at whichever comes first: the end of the row
                                    // or the last passport index (totalCount - 1).
                                    while(itemIndex < ((index + 1) * itemsPerRow) && itemIndex <= totalCount - 1 ) {
                                        layout1.setOrientation(LinearLayout.HORIZONTAL);
                                        layout1.setGravity(Gravity.CENTER_HORIZONTAL);
                                        layout1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        RelativeLayout passportLayout = (RelativeLayout) getLayoutInflater()
                                                .inflate(R.layout.achievement_passport_item, null);
                                        layout1.addView(passportLayout);
                                        SimpleDraweeView passport = (SimpleDraweeView) passportLayout
                                                .findViewById(R.id.ivPassport);
                                        // The index stored here is what passportClickListener
                                        // later uses to find this passport's name and code.
                                        passport.setTag(itemIndex);
                                        passport.setOnClickListener(passportClickListener);
                                        FrescoManager.load(passports.get(itemIndex).icon).into(passport);
                                        itemIndex++;
                                    }
                                    passportContainer.addView(layout1);
                                }
                            } else {
                                // With no passports, the whole passport section is hidden instead
                                // of showing an empty count.
                                passportsLayout.setVisibility(View.GONE);
                            }

                            // The scrollable content is revealed only after every field above is
                            // filled, so a partly filled screen is never shown.
                            findViewById(R.id.sl_all).setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs for every message with request id 0, success or not, so the spinner
                    // never stays after a response.
                    loadAnimationView.stopAnimation();
                    loadAnimationView.setVisibility(View.GONE);
                }
                break;
            }
        }
    };
}
