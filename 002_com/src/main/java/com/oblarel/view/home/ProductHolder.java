/*
 * Holds the views of one product card and fills them from a NetCityHunterProduct through the
 * static bind method. Products that cannot be sold get a grayed image, dimmed text and stars, and
 * a sold-out icon. Tapping the card opens WebViewActivity for the product, and tapping the heart
 * goes to toggleWish, with logged-out users sent to login first. Wish changes finished in other
 * screens come back as RxBus events, and each wait on the bus ends either with its matching event
 * or when the row leaves the window.
 */
package com.oblarel.view.home;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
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
import com.oblarel.view.LoginActivity;
import com.oblarel.view.WebViewActivity;
import com.oblarel.view.customview.OblaRelRatingBar;
import com.oblarel.view.wish.ChooseWishActivity;
import com.oblarel.view.wish.CreateWishActivity;
import com.oblarel.view.wish.WishDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ProductHolder extends RecyclerView.ViewHolder {
    public TextView titleText, newTag, commentCountText, priceText, currencyText;
    public OblaRelRatingBar ratingBar;
    public SimpleDraweeView productImage;
    public View rootView;
    public ImageView soldOutIcon, likeIcon;
    /**
     * Static, so one field serves every holder: each logged-out heart tap unsubscribes the
     * previous wait before storing its own. Null until the first such tap.
     */
    private static CompositeSubscription loginSubscription;

    /**
     * Looks up each child view once; bind uses all of them without null checks, so the item layout
     * must contain every one of these ids.
     */
    public ProductHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        soldOutIcon = (ImageView) itemView.findViewById(R.id.icon_sold_out);
        productImage = (SimpleDraweeView) itemView.findViewById(R.id.product_image);
        titleText = (TextView) itemView.findViewById(R.id.product_text);
        currencyText = (TextView) itemView.findViewById(R.id.tvCurrency);
        commentCountText = (TextView) itemView.findViewById(R.id.comment_count);
        newTag = (TextView) itemView.findViewById(R.id.is_new);
        priceText = (TextView) itemView.findViewById(R.id.tvProductPrice);
        ratingBar = (OblaRelRatingBar) itemView.findViewById(R.id.tv_star);
        likeIcon = (ImageView) itemView.findViewById(R.id.im_is_liked);
    }

    /**
     * Each call replaces the click listeners on the row and heart, and each visibility check sets
     * both outcomes, so visibilities and listeners from an earlier product are overwritten. The
     * listeners keep product, holder and position as passed here; product is read at once and must
     * be non-null.
     */
    public static void bind(final Context context, final RemoveCallback removeCallback, final ProductHolder holder, final NetCityHunterProduct product, final int position, final String origin) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                WebViewActivity.launch(context, product.getProduct_id(), origin);
            }
        });
        // Sellable products load the cover unchanged and others go through FrescoManager's gray
        // processor. With no cover, the image is cleared so a holder bound again does not keep an
        // earlier picture.
        if (!TextUtils.isEmpty(product.title_page)) {
            if (product.isCanSell()) {
                FrescoManager.load(product.title_page).into(holder.productImage);
            } else {
                FrescoManager.load(product.title_page)
                        .processor(FrescoManager.grayProcessor)
                        .into(holder.productImage);
            }
        } else {
            holder.productImage.setImageURI((Uri) null);
        }
        // The heart's selected state mirrors isWishProduct, and toggleWish changes both together.
        holder.likeIcon.setSelected(product.isWishProduct);
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // removeCallback, when given, receives the bound position on every heart tap,
                // before the login check, so it fires for logged-out users too.
                if (removeCallback != null) {
                    removeCallback.onRemove(position);
                }
                // Logged-out users are sent to login. The toggle is retried once on the next
                // UserLoginEvent, and then the subscription ends. Other bus events are ignored and
                // keep it alive. Only the row tapped last waits, and only while it is in the window.
                if (UserCenter.getDefaultInstance().hasUserId()) {
                    toggleWish(context, product, holder);
                } else {
                    LoginActivity.launcLogin(context);
                    // Ends the earlier tap's bus subscription before this one replaces it in the
                    // static field; without this step, the older row would also toggle on login.
                    if (loginSubscription != null) {
                        loginSubscription.unsubscribe();
                    }
                    final CompositeSubscription subscription = new CompositeSubscription();
                    loginSubscription = subscription;
                    subscription.add(RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            if (o instanceof LoginActivity.UserLoginEvent) {
                                if (product != null) {
                                    toggleWish(context, product, holder);
                                }
                                subscription.unsubscribe();
                            }
                        }
                    }));
                    // Each logged-out tap adds one of these listeners. On the first detach it
                    // removes itself and ends that tap's wait, even if login has not happened yet.
                    holder.rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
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
        });
        // The new tag shows only when is_new is non-empty, with a different background resource
        // when the product cannot be sold.
        holder.newTag.setVisibility(TextUtils.isEmpty(product.is_new) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(product.is_new)) {
            holder.newTag.setBackgroundResource(product.canSell ? R.color.color_77cecd : R.color.color_4d77cecd);
        }

        // A count of "0" is treated like no count. For example, "12" is shown through the
        // comment_count string, while "" or "0" makes the view INVISIBLE, which keeps its space in
        // the layout.
        if (!TextUtils.isEmpty(product.getCommentCount()) &&
                !product.getCommentCount().equals("0")) {
            holder.commentCountText.setVisibility(View.VISIBLE);
            holder.commentCountText.setText(context.getString(R.string.comment_count, product.getCommentCount()));
            holder.commentCountText.setTextColor(product.canSell ? Color.rgb(0x4a, 0x4a, 0x4a) : Color.argb(76, 74, 74, 74));
            holder.commentCountText.setTextColor(product.canSell ? Color.rgb(0xb0, 0xb0, 0xb0) : Color.argb(76, 176, 176, 176));
        } else {
            holder.commentCountText.setVisibility(View.INVISIBLE);
        }
        // An empty score hides the stars; otherwise the score is parsed as a float. "4.5" shows
        // the bar, picks gray or colored drawables by canSell and passes 4.5 to
        // setCurrentStarToMiddle, and "0" hides it. Text that does not parse throws
        // NumberFormatException, which the catch turns into a hidden bar.
        if (TextUtils.isEmpty(product.getScore())) {
            holder.ratingBar.setVisibility(View.GONE);
        } else {
            try {
                if (Float.valueOf(product.getScore()) != 0) {
                    holder.ratingBar.setVisibility(View.VISIBLE);
                    if (!product.canSell) {
                        holder.ratingBar.setStarOnDrawable(context.getResources().getDrawable(R.drawable.rb_destination_poi_item_press_gray));
                        holder.ratingBar.setStarHalfDrawable(context.getResources().getDrawable(R.drawable.rb_destination_poi_item_half_gray));
                    } else {
                        holder.ratingBar.setStarHalfDrawable(context.getResources().getDrawable(R.drawable.cityhunter_comment_hunter_start_half));
                        holder.ratingBar.setStarOnDrawable(context.getResources().getDrawable(R.drawable.cityhunter_comment_hunter_start_select));
                    }
                    holder.ratingBar.setCurrentStarToMiddle(Float.valueOf(product.getScore()));
                } else {
                    holder.ratingBar.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                holder.ratingBar.setVisibility(View.GONE);
            }
        }
        // Concatenating with "" turns a null title into the text "null" instead of passing null to
        // setText.
        holder.titleText.setText(product.getTitle() + "");
        // A non-empty discount_price is shown in place of the regular price.
        holder.priceText.setText(TextUtils.isEmpty(product.discount_price) ? product.getPrice() : product.discount_price);

        // Sellable products use opaque colors. Others use alpha 76 of 255, about 30 percent
        // opacity, and the price and currency change from rgb(0xeb, 0x5c, 0x3a) to a dim gray.
        holder.titleText.setTextColor(product.canSell ? Color.rgb(0x4a, 0x4a, 0x4a) : Color.argb(76, 74, 74, 74));
        holder.priceText.setTextColor(product.canSell ? Color.rgb(0xeb, 0x5c, 0x3a) : Color.argb(76, 176, 176, 176));
        holder.currencyText.setTextColor(product.canSell ? Color.rgb(0xeb, 0x5c, 0x3a) : Color.argb(76, 176, 176, 176));
        if (!product.isCanSell()) {
            holder.soldOutIcon.setVisibility(View.VISIBLE);
        } else {
            holder.soldOutIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Removing a wish updates the model and icon at once and calls the server. Adding opens
     * ChooseWishActivity and marks the product only when a CreateWishEvent for it arrives.
     */
    private static void toggleWish(Context context, final NetCityHunterProduct product, final ProductHolder holder) {
        if (product.isWishProduct) {
            product.isWishProduct = false;
            holder.likeIcon.setSelected(false);
            // A new NetWishManager is built on each removal with the application instance, not the
            // passed context.
            NetWishManager mNetWishManager = new NetWishManager(CrashApplication.getInstance());
            mNetWishManager.deleteProductFromWish(product.getProduct_id());
            // DeleteProductEvent is sent only when the bus currently has observers, and it carries
            // the removed product's id.
            if (RxBus.getInstance().hasObservers()) {
                WishDetailActivity.DeleteProductEvent event = new WishDetailActivity.DeleteProductEvent();
                event.setmProductId(product.getProduct_id());
                RxBus.getInstance().send(event);
            }
        } else {
            // ChooseWishActivity receives only the product id; the result comes back on RxBus.
            ChooseWishActivity.start(context, product.getProduct_id());
            final CompositeSubscription subscription = new CompositeSubscription();
            subscription.add(RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // The first CreateWishEvent for this product marks it as wished and ends the
                    // subscription.
                    if (o instanceof CreateWishActivity.CreateWishEvent
                            && ((CreateWishActivity.CreateWishEvent) o).getProductId() == product.getProduct_id()) {
                        product.isWishProduct = true;
                        holder.likeIcon.setSelected(true);
                        subscription.unsubscribe();
                    }
                }
            }));
            // Leaving the chooser without a wish sends no event, so the subscription also ends when
            // the row leaves the window, as it does when its screen closes or the row is recycled.
            holder.rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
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
