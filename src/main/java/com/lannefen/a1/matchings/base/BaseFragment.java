/*
 * Template fragment that defers subclass setup (initView, initData, setListeners) until the view
 * exists and the fragment is marked visible, and runs it once unless forced. onCreateView inflates
 * bindLayout, and onViewCreated stores the root view, context and a loading dialog.
 * onActivityCreated and setUserVisibleHint each set one flag and then try prepareFetchData, so
 * whichever arrives second triggers the setup.
 */
package com.lannefen.a1.matchings.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannefen.a1.matchings.R;

public abstract class BaseFragment extends Fragment {
    protected View mRootView;
    protected Context mContext;
    protected ProgressDialog progressDialog;
    protected boolean isViewInitiated;
    protected boolean isVisibleToUser;
    protected boolean isDataInitiated;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getActivity();
        mRootView = view;
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.loading));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewInitiated = true;
        prepareFetchData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        prepareFetchData();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        return inflater.inflate(bindLayout(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected abstract int bindLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListeners();

    /**
     * Only valid after onViewCreated has set mRootView; an earlier call throws
     * NullPointerException.
     */
    protected <T extends View> T bindView(int resId) {
        return mRootView.findViewById(resId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void prepareFetchData() {
        prepareFetchData(false);
    }


    public void prepareFetchData(boolean forceUpdate) { // 如果view已经初始化，并且到用户可见
        // Example: if setUserVisibleHint(true) arrives before onActivityCreated, the first call
        // fails on isViewInitiated and the second runs setup; later visibility changes are skipped
        // because isDataInitiated is true, unless prepareFetchData(true) forces a rerun.
        if (isVisibleToUser && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            initView();
            initData();
            setListeners();
            isDataInitiated = true;
        }
    }

    protected ViewGroup contentView;

    /**
     * Leaves contentView unchanged when the fragment has no activity; otherwise uses the content
     * frame, or the whole decor view if that frame is not found.
     */
    public void getDecorView() {
        if (getActivity() != null) {
            contentView = getActivity().getWindow().findViewById(android.R.id.content);
            if (contentView == null)
                contentView = (ViewGroup) getActivity().getWindow().getDecorView();
        }
    }
}
