/*
 * Binds one product card in a horizontal product strip. Width and padding depend on the card's
 * position in the strip, while the cover, rating, title, price and sold-out marks depend on
 * whether the product can be sold. Tapping the card opens the product page, and tapping the heart
 * toggles the wish. Without a logged-in user the heart first launches login and waits on the RxBus
 * for a login event. Adding a wish then waits for a CreateWishEvent with this product's id, and
 * each wait ends on its event or when the card detaches.
 */
package com.oblarel.view.home.holders;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.NetWishManager;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.view.LoginActivity;
import com.oblarel.view.WebViewActivity;
import com.oblarel.view.customview.OblaRelRatingBar;
import com.oblarel.view.wish.ChooseWishActivity;
import com.oblarel.view.wish.CreateWishActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class HolderItemProduct extends RecyclerView.ViewHolder {
    public View itemView;
    public ImageView soldOutIcon;
    public SimpleDraweeView cover;
    public TextView title;
    public TextView currency;
    public TextView price;
    public OblaRelRatingBar ratingBar;
    public ImageView likeIcon;
    /**
     * Static, so it is shared by all product cards; it holds only the most recent login wait.
     */
    private static CompositeSubscription loginSubscription;

    public HolderItemProduct(View itemView) {
        super(itemView);
        this.itemView = itemView;
        soldOutIcon = (ImageView) itemView.findViewById(R.id.icon_sold_out);
        cover = (SimpleDraweeView) itemView.findViewById(R.id.home_module_item_img);
        title = (TextView) itemView.findViewById(R.id.home_module_item_text);
        currency = (TextView) itemView.findViewById(R.id.tvCurrency);
        price = (TextView) itemView.findViewById(R.id.tvProductPrice);
        ratingBar = (OblaRelRatingBar) itemView.findViewById(R.id.tv_star);
        likeIcon = (ImageView) itemView.findViewById(R.id.im_is_liked);
    }


    /**
     * Fills a card each time it is bound. position and size come from the strip's adapter, and
     * source is passed on to the product page.
     */
    public static void bindProduct(final Context context, final HolderItemProduct holder, final NetCityHunterProduct item, int position, String source, int size) {
        // The first card is 230 dp wide with a 20 dp left pad. The last card, or any card after
        // the first when the strip has at most 2 items, is 244 dp wide with a 14 dp left pad and a
        // 20 dp right pad. Middle cards are 224 dp wide. For example, with size 5, position 4
        // takes the second branch and positions 1 to 3 take the third.
        if (position == 0) {
            holder.itemView.getLayoutParams().width = DisplayUtils.dpToPx(context, 230);
            holder.itemView.setPadding(DisplayUtils.dpToPx(context, 20), 0, 0, DisplayUtils.dpToPx(context, 10));
        } else if (position == size - 1 || size <= 2) {
            holder.itemView.getLayoutParams().width = DisplayUtils.dpToPx(context, 244);
            holder.itemView.setPadding(DisplayUtils.dpToPx(context, 14), 0, DisplayUtils.dpToPx(context, 20), DisplayUtils.dpToPx(context, 10));
        } else {
            holder.itemView.getLayoutParams().width = DisplayUtils.dpToPx(context, 224);
            holder.itemView.setPadding(DisplayUtils.dpToPx(context, 14), 0, 0, DisplayUtils.dpToPx(context, 10));
        }
        // The width is changed on the existing layout params, so a new layout pass must be
        // requested.
        holder.itemView.requestLayout();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                WebViewActivity.launchProduct(context, item.getProduct_id(),source);
            }
        });
        // With no cover URL the image view is left as it was. Unsellable products load the cover
        // through the sold-out effect.
        if (!TextUtils.isEmpty(item.title_page)) {
            if(item.isCanSell()) {
                FrescoManager.load(item.title_page).into(holder.cover);
            }else {
                FrescoManager.load(item.title_page).applyEffect(FrescoManager.soldOutEffect).into(holder.cover);
            }
        }
        // The heart's selected state mirrors the product's in-memory wish flag.
        holder.likeIcon.setSelected(item.isWishProduct);
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // If no user id is present, the wish cannot be changed yet, so the tap launches
                // login and defers the toggle.
                if (!UserCenter.getDefaultInstance().hasUserId()) {
                    LoginActivity.launcLogin(context);
                    // Only the card tapped last waits for the login, and only while it is in the
                    // window.
                    if (loginSubscription != null) {
                        loginSubscription.unsubscribe();
                    }
                    final CompositeSubscription subscription = new CompositeSubscription();
                    loginSubscription = subscription;
                    Subscription rxBusSubscription = RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            // Other RxBus events are ignored; the first login event performs the
                            // deferred toggle, then this wait ends.
                            if (o instanceof LoginActivity.UserLoginEvent) {
                                if (item != null) {
                                    toggleWish(context, item, holder);
                                }
                                subscription.unsubscribe();
                            }
                        }
                    });
                    subscription.add(rxBusSubscription);
                    // Ends the login wait when the card leaves the window. The listener removes
                    // itself so it does not stack up over repeated taps.
                    holder.itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            v.removeOnAttachStateChangeListener(this);
                            subscription.unsubscribe();
                        }
                    });
                } else {
                    toggleWish(context, item, holder);
                }
            }
        });

        // A missing score hides the stars.
        if(TextUtils.isEmpty(item.getScore())){
            holder.ratingBar.setVisibility(View.GONE);
        }else {
            try {
                // A score that does not parse lands in the catch block and hides the stars. A
                // score of 0 also hides them. For example, "4.5" shows the stars filled to 4.5,
                // gray when the product can't be sold and colored otherwise.
                float score = Float.valueOf(item.getScore());
                if (score != 0){
                    holder.ratingBar.setVisibility(View.VISIBLE);
                    if (!item.canSell) {
                        holder.ratingBar.setStarOnDrawable(context.getResources().getDrawable(R.drawable.rb_destination_poi_item_press_gray));
                        holder.ratingBar.setStarHalfDrawable(context.getResources().getDrawable(R.drawable.rb_destination_poi_item_half_gray));
                    } else {
                        holder.ratingBar.setStarHalfDrawable(context.getResources().getDrawable(R.drawable.cityhunter_comment_hunter_start_half));
                        holder.ratingBar.setStarOnDrawable(context.getResources().getDrawable(R.drawable.cityhunter_comment_hunter_start_select));
                    }
                    holder.ratingBar.setCurrentStarToMiddle(Float.valueOf(item.getScore()));
                }else {
                    holder.ratingBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.ratingBar.setVisibility(View.GONE);
            }
        }


        holder.title.setText(item.getTitle()+"");
        // Unsellable products draw at alpha (int)(0.3 * 255) = 76 out of 255.
        holder.title.setTextColor(item.canSell ? Color.rgb(74, 74, 74) : Color.argb((int)(0.3 * 255), 74, 74, 74));

        // The discount price replaces the regular price whenever it is non-empty.
        holder.price.setText(TextUtils.isEmpty(item.discount_price) ? item.getPrice() : item.discount_price);
        holder.price.setTextColor(item.canSell ? Color.rgb(235, 92, 58) : Color.argb((int)(0.3 * 255), 176, 176, 176));

        holder.currency.setTextColor(item.canSell ? Color.rgb(235, 92, 58) : Color.argb((int)(0.3 * 255), 176, 176, 176));


        if (!item.isCanSell()) {
            holder.soldOutIcon.setVisibility(View.VISIBLE);
        } else {
            holder.soldOutIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the wish flag. Removing a wish is done at once, both locally and through
     * NetWishManager. Adding one opens the wish chooser and only marks the product once a
     * CreateWishEvent carries the same product id.
     */
    private static void toggleWish(final Context context, final NetCityHunterProduct item, final HolderItemProduct holder) {
        if (item.isWishProduct) {
            // Updates the flag and the icon immediately, without waiting for the delete request.
            item.isWishProduct = false;
            holder.likeIcon.setSelected(false);
            new NetWishManager(CrashApplication.getInstance()).deleteProductFromWish(item.getProduct_id());
        } else {
            ChooseWishActivity.start(context, item.getProduct_id());
            final CompositeSubscription subscription = new CompositeSubscription();
            Subscription rxBusSubscription = RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // Events for other products are skipped, so a wish created for a different
                    // card does not end this wait.
                    if (o instanceof CreateWishActivity.CreateWishEvent
                            && ((CreateWishActivity.CreateWishEvent) o).getProductId() == item.getProduct_id()) {
                        item.isWishProduct = true;
                        holder.likeIcon.setSelected(true);
                        subscription.unsubscribe();
                    }
                }
            });
            subscription.add(rxBusSubscription);
            // Leaving the chooser without a wish sends no event, so the wait also ends when the card
            // leaves the window, as it does when its screen closes or the card is recycled.
            holder.itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    subscription.unsubscribe();
                }
            });
        }
    }

}
