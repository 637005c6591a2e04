/*
 * Lists the products the user offers as a hunter. onCreateView requests the list as task type 2,
 * the listener wraps the reply in a Message, and the handler either installs a ProductAdapter or
 * shows an empty view. Each row shows the title, online or offline status, image, and like and
 * sold counts, and a tap opens that product's web page in WebViewActivity. A reply with status
 * code 0 is reported as no network through a toast.
 */
package com.oblarel.cityhunter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.ImageManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterHunterProduct;
import com.oblarel.utility.Utility;
import com.oblarel.view.WebViewActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.apache.http.HttpStatus;

import java.util.List;

/**
 * 我成为向导之后所拥有的“产品”作为玩乐发布之后 在这个Fragment上显示的列表项
 */
public class CityhunterHunterProductFragment extends Fragment {

    /**
     * Set once the empty ViewStub has been inflated. A ViewStub can be inflated only once, so this
     * keeps a later empty reply from calling inflate again.
     */
    boolean emptyShown;
    RecyclerView recyclerView;
    ViewStub emptyStub;
    ProductAdapter productAdapter;

    LoadAnimationView loadingView;

    private NetCityHunterManager netCityHunterManager;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is given the application context rather than the activity.
        netCityHunterManager = new NetCityHunterManager(getActivity().getApplicationContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the fragment machinery attaches the returned view to the
        // container after onCreateView returns.
        final View root = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_hunter_product, null);

        recyclerView = (RecyclerView) root.findViewById(R.id.rv_products);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        loadingView = (LoadAnimationView) root.findViewById(R.id.lav);
        emptyStub = (ViewStub) root.findViewById(R.id.vs_empty);

        // The request runs on every onCreateView, so a recreated view fetches the list again. 2 is
        // the task type that the listener and handler check.
        netCityHunterManager.netManager.request(
                "http://api.journeys.example/hunter/products/",
                listener, 2);

        return root;
    }

    private HttpTask.EventListener listener = new HttpTask.EventListener() {

        @Override
        public void onStart(int taskType) {
        }

        @Override
        public void onReturnValues(String httpResult, int taskType, int statCode) {
            final Message msg = new Message();
            msg.arg1 = taskType;
            // Status code 0 is checked first, so no network is reported as arg1 -1 whatever the
            // task type was. For task 2, a 200 reply sets arg2 to 1 and puts the parsed result in
            // obj. Any other code sets arg2 to 0 and leaves obj null.
            if (statCode == 0) {
                // no network
                msg.arg1 = -1;
            } else if (taskType == 2) {
                if (statCode == HttpStatus.SC_OK) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseHunterProducts(httpResult);
                } else {
                    msg.arg2 = 0;
                }
            }

            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] contents, int taskType, int statCode) {
        }
    };

    /**
     * Binds rows from the list it was built with. A null list counts as zero items.
     */
    public class ProductAdapter
    extends RecyclerView.Adapter<ProductViewHolder> {

        private List<NetCityHunterHunterProduct> products;

        public ProductAdapter(List<NetCityHunterHunterProduct> products) {
            this.products = products;
        }

        @Override
        public final int getItemCount() {
            return products != null ? products.size() : 0;
        }

        @Override
        public final ProductViewHolder onCreateViewHolder(ViewGroup viewGroup,
                int i) {
            final View item = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.item_hunter_products, viewGroup, false);
            return new ProductViewHolder(item);
        }

        @Override
        public final void onBindViewHolder(ProductViewHolder productViewHolder,
                int pos) {
            final NetCityHunterHunterProduct product = products.get(pos);
            // The product is stored on the holder so that a tap opens the item currently bound to
            // it, which changes as rows are recycled.
            productViewHolder.product = product;
            productViewHolder.titleView.setText(product.title);

            // Active products get theme-coloured text, the on background and the online label.
            // Inactive ones get grey text, the off background and the offline label.
            if (product.is_active) {
                productViewHolder.statusView.setVisibility(View.VISIBLE);
                productViewHolder.statusView.setTextColor(getResources().getColor(
                        R.color.theme_color));
                productViewHolder.statusView.setBackground(getResources()
                        .getDrawable(R.drawable.btn_product_status_on));
                productViewHolder.statusView.setText(getString(R.string.product_status_on_line));
            } else {
                productViewHolder.statusView.setTextColor(getResources().getColor(
                        R.color.text_grey_more));
                productViewHolder.statusView.setBackground(getResources()
                        .getDrawable(R.drawable.btn_product_status_off));
                productViewHolder.statusView.setText(
                        getString(R.string.product_status_off_line));
            }

            // No image load is started when the product has no image URL.
            if (!TextUtils.isEmpty(product.img)) {
                ImageManager.displayImage(productViewHolder.imageView,
                        2131427417, Uri.parse(product.img));
            }

            // like_count and sold_count fill the product_stats format arguments in that order.
            productViewHolder.statsView.setText(getString(R.string.product_stats,
                    product.like_count, product.sold_count));
        }
    }

    /**
     * An inner, non-static class, so onClick can call the fragment's getActivity and
     * startActivity. The whole row is the click target.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {

        TextView titleView;
        TextView statsView;
        TextView statusView;
        SimpleDraweeView imageView;

        NetCityHunterHunterProduct product;

        public ProductViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            statsView = (TextView) itemView.findViewById(R.id.tv_stats);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_image);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final Intent intent = new Intent();
            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra("isLoadJS", true);
            // product_id fills %s; for example, id 42 gives a path ending in /hunter/product/42/.
            intent.putExtra("url", String.format(
                    "http://web.journeys.example/hunter/product/%s/", product.product_id));

            startActivity(intent);
        }
    }

    /**
     * Runs on the looper of the thread that built the fragment. arg1 -1 shows the no-network
     * toast. arg1 2 first hides the loading animation, then stops if there is no parsed body or
     * its status is not 0, so a failed request just leaves the list blank.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == -1) {
                Utility.showToast(getActivity().getApplicationContext(), R.string.net_speed_test_no_network);
            } else if (msg.arg1 == 2) {
                loadingView.setVisibility(View.GONE);
                final NetCityHunterBase b = (NetCityHunterBase) msg.obj;
                if (b == null || b.status != 0) {
                    return;
                }

                final List<NetCityHunterHunterProduct> products =
                        (List<NetCityHunterHunterProduct>) b.data;

                // For example, a reply with two products gets a fresh two-item adapter. An empty
                // or missing list inflates the empty stub the first time and does nothing on later
                // replies.
                if (products != null
                        && products.size() > 0) {
                    productAdapter = new ProductAdapter(products);
                    recyclerView.setAdapter(productAdapter);
                } else if (!emptyShown) {
                    emptyShown = true;

                    final TextView tv = (TextView)
                            emptyStub.inflate().findViewById(R.id.tv_empty);
                    tv.setText(getString(R.string.empty_view_hunter_product));
                }
            }
        }
    };

}
