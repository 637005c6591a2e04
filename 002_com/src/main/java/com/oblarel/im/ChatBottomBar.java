/*
 * A chat input bar. It inflates one of two layouts by user role, shows the user's avatar, and
 * turns taps on the send, photo, camera, location and more-types controls into events posted on
 * the shared RxBus. Each event carries the view's tag. ChatBottomBar$$ViewBinder routes the edit
 * text's clicks, focus and text changes into editTextClick, onFocusChange and onTextChanged, and
 * the handlers switch between the soft keyboard and the moreSendType panel. Switches made through
 * showKeyboard or showMoreSendTypes also post an event with code 4.
 */
package com.oblarel.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.base.RxBus;
import com.oblarel.im.event.InputBottomBarEvent;
import com.oblarel.im.event.InputBottomBarTextEvent;
import com.oblarel.utility.PrefUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.CircleGifDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;

import java.lang.reflect.Field;

public class ChatBottomBar extends LinearLayout {

    @Bind(R.id.edtInput)
    protected EditText edtInput;

    @Bind(R.id.select_more_type)
    protected LinearLayout moreSendType;

    @Bind(R.id.cg_header)
    protected CircleGifDraweeView cg_header;

    @Bind(R.id.iv_send)
    protected ImageView iv_send;


    private RxBus rxBus;
    private InputMethodManager inputMethodManager;

    public ChatBottomBar(Context context) {
        super(context);
        initView(context);
    }

    public ChatBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        // Role 2 inflates im_hunter_chat_input_bottom_bar_layout and any other role inflates
        // im_chat_input_bottom_bar_layout. Both layouts must contain every id the binder requires,
        // or bind throws.
        if (PrefUtils.getUserRole(context) == 2) {
            View.inflate(context, R.layout.im_hunter_chat_input_bottom_bar_layout, this);
        } else {
            View.inflate(context, R.layout.im_chat_input_bottom_bar_layout, this);
        }

        // Binding has to follow the inflate, because the views only exist once the layout is
        // attached to this bar.
        ButterKnife.bind(this);
        // 设置用户头像
        UserCenter userCenter = UserCenter.getInstance(getContext());
        // With no user or an empty avatar URL, the header keeps whatever the layout gives it.
        if (userCenter.getUser() != null) {
            String avatarUrl = userCenter.getUser().avatar;
            if (!TextUtils.isEmpty(avatarUrl)) {
                FrescoManager.load(avatarUrl)
                        .placeholder(R.drawable.avatar).into(cg_header);
            }
        }

