/*
 * Fragment that hosts a two-pane fragment container and lets subclasses place fragments in its
 * left and right panes. onAttach stores the context, and onCreateView builds the container from
 * that context and the child fragment manager, then returns the container's layout as this
 * fragment's view. The protected open, init and change methods forward to that container, as does
 * onConfigurationChanged. All of these use the container without a null check, so they need
 * onCreateView to have run first.
 */
package com.android.calendar.container;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.android.app.HwFragmentContainer;

/**
 * Container Fragment hosting a left and a right fragment container.
 */
public class BaseContainerFragment extends Fragment {

    protected HwFragmentContainer mFragmentContainer;
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mFragmentContainer = new HwFragmentContainer(mContext,
                0.5f, getChildFragmentManager());
        mFragmentContainer.setSeparateDeviceSize(6.7, 8);
        // Container 0 is selected on creation and again after every configuration change.
        mFragmentContainer.setSelectedContainer(0);

        return mFragmentContainer.getFragmentLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFragmentContainer.setSelectedContainer(0);
    }

    public ImageView getSplitLine() {
        // Returns null when the view has not been created yet.
        return mFragmentContainer != null ? mFragmentContainer.getSplitLine() : null;
    }

    protected void openLeftContainer(Fragment fragment) {
        mFragmentContainer.openLeftClearStack(fragment);
    }

    protected void initRightContainer(Fragment fragment) {
        mFragmentContainer.initRightContainer(fragment);
    }

    protected void openRightContainer(Fragment fragment) {
        mFragmentContainer.openRightClearStack(fragment);
    }

    protected void changeRightContainer(Fragment fragmentNew, Fragment fragmentOld) {
        mFragmentContainer.changeRightAddToStack(fragmentNew, fragmentOld);
    }

}
