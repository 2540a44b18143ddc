/*
 * Shows the multitouch information layout as a cancelable themed dialog with the game's font, and
 * reports how it closed through a Handler. Tapping OK sends a message whose bundle maps
 * KEY_DIALOG_RESULT to DIALOG_RESULT_OK and then dismisses; cancelling, such as with back, sends
 * DIALOG_RESULT_CANCEL instead.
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

public class MultitouchInfoDialog extends Dialog
{
	public static final String KEY_DIALOG_RESULT = "Result";
	public static final String DIALOG_RESULT_OK = "Ok";
	public static final String DIALOG_RESULT_CANCEL = "Cancel";
	private Handler handler;
	
	public MultitouchInfoDialog( Context context)
	{
		super(context, R.style.DCDialogTheme);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
		setCancelable(true);
		
    	this.setContentView(R.layout.about_multitouch_dialog );
    	
    	Button okButton = findViewById(R.id.ok_button );
    	okButton.setOnClickListener(new View.OnClickListener() 
        { 
      	  public void onClick(View view) 
      	  {
      		  Message m = new Message();
      		  Bundle b = new Bundle();
      		  b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_OK);
      		  m.setData(b);
      		  // Both the OK and cancel paths send through handler, so setHandler must be called
      		  // before the user can answer.
      		  handler.sendMessage(m);
      		  // Dismiss, not cancel, so the cancel listener does not send a second result.
      		  dismiss();
      	  }  
        });
    	
        Typeface font =  Typeface.createFromAsset(getContext().getAssets(), "fonts/celtichd.ttf");

    	TextView title = findViewById(R.id.title);
    	TextView message =  findViewById(R.id.message_text);
    
    	title.setTypeface(font);
    	message.setTypeface(font);
    	okButton.setTypeface(font);
    	
    	setOnCancelListener(new OnCancelListener() 
	    {
			@Override
			public void onCancel(DialogInterface dialog) 
			{
	      		Message m = new Message();
	      		Bundle b = new Bundle();
	      		b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_CANCEL);
	      		m.setData(b);
	      		handler.sendMessage(m);			
			}
        });
    	
    }
	
	
	
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
}