        rxBus = RxBus.getInstance();
        inputMethodManager = (InputMethodManager) getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // The role check is repeated to pick the send icon (role 2 only) and the cursor drawable.
        // The cursor is set by writing TextView's private mCursorDrawableRes field through
        // reflection. If the field is absent or inaccessible, the exception is swallowed and the
        // default cursor stays.
        if (PrefUtils.getUserRole(context) == 2) {
            iv_send.setImageResource(R.drawable.im_send_hunter);
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(edtInput, R.drawable.im_message_cursor_hunter);
            } catch (Exception ignored) {
            }
        } else {
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(edtInput, R.drawable.im_message_cursor_client);
            } catch (Exception ignored) {
            }
        }
    }

    @OnClick(R.id.iv_send)
    public void sendMessage(View view) {
        // Empty text returns early. When offline, a toast is shown and the text is left in place,
        // because clearing happens only after both checks.
        String text = VdsAgent.trackEditTextSilent(edtInput).toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (!Utility.isNetworkConnected(getContext())) {
            Utility.showToast(getContext(), R.string.http_error_netfailed);
            return;
        }

        // Clearing the field fires onTextChanged with an empty sequence, which swaps the send icon
        // back to the avatar.
        edtInput.setText("");

        // The event with code 3 is built only when the bus has observers. Without observers, the
        // text has already been cleared and is not sent anywhere.
        if (rxBus.hasObservers()) {
            rxBus.send(new InputBottomBarTextEvent(3, text, getTag()));
        }
    }

    /**
     * Like the camera and location handlers, this does nothing but toast while offline. Otherwise
     * it posts an InputBottomBarEvent whose code identifies the tool: 0 here, 1 for the camera and
     * 2 for location.
     */
    @OnClick(R.id.iv_chat_tool_photo)
    public void chatToolPhotoClick(View view) {
        if (!Utility.isNetworkConnected(getContext())) {
            Utility.showToast(getContext(), R.string.http_error_netfailed);
            return;
        }

        if (rxBus.hasObservers()) {
            rxBus.send(new InputBottomBarEvent(0, getTag()));
        }
    }

    @OnClick(R.id.iv_chat_tool_camera)
    public void chatToolCameraClick(View view) {
        if (!Utility.isNetworkConnected(getContext())) {
            Utility.showToast(getContext(), R.string.http_error_netfailed);
            return;
        }

        if (rxBus.hasObservers()) {
            rxBus.send(new InputBottomBarEvent(1, getTag()));
        }
    }

    @OnClick(R.id.iv_chat_tool_location)
    public void chatToolLocationClick(View view) {
        if (!Utility.isNetworkConnected(getContext())) {
            Utility.showToast(getContext(), R.string.http_error_netfailed);
            return;
        }

        if (rxBus.hasObservers()) {
            rxBus.send(new InputBottomBarEvent(2, getTag()));
        }
    }

    /**
     * Toggles: a visible panel gives way to the keyboard, and a hidden or gone panel is shown
     * while the keyboard is hidden.
     */
    @OnClick(R.id.rl_moretype)
    public void selectMoreType(View view) {
        if (moreSendType.getVisibility() == VISIBLE) {
            showKeyboard();
        } else {
            showMoreSendTypes();
        }
    }

    /**
     * Example: typing 'a' gives length 1, which hides cg_header and shows iv_send; deleting it
     * back to length 0 reverses that.
     */
    @OnTextChanged(R.id.edtInput)
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            cg_header.setVisibility(VISIBLE);
            iv_send.setVisibility(GONE);
        } else {
            cg_header.setVisibility(GONE);
            iv_send.setVisibility(VISIBLE);
        }
    }

    /**
     * Losing focus does nothing here; hiding is done by showMoreSendTypes and
     * hideInputAndMoreTypes.
     */
    @OnFocusChange(R.id.edtInput)
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            showKeyboard();
        }
    }


    @OnClick(R.id.edtInput)
    public void editTextClick(View view) {
        showKeyboard();
    }

    /**
     * The keyboard is hidden at once, while the panel appears 100 ms later through postDelayed.
     * Focus is cleared first, so the resulting focus change reports false and does not call
     * showKeyboard.
     */
    private void showMoreSendTypes() {
        edtInput.clearFocus();
        moreSendType.postDelayed(new Runnable() {
            @Override
            public void run() {
                moreSendType.setVisibility(VISIBLE);
            }
        }, 100);
        inputMethodManager.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
        sendInputState();
    }

    /**
     * Mirror of showMoreSendTypes: focus and keyboard are shown now, and the panel is hidden 100
     * ms later. If the field was unfocused, requestFocus also fires onFocusChange, which calls
     * this method again.
     */
    private void showKeyboard() {
        edtInput.requestFocus();
        moreSendType.postDelayed(new Runnable() {
            @Override
            public void run() {
                moreSendType.setVisibility(GONE);
            }
        }, 100);
        inputMethodManager.showSoftInput(edtInput, InputMethodManager.SHOW_IMPLICIT);

        sendInputState();
    }

    /**
     * Unlike the two private switches, this hides the panel immediately and posts no state event.
     * ChatFragment calls it on upward scrolls, on taps on its main view and from hideInputPanel.
     */
    public void hideInputAndMoreTypes() {
        edtInput.clearFocus();
        moreSendType.setVisibility(GONE);
        inputMethodManager.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
    }

    //发送键盘状态
    private void sendInputState() {
        // The event holds only code 4 and the tag, not which of the keyboard or the panel is now
        // showing.
        if (this.rxBus.hasObservers()) {
            this.rxBus.send(new InputBottomBarEvent(4, getTag()));
        }
    }
}
