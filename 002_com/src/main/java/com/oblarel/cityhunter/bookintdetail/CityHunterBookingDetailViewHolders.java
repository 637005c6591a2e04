/*
 * Holds the RecyclerView view holders for the booking detail list, one for each kind of row: order
 * header, reschedule confirmation, booking fields, guest contact, refusal reason and traveller
 * certificate. Each holder extends a shared base that keeps the click listener and an IOrderInfo
 * source, and it reads the current order through that source on every bind. The adapter builds a
 * holder once and then calls onBind for each position it shows. Because holders are recycled, most
 * bind methods first hide their optional rows and then show only those the order fills in.
 */
package com.oblarel.cityhunter.bookintdetail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.NetCityHunterCertificate;
import com.oblarel.net.bean.NetCityHunterOrderInfo;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 存放所有booking detail页面相关的ViewHolder
 */
public class CityHunterBookingDetailViewHolders {
    /**
     * booking detail页面的ViewHolder抽象类，含有公用方法
     */
    public abstract static class BookingDetailViewHolder extends RecyclerView.ViewHolder {
        /**
         * One listener shared by every clickable view in the holder; it may be null for holders
         * that bind no clicks.
         */
        private View.OnClickListener clickListener;
        /**
         * Order source read on each call to getOrderInfoData, so a rebind always sees whatever
         * order the source holds at that moment.
         */
        private CityHunterBookingDetailAdapter.ViewHolderCreator.IOrderInfo orderInfo;

        public BookingDetailViewHolder(View itemView, View.OnClickListener clickListener, CityHunterBookingDetailAdapter.ViewHolderCreator.IOrderInfo orderInfo) {
            super(itemView);
            this.clickListener = clickListener;
            this.orderInfo = orderInfo;
        }

        protected View.OnClickListener getClickListener() {
            return clickListener;
        }

        /**
         * Gives each view the same shared listener, which must tell the views apart itself. A null
         * array is skipped, but a null element throws on setOnClickListener, so every view ID
         * passed in must exist in the layout.
         */
        protected void bindClickListeners(View... views) {
            if (views != null) {
                for (View view : views) {
                    view.setOnClickListener(getClickListener());
                }
            }
        }

        /**
         * Delegates to the source every time rather than caching, so the result can be null before
         * the order has loaded; subclasses check it before binding.
         */
        protected NetCityHunterOrderInfo getOrderInfoData() {
            return orderInfo.getOrderInfo();
        }

        protected String getString(@StringRes int stringId) {
            return itemView.getContext().getString(stringId);
        }

        /**
         * Fills a format resource with the given arguments through the item view's context; for
         * example, a count of 3 goes into the how_many_people format in the people-count row.
         */
        protected String getFormattedString(@StringRes final int formatId, final Object... items) {
            return itemView.getContext().getString(formatId, items);
        }

        /**
         * binds the data of the item to the views
         *
         * @param position the data position the view item associated with
         */
        protected abstract void onBind(int position);
    }

    /**
     * 顶部用户信息的ViewHolder
     */
    public static class OrderInfoHolder extends BookingDetailViewHolder {
        /**
         * Fallback header data that onBind applies before the full order is read.
         */
        private OrderInfoData orderInfoData;
        private SimpleDraweeView avatarImage;
        private TextView guestName;
        private TextView productName;
        private TextView productStatus;
        private Button rejectButton;
        private Button acceptButton;
        private Button unExperienceButton;
        private Button completeButton;
        private Button evaluateButton;
        private LinearLayout rescheduleInfoLayout;
        private TextView rescheduleDateText;

