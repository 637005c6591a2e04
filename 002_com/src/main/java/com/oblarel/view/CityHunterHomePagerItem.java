/*
 * Builds one page of tag buttons from a list of home tags and reports which tag was tapped. The
 * constructor lays the tags out in a vertical LinearLayout of rows, with two equally weighted
 * TextViews per row. Each tag gets its own TagViewClickListener, which calls back through
 * handleTagClick to the TagClickListener given at construction.
 */
package com.oblarel.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.oblarel.R;
import com.oblarel.net.bean.HunterHomeTag;
import com.oblarel.utility.Utility;

import java.util.List;

public class CityHunterHomePagerItem {

	/**
	 * Receives the tapped tag's id and name.
	 */
	interface TagClickListener {
		void onTagSelected(String tagId, String tagName);
	}

	private TagClickListener listener;
	private final View view;

	/**
	 * One page of the theme pager: the tags two a row, each row as tall as the pager's row step
	 * (54dp), a tap handing the tag's id and name on.
	 */
	public CityHunterHomePagerItem(Context context, List<HunterHomeTag> tags, TagClickListener listener) {
		this.listener = listener;
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < tags.size(); i++) {
			// Starts a new row at every even index. With five tags the rows hold 2, 2 and 1, and
			// the lone last tag fills its row, because it is the only weighted child.
			if (i % 2 == 0) {
				row = new LinearLayout(context);
				page.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.dip2px(context, 54f)));
			}
			TextView tagView = new TextView(context);
			tagView.setGravity(Gravity.CENTER);
			tagView.setText(tags.get(i).getName());
			tagView.setTextColor(context.getResources().getColor(R.color.color_5c5c5c));
			// Each listener holds the owner, the whole list and its index, and looks the tag up
			// again at click time.
			TagViewClickListener click = new TagViewClickListener();
			click.owner = this;
			click.tags = tags;
			click.position = i;
			tagView.setOnClickListener(click);
			row.addView(tagView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}
		view = page;
	}

	public View getView() {
		return view;
	}

	final void handleTagClick(String tagId, String tagName) {
		listener.onTagSelected(tagId, tagName);
	}

	static class TagViewClickListener
		implements View.OnClickListener {

		CityHunterHomePagerItem owner;
		/**
		 * A raw List, so onClick casts each element to HunterHomeTag.
		 */
		List tags;
		int position;

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			owner.handleTagClick(((HunterHomeTag)tags.get(position)).getId(), ((HunterHomeTag)tags.get(position)).getName());
		}
	}

}
