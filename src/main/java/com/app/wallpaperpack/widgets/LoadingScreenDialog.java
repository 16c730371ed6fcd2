/*
 * The private constructor leaves show as the only entry point. show builds a full-screen,
 * title-less dialog whose whole content is one centred white TextView on the primary colour, shows
 * it, and returns it for the caller to dismiss.
 */
package com.app.wallpaperpack.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.app.wallpaperpack.R;

/**
 * Full-screen splash with a message, shown while the resources load.
 */
public class LoadingScreenDialog extends Dialog {

    private LoadingScreenDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public static LoadingScreenDialog show(Context context, String message) {
        LoadingScreenDialog dialog = new LoadingScreenDialog(context);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.WHITE);
        messageView.setBackgroundResource(R.color.colorPrimary);
        dialog.setContentView(messageView);
        // Not cancelable, so back presses and outside taps can't close it early.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
