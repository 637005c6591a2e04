/*
 * Wraps a spacer row whose view has no children to look up or bind.
 */
package com.oblarel.life;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LSPaddingViewHolder extends RecyclerView.ViewHolder {
    public LSPaddingViewHolder(View itemView) {
        super(itemView);
    }
}
