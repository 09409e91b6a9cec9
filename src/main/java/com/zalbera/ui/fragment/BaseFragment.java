/*
 * Gives fragments the loading and message behaviour of their host activity: each LoadableView
 * method casts getActivity() to BaseActivity and forwards the call unchanged. So the fragment must
 * be attached to a BaseActivity whenever one of these is called.
 */
package com.zalbera.ui.fragment;

import android.support.v4.app.Fragment;

import com.zalbera.ui.activity.BaseActivity;

public abstract class BaseFragment extends Fragment implements app.view.LoadableView {

    @Override
    public boolean checkNetworkState() {
        return ((BaseActivity) getActivity()).checkNetworkState();
    }

    @Override
    public void showMessage(String msg) {
        ((BaseActivity) getActivity()).showMessage(msg);
    }

    @Override
    public void showMessageAndFinish(String msg) {
        ((BaseActivity) getActivity()).showMessageAndFinish(msg);
    }

    @Override
    public void showProgress() {
        ((BaseActivity)getActivity()).showProgress();
    }

    @Override
    public void hideProgress() {
        ((BaseActivity)getActivity()).hideProgress();
    }

}
