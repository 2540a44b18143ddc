/*
 * Yes/no dialog that reports the user's choice as a Handler message whose Bundle holds
 * KEY_DIALOG_RESULT set to Yes, No or Cancel. The Yes and No buttons send their result and then
 * dismiss the dialog. Cancelling, for example with the back key allowed by setCancelable(true),
 * sends Cancel through the cancel listener. setHandler must be called before the dialog is shown,
 * because every path sends to that handler.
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

public class AchievementsClearDialog extends Dialog {
	
	/**
	 * AchievementsActivity reads this key as the literal "Result", so the two must stay equal.
	 */
	public static final String KEY_DIALOG_RESULT 		= "Result";
	public static final String DIALOG_RESULT_YES		= "Yes";
	public static final String DIALOG_RESULT_NO			= "No";
	public static final String DIALOG_RESULT_CANCEL		= "Cancel";
	
	private Handler handler;	

	public AchievementsClearDialog(Context context) {
		super(context, R.style.DCDialogTheme);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setCancelable(true);
        setContentView(R.layout.achievements_clear_dialog);
        
        Button yesButton = (Button)findViewById(R.id.yes_button);
        yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Message m = new Message();
				Bundle b = new Bundle();
				
				b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_YES);
				m.setData(b);
				
				// The message is queued to the handler's thread and handled after this click
				// returns; dismiss does not fire the cancel listener, so each click sends only one
				// result.
				handler.sendMessage(m);
				
				AchievementsClearDialog.this.dismiss();
			}
        });
        
        Button noButton = (Button)findViewById(R.id.no_button);
        noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Message m = new Message();
				Bundle b = new Bundle();
				
				b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_NO);
				m.setData(b);
				
				handler.sendMessage(m);
				
				AchievementsClearDialog.this.dismiss();
			}
        });
        
        // Loaded each time the dialog is created and applied to both buttons and the prompt text.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/celtichd.ttf");

        yesButton.setTypeface(font);
        noButton.setTypeface(font);
        
        TextView title = (TextView)findViewById(R.id.clear_achievements_dialog_assurance);
        title.setTypeface(font);
        
        // Runs only when the dialog is cancelled, not when a button dismisses it.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				Message m = new Message();
				Bundle b = new Bundle();
				
				b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_CANCEL);
				m.setData(b);
				
				handler.sendMessage(m);
			}
		});
    }
	
	/**
	 * Must be called before the dialog is shown.
	 */
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}	
}
