/*
 * Static helpers shared by the app's screens. They cover toasts, date parsing and formatting,
 * relative-time labels, address and title strings built from trip data, reading error fields from
 * server JSON, keyboard and status-bar handling, zip and MD5 encoding, user-agent strings, and
 * starting other screens by Intent. The class keeps two pieces of shared state: the
 * lastCheckTime/currentCheckTime pair used by checkIntervalElapsed, and a trip_changed flag in the
 * "application" shared preferences, which setTripChanged writes and isTripChanged clears. Many
 * methods near the end only delegate to earlier ones, so a change in behaviour belongs in the
 * method they call. Date helpers create a new SimpleDateFormat on each call and use the device's
 * default time zone and locale unless a zone id is passed.
 */
package com.oblarel.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.bean.CountryCode;
import com.oblarel.bean.SpotList;
import com.oblarel.bean.TripNew;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageResponseListener;
import com.oblarel.net.bean.NetValues;
import com.oblarel.service.UploadSpotService;
import com.oblarel.sharepreferences.SpotOfflineCachePreference;
import com.oblarel.view.OblaRelActivity;
import com.oblarel.view.ShowPhotoActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is suppressed for the whole class because every formatter here is built from a
 * bare pattern and so uses the default locale.
 */
@SuppressLint("SimpleDateFormat")
public class Utility {

    /**
     * Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. This exceeds
     * Integer.MAX_VALUE, which is why every factor carries the L suffix and the product stays a
     * long.
     */
    public static long monthMillis = 30L * 24L * 60L * 60L * 1000L;
    /**
     * Holds the time of the previous checkIntervalElapsed call. It starts at 0, so the first call
     * measures from the epoch and returns true for any interval shorter than the current time.
     */
    public static long lastCheckTime = 0;
    /**
     * Holds the time of the latest checkIntervalElapsed call and is written only there.
     */
    public static long currentCheckTime = 0;

    public static void showToast(Context context, int messageId) {
        ToastUtils.showToast(context, messageId);
    }

    public static void showToastMessage(Context context, String message) {
        ToastUtils.showToast(context, message);
    }

    public static void showToastByLength(Context context, String message, int duration) {
        // Only 0 picks the short toast; any other value picks the long one. Toast.LENGTH_SHORT is
        // 0 and LENGTH_LONG is 1, so callers can pass those constants directly.
        if (duration == 0)
            ToastUtils.showToast(context, message);
        else
            ToastUtils.showLongToast(context, message);
    }

