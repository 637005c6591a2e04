/*
 * Shows a list of live video items, each with a cover, product title, price, address, a distance
 * and like line, and a view count. Rows come from the base adapter's datas list, and each entry is
 * expected to be a VideoLiveItem wrapping a NetVideoLive. onChildBindViewHolder casts to that type
 * and hands the live object to the holder's bindData. Tapping the video area raises the local view
 * count, redraws that row, sends a getProductVideo request whose result is ignored, then opens the
 * video's show URL. Tapping the product area opens the product page.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblarel.R;
import com.oblarel.net.bean.NetVideoLive;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.CityHunterApi;
import com.oblarel.view.BaseRecyclerAdapter;
import com.oblarel.view.WebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HotActivityLiveAdapter extends BaseRecyclerAdapter {
    /**
     * Used to inflate rows and open pages from click handlers. It is also passed to each holder
     * for formatting strings.
     */
    private Context context;

    public HotActivityLiveAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int childViewType) {
        // Every child view type gets the same row layout. Inflating with attachToRoot false leaves
        // attaching the row to the RecyclerView.
        return new HotActivityLiveViewHolder(context, LayoutInflater.from(context).inflate(R.layout.recyclerview_item_hot_activity_live, parent, false));
    }

    @Override
    public void onChildBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast below expects every entry to be a VideoLiveItem; any other IItemDataType throws
        // ClassCastException.
        IItemDataType data = datas.get(position);
        HotActivityLiveViewHolder flexibleViewHolder = (HotActivityLiveViewHolder) holder;

        final NetVideoLive video = ((VideoLiveItem) data).live;
        flexibleViewHolder.bindData(video);
        // Listeners are set again on every bind and replace those from the holder's previous item,
        // so a tap acts on the video bound last.
        flexibleViewHolder.mRelativeLayoutVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The count is raised locally before the server call, so the row shows e.g. 41
                // instead of 40 at once. notifyItemChanged rebinds the row, which redraws the
                // count text.
                video.setViewCounts(video.getViewCounts() + 1);
                notifyItemChanged(position);
                // Both callbacks are empty, so the request's outcome changes nothing, and the page
                // opens whether or not the request succeeds.
                ApiService.create(CityHunterApi.class).getProductVideo(video.getProductId()).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });

                WebViewActivity.openUrl(context, video.getShowUrl());
            }
        });
        flexibleViewHolder.mRelativeLayoutProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The fixed tag app_discover_video goes with the product id on every product tap
                // from this list.
                WebViewActivity.openProduct(context, video.getProductId(), "app_discover_video");
            }
        });

    }


    /**
     * Wraps one NetVideoLive for the base adapter's list. getType always returns 1, so all such
     * items share one child view type.
     */
    public static class VideoLiveItem implements IItemDataType {

        public NetVideoLive live;

        public VideoLiveItem(NetVideoLive live) {
            this.live = live;
        }

        @Override
        public int getType() {
            return 1;
        }
    }

    static class HotActivityLiveViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        @Bind(R.id.tv_title_name)
        protected TextView mTextViewActivity;
        @Bind(R.id.image_cover)
        SimpleDraweeView mImageCover;
        @Bind(R.id.tv_product_price)
        TextView mTextViewProductPrice;
        @Bind(R.id.tv_look_count)
        TextView mTextViewVideoCount;
        @Bind(R.id.tv_address)
        TextView tv_address;
        @Bind(R.id.tv_distance_like)
        TextView tv_distance_like;
        @Bind(R.id.rl_video)
        RelativeLayout mRelativeLayoutVideo;
        @Bind(R.id.rl_product)
        RelativeLayout mRelativeLayoutProduct;


        public HotActivityLiveViewHolder(Context context, View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.context = context;
        }

        public void bindData(NetVideoLive live) {

            mTextViewActivity.setText(live.getPrdouctTitle());
            mImageCover.setImageURI(Uri.parse(live.getCover()));

            mTextViewProductPrice.setText(live.getPrice());
            // A null or empty address is written as an empty string, so a recycled row never keeps
            // the previous item's address.
            if (!TextUtils.isEmpty(live.getAddress())) {
                tv_address.setText(live.getAddress());
            } else {
                tv_address.setText("");

            }
            tv_distance_like.setText(buildDistanceLikeText(live));
            mTextViewVideoCount.setText(context.getString(R.string.tv_video_look_count, live.getViewCounts()));

        }

        /**
         * Joins distance and like count with " • ". A non-empty address adds a separator before
         * the distance even though the address is shown in another view. With address set,
         * distance "2km" and 5 likes the result is " • 2km • " followed by the like string. With
         * no address or distance and 5 likes, it is only the like string.
         */
        public String buildDistanceLikeText(NetVideoLive netVideoLive) {
            StringBuilder content = new StringBuilder();
            boolean bShowSeparator = false;
            if (!TextUtils.isEmpty(netVideoLive.getAddress()))
                bShowSeparator = true;
            if (!TextUtils.isEmpty(netVideoLive.getDistance())) {
                if (bShowSeparator) {
                    content.append(" • ");
                }
                content.append(netVideoLive.getDistance());
            }
            // A like count of zero or less adds nothing, so with no distance the result is empty.
            if (netVideoLive.getLikeCount() > 0) {
                if (!TextUtils.isEmpty(content.toString()) || bShowSeparator)
                    content.append(" • ");
                content.append(context.getString(R.string.tv_trip_collect_people_count, netVideoLive.getLikeCount()));
            }
            return content.toString();
        }

    }
}
