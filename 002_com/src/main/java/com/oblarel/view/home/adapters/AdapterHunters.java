/*
 * Binds a row of featured-user cards from an ElementHunter, each showing an avatar, name,
 * description and follow button, and routes taps to the home UI controller. Tapping a card reports
 * the user id, the element title and a one-based position. Tapping follow flips the follow state
 * through NetUserManager; a logged-out user is first sent to login, and the state flips once a
 * login event arrives on RxBus. loginSubscription holds at most one pending post-login toggle, and
 * the card's follow flag is updated and redrawn locally at once.
 */
package com.oblarel.view.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.ToastUtils;
import com.oblarel.view.LoginActivity;
import com.oblarel.view.home.CityHunterNewHomeUiController;
import com.oblarel.view.home.holders.HolderItemHunter;
import com.oblarel.view.home.items.ElementHunter;
import com.oblarel.view.home.items.ElementHunterItem;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class AdapterHunters extends RecyclerView.Adapter {
    private List<ElementHunterItem> hunters = new ArrayList<>();
    private Context context;
    private CityHunterNewHomeUiController uiController;
    private ElementHunter hunterElement;
    /**
     * Pending wait for a login event; a new tap while logged out cancels the previous one, so only
     * the latest card is toggled after login.
     */
    private CompositeSubscription loginSubscription;

    public AdapterHunters(Context context, CityHunterNewHomeUiController uiController) {
        this.context = context;
        this.uiController = uiController;
    }

    public void setData(ElementHunter hunterElement) {
        Logger.d("home1", "AdapterHunters setData " + hunterElement.getItems().size());
        // Data is replaced only when both the element and its item list are non-null.
        if (hunterElement != null && hunterElement.getItems() != null) {
            this.hunterElement = hunterElement;
            this.hunters.clear();
            this.hunters.addAll(hunterElement.getItems());
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HolderItemHunter(LayoutInflater.from(context).inflate(R.layout.hunter_home_star_hunter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HolderItemHunter hunter = (HolderItemHunter) holder;
        final ElementHunterItem item = hunters.get(position);
        Logger.d("home1", "onBindViewHolder item = " + item);
        hunter.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // position + 1 turns the zero-based adapter position into a one-based rank; the
                // title is read from hunterElement when the tap happens, not at bind time.
                uiController.onItemLiked(item.getUser_id(), hunterElement.getTitle(), position + 1);
            }
        });

        if (!TextUtils.isEmpty(item.getAvatar_l())) {
            FrescoManager.load(item.getAvatar_l()).into(hunter.avatar);
        }
        // The name view is hidden when the username is empty; the profession view is likewise
        // hidden when the description is empty, and that same description also fills the comment
        // view.
        String name = TextUtils.isEmpty(item.getUsername()) ? "" : item.getUsername();
        hunter.name.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);

        hunter.profession.setVisibility(TextUtils.isEmpty(item.getDescription())? View.GONE: View.VISIBLE);
        hunter.profession.setText("" + item.getDescription());

        hunter.name.setText(item.getUsername());
        String comment = TextUtils.isEmpty(item.getDescription()) ? "" : item.getDescription();
        hunter.comment.setText(comment);
        // This styling must match the two branches of toggleFollow, which repaint the same three
        // button properties after a tap.
        if (item.isFollowed()) {
            hunter.follow.setBackgroundResource(R.drawable.selector_followed_bg);
            hunter.follow.setTextColor(context.getResources().getColor(R.color.color_4abdcc));
            hunter.follow.setText(R.string.follewed);
        } else {
            hunter.follow.setBackgroundResource(R.drawable.selector_btn_bg_style1);
            hunter.follow.setTextColor(context.getResources().getColor(R.color.white));
            hunter.follow.setText(R.string.follew);
        }

        hunter.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Logged-in users toggle at once; anyone else is sent to login, and the toggle
                // waits until a UserLoginEvent arrives.
                if (UserCenter.getDefaultInstance().hasUserId()) {
                    toggleFollow(item, hunter);
                } else {
                    LoginActivity.launcLogin(context);
                    // toggle the follow state once the user has logged in
                    if (loginSubscription != null) {
                        loginSubscription.unsubscribe();
                    }
                    // The local final reference lets the listener unsubscribe exactly this
                    // subscription, even if a newer tap has since replaced loginSubscription.
                    final CompositeSubscription subscription = new CompositeSubscription();
                    loginSubscription = subscription;
                    subscription.add(RxBus.getInstance().toObservable()
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object o) {
                                    if (o instanceof LoginActivity.UserLoginEvent) {
                                        if (item != null) {
                                            toggleFollow(item, hunter);
                                        }
                                        // Unsubscribes after the first login event, so the toggle
                                        // runs at most once per tap.
                                        subscription.unsubscribe();
                                    }
                                }
                            }));
                }
            }
        });

        // The first card is 228dp wide with 20dp left padding. The last card, or any non-first
        // card when there are at most two, is 228dp with 20dp right padding. Middle cards are
        // 208dp with no padding. For example, four cards get widths of 228, 208, 208 and 228dp.
        if (position == 0) {
            hunter.layout.getLayoutParams().width = DisplayUtils.dpToPx(context, 228.0F);
            hunter.layout.setPadding(DisplayUtils.dpToPx(context, 20.0F), 0, 0, 0);
        } else if (position == getItemCount() - 1 || getItemCount() <= 2) {
            hunter.layout.getLayoutParams().width = DisplayUtils.dpToPx(context, 228.0F);
            hunter.layout.setPadding(DisplayUtils.dpToPx(context, 0.0F), 0, DisplayUtils.dpToPx(context, 20.0F), 0);
        } else {
            hunter.layout.getLayoutParams().width = DisplayUtils.dpToPx(context, 208.0F);
            hunter.layout.setPadding(DisplayUtils.dpToPx(context, 0.0F), 0, 0, 0);
        }
        // Only the last card shows the border view; every card's left border is set to 358dp tall.
        hunter.border.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
        hunter.borderLeft.getLayoutParams().height = DisplayUtils.dpToPx(context, 358.0F);
    }

    @Override
    public int getItemCount() {
        return hunters.size();
    }

    /**
     * Flips the card's followed flag and button style right after starting the request; the
     * listeners do nothing, so the request's result never changes the flag or the UI.
     */
    private void toggleFollow(final ElementHunterItem item, final HolderItemHunter hunter) {
        final NetUserManager manager = new NetUserManager(context);
        if (item.isFollowed()) {
            manager.unfollow(Long.valueOf(item.getUser_id()).longValue(), new HttpTask.EventListener() {
                        @Override
                        public void onStart(int operationId) {

                        }

                        @Override
                        public void onReturnValues(String statusCode, int dataType, int operationId) {

                        }

                        @Override
                        public void onReturnBytes(byte[] responseBodyBytes, int dataType, int operationId) {

                        }
                    }
                    , 0);
            item.setFollowed(false);
            hunter.follow.setText(R.string.follew);
            hunter.follow.setTextColor(context.getResources().getColor(R.color.white));
            hunter.follow.setBackgroundResource(R.drawable.selector_btn_bg_style1);
        } else {
            // When the user is not yet followed, the request sent is getFollowings with the card's
            // user id, and a toast follows.
            manager.getFollowings(Long.valueOf(item.getUser_id()).longValue(), new HttpTask.EventListener() {
                        @Override
                        public void onStart(int operationId) {

                        }

                        @Override
                        public void onReturnValues(String statusCode, int dataType, int operationId) {

                        }

                        @Override
                        public void onReturnBytes(byte[] responseBodyBytes, int dataType, int operationId) {

                        }
                    }
                    , 0);
            item.setFollowed(true);
            hunter.follow.setBackgroundResource(R.drawable.selector_followed_bg);
            hunter.follow.setText(R.string.follewed);
            hunter.follow.setTextColor(context.getResources().getColor(R.color.color_4abdcc));
            ToastUtils.showToast(CrashApplication.getInstance(), "已关注");
        }
    }
}
