/*
 * Builds the booking-detail list as a RecyclerView adapter that delegates all decisions to two
 * collaborators. An ItemTypeManager maps each position to a row type number and gives the row
 * count. A ViewHolderCreator builds one holder per type, and each holder binds itself by position.
 * BookingDetailListItemTypeManager orders the rows as follows: a header that is either order info
 * or a reschedule confirmation, then booking info, then an optional reject-reason row, then one
 * row per certificate_info entry, and finally contact info. ViewHolderCreatorImpl inflates the
 * layouts and gives every holder the same IOrderInfo, so all rows read the current order when they
 * bind.
 */
package com.oblarel.cityhunter.bookintdetail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.net.bean.NetCityHunterOrderInfo;
import com.facebook.drawee.view.SimpleDraweeView;

class CityHunterBookingDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ItemTypeManager itemTypeManager;
    ViewHolderCreator viewHolderCreator;

    public CityHunterBookingDetailAdapter(ItemTypeManager itemTypeManager, ViewHolderCreator viewHolderCreator) {
        this.itemTypeManager = itemTypeManager;
        this.viewHolderCreator = viewHolderCreator;
    }

    @Override
    public int getItemViewType(int position) {
        // Row types come entirely from the ItemTypeManager, so changing the row layout means
        // changing the manager, not this adapter.
        return itemTypeManager.getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CityHunterBookingDetailViewHolders.BookingDetailViewHolder viewHolder;
        // Each type number selects one creator method. Types 1, 2 and 3 all return
        // ExperienceTopHolder and differ only in the inflated layout.
        switch (viewType) {
            case 0:
                viewHolder = viewHolderCreator.createOrderInfoHolder(parent);
                break;
            case 6:
                viewHolder = viewHolderCreator.createBookingInfoHolder(parent);
                break;
            case 5:
                viewHolder = viewHolderCreator.createRejectInfoHolder(parent);
                break;
            case 4:
                viewHolder = viewHolderCreator.createContactInfoHolder(parent);
                break;
            case 1:
                viewHolder = viewHolderCreator.createExperienceTopHolder(parent);
                break;
            case 3:
                viewHolder = viewHolderCreator.createExperienceBottomHolder(parent);
                break;
            case 2:
                viewHolder = viewHolderCreator.createExperienceMiddleHolder(parent);
                break;
            case 7:
                viewHolder = viewHolderCreator.createRescheduleInfoHolder(parent);
                break;
            default:
                // A type outside 0 to 7 gets no holder here.
                viewHolder = null;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is computed again from the position, so binding depends on the manager still
        // giving the same type the holder was created for.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                CityHunterBookingDetailViewHolders.OrderInfoHolder infoHolder = (CityHunterBookingDetailViewHolders.OrderInfoHolder) holder;
                infoHolder.onBind(position);
                break;
            case 6:
                CityHunterBookingDetailViewHolders.BookingInfoHolder bookingInfoHolder = (CityHunterBookingDetailViewHolders.BookingInfoHolder) holder;
                bookingInfoHolder.onBind(position);
                break;
            case 5:
                CityHunterBookingDetailViewHolders.RejectInfoHolder rejectInfoHolder = (CityHunterBookingDetailViewHolders.RejectInfoHolder) holder;
                rejectInfoHolder.onBind(position);
                break;
            case 4:
                CityHunterBookingDetailViewHolders.ContactInfoHolder contactInfoHolder = (CityHunterBookingDetailViewHolders.ContactInfoHolder) holder;
                contactInfoHolder.onBind(position);
                break;
            case 7:
                CityHunterBookingDetailViewHolders.ConfirmRescheduleInfoHolder rescheduleInfoHolder = (CityHunterBookingDetailViewHolders.ConfirmRescheduleInfoHolder) holder;
                rescheduleInfoHolder.onBind(position);
                break;
            default:
                // Types 1, 2 and 3 reach this default branch, and the cast holds because all three
                // creator methods return ExperienceTopHolder.
                CityHunterBookingDetailViewHolders.ExperienceTopHolder experienceTopHolder = (CityHunterBookingDetailViewHolders.ExperienceTopHolder) holder;
                experienceTopHolder.onBind(position);

        }
    }

    @Override
    public int getItemCount() {
        return itemTypeManager.getCount();
    }

    /**
     * A factory for the row holders, one method per row type, so holders can be built with their
     * dependencies supplied from outside the adapter.
     */
    interface ViewHolderCreator {
        CityHunterBookingDetailViewHolders.OrderInfoHolder createOrderInfoHolder(ViewGroup parent);
        CityHunterBookingDetailViewHolders.ConfirmRescheduleInfoHolder createRescheduleInfoHolder(
                ViewGroup parent);
        CityHunterBookingDetailViewHolders.BookingInfoHolder createBookingInfoHolder(ViewGroup parent);
        CityHunterBookingDetailViewHolders.ContactInfoHolder createContactInfoHolder(ViewGroup parent);
        CityHunterBookingDetailViewHolders.ExperienceTopHolder createExperienceTopHolder(ViewGroup parent);
        CityHunterBookingDetailViewHolders.ExperienceTopHolder createExperienceMiddleHolder(ViewGroup parent);
        CityHunterBookingDetailViewHolders.ExperienceTopHolder createExperienceBottomHolder(ViewGroup parent);
        CityHunterBookingDetailViewHolders.RejectInfoHolder createRejectInfoHolder(ViewGroup parent);

        /**
         * A supplier for the current order info. Holders and the type manager call it each time
         * they need the order, instead of keeping a copy, so they see an order that loads after
         * they were built.
         */
        interface IOrderInfo {
            NetCityHunterOrderInfo getOrderInfo();
        }
    }


    public static class ViewHolderCreatorImpl implements ViewHolderCreator {
        ViewHolderCreator.IOrderInfo orderInfo;
        CityHunterBookingDetailViewHolders.OrderInfoHolder.OrderInfoData orderInfoData;
        View.OnClickListener contactClickListener;
        View.OnClickListener orderInfoClickListener;
        View.OnClickListener rescheduleClickListener;
        View.OnClickListener bookingClickListener;
        AvatarImageBinder avatarImageBinder;
        ItemTypeManager itemTypeManager;

        /**
         * The listener arguments are passed in this order: order info, reschedule, booking,
         * contact. The plain clickListener becomes the order-info header's listener.
         */
        ViewHolderCreatorImpl(ViewHolderCreator.IOrderInfo orderInfo, ItemTypeManager itemTypeManager,
                              AvatarImageBinder avatarImageBinder,
                              CityHunterBookingDetailViewHolders.OrderInfoHolder.OrderInfoData orderInfoData,
                              View.OnClickListener clickListener,
                              View.OnClickListener rescheduleClickListener,
                              View.OnClickListener bookingClickListener,
                              View.OnClickListener contactClickListener) {
            this.orderInfo = orderInfo;
            this.itemTypeManager = itemTypeManager;
            this.avatarImageBinder = avatarImageBinder;
            this.orderInfoData = orderInfoData;
            this.orderInfoClickListener = clickListener;
            this.rescheduleClickListener = rescheduleClickListener;
            this.bookingClickListener = bookingClickListener;
            this.contactClickListener = contactClickListener;
        }

        @Override
        public CityHunterBookingDetailViewHolders.OrderInfoHolder createOrderInfoHolder(
                ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cityhunter_hunter_confirm_booking_header, parent, false);
            // The order-info header is the only holder that receives the avatar binder and the
            // OrderInfoData.
            return new CityHunterBookingDetailViewHolders.OrderInfoHolder(itemView,orderInfoClickListener, orderInfo,
                    avatarImageBinder, orderInfoData);
        }

        @Override
        public CityHunterBookingDetailViewHolders.ConfirmRescheduleInfoHolder createRescheduleInfoHolder(
                ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cityhunter_hunter_confirm_reschedule_detail, parent, false);
            return new CityHunterBookingDetailViewHolders.ConfirmRescheduleInfoHolder(itemView,rescheduleClickListener,
                    orderInfo);
        }

        @Override
        public CityHunterBookingDetailViewHolders.BookingInfoHolder createBookingInfoHolder(
                ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cityhunter_hunter_confirm_booking_order_info, parent, false);

            return new CityHunterBookingDetailViewHolders.BookingInfoHolder(itemView, bookingClickListener,
                    orderInfo);
        }

        @Override
        public CityHunterBookingDetailViewHolders.ContactInfoHolder createContactInfoHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cityhunter_hunter_confirm_booking_bootom, parent, false);

            return new CityHunterBookingDetailViewHolders.ContactInfoHolder(itemView, contactClickListener, orderInfo);
        }

        @Override
        public CityHunterBookingDetailViewHolders.ExperienceTopHolder createExperienceTopHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cityhunter_hunter_confirm_booking_experience_people_top, parent, false);
            // The top, middle and bottom experience rows share the holder class and the item type
            // manager, and differ only in their layout file.
            return new CityHunterBookingDetailViewHolders.ExperienceTopHolder(itemView, orderInfo, itemTypeManager);
        }

        @Override
        public CityHunterBookingDetailViewHolders.ExperienceTopHolder createExperienceMiddleHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cityhunter_hunter_confirm_booking_experience_people_middle, parent, false);

            return new CityHunterBookingDetailViewHolders.ExperienceTopHolder(itemView, orderInfo, itemTypeManager);
        }

        @Override
        public CityHunterBookingDetailViewHolders.ExperienceTopHolder createExperienceBottomHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cityhunter_hunter_confirm_booking_experience_people_bottom, parent, false);

            return new CityHunterBookingDetailViewHolders.ExperienceTopHolder(itemView, orderInfo, itemTypeManager);
        }

        @Override
        public CityHunterBookingDetailViewHolders.RejectInfoHolder createRejectInfoHolder(
                ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cityhunter_hunter_confirm_booking_reject_reason, parent, false);
            return new CityHunterBookingDetailViewHolders.RejectInfoHolder(itemView, orderInfo);
        }
    }

    /**
     * Decides row types and count from the current order info, plus a flag that swaps the header
     * row.
     */
    static class BookingDetailListItemTypeManager implements ItemTypeManager {
        private ViewHolderCreator.IOrderInfo orderInfo;
        private boolean confirmRescheduleMode;

        BookingDetailListItemTypeManager(ViewHolderCreator.IOrderInfo orderInfo) {
            this.orderInfo = orderInfo;
        }

        /**
         * This only changes the type that getItemType reports for position 0. Rows that are
         * already bound keep their holder until the adapter rebinds them.
         */
        public void setConfirmRescheduleMode(boolean confirmRescheduleMode) {
            this.confirmRescheduleMode = confirmRescheduleMode;
        }


        // 0 order info, 1 experience top, 2 experience middle, 3 experience bottom,
        // 4 contact info, 5 reject reason, 6 booking info, 7 confirm reschedule
        @Override
        public int getItemType(int position) {
            // With a reject reason present there are four fixed rows. Example with two
            // certificates: the count is 6, and positions 0 to 5 give 0 (or 7), 6, 5, 1, 3 and 4.
            if (orderInfo.getOrderInfo() != null && orderInfo.getOrderInfo().refuse_message != null) {
                if (position == 0) {
                    return confirmRescheduleMode ? 7 : 0;
                } else if (position == 1) {
                    return 6;
                } else if (position == 2) {
                    return 5;
                } else if (position == countItems() - 1) {
                    return 4;
                } else if (position == 3) {
                    return 1;
                } else if (position == countItems() - 2) {
                    return 3;
                } else {
                    return 2;
                }
            } else {
                // Without a reject reason there are three fixed rows. Example with three
                // certificates: the count is 6, and positions 0 to 5 give 0 (or 7), 6, 1, 2, 3 and
                // 4.
                if (position == 0) {
                    return confirmRescheduleMode ? 7 : 0;
                } else if (position == 1) {
                    return 6;
                } else if (position == countItems() - 1) {
                    return 4;
                } else if (position == 2) {
                    return 1;
                } else if (position == countItems() - 2) {
                    return 3;
                } else {
                    return 2;
                }
            }
        }

        @Override
        public int getCount() {
            // Before the order loads, three rows are listed: header, booking info and contact.
            // getItemType's non-reject branch then gives positions 0, 1 and 2 the types 0 or 7, 6
            // and 4.
            if (orderInfo.getOrderInfo() == null) {
                return 3;
            } else if (orderInfo.getOrderInfo().refuse_message == null) {
                int items = 3;
                // A null certificate_info adds no rows.
                items += orderInfo.getOrderInfo().certificate_info != null ? orderInfo.getOrderInfo().certificate_info.size() : 0;
                return items;
            } else {
                int items = 4;
                items += orderInfo.getOrderInfo().certificate_info != null ? orderInfo.getOrderInfo().certificate_info.size() : 0;
                return items;
            }
        }

        private int countItems() {
            return getCount();
        }
    }

    /**
     * Lets the caller decide how the header's avatar view is filled.
     */
    interface AvatarImageBinder {
        void bindAvatar(SimpleDraweeView avatarView);
    }

    /**
     * Supplies the adapter's row type for each position and the total row count.
     */
    interface ItemTypeManager {
        int getItemType(int position);
        int getCount();
    }

}
