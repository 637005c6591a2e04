/*
 * Holds the views of one product card in a RecyclerView and fills them from a NetCityHunterProduct
 * through static bind methods. bindAtPosition sets the title and an info line of address, date and
 * likes. It also sets prices with a struck-through original, the avatar, tags, cover, a Sale/New
 * badge and sold-out colouring. It then wires clicks to the user page, the product page and the
 * like icon. Liking while logged out opens login and waits on the RxBus for a login event before
 * toggling. toggleLike changes both the product object and the views, so a later rebind shows the
 * same state.
 */
package com.oblarel.view.commens;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageManager;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.NetUtilityManager;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.LoginActivity;
import com.oblarel.view.UserInfoActivity;
import com.oblarel.view.WebViewActivity;
import com.oblarel.view.customview.FlowLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class CityHunterProductViewHolder extends RecyclerView.ViewHolder {

    public TextView priceView;
    public TextView currencyView;
    public TextView soldOutView;

    public SimpleDraweeView avatarView;
    public SimpleDraweeView productCoverView;

    public TextView tagView;

    public TextView addressView;
    public TextView dateView;
    public TextView likeView;

    public ImageView likeIconView;

    public TextView productNameView;

    public TextView originalCurrencyView;
    public TextView originalPriceView;

    public FlowLayout tagsLayout;

    // Only the latest tap while logged out waits for login; an earlier waiting one is dropped.
    private static CompositeSubscription pendingLoginSubscription;

    public CityHunterProductViewHolder(View itemView) {
        super(itemView);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.ivAvatar);
        avatarView.setVisibility(View.VISIBLE);
        productCoverView = (SimpleDraweeView) itemView.findViewById(R.id.ivProductCover);
        addressView = (TextView) itemView.findViewById(R.id.tvAddress);
        dateView = (TextView) itemView.findViewById(R.id.tvDate);
        likeView = (TextView) itemView.findViewById(R.id.tvLike);
        productNameView = (TextView) itemView.findViewById(R.id.tvProductName);
        tagView = (TextView) itemView.findViewById(R.id.tvProductTag);
        tagsLayout = (FlowLayout) itemView.findViewById(R.id.flTags);
        currencyView = (TextView) itemView.findViewById(R.id.tvCurrency);
        priceView = (TextView) itemView.findViewById(R.id.tvProductPrice);
        originalCurrencyView = (TextView)itemView.findViewById(R.id.tvCurrency1);
        originalPriceView = (TextView)itemView.findViewById(R.id.tvProductPrice1);
        soldOutView = (TextView)itemView.findViewById(R.id.tvProductSoldOut);
        likeIconView = (ImageView) itemView.findViewById(R.id.im_is_liked);
    }

    /**
     * Binds at position 0, so the analytics label uses 0 and a "_more" source gets the suffix
     * "_1".
     */
    public static void bind(final Context context, final CityHunterProductViewHolder holder, final NetCityHunterProduct product, final String source) {
        bindAtPosition(context, holder, product, 0, source);
    }

    public static void bindAtPosition(final Context context, final CityHunterProductViewHolder holder, final NetCityHunterProduct product, final int position, final String source) {
        holder.productNameView.setText(product.getTitle());

        // Records whether any earlier piece of the info line is visible. Each later piece gets a
        // bullet prefix only when this is true, so the first visible piece never starts with a
        // separator.
        boolean addressHasDisplayed = false;

        // 这里处理地址
        String address = product.address;
        if (TextUtils.isEmpty(address)) {
            holder.addressView.setVisibility(View.GONE);
        } else {
            addressHasDisplayed = true;
            holder.addressView.setText(address);
            holder.addressView.setVisibility(View.VISIBLE);
            // Caps the address width to leave room for the date and like pieces; see
            // getAddressMaxWidth for the factors.
            int maxWidth = getAddressMaxWidth(context, TextUtils.isEmpty(product.distance), product.like_count > 0);
            holder.addressView.setMaxWidth(maxWidth);
        }

        // 这里处理日期 （distance字段）
        String date = product.distance;
        if (!TextUtils.isEmpty(date)) {
            if (addressHasDisplayed) {
                date = "   \u2022   " + product.distance;
            }
            // Set even when no address is shown, so the like count after a date still gets its
            // bullet.
            addressHasDisplayed = true;
            holder.dateView.setText(date);
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }

        // 这里处理点赞数
        setLikeCount(holder.likeView, product.like_count, addressHasDisplayed);

        // With a discount, the discount becomes the main price and the regular price is shown
        // struck through beside it. Without one, only the regular price shows and the
        // original-price views are hidden.
        if (!TextUtils.isEmpty(product.getDiscount_price())) {
            holder.originalPriceView.setVisibility(View.VISIBLE);
            holder.originalCurrencyView.setVisibility(View.VISIBLE);
            holder.priceView.setText(product.discount_price + "");

            SpannableString ss=new SpannableString(product.price + "");
            // The strikethrough span covers the whole price string, from 0 to its length.
            ss.setSpan(new StrikethroughSpan(), 0, product.price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.originalPriceView.setText(ss);
        } else {
            holder.priceView.setText(product.price + "");
            holder.originalCurrencyView.setVisibility(View.GONE);
            holder.originalPriceView.setVisibility(View.GONE);
        }

        if (null != product.user) {
            holder.avatarView.setVisibility(View.VISIBLE);
            String path = product.user.avatar_l;
            ImageManager.loadWithPlaceholder(holder.avatarView, 0, Uri.parse(path));
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    UserInfoActivity.startForUser(context, product.user.id);
                }
            });
        } else {
            holder.avatarView.setVisibility(View.GONE);
        }

        // Clears the tag views first, because a recycled holder still carries the previous
        // product's tags. Each tag then inflates a new TextView with no parent.
        holder.tagsLayout.removeAllViews();
        for (String tag : product.tab_list) {
            TextView tv = (TextView) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.cityhunter_product_tag_item, null);
            tv.setText(tag);
            holder.tagsLayout.addView(tv);
        }

        if (!TextUtils.isEmpty(product.title_page)) {
            FrescoManager.load(product.title_page).into(holder.productCoverView);
        } else {
            // Clearing the image when there is no cover stops a recycled holder from showing the
            // previous product's picture.
            holder.productCoverView.setImageURI((Uri) null);
        }
        // The badge first shows the is_new text, then a discount overrides it with "Sale". It is
        // hidden only when neither is set. For example, a product with a discount and is_new "New"
        // shows "Sale".
        if(!TextUtils.isEmpty(product.is_new)){
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(product.is_new);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(product.getDiscount_price())) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText("Sale");
        } else if(TextUtils.isEmpty(product.is_new)){
            holder.tagView.setVisibility(View.GONE);
        }
        // Unsellable products show the sold-out label and grey price and currency. Sellable ones
        // get the price colour back, which recycled holders need.
        if(!product.isCanSell()){
            holder.soldOutView.setVisibility(View.VISIBLE);
            holder.currencyView.setTextColor(context.getResources().getColor(R.color.color_c9c9c9));
            holder.priceView.setTextColor(context.getResources().getColor(R.color.color_c9c9c9));
        } else {
            holder.soldOutView.setVisibility(View.GONE);
            holder.currencyView.setTextColor(context.getResources().getColor(R.color.cl_city_hunter_price));
            holder.priceView.setTextColor(context.getResources().getColor(R.color.cl_city_hunter_price));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only the "app_home" source sends this analytics event, labelled as
                // title-position, for example "Tea-4".
                if("app_home".equals(source)) {
                    TCAgent.onEvent(context, "CHIndex-ProductList", product.getTitle() + "-" + position);
                    Logger.log("tcagent", "id = ProductList" + " , label = " + product.getTitle()  + "-"  + position);
                }
                String source_mp = source;
                // A source containing "_more" gets the 1-based position appended, so "x_more" at
                // position 2 becomes "x_more_3". Other sources pass through unchanged.
                if (source.contains("_more")){
                    source_mp = source + "_" + (position + 1);
                }
                WebViewActivity.launchProduct(context, product.getProduct_id(), source_mp);
            }
        });

        holder.likeIconView.setVisibility(View.VISIBLE);
        // The icon's selected state follows product.isLiked; toggleLike flips both together, so
        // they stay in step.
        holder.likeIconView.setSelected(product.isLiked);
        // Captured so that the like count redrawn after a toggle keeps the same bullet prefix as
        // the first bind.
        final boolean prefixed = addressHasDisplayed;
        holder.likeIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (UserCenter.getDefaultInstance().hasUserId()) {
                    toggleLike(product, holder, prefixed);
                } else {
                    LoginActivity.launcLogin(context);
                    // Cancels any earlier waiting subscription, so at most one deferred toggle is
                    // pending at a time.
                    if (null != pendingLoginSubscription) {
                        pendingLoginSubscription.unsubscribe();
                    }
                    final CompositeSubscription subscription = new CompositeSubscription();
                    pendingLoginSubscription = subscription;
                    // Waits for the next UserLoginEvent on the bus and ignores other events. After
                    // toggling it unsubscribes itself, so one login gives one toggle.
                    subscription.add(RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            if (o instanceof LoginActivity.UserLoginEvent) {
                                if (null != product) {
                                    toggleLike(product, holder, prefixed);
                                }
                                subscription.unsubscribe();
                            }
                        }
                    }));
                }
            }
        });
    }

    /**
     * Sends the like change with the pre-toggle isLiked value, then flips isLiked, the icon and
     * like_count. The count direction follows the icon's selected state. For example, an
     * unselected item with 4 likes becomes selected with 5 and shows a toast. The count is then
     * redrawn with the prefix choice passed in.
     */
    private static void toggleLike(final NetCityHunterProduct product, final CityHunterProductViewHolder holder, final boolean prefixed) {
        new NetUtilityManager(CrashApplication.getInstance());
        NetUtilityManager.setHunterLikedGlobal(String.valueOf(product.product_id), product.isLiked);
        product.isLiked = !product.isLiked;
        if (holder.likeIconView.isSelected()) {
            holder.likeIconView.setSelected(false);
            product.like_count--;
        } else {
            holder.likeIconView.setSelected(true);
            product.like_count++;
            ToastUtils.showToast(CrashApplication.getInstance(), "已收藏");
        }
        setLikeCount(holder.likeView, product.like_count, prefixed);
    }

    /**
     * A count of zero or less hides the view. Otherwise the formatted string resource is shown,
     * with a bullet in front when earlier pieces of the line are visible.
     */
    private static void setLikeCount(TextView likeView, int likeCount, boolean prefixed) {
        if (likeCount > 0) {
            String likeText = CrashApplication.getInstance().getString(R.string.tv_trip_collect_people_count, likeCount);
            if (prefixed) {
                likeText = "   \u2022   " + likeText;
            }
            likeView.setVisibility(View.VISIBLE);
            likeView.setText(likeText);
        } else {
            likeView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the screen width minus 20dp, times (1 - factor). The factor is 0.5 with both date
     * and likes, 0 with neither, and 0.3 with just one. For example, a 1080px screen where 20dp is
     * 60px gives 1020 available, and with both pieces present the cap is 510.
     */
    public static int getAddressMaxWidth(Context context, boolean dateIsEmpty, boolean hasLikes) {
        double factor = 0.3;
        if (!dateIsEmpty && hasLikes) {
            factor = 0.5;
        } else if (dateIsEmpty && !hasLikes) {
            factor = 0;
        }

        int screenWidth = DisplayUtils.getScreenWidth(context);
        double availableWidth = screenWidth - Utility.dipToPx(context, 20.0F);
        return (int) (availableWidth * (1.0 - factor));
    }
}