        /**
         * The avatar binder runs once here, at creation, not on each bind, so whatever it attaches
         * stays with the view across recycling.
         */
        public OrderInfoHolder(View itemView, View.OnClickListener clickListener, CityHunterBookingDetailAdapter.ViewHolderCreator.IOrderInfo orderInfo, CityHunterBookingDetailAdapter.AvatarImageBinder binder,
                               OrderInfoData orderInfoData) {
            super(itemView, clickListener, orderInfo);
            this.orderInfoData = orderInfoData;
            avatarImage = itemView.findViewById(R.id.ivGuestAvatar);
            binder.bindAvatar(avatarImage);
            guestName = itemView.findViewById(R.id.tvGuestName);
            productName = itemView.findViewById(R.id.tvProductName);
            productStatus = itemView.findViewById(R.id.tvProductStatus);
            rejectButton = itemView.findViewById(R.id.btnReject);
            acceptButton = itemView.findViewById(R.id.btnAccept);
            unExperienceButton = itemView.findViewById(R.id.btnUnExperience);
            completeButton = itemView.findViewById(R.id.btnComplete);
            evaluateButton = itemView.findViewById(R.id.btnEvaluate);
            rescheduleInfoLayout = itemView.findViewById(R.id.llRescheduleInfo);
            rescheduleDateText = itemView.findViewById(R.id.tvRescheduleDate);
            // The avatar is clickable as well as the five action buttons; all six share the one
            // listener.
            bindClickListeners(rejectButton, acceptButton, completeButton, evaluateButton, unExperienceButton, avatarImage);
        }

        @Override
        public void onBind(int position) {
            // Each fallback value is applied only when non-empty. When the full order is present,
            // bindOrderActions then overwrites the name, title and avatar with the order's own
            // values.
            if (!TextUtils.isEmpty(orderInfoData.getUsername())) {
                guestName.setText(orderInfoData.getUsername());
            }
            if (!TextUtils.isEmpty(orderInfoData.getTitle())) {
                productName.setText(orderInfoData.getTitle());
            }
            if (!TextUtils.isEmpty(orderInfoData.getAvatarUrl())) {
                avatarImage.setImageURI(Uri.parse(orderInfoData.getAvatarUrl()));
            }
            // With no order yet, only the fallback values show, and the buttons keep whatever
            // visibility the layout or an earlier bind left.
            if (getOrderInfoData() != null) {
                bindOrderActions();
            }
        }

