/*
 * Shows a cancel-order form as a RecyclerView with one header row holding the title from
 * NetCityHunterCancelReason, one row per entry in its reason_list, and a footer with a free-text
 * field and a submit button. A listed reason and the footer text exclude each other. Tapping a
 * reason clears every other check and switches the footer text to the hint colour. Focusing the
 * field clears every check. The isChecked flags on the shared Reason objects are the only
 * selection state: both view holders write them and the submit handler reads them.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.NetCityHunterCancelReason;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class CityHunterOrderCancelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 3;

    private Resources resources;

    public NetCityHunterCancelReason cancelReason;
    /**
     * Holds the same list as cancelReason.reason_list, so toggling isChecked here changes the
     * caller's Reason objects too.
     */
    public List<NetCityHunterCancelReason.Reason> reasons;
    /**
     * Set in onCreateViewHolder when the footer is inflated and null until then, which is why the
     * item click handler checks it before use.
     */
    public FooterViewHolder footerViewHolder;
    private RecyclerView recyclerView;

    private SubmitOnClickListener submitListener;

    /**
     * The reason argument must not be null because its list is read at once; a null reason_list is
     * allowed and gives an empty adapter.
     */
    public CityHunterOrderCancelAdapter(final RecyclerView recyclerView,final Context context, NetCityHunterCancelReason reason) {
        this.cancelReason = reason;
        this.reasons = reason.reason_list;
        this.resources = context.getResources();
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows run header at 0, reasons at 1 to n, footer at n+1; the header test comes first, so
        // position 0 is never taken as the footer.
        if (isHeaderPosition(position)) return TYPE_HEADER;

        if (isFooterPosition(position)) return TYPE_FOOTER;

        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (this.reasons == null) return 0;

        // Two extra rows for header and footer. With 3 reasons the count is 5, the reasons sit at
        // 1 to 3 and the footer at 4; an empty but non-null list still yields a header at 0 and a
        // footer at 1.
        return this.reasons.size() + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer holder is not bound here; its field and button keep their own state across
        // binds.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.titleView.setText(cancelReason.title);
        } else if (holder instanceof ItemViewHolder) {
            NetCityHunterCancelReason.Reason reason = reasons.get(position - 1);//去掉Header
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.reasonView.setText(reason.name);
            // The check icon shows selection through its selected state, taken from the model flag
            // so a recycled row shows the right mark.
            itemHolder.checkedView.setSelected(reason.isChecked);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.cityhunter_order_cancel_reason_header, parent, false);
            return new HeaderViewHolder(itemView);
        }else if(viewType == TYPE_FOOTER)
        {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.cityhunter_order_cancel_reason_footerr, parent, false);
            // Remembered so item clicks can reach the footer's text field; only the most recently
            // created footer holder is kept.
            footerViewHolder = new FooterViewHolder(itemView);
            return footerViewHolder;
        }

        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.cityhunter_order_cancel_reason_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    private boolean isFooterPosition(int position) {
        // Depends on getItemCount, so the footer position moves with the size of the reason list.
        return position == getItemCount() - 1;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvHeader);
        }

        public TextView titleView;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
            reasonView = (TextView) itemView.findViewById(R.id.tvReason);
            checkedView = (ImageView) itemView.findViewById(R.id.ivChecked);
            // One listener per holder; it reads getAdapterPosition at click time, so it still
            // targets the right reason after the holder is rebound to another row.
            checkedView.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                int reasonsCount = reasons.size();
                // The clicked reason becomes checked only if it was unchecked, and every other
                // reason is cleared. Example: with reasons at positions 1 to 3 and position 2
                // checked, tapping position 2 leaves none checked, while tapping position 3 checks
                // only that one.
                for (int i = 0; i < reasonsCount; ++i) {
                    NetCityHunterCancelReason.Reason reason = reasons.get(i);
                    if(getAdapterPosition() - 1 == i && !reason.isChecked)//去掉Header
                        reason.isChecked = true;
                    else
                        reason.isChecked = false;
                }
                // The hint colour on the footer text shows that the typed reason is not the chosen
                // one while a listed reason is.
                ColorStateList colorStateList = resources.getColorStateList(R.color.hintColor);
                if (footerViewHolder != null && footerViewHolder.editText != null) {
                    footerViewHolder.editText.setTextColor(colorStateList);
                }
                // A full refresh, because any number of rows may have lost their check.
                notifyDataSetChanged();
                // Scrolls toward the end of the list, where the footer with the submit button
                // sits.
                recyclerView.smoothScrollToPosition(getItemCount());
            }
        };

        public TextView reasonView;
        public ImageView checkedView;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public EditText editText;
        public Button submitButton;

        public FooterViewHolder(final View itemView) {
            super(itemView);
            editText = (EditText) itemView.findViewById(R.id.etFooter);
            submitButton = (Button) itemView.findViewById(R.id.btnSubmit);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only gaining focus acts; losing focus leaves the checks and the colour as
                    // they are.
                    if (hasFocus) {
                        for (NetCityHunterCancelReason.Reason reason : reasons) {
                            reason.isChecked = false;
                        }
                        // The range starts at 1 to skip the header and spans exactly the reason
                        // rows.
                        notifyItemRangeChanged(1, reasons.size());
                        ColorStateList colorStateList = resources.getColorStateList(R.color.editTextColor);
                        // The typing colour marks the written reason as the chosen one and undoes
                        // the hint colour set by an item click.
                        editText.setTextColor(colorStateList);
                    }
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The text is read through VdsAgent.trackEditTextSilent and turned into a
                    // String; it is sent even when empty.
                    String userReason = VdsAgent.trackEditTextSilent(editText).toString();
                    // -1 is sent when no reason is checked, for example when the user only typed
                    // text; otherwise it is the id of the first checked reason.
                    int selectId = -1;
                    for (NetCityHunterCancelReason.Reason reason : reasons) {
                        if (reason.isChecked) {
                            selectId = reason.id;
                            break;
                        }
                    }
                    // setSubmitOnClickListener must have been called before the button is pressed;
                    // there is no null check here.
                    submitListener.onSubmit(selectId, userReason);
                }
            });
        }
    }

    public interface SubmitOnClickListener {
        void onSubmit(int selectId, String reason);
    }

    public void setSubmitOnClickListener(SubmitOnClickListener submitListener) {
        // Replaces any earlier listener.
        this.submitListener = submitListener;
    }
}
