/*
 * Lets the user write a rated tip for a place, either creating a new tip or editing or deleting
 * one passed in through intent extras. onCreate reads the extras, builds the star bar and text
 * box, then wires the buttons. A place picked later arrives through onActivityResult or
 * onNewIntent and replaces the poi fields. submitTip checks stars, text and place, then calls
 * NetTipsManager with request code 100 for add or 300 for update; delete uses 200. Every network
 * reply goes through httpListener, which packs it into a Message for handler, where the code
 * selects the toast, the result intent and finish.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetShareManager;
import com.oblarel.net.NetTipsManager;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.controller.SNSBind;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.ProgressDialog;
import com.oblarel.view.customview.TipsStarLinearLayout;
import com.growingio.android.sdk.agent.VdsAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAndEditTipsActivity extends BaseActivity {
	private RelativeLayout rlActionbar;
	private String title;
	private ImageButton btnBack;
	private ImageButton btnOk;
	private TextView tvTitle;
	private String poiCategory;
	private String poiName;
	private String poiType;
	private String poiId;
	private String poiVerified;
	private String tipId, tripId;
	private ProgressDialog progressDialog;
	private NetShareManager shareManager;
	private NetTipsManager tipsManager;
	private ArrayList<ChosePhotoActivity.PhotoInfo> photos;
	private SNSBind snsBind;
	private UserCenter userCenter;
	private Activity activity;
	private TipsStarLinearLayout starLayout;
	private EditText etContent;
	private ImageView ivBackground;
	private String tipContent;
	private LoadAnimationView loadAnimationView;
	/**
	 * When true, btnOk stops submitting and instead toggles the rl_bars panel that holds the edit
	 * and delete actions.
	 */
	private boolean isEditTip;
	/**
	 * These hold what the last update sent. handler reads them back for code 300 to fill the
	 * result intent, so they match the request even if the text box changes while it runs.
	 */
	private String editContent;
	private String editRestaurant;
	private float editStars;

	private boolean fromPoi;

	/**
	 * codeNone is the arg1 value for a reply with zero bytes, which handler treats as no network;
	 * codeOne and codeZero are the arg2 flags for status 200 and any other status.
	 */
	private final int codeNone = -1;
	private final int codeZero = 0;
	private final int codeOne = 1;
	private final String separator = ",";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_and_edit_trip_activity);
		loadIntentExtras();

		initViews();
		bindListeners();

	}
	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SNS binder is passed every result before the place check. Only request code 10001
		// with RESULT_OK is read as a picked place.
		snsBind.onActivityResult(requestCode, resultCode, data);
		//如果是获取POI地点
		if(RESULT_OK == resultCode && requestCode == 10001){
			// The picked place replaces all the poi fields, so a later submitTip sends this place
			// rather than the one from the launch intent.
			NetPoi netPoi = data.getParcelableExtra("net_poi");
			poiCategory = ""+netPoi.category;
			poiName = netPoi.name;
			poiType = netPoi.sType;
			poiId = ""+netPoi.netId;
			poiVerified = netPoi.verified ? "ture":"fasle";
			showCategoryImage(netPoi.category);
			((TextView)findViewById(R.id.tv_name)).setText(poiName);
		}
	}

	private void loadIntentExtras (){
		Intent intent = this.getIntent();
		if(intent != null ){
			// A missing string extra stays null, which the checks in initViews and submitTip
			// handle the same way as the literal text "null".
			fromPoi = intent.getBooleanExtra("key_from_poi", false);
			title = intent.getStringExtra("title");
			tripId = intent.getStringExtra("tripId");
			poiType = intent.getStringExtra("poi_type");
			poiCategory = intent.getStringExtra("poi_category_type");
			poiId = intent.getStringExtra("id");
			poiName = intent.getStringExtra("name");
			poiVerified = intent.getStringExtra("verified");
			tipId = intent.getStringExtra("tipId");
			tipContent = intent.getStringExtra("content");
			isEditTip = intent.getBooleanExtra("is_edit_tip", false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		NetPoi netPoi = intent.getParcelableExtra("net_poi");
		poiCategory = ""+netPoi.category;
		poiName = netPoi.name;
		// Unlike onActivityResult, the type is not read from the NetPoi but fixed to "5".
		poiType = "5";
		poiId = ""+netPoi.netId;
		poiVerified = netPoi.verified ? "ture":"fasle";
		showCategoryImage(netPoi.category);
		((TextView)findViewById(R.id.tv_name)).setText(poiName);
	}

	private void initViews() {
		loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
		btnBack=(ImageButton)findViewById(R.id.btnBack);
		btnOk=(ImageButton)findViewById(R.id.btnOK);
		btnOk.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		// snsBind must exist before onActivityResult or submitTip run, because both read it.
		snsBind = new SNSBind(this, true);
		rlActionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		rlActionbar.setPadding(0, 0, 0, 0);
		photos = new ArrayList<ChosePhotoActivity.PhotoInfo>();
		progressDialog = new ProgressDialog(this);
		shareManager = new NetShareManager(this);
		tipsManager = new NetTipsManager(this);
		userCenter = UserCenter.getInstance(this);
		User user = userCenter.getUser();
		snsBind.setSinaBind(user.isBindSina);

		activity = this;

		RelativeLayout rlStars = (RelativeLayout) findViewById(R.id.rl_stars);
		starLayout = new TipsStarLinearLayout(this);
		// In edit mode the stars start from the rating extra, or 0 if it is absent. btnOK shows
		// the menu icon because its click then toggles the edit and delete panel.
		if(isEditTip) {
			double rating = getIntent().getDoubleExtra("rating", 0);
			starLayout.initStars(rating, R.drawable.im_add_and_edit_tip_stars_select, R.drawable.im_add_and_edit_tip_stars_mid, R.drawable.im_add_and_edit_tip_stars_normal);
			ImageButton ibEdit = (ImageButton) findViewById(R.id.btnOK);
			ibEdit.setImageResource(R.drawable.btn_menu);
		} else {
			starLayout.initStars(0, R.drawable.im_add_and_edit_tip_stars_select, R.drawable.im_add_and_edit_tip_stars_mid, R.drawable.im_add_and_edit_tip_stars_normal);
		}
		starLayout.setSlide(true);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		starLayout.setLayoutParams(lp);
		rlStars.addView(starLayout);

		etContent = (EditText) findViewById(R.id.etContent);
		// Content is prefilled only when it is real, and the cursor goes to its end; an empty
		// extra or the text "null" leaves the box empty.
		if(!TextUtils.isEmpty(tipContent)&&!"null".equals(tipContent)){
			etContent.setText(tipContent);
			etContent.setSelection(tipContent.length());
		}

		ivBackground = (ImageView) findViewById(R.id.im_bg);
		// Without a place, the name line shows a prompt and the category image stays hidden until
		// a place is chosen.
		if(TextUtils.isEmpty(poiName) || "null".equals(poiName)){
			((TextView)findViewById(R.id.tv_name)).setText("添加点评地点");
			ivBackground.setVisibility(View.GONE);
		}else{
			((TextView)findViewById(R.id.tv_name)).setText(poiName);
		}


		// Integer.valueOf throws for a null or non-numeric category. The exception is swallowed so
		// the screen still opens.
		try {
			showCategoryImage(Integer.valueOf(poiCategory));
		} catch (Exception e) {
			// category missing or not a number: no category image
		}
		if(fromPoi){
			findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
		}
		// The spacer fills the screen height left after 162 dip of fixed content. For example, a
		// 1920 px display where dipToPx returns 486 gives a 1434 px spacer.
		int zhanwei = getWindowManager().getDefaultDisplay().getHeight() - Utility.dipToPx(this, 100 + 40 + 22);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, zhanwei);
		findViewById(R.id.tv_zhanwei).setLayoutParams(layoutParams);
	}

	private void bindListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// This is the confirm entry of the edit panel. It hides the panel and runs the same checks
		// and update path as submitTip.
		findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.rl_bars).setVisibility(View.GONE);
				submitTip();
			}
		});
		findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion needs confirmation. Both buttons close the panel, and only the positive
				// one sends deleteTip with code 200.
				AlertDialog dialog = new AlertDialog.Builder(activity, R.style.OblaRelAlerDialogStyle)
						.setTitle(R.string.tv_prompt)
						.setMessage("是否确认删除此点评?")
						.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								findViewById(R.id.rl_bars).setVisibility(View.GONE);
							}
						})
						.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								findViewById(R.id.rl_bars).setVisibility(View.GONE);
								tipsManager.deleteTip(tipId, 200, httpListener);
							}
						}).create();
				Utility.showDialogWithOblaRelStyle(dialog);
			}
		});
		findViewById(R.id.btn_hide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.rl_bars).setVisibility(View.GONE);
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEditTip) {
					if(findViewById(R.id.rl_bars).getVisibility() == View.VISIBLE) {
						findViewById(R.id.rl_bars).setVisibility(View.GONE);
					} else {
						findViewById(R.id.rl_bars).setVisibility(View.VISIBLE);
					}
				} else {
					submitTip();
				}
			}
		});
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text over 500 characters is cut back to the first 500 and the cursor is moved to
				// the end. The setText call re-enters this watcher, but the length is then 500, so
				// it stops there.
				int maxLength = 500;
				if(s.toString().length() > maxLength) {
					Utility.showToastMessage(activity, "亲,最多只能输入"+maxLength+"字哦");
					etContent.setText(s.toString().substring(0, maxLength));
					etContent.setSelection(maxLength);
				}
			}
		});
	}


	private void submitTip(){
		// Sina is the only share target added. An unbound account sends an empty string.
		String sns = "";
		if(snsBind.isBound){
			sns += "sina";
		}

		if(starLayout.getCount() > 0){
			// Spaces are removed before the length check, and the stripped text is what gets sent;
			// for example "a b" counts as 2 characters. The checks run in order: stars above 0,
			// then at least 20 characters, then a place.
			String editTextValue = VdsAgent.trackEditTextSilent(etContent).toString().replaceAll(" ", "");
			if(editTextValue.length() >= 20) {
				if(TextUtils.isEmpty(poiName)||"null".equals(poiName)){
					Utility.showToastMessage(activity, "亲,请选择要点评的地点哦");
					return;
				}
				if(isEditTip){
					// Editing without a usable tip id returns silently, with no toast and no
					// request.
					if(TextUtils.isEmpty(tipId) || "null".equals(tipId)) return;
					editContent = editTextValue;
					editRestaurant = poiName;
					editStars = (float) starLayout.getCount();
					tipsManager.updateTip(tripId, poiId, poiType, editContent, "" + starLayout.getCount(), sns, poiName, poiVerified, tipId, 300, httpListener);
					// The load animation is shown and started before the reply. handler toggles
					// and hides it for every message it gets.
					loadAnimationView.setVisibility(View.VISIBLE);
					loadAnimationView.toggleAnimation();

				}else{
					tipsManager.addTip(tripId, poiId, poiType, editTextValue, "" + starLayout.getCount(), sns, poiName, poiVerified, 100, httpListener);
					loadAnimationView.setVisibility(View.VISIBLE);
					loadAnimationView.toggleAnimation();

				}
			}else{
				Utility.showToastMessage(activity, "亲,点评至少需要20字哦");
			}
		}else{
			Utility.showToastMessage(activity, "点评不能是0分哦");
		}
        
	}

	private HttpTask.EventListener httpListener = new HttpTask.EventListener(){
		@Override
		public void onStart(int code)
		{
		}
		@Override
		public void onReturnValues(String values, int code, int bytes) {
			Logger.e("onReturnValues = " + values);
			Message message = new Message();
			if(bytes == 0){
				message.arg1 = codeNone;
				handler.sendMessage(message);
				message = new Message();
			}else {
				message.arg1 = code;
				if(bytes == HttpURLConnection.HTTP_OK){
					message.arg2 = codeOne;
					message.obj = values;
				}else {
					message.arg2 = codeZero;
					message.obj = Utility.parsePrompt(values);
					Logger.d("test",Utility.parsePrompt(values)+"");
				}
			}
			handler.sendMessage(message);
		}

		@Override
		public void onReturnBytes(byte[] byteArray, int code, int bytes)
		{
		}
	};

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// arg1 is the request code: 100 add, 200 delete, 300 update. A failure with any of
			// these codes only stops the animation and leaves the screen open.
			if(msg.arg1 == codeNone){//没网
				Utility.showToast(activity, R.string.toast_no_network);
			}else if(msg.arg1 == 100){
				if(msg.arg2 == codeOne){
					try {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						// The points text has "*" removed and "+" turned into "_", then it is
						// split. For example, "A+5积分" becomes the parts "A" and "5积分", and the
						// second part splits on "积" into "5" and "分". That is shown as A, then a
						// highlighted +5, then the rest. Any other shape shows the fixed +15 text
						// instead.
						String point_message = jsonObject.optString("point_message").replace("*", "").replace("+", "_");
						String[] strings = point_message.split("_");
						if(strings.length == 2) {
							String[] strings1 = strings[1].split("积");
							if(strings1.length == 2) {
								Toast.makeText(activity, Html.fromHtml(strings[0] + "<font color='#ffcb5b'>" + "+" + strings1[0] + "</font>积" + strings1[1]), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity, Html.fromHtml("审核成功后，" + "<font color='#ffcb5b'>" + "+15" + "</font>积分。"), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(activity, Html.fromHtml("审核成功后，" + "<font color='#ffcb5b'>" + "+15" + "</font>积分。"), Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// After a successful add the screen closes, even if the JSON could not be
					// parsed.
					finish();
				}
			}else if(msg.arg1 == 200){
				if(msg.arg2 == codeOne){
					Utility.showToastMessage(activity, "删除成功");
					// The caller receives RESULT_OK with action "delete".
					Intent intent = new Intent();
					intent.putExtra("action", "delete");
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if(msg.arg1 == 300){
				if(msg.arg2 == codeOne){
					Utility.showToastMessage(activity, "编辑成功");
					// The result returns the snapshot fields with action "update", so the caller
					// gets the sent text, place and star count.
					Intent intent = new Intent();
					intent.putExtra("action", "update");
					intent.putExtra("content", editContent);
					intent.putExtra("restaurant", editRestaurant);
					intent.putExtra("stars", editStars);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else{//结束加载框
				progressDialog.dismiss();
			}
			loadAnimationView.toggleAnimation();
			loadAnimationView.setVisibility(View.GONE);
		}
	};

	/**
	 * Swaps the Sina share icon between its pressed and normal images, depending on isSelect.
	 */
	public void clickSian(boolean isSelect){
		if(isSelect){
			((ImageView)findViewById(R.id.ivShareSina)).setImageResource(R.drawable.im_my_tip_sina_press);
		}else{
			((ImageView)findViewById(R.id.ivShareSina)).setImageResource(R.drawable.im_my_tip_sina_normal);
		}
	}

	/**
	 * Shows the icon that Category.getPoiIcons maps to the category and makes the background
	 * visible. A category with no entry leaves the image as it was, and any exception is ignored.
	 */
	private void showCategoryImage(int category) {
		try {
			if (Category.getPoiIcons().containsKey(category)) {
				int resId = Category.getPoiIcons().get(category);
				ivBackground.setImageResource(resId);
				ivBackground.setVisibility(View.VISIBLE);
			}
		} catch (Exception e){
			// no icon for this category
		}
	}
}
