package com.EldaLio.module.point;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.EldaLio.module.user.fragment.account.BaseAccountActivity;
import com.EldaLio.utils.ResourceUtils;

/**
 * The float point: a small button over the game's activity whose click opens the user center.
 */
public class FloatPointManager {

    private static final FloatPointManager instance = new FloatPointManager();

    private Activity activity;
    private View point;

    public static FloatPointManager getInstance() {
        return instance;
    }

    /** Puts the float point on this activity, moving it from an earlier one, and shows it. */
    public void refresh(final Activity a) {
        if (a == null) {
            return;
        }
        if (point != null && activity != a) {
            destroy(activity);
        }
        if (point == null) {
            activity = a;
            TextView view = new TextView(a);
            view.setText("账号");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundResource(ResourceUtils.getId(a, "ok_float_point", "drawable"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a.startActivity(new Intent(a, BaseAccountActivity.class));
                }
            });
            ((ViewGroup) a.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.CENTER_VERTICAL));
            point = view;
        }
        show();
    }

    public void show() {
        if (point != null) {
            point.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (point != null) {
            point.setVisibility(View.GONE);
        }
    }

    /** Takes the float point off this activity, the one it is on. */
    public void destroy(Activity a) {
        if (point != null && activity == a) {
            ((ViewGroup) point.getParent()).removeView(point);
            point = null;
            activity = null;
        }
    }
}
