// Stand-in for the StatefulLayout library (not served): a vertical layout that shows either its
// own content, a loading view with a message, or an empty view.
package com.gturedi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StatefulLayout extends LinearLayout {
    private final List<View> content = new ArrayList<>();
    private final ProgressBar progress;
    private final TextView message;

    public StatefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            content.add(getChildAt(i));
        }
        addView(progress);
        addView(message);
        showContent();
    }

    public void showContent() {
        show(View.VISIBLE, View.GONE, null);
    }

    public void showLoading(String text) {
        show(View.GONE, View.VISIBLE, text);
    }

    public void showEmpty() {
        show(View.GONE, View.GONE, "Nothing to show");
    }

    private void show(int contentVisibility, int progressVisibility, String text) {
        for (View view : content) {
            view.setVisibility(contentVisibility);
        }
        progress.setVisibility(progressVisibility);
        message.setText(text);
        message.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
