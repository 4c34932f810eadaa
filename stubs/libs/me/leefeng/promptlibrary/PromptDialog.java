// Stand-in for the me.leefeng:promptlibrary library, which no registry here serves: called members only.
// Messages, alerts and sheets are drawn over the activity's window, in its decor view.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DefaultBuilder builder = new DefaultBuilder();
    private FrameLayout overlay;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public DefaultBuilder getDefaultBuilder() {
        return builder;
    }

    /**
     * In this stub, loading, info, success and error prompts are plain text with a leading glyph
     * on a dark rounded box, while the library draws an icon image for each kind.
     */
    public void showLoading(String text) {
        show(message("… " + text), Gravity.CENTER, false, false);
    }

    public void showInfo(String text) {
        show(message("ⓘ " + text), Gravity.CENTER, builder.touchAble, true);
    }

    public void showSuccess(String text) {
        show(message("✓ " + text), Gravity.CENTER, builder.touchAble, true);
    }

    public void showError(String text) {
        show(message("✕ " + text), Gravity.CENTER, builder.touchAble, true);
    }

    public void showWarnAlert(String text, PromptButton... buttons) {
        LinearLayout box = box();
        box.addView(label(text));
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        for (PromptButton button : buttons) {
            row.addView(button(button), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        box.addView(row);
        show(box, Gravity.CENTER, false, false);
    }

    public void showAlertSheet(String title, boolean cancelable, PromptButton... buttons) {
        LinearLayout box = box();
        box.addView(label(title));
        for (PromptButton button : buttons) {
            box.addView(button(button));
        }
        show(box, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, false);
        if (cancelable) {
            overlay.setOnClickListener(v -> dismiss());
        }
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    private void show(View content, int gravity, boolean touchAble, boolean timed) {
        dismiss();
        overlay = new FrameLayout(activity);
        overlay.setClickable(!touchAble);
        overlay.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (timed) {
            handler.postDelayed(this::dismiss, builder.loadingDuration);
        }
    }

    private LinearLayout box() {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(builder.round));
        box.setBackground(background);
        box.setClickable(true);
        return box;
    }

    private View message(String text) {
        TextView view = label(text);
        view.setTextColor(Color.WHITE);
        int pad = dp(16);
        view.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(builder.round));
        view.setBackground(background);
        return view;
    }

    private TextView label(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        return view;
    }

    private View button(PromptButton button) {
        TextView view = label(button.text);
        view.setTextColor(button.textColor);
        view.setPadding(0, dp(12), 0, dp(12));
        view.setOnClickListener(v -> {
            dismiss();
            if (button.listener != null) {
                button.listener.onClick(button);
            }
        });
        return view;
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    public class DefaultBuilder {
        long loadingDuration = 1000;
        boolean touchAble = true;
        int round = 8;

        public DefaultBuilder loadingDuration(long duration) {
            loadingDuration = duration;
            return this;
        }

        public DefaultBuilder touchAble(boolean touchAble) {
            this.touchAble = touchAble;
            return this;
        }

        public DefaultBuilder round(int round) {
            this.round = round;
            return this;
        }
    }
}
