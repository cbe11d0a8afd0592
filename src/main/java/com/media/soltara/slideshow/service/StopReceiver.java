/*
 * Forwards the export notification's stop action to ExportSlideshowService as a start command
 * carrying ACTION_STOP_ENCODE. When SaveActivity's handler is set, it also sends that handler
 * MSG_STOPPED. Other actions are ignored.
 */
package com.media.soltara.slideshow.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.media.soltara.slideshow.ui.SaveActivity;

public class StopReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ExportSlideshowService.ACTION_STOP_ENCODE.equals(intent.getAction())) {
            Intent stopIntent = new Intent(context, ExportSlideshowService.class);
            stopIntent.setAction(ExportSlideshowService.ACTION_STOP_ENCODE);
            context.startService(stopIntent);
            Handler handler = SaveActivity.handler;
            if (handler != null) {
                handler.sendEmptyMessage(SaveActivity.MSG_STOPPED);
            }
        }
    }
}
