/*
 * Lists four other apps in a cancelable themed dialog and sends the user to a store search for the
 * one they tap. Each entry has an image button, a title and a description, and setupClickable
 * gives all three the same action: log a referral event named after the package, then open the
 * store search. Only the dialog's heading uses the custom font. If no store app is installed, the
 * tap logs its event and nothing else happens.
 */
package com.zalretra.deadlychambers;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class OtherGamesDialog extends Dialog
{
	public static final String KEY_DIALOG_RESULT = "Result";
	public static final String DIALOG_RESULT_CANCEL = "Cancel";
	private Handler handler;
	
	public OtherGamesDialog( Context context)
	{
		super(context, R.style.DCDialogTheme);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
		setCancelable(true);
		
    	this.setContentView(R.layout.other_games_dialog );
    	
        Typeface font =  Typeface.createFromAsset(getContext().getAssets(), "fonts/celtichd.ttf");

    	TextView title = findViewById(R.id.title);

    	title.setTypeface(font);
    	
    	ImageButton button = findViewById(R.id.upsell_button);
    	TextView aoTitle = findViewById(R.id.antigen_title);
    	TextView aoDesc = findViewById(R.id.antigen_text);
        String packageName = "com.zalretra.antigen";
        // packageName is reassigned for each entry; setupClickable's final parameter captures the
        // value current at each call, so each entry keeps its own package.
        setupClickable(button, aoTitle, aoDesc, packageName);

        
    	ImageButton lrButton = findViewById(R.id.lr_button);
    	TextView lrTitle = findViewById(R.id.lr_title);
    	TextView lrDesc = findViewById(R.id.lr_text);
        packageName = "net.rbgrn.lightracer";
        setupClickable(lrButton, lrTitle, lrDesc, packageName);

    	ImageButton lr3dButton = findViewById(R.id.lr3d_button);
    	TextView lr3dTitle = findViewById(R.id.lr3d_title);
    	TextView lr3dDesc = findViewById(R.id.lr3d_text);
        packageName = "com.zalretra.lightracer3dbasic";
        setupClickable(lr3dButton, lr3dTitle, lr3dDesc, packageName);

    	ImageButton wixelButton = findViewById(R.id.wixel_button);
    	TextView wixelTitle = findViewById(R.id.wixel_title);
    	TextView wixelDesc = findViewById(R.id.wixel_text);
        packageName = "net.rbgrn.wuzzletrial";
        setupClickable(wixelButton, wixelTitle, wixelDesc, packageName);
     
    	
    }
	
	/**
	 * Three listeners share one body so the whole entry, not just the image, responds to a tap.
	 * The event name is "ReferralSearch_" with the entry's package name appended.
	 */
	private void setupClickable(ImageButton button, TextView title, TextView desc, final String packageName)
	{
        button.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	AppStatsMgr.doEvent(getContext(), "ReferralSearch_" + packageName);
            	openPackageName(packageName);
            }
        });

        title.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	AppStatsMgr.doEvent(getContext(), "ReferralSearch_" + packageName);
            	openPackageName(packageName);
            }
        });
        
        desc.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	AppStatsMgr.doEvent(getContext(), "ReferralSearch_" + packageName );
            	openPackageName(packageName);
            }
        });
        

	}
	
	private void openPackageName(String packageName)
	{
    	Intent intent = new Intent( Intent.ACTION_VIEW);
    	// The market URI asks the device's store app to search for that package name.
    	intent.setData(Uri.parse("market://search?q=pname:" + packageName));
    	try {
    		getContext().startActivity(intent);
    	} catch (ActivityNotFoundException e) {
    		// No store app on this device: the tap does nothing.
    	}
	}
	
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
}
