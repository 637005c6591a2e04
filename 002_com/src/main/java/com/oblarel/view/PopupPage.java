/*
 * Shows one of three bottom pop-up pages over a content view (subject tags, a multi-select date
 * calendar, or a sort list) and turns the user's choices into committed selections. Each page
 * edits pending copies (pendingTags, pendingDates), and the Save handler in bindPopupViews copies
 * them into selectedTags and selectedDates before reporting through PopPageCallback. Dismissing by
 * any route drops the pending edit, scales the content back and calls onDismissed. Callers feed
 * data through setTagData, setDateData and setSortData, and read results through the getters and
 * hasPendingChanges. All work assumes the main thread, since the shared lists are unsynchronized
 * and the handler runs on the main looper.
 */
package com.oblarel.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.NetCityHunterInfo;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class PopupPage {

    public interface PopPageCallback {
        void onSaveClicked(PopType type);

        void onDismissed();
    }

    public enum PopType {
        SUBJECT, DATE, SORT
    }

    /**
     * Set to the last value passed to animateContent, 400 ms after that call.
     */
    private boolean scaled;
    private Handler handler;
    private Activity activity;
    /**
     * Days the calendar leaves enabled, as "yyyy-MM-dd" strings; the decorator keeps this same
     * list.
     */
    private List<String> dateData;
    /**
     * Committed dates: changed only by Save, setSelectedDate or setDateData.
     */
    private List<String> selectedDates;
    /**
     * The date edit in progress; non-null only while the date page is open, and null again after
     * Save or dismiss.
     */
    List<String> pendingDates;

    List<NetCityHunterInfo> tags;
    /**
     * The tag edit in progress; null when no subject page is open, which makes addPendingTag
     * return false.
     */
    ArrayList<NetCityHunterInfo> pendingTags;
    private ArrayList<NetCityHunterInfo> selectedTags;

    PopPageCallback callback;
    private List<NetCityHunterInfo> sortItems;
    /**
     * Starts at 1 in the constructor, so that id is marked by setSortData when no sortId is given.
     */
    private Integer selectedSortId;
    private PopupWindow popupWindow;

    private View dateLayout;

    MaterialCalendarView calendarView;
    private TextView clearDateView;
    View contentView;
    /**
     * Overlay laid over the shrunk content; created on first use and reused after that.
     */
    View boardView;
    /**
     * One view per entry of tags, in the same order, rebuilt each time the subject page opens.
     */
    TextView[] subjectViews;

    private PrimeDayDisableDecorator dayDecorator;
    /**
     * True until filter data arrives and again after each saved choice: the shown tags, dates and
     * sorts may no longer fit the list.
     */
    private boolean dataOutdated = true;

    /**
     * Disables every calendar day whose date is not in the list, so only the listed days stay
     * selectable. Example: for ["2000-01-05"], shouldDecorate is false for that day and true for
     * every other day, and decorate disables each day it is true for.
     */
    private static class PrimeDayDisableDecorator implements DayViewDecorator {
        private List<String> dates;
        private HashSet<Date> disabledDates = new HashSet<>();

        public PrimeDayDisableDecorator(List<String> dates) {
            this.dates = dates;
            for (int i = 0; i < dates.size(); i++) {
                disabledDates.add(Utility.parseDate(dates.get(i), "yyyy-MM-dd"));
            }
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            if (dates == null) {
                return true;
            }
            // Matches by Date equality, so the day's date and the parsed string must resolve to
            // the same instant.
            boolean disabled = disabledDates.contains(day.getDate());
            return !disabled;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }
    }

    /**
     * Sort list adapter; items is the live sortItems list, so marks changed by selectSortItem show
     * on the next bind.
     */
    class MySortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<NetCityHunterInfo> items;
        PopupPage owner;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(owner.activity.getLayoutInflater().inflate(R.layout.pop_sort_list_item, parent, false)) {
            };
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (items == null || items.isEmpty()) {
                return;
            }

            final NetCityHunterInfo item = items.get(position);

            TextView textView = (TextView) holder.itemView;
            textView.setText(item.name);
            textView.setSelected(item.selected);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Tapping the sort that is already marked does nothing; any other sort is
                    // applied at once, which also closes the page.
                    if (!item.selected) {
                        owner.selectSortItem(item);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }

    /**
     * Builds no date page, so calendarView stays null until showDatePanel builds it.
     */
    PopupPage(Activity ctx) {
        this.activity = ctx;
        this.selectedSortId = 1;
        this.dateData = new ArrayList<>();
        this.tags = new ArrayList<>();

        selectedDates = new ArrayList<>();
        selectedTags = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * contentView is the view the popup shrinks and covers while it shows; it must be a
     * RelativeLayout. The date page is built on the next turn of the main looper.
     */
    PopupPage(Activity ctx, View contentView, PopPageCallback callback) {
        this(ctx);
        this.contentView = contentView;
        this.callback = callback;
        DatePageBuilder buildDatePage = new DatePageBuilder();
        buildDatePage.popupPage = this;
        handler.post(buildDatePage);
    }

    /**
     * Inflates the date page once and wires its clear button and date listener; showDatePanel
     * calls it again only if the posted build has not yet run.
     */
    final void initDatePage() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        dateLayout = layoutInflater.inflate(R.layout.cityhunter_pop_date, null);

        if (calendarView == null) {
            calendarView = (MaterialCalendarView) dateLayout.findViewById(R.id.calendarView);
        }

        // On this one device the calendar is stretched to full width with 20 dp on each side; no
        // other device takes this branch.
        if ("meizu_mx3".equals(Build.PRODUCT) && "Meizu".equals(Build.MANUFACTURER)) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) calendarView.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.setMargins(Utility.dipToPx(activity, 20.0F), 0, Utility.dipToPx(activity, 20.0F), 0);
        }

        // No extra Save listener: the shared Save handler already copies pendingDates.
        bindPopupViews(PopType.DATE, dateLayout, null);
        clearDateView = (TextView) dateLayout.findViewById(R.id.pop_clear_date);
        clearDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clears only the edit; the committed dates change only on Save.
                pendingDates.clear();
                calendarView.clearSelection();
                clearDateView.setTextColor(activity.getResources().getColor(R.color.color_b0b0b0));
                TCAgent.onEvent(activity, "CHList-Date-Clear", "CHList-Date-Clear");
            }
        });

        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);  // 多选
        calendarView.setWeekDayTextAppearance(R.style.CustomWeekTextAppearance);
        calendarView.setHeaderTextAppearance(R.style.CustomDayTextAppearance);
        calendarView.setShowOtherDates(MaterialCalendarView.SHOW_ALL);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            calendarView.setLeftArrowMask(activity.getDrawable(R.drawable.calendar_left_arrow_selector));
            calendarView.setRightArrowMask(activity.getDrawable(R.drawable.calendar_right_arrow_selector));
        } else {
            calendarView.setLeftArrowMask(activity.getResources().getDrawable(R.drawable.calendar_left_arrow_selector));
            calendarView.setRightArrowMask(activity.getResources().getDrawable(R.drawable.calendar_right_arrow_selector));
        }

        // Keeps pendingDates in step with each tap, keyed by the same "yyyy-MM-dd" form used for
        // dateData and selectedDates.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String dateStr = format.format(date.getDate());
                if (selected) {
                    pendingDates.add(dateStr);
                } else {
                    pendingDates.remove(dateStr);
                }

                // The clear button shows one color when nothing is picked and another once any
                // date is picked.
                clearDateView.setTextColor(
                        pendingDates.isEmpty() ?
                                activity.getResources().getColor(R.color.color_b0b0b0) :
                                activity.getResources().getColor(R.color.color_4abdcc));
            }

            public void a(@NonNull CalendarDay date, boolean selected, boolean visible) {
            }
        });
    }

    /**
     * Replaces the enabled days and drops committed dates, then swaps in a fresh decorator.
     * calendarView must already exist, that is, initDatePage must have run.
     */
    public void setDateData(@NonNull List<String> dateData) {
        this.dateData.clear();
        this.selectedDates.clear();
        this.dateData.addAll(dateData);

        if (dayDecorator != null) {
            // Removes the old decorator first; otherwise both would disable days.
            calendarView.removeDecorator(dayDecorator);
        }
        dayDecorator = new PrimeDayDisableDecorator(this.dateData);
        calendarView.addDecorator(dayDecorator);
    }


    /**
     * Replaces the tags and drops committed tags; this is the only place dataOutdated goes back to
     * false.
     */
    public void setTagData(@NonNull List<NetCityHunterInfo> tags) {
        this.tags.clear();
        this.selectedTags.clear();
        this.tags.addAll(tags);
        dataOutdated = false;
    }

    /**
     * Leaves selectedTags with the same contents as the argument: removeAll drops its items,
     * addAll appends them, and retainAll then drops all others. Example: current [A,B], argument
     * [B,C] gives [A], then [A,B,C], then [B,C].
     */
    public void setSelectedTags(ArrayList<NetCityHunterInfo> selectedTags) {
        this.selectedTags.removeAll(selectedTags);
        this.selectedTags.addAll(selectedTags);
        boolean isChanged = this.selectedTags.retainAll(selectedTags);
        Log.d("tags", "retainAll = " + isChanged);
    }

    /**
     * Returns false when no subject edit is open or the tag is already pending; contains uses
     * equals.
     */
    boolean addPendingTag(NetCityHunterInfo tag) {
        if (pendingTags != null && !pendingTags.contains(tag)) {
            pendingTags.add(tag);
            return true;
        }
        return false;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Marks only the items whose id matches, then applies the sort at once. If no id matches, all
     * items end unmarked and selectedSortId keeps its old value. sortItems and callback must be
     * set.
     */
    public void selectSortItem(@NonNull NetCityHunterInfo sortTag) {
        for (int i = 0; i < this.sortItems.size(); i++) {
            sortItems.get(i).selected = (sortTag.id == sortItems.get(i).id);
            if (sortItems.get(i).selected) {
                selectedSortId = sortItems.get(i).id;
            }
        }

        dataOutdated = true;
        callback.onSaveClicked(PopType.SORT);

        TCAgent.onEvent(activity, "CHList-Sort-Item", sortTag.name);
        dismiss();
    }

    /**
     * Wires the Save and close buttons and the title shared by all three pages; listener, when
     * non-null, runs before the commit.
     */
    private void bindPopupViews(final PopType type, View contentView, final View.OnClickListener listener) {
        if (contentView.findViewById(R.id.save) != null) {
            contentView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    // Pending edits are committed before dismiss, because DismissListener nulls
                    // pendingDates and pendingTags and the edit would otherwise be lost.
                    if (pendingDates != null) {
                        selectedDates.clear();
                        selectedDates.addAll(pendingDates);
                        pendingDates = null;
                    }
                    if (pendingTags != null) {
                        selectedTags.clear();
                        selectedTags.addAll(pendingTags);

                        // Re-marks each tag by id so the selected flags in tags match the
                        // committed set.
                        for (int i = 0; i < tags.size(); i++) {
                            tags.get(i).selected = false;
                            for (int k = 0; k < selectedTags.size(); k++) {
                                if (tags.get(i).id == selectedTags.get(k).id) {
                                    tags.get(i).selected = true;
                                    break;
                                }
                            }
                        }

                        pendingTags = null;
                    }

                    dataOutdated = true;
                    dismiss();
                    callback.onSaveClicked(type);
                }
            });
        }

        TextView pop_title = (TextView) contentView.findViewById(R.id.pop_title);
        // One title per type; any type other than DATE or SORT gets the subject title.
        String result = type == PopType.DATE ? "可选日期" : type == PopType.SORT ? "排序" : "主题";
        pop_title.setText(result);

        contentView.findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }

    /**
     * Shrinks the content to 86% and lays the board over it when animate is true, and reverses
     * both when false. The cast leaves parentView null for non-RelativeLayout content, which
     * addView then needs.
     */
    final void animateContent(final View contentView, final boolean animate) {

        RelativeLayout parentView = contentView instanceof RelativeLayout ? (RelativeLayout) contentView : null;

        if (boardView == null) {
            boardView = new View(activity);
            boardView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            boardView.setBackgroundColor(activity.getResources().getColor(R.color.colorPopBoard));
        }
        if (animate) {
            ObjectAnimator.ofPropertyValuesHolder(
                    contentView,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 0.86f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 0.86f)
            ).setDuration(300).start();

            // A view may have only one parent, so the board is detached before it is added again.
            ViewGroup old = (ViewGroup) boardView.getParent();
            if (old != null) {
                old.removeView(boardView);
            }
            parentView.addView(boardView);
        } else {
            ObjectAnimator.ofPropertyValuesHolder(
                    contentView,
                    PropertyValuesHolder.ofFloat("scaleX", 0.86f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.86f, 1f)
            ).setDuration(300).start();

            parentView.removeView(boardView);
        }

        // 400 ms is 100 ms after the 300 ms scale ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setScaled(animate);
            }
        }, 400);
    }

    private void setScaled(boolean animate) {
        this.scaled = animate;
    }

    public void setSelectedDate(List<String> selectedDates) {
        this.selectedDates.clear();
        this.selectedDates.addAll(selectedDates);
    }


    /**
     * Adds to the committed tags without clearing them first; a repeated id in selectedTagIds adds
     * the same tag again.
     */
    public void markSelectedTag(int[] selectedTagIds) {
        for (int i = 0; i < tags.size(); i++) {
            NetCityHunterInfo tag = tags.get(i);
            for (int k = 0; k < selectedTagIds.length; k++) {
                if (tag.id == selectedTagIds[k]) {
                    tag.selected = true;
                    selectedTags.add(tag);
                }
            }
        }
    }

    /**
     * Marks the sort whose id is sortId, or the current one when sortId is null.
     */
    public void setSortData(@NonNull List<NetCityHunterInfo> sortItems, Integer sortId) {
        // Copies the list but not its items, so the selected flags are set on the caller's
        // objects.
        this.sortItems = new ArrayList<>(sortItems);
        if (sortId != null) {
            selectedSortId = sortId;
        }
        for (NetCityHunterInfo item : this.sortItems) {
            // Example: ids [1,2,3] with sortId null and selectedSortId 1 marks only id 1.
            item.selected = selectedSortId != null && item.id == selectedSortId;
        }
    }

    /**
     * The marked sort, or null when no sort has the selected id.
     */
    public NetCityHunterInfo getSelectedSort() {
        if (sortItems != null) {
            for (NetCityHunterInfo item : sortItems) {
                if (item.selected) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the internal list, not a copy.
     */
    public List<NetCityHunterInfo> getSelectedTags() {
        return selectedTags;
    }

    public List<String> getSelectedDates() {
        return selectedDates;
    }

    /**
     * Returns dataOutdated, so it is true until setTagData runs and again after each Save or sort
     * pick.
     */
    public boolean hasPendingChanges() {
        return dataOutdated;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void hide() {
        dismiss();
    }

    /**
     * The subject page: "all" and one view a tag, tagged with its index in tags. The edit starts
     * from the committed tags.
     */
    public void showTagPanel() {
        View page = LayoutInflater.from(activity).inflate(R.layout.cityhunter_pop_subject, null);
        bindPopupViews(PopType.SUBJECT, page, null);
        pendingTags = new ArrayList<>(selectedTags);
        TextView allView = (TextView) page.findViewById(R.id.pop_subject_all);
        allView.setSelected(pendingTags.isEmpty());
        AllTagsClickListener allClick = new AllTagsClickListener();
        allClick.popupPage = this;
        allClick.allView = allView;
        allView.setOnClickListener(allClick);
        LinearLayout list = (LinearLayout) page.findViewById(R.id.pop_subject_list);
        // Each view's tag holds its index, which TagClickListener uses to find its entry in tags.
        subjectViews = new TextView[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            TextView tagView = (TextView) LayoutInflater.from(activity).inflate(R.layout.pop_sort_list_item, list, false);
            tagView.setText(tags.get(i).name);
            tagView.setTag(i);
            tagView.setSelected(false);
            // Matched by id, since committed tags may be objects other than those in tags.
            for (NetCityHunterInfo tag : pendingTags) {
                if (tag.id == tags.get(i).id) {
                    tagView.setSelected(true);
                }
            }
            TagClickListener tagClick = new TagClickListener();
            tagClick.popupPage = this;
            tagClick.allView = allView;
            tagView.setOnClickListener(tagClick);
            subjectViews[i] = tagView;
            list.addView(tagView);
        }
        show(page);
    }

    /**
     * The date page with the committed dates marked; the edit starts from them.
     */
    public void showDatePanel() {
        if (dateLayout == null) {
            initDatePage();
        }
        // A fresh list is set before clearing and re-marking, so the date listener has a non-null
        // list if it fires; it is then replaced by a copy of the committed dates.
        pendingDates = new ArrayList<>();
        calendarView.clearSelection();
        for (String date : selectedDates) {
            calendarView.setDateSelected(Utility.parseDate(date, "yyyy-MM-dd"), true);
        }
        pendingDates = new ArrayList<>(selectedDates);
        clearDateView.setTextColor(activity.getResources().getColor(
                pendingDates.isEmpty() ? R.color.color_b0b0b0 : R.color.color_4abdcc));
        // The date page is reused across openings, so it is detached from the last pop-up before
        // being shown again.
        if (dateLayout.getParent() != null) {
            ((ViewGroup) dateLayout.getParent()).removeView(dateLayout);
        }
        show(dateLayout);
    }

    public void showSortPanel() {
        // A fresh sort page on every opening, bound to the current sortItems; a null list shows an
        // empty page.
        View page = LayoutInflater.from(activity).inflate(R.layout.cityhunter_pop_sort, null);
        bindPopupViews(PopType.SORT, page, null);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.pop_sort_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MySortAdapter adapter = new MySortAdapter();
        adapter.owner = this;
        adapter.items = sortItems;
        list.setAdapter(adapter);
        show(page);
    }

    /**
     * Shows the page at the bottom over the shrunk content; dismissing drops the open edit.
     */
    private void show(View page) {
        // Closes any open page first; its dismiss listener resets the edit and unscales the
        // content before this page scales it again.
        dismiss();
        // The last argument makes the window focusable.
        popupWindow = new PopupWindow(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        DismissListener onDismiss = new DismissListener();
        onDismiss.popupPage = this;
        popupWindow.setOnDismissListener(onDismiss);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        animateContent(contentView, true);
    }

    /**
     * Posted from the three-argument constructor so the date page is built on the main looper
     * after construction.
     */
    static class DatePageBuilder implements Runnable {
        PopupPage popupPage;
        @Override
        public void run() {

            popupPage.initDatePage();
        }
    }

    /**
     * Runs for every dismissal (Save, close, a sort pick, outside touch, or show replacing a
     * page): drops both edits, clears the calendar marks, unscales the content and reports
     * onDismissed.
     */
    static class DismissListener implements PopupWindow.OnDismissListener{
        PopupPage popupPage;

                    @Override
                    public void onDismiss () {
                        popupPage.pendingDates = null;
                        popupPage.calendarView.clearSelection();
                        popupPage.pendingTags = null;
                        popupPage.animateContent(popupPage.contentView, false);
                        popupPage.callback.onDismissed();
                    }

    }

    /**
     * Picks "all" in the open edit: unmarks every tag view and empties pendingTags; the committed
     * tags change only on Save.
     */
    static class AllTagsClickListener implements View.OnClickListener {
       PopupPage popupPage;
       TextView allView;

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            for (int i = 0; i < popupPage.subjectViews.length; i++)
            {
                popupPage.subjectViews[i].setSelected(false);
            }
            popupPage.pendingTags.clear();
            allView.setSelected(true);
        }
    }

    /**
     * Toggles one tag in the open edit and keeps "all" consistent with it. Example: with "all"
     * marked, tapping a tag adds it and unmarks "all"; removing the last pending tag marks "all"
     * again.
     */
    static class TagClickListener implements View.OnClickListener {

       PopupPage popupPage;
       TextView allView;

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            int tagIndex = (Integer) v.getTag();
            if (!v.isSelected())
            {
                v.setSelected(true);
                boolean success = popupPage.addPendingTag(popupPage.tags.get(tagIndex));
                Logger.d("pop", "add " + popupPage.tags.get(tagIndex).name + " , " + success);
            }
            else
            {
                // Removal uses equals, unlike the id match used to mark views when the page opens.
                boolean removed =  popupPage.pendingTags.remove(popupPage.tags.get(tagIndex));
                Logger.d("pop", "remove " + popupPage.tags.get(tagIndex).name + " , " + removed);
                v.setSelected(false);
            }

            if (allView.isSelected())
            {
                allView.setSelected(false);
            }
            else if (popupPage.pendingTags.isEmpty())
            {
                allView.setSelected(true);
            }
        }
    }
}
