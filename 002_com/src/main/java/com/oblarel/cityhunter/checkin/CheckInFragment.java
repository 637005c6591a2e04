/*
 * Lists the orders for one product and travel date and lets the user mark which guests arrived,
 * then submits their order ids. The presenter loads the orders and calls back showCheckInList,
 * which fills the shared orders list that the adapter, the title count and the menu all read. Row
 * taps and the menu's check-all item change is_checkin on those same order objects. Confirm-arrive
 * joins the checked ids into checkedIds and shows a dialog, whose confirm button sends them
 * through the presenter; a successful result closes the activity with RESULT_OK.
 */
package com.oblarel.cityhunter.checkin;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCheckInOrder;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.LoadAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 出行确认
 */
@Instrumented
public class CheckInFragment extends Fragment implements View.OnClickListener, ICheckInView {
    private long productId;
    private String travelDate;
    private CheckInPresenter presenter;
    private CheckInAdapter adapter;
    private RecyclerView recyclerView;
    private LoadAnimationView loadingView;

    private ImageView backButton;
    private ImageView moreButton;

    private ArrayList<NetCityHunterCheckInOrder.CheckInOrder> orders = new ArrayList<>();

    private View moreMenuView;
    private TextView checkAllText;
    private TextView confirmArriveText;

    /**
     * Created on the first menu open and reused afterwards, so dismissMoreMenu has to allow for it
     * still being null.
     */
    PopupWindow popupWindow;
    /**
     * True when every order is checked. It is recomputed from the orders each time the menu opens,
     * cleared when a row is unchecked and flipped by toggleCheckAll.
     */
    private boolean allChecked;
    /**
     * Comma-joined order ids built by the confirm-arrive tap and read later by the dialog's
     * confirm button, so it holds the ids as of the last such tap.
     */
    private String checkedIds;
    /**
     * Sum of travel_people over checked orders, shown in the title. It starts at 0, is recomputed
     * when orders load, and changes per tap or through toggleCheckAll.
     */
    private int arrivedCount;
    private TextView titleText;
    private AlertDialog confirmDialog;


