/*
 * Binds a list of LifeSelectModel.Item entries into picker rows that show a cover, the item's name
 * and its count. A check mark appears on the entry whose bucketId matches the title from
 * ILifeSelectUiController. The controller is read on every getView call and receives row clicks by
 * position, so selection lives there, not here. The data methods never notify observers, so
 * callers must refresh the view after changing the list.
 */
package com.oblarel.life;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.gallery.ImageFetcher;
import com.oblarel.utility.Utility;
import com.oblarel.view.display.ViewHolder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class LifePopAdapter extends BaseAdapter {
    private Context context;
    private List<LifeSelectModel.Item> data;
    private ILifeSelectUiController uiController;
    private ImageFetcher imageFetcher;
    /**
     * Fixed at construction and false in the three-argument constructor; it only swaps the check
     * drawable and the highlight colour.
     */
    private boolean hunterStyle;

    public LifePopAdapter(Context context, ImageFetcher imageFetcher, ILifeSelectUiController uiController) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        this.uiController = uiController;
    }

    public LifePopAdapter(Context context, ImageFetcher imageFetcher, ILifeSelectUiController uiController,
                          boolean hunterStyle) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        this.uiController = uiController;
        this.hunterStyle = hunterStyle;
    }

    /**
     * Keeps the caller's list by reference, so later addData calls append to that same list.
     */
    public void setData(List<LifeSelectModel.Item> list) {
        data = list;
    }

    public List<LifeSelectModel.Item> getData() {
        return data;
    }

    /**
     * Creates a list on first use so items can be added before setData; each new item goes at the
     * end.
     */
    public void addData(LifeSelectModel.Item item) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(item);
    }

    @Override
    public int getCount() {
        return (data == null || data.isEmpty()) ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.life_picker_item, parent, false);
        } else {
            view = convertView;
        }
        // Padding is reset on every bind because a recycled row keeps what an earlier position
        // set: 17dp on top for the first row, 14dp for every other row, and 14dp at the bottom for
        // all rows.
        int paddingTop = (position == 0) ? Utility.dipToPx(context, 17) : Utility.dipToPx(context, 14);
        view.setPadding(0, paddingTop, 0, Utility.dipToPx(context, 14));
        ImageView photoView = ViewHolder.get(view, R.id.life_picker_photo);
        TextView titleView = ViewHolder.get(view, R.id.life_picker_item_title);
        TextView subtitleView = ViewHolder.get(view, R.id.life_picker_item_subtitle);
        ImageView checkView = ViewHolder.get(view, R.id.life_pop_check);

        LifeSelectModel.Item item = data.get(position);
        if (item == null) {
            return view;
        }

        // A row is checked when the title and bucketId are both empty, or both non-empty and
        // equal. For example, title "b1" checks only the item with bucketId "b1", and an empty
        // title checks only items without a bucketId. Any other row turns grey and hides its
        // check, which also clears a highlight left on a recycled row.
        if (!hunterStyle) {
            if (TextUtils.isEmpty(uiController.getTitle()) && TextUtils.isEmpty(item.bucketId)) {
                checkView.setVisibility(View.VISIBLE);
                checkView.setImageResource(R.drawable.album_checkbox_checked);
                titleView.setTextColor(context.getResources().getColor(R.color.color_4abdcc));
            } else if (!TextUtils.isEmpty(uiController.getTitle()) && !TextUtils.isEmpty(item.bucketId)
                    && uiController.getTitle().equals(item.bucketId)) {
                checkView.setVisibility(View.VISIBLE);
                checkView.setImageResource(R.drawable.album_checkbox_checked);
                titleView.setTextColor(context.getResources().getColor(R.color.color_4abdcc));
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.color_5c5c5c));
                checkView.setVisibility(View.GONE);
            }
        } else {
            if (TextUtils.isEmpty(uiController.getTitle()) && TextUtils.isEmpty(item.bucketId)) {
                checkView.setVisibility(View.VISIBLE);
                checkView.setImageResource(R.drawable.hunter_album_checkbox_checked);
                titleView.setTextColor(context.getResources().getColor(R.color.color_ec6c46));
            } else if (!TextUtils.isEmpty(uiController.getTitle()) && !TextUtils.isEmpty(item.bucketId)
                    && uiController.getTitle().equals(item.bucketId)) {
                checkView.setVisibility(View.VISIBLE);
                checkView.setImageResource(R.drawable.hunter_album_checkbox_checked);
                titleView.setTextColor(context.getResources().getColor(R.color.color_ec6c46));
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.color_5c5c5c));
                checkView.setVisibility(View.GONE);
            }
        }

        // Clearing the drawable when there is no cover stops a recycled row from showing another
        // item's image.
        if (item.cover != null) {
            imageFetcher.loadImage(item.cover.getId(), photoView, item.cover.getPath());
        } else {
            photoView.setImageDrawable(null);
        }
        titleView.setText(item.name);
        // The count is turned into a String first, because TextView.setText(int) would treat an
        // int as a resource id.
        String numberText = "" + item.count;
        subtitleView.setText(numberText);
        // A new listener is made on each bind and captures this position, so a recycled row
        // reports its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                uiController.onPickerListItemClicked(position);
            }
        });
        return view;
    }
}
