/*
 * Builds the SDK's dialogs over the game (a one-button tip, a column of share buttons and an image
 * viewer) and opens each through show, which tracks it in a list until it is dismissed. dialogOpen
 * follows that list: show raises it and each dismissal sets it to whether any tracked dialog is
 * left, while clearFlags lowers it directly. isAnyDialogShowing and dismissAll both work on the
 * same list, so they see and close only dialogs that went through show.
 */
package com.EldaLio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's dialogs over the game. dialogOpen is true while one of them is up and has the float
 * point's state in its hands.
 */
public class DialogUtil {

    /**
     * Public and mutable: show and the dismiss listener set it, and clearFlags lowers it
     * regardless of the list.
     */
    public static boolean dialogOpen = false;

    /**
     * Holds each dialog from show until its dismiss listener removes it.
     */
    private static final List<Dialog> dialogs = new ArrayList<>();

    public interface ShareListener {
        void shareQQ();

        void shareQZone();

        void shareWeChat();

        void shareMoments();

        void shareWeiBo();
    }

    /**
     * The tip can't be cancelled, so it leaves only through its button or dismissAll; with a null
     * listener the button still closes it.
     */
    public static void showTip(Activity activity, String msg, DialogInterface.OnClickListener listener,
                               String buttonText) {
        show(new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(buttonText, listener)
                .setCancelable(false)
                .create());
    }

    /** The five share targets, a button each; a tap closes the dialog and shares there. */
    public static void showShareDialog(Activity activity, final ShareListener listener) {
        final String[] targets = {"QQ", "QQ空间", "微信好友", "微信朋友圈", "新浪微博"};
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        // The theme is looked up by name in the host app, and a missing style gives id 0, which
        // makes Dialog use its default theme.
        final Dialog dialog = new Dialog(activity, ResourceUtils.getId(activity, "OkGame_Dialog_theme", "style"));
        for (int i = 0; i < targets.length; i++) {
            // Copied to a final local so that each button's listener keeps its own index; index 4
            // falls to the default case.
            final int target = i;
            Button button = new Button(activity);
            button.setText(targets[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the share listener is called.
                    dialog.dismiss();
                    switch (target) {
                        case 0:
                            listener.shareQQ();
                            break;
                        case 1:
                            listener.shareQZone();
                            break;
                        case 2:
                            listener.shareWeChat();
                            break;
                        case 3:
                            listener.shareMoments();
                            break;
                        default:
                            listener.shareWeiBo();
                            break;
                    }
                }
            });
            box.addView(button);
        }
        dialog.setContentView(box);
        show(dialog);
    }

    public static void showImageDialog(Activity activity, Bitmap bitmap) {
        ImageView image = new ImageView(activity);
        image.setImageBitmap(bitmap);
        Dialog dialog = new Dialog(activity, ResourceUtils.getId(activity, "OkGame_Dialog_theme", "style"));
        dialog.setContentView(image);
        // Unlike the tip, a tap outside closes the image.
        dialog.setCanceledOnTouchOutside(true);
        show(dialog);
    }

    public static boolean isAnyDialogShowing() {
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public static void dismissAll() {
        // Iterates over a copy because the dismiss listener removes entries from the list.
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            dialog.dismiss();
        }
    }

    public static void clearFlags() {
        dialogOpen = false;
    }

    private static void show(final Dialog dialog) {
        // Tracked before it is shown, so isAnyDialogShowing and dismissAll reach it at once.
        dialogs.add(dialog);
        dialogOpen = true;
        // Replaces any dismiss listener that was set on this dialog earlier.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialogs.remove(dialog);
                // Recomputed rather than cleared: with two dialogs up, dismissing one leaves
                // dialogOpen true.
                dialogOpen = !dialogs.isEmpty();
            }
        });
        dialog.show();
    }
}
