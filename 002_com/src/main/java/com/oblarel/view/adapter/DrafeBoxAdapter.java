/*
 * Feeds a RecyclerView with a draft list: position 0 is a header when drafts exist, or an
 * empty-state view when the list is null or empty, and each later position shows draft position -
 * 1. getItemViewType picks the type (0 header, 1 draft row, 2 empty view). onCreateViewHolder
 * inflates the matching layout through createDraftHolder, and onBindViewHolder hands off to
 * bindHolder, which fills only draft rows. Card taps and delete-icon taps reach the listener given
 * to setItemDeleteListener, carrying the draft's index in the list. changeEditMode flips a shared
 * flag and rebinds rows so each card's margins follow it.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.bean.DraftBox;
import com.oblarel.http.FrescoManager;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class DrafeBoxAdapter extends RecyclerView.Adapter {

    /**
     * Used both to inflate layouts and to convert dp values to pixels during binding.
     */
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * The caller's list is kept by reference, so changes made to it show only after a notify call.
     */
    private List<DraftBox> draftBoxes;

    /**
     * Read for every draft row in bindHolder; set only through changeEditMode, which also triggers
     * the rebind.
     */
    private boolean editMode;

    public DrafeBoxAdapter(Context context, List<DraftBox> draftBoxes) {
        this.context = context;
        this.draftBoxes = draftBoxes;
    }

    public void setItemDeleteListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Always one more than the draft count, because position 0 holds the header or the empty
        // view; a null or empty list still yields 1.
        if (draftBoxes == null || draftBoxes.isEmpty()) {
            return 1;
        }
        return 1 + draftBoxes.size();
    }

    /**
     * Maps the types returned by getItemViewType to layouts and holders; a type other than 0, 1 or
     * 2 leaves holder null and returns it.
     */
    public DraftBoxBaseHolder createDraftHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v;
        DraftBoxBaseHolder holder = null;

        if (viewType == 0) {
            v = inflater.inflate(R.layout.draft_header, parent, false);
            holder = new DraftHeaderHolder(v);

        } else if (viewType == 1) {
            v = inflater.inflate(R.layout.item_draft_box, parent, false);
            holder = new DraftListHolder(v);
        } else if (viewType == 2) {
            v = inflater.inflate(R.layout.draft_empty_view, parent, false);
            holder = new DraftEmptyHolder(v);
        }
        return holder;
    }

    /**
     * Only type 1 is filled, since header and empty holders carry no data. The draft index is
     * position - 1 because position 0 is the header, e.g. adapter position 3 shows
     * draftBoxes.get(2).
     */
    public void bindHolder(DraftBoxBaseHolder defaultHolder, final int position) {
        if (defaultHolder.getItemViewType() == 1) {
            final DraftBox box = draftBoxes.get(position - 1);
            DraftListHolder holder = (DraftListHolder) defaultHolder;

            // Both branches set margins and width on every bind because holders are recycled;
            // dropping one branch would leave the other mode's margins on a reused card. Edit mode
            // sets a -100dp left margin, pulling the card 100dp left while it stays a full screen
            // width wide.
            if (editMode) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) holder.card.getLayoutParams();
                params.leftMargin = -Utility.dipToPx(context, 100);
                params.rightMargin = Utility.dipToPx(context, 8);
                params.width = DisplayUtils.getScreenWidth(context);
                holder.card.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) holder.card.getLayoutParams();
                params.leftMargin = Utility.dipToPx(context, 8);
                params.rightMargin = Utility.dipToPx(context, 8);
                params.width = DisplayUtils.getScreenWidth(context);
                holder.card.setLayoutParams(params);
            }

            // Without a cover the row is 158dp tall, the thumbnail is hidden and the description
            // uses 15sp over up to 4 lines; with a cover it is 128dp, shows a thumbnail and uses
            // 13sp over 3 lines. Root and card heights are always set together so they match.
            if (TextUtils.isEmpty(box.getCover())) {
                // 调整整体大小
                ViewGroup.LayoutParams layoutParams = holder.rootLayout.getLayoutParams();
                layoutParams.height = Utility.dipToPx(context, 158);
                holder.rootLayout.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) holder.card.getLayoutParams();
                params.height = Utility.dipToPx(context, 158);
                holder.card.setLayoutParams(params);
                // 调整文字
                holder.thumbnail.setVisibility(View.GONE);
                holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.description.setMaxLines(4);
                holder.description.setText(box.getDescription());
            } else {
                // 调整整体大小
                ViewGroup.LayoutParams layoutParams = holder.rootLayout.getLayoutParams();
                layoutParams.height = Utility.dipToPx(context, 128);
                holder.rootLayout.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) holder.card.getLayoutParams();
                params.height = Utility.dipToPx(context, 128);
                holder.card.setLayoutParams(params);
                // 调整文字
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                holder.description.setMaxLines(3);
                holder.description.setText(box.getDescription());
                // The cover is requested at 128dp square, the same as the row height, with a
                // default image shown until it loads.
                FrescoManager.load(box.getCover())
                        .resize(Utility.dipToPx(context, 128), Utility.dipToPx(context, 128))
                        .placeholder(R.drawable.ic_default_img)
                        .into(holder.thumbnail);
            }

            holder.timeText.setText(Utility.formatWithPattern(box.getLastModify(),
                    "yyyy.MM.dd HH:mm"));

            // Listeners are replaced on each bind and capture this call's position, so they report
            // the draft currently shown; both pass position - 1, the index into draftBoxes.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    itemClickListener.onReEdit(position - 1);
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    itemClickListener.onDelete(position - 1);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no drafts, getItemCount is 1, so position 0 is the only one asked and maps to the
        // empty view.
        if (position == 0 ) {
            if (draftBoxes == null || draftBoxes.isEmpty()) {
                return 2;
            } else {
                return 0;
            }
        } else {
            return 1;
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row so each card picks up the new margins.
     */
    public void changeEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createDraftHolder only builds DraftBoxBaseHolder subclasses.
        bindHolder((DraftBoxBaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDraftHolder(parent, viewType);
    }

    /**
     * Both callbacks receive an index into the draft list, not an adapter position.
     */
    public interface OnItemClickListener {

        void onDelete(int position);

        void onReEdit(int position);
    }
}
