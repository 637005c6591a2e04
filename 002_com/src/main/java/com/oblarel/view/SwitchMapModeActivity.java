/*
 * Settings screen for choosing which map provider takes precedence, AMap or Google Maps. On
 * creation it inflates the layout, reads the saved mode from MapUtil to mark one of two check
 * icons, then wires the click handlers. Choosing AMap saves the mode at once, while choosing
 * Google swaps the icons and opens a confirmation dialog whose button is what saves Google mode.
 */
package com.oblarel.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.map.MapUtil;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SwitchMapModeActivity extends BaseCompatActivity{
	private ImageButton backButton;
	private TextView titleView;
	private AlertDialog switchModeDialog;
	public ImageView amapPrecedenceIcon;
	public ImageView googleMapPrecedenceIcon;
	private RelativeLayout amapPrecedenceLayout;
	private RelativeLayout googleMapPrecedenceLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_map_mode_activity);
		initViews();
		setClickListeners();
	}
	
	private void initViews(){
		backButton = (ImageButton)findViewById(R.id.btnBack);
		titleView = (TextView)findViewById(R.id.tvTitle);
		titleView.setText(R.string.tv_switch_map_mode);
		amapPrecedenceLayout = (RelativeLayout)findViewById(R.id.rlAmapPrecedence);
		googleMapPrecedenceLayout = (RelativeLayout)findViewById(R.id.rlGoogleMapPrecedence);
		amapPrecedenceIcon = (ImageView)findViewById(R.id.ivAmapPrecedence);
		googleMapPrecedenceIcon = (ImageView)findViewById(R.id.ivGoogleMapPrecedence);
		// One icon is always checked and the other unchecked, so the pair reads as a single
		// choice.
		if(MapUtil.isGoogleMapModeSaved()){
			amapPrecedenceIcon.setImageResource(R.drawable.cityhunter_hunter_item_unchecked);
			googleMapPrecedenceIcon.setImageResource(R.drawable.check_box_new_checked);
		} else {
			amapPrecedenceIcon.setImageResource(R.drawable.check_box_new_checked);
			googleMapPrecedenceIcon.setImageResource(R.drawable.cityhunter_hunter_item_unchecked);
			// The Google row is disabled only when Google mode is not saved and MapUtil reports
			// Google Maps as unavailable; a saved Google mode leaves it enabled.
			if (!MapUtil.googleMapAvailable) {
				googleMapPrecedenceLayout.setEnabled(false);
			}
		}
		
	
	}
	
	private void setClickListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				SwitchMapModeActivity.this.finish();
			}
		});
		amapPrecedenceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				googleMapPrecedenceIcon.setImageResource(R.drawable.cityhunter_hunter_item_unchecked);
				amapPrecedenceIcon.setImageResource(R.drawable.check_box_new_checked);
				// AMap needs no confirmation, so the mode is written straight away.
				MapUtil.setGoogleMapMode(false);
			}
		});
		googleMapPrecedenceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				googleMapPrecedenceIcon.setImageResource(R.drawable.check_box_new_checked);
				amapPrecedenceIcon.setImageResource(R.drawable.cityhunter_hunter_item_unchecked);
				// Only the icons change here; the Google mode itself is saved from the dialog's
				// button.
				showSwitchModeDialog();
			}
		});
	}
	
	private void showSwitchModeDialog(){
		// The dialog is built on first use and kept in the field, so later clicks reuse the same
		// instance and its listener.
		if(switchModeDialog == null){
			switchModeDialog = new AlertDialog.Builder(this,R.style.OblaRelAlerDialogStyle).create();
			switchModeDialog.setTitle(R.string.tv_prompt);
			switchModeDialog.setMessage(getString(R.string.dialog_confirm_switch_map_mode));
			switchModeDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.btn_me_got_it), new DialogInterface.OnClickListener() {			
				@Override
				@Instrumented
				public void onClick(DialogInterface dialog, int which) {
					VdsAgent.onClick(this, dialog, which);
					// The mode is saved only while the dialog is showing, so the save happens
					// together with the dismiss.
					if(switchModeDialog.isShowing()){
						switchModeDialog.dismiss();
						MapUtil.setGoogleMapMode(true);
					}
				}
			});
		}
		// The check keeps repeated clicks on the Google row from showing the same dialog again
		// while it is already open.
		if(!switchModeDialog.isShowing()){		
			Utility.showDialogWithOblaRelStyle(switchModeDialog);
		}
	}
}
