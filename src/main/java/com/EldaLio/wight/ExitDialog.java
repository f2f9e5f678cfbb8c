/*
 * A dialog whose layout and button ids are looked up by name in the host app; its exit and cancel
 * buttons report to one listener, which tells them apart by the clicked view.
 */
package com.EldaLio.wight;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.EldaLio.utils.ResourceUtils;

/**
 * Asks whether to leave the game: its dialog_exit and dialog_cancel buttons go to the listener.
 */
public class ExitDialog extends Dialog {

    public interface OnDialogClickListener {
        void onClick(View view);
    }

    public ExitDialog(Activity activity, int theme, final OnDialogClickListener listener) {
        super(activity, theme);
        setContentView(ResourceUtils.getId(activity, "ok_dialog_exit", "layout"));
        // One listener serves both buttons; the dialog never dismisses itself, so closing it is
        // left to the listener.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        };
        findViewById(ResourceUtils.getId(activity, "dialog_exit", "id")).setOnClickListener(click);
        findViewById(ResourceUtils.getId(activity, "dialog_cancel", "id")).setOnClickListener(click);
    }
}
