/*
 * Shows and edits the signed-in user's profile: avatar, name, phone, email, gender, birthday,
 * signature, region and a certification page. onCreate reads the launch extras. initViews loads
 * the cached User from UserCenter and fills the rows. bindListeners wires each row to a popup, a
 * date dialog, a sliding edit overlay or another activity. Edits go through NetUserManager with a
 * numeric request code; eventListener turns each reply into a Message (arg1 = that code, arg2 = 1
 * on success or 0 on failure), and handler updates the User, saves it and refreshes the rows.
 */
package com.oblarel.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.RegexUtils;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.CircleGifDraweeView;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.ProgressDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs in one of two modes. In register mode the back button is hidden and the save button, which
 * only runs onBackPressed, is shown. In profile mode the reverse holds, and the name passed at
 * launch replaces the stored user name.
 */
@SuppressWarnings("deprecation")
public class PersonInfoActivity extends BaseCompatActivity {

    /**
     * Put in Message.arg1 when a request returns status 0, so handler shows the network error
     * toast instead of matching a request code.
     */
    private final int errorCode = -1;
    /**
     * Values of the "mode" extra; any value other than 1 takes the profile branches in initViews
     * and onBackPressed.
     */
    private final int modeRegister = 1;
    private final int modeProfile = 2;
    private final int maxCodeLength = 11;
    /**
     * arg2 value for a failed reply. Handler treats arg2 == 1 as success, and for the avatar
     * upload any nonzero arg2.
     */
    private final int resultFailed = 0;
    /**
     * Request codes for the gallery pick used below API 20 and for cropping a picked image. The
     * camera path uses 500 and 501, and the newer pick path uses 505.
     */
    private static int requestCodePickAvatar = 506;
    private static int requestCodeCropAvatar = 507;
    private int mode = modeProfile;
    private User user;
    private Button saveButton;

    private TextView nameText, phoneText, emailText, sexText, birthText, signText, regionText, certificateText;
    private TextView maleText, femaleText;
    private EditText signEdit;
    private TextView signCountText;

    /**
     * Starts as the launch extra, then refreshUserInfo overwrites it with user.userName.
     */
    private String userName = "";
    private String userAvatarUrl = "";

    /**
     * Birthday parts in Calendar form, so the month is zero-based; they seed and resync the
     * DatePickerDialog.
     */
    private int birthYear, birthMonth, birthDay;
    /**
     * Holds the chosen birthday so updateBirthday can format it as a single timestamp.
     */
    private Calendar calendar;

    private NetUserManager netUserManager;
    private PersonInfoActivity activity;
    private CircleGifDraweeView avatarView;
    /**
     * 88dp converted to pixels; used to resize local avatar previews before upload.
     */
    private int avatarSize;

    private UserCenter userCenter;

    private RelativeLayout currentNameLayout;
    /**
     * Request code for the rename call; handler matches replies against it.
     */
    private int nameUpdateCode = 100;

    private RelativeLayout emailEditLayout;

    private RelativeLayout signEditLayout;

    private String avatarUrl;

    private ProgressDialog progressDialog;

    private View nameSplitLine;
    private View emailSplitLine;

    private PopDialog avatarPopDialog;

    /**
     * Set after any confirmed change; onBackPressed then logs an analytics event.
     */
    private boolean infoChanged = false;

    private View sexChooseView;
    /**
     * Built lazily on the first showSexPopup call and reused afterwards.
     */
    PopupWindow sexPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        // Order matters: readIntentExtras sets mode and userName, which initViews reads. initViews
        // creates the views and dialogs that bindListeners attaches listeners to.
        readIntentExtras();

