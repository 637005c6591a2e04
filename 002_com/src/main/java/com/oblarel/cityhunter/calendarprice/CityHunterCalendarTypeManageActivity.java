/*
 * Lets the user edit a product's price labels. It fetches the labels through
 * CityHunterCalendarTypeManagePresenter, keeps the server copy in savedLabels and edits clones of
 * them in editableLabels, which a swipeable RecyclerView shows with row TextWatchers writing typed
 * names back. Confirm compares the two lists and sends only new or renamed labels to saveTypes.
 * Swiping a row open either drops an unsaved new label locally or asks for confirmation before
 * deleteLabel. The presenter answers through the ICityHunterCalendarTypeManageView methods below
 * to reload the list, toast errors, toggle loading or remove a deleted label.
 */
package com.oblarel.cityhunter.calendarprice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblarel.R;
import com.oblarel.net.bean.NetCityHunterCalendarPriceLable;
import com.oblarel.net.bean.NetCityhunterSubProducts;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class CityHunterCalendarTypeManageActivity extends BaseCompatActivity implements View.OnClickListener, ICityHunterCalendarTypeManageView {

    /**
     * Read from the "product_id" extra. It stays 0 when there is no Intent or no such extra, and
     * it is passed unchanged to every presenter call.
     */
    private long productId;
    private CityHunterCalendarTypeManagePresenter presenter;

    private ImageView backButton;
    private ImageView confirmButton;
    private FloatingActionButton addButton;
    private LoadAnimationView loadingView;
    private RecyclerView typeRecycler;
    private LinearLayoutManager layoutManager;
    private TypeAdapter adapter;

    /**
     * Built lazily on the first swipe of a saved label and reused afterwards; only its message
     * changes per label.
     */
    private AlertDialog confirmDialog;

    // 数据是否有更改，返回时需要setResult
    private boolean dataChanged;
    /**
     * Server state from the last successful fetch, used only as the baseline for spotting renames
     * on confirm.
     */
    private ArrayList<NetCityHunterCalendarPriceLable> savedLabels = new ArrayList<>();
    /**
     * Holds clones of savedLabels plus locally added rows. The adapter displays this list and the
     * row TextWatchers write names into it, leaving savedLabels as the baseline for the confirm
     * comparison.
     */
    private ArrayList<NetCityHunterCalendarPriceLable> editableLabels = new ArrayList<>();
    /**
     * Label of the row most recently swiped open. The shared dialog's positive button deletes
     * whatever this holds at click time.
     */
    NetCityHunterCalendarPriceLable selectedLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cityhunter_calendar_type_manage_activity);

        // Runs before getSubProducts below so that productId is already populated when the fetch
        // is sent.
        readIntent();
        loadingView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
        backButton = (ImageView) findViewById(R.id.ivBack);
        confirmButton = (ImageView) findViewById(R.id.ivConfirm);
        addButton = (FloatingActionButton) findViewById(R.id.fabAddType);
        typeRecycler = (RecyclerView) findViewById(R.id.rvType);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        typeRecycler.setLayoutManager(layoutManager);
        // Hides the keyboard once the list moves 10 pixels or more in one scroll step. The
        // listener is removed again in onDestroy.
        typeRecycler.addOnScrollListener(scrollListener);
        adapter = new TypeAdapter();
        typeRecycler.setAdapter(adapter);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        presenter = new CityHunterCalendarTypeManagePresenter(this);
        // Shows loading at once; on success the presenter calls initTypeList, which fills both
        // lists.
        presenter.getSubProducts(productId);
    }

    @Override
    public void onBackPressed() {
        // dataChanged is set only when a label linked to dates is deleted, so only then does the
        // previous screen receive RESULT_OK. Saves and renames alone leave it false.
        if (dataChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        typeRecycler.removeOnScrollListener(scrollListener);
        super.onDestroy();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getLongExtra("product_id", 0);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (Math.abs(dy) >= 10) {
                hideSoftInputWindow(recyclerView);
            }
        }
    };

    public void hideSoftInputWindow(View view) {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // After hiding the keyboard, focus is moved to the back button so the edited name field no
        // longer holds it.
        if (inputMgr.isActive()) {
            inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            backButton.setFocusable(true);
            backButton.requestFocus();
            backButton.setFocusableInTouchMode(true);
        }
    }

    @Override
    public void showLoading(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initTypeList(NetCityhunterSubProducts subProducts) {
        // Both lists are replaced on every successful fetch, including the one after a save, so
        // locally added rows give way to what the server returns.
        savedLabels.clear();
        savedLabels.addAll(subProducts.price_labels);

        editableLabels.clear();
        for (NetCityHunterCalendarPriceLable type : savedLabels) {
            try {
                // A label whose clone throws is left out of editableLabels, so it is not shown
                // although it stays in savedLabels.
                editableLabels.add((NetCityHunterCalendarPriceLable) type.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
        // Shows the add button again; fabAddType hides it while a new row is pending.
        addButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshTypeList() {
        // Only toasts the network error string; nothing is reloaded here.
        if (!isFinishing()) {
            Utility.showToast(this, R.string.toast_error_network);
        }
    }

    @Override
    public void toastMsg(String errorMsg) {
        if (!isFinishing()) {
            Utility.showToastMessage(this, errorMsg);
        }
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
                hideSoftInputWindow(v);
                // Compares editableLabels with savedLabels. Every new row is sent as a create; an
                // existing row is sent only when a saved label with the same id has a different
                // name. Example: saved {1:"A", 2:"B"} and edited {1:"A", 2:"C", new "D"} yield
                // [2:"C", "D"].
                ArrayList<NetCityHunterCalendarPriceLable> changedLabels = new ArrayList<>();
                for (NetCityHunterCalendarPriceLable newLabel: editableLabels) {
                    if (newLabel.isNewAdd) {
                        // 添加label
                        changedLabels.add(newLabel);
                    } else {
                        // 编辑label
                        for (NetCityHunterCalendarPriceLable oldLabel: savedLabels) {
                            // 找到原label，比较是否有修改
                            if (oldLabel.id == newLabel.id) {
                                if (!oldLabel.name.equals(newLabel.name)) {
                                    changedLabels.add(newLabel);
                                }
                                break;
                            }
                        }
                    }
                }
                // Nothing is sent for an unchanged list, so the loading view never appears on a
                // no-op confirm.
                if (!changedLabels.isEmpty()) {
                    // 保存所有变化的项
                    presenter.saveTypes(productId, changedLabels);
                }
                break;
            case R.id.fabAddType:
                NetCityHunterCalendarPriceLable newType = new NetCityHunterCalendarPriceLable();
                // Marked as new, so confirm creates it and swiping it open removes it without any
                // server call.
                newType.isNewAdd = true;
                editableLabels.add(newType);
                adapter.notifyDataSetChanged();
                // Scrolls the appended last row to the top of the view and hides the add button.
                // At most one unsaved new row can exist until the list reloads or that row is
                // swiped away.
                layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
                addButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void deleteType(NetCityHunterCalendarPriceLable type) {
        if (type.is_linked_date) {
            // 删除与档期关联的价格标签后，返回时需要通知上一页面刷新
            dataChanged = true;
        }
        // The presenter passes selectedLabel, the same object stored in this list, so the row
        // disappears without a refetch.
        editableLabels.remove(type);
        adapter.notifyDataSetChanged();
    }

    public class TypeAdapter extends RecyclerSwipeAdapter<TypeAdapter.TypeHolder> {
        public TypeAdapter() {
            // Single mode keeps at most one row swiped open at a time.
            setMode(Attributes.Mode.Single);
        }

        public TypeHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cityhunter_hunter_price_type_manage_item, parent, false);
            // Each holder owns one TextWatcher whose position is reset on every bind, so a
            // recycled view writes into the row it now shows.
            return new TypeHolder(view, new NameEditTextListener());
        }

        public void bindHolder(TypeHolder holder, int position) {
            // Lets the swipe library track whether the row at this position is open.
            mItemManger.bindView(holder.rootView, position);
            NetCityHunterCalendarPriceLable type = editableLabels.get(position);
            // The position is updated before setText, so the text change that setText fires writes
            // the label's own name back to it and not to the holder's previous row.
            holder.nameListener.updatePosition(position);
            holder.nameEdit.setText(type.name);
            // The swipe listener in TypeHolder reads this tag to find which label the opened row
            // shows.
            holder.swipeLayout.setTag(R.id.tag_item, type);

        }

        public class TypeHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public SwipeLayout swipeLayout;
            public EditText nameEdit;
            public ImageView deleteButton;
            public NameEditTextListener nameListener;

            public TypeHolder(View view, NameEditTextListener nameListener) {
                super(view);
                rootView = view;
                swipeLayout = (SwipeLayout) view.findViewById(R.id.swType);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                // Dragging from the left edge reveals the rlSwipeBottom view laid beneath the row.
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, view.findViewById(R.id.rlSwipeBottom));
                nameEdit = (EditText) view.findViewById(R.id.etTypeName);
                deleteButton = (ImageView) view.findViewById(R.id.ivDeleteType);
                this.nameListener = nameListener;
                nameEdit.addTextChangedListener(nameListener);
                swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                        // Opening a row acts as the delete gesture; the label comes from the tag
                        // set in bindHolder.
                        selectedLabel = (NetCityHunterCalendarPriceLable) layout.getTag(R.id.tag_item);
                        // An unsaved row is removed locally without confirmation, and the add
                        // button comes back.
                        if (selectedLabel.isNewAdd) {
                            editableLabels.remove(selectedLabel);
                            adapter.notifyDataSetChanged();
                            addButton.setVisibility(View.VISIBLE);
                        } else {
                            if (confirmDialog == null) {
                                confirmDialog = new AlertDialog.Builder(CityHunterCalendarTypeManageActivity.this, R.style.OblaRelHunterAlerDialogStyle)
                                        .setTitle(R.string.tv_prompt)
                                        .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            @Instrumented
                                            public void onClick(DialogInterface dialog, int which) {
                                                VdsAgent.onClick(this, dialog, which);
                                                confirmDialog.dismiss();
                                                adapter.closeAllItems();
                                                // Reads selectedLabel at click time, so the label
                                                // deleted is the one from the row most recently
                                                // opened.
                                                presenter.deleteLabel(productId, selectedLabel);
                                            }
                                        })
                                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            @Instrumented
                                            public void onClick(DialogInterface dialog, int which) {
                                                VdsAgent.onClick(this, dialog, which);
                                                confirmDialog.dismiss();
                                                adapter.closeAllItems();
                                            }
                                        })
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // Closes the swipe on every dismissal, including
                                                // back or an outside touch, so no row stays open
                                                // after the dialog is gone.
                                                adapter.closeAllItems();
                                            }
                                        }).create();
                            }
                            // A label linked to dates gets a warning that includes its name; any
                            // other label gets the plain delete prompt.
                            if (selectedLabel.is_linked_date) {
                                confirmDialog.setMessage(getString(R.string.tv_cityhunter_type_linked_to_date_confirm, selectedLabel.name));
                            } else {
                                confirmDialog.setMessage(getString(R.string.tv_cityhunter_type_delete_confirm));
                            }
                            // Because the dialog is reused, it is shown only when it is not
                            // already on screen; the message above is updated either way.
                            if (!confirmDialog.isShowing()) {
                                Utility.showDialogWithOblaRelHunterStyle(confirmDialog);
                            }
                        }
                    }
                });
            }
        }

        private class NameEditTextListener implements TextWatcher {
            private int position;

            public void updatePosition(int position) {
                this.position = position;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writes each keystroke into the label at the bound position, so editableLabels
                // follows the visible text without a separate save step.
                editableLabels.get(position).name = s.toString().length() > 0 ? s.toString() : "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }

        @Override
        public void onBindViewHolder(TypeHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return editableLabels == null ? 0 : editableLabels.size();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Tells the swipe library which child view is the SwipeLayout in every row.
            return R.id.swType;
        }
    }
}
