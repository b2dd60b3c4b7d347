/*
 * Holds a form's view, a user form object and a size. getInstantView and upgrade only log and
 * return the view given to setView, so they return null until one is set. Writing to a parcel
 * stores nothing, and reading creates a blank provider, so none of this state crosses a parcel.
 */
package com.huawei.ohos.localability;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

/**
 * Provider of an instant (script-rendered) form view. Rendering such a view needs the other
 * system's script engine; without it no view is produced and the form reports a preview failure.
 */
class InstantProvider implements Parcelable {
    /**
     * Reads an InstantProvider back from a Parcel.
     */
    public static final Parcelable.Creator<InstantProvider> CREATOR = new Parcelable.Creator<InstantProvider>() {
        @Override
        public InstantProvider createFromParcel(Parcel parcel) {
            // The parcel carries nothing, so the new provider starts with no view, no user form
            // and a zero size.
            return new InstantProvider();
        }

        @Override
        public InstantProvider[] newArray(int size) {
            return new InstantProvider[size];
        }
    };

    private static final String LABEL = "InstantProvider";

    private View view;

    private Object userForm;

    private int width;

    private int height;

    boolean hasUpgrade() {
        // Since no upgrade is ever reported, upgrade yields only what getInstantView returns.
        return false;
    }

    View upgrade(Context context, String bundleName) {
        return getInstantView(context, bundleName);
    }

    View getInstantView(Context context, String bundleName) {
        Log.w(LABEL, "no script engine to render the form of " + bundleName);
        return view;
    }

    void update() {
        if (view != null) {
            view.invalidate();
        }
    }

    void setView(View view) {
        this.view = view;
    }

    void setFormSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    Object getUserForm() {
        return userForm;
    }

    void setUserForm(Object userForm) {
        this.userForm = userForm;
    }

    void setEventHandler(Context context, Form form) {
        // The form replaces any user form set before.
        userForm = form;
    }

    void destroy() {
        // After destroy, getInstantView returns null and update does nothing until setView is
        // called again.
        view = null;
        userForm = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
