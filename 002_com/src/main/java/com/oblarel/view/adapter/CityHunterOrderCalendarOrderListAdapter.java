/*
 * Shows orders in a RecyclerView with two row kinds, chosen by each CalendarItem's type. Type 0 is
 * a header with the guest count and a check-in button, and type 1 is an order row.
 * onCreateViewHolder builds the holder for the type, and onBindViewHolder casts it back and binds
 * the item. Both holders keep the owning fragment, so their clicks open screens through
 * OpenActivityForResultHelper with the fragment's resultListener. An order-row click also records
 * its position in fragment.selectedPosition.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.cityhunter.CalendarItem;
import com.oblarel.cityhunter.CityHunterOrderCalendarFragment;
import com.oblarel.cityhunter.bookintdetail.BookingDetailActivity;
import com.oblarel.cityhunter.checkin.CheckInActivity;
import com.oblarel.http.ImageManager;
import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.net.bean.NetCityhunterOrderCalendar;
import com.oblarel.utility.Utility;
import com.oblarel.view.UserInfoActivity;
import com.oblarel.view.controller.OpenActivityForResultHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class CityHunterOrderCalendarOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CalendarItem> items;
    private Context context;
    private CityHunterOrderCalendarFragment fragment;

    /**
     * The context comes from fragment.getActivity(), so the adapter should be built while the
     * fragment is attached.
     */
    public CityHunterOrderCalendarOrderListAdapter(CityHunterOrderCalendarFragment fragment, List<CalendarItem> items) {
        this.items = items;
        this.context = fragment.getActivity();
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CalendarItem item = items.get(position);
        switch (item.getType()) {
            case 0: // order count header
                OrderCountViewHolder viewHolder = (OrderCountViewHolder) holder;
                viewHolder.bindModel(item);
                break;
            case 1: // order item
                // An order row's data must be an OrderInfo. The show-date and bottom-line flags
                // come from whoever built the list.
                NetCityhunterOrderCalendar.OrderInfo info = (NetCityhunterOrderCalendar.OrderInfo) item.getData();
                boolean isShowDate = item.isShowDate();
                boolean isShowBottomLine = item.isShowBottomLine();
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.bind(info, isShowDate, isShowBottomLine, position);
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Types other than 0 and 1 leave holder null, so every item passed in is expected to have
        // type 0 or 1.
        switch (viewType) {
            case 0:
                View countView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cityhunter_order_calendar_recyclerview_order_count_item, parent, false);
                holder = new OrderCountViewHolder(countView, context, fragment);
                break;
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cityhunter_order_calendar_order_list_recyclerview_item, parent, false);
                holder = new ItemViewHolder(view, context, fragment);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private SimpleDraweeView avatarView;
        private ImageView avatarMaskView;
        private TextView userNameView;
        private TextView travelPeopleView;
        private TextView contactNameView;
        private TextView rescheduleStateView;
        private ImageView privateMessageView;
        private ImageView statusIconView;
        private Context context;

        private TextView dateView;
        private TextView monthView;
        private TextView splitLineView;
        private TextView splitBottomLineView;

        private CityHunterOrderCalendarFragment fragment;

        /**
         * Set on each bind and read by the click listeners from the constructor, so a click acts
         * on the order most recently bound to this holder.
         */
        private NetCityhunterOrderCalendar.OrderInfo orderInfo;

        public ItemViewHolder(View view, Context context, final CityHunterOrderCalendarFragment fragment) {
            super(view);
            this.itemView = view;
            this.context = context;
            this.fragment = fragment;
            this.avatarView = (SimpleDraweeView) view.findViewById(R.id.ivAvatar);
            this.avatarMaskView = (ImageView) view.findViewById(R.id.ivAvatarMask);
            this.userNameView = (TextView) view.findViewById(R.id.tvUserName);
            this.travelPeopleView = (TextView) view.findViewById(R.id.tvTravelPeople);
            this.contactNameView = (TextView) view.findViewById(R.id.tvContactName);
            this.rescheduleStateView = (TextView) view.findViewById(R.id.tvRescheduleState);
            this.privateMessageView = (ImageView) view.findViewById(R.id.iv_privateMessage);
            this.statusIconView = (ImageView) view.findViewById(R.id.ivStatus);

            this.dateView = (TextView) view.findViewById(R.id.tv_date);
            this.monthView = (TextView) view.findViewById(R.id.tv_month);
            this.splitLineView = (TextView) view.findViewById(R.id.tv_split_line);
            this.splitBottomLineView = (TextView) view.findViewById(R.id.tv_split_bottom_line);

            // Listeners are attached once per holder rather than on every bind, and they read
            // orderInfo at click time. Each one first calls VdsAgent.onClick with the listener and
            // view.
            privateMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    OblaRelChatActivity.startChatWithProduct(ItemViewHolder.this.context,
                            orderInfo.user.id, orderInfo.user.name, orderInfo.product_id,"");

                }
            });

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    UserInfoActivity.startForUser(ItemViewHolder.this.context, orderInfo.user.id);
                }
            });
            avatarMaskView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    UserInfoActivity.startForUser(ItemViewHolder.this.context, orderInfo.user.id);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Opens booking details with the order id, guest name, avatar and product name
                    // as extras, using request code 4. It then copies into the fragment the
                    // position that bind stored in the row's tag_id tag.
                    Intent intent = new Intent(ItemViewHolder.this.context, BookingDetailActivity.class);
                    intent.putExtra("order_id", orderInfo.order_id);
                    intent.putExtra("guest_name", orderInfo.user.name);
                    intent.putExtra("guest_avatar", orderInfo.user.avatar_l);
                    intent.putExtra("product_name", orderInfo.product_name);
                    OpenActivityForResultHelper.getInstance(fragment.getActivity())
                            .startActivityForResult2(fragment, 4, intent, fragment.resultListener);
                    fragment.selectedPosition = (Integer) v.getTag(R.id.tag_id);
                }
            });
        }

        public void bind(NetCityhunterOrderCalendar.OrderInfo orderInfo, boolean isShowDate, boolean isShowBottomLine, int position) {
            this.orderInfo = orderInfo;
            // When orderInfo is null, the views keep whatever this holder showed last.
            if (orderInfo != null) {
                ImageManager.loadWithPlaceholder(avatarView, 0, Uri.parse(this.orderInfo.user.avatar_l));
                userNameView.setText(this.orderInfo.user.name);
                contactNameView.setText(this.orderInfo.real_name);
                travelPeopleView.setText(context.getString(R.string.tv_cityunter_product_count) + " " + this.orderInfo.travel_people);

                // The reschedule label shows only when a reschedule record exists, its status is
                // "pending" and its user is "hunter". Any other case, including a null record,
                // hides it.
                if (this.orderInfo.rescheduleDev != null && "pending".equals(this.orderInfo.rescheduleDev.status) && "hunter".equals(this.orderInfo.rescheduleDev.user)) {
                    rescheduleStateView.setVisibility(View.VISIBLE);
                } else {
                    rescheduleStateView.setVisibility(View.GONE);
                }

                // INVISIBLE keeps the date column's width when the date is hidden, while GONE
                // removes the top split line entirely.
                if (isShowDate) {
                    dateView.setVisibility(View.VISIBLE);
                    monthView.setVisibility(View.VISIBLE);
                    splitLineView.setVisibility(View.VISIBLE);
                } else {
                    dateView.setVisibility(View.INVISIBLE);
                    monthView.setVisibility(View.INVISIBLE);
                    splitLineView.setVisibility(View.GONE);
                }
                // travel_date must start with a ten-character yyyy-MM-dd part. Splitting that part
                // on "-" puts the day at index 2 and the month number at index 1. The full value
                // is also parsed with yyyy-MM-dd HH:mm:ss for the weekday. A shorter string or a
                // non-numeric month throws.
                String[] dates = this.orderInfo.travel_date.substring(0, 10).split("-");
                dateView.setText(dates[2]);
                monthView.setText(Utility.getMonthAbbrUpper(Integer.parseInt(dates[1])) + "," + Utility.getChineseWeekday(Utility.parseTime(this.orderInfo.travel_date, "yyyy-MM-dd HH:mm:ss")));

                if (isShowBottomLine) { //显示最后一条分割线
                    splitBottomLineView.setVisibility(View.VISIBLE);
                } else {
                    splitBottomLineView.setVisibility(View.GONE);
                }

                // The status views are reset first because the holder is reused across orders. A
                // code below 10 shows the status icon, a code above 10 shows the avatar mask, and
                // exactly 10 shows neither. The message icon always shows.
                statusIconView.setVisibility(View.GONE);
                privateMessageView.setVisibility(View.VISIBLE);
                avatarMaskView.setVisibility(View.GONE);
                if (this.orderInfo.status.code < 10) {
                    statusIconView.setVisibility(View.VISIBLE);
                } else if (this.orderInfo.status.code > 10) {
                    avatarMaskView.setVisibility(View.VISIBLE);
                }
                // Stored as an Integer so the row click can cast it back when it sets
                // fragment.selectedPosition.
                itemView.setTag(R.id.tag_id, position);
            }
        }
    }

    public static class OrderCountViewHolder extends RecyclerView.ViewHolder {
        private TextView countView;
        private TextView checkInButton;
        private Context context;

        public OrderCountViewHolder(View itemView, final Context context, final CityHunterOrderCalendarFragment fragment) {
            super(itemView);
            this.context = context;
            this.countView = (TextView) itemView.findViewById(R.id.tv_order_count);
            this.checkInButton = (TextView) itemView.findViewById(R.id.tv_order_checkIn);
            // The click reads the product id and travel date back from the button's tags, so
            // bindModel must have run on this holder first. The id is stored as a Long and cast as
            // one here, and the request uses code 5.
            checkInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent intent = new Intent(OrderCountViewHolder.this.context, CheckInActivity.class);
                    intent.putExtra("product_id", ((Long) v.getTag(R.id.tag_id)).longValue());
                    intent.putExtra("travel_date",  (String) v.getTag(R.id.tag_item));
                    OpenActivityForResultHelper.getInstance(fragment.getActivity())
                            .startActivityForResult2(fragment, 5, intent, fragment.resultListener);
                }
            });
        }

        public void bindModel(CalendarItem item) {

            // The fixed sentence wraps item.getData(), so a header item's data is its guest count.
            countView.setText("共" + item.getData() + "位客人");
            // Hidden on every bind and shown only when hasConfirmed is set, because a recycled
            // header may have shown it for a different item.
            checkInButton.setVisibility(View.GONE);
            if(item.hasConfirmed){
                checkInButton.setVisibility(View.VISIBLE);
            }
            checkInButton.setTag(R.id.tag_id, Long.valueOf(item.productId));
            checkInButton.setTag(R.id.tag_item, item.confirmDate);
        }
    }
}
