package com.zalretra.deadlychambers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

/**
 * Dialog that shows how to play, with an OK button to close it and an option
 * to not show it again.
 *
 */
public class HowToPlayDialog extends Dialog {

	/**
	 * Bundle key value for dialog result.
	 */
	public static final String KEY_DIALOG_RESULT = "Result";
	
	/**
	 * Bundle result when ok clicked.
	 */
	public static final String DIALOG_RESULT_OK = "OK";
	
	/**
	 * Bundle result when the dialog is cancelled.
	 */
	public static final String DIALOG_RESULT_CANCEL = "Cancel";
	
	/**
	 * Stores the message handler.
	 */
	private Handler handler;
	
	/**
	 * Constructor.
	 * 
	 * @param context Context for the Dialog.
	 */
	public HowToPlayDialog(final Context context) {
		super(context, R.style.DCDialogTheme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Back or an outside touch cancels the dialog, and the cancel listener then reports
		// DIALOG_RESULT_CANCEL.
		this.setCancelable(true);
		
		this.setContentView(R.layout.how_to_play_dialog);
		Button okayButton = (Button)this.findViewById(R.id.ok_button);
		
		okayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Message m = new Message();
				Bundle b = new Bundle();
				
				b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_OK);
				m.setData(b);
				
				// The handler is used without a null check, so setHandler must be called before
				// the user can press OK or cancel. Dismissing does not trigger the cancel
				// listener, so OK sends only one result.
				handler.sendMessage(m);
				
				HowToPlayDialog.this.dismiss();
			}
		});
		
		CheckBox dontShowAgainCheckbox = (CheckBox)this.findViewById(R.id.dont_show_again_checkbox);
		dontShowAgainCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The stored flag is the inverse of the checkbox: checking "don't show again"
				// saves false for the show-how-to-play preference. The value is written on every
				// toggle.
				PreferenceManager.getDefaultSharedPreferences(HowToPlayDialog.this.getContext()).edit().putBoolean(HowToPlayDialog.this.getContext().getString(R.string.key_pref_show_how_to_play), !isChecked).commit();				
			}
		});
		
		this.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Message m = new Message();
				Bundle b = new Bundle();
				
				b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_CANCEL);
				m.setData(b);
				
				handler.sendMessage(m);
				
			}
		});
		
		Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/celtichd.ttf");
		
		okayButton.setTypeface(font);
		dontShowAgainCheckbox.setTypeface(font);
		
		ImageView controlsImage = (ImageView)this.findViewById(R.id.controls_image);
		
		int sdkVersion = new Integer(Build.VERSION.SDK);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
		boolean useIxrilia = false;
		boolean hasMultitouch = false;
		
		// Levels above 4 are assumed to have multitouch. The Ixrilia preference is read only
		// there, so older devices always get the single-touch image.
		if (sdkVersion > 4) {
			useIxrilia = prefs.getBoolean(this.getContext().getString(R.string.key_pref_use_ixrilia), false);			
			hasMultitouch = true;
		}
		
		// Ixrilia takes priority over multitouch when choosing the controls image.
		if (useIxrilia) {
			controlsImage.setBackgroundResource(R.drawable.how_to_play_js1);
		} else if (hasMultitouch) {		
			controlsImage.setBackgroundResource(R.drawable.how_to_play_multitouch);
		} else {
			controlsImage.setBackgroundResource(R.drawable.how_to_play_singletouch);
		}
	}
	
	/**
	 * Sets the message handler for when user completes dialog.
	 * @param handler Handler that receives the dialog result.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
}