        /**
         * Assumes contact_info and status are non-null whenever the order is present. Every button
         * and the reschedule row are hidden first so a recycled holder keeps none from its last
         * order; each status branch then shows only its own controls.
         */
        private void bindOrderActions() {
            productName.setText(getOrderInfoData().title);
            guestName.setText(getOrderInfoData().contact_info.username);
            FrescoManager.load(getOrderInfoData().contact_info.avatar_l).into(avatarImage);
            productStatus.setText(getOrderInfoData().status.desc);
            acceptButton.setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
            unExperienceButton.setVisibility(View.GONE);
            evaluateButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
            rescheduleInfoLayout.setVisibility(View.GONE);
            // 等待确认的见面
            if (getOrderInfoData().status.code == 3) {
                // Status code 3 shows the accept and reject pair and nothing else.
                acceptButton.setVisibility(View.VISIBLE);
                rejectButton.setVisibility(View.VISIBLE);
            }
            // 待见面、进行中
            else if (getOrderInfoData().status.code == 10
                    || getOrderInfoData().status.code == 5) {
                completeButton.setVisibility(View.VISIBLE);
                // Codes 10 and 5 share the complete button, whose text comes from the status
                // itself.
                completeButton.setText(getOrderInfoData().status.getButtonText());
                // 有显示“未见面”情况
                if (getOrderInfoData().no_show != null) {
                    unExperienceButton.setVisibility(View.VISIBLE);
                    // Weight 1 lets the complete button share the row with the no-show button; the
                    // else branch sets weight 0 so a recycled holder does not keep the shared
                    // width once the no-show button is gone. The cast holds only while the
                    // button's parent is a LinearLayout.
                    LinearLayout.LayoutParams completeButtonLayoutParams = (LinearLayout.LayoutParams) completeButton.getLayoutParams();
                    completeButtonLayoutParams.weight = 1;
                    completeButton.setLayoutParams(completeButtonLayoutParams);
                }
                // 无显示“未见面”情况
                else {
                    LinearLayout.LayoutParams completeButtonLayoutParams = (LinearLayout.LayoutParams) completeButton.getLayoutParams();
                    completeButtonLayoutParams.weight = 0;
                    completeButton.setLayoutParams(completeButtonLayoutParams);
                }
                // 如果有待确认的修改行程
                if (getOrderInfoData().rescheduleDev != null && "pending".equals(getOrderInfoData().rescheduleDev.status)
                        && "hunter".equals(getOrderInfoData().rescheduleDev.user)) {
                    // Shown only when all three checks pass: a reschedule exists, its status is
                    // pending, and its user is hunter. A request in any other state leaves the row
                    // hidden.
                    rescheduleInfoLayout.setVisibility(View.VISIBLE);
                    rescheduleDateText.setText(getOrderInfoData().rescheduleDev.date_applied);
                }
            }
            // 已结束的订单待评价
            else if (getOrderInfoData().status.code == 30
                    || getOrderInfoData().status.code == 31) {
                // Codes 30 and 31 show only the evaluate button; any other code leaves every
                // control hidden.
                evaluateButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Lets the adapter supply header values before or without a full order.
         */
        interface OrderInfoData {
            String getUsername();

            String getTitle();

            String getAvatarUrl();
        }
    }

    /**
     * 确认修改见面日期的ViewHolder
     */
    public static class ConfirmRescheduleInfoHolder extends BookingDetailViewHolder {
        private SimpleDraweeView avatarImage;
        private TextView guestName;
        private TextView productName;
        private TextView rescheduleDate;
        private TextView acceptRescheduleButton;
        private TextView rejectRescheduleButton;

        /**
         * The two reschedule actions and the avatar share the base listener.
         */
        public ConfirmRescheduleInfoHolder(View itemView, View.OnClickListener clickListener, CityHunterBookingDetailAdapter.ViewHolderCreator.IOrderInfo orderInfo) {
            super(itemView, clickListener, orderInfo);
            avatarImage = itemView.findViewById(R.id.ivGuestAvatar);
            guestName = itemView.findViewById(R.id.tvGuestName);
            productName = itemView.findViewById(R.id.tvProductName);
            acceptRescheduleButton = itemView.findViewById(R.id.tvAcceptReschedule);
            rejectRescheduleButton = itemView.findViewById(R.id.tvRejectReschedule);
            rescheduleDate = itemView.findViewById(R.id.tvRescheduleDate);
            bindClickListeners(acceptRescheduleButton, rejectRescheduleButton, avatarImage);
        }

        @Override
        protected void onBind(int position) {
            if (getOrderInfoData() != null) {
                bindRescheduleInfo();
            }
        }

        /**
         * Reads contact_info and rescheduleDev without null checks, so this holder should only be
         * bound for an order that carries a reschedule request.
         */
        private void bindRescheduleInfo() {
            productName.setText(getOrderInfoData().title);
            guestName.setText(getOrderInfoData().contact_info.username);
            rescheduleDate.setText(getOrderInfoData().rescheduleDev.date_applied);
            FrescoManager.load(getOrderInfoData().contact_info.avatar_l).into(avatarImage);
        }
    }

    /**
     * 产品信息的ViewHolder
     */
    public static class BookingInfoHolder extends BookingDetailViewHolder {

        private TextView productTypeKey;
        private TextView productPriceTypeKey;
        private TextView productCountKey;
        private TextView productDateKey;
        private TextView productPeopleCountKey;
        private TextView productPriceKey;
        private TextView productTypeValue;
        private TextView productPriceTypeValue;
        private TextView productCountValue;
        private TextView productDateValue;
        private TextView productPeopleCountValue;
        private TextView productPriceValue;
        private TextView productNewDateKey;
        private TextView productNewDateValue;

        /**
         * The travel date key and value and the price value are clickable. The listener can pair
         * the date with the change label and the price with the detail label that bindBookingInfo
         * draws.
         */
        public BookingInfoHolder(View itemView, View.OnClickListener clickListener, CityHunterBookingDetailAdapter.ViewHolderCreator.IOrderInfo orderInfo) {
            super(itemView, clickListener, orderInfo);
            productTypeKey = itemView.findViewById(R.id.tvProductTypeKey);
            productPriceTypeKey = itemView.findViewById(R.id.tvProductPriceTypeKey);
            productCountKey = itemView.findViewById(R.id.tvProductCountKey);
            productDateKey = itemView.findViewById(R.id.tvProductDateKey);
            productPeopleCountKey = itemView.findViewById(R.id.tvProductPeopelCountKey);
            productPriceKey = itemView.findViewById(R.id.tvProductPriceKey);
            productNewDateKey = itemView.findViewById(R.id.tvProductNewDateKey);
            productTypeValue = itemView.findViewById(R.id.tvProductTypeValue);
            productPriceTypeValue = itemView.findViewById(R.id.tvProductPriceTypeValue);
            productCountValue = itemView.findViewById(R.id.tvProductCountValue);
            productDateValue = itemView.findViewById(R.id.tvProductDateValue);
            productPeopleCountValue = itemView.findViewById(R.id.tvProductPeopleCountValue);
            productPriceValue = itemView.findViewById(R.id.tvProductPriceValue);
            productNewDateValue = itemView.findViewById(R.id.tvProductNewDateValue);
            bindClickListeners(productDateKey, productDateValue, productPriceValue);
        }

        @Override
        protected void onBind(int position) {
            if (getOrderInfoData() != null) {
                bindBookingInfo();
            }
        }

        /**
         * Turns each filled-in field of order_info into a visible key and value pair. These rows
         * are only ever set visible here, so a row's starting visibility comes from the layout.
         * Assumes order_info is non-null.
         */
        private void bindBookingInfo() {
            if (!TextUtils.isEmpty(getOrderInfoData().order_info.product_type)) {
                productTypeKey.setVisibility(View.VISIBLE);
                productTypeValue.setVisibility(View.VISIBLE);
                productTypeValue.setText(getOrderInfoData().order_info.product_type);
            }

            if (!TextUtils.isEmpty(getOrderInfoData().order_info.price_type)) {
                productPriceTypeKey.setVisibility(View.VISIBLE);
                productPriceTypeValue.setVisibility(View.VISIBLE);
                productPriceTypeValue.setText(getOrderInfoData().order_info.price_type);
            }

            if (!TextUtils.isEmpty(getOrderInfoData().order_info.price_type)) {
                productPriceKey.setVisibility(View.VISIBLE);
                productPriceValue.setVisibility(View.VISIBLE);
                productPriceValue.setText(getOrderInfoData().order_info.price_type);
            }

            // With an edit_travel_date object present, the date is drawn as HTML with a trailing
            // change label. isEditable picks the label colour: the orange shade when editable,
            // grey when not. Without that object, the plain date is shown.
            if (!TextUtils.isEmpty(getOrderInfoData().order_info.travel_date)) {
                productDateKey.setVisibility(View.VISIBLE);
                productDateValue.setVisibility(View.VISIBLE);
                productDateValue.setText(getOrderInfoData().order_info.travel_date);
                if (getOrderInfoData().edit_travel_date != null) {
                    if (getOrderInfoData().edit_travel_date.isEditable()) {
                        productDateValue.setText(Html.fromHtml("<font color=\"#5C5C5C\">" + getOrderInfoData().order_info.travel_date
                                + "</font>&nbsp;&nbsp;<font color=\"#ec6c46\">更改</font>"));
                    } else {
                        productDateValue.setText(Html.fromHtml("<font color=\"#5C5C5C\">" + getOrderInfoData().order_info.travel_date
                                + "</font>&nbsp;&nbsp;<font color=\"#9e9e9e\">更改</font>"));
                    }
                }
            }

            // join_person and travel_people are shown only when positive; zero or negative values
            // leave those rows as they were.
            if (getOrderInfoData().order_info.join_person > 0) {
                productPeopleCountKey.setVisibility(View.VISIBLE);
                productPeopleCountValue.setVisibility(View.VISIBLE);
                productPeopleCountValue.setText(getFormattedString(R.string.how_many_people,
                        getOrderInfoData().order_info.join_person));
            }

            if (getOrderInfoData().order_info.travel_people > 0) {
                productCountKey.setVisibility(View.VISIBLE);
                productCountValue.setVisibility(View.VISIBLE);
                productCountValue.setText(String.valueOf(getOrderInfoData().order_info.travel_people));
            }

            // The price row is always shown. With discount_count 0 the full total is printed
            // followed by the currency unit. Otherwise discount_price is subtracted, so a total of
            // 200 with a discount_price of 30 prints 170 followed by a detail label.
            double price = getOrderInfoData().order_info.total_price;
            productPriceKey.setVisibility(View.VISIBLE);
            productPriceValue.setVisibility(View.VISIBLE);
            if (getOrderInfoData().order_info.discount_count == 0) {
                productPriceValue.setText(CityHunterBookingDetailFragment.formatPrice(price) + "元");
            } else {
                double discountPrice = price - getOrderInfoData().order_info.discount_price;
                productPriceValue.setText(Html.fromHtml("<font color=\"#5C5C5C\">" + CityHunterBookingDetailFragment.formatPrice(discountPrice) + "元</font>&nbsp;&nbsp;<font color=\"#ec6c46\">明细</font>"));
            }

            // 如果修改行程已通过
            if (getOrderInfoData().rescheduleDev != null && "approved".equals(getOrderInfoData().rescheduleDev.status)) {
                // After an approved reschedule, the date row shows the old date, struck through,
                // and the new-date value row shows the applied date below it.
                productNewDateKey.setVisibility(View.INVISIBLE);
                productNewDateValue.setVisibility(View.VISIBLE);
                productNewDateValue.setText(getOrderInfoData().rescheduleDev.date_applied);
                productDateValue.setText(getOrderInfoData().rescheduleDev.date_old);
                // Only the strike-through flag is added, keeping the other paint flags. The else
                // branch clears it so a recycled holder does not keep the strike-through.
                productDateValue.setPaintFlags(productDateValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                productNewDateKey.setVisibility(View.GONE);
                productNewDateValue.setVisibility(View.GONE);
                productDateValue.setPaintFlags(productDateValue.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    /**
     * 用户信息的ViewHolder
     */
    public static class ContactInfoHolder extends BookingDetailViewHolder {
        private RelativeLayout guestInfoLayout;
        private TextView guestRealNameKey;
        private TextView guestTelKey;
        private TextView guestAddressKey;
        private TextView guestRemarkKey;
        private TextView guestRemarkValue;
        private TextView guestRealNameValue;
        private TextView guestTelValue;
        private TextView guestAddressValue;

        /**
         * Only the phone key and value are clickable; the address gets its own long-click handler.
         */
        public ContactInfoHolder(View itemView, View.OnClickListener clickListener, CityHunterBookingDetailAdapter.ViewHolderCreator.IOrderInfo orderInfo) {
            super(itemView, clickListener, orderInfo);
            guestInfoLayout = itemView.findViewById(R.id.rlGuestInfo);
            guestRealNameKey = itemView.findViewById(R.id.tvGuestRealNameKey);
            guestTelKey = itemView.findViewById(R.id.tvGuestTelKey);
            guestRealNameValue = itemView.findViewById(R.id.tvGuestRealNameValue);
            guestTelValue = itemView.findViewById(R.id.tvGuestTelValue);
            guestAddressKey = itemView.findViewById(R.id.tvGuestAddressKey);
            guestRemarkKey = itemView.findViewById(R.id.tvGuestRemarkKey);
            guestAddressValue = itemView.findViewById(R.id.tvGuestAddressValue);
            guestRemarkValue = itemView.findViewById(R.id.tvGuestRemarkValue);
            bindClickListeners(guestTelKey, guestTelValue);
            // Copies the address to the clipboard under the label user_address and shows a toast.
            // Empty text and the placeholder that appears before acceptance are not copied. The
            // handler returns true even when nothing is copied, so the long press is always
            // consumed.
            guestAddressValue.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    TextView textView = (TextView) view;
                    if (!TextUtils.isEmpty(textView.getText()) && !textView.getText().equals(view.getContext().getString(R.string.tv_cityunter_can_see_after_accept))) {
                        ClipboardManager cm = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData textCd = ClipData.newPlainText("user_address", textView.getText());
                        cm.setPrimaryClip(textCd);
                        Utility.showToastMessage(view.getContext(), view.getContext().getString(R.string.tv_copy_to_clipboard));
                    }
                    return true;
                }
            });
        }

        @Override
        protected void onBind(int position) {
            if (getOrderInfoData() != null) {
                bindContactInfo();
            }
        }

        /**
         * Every row and the surrounding block start hidden. Any non-empty contact field then
         * reveals the block together with its own row, so the block shows only if at least one
         * field is present. Assumes contact_info is non-null.
         */
        private void bindContactInfo() {
            guestInfoLayout.setVisibility(View.GONE);
            guestRealNameKey.setVisibility(View.GONE);
            guestRealNameValue.setVisibility(View.GONE);
            guestTelKey.setVisibility(View.GONE);
            guestTelValue.setVisibility(View.GONE);
            guestAddressKey.setVisibility(View.GONE);
            guestAddressValue.setVisibility(View.GONE);
            guestRemarkKey.setVisibility(View.GONE);
            guestRemarkValue.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(getOrderInfoData().contact_info.real_name)) {
                guestInfoLayout.setVisibility(View.VISIBLE);
                guestRealNameKey.setVisibility(View.VISIBLE);
                guestRealNameValue.setVisibility(View.VISIBLE);
                guestRealNameValue.setText(getOrderInfoData().contact_info.real_name);
            }

            if (!TextUtils.isEmpty(getOrderInfoData().contact_info.mobile_phone)) {
                guestInfoLayout.setVisibility(View.VISIBLE);
                guestTelKey.setVisibility(View.VISIBLE);
                guestTelValue.setVisibility(View.VISIBLE);
                guestTelValue.setText(getOrderInfoData().contact_info.mobile_phone);
            }

            if (!TextUtils.isEmpty(getOrderInfoData().contact_info.user_address)) {
                guestInfoLayout.setVisibility(View.VISIBLE);
                guestAddressKey.setVisibility(View.VISIBLE);
                guestAddressValue.setVisibility(View.VISIBLE);
                guestAddressValue.setText(getOrderInfoData().contact_info.user_address);
                // getLineCount is only known after layout, so the posted task runs once the value
                // is laid out and gives the key label the same number of lines. For example, a
                // three-line address makes its label three lines tall.
                guestAddressValue.post(new Runnable() {
                    @Override
                    public void run() {
                        guestAddressKey.setLines(guestAddressValue.getLineCount());
                    }
                });
            }

            if (!TextUtils.isEmpty(getOrderInfoData().contact_info.user_remark)) {
                guestInfoLayout.setVisibility(View.VISIBLE);
                guestRemarkKey.setVisibility(View.VISIBLE);
                guestRemarkValue.setVisibility(View.VISIBLE);
                guestRemarkValue.setText(getOrderInfoData().contact_info.user_remark);
                // Same posted line matching as the address, here for the remark key and value.
                guestRemarkValue.post(new Runnable() {
                    @Override
                    public void run() {
                        guestRemarkKey.setLines(guestRemarkValue.getLineCount());
                    }
                });
            }
        }
    }

    /**
     * 拒绝理由的ViewHolder
     */
    public static class RejectInfoHolder extends BookingDetailViewHolder {
        private TextView rejectTextKey;
        private TextView rejectTextValue;
        private TextView rejectReasonKey;
        private TextView rejectReasonValue;
        private RelativeLayout rejectInfoLayout;

        /**
         * Passes a null listener, since this holder binds no clicks.
         */
        public RejectInfoHolder(View itemView, CityHunterBookingDetailAdapter.ViewHolderCreator.IOrderInfo orderInfo) {
            super(itemView, null, orderInfo);
            rejectInfoLayout = itemView.findViewById(R.id.rlRejectInfo);
            rejectReasonKey = itemView.findViewById(R.id.tvRejectReasonKey);
            rejectReasonValue = itemView.findViewById(R.id.tvRejectReasonValue);
            rejectTextKey = itemView.findViewById(R.id.tvRejectTextKey);
            rejectTextValue = itemView.findViewById(R.id.tvRejectTextValue);
        }

        @Override
        protected void onBind(int position) {
            if (getOrderInfoData() != null) {
                bindRejectInfo();
            }
        }

        /**
         * Same reset-then-reveal pattern as the contact block, for the two refusal fields. Assumes
         * refuse_message is non-null whenever this holder is bound.
         */
        private void bindRejectInfo() {
            rejectInfoLayout.setVisibility(View.GONE);
            rejectReasonKey.setVisibility(View.GONE);
            rejectReasonValue.setVisibility(View.GONE);
            rejectTextKey.setVisibility(View.GONE);
            rejectTextValue.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(getOrderInfoData().refuse_message.getReason_name())) {
                rejectInfoLayout.setVisibility(View.VISIBLE);
                rejectReasonKey.setVisibility(View.VISIBLE);
                rejectReasonValue.setVisibility(View.VISIBLE);
                rejectReasonValue.setText(getOrderInfoData().refuse_message.getReason_name());
            }

            if (!TextUtils.isEmpty(getOrderInfoData().refuse_message.getReason_content())) {
                rejectInfoLayout.setVisibility(View.VISIBLE);
                rejectTextKey.setVisibility(View.VISIBLE);
                rejectTextValue.setVisibility(View.VISIBLE);
                rejectTextValue.setText(getOrderInfoData().refuse_message.getReason_content());
            }
        }
    }

    /**
     * 体验人的基本信息的ViewHolder
     */
    public static class ExperienceTopHolder extends BookingDetailViewHolder {
        private TextView experienceNo;
        private TextView experienceName;
        private TextView certificateType;
        private TextView certificateNumber;
        private TextView experienceSex;
        private TextView experienceSexKey;
        private TextView experienceBirthday;
        private TextView experienceBirthdayKey;
        CityHunterBookingDetailAdapter.ItemTypeManager itemTypeManager;
        private View rootView;

        public ExperienceTopHolder(View itemView, CityHunterBookingDetailAdapter.ViewHolderCreator.IOrderInfo orderInfo, CityHunterBookingDetailAdapter.ItemTypeManager itemTypeManager) {
            super(itemView, null, orderInfo);
            rootView = itemView;
            experienceNo = itemView.findViewById(R.id.tvExperienceNo);
            experienceName = itemView.findViewById(R.id.tvExperienceName);
            certificateType = itemView.findViewById(R.id.tvCertificateType);
            certificateNumber = itemView.findViewById(R.id.tvCertificateNumber);
            experienceSex = itemView.findViewById(R.id.tvExperienceSex);
            experienceBirthday = itemView.findViewById(R.id.tvExperienceBirthday);
            experienceSexKey = itemView.findViewById(R.id.tvExperienceSexKey);
            experienceBirthdayKey = itemView.findViewById(R.id.tvExperienceBirthdayKey);
            this.itemTypeManager = itemTypeManager;
        }

        @Override
        protected void onBind(int position) {
            // The position is turned into an index into certificate_info by removing the rows in
            // front of it. For example, position 4 gives index 2 with no refusal message and index
            // 1 with one. Unlike the other holders, this bind does not check the order for null.
            int index;
            // 有拒绝理由时前面多一个条目
            if (getOrderInfoData().refuse_message == null) {
                index = position - 2;
            } else {
                index = position - 3;
            }
            NetCityHunterCertificate certificate = getOrderInfoData().certificate_info.get(index);
            // The icon is made visible first so a recycled holder does not keep it hidden from an
            // earlier certificate.
            rootView.findViewById(R.id.ivIcon).setVisibility(View.VISIBLE);
            if (itemTypeManager.getCount() > 4) {
                // With more than four items, each card is numbered from 1, so index 0 shows the
                // traveller label followed by 1.
                experienceNo.setText(getString(R.string.tv_cityunter_experience_people) + " " + (index + 1));
                // 条目类型为1且证件为身份证时，隐藏图标
                if (itemTypeManager.getItemType(position) == 1) {
                    if (certificate.certificate_type == 0) {
                        rootView.findViewById(R.id.ivIcon).setVisibility(View.GONE);
                    }
                }
            }
            else {
                // With four or fewer items, the single card loses its split line and gets the card
                // background, a 160dp height and padding of 16dp at the sides and 20dp at the top.
                // These settings are not undone in the other branch.
                View viewSplitLine = rootView.findViewById(R.id.viewSplitLine);
                if (viewSplitLine != null) {
                    viewSplitLine.setVisibility(View.GONE);
                }
                rootView.setBackgroundResource(R.drawable.cityhunter_hunter_order_card_bg);
                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                layoutParams.height = DisplayUtils.dpToPx(itemView.getContext(), 160.0F);
                rootView.setLayoutParams(layoutParams);
                rootView.setPadding(DisplayUtils.dpToPx(itemView.getContext(), 16.0F),
                        DisplayUtils.dpToPx(itemView.getContext(), 20.0F), DisplayUtils.dpToPx(itemView.getContext(), 16.0F), 0);
            }
            // Birthday and gender rows start hidden and reappear only when the certificate has a
            // value, so values from a recycled holder do not linger.
            experienceBirthdayKey.setVisibility(View.GONE);
            experienceBirthday.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(certificate.birthday)) {
                experienceBirthdayKey.setVisibility(View.VISIBLE);
                experienceBirthday.setVisibility(View.VISIBLE);
                experienceBirthday.setText(certificate.birthday);
            }
            experienceSex.setVisibility(View.GONE);
            experienceSexKey.setVisibility(View.GONE);
            // 性别
            if (certificate.gender != 0) {
                experienceSex.setVisibility(View.VISIBLE);
                experienceSexKey.setVisibility(View.VISIBLE);
                String sexValue;
                if (certificate.gender == 1) {
                    sexValue = getString(R.string.tv_male);
                } else {
                    sexValue = getString(R.string.tv_female);
                }
                experienceSex.setText(sexValue);
            }
            String typeValue;
            // Type 0 labels the number as an identity card number; any other type labels it as a
            // passport number.
            if (certificate.certificate_type == 0) {
                typeValue = getString(R.string.tv_cityunter_experience_identity_card_no);
            } else {
                typeValue = getString(R.string.tv_cityunter_experience_passport_no);
            }
            certificateType.setText(typeValue);
            certificateNumber.setText(certificate.certificate_number);
            experienceName.setText(certificate.name);
        }
    }
}
