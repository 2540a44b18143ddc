/*
 * Shows a themed dialog for choosing Easy, Normal, Hard or Deadly. Each button sends a Message
 * whose Bundle maps KEY_DIALOG_RESULT to the matching result string, then dismisses the dialog.
 * Cancelling sends the Cancel result instead. The handler is used without a null check, so
 * setHandler must be called before the user can click or cancel.
 */
package com.zalretra.deadlychambers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DifficultyDialog extends Dialog {
	
	/**
	 * Receivers read the bundle under this key and compare against these exact strings.
	 */
	public static final String KEY_DIALOG_RESULT = "Result";
	public static final String DIALOG_RESULT_CANCEL = "Cancel";
	public static final String DIALOG_RESULT_EASY = "Easy";
	public static final String DIALOG_RESULT_NORMAL = "Normal";
	public static final String DIALOG_RESULT_HARD = "Hard";
	public static final String DIALOG_RESULT_DEADLY = "Deadly";
	
	private Handler handler;
	
	public DifficultyDialog(Context context) {
		super(context, R.style.DCDialogTheme);
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lets the back key cancel the dialog, which triggers the cancel listener below.
		setCancelable(true);
		
		setContentView(R.layout.difficulty_dialog);
		
		Button easyButton = (Button) findViewById(R.id.easy_button);
		easyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_EASY);
				m.setData(b);
				handler.sendMessage(m);
				
				// dismiss does not fire the OnCancelListener, so a button click yields exactly one
				// result message.
				dismiss();
			}
		});
		
		Button mediumButton = (Button) findViewById(R.id.normal_button);
		mediumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_NORMAL);
				m.setData(b);
				handler.sendMessage(m);
				
				dismiss();
			}
		});
		
		Button hardButton = (Button) findViewById(R.id.hard_button);
		hardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_HARD);
				m.setData(b);
				handler.sendMessage(m);
				
				dismiss();
			}
		});
		
		Button extremeButton = (Button) findViewById(R.id.deadly_button);
		extremeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_DEADLY);
				m.setData(b);
				handler.sendMessage(m);
				
				dismiss();
			}
		});
		
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_CANCEL);
				m.setData(b);
				// No dismiss call is needed here, because cancelling already closes the dialog.
				handler.sendMessage(m);
			}
		});
		
		TextView title = (TextView) findViewById(R.id.title);
		// The font is loaded from assets on every onCreate; if the asset is missing,
		// createFromAsset throws.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/celtichd.ttf");
		title.setTypeface(font);
		easyButton.setTypeface(font);
		mediumButton.setTypeface(font);
		hardButton.setTypeface(font);
		extremeButton.setTypeface(font);
	}
    
    /**
     * Receives every result message; replacing it redirects later clicks.
     */
    public void setHandler(Handler handler) {
    	this.handler = handler;
    }


}
