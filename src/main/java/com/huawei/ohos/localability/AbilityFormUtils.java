package com.huawei.ohos.localability;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Ability form utils.
 */
public class AbilityFormUtils {
    /** 
     * form manager service identity
     */
    public static final String PARAM_FORM_IDENTITY_KEY = "ohos.extra.param.key.form_identity";

    // form id
    @Deprecated
    public static String PARAM_FORM_ID_KEY = "ohos.extra.param.key.form_id";

    // form name
    public static String PARAM_FORM_NAME_KEY = "ohos.extra.param.key.form_name";

    // form dimension
    public static String PARAM_FORM_DIMENSION_KEY = "ohos.extra.param.key.form_dimension";

    // module name
    public static String PARAM_MODULE_NAME_KEY = "ohos.extra.param.key.module_name";

    // is form temporary
    public static String PARAM_FORM_TEMORARY_KEY = "ohos.extra.param.key.form_temporary";

    // customize form info
    public static String PARAM_FORM_CUSTOMIZE_KEY = "ohos.extra.param.key.form_customize";

    // customize form width
    public static String PARAM_FORM_WIDTH_KEY = "ohos.extra.param.key.form_width";

    // customize form height
    public static String PARAM_FORM_HEIGHT_KEY = "ohos.extra.param.key.form_height";


    /**
     * check form manager service is ready.
     * @return boolean. true if service is ready
     */
    public static boolean checkFMSReady() {
        /** 
         * 调用AbilityFormProxy类的getInstance和isServiceReady方法
         */
        return AbilityFormProxy.getInstance().isServiceReady();
    }

