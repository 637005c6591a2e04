/*
 * Lets the user choose and price package categories for one or more calendar date ranges of a
 * product. On start it reads the product id, the date ranges and any labels already set from the
 * intent, builds the views, and asks the presenter for the product's categories. The result comes
 * back through showTypeList, which fills labels and marks the rows that match the original labels
 * in selectedLabels. Each RecyclerView row edits a label's name and price through per-row text
 * watchers that only write while their row holds focus, tracked in focusedPosition. Confirm
 * compares selectedLabels with originalLabels through hasChanges and hands changes to the
 * presenter; the review dialog or the single-price screen then ends this screen with RESULT_OK.
 */
package com.oblarel.cityhunter.calendarprice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.NetCityHunterCalendarDates;
import com.oblarel.net.bean.NetCityHunterCalendarPriceLable;
import com.oblarel.net.bean.NetCityhunterSubProducts;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 套餐分类设置和套餐分类价格设置，主界面为价格设置
 */

public class CityHunterCalendarTypeActivity extends BaseCompatActivity implements View.OnClickListener, CityHunterCalendarTypeView {

    /**
     * Loading overlay, shown and hidden only through showLoading.
     */
    private LoadAnimationView loadAnimationView;

    /**
     * Date ranges from the "date_list" extra; onCreate reads element 0, so at least one entry is
     * expected, and start/end are read as characters 5–6 and 8–9, so a yyyy-MM-dd string is shown
     * as MM.dd.
     */
    private ArrayList<NetCityHunterCalendarDates> calendarDates;
    private long productId;

    private RecyclerView typeRecyclerView;
    private ImageView backView;
    private ImageView confirmView;
    private TextView datesView;
    private TextView titleView;
    private FloatingActionButton addTypeButton;
    private LinearLayoutManager layoutManager;

    /**
     * From the intent; when true the title changes, the single-price row is shown and the add
     * button sits higher.
     */
    private boolean isFrontActivity;
    private CityHunterCalendarTypePresenter presenter;
    private TypeAndPriceAdapter adapter;
    private AlertDialog applyDialog;
    private RelativeLayout singlePriceLayout;

    /**
     * Labels already set before this screen opened, used as the baseline for hasChanges and for
     * preselecting rows in showTypeList; parseIntent replaces this list with the extra, which is
     * null when the extra is absent, so readers check for null.
     */
    private ArrayList<NetCityHunterCalendarPriceLable> originalLabels = new ArrayList<>();
    /**
     * Rows shown by the adapter: fetched labels plus rows added with the add button; adapter
     * positions and focusedPosition index into this list.
     */
    private ArrayList<NetCityHunterCalendarPriceLable> labels = new ArrayList<>();
    /**
     * Checked rows, holding the same objects as labels; the select icon and both watchers add or
     * remove entries whenever a label's isSelected flips, and this list is what confirm submits.
     */
    private ArrayList<NetCityHunterCalendarPriceLable> selectedLabels = new ArrayList<>();

    // 当前获取焦点的item position
    private int focusedPosition = -1;

