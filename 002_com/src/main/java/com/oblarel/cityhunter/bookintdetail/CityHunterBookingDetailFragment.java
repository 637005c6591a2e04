/*
 * Shows one order's details in a scrolling list and drives every action on that order through a
 * shared popup dialog. The arguments carry the order id and the guest's name, avatar and product
 * title. onViewCreated builds the list and the popup, then asks BookingDetailPresenter to load the
 * order; the results come back through the IBookingDetailView callbacks such as showBookingInfo,
 * showOrderUpdate and showEditTravelAlertMsg. The loaded order is kept in orderInfo, which the
 * list adapter reads back through getOrderInfo and which most click handlers dereference, so they
 * assume a load has already succeeded. Clicks from the popup and from the list rows all land in
 * onClick, which rewrites the popup's title, message and visible buttons and sends operation codes
 * to the presenter; status changes and reschedule replies go up to the host activity through
 * OnBookingOperatorListener.
 */
package com.oblarel.cityhunter.bookintdetail;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.cityhunter.CityHunterHunterFragmentActivity;
import com.oblarel.cityhunter.evaluate.CityHunterEvaluateContentActivity;
import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.EvaluateStatus;
import com.oblarel.net.bean.NetAppDocument;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterOrderInfo;
import com.oblarel.net.bean.NetOrderStatus;
import com.oblarel.net.bean.NetPostReturn;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.OblaRelActivity;
import com.oblarel.view.MainActivity;
import com.oblarel.view.UserInfoActivity;
import com.oblarel.view.controller.OpenActivityForResultHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

    /**
     * The fragment itself fills several callback roles: click listener, avatar binder, order-info
     * source for the adapter, and view for the presenter. Its fields therefore hold both the list
     * state and the views of the popup dialog.
     */
    @Instrumented
    public class CityHunterBookingDetailFragment extends Fragment implements View.OnClickListener,
    CityHunterBookingDetailAdapter.AvatarImageBinder, CityHunterBookingDetailAdapter.ViewHolderCreator.IOrderInfo,
    CityHunterBookingDetailViewHolders.OrderInfoHolder.OrderInfoData, IBookingDetailView {
    /**
     * Views inside dialogView, found once in onViewCreated. Each flow sets the title and message
     * and makes only its own buttons visible, after hideAllButtons has cleared the buttons left
     * from the previous step.
     */
    private RelativeLayout dialogBackground;
    private TextView dialogTitle;
    private TextView dialogMessage;
    private RelativeLayout dialogContent;
    private TextView acceptButton;
    private TextView rejectButton;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView confirmUnExperienceButton;
    private TextView cancelUnExperienceButton;
    private TextView completeButton;
    private TextView contactGuestButton;
    private TextView evaluateGuestButton;
    private TextView modifyButton;
    private TextView validationButton;
    private TextView changeDateButton;

    /**
     * Content of dialogPopup. It is inflated without a parent so that it can be placed into the
     * PopupWindow, and it is reused for every dialog the fragment shows.
     */
    private View dialogView;
    /**
     * Created lazily by showDialog on first use and kept for the life of the fragment.
     */
    PopupWindow dialogPopup;

    private RelativeLayout titleBar;
    private ImageView backButton;
    private RecyclerView bookingInfoList;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton messageFab;

    /**
     * itemTypeManager and viewHolderCreator are built in createAdapter. itemTypeManager is kept in
     * a field because showBookingInfo switches its reschedule mode before refreshing the list.
     */
    private CityHunterBookingDetailAdapter bookingAdapter;
    private CityHunterBookingDetailAdapter.BookingDetailListItemTypeManager itemTypeManager;
    private CityHunterBookingDetailAdapter.ViewHolderCreatorImpl viewHolderCreator;
    /**
     * Set in onAttach from the host activity and cleared in onDetach, so every use checks it for
     * null first.
     */
    OnBookingOperatorListener operatorListener;
    BookingDetailPresenter presenter;

    /**
     * The last full load response. orderInfo is its data payload, and showOrderUpdate and
     * updateOrderStatus patch that payload in place instead of reloading it.
     */
    private NetCityHunterBase<NetCityHunterOrderInfo> orderInfoResponse;
    private NetCityHunterOrderInfo orderInfo;
    /**
     * Written by the date picker in yyyy-MM-dd form and read when tvValidation is tapped.
     * sameDateSelected is true when the picked day equals the current travel date, and in that
     * case nothing is submitted.
     */
    private String editedTravelDate;
    private boolean sameDateSelected;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private long orderId;

    /**
     * Handed over by bindAvatar when the list row holding the avatar binds. It is null until then,
     * which the scroll listener checks before resizing it.
     */
    private SimpleDraweeView avatarView;

    private TextView titleText;
    /**
     * True while the client has a pending reschedule request. In that mode the title bar stays
     * opaque and the scroll animation is skipped.
     */
    private boolean confirmRescheduleMode;
    /**
     * Both animators are driven by the scroll offset, not by time; see the duration setup in
     * onViewCreated.
     */
    private ValueAnimator titleColorAnimator;
    private ValueAnimator avatarSizeAnimator;

    /* guest and product info passed in the arguments */
    private String guestName;
    private String productName;
    private String guestAvatar;

    /**
     * Packs the arguments that onCreate reads back, so the bundle keys in both methods must match.
     */
    public static CityHunterBookingDetailFragment newInstance(long orderId, String userName,
                                                              String userAvatar, String productName) {
        CityHunterBookingDetailFragment fragment = new CityHunterBookingDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("order_id", orderId);
        bundle.putString("guest_name", userName);
        bundle.putString("guest_avatar", userAvatar);
        bundle.putString("product_name", productName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, orderId stays 0 and the three strings stay null.
        if (getArguments() != null) {
            orderId = getArguments().getLong("order_id");
            guestName = getArguments().getString("guest_name");
            guestAvatar = getArguments().getString("guest_avatar");
            productName = getArguments().getString("product_name");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The presenter is created here, before onViewCreated uses it to start the load. It gets
        // this fragment as its view and a new NetCityHunterManager bound to the activity.
        presenter = new BookingDetailPresenter(this, new NetCityHunterManager(getActivity()));
        View view = inflater.inflate(R.layout.cityhunter_hunter_confirm_booking_detail, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnBookingOperatorListener. Any other activity fails
            // at attach time with a ClassCastException rather than at the first callback.
            operatorListener = (OnBookingOperatorListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnConfirmBookingFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach, such as the delayed reschedule result,
        // see null and skip the host call.
        operatorListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (RelativeLayout) view.findViewById(R.id.rlTitle);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        backButton = (ImageView) view.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        bookingInfoList = (RecyclerView) view.findViewById(R.id.rvBookingInfo);
        bookingInfoList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bookingInfoList.setLayoutManager(layoutManager);
        // createAdapter also fills itemTypeManager and viewHolderCreator, so it has to run before
        // showBookingInfo can use them.
        bookingAdapter = createAdapter();
        bookingInfoList.setAdapter(bookingAdapter);

        // The popup content is inflated here with its own buttons. All buttons share this fragment
        // as their listener and are told apart by id in onClick.
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.cityhunter_hunter_booking_detail_dialog, null);
        dialogBackground = (RelativeLayout) dialogView.findViewById(R.id.rlBackground);
        dialogContent = (RelativeLayout) dialogView.findViewById(R.id.rlContent);
        dialogTitle = (TextView) dialogView.findViewById(R.id.tvDialogTitle);
        dialogMessage = (TextView) dialogView.findViewById(R.id.tvDialogContent);
        acceptButton = (TextView) dialogView.findViewById(R.id.tvAccept);
        rejectButton = (TextView) dialogView.findViewById(R.id.tvReject);
        confirmButton = (TextView) dialogView.findViewById(R.id.tvConfirm);
        confirmUnExperienceButton = (TextView) dialogView.findViewById(R.id.tvConfirmUnExperience);
        cancelUnExperienceButton = (TextView) dialogView.findViewById(R.id.tvCancelUnExperience);
        completeButton = (TextView) dialogView.findViewById(R.id.tvComplete);
        contactGuestButton = (TextView) dialogView.findViewById(R.id.tvContactGuest);
        evaluateGuestButton = (TextView) dialogView.findViewById(R.id.tvEvaluateGuest);
        cancelButton = (TextView) dialogView.findViewById(R.id.tvCancel);
        modifyButton = (TextView) dialogView.findViewById(R.id.tvModify);
        validationButton = (TextView) dialogView.findViewById(R.id.tvValidation);
        changeDateButton = (TextView) dialogView.findViewById(R.id.tvChangeDate);

        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        confirmUnExperienceButton.setOnClickListener(this);
        cancelUnExperienceButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        contactGuestButton.setOnClickListener(this);
        evaluateGuestButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        validationButton.setOnClickListener(this);
        changeDateButton.setOnClickListener(this);
        // Both the full-screen background and the content box get this listener. A tap on the
        // background reaches the rlBackground case and closes the popup. The content's id has no
        // case in onClick, so a tap inside the box is consumed without closing it.
        dialogBackground.setOnClickListener(this);
        dialogContent.setOnClickListener(this);

        messageFab = (FloatingActionButton) view.findViewById(R.id.fabMessage);
        messageFab.setOnClickListener(this);

        /* titlebar alpha and toolbar avatar size animation */
        titleColorAnimator = HunterScrollView.createArgbAnimator(
                getActivity().getResources().getColor(R.color.chh_accent_transparent),
                getActivity().getResources().getColor(R.color.chh_accent)
        );
        // Runs from 0 to 68dp in pixels. The scroll listener subtracts this value from 68dp, so
        // the avatar shrinks from full size down to zero.
        avatarSizeAnimator = HunterScrollView.createFloatAnimator(
                0, DisplayUtils.dpToPx(getActivity(), 68.0F)
        );
        // The duration is 135dp converted to pixels, and the play time below is set from the
        // scroll offset in pixels, so both animations reach their end once the header has scrolled
        // 135dp. For example, at a density of 2 the duration is 270; a header top of -135 puts
        // both animations halfway.
        titleColorAnimator.setDuration(DisplayUtils.dpToPx(getActivity(), 135.0F));
        avatarSizeAnimator.setDuration(DisplayUtils.dpToPx(getActivity(), 135.0F));
        bookingInfoList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // In reschedule mode showBookingInfo has already fixed the title bar as opaque, so
                // scrolling must not change it.
                if (confirmRescheduleMode) {
                    return;
                }
                // Position 0 is the header row. Once it has scrolled out of view,
                // findViewByPosition returns null and the full duration is used, which gives an
                // opaque title bar and an avatar of size zero.
                View headChild = layoutManager.findViewByPosition(0);
                titleColorAnimator.setCurrentPlayTime(headChild == null ? DisplayUtils.dpToPx(getActivity(), 135.0F) :
                        Math.abs(headChild.getTop()));
                avatarSizeAnimator.setCurrentPlayTime(headChild == null ? DisplayUtils.dpToPx(getActivity(), 135.0F) :
                        Math.abs(headChild.getTop()));
                titleBar.setBackgroundColor((int) titleColorAnimator.getAnimatedValue());
                if (avatarView != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
                    // Size is 68dp minus the animated value. With the header scrolled half of
                    // 135dp, the value is about 34dp, so the avatar is drawn about 34dp wide and
                    // high.
                    lp.width = DisplayUtils.dpToPx(getActivity(), 68.0F) - (int) avatarSizeAnimator.getAnimatedValue();
                    lp.height = DisplayUtils.dpToPx(getActivity(), 68.0F) - (int) avatarSizeAnimator.getAnimatedValue();
                    avatarView.setLayoutParams(lp);
                    avatarView.invalidate();
                }
            }
        });

        // The load is started last, after the list, the popup and the listeners exist, because its
        // result callback writes to all of them.
        presenter.loadBookingInfo(orderId);
    }

    @Override
    public NetCityHunterOrderInfo getOrderInfo() {
        return orderInfo;
    }

    private CityHunterBookingDetailAdapter createAdapter() {
        // The type manager and the holder creator both receive this fragment, which serves as
        // order-info source, avatar binder, click listener and order data for the rows.
        itemTypeManager = new CityHunterBookingDetailAdapter.BookingDetailListItemTypeManager(this);
        viewHolderCreator = new CityHunterBookingDetailAdapter.ViewHolderCreatorImpl(
                this, itemTypeManager, this, this,
                this, this, this, this
        );
        return new CityHunterBookingDetailAdapter(itemTypeManager, viewHolderCreator);
    }

    @Override
    public void showBookingInfo(NetCityHunterBase<NetCityHunterOrderInfo> orderInfo) {
        // A network result can arrive after the fragment has left its activity. Such results are
        // dropped, and the other presenter callbacks begin with the same check.
        if (getActivity() == null || isDetached()) {
            return;
        }
        orderInfoResponse = orderInfo;
        if (this.orderInfoResponse != null) {
            // Status 0 means success. Any other status shows the server message as a toast. A null
            // response falls through to hideLoading, which shows the network-error toast.
            if (this.orderInfoResponse.status == 0) {
                messageFab.setVisibility(View.VISIBLE);
                this.orderInfo = this.orderInfoResponse.data;
                // Reschedule mode is entered only when rescheduleDev exists, its status is
                // "pending" and it was requested by "client".
                if (this.orderInfo != null && this.orderInfo.rescheduleDev != null
                        && "pending".equals(this.orderInfo.rescheduleDev.status)
                        && "client".equals(this.orderInfo.rescheduleDev.user)) {
                    confirmRescheduleMode = true;
                    // The type manager is given the new mode before notifyDataSetChanged, so the
                    // rows are rebuilt with the matching item types.
                    itemTypeManager.setConfirmRescheduleMode(confirmRescheduleMode);
                    titleBar.setBackgroundResource(R.color.chh_accent);
                    titleText.setVisibility(View.VISIBLE); // title visible
                } else {
                    confirmRescheduleMode = false;
                    itemTypeManager.setConfirmRescheduleMode(confirmRescheduleMode);
                    titleBar.setBackgroundResource(R.color.transparent);
                    titleText.setVisibility(View.GONE);
                }
                bookingAdapter.notifyDataSetChanged();
                // When is_send_hunter_message is true, the message button gets a filled accent
                // look; otherwise it gets a white look with a grey icon. Tapping the button resets
                // it to the white look.
                if (this.orderInfo.contact_info.is_send_hunter_message) {
                    messageFab.setRippleColor(getResources().getColor(R.color.chh_accent_light));
                    messageFab.setBackgroundTintList(ColorStateList.valueOf(
                            getResources().getColor(R.color.chh_accent))
                    );
                    messageFab.setImageResource(R.drawable.cityhunter_hunter_msg_icon_white);
                } else {
                    messageFab.setRippleColor(getResources().getColor(R.color.chh_accent));
                    messageFab.setBackgroundTintList(ColorStateList.valueOf(
                            getResources().getColor(R.color.white))
                    );
                    messageFab.setImageResource(R.drawable.btn_fab_msg_gray);
                }
            } else {
                if (getActivity() != null) {
                    Utility.showToastMessage(getActivity().getApplicationContext(), this.orderInfoResponse.message);
                }
            }
        } else {
            hideLoading();
        }
    }

    @Override
    public void showOrderUpdate(NetCityHunterBase<NetCityHunterOrderInfo> orderInfo, int which) {
        if (getActivity() == null || isDetached()) {
            return;
        }
        if (orderInfo != null) {
            if (orderInfo.status == 0) {
                // Patches the local order from a partial reply. contact_info, certificate_info
                // (when not empty) and no_show are kept when the reply leaves them out.
                // edit_travel_date and refuse_message are copied unconditionally, so a null in the
                // reply clears them.
                this.orderInfo.status = orderInfo.data.status;
                if (orderInfo.data.contact_info != null) {
                    this.orderInfo.contact_info = orderInfo.data.contact_info;
                }
                if (orderInfo.data.certificate_info != null
                        && orderInfo.data.certificate_info.size() > 0) {
                    this.orderInfo.certificate_info = orderInfo.data.certificate_info;
                }
                if (orderInfo.data.no_show != null) {
                    this.orderInfo.no_show = orderInfo.data.no_show;
                }
                if (orderInfo.data.edit_travel_date != null) {
                    this.orderInfo.edit_travel_date = orderInfo.data.edit_travel_date;
                } else {
                    this.orderInfo.edit_travel_date = null;
                }
                if (orderInfo.data.refuse_message != null) {
                    this.orderInfo.refuse_message = orderInfo.data.refuse_message;
                } else {
                    this.orderInfo.refuse_message = null;
                }
                bookingAdapter.notifyDataSetChanged();

                if (operatorListener != null) {
                    // The host is told the new status after every successful operation, including
                    // the -1 reject result.
                    operatorListener.setStatusChange(this.orderInfo.status);
                }

                // The popup still shows the "sending" text set in onClick, and here it is switched
                // to the result. For an accept, the complete button is shown, and the full order
                // is reloaded when no_show is present.
                if (which == 10) {
                    dialogTitle.setText(R.string.tv_accept_success);
                    dialogMessage.setText(getString(R.string.tv_cityunter_accept_success, this.orderInfo.contact_info.username));
                    completeButton.setVisibility(View.VISIBLE);
                    if (this.orderInfo.no_show != null) {
                        presenter.loadBookingInfo(orderId);
                    }
                } else if (which == 11) {
                    dialogTitle.setText(R.string.tv_reject_success);
                    dialogMessage.setText(getString(R.string.tv_cityunter_reject_success, this.orderInfo.contact_info.username));
                    contactGuestButton.setVisibility(View.VISIBLE);
                } else if (which == 16) {
                    dialogTitle.setText(R.string.tv_reject_success);
                    dialogMessage.setText(getString(R.string.tv_cityunter_reject_success, this.orderInfo.contact_info.username));
                    contactGuestButton.setVisibility(View.VISIBLE);
                } else if (which == 30) {
                    // For code 30 the title and message come from the server's alertMsg inside the
                    // new status, and the evaluate button invites rating the guest.
                    dialogTitle.setText(orderInfo.data.status.alertMsg.title);
                    dialogMessage.setText(orderInfo.data.status.alertMsg.content);
                    evaluateGuestButton.setVisibility(View.VISIBLE);
                } else if (which == 20) {
                    // A successful no-show report (20) closes the popup without a result message.
                    dismissDialog();
                }
            } else {
                // On failure with a message, the toast is shown and the confirmation buttons for
                // the same step come back, so the user can send the request again from the popup.
                if (!TextUtils.isEmpty(orderInfo.message)) {
                    Utility.showToastMessage(getActivity(), orderInfo.message);
                    if (which == 10) {
                        dialogTitle.setText(R.string.tv_cityunter_confirm_booking);
                        dialogMessage.setText(getString(R.string.tv_cityunter_if_confirm_order, this.orderInfo.contact_info.username));
                        acceptButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                    } else if (which == 11) {
                        dialogTitle.setText(R.string.tv_cityunter_reject_order);
                        dialogMessage.setText(getString(R.string.tv_cityunter_if_reject_order, this.orderInfo.contact_info.username));
                        rejectButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                    } else if (which == 16) {
                        dialogTitle.setText(R.string.tv_cityunter_reject_order);
                        dialogMessage.setText(getString(R.string.tv_cityunter_if_reject_order, this.orderInfo.contact_info.username));
                        rejectButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                    } else if (which == 30) {
                        // For 30 only the buttons are restored; the title and message from the
                        // confirmation step are left as they were.
                        confirmButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                    } else if (which == 20) {
                        confirmUnExperienceButton.setVisibility(View.VISIBLE);
                        cancelUnExperienceButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void showEditTravelAlertMsg(NetCityHunterBase<List<NetAppDocument>> document) {
        if (getActivity() == null || isDetached()) {
            return;
        }
        if (document != null && document.status == 0) {
            dialogTitle.setText(document.data.get(0).getName());
            if (document.data.get(0).getContent_zh().contains("预祝您")) {
                dialogMessage.setText(document.data.get(0).getContent_zh().replace(" + ", orderInfo.contact_info.username));
                completeButton.setVisibility(View.VISIBLE);

                presenter.loadBookingInfo(orderId);
            } else {
                dialogMessage.setText(document.data.get(0).getContent_zh());
                cancelButton.setVisibility(View.VISIBLE);
                changeDateButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showChangeTravelDateSuccessAlert(NetCityHunterBase<NetPostReturn> orderInfo) {
        if (getActivity() == null || isDetached()) {
            return;
        }
        if (orderInfo != null) {
            if (orderInfo.status == 0) {
                hideAllButtons();
                showDialog();

                presenter.loadEditTravelDate(getString(R.string.dialog_cityhunter_travel_date_success));
            } else {
                // other error, just show the error message
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // A failure only shows the message, and only while the activity is still open.
                    ToastUtils.showToast(getActivity(), orderInfo.message);
                }
            }
        }
    }

    @Override
    public void showRescheduleResult(final boolean accept) {
        // The toast appears first, and the host is called 1000 ms later. The listener is checked
        // at that moment, because the fragment may have detached in between.
        toastMsg(getString(accept ?
                R.string.toast_accept_reschedule_success : R.string.toast_reject_reschedule_success));
        bookingInfoList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (operatorListener != null) {
                    operatorListener.setRescheduleResult(accept);
                }
            }
        }, 1000);
    }

    @Override
    public void hideLoading() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Utility.showToast(getActivity().getApplicationContext(), R.string.toast_error_network);
    }

    @Override
    public void toastMsg(String msg) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Uses the application context, so the toast does not hold the activity.
        Utility.showToastMessage(getActivity().getApplicationContext(), msg);
    }

    @Override
    public void bindAvatar(SimpleDraweeView view) {
        avatarView = view;
    }

    @Override
    public String getUsername() {
        return guestName;
    }

    @Override
    public String getTitle() {
        return productName;
    }

    @Override
    public String getAvatarUrl() {
        return guestAvatar;
    }

    /**
     * Requires orderInfo to be loaded. The rows redraw from the patched status.
     */
    protected void updateOrderStatus(NetOrderStatus status) {
        orderInfo.status = status;
        bookingAdapter.notifyDataSetChanged();
    }


    /**
     * Receives the results of screens opened through OpenActivityForResultHelper: 13 for the
     * evaluation screen and 14 for the reject screen. Results other than RESULT_OK are ignored.
     */
    private OpenActivityForResultHelper.ResultListener resultListener = new OpenActivityForResultHelper.ResultListener() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
                // The evaluation screen may return either a NetOrderStatus parcel or an
                // EvaluateStatus.Status. The latter is converted by copying its code and desc.
                // Either way, the local rows and the host are both updated.
                NetOrderStatus orderStatus = data.getParcelableExtra("key_status");
                EvaluateStatus.Status evaluateStatus = (EvaluateStatus.Status)data.getSerializableExtra("key_order_status");
                if(orderStatus != null){
                    updateOrderStatus(orderStatus);
                    if(operatorListener != null) {
                        operatorListener.setStatusChange(orderStatus);
                    }
                }else if(evaluateStatus != null){
                    NetOrderStatus status = new NetOrderStatus();
                    status.code = evaluateStatus.getCode();
                    status.desc = evaluateStatus.getDesc();

                    updateOrderStatus(status);
                    if(operatorListener != null){
                        operatorListener.setStatusChange(status);
                    }
                }
            } else if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                NetCityHunterBase<NetCityHunterOrderInfo> orderInfo = data
                        .getParcelableExtra("reject_content");
                // The reject screen returns a full order response. It goes through showOrderUpdate
                // with -1, so on success the order is patched and the host notified without
                // touching the popup, and on failure only the toast appears.
                showOrderUpdate(orderInfo, -1);
            }
        }
    };

    private void showDialog() {
        // Created once. Focusable is true so the popup receives key and touch input. It is full
        // screen, with outside touches off, so taps around the box land on rlBackground instead.
        if (dialogPopup == null) {
            dialogPopup = new PopupWindow(dialogView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            dialogPopup.setBackgroundDrawable(new BitmapDrawable());
            dialogPopup.setTouchable(true);
            dialogPopup.setOutsideTouchable(false);
        }
        // Shown centred over the list, through VdsAgent.showAtLocation.
        if (!(dialogPopup instanceof PopupWindow)) {
            dialogPopup.showAtLocation(bookingInfoList, Gravity.CENTER, 0, 0);
        } else {
            VdsAgent.showAtLocation(dialogPopup, bookingInfoList, Gravity.CENTER, 0, 0);
        }
    }

    private void dismissDialog() {
        // Does nothing when the popup was never created or is already closed.
        if (dialogPopup != null && dialogPopup.isShowing()) {
            dialogPopup.dismiss();
        }
    }

    /**
     * Every flow calls this first. The popup view is shared, so buttons from the previous step
     * would otherwise stay visible next to the new ones.
     */
    private void hideAllButtons() {
        acceptButton.setVisibility(View.GONE);
        rejectButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        confirmUnExperienceButton.setVisibility(View.GONE);
        cancelUnExperienceButton.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);
        contactGuestButton.setVisibility(View.GONE);
        evaluateGuestButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        modifyButton.setVisibility(View.GONE);
        validationButton.setVisibility(View.GONE);
        changeDateButton.setVisibility(View.GONE);
    }

    /**
     * Opens the evaluation screen for this order with request code 13; the outcome arrives in
     * resultListener.
     */
    private void openEvaluate(){
        Intent intent = new Intent();
        intent.putExtra("key_order_id", orderId);
        intent.putExtra("key_type", "hunter");
        intent.setClass(getActivity(), CityHunterEvaluateContentActivity.class);

        OpenActivityForResultHelper.getInstance(getActivity()).startActivityForResult2(CityHunterBookingDetailFragment.this,
                13, intent, resultListener);
    }

    /**
     * Needs a loaded order, since the chat partner and product come from orderInfo.
     */
    private void openChat(){
        OblaRelChatActivity.startChatWithProduct(getActivity(),
                orderInfo.contact_info.userid, orderInfo.contact_info.username,
                orderInfo.order_info.product_id, "");
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        // Reports the click to VdsAgent before dispatching.
        VdsAgent.onClick(this, v);
        // Ids not wired in onViewCreated, such as btnAccept, ivGuestAvatar, the product rows and
        // the reschedule buttons, belong to views in the list rows built by the adapter pieces
        // that received this fragment.
        switch (v.getId()) {
            case R.id.tvContactGuest:
                dismissDialog();
                openChat();
                break;
            case R.id.tvEvaluateGuest:
                dismissDialog();
                openEvaluate();
                break;
            case R.id.btnComplete:
                TCAgent.onEvent(getActivity(), getString(R.string.talking_data_cityhunter_hunter_booking_detail), getString(R.string.talking_data_cityhunter_hunter_booking_detail_button));

                dialogTitle.setText(R.string.dialog_cityhunter_experienced_title);
                // Today's date is formatted like travel_date. If they are equal, the status's
                // confirmContent is shown; otherwise diffTimeConfirmContent is shown. tvConfirm
                // then sends code 30.
                if (Utility.formatWithPattern(System.currentTimeMillis(), "yyyy-MM-dd").equals(orderInfo.order_info.travel_date)) {
                    dialogMessage.setText(orderInfo.status.confirmContent);
                } else {
                    dialogMessage.setText(orderInfo.status.diffTimeConfirmContent);
                }
                hideAllButtons();
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                showDialog();
                break;
            case R.id.btnEvaluate:
                TCAgent.onEvent(getActivity(), getString(R.string.talking_data_cityhunter_hunter_booking_detail), getString(R.string.talking_data_cityhunter_hunter_booking_detail_button));
                openEvaluate();
                break;
            case R.id.ivBack:
                // These static flags tell whether the app's other screens are running. When
                // neither is set, back opens MainActivity in a new task and finishes this screen
                // instead of leaving the app.
                if (!OblaRelActivity.active && !CityHunterHunterFragmentActivity.isRunning) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.ivGuestAvatar:
                TCAgent.onEvent(getActivity(), getString(R.string.talking_data_cityhunter_hunter_booking_detail), getString(R.string.talking_data_cityhunter_hunter_booking_detail_userinfo));
                // The profile opens only when certificate_info is present, and it is keyed by the
                // guest's user id.
                if (orderInfo != null && orderInfo.certificate_info != null) {
                    UserInfoActivity.startForUser(getActivity(), orderInfo.contact_info.userid);
                }
                break;
            case R.id.fabMessage:
                TCAgent.onEvent(getActivity(), getString(R.string.talking_data_cityhunter_hunter_booking_detail), getString(R.string.talking_data_cityhunter_hunter_booking_detail_contact_user));
                // Resets the button to its no-unread look before the chat opens.
                messageFab.setRippleColor(getResources().getColor(R.color.chh_accent));
                messageFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                messageFab.setImageResource(R.drawable.btn_fab_msg_gray);
                openChat();
                break;
            case R.id.btnAccept:
                TCAgent.onEvent(getActivity(), getString(R.string.talking_data_cityhunter_hunter_booking_detail), getString(R.string.talking_data_cityhunter_hunter_booking_detail_button));
                // Only opens the confirmation popup; the request is sent when tvAccept is tapped.
                dialogTitle.setText(R.string.tv_cityunter_confirm_booking);
                dialogMessage.setText(getString(R.string.tv_cityunter_if_confirm_order, orderInfo.contact_info.username));
                hideAllButtons();
                acceptButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                showDialog();
                break;
            case R.id.btnReject:
                TCAgent.onEvent(getActivity(), getString(R.string.talking_data_cityhunter_hunter_booking_detail), getString(R.string.talking_data_cityhunter_hunter_booking_detail_button));
                // The reject reason is collected in CityHunterRejectActivity with request code 14,
                // and resultListener handles the reply.
                Intent intent = new Intent();
                intent.putExtra("order_id", orderId);
                intent.putExtra("user_id", orderInfo.contact_info.userid);
                intent.putExtra("user_name", orderInfo.contact_info.username);
                intent.putExtra("product_id", orderInfo.order_info.product_id);
                intent.setClass(getActivity(), CityHunterRejectActivity.class);
                OpenActivityForResultHelper.getInstance(getActivity()).startActivityForResult2(CityHunterBookingDetailFragment.this,
                        14, intent, resultListener);
                break;
            case R.id.btnUnExperience:
                dialogTitle.setText(R.string.dialog_cityhunter_unexperienced_title);
                // The text comes from no_show.description. tvConfirmUnExperience sends code 20,
                // and tvCancelUnExperience leads into changing the travel date.
                dialogMessage.setText(orderInfo.no_show.description);
                hideAllButtons();
                confirmUnExperienceButton.setVisibility(View.VISIBLE);
                cancelUnExperienceButton.setVisibility(View.VISIBLE);
                showDialog();
                break;
            case R.id.tvReject:
                // The message switches to a sending notice and the buttons hide while the request
                // runs. showOrderUpdate fills in the outcome or restores the buttons.
                dialogMessage.setText(getString(R.string.tv_cityunter_sending_reject, orderInfo.contact_info.username));
                hideAllButtons();
                presenter.operateOrder(orderId, 11);

                break;
            case R.id.tvAccept:
                dialogMessage.setText(R.string.tv_cityunter_sending_accept);
                hideAllButtons();
                presenter.operateOrder(orderId, 10);

                break;
            case R.id.tvConfirm:
                // tvConfirm serves three flows, told apart by its label and by the popup title. A
                // date-confirm label reopens the date picker, a travel-date-success title just
                // closes the popup, and anything else submits code 30.
                if (confirmButton.getText().toString().equals(getString(R.string.dialog_cityhunter_travel_date_confirm))) {
                    dismissDialog();
                    showDatePicker(orderInfo.order_info.travel_date);
                } else if (dialogTitle.getText().toString()
                        .equals(getString(R.string.dialog_cityhunter_travel_date_success))) {
                    dismissDialog();
                } else {
                    hideAllButtons();
                    presenter.operateOrder(orderId, 30);
                }
                break;
            case R.id.tvCancel:
                dismissDialog();
                break;
            case R.id.tvComplete:
                dismissDialog();
                bookingAdapter.notifyDataSetChanged();
                break;
            case R.id.tvChangeDate:
                dismissDialog();
                // The picker starts at the current travel date.
                showDatePicker(orderInfo.order_info.travel_date);
                break;
            case R.id.tvConfirmUnExperience:
                hideAllButtons();
                presenter.operateOrder(orderId, 20);
                break;
            case R.id.tvCancelUnExperience:
                hideAllButtons();
                // When travel_date_editable is set, cancelling the no-show report offers a date
                // change instead. The change notice is requested by its Chinese document title,
                // and showEditTravelAlertMsg fills the popup. Otherwise a tip says the limit of
                // two date changes has been reached.
                if (orderInfo.travel_date_editable) {
                    cancelButton.setVisibility(View.VISIBLE);
                    presenter.loadEditTravelDate("猎人更改活动时间须知");
                } else {
                    dialogTitle.setText("提示");
                    dialogMessage.setText("您已超出可2次更改活动时间的上限了");
                    completeButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tvModify:
                dismissDialog();
                // Reopens the picker so the user can choose another day.
                showDatePicker(orderInfo.order_info.travel_date);
                break;
            case R.id.tvValidation:
                dismissDialog();
                // The validation button is also shown under the same-day warning. There
                // sameDateSelected is true, so the tap only closes the popup.
                if (!sameDateSelected) {
                    presenter.changeTravelDate(orderId, editedTravelDate);
                }
                break;
            case R.id.tvProductDateKey:
            case R.id.tvProductDateValue:
                hideAllButtons();
                // Tapping the date row does nothing when edit_travel_date is null. Otherwise the
                // popup opens with no buttons and is filled according to isEditable, as in the
                // no-show cancel path.
                if (orderInfo.edit_travel_date != null) {
                    showDialog();
                    if (orderInfo.edit_travel_date.isEditable()) {
                        cancelButton.setVisibility(View.VISIBLE);
                        presenter.loadEditTravelDate("猎人更改活动时间须知");
                    } else {
                        dialogTitle.setText("提示");
                        dialogMessage.setText("您已超出可2次更改活动时间的上限了");
                        completeButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.tvGuestTelKey:
            case R.id.tvGuestTelValue:
                // Empty numbers and numbers with any non-digit character are ignored. The pattern
                // also matches an empty string, but the check above has already returned for that
                // case.
                if (TextUtils.isEmpty(orderInfo.contact_info.mobile_phone)) {
                    return;
                }
                // 判断是否为数字
                Pattern pattern = Pattern.compile("^[0-9]*$");
                if (!pattern.matcher(orderInfo.contact_info.mobile_phone).matches()) {
                    return;
                }
                // List item 0 dials the number with ACTION_CALL, and item 1 opens an SMS composer
                // through smsto.
                new AlertDialog.Builder(getActivity())
                        .setItems(R.array.picker_contact,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        VdsAgent.onClick(this, dialog, which);
                                        switch (which) {
                                            case 0:
                                                Intent intent = new Intent(
                                                        Intent.ACTION_CALL,
                                                        Uri.parse("tel:"
                                                                + orderInfo.contact_info.mobile_phone));
                                                startActivity(intent);
                                                break;
                                            case 1:
                                                Intent senderIntent = new Intent(
                                                        Intent.ACTION_SENDTO,
                                                        Uri.parse("smsto:"
                                                                + orderInfo.contact_info.mobile_phone));
                                                startActivity(senderIntent);
                                                break;
                                        }
                                    }

                                }).show();
                break;
            case R.id.tvProductPriceValue:
                // With a discount_count of 0 no dialog opens, so the division by discount_count
                // below never sees zero.
                if (orderInfo.order_info.discount_count == 0) {
                    break;
                }
                final AlertDialog alertDialog = new AlertDialog.Builder(
                        getActivity(), R.style.OblaRelHunterAlerDialogStyle)
                        .setView(R.layout.cityhunter_hunter_booking_detail_discount_dialog)
                        .create();
                // The dialog is shown before its views are looked up, because AlertDialog installs
                // the setView layout only while it is being shown; looked up earlier, the views
                // would not be found.
                alertDialog.show();
                TextView normalPriceText = (TextView) alertDialog
                        .findViewById(R.id.tvNormalPrice);
                TextView discountPriceNameText = (TextView) alertDialog
                        .findViewById(R.id.tvDiscountPriceName);
                TextView discountPriceText = (TextView) alertDialog
                        .findViewById(R.id.tvDiscountPrice);
                TextView totalPriceText = (TextView) alertDialog
                        .findViewById(R.id.tvTotalPrice);

                TextView confirmText = (TextView) alertDialog
                        .findViewById(R.id.tvConfirm);

                // Per-person price is total_price divided by travel_people. For example, 300 over
                // 3 people formats as "100". The discount line likewise divides discount_price by
                // discount_count, and the total is total_price minus discount_price, so 300 minus
                // 50 shows "250".
                normalPriceText.setText(getString(
                                R.string.tv_cityhunter_hunter_normal_price_value,
                                new Object[]{
                                        formatPrice(orderInfo.order_info.total_price
                                                / (double) orderInfo.order_info.travel_people),
                                        "" + orderInfo.order_info.travel_people
                                }
                        )
                );
                discountPriceNameText.setText(getString(
                                R.string.tv_cityhunter_hunter_discount_name,
                                new Object[]{Integer.valueOf(orderInfo.order_info.discount)}
                        )
                );
                discountPriceText.setText(getString(
                                R.string.tv_cityhunter_hunter_discount_price_value,
                                new Object[]{
                                        formatPrice(orderInfo.order_info.discount_price
                                                / (double) orderInfo.order_info.discount_count),
                                        "" + orderInfo.order_info.discount_count
                                }
                        )
                );
                totalPriceText.setText(
                        formatPrice(orderInfo.order_info.total_price
                                - orderInfo.order_info.discount_price)
                );

                // The confirm text only closes this discount dialog.
                confirmText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.rlBackground:
                dismissDialog();
                break;
            case R.id.tvRejectReschedule:
                presenter.replyReschedule(orderId, false);
                break;
            case R.id.tvAcceptReschedule:
                presenter.replyReschedule(orderId, true);
                break;
        }
    }

    /**
     * Display DatePickerDialog.
     */
    private void showDatePicker(String time) {
        // time must be in yyyy-MM-dd form; a value with fewer than three parts or non-numeric
        // parts throws here.
        String timeStr[] = time.split("-");
        final int yearTag = Integer.parseInt(timeStr[0]);
        final int monthTag = Integer.parseInt(timeStr[1]);
        final int dayTag = Integer.parseInt(timeStr[2]);
        // DatePicker months start at 0, so the stored month is passed in minus one.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                5, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                StringBuilder sb = new StringBuilder();
                // Converts the month back to 1-based and zero-pads month and day. For example,
                // picked month index 2 and day 7 become "-03-07" in editedTravelDate.
                monthOfYear = monthOfYear + 1;
                editedTravelDate = sb.append(year).append("-")
                        .append(monthOfYear < 10 ? "0" + String.valueOf(monthOfYear)
                                : monthOfYear).append("-")
                        .append(dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth)
                                : dayOfMonth).toString();
                dialogTitle.setText(R.string.tv_cityunter_confirm_date);
                // The confirmation text uses unpadded numbers, unlike editedTravelDate.
                dialogMessage.setText("您确定将原体验时间" + yearTag + "." + monthTag + "."
                        + dayTag + "修改为" + year + "." + monthOfYear + "."
                        + dayOfMonth + "吗？");
                hideAllButtons();
                showDialog();
                // Both sides are 1-based here, so picking the original day triggers the warning,
                // and only the validation button, which just closes, is offered.
                if (yearTag == year && monthTag == monthOfYear
                        && dayTag == dayOfMonth) {
                    sameDateSelected = true;
                    dialogTitle.setText("提示");
                    dialogMessage.setText("当前选择时间不能与原体验时间一致哦");
                    validationButton.setVisibility(View.VISIBLE);
                } else {
                    sameDateSelected = false;
                    modifyButton.setVisibility(View.VISIBLE);
                    validationButton.setVisibility(View.VISIBLE);
                }
            }
        }, yearTag, monthTag - 1, dayTag) {
            // Empty, so stopping the dialog runs none of the base class's stop logic; the date is
            // handled only by onDateSet.
            @Override
            protected void onStop() {
            }
        };

        // Today at 00:00:00.000 becomes the earliest selectable day.
        Calendar hourAndMinute = Calendar.getInstance();
        hourAndMinute.set(Calendar.HOUR_OF_DAY,
                hourAndMinute.getMinimum(Calendar.HOUR_OF_DAY));
        hourAndMinute.set(Calendar.MINUTE,
                hourAndMinute.getMinimum(Calendar.MINUTE));
        hourAndMinute.set(Calendar.SECOND,
                hourAndMinute.getMinimum(Calendar.SECOND));
        hourAndMinute.set(Calendar.MILLISECOND,
                hourAndMinute.getMinimum(Calendar.MILLISECOND));

        dialog.getDatePicker().setMinDate(hourAndMinute.getTimeInMillis());

        Calendar latestDate = Calendar.getInstance();
        // The upper bound is built from the travel date's fields with the day reduced by one. If
        // today's midnight is not earlier than it, an expiry toast is shown and the picker never
        // opens.
        latestDate.set(yearTag, monthTag, dayTag - 1);

        if (hourAndMinute.getTimeInMillis() >= latestDate.getTimeInMillis()) {
            Utility.showToastMessage(getActivity(), getString(R.string.expired_alert));
            return;
        }

        // Moved to the bound day's last millisecond, so that day itself stays selectable.
        latestDate.set(Calendar.HOUR_OF_DAY,
                latestDate.getMaximum(Calendar.HOUR_OF_DAY));
        latestDate.set(Calendar.MINUTE,
                latestDate.getMaximum(Calendar.MINUTE));
        latestDate.set(Calendar.SECOND,
                latestDate.getMaximum(Calendar.SECOND));
        latestDate.set(Calendar.MILLISECOND,
                latestDate.getMaximum(Calendar.MILLISECOND));

        dialog.getDatePicker().setMaxDate(latestDate.getTimeInMillis());

        if(dialog instanceof DatePickerDialog){
            // Shown through VdsAgent.showDialog.
            VdsAgent.showDialog(dialog);
        }else{
            dialog.show();
        }
    }

    /**
     * Whole amounts are printed without decimals, and all others with exactly two. For example,
     * 100.0 gives "100", 33.333 gives "33.33" and 0.5 gives "0.50", using DecimalFormat's default
     * half-even rounding.
     */
    public static String formatPrice(double price) {
        if ((int) price == price) {
            return "" + (int) price;
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("######0.00");
            return "" + decimalFormat.format(price);
        }
    }

    /**
     * Implemented by the host activity. setStatusChange receives the new status after an order
     * operation or an evaluation result, and setRescheduleResult receives the reply to a
     * reschedule request one second after its toast.
     */
    public interface OnBookingOperatorListener {
        void setStatusChange(NetOrderStatus orderStatus);
        void setRescheduleResult(boolean accept);
    }

    /**
     * Called when the hidden state (as returned by {@link #isHidden()} of
     * the fragment has changed.  Fragments start out not hidden; this will
     * be called whenever the fragment changes state from that.
     *
     * @param hidden True if the fragment is now hidden, false if it is not
     *               visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Forwards the hidden state to VdsAgent after the framework has handled it.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Forwards the visibility hint to VdsAgent after the framework call.
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the resume to VdsAgent once the fragment is resumed.
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reports the pause to VdsAgent after the framework pause.
        VdsAgent.onFragmentPause(this);
    }
}
