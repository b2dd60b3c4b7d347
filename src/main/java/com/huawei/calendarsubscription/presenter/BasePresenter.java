/*
 * Subclasses supply a model through getBaseModel; clearTask forwards to that model's clearTask and
 * does nothing when it is null.
 */
package com.huawei.calendarsubscription.presenter;

import com.huawei.calendarsubscription.model.BaseModel;

public abstract class BasePresenter {

    protected abstract BaseModel getBaseModel();

    public void clearTask() {
        BaseModel model = getBaseModel();
        if (model != null) {
            model.clearTask();
        }
    }

}
