/*
 * Hosts the score-entry screen for one order. It reads the order and the evaluation texts from the
 * launching intent, builds a ScoreUi that reports back to this activity as its controller, and
 * sends scores through an EvaluateModel. The UI calls checkScore to enable submitting and
 * submitEvaluation to send, and the model answers through onSuccess or onError under request code
 * 1. On success a "client" type opens the share screen with request 1002 and finishes later in
 * onActivityResult, while other types finish at once. evaluateStatus keeps the submit response so
 * that onActivityResult can read the order status from it.
 */
package com.oblarel.cityhunter.evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.oblarel.R;
import com.oblarel.net.bean.EvaluateStatus;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCommentHunter;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class CityHunterEvaluateScoreActivity extends FragmentActivity implements IEvaluateController, IEvaluateModel.EvaluateModelCallback<Object> {
	private IEvaluateUi ui;
	private IEvaluateModel model;
	private String privateEvaluate;
	private String publicEvaluate;
	private String type;
	/**
	 * Prefilled comment data from the intent; when it is absent, the UI is built without bound
	 * data.
	 */
	private NetCityHunterBase<NetCityHunterCommentHunter> evaluateData;
    private long orderId;
    /**
     * Simple class name of the launching screen. When it matches CityHunterEvaluateDetailActivity,
     * the success paths reopen the detail screen instead of returning a status.
     */
    private String whichView;
	private boolean singleEvaluate;
    /**
     * Response of the last accepted submit. onActivityResult reads its status, so it must be set
     * before the share screen returns.
     */
    private NetCityHunterBase<EvaluateStatus> evaluateStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cityhunter_evaluate_score);
		readIntentExtras();
		// ScoreUi receives this activity both as its context and as the controller it reports to.
		ui = new ScoreUi(this, this);
		if (evaluateData != null) {
			ui.showLoading();
			ui.bindData(evaluateData, type);
		}
		model = new EvaluateModel(this);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		evaluateData = intent.getParcelableExtra("key_evaluate_data");
        // -1 marks a missing order id; the value is passed to the model as it is.
        orderId = intent.getLongExtra("key_order_id", -1L);
        type = intent.getStringExtra("key_type");
        publicEvaluate = intent.getStringExtra("key_public_evaluate");
        privateEvaluate = intent.getStringExtra("key_private_evaluate");
        whichView = intent.getStringExtra("key_which_view");
        singleEvaluate = intent.getBooleanExtra("key_single_evaluate", false);
	}

	private void submitEvaluate(List<NetCityHunterCommentHunter.Scores> scores, IEvaluateModel.EvaluateModelCallback<Object> callback, int requestCode) {
		ui.showLoading();
		// The model always reports to this activity under request code 1, which onSuccess switches
		// on. The empty string fills the extra-data slot.
		model.submitEvaluation(orderId, type, publicEvaluate, privateEvaluate, scores, "", this, 1);
	}

	@Override
	public void onSuccess(@NonNull Object result, int requestCode) {
		ui.hideLoading();
		switch (requestCode) {
			case 1:
                if (result instanceof NetCityHunterBase) {
                    NetCityHunterBase base = (NetCityHunterBase) result;
                    evaluateStatus = base;
                    if (base == null) return;
                    // Status 0 means the server accepted the evaluation; any other status only
                    // hides the loading view.
                    if (base.status == 0) {
                        // A client goes to the share screen, and this activity stays open until
                        // result 1002 comes back in onActivityResult.
                        if (this.type.equals("client")) {
                            CityHunterEvaluateShareActivity.startShareForResult(this, ((EvaluateStatus) base.data).getProduct(), publicEvaluate, type, 1002);
                            TCAgent.onEvent(this, getString(R.string.tc_event_click_evaluate_score), getString(R.string.tc_label_evaluate_client));
                        } else {
                            // A hunter launched from the detail screen reopens it and returns the
                            // custom result code 1002 rather than RESULT_OK.
                            if (!TextUtils.isEmpty(whichView) && CityHunterEvaluateDetailActivity.class.getSimpleName().equals(whichView)) {
                                CityHunterEvaluateDetailActivity.startDetail(this, orderId, type, false);
                                setResult(1002, new Intent());
                                finish();
                            } else {
                                Intent intent = new Intent();
                                // Otherwise the caller gets the new order status under
                                // key_order_status.
                                intent.putExtra("key_order_status", ((EvaluateStatus) base.data).getStatus());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            TCAgent.onEvent(this, getString(R.string.tc_event_click_evaluate_score), getString(R.string.tc_label_evaluate_hunter));
                        }
                    }
                }
				break;
            default:
			    break;
		}
	}

	@Override
	public void onError(int errorCode, String message, int requestCode) {
		// A failure only clears the loading view and shows the server message if there is one, so
		// the screen stays open for another attempt.
		ui.hideLoading();
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void submitEvaluation(String evaluatePublic, String evaluatePrivate, List<NetCityHunterCommentHunter.Scores> scores, String extData) {
		// The 500 ms interval check gates repeated taps; when it does not pass, the call does
		// nothing.
		if (Utility.checkIntervalElapsed(500L)) {
			submitEvaluate(scores, this, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs when the share screen opened from onSuccess returns OK; any other result leaves
		// this screen open.
		if (requestCode == 1002 && resultCode == RESULT_OK) {
			if (!TextUtils.isEmpty(whichView) && CityHunterEvaluateDetailActivity.class.getSimpleName().equals(whichView)) {
				// singleEvaluate chooses between a detail screen opened with the known order
				// status plus RESULT_OK, and a plain detail screen plus result 1002.
				if (singleEvaluate) {
					CityHunterEvaluateDetailActivity.startDetailWithStatus(this, orderId, type, false, true, evaluateStatus.data.getStatus());
					setResult(RESULT_OK, new Intent());
					finish();
				} else {
					CityHunterEvaluateDetailActivity.startDetail(this, orderId, type, false);
					setResult(1002, new Intent());
					finish();
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("key_order_status", evaluateStatus.data.getStatus());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void exit() {
		finish();
	}

    @Override
    public void checkScore(List<NetCityHunterCommentHunter.Scores> scores) {
        // Submit is enabled only when every score has a nonzero number. For example, scores 5, 3,
        // 0 disable it, and an empty list enables it.
        boolean allPositive = true;
        for (NetCityHunterCommentHunter.Scores s : scores) {
            if (s.number == 0) {
                allPositive = false;
                break;
            }
        }
        ui.setSubmitState(allPositive);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("debugCityHunterEvaluateScoreActivity execute!!");
    }
}
