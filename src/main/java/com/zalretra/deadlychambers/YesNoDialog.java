/*
 * Shows a two-button confirmation dialog in the game's dialog theme and reports the choice to an
 * optional Handler. The report is a Message whose data Bundle holds Yes, No or Cancel under the
 * Result key. The title and message setters only store text, which onStart copies into the views,
 * so changes made while the dialog is shown appear on its next start.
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

/**
 * Models a dialog that has a Yes and No button.
 * 
 */
public class YesNoDialog extends Dialog {
	
	/**
	 * These values are sent under KEY_DIALOG_RESULT, and the receiving Handler compares against
	 * them.
	 */
	public static final String DIALOG_RESULT_YES = "Yes";
	public static final String DIALOG_RESULT_NO = "No";
	public static final String DIALOG_RESULT_CANCEL = "Cancel";
	
	public static final String KEY_DIALOG_RESULT = "Result";
	
	private CharSequence titleText;
	private CharSequence messageText;
	private Handler handler;

	public YesNoDialog(Context context, CharSequence title, CharSequence message) {
		super(context, R.style.DCDialogTheme);
		this.titleText = title;
		this.messageText = message;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// This does not call Dialog.setTitle; the layout's own title view is filled from this
		// field in onStart.
		this.titleText = title;
	}
	
	public void setMessage(CharSequence message) {
		this.messageText = message;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A back press cancels the dialog, and the cancel listener set below reports Cancel.
        setCancelable(true);
        
        setContentView(R.layout.yes_no_dialog);

        Button yesButton = (Button)findViewById(R.id.yes_button);
    	yesButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Message m = new Message();
    			Bundle b = new Bundle();
    			b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_YES);
    			m.setData(b);
    	    	
    	    	// Without a handler the choice is dropped, but the dialog still closes.
    	    	if (handler != null) {
    	    		handler.sendMessage(m);
    	    	}
    	    	// dismiss, unlike cancel, does not fire the OnCancelListener, so each button press
    	    	// sends exactly one message.
    	    	YesNoDialog.this.dismiss();
    		}
    	});

        Button noButton = (Button)findViewById(R.id.no_button);
        noButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Message m = new Message();
    			Bundle b = new Bundle();
    			b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_NO);
    			m.setData(b);
    	    	
    	    	if (handler != null) {
    	    		handler.sendMessage(m);
    	    	}
    	    	YesNoDialog.this.dismiss();
    		}
    	});
        
        // The font is loaded from assets on every onCreate and applied to both buttons and both
        // texts.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/celtichd.ttf");
        yesButton.setTypeface(font);
        noButton.setTypeface(font);
        TextView title = (TextView)findViewById(R.id.title);
        TextView message = (TextView)findViewById(R.id.message_text);
        title.setTypeface(font);
        message.setTypeface(font);
        
        setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Message m = new Message();
    			Bundle b = new Bundle();
    			b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_CANCEL);
    			m.setData(b);
    	    	
    	    	if (handler != null) {
    	    		handler.sendMessage(m);
    	    	}
			}
        });
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	TextView title = (TextView)findViewById(R.id.title);
    	TextView message = (TextView)findViewById(R.id.message_text);
    	
    	// A null field leaves the layout's default text in place.
    	if (titleText != null) {
    		title.setText(titleText);
    	}
    	
    	if (messageText != null) {
    		message.setText(messageText);
    	}
    }

	/**
	 * If no handler is set when a button is pressed or the dialog is cancelled, that result is not
	 * sent.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