    /**
     * Hides the keyboard while the list scrolls, which moves focus to the title and so clears
     * focusedPosition through the row focus listeners.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Scrolling in either direction counts: dy of 12 or -12 hides the keyboard, a step of
            // 5 does not.
            if (Math.abs(dy) >= 10) {
                hideSoftInputWindow(recyclerView);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cityhunter_calendar_type_activity);

        // Must run before the title and date label are set, since both read isFrontActivity and
        // calendarDates.
        parseIntent();

        loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);

        backView = (ImageView) findViewById(R.id.ivBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(isFrontActivity ? R.string.tv_cityhunter_update_price : R.string.tv_cityhunter_set_multiple_price));
        confirmView = (ImageView) findViewById(R.id.ivConfirm);
        addTypeButton = (FloatingActionButton) findViewById(R.id.fabAddType);
        typeRecyclerView = (RecyclerView) findViewById(R.id.rvTypeAndPrice);
        singlePriceLayout = (RelativeLayout) findViewById(R.id.rlSetSinglePrice);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        typeRecyclerView.setLayoutManager(layoutManager);
        adapter = new TypeAndPriceAdapter();
        typeRecyclerView.setAdapter(adapter);
        typeRecyclerView.addOnScrollListener(scrollListener);
        datesView = (TextView) findViewById(R.id.tvDates);

        // Bottom margin of the add button is 68dp when the single-price row is visible and 30dp
        // when it is gone; right margin is 16dp in both cases.
        if (isFrontActivity) {
            singlePriceLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addTypeButton.getLayoutParams();
            params.setMargins(0, 0, DisplayUtils.dpToPx(this, 16.0F), DisplayUtils.dpToPx(this, 68.0F));
        } else {
            singlePriceLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addTypeButton.getLayoutParams();
            params.setMargins(0, 0, DisplayUtils.dpToPx(this, 16.0F), DisplayUtils.dpToPx(this, 30.0F));
        }

        // Several ranges show the first start date with the "and more" string; one range spanning
        // days shows start to end; one range with start equal to end shows the single date as
        // MM.dd.
        if (calendarDates.size() > 1) {
            datesView.setText(getString(R.string.tv_cityhunter_date_and_more_date, calendarDates.get(0).start.substring(5, 7) + "." + calendarDates.get(0).start.substring(8, 10)));
        } else {
            if (!calendarDates.get(0).start.equals(calendarDates.get(0).end)) {
                datesView.setText(getString(R.string.tv_cityhunter_date_from_to, calendarDates.get(0).start.substring(5, 7) + "." + calendarDates.get(0).start.substring(8, 10), calendarDates.get(0).end.substring(5, 7) + "." + calendarDates.get(0).end.substring(8, 10)));
            } else {
                datesView.setText(calendarDates.get(0).start.substring(5, 7) + "." + calendarDates.get(0).start.substring(8, 10));
            }
        }

        backView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        addTypeButton.setOnClickListener(this);
        singlePriceLayout.setOnClickListener(this);

        // The presenter reports back through this activity's view methods, such as showTypeList,
        // showLoading, showEmptyView and toastMsg.
        presenter = new CityHunterCalendarTypePresenter(this);
        presenter.getSubProducts(productId);
    }

    /**
     * With a null intent every field keeps its default: productId 0, calendarDates null and
     * originalLabels an empty list.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getLongExtra("product_id", 0);
            calendarDates = intent.getParcelableArrayListExtra("date_list");
            originalLabels = intent.getParcelableArrayListExtra("price_lable_list");
            isFrontActivity = intent.getBooleanExtra("is_front_activity", false);
        }
    }

    /**
     * Whole numbers lose their decimals and others keep them: 120.0 gives "120", 99.5 gives
     * "99.5"; zero and negative prices give "0".
     */
    public String formatPrice(double price) {
        String priceStr = "0";
        if (price > 0) {
            if ((int) price == price) {
                priceStr = "" + (int) price;
            } else {
                priceStr = "" + price;
            }
        }
        return priceStr;
    }

    /*
    * 清除焦点，使软键盘收起
    */
    public void hideSoftInputWindow(View view) {
        // Only acts while the input method is active; focus then moves to the non-editable title,
        // so the focused row's edit field loses focus, its listener resets focusedPosition and a
        // price field gets its "元" suffix back.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            titleView.setFocusable(true);
            titleView.requestFocus();
            titleView.setFocusableInTouchMode(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the single-price screen started from rlSetSinglePrice; when it
        // succeeds, that result is passed up and this screen closes too.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // 结束当前页，通知上级页面刷新
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the scroll listener added in onCreate.
        typeRecyclerView.removeOnScrollListener(scrollListener);
        super.onDestroy();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivConfirm:
                // 有修改，提交修改，否则有选中项时直接返回上一页
                if (hasChanges()) {
                    // Submits all selected labels for every date range; the outcome arrives
                    // through the view callbacks, and showEmptyView closes the screen.
                    presenter.saveCalendarPrices(productId, calendarDates, selectedLabels);
                } else {
                    // Without changes and without a selection the tap does nothing, matching the
                    // disabled confirm icon shown when selectedLabels is empty.
                    if (selectedLabels.size() > 0) {
                        onBackPressed();
                    }
                }
                break;
            case R.id.fabAddType:
                // 增加新套餐设置
                NetCityHunterCalendarPriceLable label = new NetCityHunterCalendarPriceLable();
                // isNewAdd makes the row's name editable and subjects it to the name checks in the
                // select icon and the name watcher.
                label.isNewAdd = true;
                labels.add(label);
                // Reset before rebinding all rows so that setText during binding is not written
                // back into labels by the watchers.
                focusedPosition = -1;
                adapter.notifyDataSetChanged();
                // Scrolls so the new last row is at the top of the list.
                layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
                break;
            case R.id.rlSetSinglePrice:
                // Started with request code 0, which onActivityResult handles.
                Intent intent = new Intent(CityHunterCalendarTypeActivity.this, CityHunterCalendarPriceActivity.class);
                intent.putExtra("product_id", productId);
                intent.putExtra("date_list", calendarDates);
                startActivityForResult(intent, 0);
                break;
        }
    }

