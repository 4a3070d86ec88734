/*
 * Passes every received broadcast, together with its context and intent, on to the
 * NotificationSystem singleton, which does the actual handling.
 */
package br.com.draderex.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class NotificationBroadcastReceiver extends BroadcastReceiver
{
    @RequiresApi( api = Build.VERSION_CODES.JELLY_BEAN )
    @Override
    public void onReceive( Context context, Intent intent )
    {
        NotificationSystem.getInstance().onReceive(context, intent);
    }
}
