/*
 * Shows a cancelable themed dialog with a title, a message and one OK button, and reports how it
 * closed through an optional Handler. The setters only store title and message; onStart copies
 * them into the layout, so text set after creation appears the next time the dialog is shown. OK
 * sends DIALOG_RESULT_OK under KEY_DIALOG_RESULT and dismisses; cancelling sends
 * DIALOG_RESULT_CANCEL.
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

public class OkDialog extends Dialog
{
	public static final String KEY_DIALOG_RESULT = "Result";
	public static final String DIALOG_RESULT_OK = "Ok";
	public static final String DIALOG_RESULT_CANCEL = "Cancel";
	private Handler handler;
	private CharSequence titleText;
	private CharSequence messageText;
	
	

	public OkDialog( Context context, CharSequence title, CharSequence message)
	{
		super(context, R.style.DCDialogTheme);
		this.titleText = title;
		this.messageText = message;
	}
	
	@Override
	public void setTitle(CharSequence text)
	{
		titleText = text;
	}

	public void setMessage(CharSequence text)
	{
		messageText = text;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
		setCancelable(true);
		
    	this.setContentView(R.layout.ok_dialog );
    	
    	Button okButton = findViewById(R.id.ok_button );
    	okButton.setOnClickListener(new View.OnClickListener() 
        { 
      	  public void onClick(View view) 
      	  {
      		  Message m = new Message();
      		  Bundle b = new Bundle();
      		  b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_OK);
      		  m.setData(b);
      		  // The handler is optional; with none set, the dialog just closes.
      		  if(handler != null)
      		  {
      			  handler.sendMessage(m);
      		  }
      		  // Dismiss rather than cancel so the cancel listener does not also report.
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
	      		if(handler != null)
	      		{
	      			handler.sendMessage(m);
	      		}		
			}
        });
    	
    }
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		TextView title = findViewById(R.id.title);
		TextView message =  findViewById(R.id.message_text);
		
		// A null text leaves the text the layout itself defines.
		if(titleText != null)
		{
			title.setText(titleText);
		}
		
		if(messageText != null)
		{
			message.setText(messageText);
		}
	}
	
	
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
}
