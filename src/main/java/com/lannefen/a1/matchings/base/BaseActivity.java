/*
 * Template activity whose onCreate runs a fixed sequence: window styling, setting the layout from
 * bindLayout, creating a shared loading dialog, bindView, locating the content container, then
 * init and setListeners. Subclasses supply the four abstract hooks and can rely on mContext,
 * progressDialog and contentView being set before init runs.
 */
package com.lannefen.a1.matchings.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.lannefen.a1.matchings.R;

public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected ProgressDialog progressDialog;
    ViewGroup contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 23 the layout extends under a transparent status bar whose icons are drawn
        // dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        mContext=this;
        // The layout has to be set before bindView so that lookups inside subclasses find their
        // views.
        setContentView(this.bindLayout());
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.loading));
        bindView();
        // Fills contentView before init so subclasses can attach overlays to it; falls back to the
        // whole decor view when the content frame is missing.
        getDecorView();
        init();
        setListeners();
    }
    @Override
    public void finish() {
        super.finish();
    }
    protected abstract int bindLayout();
    protected abstract void bindView();
    protected abstract void init();
    protected abstract void setListeners();


    public void getDecorView() {
        contentView = getWindow().findViewById(android.R.id.content);
        if (contentView == null)
            contentView = (ViewGroup) getWindow().getDecorView();
    }

}
