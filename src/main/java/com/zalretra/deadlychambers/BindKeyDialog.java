/*
 * Captures the next key press and reports it through a Handler message. The Bundle holds
 * KEY_DIALOG_RESULT set to Key, with the key code under KEY_DIALOG_BIND_KEY, or set to Cancel when
 * the dialog is cancelled. The back key always cancels, so it cannot be bound. setHandler must be
 * called before the dialog is shown.
 */
package com.zalretra.deadlychambers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

public class BindKeyDialog extends Dialog {
	
	public static final String KEY_DIALOG_RESULT 		= "Result";
	public static final String KEY_DIALOG_BIND_KEY		= "BindKey";
	
	public static final String DIALOG_RESULT_KEY		= "Key";
	public static final String DIALOG_RESULT_CANCEL		= "Cancel";
	
	private Handler handler;	

	public BindKeyDialog(Context context) {
		super(context, R.style.DCDialogTheme);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {       
		// cancel() fires the listener set in onCreate, so back yields a Cancel result instead of a
		// binding.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    // cancel the bind        	
			cancel();
		}
		else {
		    // Every other key code, volume or menu keys among them, is sent as the binding and
		    // closes the dialog.
		    Message m = new Message();
		    Bundle b = new Bundle();
		
		    b.putString(KEY_DIALOG_RESULT, DIALOG_RESULT_KEY);
		    b.putInt(KEY_DIALOG_BIND_KEY, keyCode);
		    m.setData(b);
		
		    handler.sendMessage(m);
		    
		    dismiss();
		}
		
		// The event still reaches the base Dialog after the handling above.
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setCancelable(true);
        setContentView(R.layout.bind_key_dialog);
        
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/celtichd.ttf");
        
        TextView title = (TextView)findViewById(R.id.title);
        title.setTypeface(font);
        
        // Also reached through the cancel() call in onKeyDown.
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
	
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}	
}