    /**
     * Reports whether the selection differs from originalLabels. Example with originals {id 3
     * price 100, id 5 price 80}: selecting only id 3 changes the count, so true; selecting id 3 at
     * 100 and id 5 at 90 is true through the price check; an empty selection runs no loop and
     * gives false. With no originals, any selection counts as a change.
     */
    public boolean hasChanges() {
        boolean hasChanges = false;
        if (originalLabels != null && originalLabels.size() > 0) {
            if (selectedLabels.size() > 0 && selectedLabels.size() != originalLabels.size()) {
                // 价格个数发生变化
                hasChanges = true;
            } else {
                for (NetCityHunterCalendarPriceLable label : selectedLabels) {
                    // 新增加的套餐分类
                    if (label.isNewAdd) {
                        hasChanges = true;
                        break;
                    }
                    // 价格发生变化
                    boolean isNotChanged = false;
                    // isNotChanged actually means a matching id was found; a selected label whose
                    // id is absent from the originals counts as a change.
                    for (NetCityHunterCalendarPriceLable originalLabel : originalLabels) {
                        if (label.id == originalLabel.id) {
                            isNotChanged = true;
                            if (label.price != originalLabel.price) {
                                hasChanges = true;
                            }
                            break;
                        }
                    }
                    if (!isNotChanged) {
                        hasChanges = true;
                    }
                    if (hasChanges) {
                        break;
                    }
                }
            }
        } else if (selectedLabels.size() > 0) {
            hasChanges = true;
        }
        return hasChanges;
    }

