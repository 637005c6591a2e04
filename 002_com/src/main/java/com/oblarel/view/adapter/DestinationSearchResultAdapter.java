/*
 * Shows search results in a RecyclerView where each DestinationSearchResultItem's type picks its
 * row: 0 a section title, 1 a topic entry, 2 a pair of products side by side. The sizes of the two
 * product cells are computed once in the constructor from the screen width. Bind applies those
 * sizes, plus paddings that depend on where the row sits and on the type of the next row. When a
 * click listener is set, each clickable view gets the target url as its plain tag, and an event
 * string and a title under tag_second and tag_third, all for that one shared listener. setItmes
 * supplies the list.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.bean.DestinationSearchResultItem;
import com.oblarel.bean.DestinationSearchResultProduct;
import com.oblarel.bean.DestinationSearchResultTitle;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.ProductData;
import com.oblarel.net.bean.TopicData;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.ViewHolderDestinationSearchResultProduct;
import com.oblarel.view.ViewHolderDestinationSearchResultTitle;
import com.oblarel.view.ViewHolderDestinationSearchResultTopic;

import java.util.List;

public class DestinationSearchResultAdapter extends RecyclerView.Adapter {

	private LayoutInflater inflater;

	/**
	 * Each entry's getType decides both the holder created for it and which branch binds it.
	 */
	private List<DestinationSearchResultItem> items;

    /**
     * Shared by every clickable view; when it is null, no tags or listeners are set on any row.
     */
    private View.OnClickListener clickListener;

    /**
     * The width of one product column, also used as the width of its cover image.
     */
    private int gridWidth;
    private int squareImageHeight;
    private int tallImageHeight;

    private int smallPadding;
    private int largePadding;
    private int bottomPadding;
    private int topPadding;
    private int titleBottomPadding;
    private int titleTopPadding;

    private Context context;

    public DestinationSearchResultAdapter(Context context) {
        this.context = context;
    	inflater = LayoutInflater.from(context);
        // Example: with a screen width of 1080 and Utility.dipToPx(context, 30) returning 90,
        // gridWidth = (1080 - 90) / 2 = 495.
        gridWidth = (DisplayUtils.getScreenWidth(context) - Utility.dipToPx(context, 30)) / 2;
        // With gridWidth 495: 495 / 1.341 = 369.1, cut to 369 for the cover image height.
        squareImageHeight = (int) ((float) gridWidth / 1.341f);
        // With gridWidth 495: 495 * 1.26 = 623.7, cut to 623 for the whole product cell, which
        // leaves room below the image for text.
        tallImageHeight = (int) ((float) gridWidth * 1.26f);
        // The paddings are computed once here and used for every bind for the life of the adapter.
        smallPadding = Utility.dipToPx(context, 10);
        largePadding = Utility.dipToPx(context, 20);
        bottomPadding = Utility.dipToPx(context, 40);
        topPadding = Utility.dipToPx(context, 44);
        titleBottomPadding = Utility.dipToPx(context, 25);
        titleTopPadding = Utility.dipToPx(context, 53);
	}

    /**
     * Keeps the list by reference and redraws every row.
     */
    public void setItmes(List<DestinationSearchResultItem> list) {
		this.items = list;
		notifyDataSetChanged();
	}

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout;
        RecyclerView.ViewHolder holder = null;
        // viewType comes from getItemViewType, that is the item's getType; a value other than 0 to
        // 2 creates no holder.
        switch (viewType) {
        case 0:
            layout = inflater.inflate(R.layout.destination_search_result_item_title, parent, false);
            holder = new ViewHolderDestinationSearchResultTitle(layout);
            break;
        case 1:
            layout = inflater.inflate(R.layout.destination_search_result_item_topic, parent, false);
            holder = new ViewHolderDestinationSearchResultTopic(layout);
            break;
        case 2:
            layout = inflater.inflate(R.layout.destination_search_result_item_product, parent, false);
            holder = new ViewHolderDestinationSearchResultProduct(layout);
            break;
        }
        return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder was created for the type getItemViewType gave for this position, so the casts
        // below match as long as the item's type has not changed since.
        DestinationSearchResultItem item = items.get(position);
        int type = item.getType();

        switch (type) {
            case 0:
                // A type 0 item whose data is not a DestinationSearchResultTitle is skipped
                // without binding; types 1 and 2 are checked the same way.
                if (item.getData() instanceof DestinationSearchResultTitle) {
                    ViewHolderDestinationSearchResultTitle destinationSearchResultTitle = (ViewHolderDestinationSearchResultTitle)holder;
                    DestinationSearchResultTitle title = (DestinationSearchResultTitle)item.getData();
                    destinationSearchResultTitle.titleView.setText(title.getTitle());
                    // The first row gets topPadding above and titleBottomPadding below; later
                    // titles get titleTopPadding above and largePadding below to set them off from
                    // the products before them.
                    if (position == 0) {
                        destinationSearchResultTitle.rootView.setPadding(smallPadding, topPadding, smallPadding, titleBottomPadding);
                    } else {
                        destinationSearchResultTitle.rootView.setPadding(smallPadding, titleTopPadding, smallPadding, largePadding);
                    }
                    if (clickListener != null) {
                        // The plain tag carries the url, and the two keyed tags hold the event
                        // name and the title for the listener.
                        destinationSearchResultTitle.rootView.setTag(title.getUrl());
                        destinationSearchResultTitle.rootView.setTag(R.id.tag_second, context.getString(R.string.tc_event_click_search_result_page_title));
                        destinationSearchResultTitle.rootView.setTag(R.id.tag_third, title.getTitle());
                        destinationSearchResultTitle.rootView.setOnClickListener(clickListener);
                    }
                }
                break;
            case 1:
                if (item.getData() instanceof TopicData) {
                    ViewHolderDestinationSearchResultTopic destinationSearchResultTopic = (ViewHolderDestinationSearchResultTopic) holder;
                    TopicData topic = (TopicData) item.getData();
                    destinationSearchResultTopic.titleView.setText(topic.getTitle());
                    destinationSearchResultTopic.subtitleView.setText(topic.getSubTitle());
                    // The subtitle is hidden when empty, so no blank line follows the title.
                    destinationSearchResultTopic.subtitleView.setVisibility(TextUtils.isEmpty(topic.getSubTitle()) ? View.GONE : View.VISIBLE);

                    if (clickListener != null) {
                        destinationSearchResultTopic.rootView.setTag(topic.getUrl());
                        destinationSearchResultTopic.rootView.setTag(R.id.tag_second, context.getString(R.string.tc_event_click_search_result_page_entry));
                        destinationSearchResultTopic.rootView.setTag(R.id.tag_third, topic.getTitle());
                        destinationSearchResultTopic.rootView.setOnClickListener(clickListener);
                    }
                }
                break;
            case 2:
                if (item.getData() instanceof DestinationSearchResultProduct) {
                    ViewHolderDestinationSearchResultProduct destinationSearchResultProduct = (ViewHolderDestinationSearchResultProduct) holder;
                    DestinationSearchResultProduct product = (DestinationSearchResultProduct) item.getData();
                    // The list needs at least one product, since the left cell always uses index
                    // 0; a second product fills the right cell.
                    List<ProductData> products = product.getProductList();
                    if (products.size() > 1) {
                        destinationSearchResultProduct.rightContainer.setVisibility(View.VISIBLE);
                        // The right cell is sized gridWidth by tallImageHeight and pinned to the
                        // parent's right edge.
                        RelativeLayout.LayoutParams rightContainerParams = new RelativeLayout.LayoutParams(gridWidth, tallImageHeight);
                        rightContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        destinationSearchResultProduct.rightContainer.setLayoutParams(rightContainerParams);
                        ProductData rightProduct = products.get(1);
                        RelativeLayout.LayoutParams rightImageViewParams = new RelativeLayout.LayoutParams(gridWidth, squareImageHeight);
                        destinationSearchResultProduct.rightImage.setLayoutParams(rightImageViewParams);
                        // The cover is requested through FrescoManager at gridWidth by
                        // squareImageHeight, the size just given to the image view.
                        if (! TextUtils.isEmpty(rightProduct.getCoverImageUrl())) {
                            FrescoManager.load(rightProduct.getCoverImageUrl()).resize(gridWidth, squareImageHeight).into(destinationSearchResultProduct.rightImage);
                        } else {
                            // Clearing the controller keeps a recycled cell from showing the
                            // previous product's cover.
                            destinationSearchResultProduct.rightImage.setController(null);
                        }
                        destinationSearchResultProduct.rightTitleView.setText(rightProduct.getTitle());
                        // With no star and no score, the comment line is hidden and the title may
                        // take two lines; otherwise the title is held to one line.
                        if (TextUtils.isEmpty(rightProduct.getStar()) && TextUtils.isEmpty(rightProduct.getCommentScore())) {
                            destinationSearchResultProduct.rightTitleView.setMaxLines(2);
                            destinationSearchResultProduct.rightCommentInfoView.setVisibility(View.GONE);
                        } else {
                            destinationSearchResultProduct.rightTitleView.setMaxLines(1);
                            destinationSearchResultProduct.rightCommentInfoView.setVisibility(View.VISIBLE);
                            // Example: star "4.5" and score "8.9" give "4.5 / 8.9"; an empty star
                            // with score "8.9" gives "8.9"; star "4.5" with an empty score gives
                            // "4.5".
                            StringBuilder commentStringBuilder = new StringBuilder(TextUtils.isEmpty(rightProduct.getStar()) ? "" : rightProduct.getStar());
                            if (TextUtils.isEmpty(commentStringBuilder)) {
                                commentStringBuilder.append(rightProduct.getCommentScore());
                            } else if (! TextUtils.isEmpty(rightProduct.getCommentScore())) {
                                commentStringBuilder.append(" / ");
                                commentStringBuilder.append(rightProduct.getCommentScore());
                            }
                            destinationSearchResultProduct.rightCommentInfoView.setText(commentStringBuilder.toString());
                        }
                        destinationSearchResultProduct.rightCountryView.setText(rightProduct.getLocation());
                        // The location line is hidden when empty, so the price moves up rather
                        // than leaving a gap.
                        destinationSearchResultProduct.rightCountryView.setVisibility(TextUtils.isEmpty(rightProduct.getLocation()) ? View.GONE : View.VISIBLE);
                        // Concatenating with "" passes a String, so setText shows the price as
                        // text.
                        destinationSearchResultProduct.rightPriceView.setText("" + rightProduct.getPrice());
                        if (clickListener != null) {
                            destinationSearchResultProduct.rightContainer.setTag(rightProduct.getUrl());
                            destinationSearchResultProduct.rightContainer.setTag(R.id.tag_second, context.getString(R.string.tc_event_click_search_result_page_entry));
                            destinationSearchResultProduct.rightContainer.setTag(R.id.tag_third, rightProduct.getTitle());
                            destinationSearchResultProduct.rightContainer.setOnClickListener(clickListener);
                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the right cell's space, so a lone
                        // product still takes only the left column.
                        destinationSearchResultProduct.rightContainer.setVisibility(View.INVISIBLE);
                    }
                    // The left cell's params carry no alignment rule, so it sits at the parent's
                    // top left with the same size as the right cell.
                    RelativeLayout.LayoutParams leftContainerParams = new RelativeLayout.LayoutParams(gridWidth, tallImageHeight);
                    destinationSearchResultProduct.leftContainer.setLayoutParams(leftContainerParams);
                    ProductData leftProduct = products.get(0);
                    RelativeLayout.LayoutParams leftImageViewParams = new RelativeLayout.LayoutParams(gridWidth, squareImageHeight);
                    destinationSearchResultProduct.leftImage.setLayoutParams(leftImageViewParams);
                    if (! TextUtils.isEmpty(leftProduct.getCoverImageUrl())) {
                        FrescoManager.load(leftProduct.getCoverImageUrl()).resize(gridWidth, squareImageHeight).into(destinationSearchResultProduct.leftImage);
                    } else {
                        // As on the right, clearing the controller drops a cover left from an
                        // earlier bind.
                        destinationSearchResultProduct.leftImage.setController(null);
                    }
                    destinationSearchResultProduct.leftTitleView.setText(leftProduct.getTitle());
                    if (TextUtils.isEmpty(leftProduct.getStar()) && TextUtils.isEmpty(leftProduct.getCommentScore())) {
                        destinationSearchResultProduct.leftTitleView.setMaxLines(2);
                        destinationSearchResultProduct.leftCommentInfoView.setVisibility(View.GONE);
                    } else {
                        destinationSearchResultProduct.leftTitleView.setMaxLines(1);
                        destinationSearchResultProduct.leftCommentInfoView.setVisibility(View.VISIBLE);
                        StringBuilder commentStringBuilder = new StringBuilder(TextUtils.isEmpty(leftProduct.getStar()) ? "" : leftProduct.getStar());
                        if (TextUtils.isEmpty(commentStringBuilder)) {
                            commentStringBuilder.append(leftProduct.getCommentScore());
                        } else if (! TextUtils.isEmpty(leftProduct.getCommentScore())) {
                            commentStringBuilder.append(" / ");
                            commentStringBuilder.append(leftProduct.getCommentScore());
                        }
                        destinationSearchResultProduct.leftCommentInfoView.setText(commentStringBuilder.toString());
                    }
                    destinationSearchResultProduct.leftCountryView.setText(leftProduct.getLocation());
                    destinationSearchResultProduct.leftCountryView.setVisibility(TextUtils.isEmpty(leftProduct.getLocation()) ? View.GONE : View.VISIBLE);
                    destinationSearchResultProduct.leftPriceView.setText("" + leftProduct.getPrice());
                    // The bottom padding depends on the next row. The last row gets bottomPadding,
                    // and a row followed by a title gets none because the title brings its own top
                    // padding. A row followed by another product row gets smallPadding.
                    // getItemViewType(position + 1) is reached only when a next row exists.
                    if (position == getItemCount() - 1) {
                        destinationSearchResultProduct.rootView.setPadding(smallPadding, 0, smallPadding, bottomPadding);
                    } else if (getItemViewType(position + 1) == 0) {
                        destinationSearchResultProduct.rootView.setPadding(smallPadding, 0, smallPadding, 0);
                    } else {
                        destinationSearchResultProduct.rootView.setPadding(smallPadding, 0, smallPadding, smallPadding);
                    }
                    if (clickListener != null) {
                        // Only the left cell's tags are set here; the right cell's are set in its
                        // own branch above.
                        destinationSearchResultProduct.leftContainer.setTag(leftProduct.getUrl());
                        destinationSearchResultProduct.leftContainer.setTag(R.id.tag_second, context.getString(R.string.tc_event_click_search_result_page_entry));
                        destinationSearchResultProduct.leftContainer.setTag(R.id.tag_third, leftProduct.getTitle());
                        destinationSearchResultProduct.leftContainer.setOnClickListener(clickListener);
                    }
                }
                break;
        }
	}

    @Override
    public int getItemCount() {
        // Zero until setItmes is given a list, so no row is bound before then.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type straight from the item, so it must agree with the data the item holds for
        // bind to fill the row.
        return items.get(position).getType();
    }
}
