package com.oblarel.view;

import android.view.View;

import com.oblarel.net.bean.HunterHomeTag;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 * Click handler for one tag. It reads the tag at position when clicked, and the elements must be
 * HunterHomeTag.
 */
class CityHunterHomePagerItem$1
    implements View.OnClickListener {

    CityHunterHomePagerItem owner;
    List tags;
    int position;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        owner.handleTagClick(((HunterHomeTag)tags.get(position)).getId(), ((HunterHomeTag)tags.get(position)).getName());
    }
}