    @Override
    public void showLoading(boolean show) {
        // Shows or hides the overlay; GONE removes it from layout.
        loadAnimationView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyView() {
        // Built once and reused; however the dialog is dismissed, by its button or otherwise, the
        // dismiss listener sets RESULT_OK and finishes the screen.
        if (applyDialog == null) {
            applyDialog = new AlertDialog.Builder(this, R.style.OblaRelHunterAlerDialogStyle)
                    .setTitle(R.string.tv_cityhunter_price_submit_apply)
                    .setMessage(getString(R.string.tv_cityhunter_price_need_to_auditing))
                    .setPositiveButton(R.string.btn_me_got_it, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            applyDialog.dismiss();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // 提交审核后结束当前页
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .create();
        }
        // Keeps repeated calls from showing the same dialog twice.
        if (!applyDialog.isShowing()) {
            Utility.showDialogWithOblaRelHunterStyle(applyDialog);
        }
    }

    @Override
    public void showTypeList(NetCityhunterSubProducts subProducts) {
        // Appends to any rows already present; when the product has no categories, one blank
        // editable row is added so there is something to fill in.
        labels.addAll(subProducts.price_labels);
        if (labels.isEmpty()) {
            // 默认新增一个
            NetCityHunterCalendarPriceLable label = new NetCityHunterCalendarPriceLable();
            label.isNewAdd = true;
            labels.add(label);
        }
        // 如果有已被选择的套餐，标记为选中并使用已设置的价格
        if (originalLabels != null && originalLabels.size() > 0 && (originalLabels.size() > 1 || originalLabels.get(0).id > 0)) {
            for (int i = 0; i < (labels != null ? labels.size() : 0); i++) {
                for (int j = 0; j < originalLabels.size(); j++) {
                    // Rows with id 0 never match; a matched row takes the original price over the
                    // fetched one and joins selectedLabels.
                    if (labels.get(i).id != 0 && labels.get(i).id == originalLabels.get(j).id) {
                        labels.get(i).isSelected = true;
                        labels.get(i).price = originalLabels.get(j).price;
                        selectedLabels.add(labels.get(i));
                        break;
                    }
                }
            }
        }

        // The enabled confirm icon is shown only when at least one row is selected; the same rule
        // is repeated wherever the selection changes.
        confirmView.setImageResource(selectedLabels.size() > 0 ? R.drawable.cityhunter_hunter_btn_confirm : R.drawable.cityhunter_hunter_btn_confirm_unable);

        // Reset before rebinding so programmatic setText calls are ignored by the watchers.
        focusedPosition = -1;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideEmptyView() {
        // Shows the network error toast unless the screen is already finishing.
        if (!isFinishing()) {
            Utility.showToast(this, R.string.toast_error_network);
        }
    }

    @Override
    public void toastMsg(String msg) {
        // Shows the presenter's message unless the screen is finishing.
        if (!isFinishing()) {
            Utility.showToastMessage(this, msg);
        }
    }

    /**
     * Binds each entry of labels to a row; each holder owns one name watcher and one price
     * watcher, created with it and pointed at the current position on every bind.
     */
    public class TypeAndPriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cityhunter_hunter_price_type_item, parent, false);
            return new TypeAndPriceHolder(itemView, new NameEditTextListener(), new PriceEditTextListener());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final NetCityHunterCalendarPriceLable label = labels.get(position);
            TypeAndPriceHolder priceHolder = (TypeAndPriceHolder) holder;
            // Watchers are rebound before setText because setText fires them; they change the
            // label only when their position equals focusedPosition.
            priceHolder.nameWatcher.bind(position, priceHolder.selectIcon);
            priceHolder.nameEdit.setText(label.name);
            priceHolder.nameText.setText(label.name);
            // New rows edit the name in an EditText, and other rows show it read-only in a
            // TextView whose click shows a toast.
            priceHolder.nameEdit.setVisibility(label.isNewAdd ? View.VISIBLE : View.GONE);
            priceHolder.nameText.setVisibility(label.isNewAdd ? View.GONE : View.VISIBLE);

            priceHolder.priceWatcher.bind(position, priceHolder.selectIcon);
            // A price of -1 marks "not entered" and leaves the field empty; otherwise a suffix is
            // added, so 88.0 shows as "88元" and 0 as "0元".
            if (label.price == -1) {
                priceHolder.priceEdit.setText("");
            } else if (label.price == 0) {
                priceHolder.priceEdit.setText("0元");
            } else {
                priceHolder.priceEdit.setText(formatPrice(label.price) + "元");
            }

            priceHolder.selectIcon.setImageResource(label.isSelected ? R.drawable.cityhunter_hunter_item_checked : R.drawable.cityhunter_hunter_item_unchecked);
            // The select icon carries the label object and the position; the edit fields carry the
            // position, which their focus listeners read into focusedPosition.
            priceHolder.selectIcon.setTag(R.id.tag_item, label);
            priceHolder.selectIcon.setTag(R.id.tag_id, position);
            priceHolder.nameEdit.setTag(R.id.tag_id, position);
            priceHolder.priceEdit.setTag(R.id.tag_id, position);
        }

        @Override
        public int getItemCount() {
            // Guards against a null labels list.
            return labels != null ? labels.size() : 0;
        }

        /**
         * Listeners are attached once at creation, and per-row data is read from tags and bound
         * watchers, so a recycled holder acts on whatever row it currently shows.
         */
        public class TypeAndPriceHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public EditText nameEdit;
            public TextView nameText;
            public EditText priceEdit;
            public ImageView selectIcon;
            public View nameBackground;
            public View priceBackground;

            public NameEditTextListener nameWatcher;
            public PriceEditTextListener priceWatcher;

            public TypeAndPriceHolder(final View itemView, NameEditTextListener nameTextWatcher, PriceEditTextListener priceTextWatcher) {
                super(itemView);
                rootView = itemView;
                nameEdit = (EditText) itemView.findViewById(R.id.etTypeName);
                nameText = (TextView) itemView.findViewById(R.id.tvTypeName);
                priceEdit = (EditText) itemView.findViewById(R.id.etTypePrice);
                selectIcon = (ImageView) itemView.findViewById(R.id.ivTypeSelect);
                nameBackground = itemView.findViewById(R.id.viewEtNameBg);
                priceBackground = itemView.findViewById(R.id.viewEtPriceBg);

                nameWatcher = nameTextWatcher;
                priceWatcher = priceTextWatcher;

                nameEdit.addTextChangedListener(nameWatcher);
                nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // 调整获取焦点后下划线厚度
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameBackground.getLayoutParams();
                        // Underline is 1dp and accent colored while focused, 0.5dp and split-line
                        // colored otherwise.
                        params.height = hasFocus ? DisplayUtils.dpToPx(CityHunterCalendarTypeActivity.this, 1.0F) : DisplayUtils.dpToPx(CityHunterCalendarTypeActivity.this, 0.5f);
                        nameBackground.setLayoutParams(params);
                        nameBackground.setBackgroundResource(hasFocus ? R.color.chh_accent : R.color.chh_split_line_middle);
                        // 记录获取焦点的位置
                        if (hasFocus) {
                            // The position comes from the tag set in onBindViewHolder.
                            focusedPosition = (Integer) v.getTag(R.id.tag_id);
                        } else {
                            focusedPosition = -1;
                        }
                    }
                });

                nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Existing category names cannot be edited; tapping one only shows a
                        // toast.
                        Utility.showToastMessage(CityHunterCalendarTypeActivity.this, getResources().getString(R.string.tv_cityhunter_toast_cannot_update_type_name));
                    }
                });

                priceEdit.addTextChangedListener(priceWatcher);
                priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Same underline change as the name field.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) priceBackground.getLayoutParams();
                        params.height = hasFocus ? DisplayUtils.dpToPx(CityHunterCalendarTypeActivity.this, 1.0F) : DisplayUtils.dpToPx(CityHunterCalendarTypeActivity.this, 0.5f);
                        priceBackground.setLayoutParams(params);
                        priceBackground.setBackgroundResource(hasFocus ? R.color.chh_accent : R.color.chh_split_line_middle);
                        if (hasFocus) {
                            // 去掉"元"字便于修改
                            if (VdsAgent.trackEditTextSilent(priceEdit).toString().length() > 0) {
                                // Drops the last character, so "88元" becomes "88". The text is set
                                // before focusedPosition takes this row's position, so the price
                                // watcher ignores this change.
                                priceEdit.setText(VdsAgent.trackEditTextSilent(priceEdit).toString().substring(0, VdsAgent.trackEditTextSilent(priceEdit).toString().length() - 1));
                            }
                            // Set only after the text is stripped, so later typing is saved.
                            focusedPosition = (Integer) v.getTag(R.id.tag_id);
                        } else {
                            // Reset before the suffix is added, so the watcher ignores the "88元"
                            // text set next.
                            focusedPosition = -1;
                            // 添加"元"字
                            if (VdsAgent.trackEditTextSilent(priceEdit).toString().length() > 0) {
                                priceEdit.setText(VdsAgent.trackEditTextSilent(priceEdit).toString() + "元");
                            }
                        }
                    }
                });

                // The Done key hides the keyboard and returns true to consume the action; other
                // actions are left to the default handling.
                priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            hideSoftInputWindow(textView);
                            return true;
                        }
                        return false;
                    }
                });
                // Toggles a row's selection. Existing rows toggle freely; a new row needs a
                // non-empty name not used by any other row, so naming a new row "A" while row 0 is
                // "A" shows the duplicate toast and leaves it unchanged.
                selectIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        hideSoftInputWindow(v);
                        final NetCityHunterCalendarPriceLable tag = (NetCityHunterCalendarPriceLable) v.getTag(R.id.tag_item);
                        // Any row that is not new passes; a new row passes only with a non-empty
                        // name.
                        if (!tag.isNewAdd || !TextUtils.isEmpty(tag.name)) {
                            // 新增套餐的时候先检查是否有冲突的分类名称
                            if (tag.isNewAdd) {
                                for (int i = 0; i < labels.size(); i++) {
                                    if (tag != labels.get(i) && tag.name.equals(labels.get(i).name)) {
                                        Utility.showToastMessage(CityHunterCalendarTypeActivity.this, getResources().getString(R.string.tv_cityhunter_toast_tyoe_name_duplicate));
                                        return;
                                    }
                                }
                            }
                            // isSelected and selectedLabels are changed together so they stay in
                            // step.
                            tag.isSelected = !tag.isSelected;
                            if (tag.isSelected) {
                                selectedLabels.add(tag);
                            } else {
                                selectedLabels.remove(tag);
                            }
                            focusedPosition = -1;
                            // Only the tapped row is rebound, with focusedPosition already reset.
                            notifyItemChanged((Integer) v.getTag(R.id.tag_id));
                            confirmView.setImageResource(selectedLabels.size() > 0 ? R.drawable.cityhunter_hunter_btn_confirm : R.drawable.cityhunter_hunter_btn_confirm_unable);
                        } else {
                            Utility.showToastMessage(CityHunterCalendarTypeActivity.this, getResources().getString(R.string.tv_cityhunter_toast_tyoe_name_cannot_be_null));
                        }
                    }
                });

                // Tapping a row's background hides the keyboard and moves focus off its fields.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        hideSoftInputWindow(v);
                    }
                });
            }
        }

        /**
         * Text watcher shared by one holder's name field; bind sets the row position and select
         * icon it acts on.
         */
        private class NameEditTextListener implements TextWatcher {

            private int position;
            private ImageView checkView;

            public void bind(int position, ImageView checkView) {
                this.position = position;
                this.checkView = checkView;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 只保存获取焦点这一项的修改
                if (position == focusedPosition) {
                    // The row is selected automatically when its name is non-empty, used by no
                    // other row and its price is 0 or more. Example: typing "Big" with price 50
                    // selects it; clearing the name or entering a name another row has deselects
                    // it.
                    NetCityHunterCalendarPriceLable label = labels.get(position);
                    // An empty field is stored as the empty string.
                    label.name = s.toString().length() > 0 ? s.toString() : "";

                    boolean shouldSelected = false;
                    // 有价格而且有套餐名称
                    if (!(s.toString().length() == 0)) {
                        // 判断套餐名称是否重复
                        boolean nameDivideDuplicated = false;
                        for (int i = 0; i < labels.size(); i++) {
                            if (label != labels.get(i)) {
                                // 输入套餐名称重复
                                if (label.name.equals(labels.get(i).name)) {
                                    nameDivideDuplicated = true;
                                    break;
                                }
                            }
                        }
                        if (!nameDivideDuplicated && (label.price >= 0)) {
                            shouldSelected = true;
                        }
                    }

                    // 选择状态发生变化
                    if (shouldSelected != label.isSelected) {
                        // The row's icon and the confirm icon are updated in place without
                        // rebinding the row.
                        label.isSelected = shouldSelected;
                        if (shouldSelected) {
                            selectedLabels.add(label);
                        } else {
                            selectedLabels.remove(label);
                        }
                        checkView.setImageResource(label.isSelected ? R.drawable.cityhunter_hunter_item_checked : R.drawable.cityhunter_hunter_item_unchecked);
                        confirmView.setImageResource(selectedLabels.size() > 0 ? R.drawable.cityhunter_hunter_btn_confirm : R.drawable.cityhunter_hunter_btn_confirm_unable);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }

        /**
         * Text watcher shared by one holder's price field; bind sets the row position and select
         * icon it acts on.
         */
        private class PriceEditTextListener implements TextWatcher {

            private int position;
            private ImageView checkView;

            public void bind(int position, ImageView checkView) {
                this.position = position;
                this.checkView = checkView;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 只保存获取焦点这一项的修改
                if (position == focusedPosition) {
                    NetCityHunterCalendarPriceLable label = labels.get(position);
                    // Text containing "元" is the formatted display and is not parsed, so the price
                    // stays; empty text stores -1, and text that fails to parse, such as ".", also
                    // stores -1.
                    if (!s.toString().contains("元")) {
                        try {
                            label.price = s.toString().length() > 0 ? Double.parseDouble(s.toString()) : -1;
                        } catch (NumberFormatException e) {
                            label.price = -1;
                        }
                    }

                    boolean shouldSelected = false;
                    // 有价格而且有套餐名称
                    if (!(s.toString().length() == 0 || TextUtils.isEmpty(label.name))) {
                        // 判断套餐名称是否重复
                        boolean nameDivideDuplicated = false;
                        for (int i = 0; i < labels.size(); i++) {
                            if (label != labels.get(i)) {
                                // 输入套餐名称重复
                                if (label.name.equals(labels.get(i).name)) {
                                    nameDivideDuplicated = true;
                                    break;
                                }
                            }
                        }

                        if (!nameDivideDuplicated) {
                            shouldSelected = true;
                        }
                    }

                    // 选择状态发生变化
                    if (shouldSelected != label.isSelected) {
                        // Same in-place update as the name watcher: selectedLabels, the row icon
                        // and the confirm icon change together.
                        label.isSelected = shouldSelected;
                        if (shouldSelected) {
                            selectedLabels.add(label);
                        } else {
                            selectedLabels.remove(label);
                        }
                        checkView.setImageResource(label.isSelected ? R.drawable.cityhunter_hunter_item_checked : R.drawable.cityhunter_hunter_item_unchecked);
                        confirmView.setImageResource(selectedLabels.size() > 0 ? R.drawable.cityhunter_hunter_btn_confirm : R.drawable.cityhunter_hunter_btn_confirm_unable);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }
    }
}
