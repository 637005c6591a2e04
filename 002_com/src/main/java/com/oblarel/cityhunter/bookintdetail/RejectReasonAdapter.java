/*
 * Shows the rejection reasons as rows with a radio button and allows only one row to be checked at
 * a time. A check records the row's position, passes the row's reason to the registered listener
 * and rebinds every row, so the previously checked radio clears.
 */
package com.oblarel.cityhunter.bookintdetail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.HunterRejectReason;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class RejectReasonAdapter extends RecyclerView.Adapter {
    private List<HunterRejectReason.RefuseReason.Reason> reasons;

    private OnRecyclerViewItemClickListener itemClickListener = null;
    /**
     * -1 means no row is checked; bindHolder checks only the row whose position equals this value.
     */
    private int selectedPosition = -1;

    public void setReasonList(List<HunterRejectReason.RefuseReason.Reason> reasonList) {
        reasons = reasonList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RejectReasonHolder) holder, position);
    }

    public RejectReasonHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cityhunter_hunter_reject_reason_item, parent, false);
        return new RejectReasonHolder(v);
    }

    public void bindHolder(RejectReasonHolder holder, final int position) {
        final HunterRejectReason.RefuseReason.Reason reason = reasons.get(position);
        holder.reasonText.setText(reason.getName());
        // The reason is stored on the radio so the listener gets the object bound to that button
        // at check time.
        holder.precedenceRadio.setTag(reason);
        // The old listener is cleared before setChecked, so binding does not report a check; the new
        // listener is attached afterwards, so a recycled view reports this row's position.
        holder.precedenceRadio.setOnCheckedChangeListener(null);
        holder.precedenceRadio.setChecked(selectedPosition == position);
        holder.precedenceRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                if (isChecked) {
                    // Set before notifyDataSetChanged, so the rebind checks this row and unchecks
                    // the others, whose listeners are detached during their own rebind.
                    selectedPosition = position;
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(buttonView, position,
                                (HunterRejectReason.RefuseReason.Reason) buttonView.getTag());
                    }
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Before setReasonList supplies a list, the adapter reports zero rows, which keeps
        // bindHolder from reading a null list.
        return reasons != null ? reasons.size() : 0;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        itemClickListener = listener;
    }

    public class RejectReasonHolder extends RecyclerView.ViewHolder {

        public TextView reasonText;
        public RadioButton precedenceRadio;

        public RejectReasonHolder(View itemView) {
            super(itemView);
            reasonText = (TextView) itemView.findViewById(R.id.tv_reason);
            precedenceRadio = (RadioButton) itemView.findViewById(R.id.iv_reason_precedence);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View v, int position, HunterRejectReason.RefuseReason.Reason reason);
    }
}
