/*
 * A dialog that shows only a progress spinner and can't be cancelled, created through
 * LoadingDialogBuilder because its constructor is private.
 */
package com.EldaLio.wight.Loading;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
        // Back presses and outside taps are ignored, so whatever code shows it must dismiss it.
        setCancelable(false);
    }

    public static class LoadingDialogBuilder {

        private final Context context;
        /**
         * Stays 0 unless setTheme is called, and 0 makes Dialog use its default theme.
         */
        private int theme;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialogBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public LoadingDialog build() {
            return new LoadingDialog(context, theme);
        }
    }
}
