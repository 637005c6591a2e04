/*
 * Lists score categories with a title, a rating bar and a divider, storing each rating change back
 * into the caller's Scores list. A single listener finds the row from the position kept in the
 * bar's tag, updates that entry's number and passes the whole list to controller.checkScore.
 * getView also restores each bar's stars from the stored number and hides the divider on the last
 * row.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.cityhunter.evaluate.IEvaluateController;
import com.oblarel.net.bean.NetCityHunterCommentHunter;
import com.oblarel.view.customview.OblaRelRatingBar;

import java.util.List;

public class EvaluateScoreAdapter extends BaseAdapter {

    /**
     * Held by reference and changed in place by the listener; getScores returns this same list.
     */
    private List<NetCityHunterCommentHunter.Scores> scores;
    private Context context;
    /**
     * Scratch reference reassigned on every getView, so it points only at the most recently bound
     * row.
     */
    private ViewHolder holder;
    private IEvaluateController controller;

    public EvaluateScoreAdapter(Context context, IEvaluateController controller) {
        super();
        this.context = context;
        this.controller = controller;
    }

    /**
     * Relies on getView having stored the row position in the bar's tag; the cast to int drops any
     * fraction, e.g. 3.5 becomes 3.
     */
    OblaRelRatingBar.RatingBarScoreChangeListener scoreChangeListener = new OblaRelRatingBar.RatingBarScoreChangeListener() {
        @Override
        public void onRatingBarScoreChange(View view) {
            int pos = (Integer) view.getTag();
            scores.get(pos).number = (int) ((OblaRelRatingBar) view).getScore();
            controller.checkScore(scores);
            for (NetCityHunterCommentHunter.Scores scr : scores) {
                int num = scr.number;
            }
        }
    };

    public void setData(List<NetCityHunterCommentHunter.Scores> scores) {
        this.scores = scores;
        notifyDataSetChanged();
    }

    public List<NetCityHunterCommentHunter.Scores> getScores() {
        return scores;
    }

    @Override
    public int getCount() {
        return scores != null ? scores.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return scores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cityhunter_hunter_comment_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tvText);
            holder.ratingBar = (OblaRelRatingBar) convertView.findViewById(R.id.ratingbar);
            holder.divider = convertView.findViewById(R.id.viewLine);
            holder.ratingBar.setOnRatingBarScoreChangeListener(scoreChangeListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, not only at creation, so a recycled bar reports the row it now shows.
        holder.ratingBar.setTag(position);

        NetCityHunterCommentHunter.Scores score = scores.get(position);
        holder.title.setText(score.value);
        // Restoring stars from number on each bind keeps a recycled bar from showing another row's
        // rating.
        holder.ratingBar.setCurrentStar(score.number);
        // With 3 scores, position 2 hides the divider and positions 0 and 1 show it; the else
        // branch is needed because a recycled last row may come back mid-list.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView title;
        public View divider;
        public OblaRelRatingBar ratingBar;
    }
}
