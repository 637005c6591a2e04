/*
 * Shows an evaluation detail as a ListView with three row kinds: star ratings, short preview
 * ("glance") text with a button, and full comments. setData turns the response's EvaluateDetail
 * into a flat list of EvaluateItem, each tagged with a row type, the detail's identity string and
 * an optional replacement title, and getCount, getItemViewType and getView all read that list.
 * Default titles depend on whether the identity equals "client", and a non-empty replacement title
 * wins over the default. The adapter is the click listener for every glance button and answers by
 * calling the controller's onRetry.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.cityhunter.evaluate.EvaluateItem;
import com.oblarel.cityhunter.evaluate.IEvaluateDetailController;
import com.oblarel.net.bean.EvaluateDetail;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.view.customview.OblaRelRatingBar;
import com.oblarel.view.display.ViewHolder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class EvaluateDetailAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * These values double as ListView view types, so they must stay within
     * 0..getViewTypeCount()-1.
     */
    private static final int TYPE_RATE = 0;
    private static final int TYPE_GLANCE = 1;
    private static final int TYPE_COMMENT = 2;

    private NetCityHunterBase<EvaluateDetail> detailData;
    /**
     * Null until setData receives a non-null response; getCount treats null or empty as zero rows.
     */
    private List<EvaluateItem> items;
    private Context context;
    private IEvaluateDetailController controller;

    public EvaluateDetailAdapter(Context context, IEvaluateDetailController controller) {
        super();
        this.context = context;
        this.controller = controller;
    }

    @Override
    public int getCount() {
        if (items != null && !items.isEmpty()) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the EvaluateItem itself; getItemViewType and getView cast it back.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fixed at 3, one per TYPE_ constant, so the list keeps a separate recycle pool for each row
     * layout.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Passes the stored type through; any value outside 0..2 is treated as a rate row.
     */
    @Override
    public int getItemViewType(int position) {
        EvaluateItem item = (EvaluateItem) getItem(position);
        switch (item.getType()) {
            case TYPE_RATE:
                return TYPE_RATE;
            case TYPE_GLANCE:
                return TYPE_GLANCE;
            case TYPE_COMMENT:
                return TYPE_COMMENT;
        }
        return TYPE_RATE;
    }

    /**
     * A null response keeps the current items; the list is redrawn either way.
     */
    public void setData(NetCityHunterBase<EvaluateDetail> data) {
        detailData = data;

        if (data != null) {
            items = buildItems(data.data);
        }

        notifyDataSetChanged();
    }

    /**
     * Builds rows in a fixed order: hunter star, client star, client glance, hunter glance, then
     * two star/comment pairs ordered by identity. Star rows are skipped when the star is 0, glance
     * rows when the text is empty, and each comment pair's rows when its comment object is null.
     * Example: identity "client", hunter star 4, client star 0, empty glances, hunter comment with
     * star 5, client comment null gives RATE(4), RATE(5), COMMENT(hunter comment). A null detail
     * gives an empty list.
     */
    private List<EvaluateItem> buildItems(EvaluateDetail data) {
        List<EvaluateItem> result = new ArrayList<>();
        if (data != null) {
            if (data.getHunterCommentStar() != 0) {
                EvaluateItem item = new EvaluateItem();
                item.setData(data.getHunterCommentStar());
                item.setIdentity(data.getType());
                item.setType(TYPE_RATE);
                result.add(item);
            }

            if (data.getClientCommentStar() != 0) {
                EvaluateItem item = new EvaluateItem();
                item.setData(data.getClientCommentStar());
                item.setIdentity(data.getType());
                item.setType(TYPE_RATE);
                result.add(item);
            }

            if (!TextUtils.isEmpty(data.getClientCommentGlance())) {
                EvaluateItem item = new EvaluateItem();
                item.setData(data.getClientCommentGlance());
                item.setIdentity(data.getType());
                item.setType(TYPE_GLANCE);
                result.add(item);
            }

            if (!TextUtils.isEmpty(data.getHunterCommentGlance())) {
                EvaluateItem item = new EvaluateItem();
                item.setData(data.getHunterCommentGlance());
                item.setIdentity(data.getType());
                item.setType(TYPE_GLANCE);
                result.add(item);
            }

            // For identity "client" the hunter's comment comes first with default titles, then the
            // client's comment with replacement titles; any other identity swaps the roles.
            // getType() must be non-null here or equals throws.
            if (data.getType().equals("client")) {
                if (data.getHunterComment() != null) {
                    if (data.getHunterComment().getStar() != 0) {
                        EvaluateItem item = new EvaluateItem();
                        item.setData(data.getHunterComment().getStar());
                        item.setIdentity(data.getType());
                        item.setType(TYPE_RATE);
                        result.add(item);
                    }
                }

                if (data.getHunterComment() != null) {
                    EvaluateItem item = new EvaluateItem();
                    item.setData(data.getHunterComment());
                    item.setIdentity(data.getType());
                    item.setType(TYPE_COMMENT);
                    result.add(item);
                }

                // 与您同行感受
                if (data.getClientComment() != null) {
                    if (data.getClientComment().getStar() != 0) {
                        EvaluateItem item = new EvaluateItem();
                        item.setData(data.getClientComment().getStar());
                        item.setIdentity(data.getType());
                        // The replacement title set here replaces the identity-based default title
                        // when getView binds this row.
                        item.setReverse(context.getString(R.string.tv_cityhunter_hunter_with_you_feel));
                        item.setType(TYPE_RATE);
                        result.add(item);
                    }
                }

                // 您体验的感受
                if (data.getClientComment() != null) {
                    EvaluateItem item = new EvaluateItem();
                    item.setData(data.getClientComment());
                    item.setIdentity(data.getType());
                    item.setReverse("您体验的感受");
                    item.setType(TYPE_COMMENT);
                    result.add(item);
                }
            } else {
                if (data.getClientComment() != null) {
                    if (data.getClientComment().getStar() != 0) {
                        EvaluateItem item = new EvaluateItem();
                        item.setData(data.getClientComment().getStar());
                        item.setIdentity(data.getType());
                        item.setType(TYPE_RATE);
                        result.add(item);
                    }
                }

                if (data.getClientComment() != null) {
                    EvaluateItem item = new EvaluateItem();
                    item.setData(data.getClientComment());
                    item.setIdentity(data.getType());
                    item.setType(TYPE_COMMENT);
                    result.add(item);
                }

                // 与您同行感受
                if (data.getHunterComment() != null) {
                    if (data.getHunterComment().getStar() != 0) {
                        EvaluateItem item = new EvaluateItem();
                        item.setData(data.getHunterComment().getStar());
                        item.setIdentity(data.getType());
                        // Mirrors the client branch, but takes the title from the client-side
                        // string resource.
                        item.setReverse(context.getString(R.string.tv_cityhunter_client_with_you_feel));
                        item.setType(TYPE_RATE);
                        result.add(item);
                    }
                }

                //您体验的感受
                if (data.getHunterComment() != null) {
                    EvaluateItem item = new EvaluateItem();
                    item.setData(data.getHunterComment());
                    item.setIdentity(data.getType());
                    item.setReverse("您体验的感受");
                    item.setType(TYPE_COMMENT);
                    result.add(item);
                }
            }
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each case inflates its layout only when convertView is null; reuse works because a
        // recycled view always comes from the pool of the same view type.
        switch (getItemViewType(position)) {
            case TYPE_RATE:
                {
                    // Rate items must hold a Float here, or the cast fails.
                    float rate = (Float) items.get(position).getData();
                    String type = items.get(position).getIdentity();
                    String reverse = items.get(position).getReverse();
                    if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.cityhunter_rating_item, parent, false);
                    }
                    TextView title = (TextView) ViewHolder.get(convertView, R.id.tv_evaluate_title);
                    // The title is set on every bind so a recycled row never keeps another row's
                    // title; a non-empty reverse then overrides it.
                    if (type.equals("client")) {
                        title.setText(context.getString(R.string.tv_cityhunter_hunter_feel));
                    } else {
                        title.setText(context.getString(R.string.tv_cityhunter_client_feel));
                    }

                    if (!TextUtils.isEmpty(reverse)) {
                        title.setText(reverse);
                    }

                    OblaRelRatingBar ratingbar = (OblaRelRatingBar) ViewHolder.get(convertView, R.id.ratingbar);
                    ratingbar.setCurrentStar(rate);
                }
                break;
            case TYPE_GLANCE:
                {
                    String glance = (String) items.get(position).getData();
                    String type = items.get(position).getIdentity();
                    if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.cityhunter_evaluate_blur_item, parent, false);
                    }
                    TextView tvGlance = (TextView) ViewHolder.get(convertView, R.id.tv_glance);
                    Button btnEvaluate = (Button) ViewHolder.get(convertView, R.id.btn_evaluate);
                    // The label depends on identity: "client" gets one label, any other identity
                    // the other.
                    if (type.equals("client")) {
                        btnEvaluate.setText("去评价猎人");
                    } else {
                        btnEvaluate.setText("去评价客人");
                    }

                    tvGlance.setText(glance);
                    // Every glance button shares this adapter as listener; onClick tells buttons
                    // apart only by view id.
                    btnEvaluate.setOnClickListener(this);
                }
                break;
            case TYPE_COMMENT:
                {
                    // A null comment skips all binding and returns convertView as it was passed
                    // in.
                    EvaluateDetail.Comment comment = (EvaluateDetail.Comment) items.get(position).getData();
                    if (comment != null) {
                        String type = items.get(position).getIdentity();
                        String reverse = items.get(position).getReverse();
                        if (convertView == null) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.cityhunter_evaluate_all_content_item, parent, false);
                        }
                        TextView titlePublic = (TextView) ViewHolder.get(convertView, R.id.tv_public_feel);
                        TextView titlePrivate = (TextView) ViewHolder.get(convertView, R.id.tv_private_feel);
                        TextView comPublic = (TextView) ViewHolder.get(convertView, R.id.tv_public_content);
                        TextView comPrivate = (TextView) ViewHolder.get(convertView, R.id.tv_private_content);

                        // Text is set only when non-empty, so a recycled row can keep old text;
                        // the visibility checks below hide those views in that case, so both steps
                        // must change together.
                        if (!TextUtils.isEmpty(comment.getCommentPublic())) {
                            comPublic.setText(comment.getCommentPublic().trim());
                        }

                        if (!TextUtils.isEmpty(comment.getCommentPrivate())) {
                            comPrivate.setText(comment.getCommentPrivate().trim());
                        }

                        // Default public title by identity, replaced next by a non-empty reverse.
                        if (type.equals("client")) {
                            titlePublic.setText("猎人的感受");
                        } else {
                            titlePublic.setText("客人的感受");
                        }

                        if (!TextUtils.isEmpty(reverse)) {
                            titlePublic.setText(reverse);
                        }

                        if (TextUtils.isEmpty(comment.getCommentPublic())) {
                            titlePublic.setVisibility(View.GONE);
                            comPublic.setVisibility(View.GONE);
                        } else {
                            titlePublic.setVisibility(View.VISIBLE);
                            comPublic.setVisibility(View.VISIBLE);
                        }

                        if (TextUtils.isEmpty(comment.getCommentPrivate())) {
                            titlePrivate.setVisibility(View.GONE);
                            comPrivate.setVisibility(View.GONE);
                        } else {
                            titlePrivate.setVisibility(View.VISIBLE);
                            comPrivate.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
        return convertView;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Every glance button carries id btn_evaluate, so a tap on any of them calls the
        // controller's onRetry.
        if (v.getId() == R.id.btn_evaluate) {
            controller.onRetry();
        }
    }
}