    /** The drawable resource as a bitmap. */
    public static Bitmap decodeBitmap(Context context, int drawableId) {
        // BitmapFactory.decodeResource returns null when the resource cannot be decoded as a
        // bitmap, for example a vector or XML drawable.
        return android.graphics.BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    /** How long ago the time was, e.g. "5 minutes ago", a date once it is days past. */
    public static String formatDate(Context context, long dateMillis) {
        // getRelativeTimeSpanString measures against the current clock with its default one-minute
        // resolution, so anything under a minute ago reads as zero minutes.
        return android.text.format.DateUtils.getRelativeTimeSpanString(dateMillis).toString();
    }

    /** A comment line, "name: comment", with the name in the accent colour. */
    public static CharSequence buildCommentText(Context context, String name, String comment) {
        // A null name becomes empty, so the colour span covers zero characters and the text begins
        // with ": ".
        String who = name == null ? "" : name;
        SpannableString text = new SpannableString(who + ": " + comment);
        // For name "abc" and comment "hi" the text is "abc: hi" and the colour covers indices 0 to
        // 3. SPAN_EXCLUSIVE_EXCLUSIVE stops the colour spreading onto text inserted at either edge
        // of the name.
        text.setSpan(new android.text.style.ForegroundColorSpan(context.getResources().getColor(R.color.chh_accent)),
                0, who.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.0, so the result is 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static boolean isHuawei() {
        String brandName = Build.BRAND;
        String osVersionCode = Build.ID;
        Logger.debug("test", "android  os_version_code" + osVersionCode);
        // The brand is trimmed and lower-cased before the comparison, so letter case and
        // surrounding spaces make no difference. A null or empty brand gives false, and Build.ID
        // is only logged.
        return !TextUtils.isEmpty(brandName) && (brandName.trim().toLowerCase().equals("huawei"));
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // disconnected. A network that is still connecting also gives false.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        return false;
    }

    public static String formatDateTime(long dateMillis) {
        // The output has minute precision in the default zone: a four-digit year, two-digit month
        // and day, then a 24-hour clock. parseDateTime reads this same pattern back.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(dateMillis);
    }

    /**
     * 格式化时间
     *
     * @param dateMillis
     * @param pattern
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatWithPattern(long dateMillis, String pattern) {
        // A SimpleDateFormat instance is not thread-safe, which is why one is built per call. An
        // invalid pattern throws IllegalArgumentException from the constructor.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(dateMillis);
    }

    /**
     * 根据格式解析时间
     *
     * @param dateTime
     * @param pattern
     * @return
     */
    public static long parseTime(String dateTime, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            // parse reads from the start of the string and ignores any trailing characters after a
            // match.
            date = dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Input that cannot be parsed is printed and yields 0, the same value as the epoch instant
        // itself.
        return date == null ? 0 : date.getTime();
    }

    public static String formatShortDateTime(long dateMillis) {
        // Month, day, hours and minutes only; the year is dropped.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return dateFormat.format(dateMillis);
    }

    public static long parseDateTime(String dateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            // Reads the pattern formatDateTime writes, in the default time zone. A parse failure
            // gives 0.
            date = dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? 0 : date.getTime();
    }

    /**
     * 根据格式解析时间
     *
     * @param dateTime
     * @param pattern
     * @return
     */
    public static long parseTimeInPattern(String dateTime, String pattern) {
        // Works the same way as the two-argument parseTime.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? 0 : date.getTime();
    }

    public static String formatDotDate(long date) {
        // Calls formatDate with the dotted year.month.day pattern.
        return formatDate(date, "yyyy.MM.dd");
    }

    /**
     * 根据格式解析时间
     *
     * @param dateString
     * @param pattern
     * @return
     */
    public static Date parseDate(String dateString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            // Unlike the parsers that return a long, a failure here returns null, so callers must
            // check the result before calling getTime.
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 格式化时间
     *
     * @param dateMillis
     * @param pattern
     * @return
     */
    public static String formatDate(long dateMillis, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(dateMillis);
    }

    /**
     * 格式化时间
     *
     * @param
     * @return
     */
    public static final String formatRelativeTime(Context context, long netMillis) {
        String timeFormatted = null;
        long currentTime = System.currentTimeMillis();
        // Integer division truncates to whole seconds. A time in the future gives a negative
        // count, which the first branch reports as "just now".
        long elapsedSeconds = (currentTime - netMillis) / 1000L;
        if (elapsedSeconds <= 0) {
            timeFormatted = context.getString(R.string.just_now);
        } else if (elapsedSeconds < 60) {
            // Each count is joined to a localized suffix with no separator in between, for example
            // 45 followed by the seconds_ago string.
            timeFormatted = elapsedSeconds + context.getString(R.string.seconds_ago);
        } else if (elapsedSeconds < 60 * 60) {
            // The minute count truncates, so 119 seconds reads as 1 minute.
            int min = (int) (elapsedSeconds / 60);
            timeFormatted = min + context.getString(R.string.mins_ago);
        } else if (elapsedSeconds < 60 * 60 * 24) {
            // This branch covers one to twenty-four hours ago. When the day of month differs from
            // today's, midnight has passed in between, so the time reads "yesterday HH:mm". For
            // example, at 01:30 a time of 22:00, 3.5 hours back, gives "yesterday 22:00", while at
            // 15:00 a time of 10:30 gives "4" plus hours_ago. Comparing only the day of month is
            // enough here because the gap is under a day.
            if (!new SimpleDateFormat("dd").format(netMillis).equals(new SimpleDateFormat("dd").format(System.currentTimeMillis()))) {
                String format = new SimpleDateFormat("HH:mm").format(netMillis);
                timeFormatted = context.getString(R.string.yesterday) + " " + format;
            } else {
                int hour = (int) (elapsedSeconds / 60 / 60);
                timeFormatted = hour + context.getString(R.string.hours_ago);
            }
        } else if (elapsedSeconds < 60 * 60 * 24 * 2) {
            String format = new SimpleDateFormat("HH:mm").format(netMillis);
            timeFormatted = context.getString(R.string.yesterday) + " " + format;
        } else if (elapsedSeconds < 60 * 60 * 24 * 3) {
            String format = new SimpleDateFormat("HH:mm").format(netMillis);
            timeFormatted = context.getString(R.string.beforeYesterday) + " " + format;
        } else if (elapsedSeconds < 60 * 60 * 24 * 365) {
            // Within a year, the pattern itself comes from a string resource, so the layout of the
            // date can differ per language.
            SimpleDateFormat formatTime = new SimpleDateFormat(context.getString(R.string.withinTheYear));
            timeFormatted = formatTime.format(netMillis);
        } else {
            // Anything a year or more back shows the full dotted date and time.
            SimpleDateFormat formatTime = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            timeFormatted = formatTime.format(netMillis);
        }
        return timeFormatted;
    }

    /**
     * 智能格式化时间
     *
     * @param
     * @return
     */
    public static final String formatSmartDate(Context context, long netMillis) {
        String timeFormatted = null;
        Date toDate = new Date();
        Date fromDate = new Date(netMillis);
        SimpleDateFormat formatTime = null;
        // Date.getYear, getMonth and getDate read their fields in the default time zone. If all
        // three match today, only the time is shown. If only the year matches, month and day are
        // added. Otherwise the year is included too. The patterns contain Chinese date characters
        // whatever the device language.
        if (toDate.getYear() == fromDate.getYear() && toDate.getMonth() == fromDate.getMonth() && toDate.getDate() == fromDate.getDate()) {
            formatTime = new SimpleDateFormat("HH:mm");
        } else if (toDate.getYear() == fromDate.getYear()) {
            formatTime = new SimpleDateFormat("MM月dd日 HH:mm");
        } else {
            formatTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        }
        return formatTime.format(netMillis);
    }

    /**
     * 构造方便阅读的地址（传入国家、省、市）
     *
     * @param context
     * @param country 国家
     * @param state   省
     * @param city    市
     * @return
     */
    public static String buildAddress(Context context, String country, String state, String city) {

        Logger.debug("Utility", "country = " + country);
        Logger.debug("Utility", "province = " + state);
        Logger.debug("Utility", "city = " + city);

        // Each kept part is followed by the localized comma string. The city comes last and gets
        // no comma of its own.
        String address = "";
        String comma = context.getString(R.string.comma);
        // These resource arrays list country and province names to leave out of the address.
        // Matching is exact and case-sensitive.
        String[] countryFilters = context.getResources().getStringArray(R.array.country_filter);
        String[] provinceFilters = context.getResources().getStringArray(R.array.province_filter);

        if (country != null && !country.isEmpty()) {
            String tempCountry = country;
            // 遍历国家过滤数组,是过滤数组中的国家,就把tempCountry设置为空字符串;
            for (String filter : countryFilters) {
                if (filter.equals(tempCountry))
                    tempCountry = "";
            }
            // A filtered or empty country adds nothing, not even a comma.
            if (!tempCountry.isEmpty()) {
                address += tempCountry + comma;
            }
        }

        if (state != null && !state.isEmpty()) {
            String tempProvince = state;
            for (String filter : provinceFilters) {
                if (filter.equals(tempProvince))
                    tempProvince = "";
            }
            if (!tempProvince.isEmpty()) {
                address += tempProvince + comma;
            }
        }

        // The city is appended without filtering; a null city is skipped.
        if (city != null) address += city;
        // With no city, the address ends in a comma, and this strips one trailing character when
        // it equals the comma string. This works only while the comma resource is a single
        // character. For example, a filtered country, province "X" and a null city give "X" plus
        // comma, trimmed to "X".
        if (!address.isEmpty() && address.substring(address.length() - 1, address.length()).equals(comma)) {
            address = address.substring(0, address.length() - 1);
        }

        return address;
    }

    /**
     * 解析Json,返回对象NetValue;
     *
     * @param response
     * @return
     */
    public static final NetValues parseNetValues(String response) {
        NetValues netValue = null;

        // Null or empty input returns null before any NetValues is built.
        if (TextUtils.isEmpty(response)) {
            return netValue;
        }

        try {
            // 把String解析成JsonObject.
            JSONObject jsonObj = new JSONObject(response);
            String errMsg = "";
            String status = "";
            // 解析出错误信息
            status = jsonObj.optString("error_code");
            errMsg = jsonObj.optString("prompt");
            netValue = new NetValues();
            netValue.setMsg(errMsg);
            netValue.setCode(status);
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return netValue;
    }

    /**
     * 解析Json,返回error_code
     *
     * @param response
     * @return
     */
    public static final int parseErrorCode(String response) {
        // -1 marks a failure: getInt throws JSONException when error_code is missing or cannot be
        // read as an int, and the constructor throws it for malformed text.
        int code = -1;
        try {
            JSONObject jsonObj = new JSONObject(response);
            code = jsonObj.getInt("error_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 解析Json,返回prompt
     *
     * @param response
     * @return
     */
    public static final String parsePrompt(String response) {
        // Null or empty input returns null. Malformed JSON also returns null, because every
        // exception is caught. A valid object without a prompt key returns an empty string.
        if (response == null || response.isEmpty()) {
            return null;
        }

        String prompt = null;
        try {
            JSONObject jsonObj = new JSONObject(response);
            prompt = jsonObj.optString("prompt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prompt;
    }

    /**
     * 用" • "连接字符串
     *
     * @param strings 需要连接的字符串
     * @return 连接好的字符串
     */
    public static String joinWithBullet(String[] strings) {
        StringBuffer joinedString = new StringBuffer();

        if (strings != null) {
            // The counter marks the first element so the separator goes only between items:
            // {"a","b","c"} gives "a • b • c". A null array gives an empty string, and a null
            // element is appended as the text "null".
            int i = 0;
            for (String aString : strings) {
                if (i++ == 0)
                    joinedString.append(aString);
                else
                    joinedString.append(" \u2022 ").append(aString);
            }
        }

        return joinedString.toString();
    }

    public static String md5(String string) {
        StringBuffer result = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            if (md != null && string != null) {
                // getBytes uses the platform default charset, so non-ASCII input is hashed in that
                // encoding.
                md.update(string.getBytes());
                byte[] bt = md.digest();
                int i = 0;
                for (i = 0; i < bt.length; i++) {
                    // Each byte becomes two lowercase hex digits, high nibble first, so the result
                    // is 32 characters. Masking with 0xF0 before shifting discards the sign
                    // extension of negative bytes: byte 0xAB (-85) gives 'a' then 'b'. Null input
                    // gives an empty string.
                    result.append(Character.forDigit((bt[i] & 0xF0) >> 4, 16));
                    result.append(Character.forDigit(bt[i] & 0X0F, 16));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static final void showPhoto(Context context, String photoUrl) {
        Intent intent = new Intent();
        intent.setClass(context, ShowPhotoActivity.class);
        // The viewer reads the address from the "url" extra. No new-task flag is set, so the
        // context is expected to be an Activity.
        intent.putExtra("url", photoUrl);
        context.startActivity(intent);
    }

    public static final String getAppVersionName(Context pContext) {
        String verName = "";
        try {
            verName = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0)
                    .versionName;
            // A null or empty versionName, or any exception such as a missing package, yields "",
            // so the result is never null.
            if (verName == null || verName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return verName;
    }


    public static final void toHomePage(Context context) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, OblaRelActivity.class);
        mIntent.putExtra("toHome", true);
        // CLEAR_TOP finishes the activities above an existing OblaRelActivity and delivers this
        // intent to it.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mIntent);
    }

    public static final void goHomeWithTab(Context context, String tabId) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, OblaRelActivity.class);
        mIntent.putExtra("toHome", true);
        // Same as toHomePage, with the tab id added under "currentTab".
        mIntent.putExtra("currentTab", tabId);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mIntent);
    }

    public static final void hideInput(Activity owner) {
        // getCurrentFocus is checked first because its window token identifies the window whose
        // keyboard is hidden. HIDE_NOT_ALWAYS leaves alone a keyboard that was opened in forced
        // mode.
        if (owner.getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) owner
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(owner
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * show input
     *
     * @param editText editText
     * @param context  context
     */
    public static void showInput(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.HIDE_NOT_ALWAYS);
        // toggleSoftInput flips the keyboard's current visibility, so the final state depends on
        // whether the showSoftInput call above had already opened it.
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * @param view    view
     * @param context context
     * @描述：隐藏软键盘
     */
    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard however it was opened. The view must be attached to a window
        // for getWindowToken to be non-null.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 使view获得焦点
     *
     * @param view
     */
    public static void getFocus(View view) {
        // Both focusable flags are set first because requestFocus does nothing for a view that
        // cannot take focus in the current mode, and on a touchscreen that mode is touch mode.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    public static void closeKeybordQiangZhi(View view) {

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Differs from closeKeyBordForce only in HIDE_NOT_ALWAYS, which leaves a keyboard opened
        // in forced mode on screen.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //强制隐藏键盘
    }

    public static void closeKeyBordForce(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard whichever way it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isSameDay(long oneMillis, long anotherMillis) {
        Calendar dayOne = Calendar.getInstance();
        Calendar dayTwo = Calendar.getInstance();
        dayOne.setTimeInMillis(oneMillis);
        dayTwo.setTimeInMillis(anotherMillis);
        // Compares year and day-of-year in the default time zone. Two instants a few minutes apart
        // on either side of local midnight therefore count as different days.
        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)
                && dayOne.get(Calendar.DAY_OF_YEAR) == dayTwo
                .get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isSameDayOfDates(Date oneDate, Date anotherDate) {
        Calendar dayOne = Calendar.getInstance();
        Calendar dayTwo = Calendar.getInstance();
        // Same test as isSameDay for Date values. A null Date makes setTime throw
        // NullPointerException.
        dayOne.setTime(oneDate);
        dayTwo.setTime(anotherDate);
        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)
                && dayOne.get(Calendar.DAY_OF_YEAR) == dayTwo
                .get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取制定目录的可用容量
     *
     * @param path 要测算的文件夹路径
     * @return
     */
    public static long getAvailableSpace(String path) {
        // The fallback is 1024 × 1024 × 10 = 10,485,760 bytes (10 MB), returned when StatFs fails,
        // for instance on a path that does not exist.
        long defalutSpare = 1024 * 1024 * 10;
        try {
            android.os.StatFs sf = new android.os.StatFs(path);
            long blockSize = sf.getBlockSize();
            long availableBlocks = sf.getAvailableBlocks();
            // Free bytes are the block size times the available blocks. Both were widened to long
            // first, so the product cannot overflow int on large volumes.
            long availableSpare = blockSize * availableBlocks;
            Logger.debug("debug", "availableSpare = " + availableSpare);
            Logger.debug("debug", "path = " + path);
            return availableSpare;
        } catch (Exception e) {
            Log.e(Utility.class.getSimpleName(), e.getMessage());
        }
        return defalutSpare;
    }

    public static float floorTwoDecimals(float number) {
        // The multiplication by 100 runs in float before widening to double. Flooring then cuts
        // toward negative infinity at the second decimal: 3.14159 gives 314.159, then 314, then
        // 3.14, while -1.234 gives -124, then -1.24.
        double bigNumber = number * 100;
        double flooredBigNumber = Math.floor(bigNumber);
        return (float) (flooredBigNumber / 100);
    }

    public static String toGpsCoordinate(double coord) {

        StringBuilder sb = new StringBuilder();

        // Builds a "degrees/1,minutes/1,seconds/1" string of whole numbers. For 31.2304 the
        // fraction 0.2304 × 60 = 13.824 gives minutes 13, and 0.824 × 60 = 49.44 gives seconds 49,
        // so the result is "31/1,13/1,49/1".
        String strDegree = String.valueOf((int) coord);
        String strMinute = String.valueOf((int) ((coord % 1) * 60));

        double minutes = coord % 1 * 60;
        double seconds = minutes % 1 * 60;

        // For a negative coordinate, % and the int cast keep the sign on every part, so minutes
        // and seconds are made positive here and only the degrees stay negative. For example,
        // -31.2304 gives "-31/1,13/1,49/1".
        if ((int) minutes < 0) {
            strMinute = String.valueOf((int) minutes * -1);
        }

        String strSecond = String.valueOf((int) (seconds));
        if ((int) seconds < 0) {
            strSecond = String.valueOf((int) seconds * -1);
        }

        sb.append(strDegree + "/1,");
        sb.append(strMinute + "/1,");
        sb.append(strSecond + "/1");

        return sb.toString();
    }

    /**
     * 打开浏览器处理 url
     *
     * @param url
     * @param context
     */
    public static final void openUrl(String url, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // ACTION_VIEW with the parsed Uri lets the system choose a handler for the link. If no
        // activity can handle it, startActivity throws ActivityNotFoundException.
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    public static final byte[] zipString(String string) {
        if (string == null) {
            return null;
        }
        ByteArrayOutputStream ouputStream = null;
        ZipOutputStream zipStream = null;
        byte[] bytes = null;
        try {
            ouputStream = new ByteArrayOutputStream();
            zipStream = new ZipOutputStream(ouputStream);
            // The string's default-charset bytes become the only entry, named "0", of an in-memory
            // zip archive, and unzipString reads it back.
            zipStream.putNextEntry(new ZipEntry("0"));
            zipStream.write(string.getBytes());
            zipStream.closeEntry();
            // The bytes are copied after closeEntry but before the stream is closed, so the array
            // ends after the entry's data. ZipInputStream in unzipString reads entries in order
            // and needs nothing more. An IOException leaves the result null.
            bytes = ouputStream.toByteArray();
        } catch (IOException e) {
        } finally {
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                }
            }
            if (ouputStream != null) {
                try {
                    ouputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return bytes;
    }

    public static final String unzipString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ByteArrayInputStream inputStream = null;
        ZipInputStream zipStream = null;
        ByteArrayOutputStream outStream = null;
        String result = null;
        try {
            outStream = new ByteArrayOutputStream();
            inputStream = new ByteArrayInputStream(bytes);
            zipStream = new ZipInputStream(inputStream);
            // Only the first entry is read. If there is no entry, getNextEntry returns null and
            // read then returns -1 at once, giving an empty string.
            zipStream.getNextEntry();
            byte[] buffer = new byte[1024];
            int readBytes = -1;
            while ((readBytes = zipStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, readBytes);
            }
            // Decodes with the default charset, the same one zipString used for getBytes.
            result = outStream.toString();
        } catch (IOException e) {
        } finally {
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }


    public static CountryCode getChinaCountryCode() {
        // A fixed entry with ISO code CN and dialing code 86, built fresh on each call.
        CountryCode countryCode = new CountryCode();
        countryCode.setChName("中国");
        countryCode.setEnName("China");
        countryCode.setCountryCode("CN");
        countryCode.setCountryNum("86");
        countryCode.setFirstLetter("Z");
        return countryCode;
    }

    /**
     * 把drawable转换为spannable
     *
     * @param iconDrawable
     * @param content
     * @return
     */
    public static Spannable buildIconSpannable(Drawable iconDrawable, String content) {
        String text = "[douhao] " + content;
        SpannableString sb = new SpannableString(text);
        // 8 is the length of the "[douhao]" tag at the start of the text. The ImageSpan draws the
        // drawable in place of those characters and leaves the following space as text, so this
        // number must change with the tag. The drawable needs bounds set, or it draws at zero
        // size.
        int endPosition = 8;
        ImageSpan span = new ImageSpan(iconDrawable, ImageSpan.ALIGN_BASELINE);
        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at index 0 fall inside the icon span.
        sb.setSpan(span, 0, endPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * 给已有的SpannableStringBuilder添加 drawable Icon
     *
     * @param iconDrawable
     * @param sb
     * @return
     */
    public static SpannableStringBuilder addIconSpan(Drawable iconDrawable,
                                                     SpannableStringBuilder sb) {
        // Expects the builder's first eight characters to be the tag, as ellipsizeTextWithIcon
        // builds it. A builder shorter than 8 makes setSpan throw IndexOutOfBoundsException.
        int endPosition = 8;
        ImageSpan span = new ImageSpan(iconDrawable, ImageSpan.ALIGN_BASELINE);
        sb.setSpan(span, 0, endPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * 显示（超出指定行数后用...代替）
     *
     * @param textView
     * @param text
     * @param maxlines
     */
    public static synchronized void ellipsizeText(final TextView textView, final String text, final int maxlines) {
        // The line count is only known after layout, so the text is set first and the check runs
        // in a global-layout listener.
        textView.setText(text);
        ViewTreeObserver viewTreeObserver = textView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before changing the text, so the layout pass caused
                // by its own setText does not run it again.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (textView.getLineCount() > maxlines) {
                    int lineEndIndex = textView.getLayout().getLineEnd(maxlines - 1);
                    String displayText = textView.getText().subSequence(0, lineEndIndex - 3) + "...";
                    textView.setText(displayText);
                } else {
                    textView.setText(text);
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * 显示（超出指定行数后用...代替,带Icon的文字）
     *
     * @param textView
     * @param text
     * @param maxlines
     */
    public static synchronized void ellipsizeTextWithIcon(final Context context, final TextView textView, final String text, final int maxlines, final Drawable icon) {

        final String iconTag = "[douhao]";
        final String textWithIcon = iconTag + text;
        // The plain text is measured first and the tag is added afterwards. TextView.getLineCount
        // is 0 while the view has no layout, which sends the work to the next layout pass;
        // otherwise the current layout is used at once.
        textView.setText(text);
        if (textView.getLineCount() == 0) {
            ViewTreeObserver viewTreeObserver = textView.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    SpannableStringBuilder stringBuilder;
                    if (textView.getLineCount() > maxlines) {
                        int lineEndIndex = textView.getLayout().getLineEnd(maxlines - 1);
                        // The tag, the truncated text and "..." are first passed through
                        // linkifyOblaRelUrls to get link spans, and then addIconSpan lays the icon
                        // over the first eight characters.
                        stringBuilder = linkifyOblaRelUrls(iconTag + textView.getText().subSequence(0, lineEndIndex - 3) + "...", context);

                    } else {
                        stringBuilder = linkifyOblaRelUrls(textWithIcon, context);
                    }
                    textView.setText(addIconSpan(icon, stringBuilder));
                }
            };
            viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
        } else {
            if (textView.getLineCount() > maxlines) {
                int lineEndIndex = textView.getLayout().getLineEnd(maxlines - 1);
                textView.setText(addIconSpan(icon, linkifyOblaRelUrls(iconTag + textView.getText().subSequence(0, lineEndIndex - 3) + "...", context)));
            } else {
                textView.setText(addIconSpan(icon, linkifyOblaRelUrls(textWithIcon, context)));
            }
        }
    }


    /**
     * 获取指定时间是有的哪天
     *
     * @param time
     * @return
     */
    public static String getLocalizedWeekday(Context context, long time) {
        Resources resources = context.getResources();
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        // Uses the default time zone. Calendar yields only SUNDAY to SATURDAY for this field, so
        // one of the seven cases matches.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return resources.getString(R.string.monday);
            case Calendar.TUESDAY:
                return resources.getString(R.string.tuesday);
            case Calendar.WEDNESDAY:
                return resources.getString(R.string.wednesday);
            case Calendar.THURSDAY:
                return resources.getString(R.string.thursday);
            case Calendar.FRIDAY:
                return resources.getString(R.string.friday);
            case Calendar.SATURDAY:
                return resources.getString(R.string.saturday);
            case Calendar.SUNDAY:
                return resources.getString(R.string.sunday);
        }
        return "";
    }

    /**
     * 获取制定日期是星期几
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static String getWeekdayName(Context context, int year, int month, int day) {
        Resources resources = context.getResources();
        Calendar c = Calendar.getInstance();
        // month is zero-based as Calendar.set expects, with 0 for January. The time of day keeps
        // the current clock's values. Calendar is lenient, so out-of-range values roll over: day
        // 32 of month 0 becomes 1 February.
        c.set(year, month, day);
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return resources.getString(R.string.monday);
            case Calendar.TUESDAY:
                return resources.getString(R.string.tuesday);
            case Calendar.WEDNESDAY:
                return resources.getString(R.string.wednesday);
            case Calendar.THURSDAY:
                return resources.getString(R.string.thursday);
            case Calendar.FRIDAY:
                return resources.getString(R.string.friday);
            case Calendar.SATURDAY:
                return resources.getString(R.string.saturday);
            case Calendar.SUNDAY:
                return resources.getString(R.string.sunday);
        }
        return "";
    }

    /**
     * 获取制定日期大写星期几
     *
     * @param time
     * @return
     */
    public static String getWeekdayUpper(Context context, long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        // Fixed English day names whatever the locale.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return "MONDAY";
            case Calendar.TUESDAY:
                return "TUESDAY";
            case Calendar.WEDNESDAY:
                return "WEDNESDAY";
            case Calendar.THURSDAY:
                return "THURSDAY";
            case Calendar.FRIDAY:
                return "FRIDAY";
            case Calendar.SATURDAY:
                return "SATURDAY";
            case Calendar.SUNDAY:
                return "SUNDAY";
        }
        return "";
    }

    /**
     * 获取制定日期的星期简称全大写
     *
     * @param time
     * @return
     */
    public static String getWeekdayShort(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        // Fixed three-letter English abbreviations in capitals.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return "MON";
            case Calendar.TUESDAY:
                return "TUE";
            case Calendar.WEDNESDAY:
                return "WED";
            case Calendar.THURSDAY:
                return "THU";
            case Calendar.FRIDAY:
                return "FRI";
            case Calendar.SATURDAY:
                return "SAT";
            case Calendar.SUNDAY:
                return "SUN";
        }
        return "";
    }

    /**
     * 获取中文的星期
     *
     * @param time
     * @return
     */
    public static String getChineseWeekday(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        // Fixed Chinese day names whatever the device language.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return "周一";
            case Calendar.TUESDAY:
                return "周二";
            case Calendar.WEDNESDAY:
                return "周三";
            case Calendar.THURSDAY:
                return "周四";
            case Calendar.FRIDAY:
                return "周五";
            case Calendar.SATURDAY:
                return "周六";
            case Calendar.SUNDAY:
                return "周日";
        }
        return "";
    }

    /**
     * Convert month number into a 3-characters uppercase string
     *
     * @param month
     * @return
     */
    public static String getMonthAbbrUpper(int month) {
        final String monthName[] = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN",
                "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
        // month is one-based: 1 gives "JAN" and 12 gives "DEC", while 0 or 13 throw
        // ArrayIndexOutOfBoundsException. Calendar.MONTH is zero-based, so add 1 when passing that
        // field.
        return monthName[month - 1];
    }

    /**
     * Convert month number into a 3-characters string
     *
     * @param month
     * @return
     */
    public static String getMonthAbbr(int month) {
        final String monthName[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // Same one-based mapping as getMonthAbbrUpper, in title case.
        return monthName[month - 1];
    }

    /**
     * Check if a time interval is elapsed.
     *
     * @param millis The interval to check
     * @return if the interval has elapsed
     */
    public static boolean checkIntervalElapsed(long millis) {

        currentCheckTime = System.currentTimeMillis();
        long time = currentCheckTime;

        // Measures from the previous call, not from the last true result, because every call
        // resets lastCheckTime. With an interval of 1000 ms, calls at 0, 600 and 1200 ms after a
        // long quiet spell return true, false, false, since each gap is only 600. The gap must be
        // strictly greater than millis, and every caller in the process shares this one timer.
        if (((time - lastCheckTime) > millis)) {
            lastCheckTime = currentCheckTime;
            return true;
        }
        lastCheckTime = currentCheckTime;
        return false;
    }


    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // frame.top of the window's visible display frame is the height of the status bar above
        // the window.
        int statusBarHeight = frame.top;
        // When frame.top is 0, the height is looked up by reflection instead. The framework's
        // internal dimen class holds the resource id of status_bar_height as an int field, which
        // is read, parsed back from text, and resolved to pixels. Any reflection failure is
        // printed and leaves 0.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources()
                        .getDimensionPixelSize(x);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

        }
        return statusBarHeight;
    }

    public static boolean isServiceRunning(String className, Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names, as produced by Class.getName() in isSpotUploading,
        // against each service ActivityManager reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取标题
     *
     * @param mContext
     * @param spotList
     * @param newTrip
     * @return
     */
    public static String getSpotTitle(Context mContext, SpotList spotList, TripNew newTrip) {
        String title = "";
        if (spotList != null) {
            // Chooses a title in this order: the spot's own name; then, for a hidden location with
            // an alias, the at_story format filled with the alias; then the POI name in the same
            // format; then the trip's name. A null spotList gives "". A null spot name with no
            // other source and no trip returns null.
            title = spotList.getSpotName();
            if (TextUtils.isEmpty(title)) {
                boolean hasPoiName = false;
                if (spotList.isHidingLocation() && !TextUtils.isEmpty(spotList.getLocationAlias())) {
                    hasPoiName = true;
                    title = String.format(mContext.getResources().getString(R.string.at_story), spotList.getLocationAlias());
                }
                if (!hasPoiName) {
                    SpotList.NetPoi netPoi = spotList.getPoi();
                    if (netPoi != null && !TextUtils.isEmpty(netPoi.name)) {
                        hasPoiName = true;
                        title = netPoi.name;
                        title = String.format(mContext.getResources().getString(R.string.at_story), title);
                    }
                    if ((!hasPoiName) && TextUtils.isEmpty(title)) {
                        if (newTrip != null) {
                            title = newTrip.getName();
                        }

                    }
                }
            }
        }
        return title;

    }


    /**
     * 获取标题
     *
     * @param mContext
     * @param spotList
     * @return
     */
    public static String getStoryTitle(Context mContext, SpotList spotList) {
        String title = "";
        if (spotList != null) {
            boolean hasPoiName = false;
            // Chooses a title in this order: the location alias, only when the location is hidden;
            // then the POI name, both used as-is without at_story. Failing both, the tour time as
            // HH:mm is placed into the happen_story format.
            if (spotList.isHidingLocation()) {
                title = spotList.getLocationAlias();
                if (!TextUtils.isEmpty(title)) {
                    hasPoiName = true;
                }
            }
            if (!hasPoiName) {
                SpotList.NetPoi netPoi = spotList.getPoi();
                if (netPoi != null && !TextUtils.isEmpty(netPoi.name)) {
                    hasPoiName = true;
                    title = netPoi.name;
                }
            }
            if (!hasPoiName) {
                Date timeDate = ISODateUtils.parse(spotList.getDateTour());
                String mTodayTime = Utility.formatDate(timeDate.getTime(), "HH:mm");
                title = mTodayTime;
                title = String.format(mContext.getString(R.string.happen_story), title);
            }
        }
        return title;

    }

    /**
     * 获取文件的后缀名
     *
     * @param filePath
     * @return
     */
    public static String getFileExtension(String filePath) {
        String extension = "";
        if (!TextUtils.isEmpty(filePath)) {
            int i = filePath.lastIndexOf('.');
            // Takes the text after the last dot, so "a.tar.gz" gives "gz". A trailing dot
            // ("name.") or no dot gives "".
            if (i > -1 && i < filePath.length() - 1) {
                extension = filePath.substring(i + 1);
            }
        }
        return extension;
    }

    /**
     * 判断上传服务是否正在上传
     *
     * @param mContext
     * @return
     */
    public static boolean isSpotUploading(Context mContext) {
        SpotOfflineCachePreference spotOfflineCachePreference = SpotOfflineCachePreference.getInstance(mContext);
        int uploadStatus = spotOfflineCachePreference.getUploadStatus();
        boolean isOfflineTrip = spotOfflineCachePreference.isOfflineTrip();
        boolean isUploadServiceRuning = isServiceRunning(UploadSpotService.class.getName(), mContext);
        // True only when all three conditions hold: the upload service is running, the cached trip
        // is offline, and the stored upload status is not 5. A true result also shows the
        // check_uploading_tips toast as a side effect.
        if (isUploadServiceRuning && isOfflineTrip && uploadStatus != 5) {
            ToastUtils.showToast(mContext, R.string.check_uploading_tips);
            return true;
        }
        return false;
    }

    public static SpannableStringBuilder linkifyOblaRelUrls(String text, Context mContext) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        // Matches an optional http, https or ftp scheme with "://", at most one subdomain label of
        // letters and digits, one fixed site domain, and then any run of letters, digits and
        // slashes. The path stops at characters such as '?', '-', '.' or '_', so in "/trips/12?x"
        // the link ends after "12".
        Pattern p = Pattern.compile("(?:(?:https|http|ftp)\\:\\/\\/)?(?:[0-9a-zA-Z]+\\.)?breadtrip\\.com[0-9a-zA-Z\\/]*");
        Matcher m = p.matcher(sb);
        while (m.find()){
            setLinkSpan(sb, m, mContext);
        }
        return sb;
    }
    
    private static void setLinkSpan(SpannableStringBuilder sb, Matcher m, Context mContext){
        int start = m.start();
        int end = m.end();
        // The span receives the matched text as its target. EXCLUSIVE_INCLUSIVE lets text typed
        // right after the link join it, but not text typed before it.
        sb.setSpan(new LinkClickableSpan(m.group(), mContext), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * 统一的UserAgent
     *
     * @param context Context
     * @return String
     */
    public static String getUserAgent(Context context) {
        String channel = ChannelUtils.getChannel(context);
        String model = "";
        // Each Build field is encoded only when EncodeUtils reports that it needs encoding.
        // Otherwise it is used raw, and a null field is concatenated as "null".
        if ((!TextUtils.isEmpty(Build.MODEL)) && EncodeUtils.needsEncoding(Build.MODEL)) {
            model = EncodeUtils.encode(Build.MODEL);
        } else {
            model = Build.MODEL;
        }
        String brand = "";
        if ((!TextUtils.isEmpty(Build.BRAND)) && EncodeUtils.needsEncoding(Build.BRAND)) {
            brand = EncodeUtils.encode(Build.BRAND);
        } else {
            brand = Build.BRAND;
        }
        String device = "";
        if ((!TextUtils.isEmpty(Build.DEVICE)) && EncodeUtils.needsEncoding(Build.DEVICE)) {
            device = EncodeUtils.encode(Build.DEVICE);
        } else {
            device = Build.DEVICE;
        }
        // Result shape: "OblaRel/android/<version>/<language>/<channel> (android OS<release>)
        // <device> <mapSdkVersion> (<model>,<brand>)". There is no space after "OS".
        String userAgent = "OblaRel/android/"
                + getAppVersionName(context)
                + "/"
                + Locale.getDefault().getLanguage()
                + "/"
                + channel
                + " (android OS"
                + Build.VERSION.RELEASE
                + ") "
                + device
                + " "
                + CrashApplication.mapSdkVersion
                + " ("
                + model + "," + brand + ")";
        return userAgent;
    }


    public static String getUserAgentSafe(Context context) {
        String channel = ChannelUtils.getChannel(context);
        String model = "UNKOWN";
        // Same layout as getUserAgent, but every non-empty Build field is passed through
        // EncodeUtils.encode without asking needsEncoding. An empty field becomes the fixed string
        // "UNKOWN".
        if (!TextUtils.isEmpty(Build.MODEL)) {
            model = EncodeUtils.encode(Build.MODEL);
        }
        String brand = "UNKOWN";
        if (!TextUtils.isEmpty(Build.BRAND)) {
            brand = EncodeUtils.encode(Build.BRAND);
        }
        String device = "UNKOWN";
        if (!TextUtils.isEmpty(Build.DEVICE)) {
            device = EncodeUtils.encode(Build.DEVICE);
        }
        String userAgent = "OblaRel/android/"
                + getAppVersionName(context)
                + "/"
                + Locale.getDefault().getLanguage()
                + "/"
                + channel
                + " (android OS"
                + Build.VERSION.RELEASE
                + ") "
                + device
                + " "
                + CrashApplication.mapSdkVersion
                + " ("
                + model + "," + brand + ")";
        return userAgent;
    }

    public static String getReferer(Context mContext) {
        String channel = ChannelUtils.getChannel(mContext);
        // Starts with a space and '@', and hard-codes the language "zh" where the user agent uses
        // the device locale.
        String referer = " @OblaRel/android/"
                + getAppVersionName(mContext)
                + "/"
                + "zh"
                + "/"
                + channel;
        return referer;
    }

    /**
     * 获取两个时间之间的所有日期字符串包括开始和结束时间
     *
     * @param beginDate
     * @param endDate
     * @return
     */
    public static List<String> getDateRange(String beginDate, String endDate) {
        List<String> listDate = new ArrayList<String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Both ends are included, with one yyyy-MM-dd string per day: begin day D and end day
            // D+2 give [D, D+1, D+2]. Both strings are parsed before anything is added, so a parse
            // failure returns an empty list.
            Date begin = format.parse(beginDate);
            Date end = format.parse(endDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(begin);
            listDate.add(format.format(calendar.getTime()));
            // When begin is not before end, only begin is listed. Otherwise the calendar steps a
            // day at a time until its time equals end, with both parsed at local midnight.
            if (begin.before(end)) {
                do {
                    calendar.add(Calendar.DATE, 1);
                    listDate.add(format.format(calendar.getTime()));
                } while (!calendar.getTime().equals(end));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return listDate;
    }

    /**
     * 下载 url 对应的图片并保存
     *
     * @param url
     * @param context
     * @param handler
     */
    public static void saveImageFromUrl(final String url, final Context context, final Handler handler) {
        // On success the bitmap goes to saveBitmapToFile. A failed fetch does nothing and gives no
        // message to the user.
        FrescoManager.imageRequest(url).fetchBitmap(context, new ImageResponseListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                saveBitmapToFile(context, handler, url, bitmap);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    public static void saveImageFromUrlSecondary(final String url, final Context context, final Handler handler) {
        // Same as saveImageFromUrl, but fetches through FrescoManager.secondaryImageRequest.
        FrescoManager.secondaryImageRequest(url).fetchBitmap(context, new ImageResponseListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                saveBitmapToFile(context, handler, url, bitmap);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private static void saveBitmapToFile(final Context context, final Handler handler, final String url, Bitmap bitmap) {
        // The bitmap is copied inside the callback, and the posted Runnable works only on that
        // copy. The Handler's thread does the file writing and shows the toast, so it needs a
        // Looper.
        final Bitmap copyBitmap = BitmapUtil.copyBitmap(bitmap);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The file name is the url's md5 plus ".jpg" in the album directory, so saving the
                // same url again deletes and replaces the earlier file.
                File file = new File(PathUtility.getAlbumDir().getPath() + File.separator + Utility.md5(url) + ".jpg");
                if (file.exists()) {
                    file.delete();
                    Logger.e("file is exists");
                }
                try {
                    if (file.createNewFile()) {
                        FileOutputStream fos = new FileOutputStream(file);
                        if (copyBitmap != null && !copyBitmap.isRecycled()) {
                            // JPEG at quality 100. The copy is checked for null and recycling
                            // before it is compressed.
                            copyBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        }
                        fos.flush();
                        fos.close();
                    }
                    String filePath = file.getAbsolutePath();
                    if (!TextUtils.isEmpty(filePath)) {
                        // The saved path is handed to the media scanner and shown in a long toast
                        // through the tv_save_photo_path format string.
                        Utility.scanMediaFile(filePath, context);
                        Utility.showToastByLength(context, context.getString(R.string.tv_save_photo_path, filePath), Toast.LENGTH_LONG);
                    }
                } catch (IOException e) {
                }
            }
        });

    }

    public static void scanMediaFile(String filePath, Context context) {
        String[] paths = new String[]{filePath};
        // Null mime types let the scanner infer the type from the extension. A null callback means
        // no notice arrives when the scan finishes.
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    public static void showDialogWithOblaRelStyle(AlertDialog dialog) {
        // show() must come first: an AlertDialog creates its title, message and button views when
        // it is shown, and findViewById and getButton return null before then.
        dialog.show();

        TextView titleTextView = (TextView) dialog.findViewById(R.id.alertTitle);
        TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // setTextSize(float) takes sp units. The positive button keeps its themed colour; only the
        // negative button is greyed.
        titleTextView.setTextSize(16);
        titleTextView.setTextColor(Color.rgb(74, 189, 204));
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        messageTextView.setTextSize(12);
        negativeButton.setTextSize(14);
        negativeButton.setTextColor(Color.rgb(189, 189, 189));
        positiveButton.setTextSize(14);
    }

    public static void showDialogWithOblaRelHunterStyle(AlertDialog dialog) {
        dialog.show();

        TextView titleTextView = (TextView) dialog.findViewById(R.id.alertTitle);
        TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        titleTextView.setTextSize(16);
        // Same styling as showDialogWithOblaRelStyle, except for the title colour.
        titleTextView.setTextColor(Color.rgb(236, 108, 70));
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        messageTextView.setTextSize(12);
        negativeButton.setTextSize(14);
        negativeButton.setTextColor(Color.rgb(189, 189, 189));
        positiveButton.setTextSize(14);
    }


    /**
     * 设置状态栏颜色
     * @param activity
     * @param colorId
     */
    public static void setStatusBarColorRes(Activity activity, int colorId) {
        // Window.setStatusBarColor exists only from API 21, so older versions do nothing. The
        // window must draw system-bar backgrounds and must not use a translucent status bar for
        // the colour to show, which is why the flags are changed before the colour is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(activity.getResources().getColor(colorId));
        }
    }

    public static void setStatusBarColor(Activity activity) {
        int colorBlack = R.color.black;
        // Passes the resource id R.color.black, not a colour value, to setStatusBarColorRes.
        setStatusBarColorRes(activity, colorBlack);
    }


    public static void hideViewUnderSDK21(Activity activity, int viewStatusId) {
        // Below API 21, where setStatusBarColorRes does nothing, the view with this id is hidden
        // with GONE. An id absent from the layout is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View viewStatus = activity.findViewById(viewStatusId);
            if (viewStatus != null) {
                viewStatus.setVisibility(View.GONE);
            }

        }
    }

    public static void hideStatusUnderSDK21(Activity activity) {
        // R.id.viewStatus is the id hidden on older versions.
        int viewStatusId = R.id.viewStatus;
        hideViewUnderSDK21(activity, viewStatusId);
    }

    public static void hideViewById(View view, int viewStatusId) {
        // Same as hideViewUnderSDK21, but searches within a view's hierarchy instead of an
        // activity's.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View viewStatus = view.findViewById(viewStatusId);
            if (viewStatus != null) {
                viewStatus.setVisibility(View.GONE);
            }

        }
    }

    public static void hideStatusUnderSDK21(View view) {
        int viewStatusId = R.id.viewStatus;
        hideViewById(view, viewStatusId);
    }


    /**
     * Apply alpha to an existing color.
     *
     * @param alpha a value from 0 to 0xFF
     * @param color the existing color
     * @return the color with alpha applied
     */
    public static int withAlpha(int color, float alpha) {
        // alpha is on the 0 to 255 scale, not 0 to 1, and Math.round turns it into an int. Color
        // 0xFF336699 with alpha 128 gives 0x80336699, but 0.5 rounds to 1, which is almost fully
        // transparent.
        return Color.argb(Math.round(alpha),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    public static boolean isFragmentActive(Fragment fragment) {
        boolean isActive = false;
        // Works with the framework android.app.Fragment. It is active only when added to an
        // activity that exists and is not finishing.
        if (fragment != null && fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            isActive = true;
        }
        return isActive;
    }

    public static long toMillis(double timeInSec) {
        // The cast truncates toward zero: 1.5 s gives 1500 ms, and 0.0019 s gives 1 ms.
        return (long) (timeInSec * 1000.0);
    }

    /**
     * 获取故事发生的时间段描述
     *
     * @param hour
     * @param minutes
     */
    public static String getAccidentTimePeriod(int hour, int minutes) {
        String accidentTime = "";
        // hour × 100 + minutes turns a clock time into a comparable HHMM number: 7:30 becomes 730,
        // which falls in the 700 to 900 band. Minutes are expected to be 0 to 59, and values
        // outside 0 to 2359 (hour 24, say) return "".
        int time = hour * 100 + minutes;
        if (time >= 100 && time < 500) {
            accidentTime = "凌晨发生的故事";
        } else if (time >= 500 && time < 700) {
            accidentTime = "清晨发生的故事";
        } else if (time >= 700 && time < 900) {
            accidentTime = "早上发生的故事";
        } else if (time >= 900 && time < 1100) {
            accidentTime = "上午发生的故事";
        } else if (time >= 1100 && time < 1300) {
            accidentTime = "中午发生的故事";
        } else if (time >= 1300 && time < 1600) {
            accidentTime = "午后发生的故事";
        } else if (time >= 1600 && time < 1900) {
            accidentTime = "傍晚发生的故事";
        } else if (time >= 1900 && time < 2100) {
            accidentTime = "晚上发生的故事";
        } else if (time >= 2100 && time < 2300) {
            // From 21:00 through 00:59 the bands share the same late-night label.
            accidentTime = "深夜发生的故事";
        } else if (time >= 2300 && time < 2400) {
            accidentTime = "深夜发生的故事";
        } else if (time >= 0 && time < 100) {
            accidentTime = "深夜发生的故事";
        }
        return accidentTime;
    }

    // The names the screens call for the helpers above, and the few helpers they call that had none.

    public static int dip2px(Context context, float dipValue) {
        // dip2px and dpToPx share dipToPx's rounding.
        return dipToPx(context, dipValue);
    }

    public static int dpToPx(Context context, float dipValue) {
        return dipToPx(context, dipValue);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /** True when the active network is Wi-Fi. */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager is handled, not dereferenced. Only TYPE_WIFI counts, so an
        // active Ethernet connection reports false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    /** True when GPS or network positioning is switched on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on is enough, and a null manager gives
        // false.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static String getErrorMessage(String response) {
        // These three methods all return parsePrompt's result, including null for empty or
        // malformed input.
        return parsePrompt(response);
    }

    public static String parseErrorMessage(String response) {
        return parsePrompt(response);
    }

    public static String parseNetError(String response) {
        return parsePrompt(response);
    }

    public static void showTextToast(Context context, String message) {
        showToastMessage(context, message);
    }

    public static void showMessageBar(Context context, String message) {
        showToastMessage(context, message);
    }

    public static String getVersionName(Context context) {
        return getAppVersionName(context);
    }

    /** A file name for a url's download: its md5. */
    public static String urlToFileName(String url) {
        // 32 lowercase hex characters with no extension. saveBitmapToFile names its files with
        // this same hash plus ".jpg".
        return md5(url);
    }

    public static String hash(String text) {
        return md5(text);
    }

    public static void showImage(Context context, String photoUrl) {
        showPhoto(context, photoUrl);
    }

    public static void openImage(Context context, String photoUrl) {
        showPhoto(context, photoUrl);
    }

    public static void openInBrowser(Context context, String url) {
        openUrl(url, context);
    }

    public static String formatTime(long dateMillis, String pattern) {
        return formatWithPattern(dateMillis, pattern);
    }

    /** The time in the pattern, as a clock in the given time zone shows it (the device's zone for null). */
    public static String formatTime(long dateMillis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // A null or empty id keeps the default zone. TimeZone.getTimeZone returns GMT for an
        // unknown id rather than failing.
        if (!TextUtils.isEmpty(timeZoneId)) {
            format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return format.format(dateMillis);
    }

    public static String formatTime(long dateMillis) {
        return formatDateTime(dateMillis);
    }

    /** "08:05" for 8 and 5. */
    public static String formatTime(int hours, int minutes) {
        // Locale.US keeps ASCII digits in any device language. There is no range check, so 25 and
        // 70 give "25:70".
        return String.format(Locale.US, "%02d:%02d", hours, minutes);
    }

    /** "512 B", "3.4 KB", "12.0 MB", "1.5 GB". */
    public static String formatFileSize(long bytes) {
        // Below 1024 the value is printed as whole bytes, and that includes any negative input.
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit reaches TB, then rounds to one
        // decimal. 3,500 bytes gives 3.418, shown as "3.4 KB". 1,610,612,736 bytes gives 1,572,864
        // KB, then 1536 MB, then "1.5 GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /** Straight-line distance in pixels between (x1, y1) and (x2, y2). */
    public static int getDistance(int x1, int x2, int y1, int y2) {
        // The parameter order is x1, x2, y1, y2, not point by point. (0,0) to (3,4) is hypot(3, 4)
        // = 5.
        return (int) Math.round(Math.hypot(x2 - x1, y2 - y1));
    }

    public static String formatCities(String[] cities) {
        return joinWithBullet(cities);
    }

    /** Country, province and city joined with bullets, leaving out empty parts and a repeated name. */
    public static String formatCities(Context context, String country, String province, String city) {
        List<String> parts = new ArrayList<String>();
        // A part is skipped when it is empty or exactly equal to a part already kept: ("X", "X",
        // "Y") gives "X • Y". No filter arrays are applied here, unlike buildAddress.
        for (String part : new String[]{country, province, city}) {
            if (!TextUtils.isEmpty(part) && !parts.contains(part)) {
                parts.add(part);
            }
        }
        return joinWithBullet(parts.toArray(new String[parts.size()]));
    }

    // Dates and times, the trip-changed flag, and opening the photo, web page and share screens.

    /** The date as yyyy.MM.dd. */
    public static String formatDate(long dateMillis) {
        // Calls formatDotDate, so the date is in the default time zone.
        return formatDotDate(dateMillis);
    }

    /**
     * Calendar days from the day of anotherMillis to the day of oneMillis, in the default time
     * zone: 0 on the same day, 1 on the next day.
     */
    public static int daysBetween(long oneMillis, long anotherMillis) {
        Calendar one = Calendar.getInstance();
        one.setTimeInMillis(oneMillis);
        Calendar another = Calendar.getInstance();
        another.setTimeInMillis(anotherMillis);
        // Each local calendar date is turned into UTC midnight by Date.UTC, which takes the year
        // minus 1900 and a zero-based month. Both values are then a whole number of days apart, so
        // the division is exact even across a daylight-saving change. 23:00 one day and 01:00 the
        // next give 1, and an earlier oneMillis gives a negative count.
        long oneDay = Date.UTC(one.get(Calendar.YEAR) - 1900, one.get(Calendar.MONTH), one.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long anotherDay = Date.UTC(another.get(Calendar.YEAR) - 1900, another.get(Calendar.MONTH), another.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return (int) ((oneDay - anotherDay) / (24L * 3600 * 1000));
    }

    /** The time written in the pattern, read in the time zone (the default one when null). */
    public static long parseTime(String dateTime, String timeZoneId, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        if (!TextUtils.isEmpty(timeZoneId)) {
            dateFormat.setTimeZone(java.util.TimeZone.getTimeZone(timeZoneId));
        }
        try {
            // Unlike the two-argument parseTime, a ParseException returns 0 without printing a
            // trace.
            return dateFormat.parse(dateTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Whether a trip opened for editing was changed (a way point saved to the server), so the
     * screen that opened the editor reloads it.
     */
    public static void setTripChanged(Context context, boolean changed) {
        // commit() writes to disk synchronously before returning, so a later isTripChanged call
        // reads the new value.
        context.getSharedPreferences("application", Context.MODE_PRIVATE).edit().putBoolean("trip_changed", changed).commit();
    }

    /** Reading the flag clears it, so each editing session starts unchanged. */
    public static boolean isTripChanged(Context context) {
        boolean changed = context.getSharedPreferences("application", Context.MODE_PRIVATE).getBoolean("trip_changed", false);
        // The flag is cleared only after it has been read, so a second call returns false until
        // setTripChanged(true) runs again.
        setTripChanged(context, false);
        return changed;
    }

    /** Shows a photo file of this phone full screen. */
    public static void showLocalPhoto(Context context, String path) {
        Intent intent = new Intent(context, ShowPhotoActivity.class);
        intent.putExtra("url", path);
        // Same screen and "url" extra as showPhoto, with local=true marking the value as a file
        // path.
        intent.putExtra("local", true);
        context.startActivity(intent);
    }

    /** Opens the page in the app's web page screen. */
    public static void openWebView(Activity activity, String url, boolean loadJs) {
        Intent intent = new Intent(activity, com.oblarel.view.WebViewActivity.class);
        intent.putExtra("url", url);
        // loadJs is passed through unchanged under the "isLoadJS" extra.
        intent.putExtra("isLoadJS", loadJs);
        activity.startActivity(intent);
    }

    /** Offers the app's share text to the social networks. */
    public static void share(Activity activity) {
        Intent intent = new Intent(activity, com.oblarel.view.ChooseSnsTypeDialogActivity.class);
        intent.putExtra("text", activity.getString(R.string.share_content_to_sina));
        // The text comes from the share_content_to_sina string resource, and the type extra is the
        // fixed value 5.
        intent.putExtra("type", 5);
        activity.startActivity(intent);
    }
}
