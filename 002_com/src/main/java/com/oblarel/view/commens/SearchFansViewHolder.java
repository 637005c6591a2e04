/*
 * Holds the views of one user row in search results. bind fills the avatar, name and description
 * from the item's fans entry and makes the row open that user's page. setMoreClickListener makes
 * the "more" view open the full user search for a keyword. The two are set separately, so the
 * caller decides which rows get the more action.
 */
package com.oblarel.view.commens;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.FansSearchResult;
import com.oblarel.view.SearchFragment;
import com.oblarel.view.SearchUserActivity;
import com.oblarel.view.UserInfoActivity;
import com.oblarel.view.customview.CircleGifDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SearchFansViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout rootLayout;

    public TextView historyView;

    public CircleGifDraweeView headerView;

    public TextView nameView;

    public TextView signView;

    public TextView moreView;

    public LinearLayout itemLayout;

    public SearchFansViewHolder(View itemView) {
        super(itemView);
        rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root_fans);
        historyView = (TextView) itemView.findViewById(R.id.tv_history_search);
        headerView = (CircleGifDraweeView) itemView.findViewById(R.id.dv_user_header);
        nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
        signView = (TextView) itemView.findViewById(R.id.tv_user_sign);
        moreView = (TextView) itemView.findViewById(R.id.tv_fans_more);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_fans_item);
    }

    public void bind(final Context context, SearchFragment.ItemRelatedFans item) {
        final FansSearchResult.Fans user = item.fans;
        FrescoManager.load(user.getAvatar_m()).into(headerView);
        nameView.setText(user.getName());
        signView.setText(user.getUser_desc());
        // The listener sits on the inner item layout rather than the whole item view, and uses the
        // user captured at bind time.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                String userId = user.getId();
                // The id comes as a string and is parsed to a long for UserInfoActivity; a
                // non-numeric id makes Long.parseLong throw NumberFormatException.
                UserInfoActivity.startForUser(context, Long.parseLong(userId));
            }
        });
    }

    /**
     * The listener keeps the keyword given here. Calling again replaces it, since a view holds
     * only one click listener.
     */
    public void setMoreClickListener(final Context context, final String keyword) {
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                SearchUserActivity.start(context, keyword);
            }
        });
    }
}
