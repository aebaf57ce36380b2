package org.norridor.common.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.norridor.common.activity.CommonActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Loads its data late: onLoadData runs once, the first time the fragment is visible, and
 * onRestart each time it is shown again after that (its tab chosen again, or its screen back on top).
 */
public abstract class LateInitFragment extends Fragment {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private boolean isDataLoaded = false;

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onLoadData() {
    }

    public void onRestart() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) return;
        if (isDataLoaded) onRestart();
        else loadDataOnce();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden || !isResumed()) return;
        if (isDataLoaded) onRestart();
        else loadDataOnce();
    }

    private void loadDataOnce() {
        if (isDataLoaded || getView() == null) return;
        isDataLoaded = true;
        onLoadData();
    }

    /** The view, which callers use unchecked once it is created. */
    @NonNull
    @Override
    public View getView() {
        return super.getView();
    }

    public View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return view;
    }

    public void showLoadingView() {
        if (getActivity() instanceof CommonActivity) ((CommonActivity) getActivity()).showLoadingDialog(null);
    }

    public void dismissLoadingView() {
        if (getActivity() instanceof CommonActivity) ((CommonActivity) getActivity()).dismissLoadingDialog();
    }

    public void addDisposable(Disposable d) {
        compositeDisposable.add(d);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.clear();
    }
}
