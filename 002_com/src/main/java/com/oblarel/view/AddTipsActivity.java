/*
 * Screen for writing a short tip (text plus tags) about a place, either creating a new one or
 * editing and deleting an existing one passed in through the intent. onCreate reads the extras,
 * builds the views and then attaches listeners, in that order. Fixed tag buttons toggle ids in
 * selectedTagIds, while free-text tags come back from TipsAddOtherDialogActivity into otherTags.
 * Submit and delete send requests through NetTipsManager with requestListener as callback; it
 * packs each reply into a Message for resultHandler, which updates the screen, sets a result or
 * opens SpotActivity, and finishes.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTipsManager;
import com.oblarel.net.bean.NetTag;
import com.oblarel.net.bean.NetTip;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.ProgressDialog;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class AddTipsActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous listeners and the handler can use it as a Context or
     * call finish on it.
     */
    Activity activity;
    ImageButton submitButton;
    EditText editText;
    private ImageButton backButton;
    private TextView titleView;
    private ImageButton deleteButton;
    private RelativeLayout inputLayout;

    /**
     * Each button stands for the fixed tag id in its field name, for example tag4Button for id 4;
     * addTag and the click listeners rely on that pairing.
     */
    ImageButton tag4Button;
    ImageButton tag5Button;
    ImageButton tag6Button;
    ImageButton tag7Button;
    ImageButton tag8Button;
    ImageButton tag3Button;
    ImageButton tag9Button;
    ImageButton tag10Button;
    ImageButton tag11Button;
    private ImageButton otherTagButton;

    /**
     * Each flag is true exactly while its id sits in selectedTagIds; the click listeners read the
     * flag to decide whether a tap adds or removes the id.
     */
    boolean tag4Selected;
    boolean tag5Selected;
    boolean tag6Selected;
    boolean tag7Selected;
    boolean tag8Selected;
    boolean tag3Selected;
    boolean tag9Selected;
    boolean tag10Selected;
    boolean tag11Selected;

    private final int zeroValue = 0;
    private final int oneValue = 1;

    // 点评提交时的所有标签
    List<Integer> selectedTagIds = new ArrayList<Integer>();

    // 点评提交时的自定义标签
    List<String> otherTags = new ArrayList<String>();

    /**
     * The existing tip from the "net_tip" extra; its content, tags and id are read only on the
     * edit and delete paths.
     */
    NetTip netTip;

    NetTipsManager netTipsManager;
    CurrentTripCenter tripCenter;

    /**
     * type, targetId and poiName identify the place: they go to addTip, into the input hint, and
     * into the SpotActivity launch in mode 3.
     */
    String type;
    String targetId;
    String poiName;
    /**
     * mode is -1 when the extra is missing; 2 turns on editing with delete, 3 opens SpotActivity
     * after a verified save, and any other value returns the saved tip to the caller.
     */
    int mode;
    /**
     * Used as a suffix for the SharedPreferences keys removed after a save in mode 3, for example
     * trip 42 gives "poi_id42" and "poi_name42".
     */
    int tripId;

    Track track;

    private ProgressDialog progressDialog;

    /**
     * Created on the first delete tap and kept, so later taps reuse the same dialog and its
     * buttons.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent must run before initViews, which reads mode, netTip and poiName, and
        // bindListeners must come after initViews, because it attaches to the views found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_tips_activity);

        activity = this;
        readIntent();
        initViews();
        bindListeners();

    }

    /**
     * 读取传入的参数。
     */
    private void readIntent() {
        // When an extra is missing, the string fields stay null, mode and tripId become -1, and
        // netTip stays null.
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            targetId = intent.getStringExtra("id");
            mode = intent.getIntExtra("mode", -1);
            netTip = intent.getParcelableExtra("net_tip");
            poiName = intent.getStringExtra("net_poi_name");
            tripId = intent.getIntExtra("trip_id", -1);
        }
    }


    private void initViews() {

        // Looks up the views, creates the helpers used on submit, then either fills the form from
        // netTip (mode 2) or prepares it for new input.
        backButton = (ImageButton) findViewById(R.id.imagebtn_back);
        submitButton = (ImageButton) findViewById(R.id.imagebtn_submit);
        submitButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText(R.string.add_tips_title);
        deleteButton = (ImageButton) findViewById(R.id.imagebtn_delete);
        inputLayout = (RelativeLayout) findViewById(R.id.rlayout_progress);

        editText = (EditText) findViewById(R.id.edittext_tips_post);
        // The hint takes poiName as a format argument, so a null poiName still formats without
        // throwing.
        editText.setHint(getString(R.string.add_tips_hint, poiName));

        tag4Button = (ImageButton) findViewById(R.id.btn_tag_aoposhai);
        tag5Button = (ImageButton) findViewById(R.id.btn_tag_kongtiao);
        tag6Button = (ImageButton) findViewById(R.id.btn_tag_bangonghua);
        tag7Button = (ImageButton) findViewById(R.id.btn_tag_yiliao);
        tag8Button = (ImageButton) findViewById(R.id.btn_tag_shenshi);
        tag3Button = (ImageButton) findViewById(R.id.btn_tag_shizuihui);
        tag9Button = (ImageButton) findViewById(R.id.btn_tag_jiawu);
        tag10Button = (ImageButton) findViewById(R.id.btn_tag_cunchu);
        tag11Button = (ImageButton) findViewById(R.id.btn_tag_kongjian);
        otherTagButton = (ImageButton) findViewById(R.id.btn_tag_other);

        netTipsManager = new NetTipsManager(this);
        tripCenter = CurrentTripCenter.getInstance(getApplicationContext());
        progressDialog = new ProgressDialog(this);

        // Editing assumes netTip is present with content and tags; each stored tag is replayed
        // through addTag so buttons, flags and both lists match the saved tip.
        if (mode == 2) {
            deleteButton.setVisibility(View.VISIBLE);
            String content = netTip.content;
            editText.setText(content);
            // Places the cursor after the last character of the existing text.
            editText.setSelection(content.length());

            for (NetTag netTag : netTip.tags) {
                addTag(netTag.tagId, netTag.name);
            }
        } else {
            // For a new tip the keyboard is shown at once, and the window pans instead of resizing
            // so the tag buttons keep their layout.
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

    }


    /**
     * 添加标签到点评里。
     */
    public void addTag(int tagId, String tagName) {
        // Ids 3 to 11 light their button, set the flag and record the id; any other id counts as a
        // custom tag, so its name goes to otherTags and the other button lights. Example: id 12
        // named "quiet" makes otherTags ["quiet"].
        switch (tagId) {
            case 3:
                tag3Button.setImageResource(R.drawable.tips_tag_3_on);
                tag3Selected = true;
                selectedTagIds.add(3);
                break;
            case 4:
                tag4Button.setImageResource(R.drawable.tips_tag_4_on);
                tag4Selected = true;
                selectedTagIds.add(4);
                break;
            case 5:
                tag5Button.setImageResource(R.drawable.tips_tag_5_on);
                tag5Selected = true;
                selectedTagIds.add(5);
                break;
            case 6:
                tag6Button.setImageResource(R.drawable.tips_tag_6_on);
                tag6Selected = true;
                selectedTagIds.add(6);
                break;
            case 7:
                tag7Button.setImageResource(R.drawable.tips_tag_7_on);
                tag7Selected = true;
                selectedTagIds.add(7);
                break;
            case 8:
                tag8Button.setImageResource(R.drawable.tips_tag_8_on);
                tag8Selected = true;
                selectedTagIds.add(8);
                break;
            case 9:
                tag9Button.setImageResource(R.drawable.tips_tag_9_on);
                tag9Selected = true;
                selectedTagIds.add(9);
                break;
            case 10:
                tag10Button.setImageResource(R.drawable.tips_tag_10_on);
                tag10Selected = true;
                selectedTagIds.add(10);
                break;
            case 11:
                tag11Button.setImageResource(R.drawable.tips_tag_11_on);
                tag11Selected = true;
                selectedTagIds.add(11);
                break;
            default:
                otherTagButton.setImageResource(R.drawable.tips_tag_other_on);
                otherTags.add(tagName);
                break;
        }
    }


    private void bindListeners() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        /**
         * 点击除输入框和标签之外的部分，为了使软键盘收回。
         */
        inputLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the container outside the input and tags hides the keyboard tied to the
                // edit text's window.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks a second submit while a request runs; it is
                // re-enabled here on empty input or in resultHandler when any reply arrives.
                submitButton.setEnabled(false);
                String inputContent = editText.getText().toString().trim();
                // Because of trim, input made only of spaces counts as empty and sends nothing.
                if (inputContent.isEmpty()) {
                    Utility.showToast(activity, R.string.add_tips_empty);
                    submitButton.setEnabled(true);
                    return;
                }
                // Both lists become JSON text, for example ids [4, 7] give "[4,7]" and custom tags
                // ["a","b"] give "[\"a\",\"b\"]".
                JSONArray jsonArray = new JSONArray(selectedTagIds);
                JSONArray jsonArray1 = new JSONArray(otherTags);
                // Both branches pass 1, the requestType that requestListener and resultHandler
                // treat as a save; an edit sends netTip.id, a new tip sends the place's id, type
                // and name.
                if (mode == 2) {
                    showProgress();
                    netTipsManager.updateTip(netTip.id, inputContent, 0L, jsonArray.toString(), jsonArray1.toString(), 1, requestListener);
                } else {
                    showProgress();
                    netTipsManager.addTip(targetId, type, poiName, inputContent, 0L, jsonArray.toString(), jsonArray1.toString(), 1, requestListener);
                }
            }

        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog setup runs once; later taps only show the existing dialog.
                if (alertDialog == null) {
                    alertDialog = new OblaRelAlertDialog(activity);
                    alertDialog.setMessage(getString(R.string.add_tips_delete_message));
                    alertDialog.setTitle(getString(R.string.trip_dialog_title));
                    alertDialog.setIcon(0);
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.trip_dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.trip_dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgress();
                            // Passes 5, the requestType that requestListener and resultHandler
                            // treat as a delete, with the tip id as a string.
                            netTipsManager.deleteTip(String.valueOf(netTip.id), 5, requestListener);
                        }
                    });

                }

                // The isShowing check stops a second tap from calling show on an already visible
                // dialog.
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }
        });

        // All nine tag listeners follow one pattern: the first tap turns the button on and adds
        // the id, the next tap turns it off and removes it.
        tag4Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tag4Selected) {
                    tag4Button.setImageResource(R.drawable.tips_tag_4_on);
                    tag4Selected = true;
                    selectedTagIds.add(4);
                } else {
                    tag4Button.setImageResource(R.drawable.tips_tag_4_off);
                    tag4Selected = false;
                    // The Integer cast makes remove drop the value 4; with a plain int,
                    // List.remove would treat 4 as an index.
                    selectedTagIds.remove((Integer) 4);
                }
            }
        });

        tag5Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tag5Selected) {
                    tag5Button.setImageResource(R.drawable.tips_tag_5_on);
                    tag5Selected = true;
                    selectedTagIds.add(5);
                } else {
                    tag5Button.setImageResource(R.drawable.tips_tag_5_off);
                    tag5Selected = false;
                    selectedTagIds.remove((Integer) 5);
                }
            }
        });

        tag6Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tag6Selected) {
                    tag6Button.setImageResource(R.drawable.tips_tag_6_on);
                    tag6Selected = true;
                    selectedTagIds.add(6);
                } else {
                    tag6Button.setImageResource(R.drawable.tips_tag_6_off);
                    tag6Selected = false;
                    selectedTagIds.remove((Integer) 6);
                }
            }
        });

        tag7Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tag7Selected) {
                    tag7Button.setImageResource(R.drawable.tips_tag_7_on);
                    tag7Selected = true;
                    selectedTagIds.add(7);
                } else {
                    tag7Button.setImageResource(R.drawable.tips_tag_7_off);
                    tag7Selected = false;
                    selectedTagIds.remove((Integer) 7);
                }
            }
        });

        tag8Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tag8Selected) {
                    tag8Button.setImageResource(R.drawable.tips_tag_8_on);
                    tag8Selected = true;
                    selectedTagIds.add(8);
                } else {
                    tag8Button.setImageResource(R.drawable.tips_tag_8_off);
                    tag8Selected = false;
                    selectedTagIds.remove((Integer) 8);
                }
            }
        });

        tag3Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tag3Selected) {
                    tag3Button.setImageResource(R.drawable.tips_tag_3_on);
                    tag3Selected = true;
                    selectedTagIds.add(3);
                } else {
                    tag3Button.setImageResource(R.drawable.tips_tag_3_off);
                    tag3Selected = false;
                    selectedTagIds.remove((Integer) 3);
                }
            }
        });

        tag9Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tag9Selected) {
                    tag9Button.setImageResource(R.drawable.tips_tag_9_on);
                    tag9Selected = true;
                    selectedTagIds.add(9);
                } else {
                    tag9Button.setImageResource(R.drawable.tips_tag_9_off);
                    tag9Selected = false;
                    selectedTagIds.remove((Integer) 9);
                }
            }
        });

        tag10Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tag10Selected) {
                    tag10Button.setImageResource(R.drawable.tips_tag_10_on);
                    tag10Selected = true;
                    selectedTagIds.add(10);
                } else {
                    tag10Button.setImageResource(R.drawable.tips_tag_10_off);
                    tag10Selected = false;
                    selectedTagIds.remove((Integer) 10);
                }
            }
        });

        tag11Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tag11Selected) {
                    tag11Button.setImageResource(R.drawable.tips_tag_11_on);
                    tag11Selected = true;
                    selectedTagIds.add(11);
                } else {
                    tag11Button.setImageResource(R.drawable.tips_tag_11_off);
                    tag11Selected = false;
                    selectedTagIds.remove((Integer) 11);
                }
            }
        });

        otherTagButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current custom tags joined by commas, dropping the trailing comma:
                // ["a","b"] becomes "a,b" and an empty list becomes "". Request code 6 is matched
                // in onActivityResult.
                Intent intent = new Intent(activity, TipsAddOtherDialogActivity.class);
                StringBuffer sb = new StringBuffer();
                for (String tagName : otherTags) {
                    sb.append(tagName);
                    sb.append(",");
                }
                int tagLength = sb.length();
                if (tagLength > 0) {
                    intent.putExtra("add_tag", sb.substring(0, tagLength - 1));
                } else {
                    intent.putExtra("add_tag", sb.toString());
                }
                startActivityForResult(intent, 6);
            }
        });

    }


    /**
     * Skipped while the activity is finishing so no dialog is shown on a closing window.
     */
    final void showProgress() {
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    final void hideProgress() {
        // Guards let this run from any reply even if the dialog is already closed.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 只有参数返回成功，才进行更新。
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled tag dialog returns early, keeping the earlier custom tags.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == 6) {
            // Full-width commas are turned into ASCII commas before splitting, so "a，b,c" becomes
            // ["a","b","c"]; the new list replaces the old one entirely.
            String addTag = data.getStringExtra("add_tag");
            if (addTag != null && !addTag.isEmpty()) {
                otherTagButton.setImageResource(R.drawable.tips_tag_other_on);
                String regex = "，";
                addTag = addTag.replaceAll(regex, ",");
                String[] newtags = addTag.split(",");
                otherTags.clear();
                for (int i = 0; i < newtags.length; i++) {
                    otherTags.add(newtags[i]);
                }
            } else {
                // An empty or null answer clears every custom tag and turns the other button off.
                otherTags.clear();
                otherTagButton.setImageResource(R.drawable.tips_tag_other_off);
            }

        }
    }

    /**
     * Turns each reply into a Message: arg1 is the requestType, or -1 when responseCode is 0; arg2
     * is 1 for HTTP 200 and 0 otherwise; obj holds the parsed tip on a successful save or the
     * parsed prompt text on a failure.
     */
    HttpTask.EventListener requestListener = new HttpTask.EventListener() {
        @Override
        public void onReturnValues(String values, int requestType, int responseCode) {

            Message message = new Message();
            message.arg1 = requestType;

            if (responseCode == 0) {
                // A responseCode of 0 overrides the requestType, so resultHandler reports a server
                // error whatever was requested.
                message.arg1 = -1;
            } else if (requestType == 1) {
                if (responseCode == 200) {
                    message.arg2 = 1;
                    message.obj = BeanFactory.parseTip(values);
                } else {
                    message.arg2 = 0;
                    message.obj = Utility.parsePrompt(values);
                }
            } else if (requestType == 5) {
                if (responseCode == 200) {
                    message.arg2 = 1;
                } else {
                    message.arg2 = 0;
                    message.obj = Utility.parsePrompt(values);
                }
            }
            // The handler, not this callback, touches views and finishes the activity.
            resultHandler.sendMessage(message);
            Logger.e("values = " + values);
        }

        @Override
        public void onReturnBytes(byte[] buffer, int requestType, int responseCode) {
        }

        @Override
        public void onStart(int requestType) {
        }
    };

    /**
     * Built as a field initializer, so it belongs to the thread that constructs the activity and
     * runs UI work there.
     */
    Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // Re-enabled on every reply, including errors, so the user can try again.
            submitButton.setEnabled(true);
            if (message.arg1 == -1) {
                hideProgress();
                Utility.showToast(activity, R.string.trip_server_error);
            } else if (message.arg1 == 1) {
                hideProgress();
                NetTip tip = (NetTip) message.obj;

                // A save counts as done only when the status was 200 and parsing produced a tip;
                // with status 200 but no parsed tip, obj is null and no message is shown.
                if (message.arg2 == 1 && tip != null) {
                    Intent intent = new Intent();
                    if (mode == 3) {
                        SharedPreferences sp = getSharedPreferences("application", Context.MODE_PRIVATE);
                        // Each key is removed in its own edit, committed at once before the screen
                        // moves on.
                        sp.edit().remove("poi_id" + tripId).commit();
                        sp.edit().remove("poi_name" + tripId).commit();
                        // SpotActivity opens only for a verified tip; in either case the activity
                        // finishes below.
                        if (tip.isVerified) {
                            intent.setClass(activity, SpotActivity.class);
                            intent.putExtra("name", poiName);
                            intent.putExtra("type", type);
                            intent.putExtra("id", targetId);
                            // tag_id sums up the tip's tags: -1 for none, the tag's id for one, 0
                            // for several. Example: tags [4] give 4, tags [4, 7] give 0.
                            int tagId = -1;
                            if (tip.tags.size() > 1) {
                                tagId = 0;
                            } else if (tip.tags.size() == 1) {
                                tagId = tip.tags.get(0).tagId;
                            }
                            intent.putExtra("tag_id", tagId);
                            intent.putExtra("tip_id", tip.id);
                            intent.putExtra("tag", "tips");
                            startActivity(intent);
                        }
                    } else {
                        // Outside mode 3 the caller gets the saved tip under "key_net_tip" with
                        // RESULT_OK.
                        intent.putExtra("key_net_tip", tip);
                        setResult(Activity.RESULT_OK, intent);
                    }

                    Utility.showToast(activity, R.string.add_tips_saved);
                    finish();
                } else {
                    if (message.obj != null) {
                        Utility.showToastMessage(activity, message.obj.toString());
                    }
                }
            } else if (message.arg1 == 5) {
                hideProgress();
                if (message.arg2 == 1) {
                    // After a delete in edit mode, the caller gets the original tip back with the
                    // extra "mode" set to 3; otherwise the trip center is asked to update its
                    // track.
                    if (mode == 2) {
                        Intent intent = new Intent();
                        intent.putExtra("key_net_tip", netTip);
                        intent.putExtra("mode", 3);
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        tripCenter.updateTrack(track);
                    }
                    finish();
                    // Marks the trip as changed after any successful delete.
                    Utility.setTripChanged(activity, true);
                } else {
                    if (message.obj != null) {
                        Utility.showToastMessage(activity, message.obj.toString());
                    }
                }
            }
        }
    };

    /**
     * These lifecycle overrides only call the base class and add no behavior.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