        initViews();
        bindListeners();
    }

    /**
     * A missing mode extra falls back to profile mode. Missing string extras give null, which
     * loadAvatar's TextUtils check treats as empty.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", modeProfile);
        userName = intent.getStringExtra("user_name");
        userAvatarUrl = intent.getStringExtra("user_avatar_url");
        avatarUrl = userAvatarUrl;
    }

    /**
     * Sends one profile field with request code 2. Handler's arg1 == 2 branch then, on a JSON
     * reply with "success": true, saves the user, refreshes the rows and closes the sign editor.
     * Used for gender, birthday and signature.
     */
    private void updateUserField(String field, String value) {
        netUserManager.changeUserProfile(field, value, eventListener, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // Region picker result; both extras are read from the returned intent.
            if (intent != null && requestCode == 401) {
                // Underscores become spaces, so "A_B" is shown and stored as "A B". The code goes
                // into residentCityId and is sent by updateRegion.
                String locationName = intent.getStringExtra("name").replace("_", " ");
                String locationCode = intent.getStringExtra("code");
                regionText.setText(locationName);
                user.locationName = locationName;
                user.residentCityId = locationCode;

                updateRegion(locationCode);
            }
            // 500 means the camera wrote the photo into the avatar cache file; it is then cropped
            // in place.
            if (requestCode == 500) {
                cropCapturedAvatar();
            } else if (requestCode == 501) {
                // 501 is the crop of a camera photo. The preview skips the image cache because the
                // same file path is reused for every avatar. The upload is tagged 502.
                String path = getAvatarFileUri().getPath();

                if (new File(path).exists()) {
                    FrescoManager.fromFile(path).placeholder(R.drawable.avatar)
                            .roundAsCircle(true).resize(avatarSize, avatarSize).skipCache(true).into(avatarView);
                    netUserManager.uploadAvatar(path, eventListener, 502);
                }
            } else if (requestCode == 505) {
                // 505 and 506 both return a picked gallery image, which is resolved to a file and
                // then cropped.
                handlePickedImage(intent);
            } else if (requestCode == requestCodePickAvatar) {
                handlePickedImage(intent);
            } else if (requestCode == requestCodeCropAvatar) {
                // 507 is the crop of a picked image and takes the same preview-and-upload path as
                // 501.
                String path = getAvatarFileUri().getPath();

                if (new File(path).exists()) {
                    FrescoManager.fromFile(path).placeholder(R.drawable.avatar)
                            .roundAsCircle(true).resize(avatarSize, avatarSize).skipCache(true).into(avatarView);
                    netUserManager.uploadAvatar(path, eventListener, 502);
                }
            } else if (requestCode == 13) {
                // Request 13 returns the new number in the "phone_num" extra; the local user and
                // the rows are updated from it.
                if (intent != null) {
                    String phoneNumber = intent.getStringExtra("phone_num");
                    user.mobile = phoneNumber;
                    phoneText.setText(user.mobile);
                    // gengxin user
                    refreshUserInfo();

                    // Marks the profile changed so the next back press logs the analytics event.
                    infoChanged = true;
                    TCAgent.onEvent(PersonInfoActivity.this, getString(R.string.tc_event_click_improve_edit), getString(R.string.tc_lable_improve_edit_phone));
                }
            }
        }
    }

    private void initViews() {
        avatarSize = Utility.dipToPx(getApplicationContext(), 88f);
        netUserManager = new NetUserManager(this);
        userCenter = UserCenter.getInstance(this);
        activity = this;
        // Falls back to an empty User so later field reads do not dereference null.
        user = userCenter.getUser();
        if (user == null) {
            user = new User();
        }
        progressDialog = new ProgressDialog(this);

        saveButton = (Button) findViewById(R.id.btnOK);

        avatarView = (CircleGifDraweeView) findViewById(R.id.ivAvatars);
        nameText = (TextView) findViewById(R.id.tv_name_show);
        phoneText = (TextView) findViewById(R.id.tv_number_show);
        emailText = (TextView) findViewById(R.id.tv_email_show);
        sexText = (TextView) findViewById(R.id.tv_sex_show);
        birthText = (TextView) findViewById(R.id.tv_birth_show);
        signText = (TextView) findViewById(R.id.tv_sign_show);
        regionText = (TextView) findViewById(R.id.tv_region_show);
        certificateText = (TextView) findViewById(R.id.tv_certificate_show);

        // Shows the launch name first; refreshUserInfo later replaces it with user.userName.
        nameText.setText(userName);
        loadAvatar(userAvatarUrl);

        calendar = Calendar.getInstance();

        // Defaults to January 1 1990 (month index 0) when the birthday is missing or malformed.
        int year = 1990;
        int month = 0;
        int date = 1;

        if (user != null && !TextUtils.isEmpty(user.birthday)) {
            // Expects three dash-separated numbers, e.g. "1995-07-09" gives year 1995, month index
            // 6, day 9. If one part is not a number, parsing stops there: parts already parsed are
            // kept and the rest keep their defaults, so "1995-xx-09" gives 1995, month 0, day 1.
            String[] dateArray = user.birthday.split("-");
            if (dateArray.length == 3) {
                try {
                    year = Integer.parseInt(dateArray[0]);
                    month = Integer.parseInt(dateArray[1]) - 1;
                    date = Integer.parseInt(dateArray[2]);
                } catch (NumberFormatException e) {
                    Logger.e(e.toString());
                }
            }
        }
        // Calendar is lenient by default, so out-of-range days roll over. "1995-02-30" becomes
        // March 2 1995, and the reads below pick up the normalised values.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, date);

        birthYear = calendar.get(Calendar.YEAR);
        birthMonth = calendar.get(Calendar.MONTH);
        birthDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (mode == modeRegister) {
            findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.INVISIBLE);
            // In profile mode the launch name overrides whatever name UserCenter had stored.
            user.userName = userName;
        }

        // Must run before refreshUserInfo, which sets the selected state of maleText and
        // femaleText.
        initSexPopup();

        refreshUserInfo();
        // The editors are built after refreshUserInfo, so initNameEditor shows the refreshed
        // userName.
        initNameEditor();
        initEmailEditor();
        initSignEditor();

        nameSplitLine = findViewById(R.id.nameSplitLine);
        emailSplitLine = findViewById(R.id.emailSplitLine);

        // Item order matters: bindListeners maps position 0 to the camera and position 1 to the
        // gallery.
        String[] avatarMenuItems = {getString(R.string.btn_take_photo),
                getString(R.string.btn_upload_by_photos)};
        avatarPopDialog = new PopDialog(this, getString(R.string.tv_change_avatar), avatarMenuItems, true);
    }

    private void initSexPopup() {
        // Inflated with no parent; it becomes the content of sexPopupWindow in showSexPopup.
        sexChooseView = LayoutInflater.from(activity).inflate(R.layout.personal_setting_sex_choose_view, null);
        maleText = (TextView) sexChooseView.findViewById(R.id.tvMale);
        femaleText = (TextView) sexChooseView.findViewById(R.id.tvFemale);
    }

    @Override
    public void onBackPressed() {
        // Closes the keyboard before any overlay slides out or the activity finishes.
        Utility.closeKeybordQiangZhi(nameText);
        // Closes only the first visible overlay, in the order name, email, signature.
        // super.onBackPressed, which finishes the screen, runs only when none is open.
        if (currentNameLayout.getVisibility() == View.VISIBLE) {
            hideNameEditor();
        } else if (emailEditLayout.getVisibility() == View.VISIBLE) {
            hideEmailEditor();
        } else if (signEditLayout.getVisibility() == View.VISIBLE) {
            hideSignEditor();
        } else {
            super.onBackPressed();
        }
        // Runs on every back press once infoChanged is set, including presses that only close an
        // overlay. The event is tagged by mode.
        if (infoChanged) {
            if (modeRegister == mode) {
                TCAgent.onEvent(activity, getString(R.string.talking_data_person_info), getString(R.string.talking_data_person_info_reg));
            } else {
                TCAgent.onEvent(activity, getString(R.string.talking_data_person_info), getString(R.string.talking_data_person_info_normal));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The save button does no saving of its own; each field is saved as it is edited.
                onBackPressed();
            }
        });

        // 返回
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // 更换头像
        ((RelativeLayout) findViewById(R.id.rl_avatar_container)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showAvatarChooser();
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showAvatarChooser();
            }
        });

        // 昵称
        findViewById(R.id.rl_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showNameEditor();
            }
        });
        // 手机号
        findViewById(R.id.rl_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openBindPhone();
            }
        });

        // 邮箱
        findViewById(R.id.rl_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showEmailEditor();
            }
        });
        // 常驻地
        findViewById(R.id.rl_region).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(PersonInfoActivity.this,
                        CountryChooseActivity.class);
                // Passes the first space-separated word of the stored location, e.g. "A B" passes
                // "A", or a fixed default label when none is stored. The result returns under code
                // 401.
                if (TextUtils.isEmpty(user.locationName)) {
                    intent.putExtra("name", "中国");
                } else {
                    intent.putExtra("name", user.locationName.split(" ")[0]);
                }
                startActivityForResult(intent, 401);
            }
        });

        // 性别
        findViewById(R.id.rl_sex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexPopup(v);
            }
        });
        // 生日
        findViewById(R.id.rl_birthday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Id 1 is the birthday picker built in onCreateDialog and resynced in
                // onPrepareDialog.
                showDialog(1);
            }
        });
        // 签名
        findViewById(R.id.rl_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showSignEditor();
            }
        });

        // 认证
        findViewById(R.id.rl_certificate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the certification page in WebViewActivity with JavaScript loading enabled.
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                intent.putExtra("url", "http://web.travelnotes.example/hunter/user/certificate/");
                startActivity(intent);
            }
        });

        findViewById(R.id.et_name).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focused field's split line becomes the theme colour at 1dp; otherwise it
                // returns to the neutral colour at 0.5dp.
                nameSplitLine.setBackgroundResource(hasFocus ? R.color.themeColor : R.color.chh_split_line_middle);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nameSplitLine.getLayoutParams();
                layoutParams.height = DisplayUtils.dpToPx(PersonInfoActivity.this, hasFocus ? 1f : 0.5f);
                nameSplitLine.setLayoutParams(layoutParams);
            }
        });

        findViewById(R.id.et_email).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                emailSplitLine.setBackgroundResource(hasFocus ? R.color.themeColor : R.color.chh_split_line_middle);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emailSplitLine.getLayoutParams();
                layoutParams.height = DisplayUtils.dpToPx(PersonInfoActivity.this, hasFocus ? 1f : 0.5f);
                emailSplitLine.setLayoutParams(layoutParams);
            }
        });

        maleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible label is stored in user.gender, but the server receives "1" for this
                // choice and "2" for the other. No progress dialog is shown for this request.
                sexText.setText("男");
                user.gender = "男";
                updateUserField("gender", "1");
                maleText.setSelected(true);
                femaleText.setSelected(false);
                sexPopupWindow.dismiss();
            }
        });

        femaleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexText.setText("女");
                user.gender = "女";
                updateUserField("gender", "2");
                femaleText.setSelected(true);
                maleText.setSelected(false);
                sexPopupWindow.dismiss();
            }
        });

        avatarPopDialog.setOnItemClick(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Positions follow the item order built in initViews: 0 opens the camera, 1 picks
                // from the gallery.
                switch (position) {
                    case 0:
                        openCamera();
                        break;

                    case 1:
                        pickImage();
                        break;

                    default:
                        break;
                }
                avatarPopDialog.dismiss();
            }
        });

        // A click listener makes each overlay root clickable, so taps inside an open overlay are
        // consumed and do not reach the rows beneath it.
        findViewById(R.id.rl_current_name).setOnClickListener(noOpClickListener);
        findViewById(R.id.rl_bind_email).setOnClickListener(noOpClickListener);
        findViewById(R.id.rl_bind_sign).setOnClickListener(noOpClickListener);
    }

    private void showAvatarChooser() {
        avatarPopDialog.show();
    }

    View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                DatePickerDialog dialog = new DatePickerDialog(this,
                        R.style.CustomerDialog, dateSetListener, birthYear,
                        birthMonth, birthDay);

                // Caps the picker at the current time so a future birthday cannot be chosen.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                return dialog;
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                ((DatePickerDialog) dialog).updateDate(birthYear, birthMonth, birthDay);
                break;
        }
    }

    /**
     * The picker's month is zero-based, like Calendar's, so the values are copied straight into
     * the fields and the calendar.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int date) {
            birthYear = year;
            birthMonth = month;
            birthDay = date;

            calendar.set(Calendar.YEAR, birthYear);
            calendar.set(Calendar.MONTH, birthMonth);
            calendar.set(Calendar.DAY_OF_MONTH, birthDay);

            updateBirthday();
        }
    };

    /**
     * Formats the calendar with the date pattern from resources. The same string is shown, stored
     * locally and sent as the "birthday" field.
     */
    private void updateBirthday() {
        String birthday = Utility.formatDate(calendar.getTimeInMillis(), getString(R.string.year_months_day2));
        birthText.setText(birthday);
        user.birthday = birthday;
        updateUserField("birthday", birthday);
    }

    private void showSexPopup(View v) {
        if (sexPopupWindow == null) {
            // The focusable flag plus the background drawable and outside-touch setting below let
            // a tap outside the popup dismiss it.
            sexPopupWindow = new PopupWindow(sexChooseView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            sexPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            sexPopupWindow.setTouchable(true);
            sexPopupWindow.setOutsideTouchable(true);
        }
        // Drops the popup 188dp to the right of the row's left edge and 75dp up, so it sits over
        // the row.
        sexPopupWindow.showAsDropDown(v, DisplayUtils.dpToPx(this, 188f), -DisplayUtils.dpToPx(this, 75f));
    }

    /**
     * Makes the overlay visible, then plays the slide-in animation from the left.
     */
    private void slideInView(final View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_left_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Does nothing for an overlay that is not visible, so the listener's text reset never runs in
     * that case. Otherwise it starts the exit animation and sets the view GONE right away.
     */
    private void slideOutView(final View view, Animation.AnimationListener listener) {
        if (view.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide_right_exit);

            animation.setAnimationListener(listener);
            view.startAnimation(animation);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * An empty URL leaves the current image or placeholder in place.
     */
    private void loadAvatar(String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            FrescoManager.fromUrl(avatarUrl).placeholder(R.drawable.avatar)
                    .roundAsCircle(true).into(avatarView);
        }
    }

    /**
     * Copies the User into the rows, showing a placeholder label for each empty field. The gender
     * buttons are selected only when the label matches one of the two options; otherwise their
     * state is left unchanged.
     */
    private void refreshUserInfo() {
        userName = user.userName;
        nameText.setText(TextUtils.isEmpty(user.userName) ? "未填写" : user.userName);
        phoneText.setText(TextUtils.isEmpty(user.mobile) ? "未填写" : user.mobile);
        refreshEmailText();
        sexText.setText(TextUtils.isEmpty(user.gender) ? "未填写" : user.gender);
        if ("男".equals(sexText.getText())) {
            maleText.setSelected(true);
            femaleText.setSelected(false);
        } else if ("女".equals(sexText.getText())) {
            femaleText.setSelected(true);
            maleText.setSelected(false);
        }
        birthText.setText(TextUtils.isEmpty(user.birthday) ? "未填写" : user.birthday);
        signText.setText(TextUtils.isEmpty(user.userDesc) ? "未填写" : user.userDesc);
        regionText.setText(TextUtils.isEmpty(user.locationName) ? "未填写" : user.locationName);
    }

    private void refreshEmailText() {
        // Three states: no address shows the unbound label, an unverified address shows the
        // unverified label, and only a verified address shows the address itself.
        String showText = TextUtils.isEmpty(user.email) ? "未绑定" : !user.emailVerified ? "未验证" : user.email;
        emailText.setText(showText);
    }

    /**
     * 昵称编辑
     */
    private EditText nameEdit;

    private void initNameEditor() {
        // The overlay's back button runs onBackPressed, which closes this overlay while it is
        // visible.
        currentNameLayout = (RelativeLayout) findViewById(R.id.rl_current_name);
        nameEdit = (EditText) findViewById(R.id.et_name);

        ((TextView) findViewById(R.id.tv_current_name_show)).setText(userName);
        findViewById(R.id.btnBackName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnOKName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });
    }

    /**
     * An empty entry only shows a toast. Otherwise code 100 is sent, and handler accepts the
     * rename only on a 200 reply whose body is exactly "{}". Handler reads the new name from
     * nameEdit again at that point.
     */
    private void saveName() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Utility.showToastMessage(activity, "请输入新用户名");
        } else {
            showProgress();
            netUserManager.changeUsername(name, eventListener, nameUpdateCode);
        }
    }

    private void showNameEditor() {
        ((TextView) findViewById(R.id.tv_current_name_show)).setText(user.userName);
        slideInView(currentNameLayout);
    }

    private void hideNameEditor() {
        slideOutView(currentNameLayout, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the input only after the exit animation ends.
                nameEdit.setText("");
            }
        });
    }

    /*
     * 启动手机绑定
     */
    private void openBindPhone() {
        // Passes true when the user already has a mobile number.
        if (user != null) {
            BindPhoneActivity.startBindPhone(this, !TextUtils.isEmpty(user.mobile));
        }
    }

    /**
     * 邮箱编辑
     */
    private EditText emailEdit;

    private void initEmailEditor() {
        // Same wiring as the name overlay: back closes the overlay, OK runs saveEmail.
        emailEditLayout = (RelativeLayout) findViewById(R.id.rl_bind_email);
        emailEdit = (EditText) findViewById(R.id.et_email);

        findViewById(R.id.btnBackEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnOKEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEmail();
            }
        });
    }

    /**
     * Checks the stored address with code 300. In handler, a 200 reply of exactly "{}" marks it
     * unverified. A failed reply with a non-empty prompt marks it verified, and the description
     * text is switched accordingly.
     */
    private void requestEmailBind() {
        netUserManager.checkEmailStatus(user.email, eventListener, 300);
    }

    /**
     * Rejects empty or malformed addresses before sending. A reply with "success": true makes
     * handler store the typed address as unverified and ask the user to check their mail.
     */
    private void saveEmail() {
        String email = emailEdit.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Utility.showToastMessage(activity, "邮箱不能为空");
        } else if (!RegexUtils.isEmail(email)) {
            Utility.showToastMessage(activity, "邮箱地址输入有误");
        } else {
            showProgress();
            netUserManager.bindEmail(email, eventListener, 301);
        }
    }

    private void showEmailEditor() {
        // With no address the overlay opens in bind mode. Otherwise it opens in modify mode with
        // the address filled in and starts a verification status check.
        if (TextUtils.isEmpty(user.email)) {
            ((TextView) findViewById(R.id.tvTitleEmail)).setText("绑定邮箱");
            findViewById(R.id.tv_email_des_bind).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_email_des_modify).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) findViewById(R.id.tvTitleEmail)).setText("修改邮箱");
            findViewById(R.id.tv_email_des_bind).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_email_des_modify).setVisibility(View.VISIBLE);
            emailEdit.setText(user.email);
            requestEmailBind();
        }

        slideInView(emailEditLayout);
    }

    private void hideEmailEditor() {
        slideOutView(emailEditLayout, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                emailEdit.setText("");
            }
        });
    }

    /**
     * Limit in UTF-16 chars, since SignInputFilter and the counter both use String lengths.
     */
    private final int maxSignLength = 300;

    /**
     * 签名编辑
     */
    private void initSignEditor() {
        signEditLayout = (RelativeLayout) findViewById(R.id.rl_bind_sign);
        signEdit = (EditText) findViewById(R.id.et_sign);
        signCountText = (TextView) findViewById(R.id.tv_count);

        // The filter caps typed and pasted text at maxSignLength. It also applies to setText
        // calls.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new SignInputFilter(maxSignLength);
        signEdit.setFilters(filters);

        // Prefills the stored signature with the cursor at its end.
        if (!TextUtils.isEmpty(user.userDesc)) {
            signEdit.setText(user.userDesc);
            signEdit.setSelection(user.userDesc.length());
        }

        findViewById(R.id.btnBackSign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnOKSign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local user takes the new text before the reply arrives. It is saved to
                // UserCenter only when handler's code-2 branch sees success.
                String sign = signEdit.getText().toString();
                if (TextUtils.isEmpty(sign)) {
                    Utility.showToastMessage(activity, "个性签名不能为空");
                } else {
                    user.userDesc = sign;
                    showProgress();
                    updateUserField("user_desc", sign);
                }
            }
        });

        signEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the count as, for example, "120/300".
                int len = s.toString().length();
                signCountText.setText(len + "/" + maxSignLength);
                // Keeps the cursor at the end when the text reaches the cap; the filter prevents
                // the length from going over 300.
                if (len >= maxSignLength) {
                    signEdit.setSelection(maxSignLength);
                }
            }
        });
    }

    /**
     * Caps the signature length and trims oversized input instead of rejecting it whole.
     */
    class SignInputFilter implements InputFilter {

        private final int maxLength;

        public SignInputFilter(int length) {
            maxLength = length;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left after removing the span being replaced. With 298 chars present, nothing
            // replaced and 5 inserted, 300 - 298 = 2, which is less than 5, so the over-limit
            // toast is shown.
            int remainingLen = maxLength - (dest.length() - (dend - dstart));
            if (remainingLen < end - start && !isFinishing()) {
                ToastUtils.showToast(PersonInfoActivity.this, "个人介绍不能超过 " + maxLength + " 个字");
            }
            int remaining = maxLength - (dest.length() - (dend - dstart));

            // Already full: the insertion is replaced with nothing.
            if (remaining <= 0) {
                return "";
            } else if (remaining >= end - start) {
                // Null tells the framework to accept the input unchanged.
                return null;
            } else {
                // Keeps only as many chars as fit, 2 in the example above.
                int newEnd = start + remaining;
                // Drops a trailing high surrogate so an emoji's surrogate pair is not split. If
                // that leaves nothing, the insertion is rejected.
                if (Character.isHighSurrogate(source.charAt(newEnd - 1))) {
                    if (--newEnd == start) {
                        return "";
                    }
                }
                return source.subSequence(start, newEnd);
            }
        }
    }

    private void showSignEditor() {
        // Reloads the stored signature each time it opens, discarding unsaved edits, then moves
        // the cursor to the end and focuses the field.
        slideInView(signEditLayout);
        signEdit.setText(user.userDesc);
        signEdit.setSelection(signEdit.getText().length());
        Utility.getFocus(signEdit);
    }

    private void hideSignEditor() {
        slideOutView(signEditLayout, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                signEdit.setText("");
            }
        });
    }

    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int requestCode) {
        }

        @Override
        public void onReturnValues(String response, int requestCode, int statusCode) {
            // Each reply becomes a Message for handler, which updates the views on the thread that
            // created it.
            Message message = new Message();
            // Status 0 is treated as a network failure and routed to the errorCode toast.
            if (statusCode == 0) {
                message.arg1 = errorCode;
                handler.sendMessage(message);
                return;
            } else {
                message.arg1 = requestCode;
                // Only a successful upload parses the body, into a NetUser that handler returns to
                // the caller.
                if (requestCode == 502) {
                    if (statusCode != 200) {
                        message.arg2 = resultFailed;
                    } else {
                        NetUser netUser = BeanFactory.parseUser(response);
                        message.obj = netUser;
                        message.arg2 = 1;
                    }

                } else if (statusCode == 200) {
                    message.arg2 = 1;
                    message.obj = response;
                } else {
                    message.arg2 = resultFailed;
                    message.obj = Utility.parsePrompt(response);
                }
                handler.sendMessage(message);
            }


        }

        @Override
        public void onReturnBytes(byte[] data, int requestCode, int statusCode) {
        }
    };

    /**
     * Built during activity construction, so it runs on the main thread. Each branch checks arg1
     * against one request code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the progress dialog for every reply, including replies to requests that
            // never showed it.
            hideProgress();
            if (msg.arg1 == errorCode) {
                Utility.showToast(activity, R.string.toast_error_network);
            }
            // Code 2 replies to updateUserField. hideSignEditor here does nothing unless the sign
            // overlay is open.
            if (msg.arg1 == 2) {
                if (msg.arg2 == 1) {
                    JSONObject result;
                    try {
                        result = new JSONObject((String) msg.obj);
                        boolean isSuccess = result.optBoolean("success");
                        if (isSuccess) {
                            userCenter.saveUser(user);
                            refreshUserInfo();
                            hideSignEditor();
                            infoChanged = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (msg.arg1 == nameUpdateCode) {
                String result = (String) msg.obj;
                if (msg.arg2 == 1) {
                    // The rename counts as successful only for a body of exactly "{}".
                    if ("{}".equals(result)) {
                        user.userName = nameEdit.getText().toString();
                        nameText.setText(user.userName);
                        hideNameEditor();
                        userCenter.saveUser(user);
                        Utility.showToastMessage(activity, "用户名修改成功");
                        infoChanged = true;
                    }
                } else if (!TextUtils.isEmpty(result)) {
                    Utility.showToastMessage(activity, result);
                }
            }

            // Code 300 is the email status check started by showEmailEditor.
            if (msg.arg1 == 300) {
                String result = (String) msg.obj;
                if (msg.arg2 == 1) {
                    if ("{}".equals(result)) {
                        user.emailVerified = false;
                        refreshEmailText();
                        userCenter.saveUser(user);
                        findViewById(R.id.tv_email_des_bind).setVisibility(View.INVISIBLE);
                        findViewById(R.id.tv_email_des_modify).setVisibility(View.VISIBLE);
                    }
                } else if (!TextUtils.isEmpty(result)) {
                    findViewById(R.id.tv_email_des_bind).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_email_des_modify).setVisibility(View.INVISIBLE);
                    user.emailVerified = true;
                    userCenter.saveUser(user);
                    refreshEmailText();
                }
            }

            // Code 301 is the bind request; the stored address is replaced only when the JSON has
            // "success": true.
            if (msg.arg1 == 301) {
                String result = (String) msg.obj;
                if (msg.arg2 == 1) {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        boolean isSuccess = json.optBoolean("success");
                        if (isSuccess) {
                            user.email = emailEdit.getText().toString();
                            user.emailVerified = false;
                            refreshEmailText();
                            hideEmailEditor();
                            userCenter.saveUser(user);
                            infoChanged = true;

                            Utility.showToastMessage(activity, "验证邮箱已发送，请前往邮箱进行验证");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!TextUtils.isEmpty(result)) {
                        Utility.showToastMessage(activity, result);
                    }
                }
            }

            // Code 502 is the avatar upload; any nonzero arg2 counts as success.
            if (msg.arg1 == 502) {
                if (msg.arg2 != 0) {
                    Utility.showToastMessage(getApplicationContext(), "上传成功");
                    // Evicts the cached bitmap for the shared avatar file, so later loads of that
                    // path read the new image.
                    FrescoManager.clearMemoryCache(getAvatarFileUri());
                    String path = getAvatarFileUri().getPath();
                    NetUser user = (NetUser) msg.obj;

                    Intent data = new Intent();
                    data.putExtra("image_path", path);
                    data.putExtra("user_avatar", user);

                    // Returns the local file path and the parsed NetUser to the caller. The screen
                    // stays open.
                    setResult(RESULT_OK, data);
                } else {
                    Utility.showToast(getApplicationContext(), R.string.toast_upload_avatar_failed);
                }
            }
        }

    };

    private void showProgress() {
        // Guarded, so repeated calls do not stack dialogs; hideProgress is likewise safe to call
        // when nothing is showing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Uses its own listener with code 12, so no message reaches handler and no progress dialog or
     * toast appears. The region row is already updated, and the user is saved only on a 200 reply.
     */
    private void updateRegion(String locationCode) {
        netUserManager.changeUserProfile("resident_city_id", locationCode, new HttpTask.EventListener() {

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onReturnValues(String response, int requestCode, int status) {
                if (status == 200) {
                    userCenter.saveUser(user);
                }
            }

            @Override
            public void onReturnBytes(byte[] data, int requestCode, int status) {

            }

        }, 12);
    }

    /*
     * 得到图片的路径
     */
    private String getImagePath(Context context, Uri uri) {
        String path;

        path = getPathFromUri(uri);
        // A value containing "/" is taken as a file path and returned as is.
        if (!TextUtils.isEmpty(path) && path.contains("/")) {
            return path;
        }

        return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{path});
    }

    /**
     * Returns the last segment of a nested content URI found among the path segments, such as one
     * embedded in another provider's URI; otherwise the last path segment, or null when there are
     * none.
     */
    private String getPathFromUri(Uri uri) {

        String path;
        List<String> paths = uri.getPathSegments();

        for (String p : paths) {
            if (p.startsWith("content://")) {
                List<String> scheme = Uri.parse(p).getPathSegments();
                if (scheme.size() > 0) {
                    return scheme.get(scheme.size() - 1);
                }
            }
        }

        if (paths.size() > 0) {
            path = paths.get(paths.size() - 1);
        } else {
            path = null;
        }

        return path;
    }

    /**
     * Returns the first row's "_data" value, or null for a null URI, a null cursor or no rows. The
     * cursor is closed in the finally block.
     */
    public String getDataColumn(Context context, Uri uri, String selection,
                                String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        if (null == uri)
            return null;

        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (null != cursor && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return null;
    }

    private void pickImage() {
        // Below API 20 (KITKAT_WATCH) the gallery pick returns under 506; otherwise it returns
        // under 505. If no app can handle the pick, nothing happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            pickFromGallery();
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            try {
                startActivityForResult(intent, 505);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Tries the URI's path as a file first, which works for file URIs, and falls back to resolving
     * it through the media store. Only an existing file is cropped.
     */
    private void handlePickedImage(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            File file = new File(uri.getPath());

            if (!file.exists()) {
                String path = getImagePath(activity, uri);
                if (!TextUtils.isEmpty(path)) {
                    file = new File(path);
                }
            }

            if (file.exists()) {
                cropImage(Uri.fromFile(file));
            }
        }
    }

    /**
     * Crops the captured photo in place: the same cache file is input and output, and the result
     * is a 120x120 JPEG. return-data false means the result is written to that file, not returned
     * in the intent. The result comes back under 501.
     */
    private void cropCapturedAvatar() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getAvatarFileUri(), "image/*");

        intent.putExtra("crop", "true");

        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);

        intent.putExtra("outputFormat", "JPEG");

        intent.putExtra("return-data", false);

        intent.putExtra("noFaceDetection", true); // no face detection

        intent.putExtra("scale", true);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, getAvatarFileUri());

        startActivityForResult(intent, 501);
    }

    /**
     * One fixed cache file is shared by capture, crop, preview and upload, so each new avatar
     * overwrites the last one.
     */
    private Uri getAvatarFileUri() {
        return Uri.fromFile(new File(PathUtility.getCacheDir(), "avatar.jpg"));
    }

    /**
     * A failed launch, for example when no camera app is installed, shows a toast and leaves the
     * avatar unchanged.
     */
    private void openCamera() {
        Intent intent;
        try {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, getAvatarFileUri());
            startActivityForResult(intent, 500);

        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.open_camera_failed);
            return;
        }
    }

    // 从图库获取头像
    private void pickFromGallery() {
        // Used below API 20; the result comes back under requestCodePickAvatar.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, requestCodePickAvatar);
    }

    // 裁剪头像
    private void cropImage(Uri uri) {
        // Crops a picked image into the shared avatar file at 120x120. The result comes back under
        // requestCodeCropAvatar, which previews and uploads it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);

        intent.putExtra("return-data", false);

        intent.putExtra("scale", true);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, getAvatarFileUri());

        startActivityForResult(intent, requestCodeCropAvatar);
    }
}