    /**
     * The keys written here are the ones onCreate reads back, and the arguments bundle survives
     * fragment recreation, which plain fields do not.
     */
    public static CheckInFragment newInstance(long product_id, String travel_date) {
        CheckInFragment fragment = new CheckInFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("product_id", product_id);
        bundle.putString("travel_date", travel_date);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, productId stays 0 and travelDate stays null, and those values are
        // what the load request receives.
        if (getArguments() != null) {
            productId = getArguments().getLong("product_id");
            travelDate = getArguments().getString("travel_date");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is created here so that it exists before onViewCreated uses it to start
        // loading.
        presenter = new CheckInPresenter(this, new NetCityHunterManager(getActivity()));
        return inflater.inflate(R.layout.cityhunter_order_checkin_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        // arrivedCount is still 0 on first creation, so the title reads zero until the orders
        // arrive.
        titleText.setText(getString(R.string.tv_cityhunter_already_arrived, new Object[]{arrivedCount}));

        backButton = (ImageView) view.findViewById(R.id.ivBack);
        moreButton = (ImageView) view.findViewById(R.id.ivMore);

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        loadingView = (LoadAnimationView) view.findViewById(R.id.loadAnimationView);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvCheckIn);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CheckInAdapter();
        recyclerView.setAdapter(adapter);

        // The menu view is inflated once without a parent and its listeners are set now, because
        // the popup is built around this same view later.
        moreMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.cityhunter_hunter_checkin_more_menu, null);
        checkAllText = (TextView) moreMenuView.findViewById(R.id.tvCheckAll);
        confirmArriveText = (TextView) moreMenuView.findViewById(R.id.tvConfirmArrive);
        checkAllText.setOnClickListener(this);
        confirmArriveText.setOnClickListener(this);

        // Must run after loadingView is found, since the presenter calls showLoading(true) at
        // once. The adapter is already attached, so the later notifyDataSetChanged redraws it.
        presenter.loadCheckInOrders(productId, travelDate);

        confirmDialog = new AlertDialog.Builder(getActivity(), R.style.OblaRelHunterAlerDialogStyle)
                .setTitle(R.string.tv_cityhunter_hunter_toast_confirm_checkin)
                .setMessage(getString(R.string.tv_cityhunter_hunter_toast_confirm_checkin_content))
                .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // Sends checkedIds as last built by the confirm-arrive tap.
                        presenter.checkIn(productId, travelDate, checkedIds);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        if (confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                    }
                })
                .create();
    }

    @Override
    public void showCheckInList(NetCityHunterBase<NetCityHunterCheckInOrder> response) {
        if (response != null) {
            // Status 0 means success. Any other status shows the server's message and leaves the
            // current list as it was.
            if (response.status == 0) {
                orders.clear();
                orders.addAll(response.data.orders);
                arrivedCount = 0;
                // Counts guests, not orders. For example, checked orders with travel_people 2 and
                // 3 plus an unchecked one with 4 give 5.
                for (int i = 0; i < orders.size(); i++) {
                    arrivedCount += orders.get(i).is_checkin ? orders.get(i).travel_people : 0;
                }
                titleText.setText(getString(R.string.tv_cityhunter_already_arrived, new Object[]{arrivedCount}));
                adapter.notifyDataSetChanged();
            } else {
                // The activity may be gone by the time the response arrives, and then no toast is
                // shown.
                if (getActivity() != null) {
                    Utility.showToastMessage(getActivity().getApplicationContext(), response.message);
                }
            }
        }
    }

    @Override
    public void showNetworkError() {
        if (getActivity() != null) {
            Utility.showToast(getActivity().getApplicationContext(), R.string.toast_error_network);
        }
    }

    @Override
    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void checkInReturn(NetCityHunterBase<NetCityHunterCheckInOrder> response) {
        if (response != null) {
            if (response.status == 0) {
                if (getActivity() != null) {
                    // RESULT_OK tells the starting activity that the check-in was accepted before
                    // this screen closes.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            } else {
                if (getActivity() != null) {
                    Utility.showToastMessage(getActivity().getApplicationContext(), response.message);
                }
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;
            case R.id.ivMore:
                // Starts true and becomes false at the first unchecked order. An empty list leaves
                // it true, so the menu then offers uncheck-all.
                allChecked = true;
                for (int i = 0; i < orders.size(); i++) {
                    if (!orders.get(i).is_checkin) {
                        allChecked = false;
                        break;
                    }
                }
                checkAllText.setText(allChecked ? R.string.tv_cityhunter_uncheck_all : R.string.tv_cityhunter_check_all);
                showMoreMenu(v);
                break;
            case R.id.tvCheckAll:
                toggleCheckAll();
                break;
            case R.id.tvConfirmArrive:
                dismissMoreMenu();
                // Appends each checked id with a trailing comma, then cuts the last character: ids
                // 12 and 15 give "12,15," and then "12,15".
                StringBuilder checkedIdBuilder = new StringBuilder();
                for (int i = 0; i < orders.size(); i++) {
                    NetCityHunterCheckInOrder.CheckInOrder order = orders.get(i);
                    if (order.is_checkin) {
                        checkedIdBuilder.append(order.order_id);
                        checkedIdBuilder.append(",");
                    }
                }
                // An empty builder means nothing is checked, so the user is asked to pick a guest
                // instead of seeing the dialog.
                if (checkedIdBuilder.length() > 0) {
                    checkedIds = checkedIdBuilder.toString().substring(0, checkedIdBuilder.length() - 1);
                    Utility.showDialogWithOblaRelHunterStyle(confirmDialog);
                } else {
                    Utility.showToastMessage(getActivity().getApplicationContext(), getString(R.string.tv_cityhunter_hunter_please_choice_guest));
                }

                break;
        }
    }

    /**
     * Relies on allChecked having been refreshed when the menu opened. It flips the flag, writes
     * it into every order and recounts arrivedCount from scratch, so if all orders were checked
     * they all become unchecked and the count drops to 0. The menu stays open afterwards.
     */
    public void toggleCheckAll() {
        allChecked = !allChecked;
        arrivedCount = 0;
        for (int i = 0; i < orders.size(); i++) {
            orders.get(i).is_checkin = allChecked;
            arrivedCount += orders.get(i).is_checkin ? orders.get(i).travel_people : 0;
        }
        adapter.notifyDataSetChanged();
        checkAllText.setText(allChecked ? R.string.tv_cityhunter_uncheck_all : R.string.tv_cityhunter_check_all);
        titleText.setText(getString(R.string.tv_cityhunter_already_arrived, new Object[]{arrivedCount}));
    }

    /**
     * The offsets -180 and -80 move the popup left of and above its usual drop-down spot under the
     * anchor.
     */
    private void showMoreMenu(View anchor) {
        if (popupWindow == null) {
            // The fourth argument makes the popup focusable, and with a background drawable set,
            // touches outside it can dismiss it.
            popupWindow = new PopupWindow(moreMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
        }

        if (!(popupWindow instanceof PopupWindow)) {
            popupWindow.showAsDropDown(anchor, -180, -80);
        } else {
            VdsAgent.showAsDropDown(popupWindow, anchor, -180, -80);
        }
    }

    private void dismissMoreMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }


    /**
     * Reads the fragment's orders list directly, so every change to that list or to its items must
     * be followed by notifyDataSetChanged.
     */
    public class CheckInAdapter extends RecyclerView.Adapter {
        public CheckInAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCheckInHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCheckInHolder((CheckInHolder) holder, position);
        }

        public CheckInHolder createCheckInHolder(ViewGroup parent, int viewType) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cityhunter_order_checkin_list_item, parent, false);
            return new CheckInHolder(view);
        }

        public void bindCheckInHolder(CheckInHolder holder, int position) {
            NetCityHunterCheckInOrder.CheckInOrder order = orders.get(position);
            holder.guestNameText.setText(order.user.name);
            holder.travelPeopleText.setText(order.real_name + "   " + CheckInFragment.this.getString(R.string.tv_cityunter_product_people_count) + " " + order.travel_people);
            holder.avatarView.setImageURI(Uri.parse(order.user.avatar_l));
            // The icon is reset to unchecked first because holders are reused. Without this, a
            // recycled row could keep the checked icon of another order.
            holder.checkedIcon.setImageResource(R.drawable.cityhunter_hunter_item_unchecked);

            if (order.is_checkin) {
                holder.checkedIcon.setImageResource(R.drawable.cityhunter_hunter_item_checked);
            }
            // The tags let the row's click listener find its order without asking the holder for
            // its position.
            holder.rootView.setTag(R.id.tag_item, order);
            holder.rootView.setTag(R.id.tag_position, position);
        }

        @Override
        public int getItemCount() {
            // orders is set when the fragment is constructed, so this returns 0 before the first
            // load.
            return orders != null ? orders.size() : 0;
        }

        public class CheckInHolder extends RecyclerView.ViewHolder {

            public TextView guestNameText;
            public TextView travelPeopleText;
            public SimpleDraweeView avatarView;
            public ImageView checkedIcon;
            public View rootView;

            public CheckInHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                guestNameText = (TextView) itemView.findViewById(R.id.tvGuestName);
                travelPeopleText = (TextView) itemView.findViewById(R.id.tvTravelPeople);
                avatarView = (SimpleDraweeView) itemView.findViewById(R.id.ivAvatar);
                checkedIcon = (ImageView) itemView.findViewById(R.id.ivChecked);

                // Toggles the tapped order and adjusts arrivedCount by that order's travel_people
                // instead of recounting. Checking the last unchecked row does not set allChecked;
                // that flag is recomputed the next time the menu opens.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NetCityHunterCheckInOrder.CheckInOrder order = (NetCityHunterCheckInOrder.CheckInOrder) v.getTag(R.id.tag_item);
                        order.is_checkin = !order.is_checkin;
                        adapter.notifyDataSetChanged();
                        if (!order.is_checkin) {
                            allChecked = false;
                            checkAllText.setText(R.string.tv_cityhunter_check_all);
                            arrivedCount -= order.travel_people;
                        } else {
                            arrivedCount += order.travel_people;
                        }

                        titleText.setText(CheckInFragment.this.getString(R.string.tv_cityhunter_already_arrived, new Object[]{arrivedCount}));
                    }
                });
            }
        }
    }

}
