/*
 * Wraps the system Vibrator fetched at construction and passes on vibrate requests only while
 * enabled, which stays false until setEnabled(true) is called.
 */
package com.zalretra.deadlychambers;

import android.content.Context;
import android.os.Vibrator;

public class VibrationManager
{
    private Vibrator vibrator;
    private boolean enabled;
    
    public VibrationManager(Context context)
    {
        vibrator = ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE));        
    }
    
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    public void vibrate(long milliseconds)
    {
        if(enabled)
        {
            vibrator.vibrate(milliseconds);
        }
    }
}