    /**
     * get list of form infos.
     * @return List(FormInfo) form info list
     * @throws FormException FormException
     */
    public static List<FormInfo> getAllFormsInfo() throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和getAllForms方法
         */
        return AbilityFormProxy.getInstance().getAllForms();
    }

    /**
     * get list of form infos provided by given bundle.
     * @param bundleName target bundle
     * @throws FormException FormException
     * @return List(FormInfo) form info list
     */
    public static List<FormInfo> getFormsInfoByApp(String bundleName) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和getFormsByApp方法
         */
        return AbilityFormProxy.getInstance().getFormsByApp(bundleName);
    }

    /**
     * get list of form infos provided by given bundle and module.
     * @param bundleName target bundle
     * @param moduleName target module
     * @throws FormException FormException
     * @return List(FormInfo) form info list
     */
    public static List<FormInfo> getFormsInfoByModule(String bundleName, String moduleName) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和getFormsByModule方法
         */
        return AbilityFormProxy.getInstance().getFormsByModule(bundleName, moduleName);
    }

    /**
     * get list of form infos.
     * @deprecated
     * @return List(FormInfo) form info list
     * @throws FormException FormException
     */
    @Deprecated
    public static List<FormInfo> getAllForms() throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和getAllForms方法
         */
        return AbilityFormProxy.getInstance().getAllForms();
    }

    /**
     * get list of form infos provided by given bundle.
     * @param bundleName target bundle
     * @throws FormException FormException
     * @deprecated
     * @return List(FormInfo) form info list
     */
    @Deprecated
    public static List<FormInfo> getFormsByApp(String bundleName) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和getFormsByApp方法
         */
        return AbilityFormProxy.getInstance().getFormsByApp(bundleName);
    }

    /**
     * get list of form infos provided by given bundle and module.
     * @param bundleName target bundle
     * @param index target module
     * @throws FormException FormException
     * @deprecated
     * @return List(FormInfo) form info list
     */
    @Deprecated
    public static List<FormInfo> getFormsByModule(String bundleName, String index) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和getFormsByModule方法
         */
        return AbilityFormProxy.getInstance().getFormsByModule(bundleName, index);
    }

    /**
     * acquire form.
     * @param caller identity of form caller
     * @param wantParm request paramters
     * @param callback callback when request form and form status change
     * @return boolean true
     * @throws FormException FormException
     */
    public static boolean acquireForm(Context caller, Intent wantParm, FormCallback callback) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和acquireForm方法
         */
        return AbilityFormProxy.getInstance().acquireForm(caller, wantParm, callback);
    }

    /**
     * acquire form state.
     * @param caller identity of form caller
     * @param wantParm request paramters
     * @param callback callback
     * @throws FormException FormException
     */
    public static void acquireFormState(Context caller, Intent wantParm, FormCallback callback) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和acquireFormState方法
         */
        AbilityFormProxy.getInstance().acquireFormState(caller, wantParm, callback);
    }

    /**
     * delete form.
     * @param formID form id
     * @return boolean true
     * @throws FormException FormException
     */
    @Deprecated
    public static boolean deleteForm(int formID) throws FormException {
        // Widening int to long keeps the value, negatives included. The long overload does the
        // work, so both paths share one behaviour.
        return deleteForm((long) formID);
    }

    /**
     * delete form.
     * @param formID form id
     * @return boolean true
     * @throws FormException FormException
     */
    public static boolean deleteForm(long formID) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和deleteForm方法
         */
        return AbilityFormProxy.getInstance().deleteForm(formID);
    }

    /**
     * release form.
     * @param formID form id
     * @return true if release form success
     * @throws FormException FormException
     */
    @Deprecated
    public static boolean releaseForm(int formID) throws FormException {
        // Widens to long and releases through the long overload. That overload calls
        // setFormInvisible, not the two-argument releaseForm.
        return releaseForm((long) formID);
    }

    /**
     * release form.
     * @param formID form id
     * @return true if release form success
     * @throws FormException FormException
     */
    public static boolean releaseForm(long formID) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和setFormInvisible方法
         */
        return AbilityFormProxy.getInstance().setFormInvisible(formID);
    }

    /**
     * release form.
     * @param formID form id
     * @param formRecycleStatus
     * @return true if release form success
     * @throws FormException FormException
     */
    public static boolean releaseForm(long formID, boolean formRecycleStatus) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和setFormVisible方法
         */
        return AbilityFormProxy.getInstance().setFormVisible(formID, formRecycleStatus);
    }

    /**
     * request form.
     * @param formID form id
     * @return true if request form success
     * @throws FormException FormException
     */
    @Deprecated
    public static boolean requestForm(int formID) throws FormException {
        // Goes through the long overload, which sends a new empty Intent as the request
        // parameters.
        return requestForm((long) formID);
    }

    /**
     * request form.
     * @param formID form id
     * @return true if request form success
     * @throws FormException FormException
     */
    public static boolean requestForm(long formID) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和requestForm方法
         */
        return AbilityFormProxy.getInstance().requestForm(formID, new Intent());
    }

    /**
     * request form.
     * @param formID form id
     * @param params
     * @return true if request form success
     * @throws FormException FormException
     */
    @Deprecated
    public static boolean requestForm(long formID, Intent params) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和requestForm方法
         */
        return AbilityFormProxy.getInstance().requestForm(formID, params);
    }

    /**
     * disable update of the given forms.
     * @param formIDs List(formID)
     * @return true if disable form update success.
     * @throws FormException FormException
     */
    @Deprecated
    public static boolean disableFormUpdate(List<Integer> formIDs) throws FormException {
        // A null or empty list is rejected here, so the proxy is never reached with one. The long
        // variant disableFormsUpdate passes its list on without this check.
        if (formIDs == null || formIDs.isEmpty()) {
            // Reported with INPUT_PARAM_INVALID, and the message names this method.
            throw new FormException(FormException.FormError.INPUT_PARAM_INVALID,
                "disableFormUpdate, request form list is empty");
        }
        // Presized to the input count. Ids keep their input order.
        List<Long> longValue = new ArrayList<>(formIDs.size());
        /** 
         * 把int类型转换为long类型
         */
        for (int formID : formIDs) {
            // Unboxing a null element throws NullPointerException here, before the proxy is called
            // and before any form changes.
            long value = formID;
            longValue.add(value);
        }
        // The result is whatever the long variant returns for the converted list.
        return disableFormsUpdate(longValue);
    }

    /**
     * disable update of the given forms.
     * @param formIDs List(formID)
     * @return true if disable form update success.
     * @throws FormException FormException
     */
    public static boolean disableFormsUpdate(List<Long> formIDs) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和disableFormUpdate方法
         */
        return AbilityFormProxy.getInstance().disableFormUpdate(formIDs);
    }

    /**
     * enable update of the given forms.
     * @param formIDs List(formID)
     * @return true if enable form update success.
     * @throws FormException FormException
     */
    @Deprecated
    public static boolean enableFormUpdate(List<Integer> formIDs) throws FormException {
        // A null or empty list is rejected here, so the proxy is never reached with one. The long
        // variant enableFormsUpdate passes its list on without this check.
        if (formIDs == null || formIDs.isEmpty()) {
            // Reported with INPUT_PARAM_INVALID, and the message names this method.
            throw new FormException(FormException.FormError.INPUT_PARAM_INVALID,
                "enableFormUpdate, request form list is empty");
        }
        // Presized to the input count. Ids keep their input order.
        List<Long> longValue = new ArrayList<>(formIDs.size());
        /** 
         * 把int类型转换为long类型
         */
        for (int formID : formIDs) {
            // Unboxing a null element throws NullPointerException here, before the proxy is
            // called.
            long value = formID;
            longValue.add(value);
        }
        // The result is whatever the long variant returns for the converted list.
        return enableFormsUpdate(longValue);
    }

    /**
     * enable update of the given forms.
     * @param ids
     * @return true if enable form update success.
     * @throws FormException FormException
     */
    public static boolean enableFormsUpdate(List<Long> ids) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和enableFormUpdate方法
         */
        return AbilityFormProxy.getInstance().enableFormUpdate(ids);
    }

    /**
     * check what forms in the list are still valid, and delete the others.
     * @param currentFormIDs List(formID)
     * @return result code
     * @throws FormException FormException
     */
    public static int checkAndDeleteInvalidForms(List<Long> currentFormIDs) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和checkAndDeleteInvalidForms方法
         */
        return AbilityFormProxy.getInstance().checkAndDeleteInvalidForms(currentFormIDs);
    }

    /**
     * notify fms to update visible forms.
     * @param updateFormIDs form ids
     * @throws FormException FormException
     */
    public static void notifyVisibleForms(List<Long> updateFormIDs) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和lifecycleUpdate方法
         */
        AbilityFormProxy.getInstance().lifecycleUpdate(updateFormIDs, 1);
    }

    /**
     * notify fms to update invisible forms.
     * @param updateFormIDs form ids
     * @throws FormException FormException
     */
    public static void notifyInvisibleForms(List<Long> updateFormIDs) throws FormException {
        /** 
         * 调用AbilityFormProxy类的getInstance和lifecycleUpdate方法
         */
        AbilityFormProxy.getInstance().lifecycleUpdate(updateFormIDs, 2);
    }

    /**
     * cast a temp form to normal form.
     * @param formID unique id of form
     * @throws FormException FormException
     * @return true, if cast success, false otherwise
     */
    public static boolean castTempForm(long formID) throws FormException {
        // Takes a long id only. There is no int overload, unlike deleteForm, releaseForm and
        // requestForm.
        return AbilityFormProxy.getInstance().castTempForm(formID);
    }
}
