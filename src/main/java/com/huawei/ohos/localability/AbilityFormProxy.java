/*
 * Acts as the app-side client for two remote services, a form manager and a bundle manager, and
 * talks to them through Binder transactions on hand-built Parcels. To acquire a form, it sends the
 * intent and records the returned form under its id and a per-acquire index in nested maps. It
 * then posts to the main thread, which builds a FrameLayout container, renders the remote views,
 * instant view or preview layout into it, and tells the caller's FormCallback. A single
 * FormClientStub receives service pushes (acquired, update, state, uninstall) and routes them back
 * into the same render and notify paths. When the service binder dies, a death recipient
 * reconnects and reacquires every stored non-temporary form and pending state request; while that
 * runs, many request methods throw FORM_IN_RECOVER. Per-activity lifecycle listeners batch-enable
 * and batch-disable updates, and drop all cached forms when the activity is destroyed.
 */
package com.huawei.ohos.localability;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.huawei.ohos.localability.FormException.FormError;
import com.huawei.ohos.localability.base.form.BundleManagerLocator;
import com.huawei.ohos.localability.base.form.FormAbilityStarter;
import com.huawei.ohos.localability.base.form.FormContextWrapper;
import com.huawei.ohos.localability.base.form.FormIndexGenerator;
import com.huawei.ohos.localability.base.form.FormLogMessage;
import com.huawei.ohos.localability.base.form.InnerBundle;
import com.huawei.ohos.localability.base.form.InnerWant;
import com.huawei.ohos.localability.base.form.RemoteServiceLocator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton. The maps below are keyed first by the service's form id and then by a
 * per-acquire index (formSeq), because one form id may be acquired at most twice. Most maps are
 * guarded by LOCK. acquiredFormIds is guarded by this object's own monitor, so code touching both
 * takes each lock separately.
 */
class AbilityFormProxy {
    private static final String LABEL = "AbilityFormProxy-0731";

    /**
     * Monitor for nearly all mutable maps below. It is also the wait/notify object the death
     * recipient uses so that only one recovery runs at a time.
     */
    private static final Object LOCK = new Object();

    private static final AbilityFormProxy INSTANCE = new AbilityFormProxy();

    /**
     * Created lazily by getFormClientStub. The same binder object is sent with every request, so
     * all of the service's callbacks come back to this proxy.
     */
    private volatile FormClientStub clientStub;

    // {formId: { formSeq: (layoutId, mLayout ) }}
    private final Map<Long, Map<Long, Pair<Integer, FrameLayout>>> formLayouts = new HashMap<>();

    // {formId: { formSeq: view}}
    private final Map<Long, Map<Long, View>> formViews = new HashMap<>();

    // {formId: instantProvider} for quick form
    private final Map<Long, InstantProvider> instantProviders = new HashMap<>();

    // {formId: {formSeq: callback}}
    private final Map<Long, Map<Long, FormCallback>> formCallbacks = new HashMap<>();

    // {formId: { formSeq: context}}
    private final Map<Long, Map<Long, Context>> formContexts = new HashMap<>();

    // {context: {formId}}
    private final Map<Context, Set<Long>> contextFormIds = new HashMap<>();
    /**
     * One lifecycle listener per registered Activity. registerActivityCallback uses it to avoid
     * registering twice, and unregisterActivityCallback uses it to find the listener to remove.
     */
    private Map<Context, ContextLifecycleCallbacks> activityCallbacks = new HashMap<>();

    // <formId, enable or disable>
    private Map<Long, Boolean> formUpdateEnabled = new HashMap<>();

    // {formId: {formSeq: intent}}
    private Map<Long, Map<Long, Intent>> formIntents = new HashMap<>();
    /**
     * Guarded by this object's monitor rather than LOCK. It holds at most two indexes per form id,
     * a limit enforced in both acquireForm and validateIntent.
     */
    private final Map<Long, List<Long>> acquiredFormIds = new HashMap<>(); // {formId: {formIndex}}
    /**
     * {context: {provider string: intent}} for pending acquireFormState requests. Each intent is
     * resent during recovery and cleared once its provider's state has been delivered.
     */
    private Map<Context, Map<String, Intent>> contextIntents = new HashMap<>();
    /**
     * {context: {provider string}}. A provider present here for any context counts as a state
     * request in flight, which isProviderAcquiring uses to avoid sending a second one.
     */
    private final Map<Context, Set<String>> contextProviders = new HashMap<>();
    /**
     * {context: {provider string: callbacks}}. Every callback in a list gets the next state reply
     * for that provider, and then the list is dropped.
     */
    private final Map<Context, Map<String, ArrayList<FormCallback>>> contextCallbacks = new HashMap<>();
    /**
     * Ids of temporary forms that were not reacquired after a service restart. requestForm and
     * castTempForm refuse them, deleteFormWithCode only clears their cache, and the update toggles
     * strip them from the caller's list.
     */
    private final Set<Long> tempFormIds = new HashSet<>();
    /**
     * Cached form manager binder with deathRecipient linked to it. getFmsProxy sets it, and the
     * death recipient clears it so the next getFmsProxy looks the service up again.
     */
    private volatile IBinder fmsBinder = null;
    /**
     * Request methods read this without LOCK to fail fast with FORM_IN_RECOVER. It is written only
     * under LOCK, inside the death recipient.
     */
    private volatile int recoverState = 0; // 0 normal, 1 recover failed, 2 recover running

    // recovers forms when the fms binder dies
    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        public void binderDied() {
            synchronized (LOCK) {
                // A second death notice that arrives while a recovery is running waits here. It
                // resumes once that recovery resets the state and calls notifyAll, so recoveries
                // never overlap.
                while (recoverState == 2) {
                    try {
                        Log.e(LABEL, "remote died, wait for previous recover finish");
                        LOCK.wait();
                    } catch (InterruptedException ex) {
                        Log.e(LABEL, "wait lock occurs interrupted exception " + ex);
                    }
                }
                // rpc died, try to reconnect fms and bms
                recoverState = 2;
                // The dead binder is unlinked and dropped. That way getFmsProxy, called from
                // reconnectServices, fetches a fresh binder and links this recipient to it.
                if (fmsBinder != null) {
                    fmsBinder.unlinkToDeath(deathRecipient, 0);
                    fmsBinder = null;
                }
            }
            // try to reconnect fms and bms
            if (!reconnectServices()) {
                // Reconnecting ran outside LOCK for up to about 30 s while recoverState stayed 2,
                // so new requests were being refused with FORM_IN_RECOVER the whole time.
                Log.e(LABEL, "binderDied, try to reconnect to bms and fms failed");
                // no need to reacquire when fail, notify all failed, notify
                // all acquireState.UNKNOWN
                notifyAllStateUnknown();
                // notify all failed
                synchronized (LOCK) {
                    // Every callback of every stored form, for each index, is told code 4 with a
                    // Form built from the id alone. Nothing is rendered.
                    Map<Long, Map<Long, FormCallback>> callbackMap = AbilityFormProxy.this.formCallbacks;
                    if (callbackMap != null && callbackMap.size() != 0) {
                        for (Map.Entry<Long, Map<Long, FormCallback>> entry : callbackMap.entrySet()) {
                            if (entry == null || entry.getValue() == null) {
                                continue;
                            }
                            for (Map.Entry<Long, FormCallback> formCallbackEntry : entry.getValue().entrySet()) {
                                if (formCallbackEntry == null) {
                                    continue;
                                }
                                FormCallback formCallbackInfo = formCallbackEntry.getValue();
                                if (formCallbackInfo == null) {
                                    continue;
                                }
                                formCallbackInfo.onAcquired(4, new Form(entry.getKey()));
                            }
                        }
                    }
                    // State 1 records the failed recovery. Request methods only refuse state 2, so
                    // they are not blocked by it; they go on to getFmsProxy as usual.
                    recoverState = 1;
                    LOCK.notifyAll();
                }
                return;
            }
            // get fms and bms proxy done, reacquire forms
            try {
                // Forms are reacquired before state requests are resent. The finally block resets
                // the state to 0 and wakes waiters even if either step throws an unchecked
                // exception.
                reacquireForms();
                // reacquire done, reacquire form states
                reacquireFormStates();
            } finally {
                synchronized (LOCK) {
                    recoverState = 0;
                    LOCK.notifyAll();
                }
            }
        }
    };

    public static AbilityFormProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the result of posting to the main thread, so true means the render was queued, not
     * that it succeeded; the outcome arrives later through callback.onAcquired. The caller's
     * intent is copied first, so the extras added here do not appear in it.
     */
    public boolean acquireForm(final Context context, Intent intent, FormCallback callback) throws FormException {
        if (context == null || intent == null || callback == null) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "passing in intent and callback must not be null");
        }
        long formId;
        String idKey;
        if (recoverState == 2) {
            throw new FormException(FormError.FORM_IN_RECOVER);
        }
        final Intent formIntent = new Intent(intent);
        // The current screen orientation travels with the request; reacquireForm refreshes it the
        // same way before resending.
        formIntent.putExtra("ohos.extra.param.key.form_orientation",
            context.getResources().getConfiguration().orientation);
        // A non-negative int under PARAM_FORM_ID_KEY selects an existing form: a value of 5 makes
        // form_identity 5L. Otherwise form_identity defaults to 0L and a freshly generated index
        // goes under FORM_INDEX, for example FORM_INDEX=12 with form_identity 0.
        int formIdKeyValue = formIntent.getIntExtra(AbilityFormUtils.PARAM_FORM_ID_KEY, -1);
        if (formIdKeyValue >= 0) {
            idKey = "ohos.extra.param.key.form_identity";
            formId = formIdKeyValue;
        } else {
            if (!formIntent.hasExtra("ohos.extra.param.key.form_identity")) {
                // add default params if they are absent
                formIntent.putExtra("ohos.extra.param.key.form_identity", 0L);
            }
            if (!formIntent.hasExtra(AbilityFormUtils.PARAM_FORM_CUSTOMIZE_KEY)) {
                Bundle customIntent = new Bundle();
                formIntent.putExtra(AbilityFormUtils.PARAM_FORM_CUSTOMIZE_KEY, customIntent);
            }
            // FormIndexGenerator supplies the local index that tells this acquire apart from
            // another acquire of the same form.
            formId = FormIndexGenerator.nextIndex();
            idKey = "FORM_INDEX";
        }
        formIntent.putExtra(idKey, formId);
        // Besides returning false for bad fields, validateIntent throws FORM_DUPLICATE_ADDED when
        // the chosen id already has two acquires.
        if (!validateIntent(formIntent)) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "intent param is not correct");
        } else {
            Log.i(LABEL, FormLogMessage.builder("begin to acquire form bundleName is ")
                    .append(formIntent.getComponent().getPackageName()).append(", className is ")
                    .append(formIntent.getComponent().getClassName()).append(", formId is ")
                    .append(formIntent.getLongExtra("ohos.extra.param.key.form_identity", 0L)).append(", formIndex is ")
                    .append(formIntent.getLongExtra("FORM_INDEX", 0L)).toString());
            // send rpc to fms
            final Form form = sendAcquireFormReq(formIntent);
            // A null form means the reply flagged no form. Non-zero service statuses have already
            // come out of sendAcquireFormReq as FormException.
            if (form == null) {
                throw new FormException(FormError.INTERNAL_ERROR, "fms acquire form failed");
            } else {
                // Check and insert happen under one monitor, so two concurrent acquires of one id
                // cannot both pass. A returned index of 0 is rejected once any index is recorded
                // for the id. Otherwise the list may grow to two, for example [12] then [12, 13],
                // and a third attempt throws.
                synchronized (AbilityFormProxy.this) {
                    List<Long> formIndexList = acquiredFormIds.get(form.getId());
                    if (form.getFormIndex() == 0 && formIndexList != null && formIndexList.size() > 0) {
                        // acquire duplicate form is forbidden
                        Log.e(LABEL, "acquire form, form has already acquired");
                        throw new FormException(FormError.FORM_DUPLICATE_ADDED);
                    }

                    // maps of formIndex and idx are filled before rendering
                    // form view
                    if (formIndexList == null) {
                        formIndexList = new ArrayList<>();
                        acquiredFormIds.put(form.getId(), formIndexList);
                    }
                    if (formIndexList.size() >= 2) {
                        Log.e(LABEL, "acquire form, form has already acquired, do not support acquire thrice");
                        throw new FormException(FormError.FORM_DUPLICATE_ADDED);
                    }
                    formIndexList.add(form.getFormIndex());
                }
                // Recorded under LOCK here. handleAcquireResult saves it again after setting
                // form_identity to the id the service returned.
                synchronized (LOCK) {
                    saveFormIntent(form, formIntent);
                }
                // Building views and invoking the user callback both happen on the main looper,
                // which is where Android views must be created and touched.
                return MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        handleAcquireResult(formIntent, context, form, callback);
                    }
                });
            }
        }
    }

    /**
     * Main-thread half of acquireForm. It registers the callback, the context, a lifecycle
     * listener and an empty sized container for this form id and index, then renders through
     * handleFormMessage with code 0. Invalid arguments are only logged, so the callback never
     * hears about them.
     */
    private void handleAcquireResult(Intent intent, Context context, Form form, FormCallback callback) {
        if (intent == null || context == null || form == null || callback == null) {
            Log.e(LABEL, "handleAcquireResult, param is invalid");
            return;
        }
        synchronized (LOCK) {
            // The saved intent now carries the service's id. A reacquire after a restart therefore
            // asks for this same form, which reacquireForm verifies.
            intent.putExtra("ohos.extra.param.key.form_identity", form.getId());
            saveFormIntent(form, intent);
            Map<Long, FormCallback> innerCallbackMap = formCallbacks.get(form.getId());
            if (innerCallbackMap == null) {
                innerCallbackMap = new HashMap<Long, FormCallback>();
                formCallbacks.put(form.getId(), innerCallbackMap);
            }
            innerCallbackMap.put(form.getFormIndex(), callback);
            Map<Long, Context> contextMap = formContexts.get(form.getId());
            if (contextMap == null) {
                contextMap = new HashMap<Long, Context>();
                formContexts.put(form.getId(), contextMap);
            }
            contextMap.put(form.getFormIndex(), context);
            // Takes effect only for an Activity on API 29 or higher. Forms shown in other contexts
            // get no automatic cleanup on destroy and no batch enabling.
            registerActivityCallback(context);
            long formId = form.getId();
            Set<Long> formIds = contextFormIds.get(context);
            if (formIds == null) {
                formIds = new HashSet<Long>();
                contextFormIds.put(context, formIds);
            }
            formIds.add(formId);
            // Width and height default to WRAP_CONTENT. A container left at WRAP_CONTENT in both
            // dimensions takes the size of the first view that addViewToLayout puts in it.
            int widthPx = intent.getIntExtra(AbilityFormUtils.PARAM_FORM_WIDTH_KEY, LayoutParams.WRAP_CONTENT);
            int heightPx = intent.getIntExtra(AbilityFormUtils.PARAM_FORM_HEIGHT_KEY, LayoutParams.WRAP_CONTENT);
            FrameLayout layout = new FormContainer(context, form);
            layout.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
            // renderFormView compares the first element of the pair to decide between reapplying
            // and rebuilding. It holds -1 for an instant view, the remote layout id, or formType,
            // which the preview path inflates as a layout resource id.
            Pair<Integer, FrameLayout> formLayout;
            if (form.getInstantProvider() != null) {
                // js view, pass a constant
                formLayout = new Pair<Integer, FrameLayout>(-1, layout);
            } else if (form.getRemoteViews() != null) {
                formLayout = new Pair<Integer, FrameLayout>(form.getRemoteViews().getLayoutId(), layout);
            } else {
                formLayout = new Pair<Integer, FrameLayout>(form.formType, layout);
            }
            Map<Long, Pair<Integer, FrameLayout>> innerMapLayout = formLayouts.get(form.getId());
            if (innerMapLayout == null) {
                innerMapLayout = new HashMap<>();
                formLayouts.put(form.getId(), innerMapLayout);
            }
            innerMapLayout.put(form.getFormIndex(), formLayout);
        }
        // Called after LOCK is released; handleFormMessage takes LOCK again itself for the render.
        handleFormMessage(0, form, form.getFormIndex());
    }

    /**
     * Asks the service for a provider's state. The answer arrives later through
     * FormClientStub.onAcquiredState and goes to every callback registered for the same provider
     * string. Unlike acquireForm, this requires a form name and a positive dimension.
     */
    public void acquireFormState(Context context, Intent intent, FormCallback callback) throws FormException {
        if (context == null || intent == null || callback == null) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "passing in intent and callback must not be null");
        }
        if (recoverState == 2) {
            throw new FormException(FormError.FORM_IN_RECOVER);
        }
        final Intent formIntent = new Intent(intent);
        boolean validParam = true;
        ComponentName componentName = formIntent.getComponent();
        if (componentName == null) {
            validParam = false;
            Log.e(LABEL, "bundleName and abilityName is not set in intent");
        } else {
            String bundleName = componentName.getPackageName();
            String abilityName = componentName.getClassName();
            String moduleName = formIntent.getStringExtra(AbilityFormUtils.PARAM_MODULE_NAME_KEY);
            String formName = formIntent.getStringExtra(AbilityFormUtils.PARAM_FORM_NAME_KEY);
            if (isNullOrEmpty(bundleName) || isNullOrEmpty(abilityName) || isNullOrEmpty(moduleName)
                || isNullOrEmpty(formName)) {
                validParam = false;
                Log.e(LABEL, "bundleName or abilityName or moduleName or formName is not set in intent");
            } else if (formIntent.getIntExtra(AbilityFormUtils.PARAM_FORM_DIMENSION_KEY, 0) <= 0) {
                validParam = false;
                Log.e(LABEL, "dimension should not be zero or negative in intent");
            }
        }
        if (!validParam) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "intent param is not correct");
        }
        Log.i(LABEL, FormLogMessage.builder("acquireFormState start, bundleName is ").
                append(formIntent.getComponent().getPackageName()).append(", className is ").
                append(formIntent.getComponent().getClassName()).append(", formName is ").
                append(intent.getStringExtra(AbilityFormUtils.PARAM_FORM_NAME_KEY)).toString());
        // The key is built from the caller's intent. formIntent is a copy of it, so both hold the
        // same component and extras.
        String provider = getProviderStr(intent);
        synchronized (AbilityFormProxy.this) {
            // If any context already waits on this provider, the new callback joins that wait and
            // no second request is sent; the pending reply reaches it too.
            if (isProviderAcquiring(provider)) {
                // same provider is acquiring, just put callback into map then
                // return
                Log.e(LABEL, "form has already call acquireFormState, just add formCallback");
                addStateCallback(context, formIntent, provider, callback);
                return;
            }
        }
        // The callback is stored before the request goes out, so an early state reply finds it. A
        // failed send removes it again.
        addStateCallback(context, formIntent, provider, callback);
        try {
            sendAcquireFormStateReq(formIntent);
        } catch (FormException ex) {
            removeStateCallback(context, provider, callback);
            throw ex;
        }
    }

    /**
     * Asks the service to push fresh data for a form, which arrives later through
     * FormClientStub.onUpdate. For a temporary form lost in a service restart, it returns false
     * without sending a request. Parcel order: interface token, id, presence flag 1, want, client
     * binder. The reply starts with a status, and 0 means success.
     */
    public boolean requestForm(long formId, Intent want) throws FormException {
        if (formId <= 0 || want == null) {
            Log.e(LABEL, "requestForm, request form or intent is invalid");
            throw new FormException(FormError.INPUT_PARAM_INVALID, "request form or intent is invalid");
        }
        synchronized (LOCK) {
            if (tempFormIds.contains(formId)) {
                Log.e(LABEL, "fms restarted, can not request temp form");
                return false;
            }
        }
        if (recoverState == 2) {
            throw new FormException(FormError.FORM_IN_RECOVER);
        }
        IBinder fmsProxy = getFmsProxy();
        if (fmsProxy == null) {
            Log.e(LABEL, "requestForm, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // parcel form id, want intent and callback
            data.writeInterfaceToken("OHOS.AppExecFwk.IFormMgr");
            data.writeLong(formId);
            InnerWant innerWant = new InnerWant(want);
            data.writeInt(1);
            innerWant.writeToParcel(data, 0);
            data.writeStrongBinder(getFormClientStub().asBinder());
            fmsProxy.transact(7, data, reply, 0);
            int result = reply.readInt();
            if (result != 0) {
                FormError fmsError = toFormError(result);
                Log.e(LABEL, "request form error, error code " + fmsError);
                throw new FormException(fmsError);
            }
        } catch (RemoteException ex) {
            // exception occurs in rpc communication
            Log.e(LABEL, "requestForm, form request transact occurs exception:" + ex.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR, "form request transact occurs exception:"
                    + ex.getMessage());
        } finally {
            // Both parcels come from a pool and are recycled on every path, including a thrown
            // FormException.
            data.recycle();
            reply.recycle();
        }
        return true;
    }

    /**
     * Removes every local trace of a form: indexes, layouts, views, callbacks, contexts, update
     * flag, intents, temporary mark and instant provider. Callers hold LOCK. Matching compares
     * only the low 32 bits, so 5 finds a stored 0x100000005L. An id with no match does nothing.
     */
    private void removeFormCache(long normalizeFormId) {
        // find the stored form id whose lower 32 bits match
        long formId = -1;
        for (Long record : formIntents.keySet()) {
            if ((record & 0xffffffffL) == (normalizeFormId & 0xffffffffL)) {
                formId = record;
                break;
            }
        }
        if (formId == -1) {
            return;
        }
        // acquiredFormIds has its own monitor, taken here inside LOCK.
        synchronized (AbilityFormProxy.this) {
            acquiredFormIds.remove(formId);
        }
        Map<Long, Context> contextMap = formContexts.get(formId);
        if (contextMap != null && contextMap.size() > 0) {
            // A context whose last form is gone, and which waits on no state request, loses its
            // lifecycle listener.
            for (Context context : contextMap.values()) {
                Set<Long> set = contextFormIds.get(context);
                if (set != null) {
                    set.remove(formId);
                    if (set.isEmpty()) {
                        contextFormIds.remove(context);
                    }
                }
                if (!contextFormIds.containsKey(context) && !contextProviders.containsKey(context)) {
                    unregisterActivityCallback(context);
                }
            }
        }
        formLayouts.remove(formId);
        formViews.remove(formId);
        formCallbacks.remove(formId);
        if (contextMap != null) {
            contextMap.remove(formId);
        }
        formContexts.remove(formId);
        formUpdateEnabled.remove(formId);
        formIntents.remove(formId);
        tempFormIds.remove(formId);

        // For an instant form, destroy is called on its provider before the entry is removed;
        // other form types have nothing extra to release.
        InstantProvider instantProvider = instantProviders.get(formId);
        if (instantProvider != null) {
            instantProvider.destroy();
            instantProviders.remove(formId);
        }
    }

    /**
     * Called straight from the client stub, not posted, when an update carries error code 1. Every
     * callback of that form id, for all indexes, gets onAcquired with code 3, and no view is
     * rendered.
     */
    private void processCallbackError(Form form) {
        if (form == null) {
            Log.e(LABEL, "processCallbackError, form is empty.");
            return;
        }
        Map<Long, FormCallback> innerCallbackMap = formCallbacks.get(form.getId());
        if (innerCallbackMap == null || innerCallbackMap.size() == 0) {
            return;
        }
        Log.i(LABEL, FormLogMessage.builder("processCallbackError form id: ").append(form.getId()).toString());
        for (FormCallback callback : innerCallbackMap.values()) {
            if (callback == null) {
                continue;
            }
            callback.onAcquired(3, form);
        }
    }

    /**
     * Private, so INSTANCE is the only proxy.
     */
    private AbilityFormProxy() {
    }

    /**
     * Resends every pending acquireFormState request after reconnecting. It works from a merged
     * copy made by getAllContextIntents, so providers added or answered meanwhile are not seen. A
     * transport failure stops the pass. Any other failure sends that provider's waiters UNKNOWN
     * through processFormState, which also clears the provider's pending entries.
     */
    private void reacquireFormStates() {
        Map<String, Intent> formStateWants = getAllContextIntents();
        List<String> provideNames;
        synchronized (LOCK) {
            provideNames = new ArrayList<String>(formStateWants.keySet());
        }
        String provider;
        Iterator<String> itor = provideNames.iterator();

        while (itor.hasNext()) {
            provider = itor.next();
            Intent stateIntent = null;
            try {
                synchronized (LOCK) {
                    stateIntent = formStateWants.get(provider);
                    if (stateIntent == null) {
                        // provider is already deleted
                        String msg = "provider " + provider + " is already deleted when recover";
                        continue;
                    }
                }
                sendAcquireFormStateReq(stateIntent);
            } catch (FormException ex) {
                Log.e(LABEL, "reacquire form state " + provider + " exception: " + ex.getMessage());
                if (ex.getErrorCode() == FormError.FMS_RPC_ERROR
                        || ex.getErrorCode() == FormError.SEND_FMS_MSG_ERROR) {
                    // rpc failed, return immediately
                    return;
                }
                // notify current provider to unknown but keep it alive
                processFormState(stateIntent, FormState.UNKNOWN.getValue(), provider);
            }
        }
    }

    /**
     * Sends a fresh acquire for every stored form id and index after reconnecting; reacquireForm
     * posts the re-render. Temporary forms are not resent but recorded in tempFormIds. A transport
     * failure ends the whole pass. Any other failure tells that index's callback code 4, and a
     * missing callback also ends the pass.
     */
    private void reacquireForms() {
        List<Long> formIdList;
        synchronized (LOCK) {
            formIdList = new ArrayList<Long>(formIntents.keySet());
        }
        Iterator<Long> formIdItor = formIdList.iterator();
        long formId;
        while (formIdItor.hasNext()) {
            formId = formIdItor.next();
            Map<Long, Intent> formSeqMap = formIntents.get(formId);
            if (formSeqMap == null) {
                continue;
            }
            for (long idx : formSeqMap.keySet()) {
                try {
                    Context context;
                    Intent intent;
                    synchronized (LOCK) {
                        Map<Long, Context> contextMap = formContexts.get(formId);
                        intent = formSeqMap.get(idx);
                        if (contextMap == null) {
                            continue;
                        }
                        context = contextMap.get(idx);
                        if (context == null || intent == null) {
                            continue;
                        }
                        if (intent.getBooleanExtra(AbilityFormUtils.PARAM_FORM_TEMORARY_KEY, false)) {
                            // temporary forms are lost after fms restart, they are not reacquired
                            tempFormIds.add(formId);
                            continue;
                        }
                    }
                    reacquireForm(formId, context, intent, idx);
                } catch (FormException ex) {
                    Log.e(LABEL, "reacquire form " + formId + " exception: " + ex.getMessage());
                    if (ex.getErrorCode() == FormError.FMS_RPC_ERROR
                            || ex.getErrorCode() == FormError.SEND_FMS_MSG_ERROR) {
                        // rpc failed, return immediately
                        return;
                    }
                    synchronized (LOCK) {
                        Map<Long, FormCallback> innerCallbackMap = formCallbacks.get(formId);
                        FormCallback callback = innerCallbackMap != null ? innerCallbackMap.get(idx) : null;
                        if (callback == null) {
                            Log.e(LABEL, "notify failed, lack of callback for form " + formId);
                            return;
                        }
                        Log.i(LABEL, "notify restore failed event to user for " + formId);
                        callback.onAcquired(4, new Form(formId));
                    }
                }
            }
        }
    }

    /**
     * Polls up to 30 times, sleeping 1 s before each try, so giving up takes about 30 s. Both the
     * bundle manager and the form manager must be found. getFmsProxy also links the death
     * recipient to the new binder. An interrupt only cuts that one sleep short, and polling
     * continues.
     */
    private boolean reconnectServices() {
        int time = 0;
        while (time < 30) {
            // try 30 times with 1s interval
            time++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Log.e(LABEL, FormLogMessage.builder("reconnect, InterruptedException exception ").
                        append(ex.getMessage()).toString());
            }
            if (RemoteServiceLocator.getBmsProxy() == null) {
                Log.w(LABEL, "get bms proxy fail, try again");
            } else if (getFmsProxy() == null) {
                Log.w(LABEL, "get fms proxy fail, try again");
            } else {
                Log.i(LABEL, "get bms and fms proxy success");
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the caller's form ids with transaction 12 and returns the int that follows a zero
     * status in the reply. Parcel order: token, count, each id, client binder. An empty list still
     * sends a request with count 0.
     */
    public int checkAndDeleteInvalidForms(List<Long> persistedFormList) throws FormException {
        if (persistedFormList == null) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "checkAndDeleteInvalidForms, "
                    + "request persistedIds is null");
        }
        IBinder fmsProxy = getFmsProxy();
        if (fmsProxy == null) {
            Log.e(LABEL, "checkAndDeleteInvalidForms, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("OHOS.AppExecFwk.IFormMgr");
            data.writeInt(persistedFormList.size());
            for (Long formId : persistedFormList) {
                data.writeLong(formId);
            }
            data.writeStrongBinder(getFormClientStub().asBinder());
            fmsProxy.transact(12, data, reply, 0);
            int result = reply.readInt();
            if (result != 0) {
                FormError fmsError = toFormError(result);
                Log.e(LABEL, "checkAndDeleteInvalidForms error: " + fmsError);
                throw new FormException(fmsError);
            }
            return reply.readInt();
        } catch (RemoteException ex) {
            // exception occurs in rpc communication
            Log.e(LABEL, "checkAndDeleteInvalidForms transact occurs exception:" + ex.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                    "checkAndDeleteInvalidForms transact occurs exception:" + ex.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Bundle manager query by bundle name, with the reply parsed by readFormInfos. A non-zero
     * status other than the permission case gives an empty list rather than an exception, so empty
     * can mean either no forms or a failed query.
     */
    public List<FormInfo> getFormsByApp(String bundleName) throws FormException {
        List<FormInfo> forms = new ArrayList<>(0);

        IBinder bmsProxy = BundleManagerLocator.getBinder();
        if (bmsProxy == null) {
            Log.e(LABEL, "getBmsProxy return null");
            throw new FormException(FormError.BMS_RPC_ERROR);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("OHOS.AppExecFwk.IBundleMgr");
            data.writeString(bundleName);
            bmsProxy.transact(52, data, reply, 0);

            readFormInfos(reply, forms);
        } catch (RemoteException ex) {
            // exception occurs in rpc communication
            Log.e(LABEL, "get forms by app occurs exception:" + ex.getMessage());
            throw new FormException(FormError.SEND_BMS_MSG_ERROR,
                    "get forms transact occurs exception:" + ex.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
        return forms;
    }

    /**
     * Same as getFormsByApp, with the module name written after the bundle name and a different
     * transaction code.
     */
    public List<FormInfo> getFormsByModule(String bundleName, String moduleName) throws FormException {
        List<FormInfo> forms = new ArrayList<>(0);

        IBinder bmsProxy = BundleManagerLocator.getBinder();
        if (bmsProxy == null) {
            Log.e(LABEL, "getBmsProxy return null");
            throw new FormException(FormError.BMS_RPC_ERROR);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("OHOS.AppExecFwk.IBundleMgr");
            data.writeString(bundleName);
            data.writeString(moduleName);
            bmsProxy.transact(53, data, reply, 0);

            readFormInfos(reply, forms);
        } catch (RemoteException ex) {
            // exception occurs in rpc communication
            Log.e(LABEL, "get forms by module occurs exception:" + ex.getMessage());
            throw new FormException(FormError.SEND_BMS_MSG_ERROR,
                    "get forms transact occurs exception:" + ex.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
        return forms;
    }

    /**
     * Only checks that both services can be looked up. Unlike getFmsProxy, it neither caches the
     * binder nor links the death recipient.
     */
    public boolean isServiceReady() {
        if (RemoteServiceLocator.getBmsProxy() == null) {
            Log.w(LABEL, "bms not ready");
            return false;
        }
        if (RemoteServiceLocator.getFmsProxy() == null) {
            Log.w(LABEL, "fms not ready");
            return false;
        }
        return true;
    }

    /**
     * Converts a temporary form on the service side. On success, the saved intents lose the
     * temporary flag, so reacquireForms will resend them after a restart instead of marking them
     * lost. A temporary form already lost in a restart returns false.
     */
    public boolean castTempForm(long formId) throws FormException {
        Log.i(LABEL, "begin to cast temp form");
        if (formId <= 0) {
            Log.e(LABEL, "castTempForm, form id is invalid");
            throw new FormException(FormError.INPUT_PARAM_INVALID, "castTempForm, form id is invalid");
        }
        if (recoverState == 2) {
            throw new FormException(FormError.FORM_IN_RECOVER);
        }
        synchronized (LOCK) {
            if (tempFormIds.contains(formId)) {
                Log.e(LABEL, "fms restarted, can not find temp form");
                return false;
            }
        }
        IBinder fmsProxy = getFmsProxy();
        if (fmsProxy == null) {
            Log.e(LABEL, "get fms binder failed");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // parcel form id and callback
            data.writeInterfaceToken("OHOS.AppExecFwk.IFormMgr");
            data.writeLong(formId);
            data.writeStrongBinder(getFormClientStub().asBinder());
            fmsProxy.transact(10, data, reply, 0);
            int result = reply.readInt();
            if (result != 0) {
                FormError fmsError = toFormError(result);
                Log.e(LABEL, "cast temp form error, error code " + fmsError);
                throw new FormException(fmsError);
            }
            // Reached only after a zero status. If no intent was saved for this id, there is
            // nothing to update locally.
            synchronized (LOCK) {
                Map<Long, Intent> formSeqMap = formIntents.get(formId);
                if (formSeqMap == null || formSeqMap.isEmpty()) {
                    return true;
                }
                for (Intent intent : formSeqMap.values()) {
                    intent.putExtra(AbilityFormUtils.PARAM_FORM_TEMORARY_KEY, false);
                }
            }
        } catch (RemoteException ex) {
            Log.e(LABEL, "cast temp form transact occurs exception:" + ex.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR, "cast temp form occurs error " + ex.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
        return true;
    }

    /**
     * Visibility goes through deleteFormWithCode with code 9 for visible and 8 for invisible. It
     * therefore shares that method's recovery check, its temporary-form handling and its local
     * cache removal on success.
     */
    public boolean setFormVisible(long formId, boolean isVisible) throws FormException {
        if (formId <= 0) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "passing in form id can't be negative");
        }
        int code = 9;
        if (!isVisible) {
            code = 8;
        }
        return deleteFormWithCode(formId, code);
    }

    /**
     * Reports a visibility event for 1 to 32 forms in one request, with eventType forwarded
     * unchanged. Unlike most requests, it checks neither recoverState nor tempFormIds.
     */
    public boolean notifyFormsVisibility(List<Long> formIds, int eventType) throws FormException {
        Log.i(LABEL, "notifyWhetherVisibleForm come from aar, eventType is " + eventType);
        if (formIds == null || formIds.isEmpty() ||
            formIds.size() > 32) {
            Log.e(LABEL, FormLogMessage.builder("notifyWhetherVisibleForm param error, formIds size:")
                .append(formIds != null ? formIds.size() : 0).toString());
            throw new FormException(FormError.INPUT_PARAM_INVALID,
                "notifyWhetherVisibleForm, formIds is empty or exceed 32");
        }
        IBinder fmsProxy = getFmsProxy();
        if (fmsProxy == null) {
            Log.e(LABEL, "notifyWhetherVisibleForm, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("OHOS.AppExecFwk.IFormMgr");
            data.writeInt(eventType);
            data.writeInt(formIds.size());
            for (Long formId : formIds) {
                data.writeLong(formId);
            }
            data.writeStrongBinder(getFormClientStub().asBinder());
            fmsProxy.transact(11, data, reply, 0);
            int result = reply.readInt();
            if (result != 0) {
                Log.e(LABEL, "lifecycleUpdate, form lifecycle update error, code " + result);
                FormError fmsError = toFormError(result);
                throw new FormException(fmsError);
            }
        } catch (RemoteException ex) {
            Log.e(LABEL, "notifyWhetherVisibleForm transact occurs exception:" + ex.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                "notifyWhetherVisibleForm occurs exception:" + ex.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
        return true;
    }

    /**
     * Lists every form the bundle manager knows. Parsing and empty-on-failure behaviour are the
     * same as getFormsByApp.
     */
    public List<FormInfo> getAllForms() throws FormException {
        List<FormInfo> allForms = new ArrayList<>(0);

        IBinder bmsProxy = BundleManagerLocator.getBinder();
        if (bmsProxy == null) {
            Log.e(LABEL, "getBmsProxy return null");
            throw new FormException(FormError.BMS_RPC_ERROR);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("OHOS.AppExecFwk.IBundleMgr");
            bmsProxy.transact(51, data, reply, 0);

            readFormInfos(reply, allForms);
        } catch (RemoteException ex) {
            // exception occurs in rpc communication
            Log.e(LABEL, "get all forms transact occurs exception:" + ex.getMessage());
            throw new FormException(FormError.SEND_BMS_MSG_ERROR, "get forms transact occurs exception:"
                    + ex.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }

        return allForms;
    }

    /**
     * Deletes through deleteFormWithCode with code 3. Ids of 0 or below are rejected before any
     * request is made.
     */
    public boolean deleteForm(long formId) throws FormException {
        if (formId <= 0) { // form id can't be negative
            throw new FormException(FormError.INPUT_PARAM_INVALID, "passing in form id can't be negative");
        }
        int code = 3;
        return deleteFormWithCode(formId, code);
    }

    /**
     * Removes lost temporary ids from the caller's list in place, so the list must be mutable.
     * Each remaining id is recorded as false before the request. Activity lifecycle batching then
     * leaves it alone, even if the request itself fails.
     */
    public boolean disableFormUpdate(List<Long> formList) throws FormException {
        Log.i(LABEL, "disableFormUpdate come from aar");
        if (formList == null || formList.isEmpty()) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "disableFormUpdate, request form list is empty");
        }
        synchronized (LOCK) {
            formList.removeAll(tempFormIds);
            if (formList.isEmpty()) {
                throw new FormException(FormError.INPUT_PARAM_INVALID, "disableFormUpdate, request form list is "
                        + "emptyafter clean the lost temp forms by fms restart");
            }
            for (long id : formList) {
                formUpdateEnabled.put(id, false);
            }
        }
        return lifecycleUpdate(formList, 6);
    }

    /**
     * Same as setFormVisible(formId, false), which sends code 8.
     */
    public boolean setFormInvisible(long formId) throws FormException {
        return setFormVisible(formId, false);
    }

    /**
     * Mirror of disableFormUpdate: it strips lost temporary ids, records true for each remaining
     * id and sends code 5, the same code the activity resume batch uses.
     */
    public boolean enableFormUpdate(List<Long> formList) throws FormException {
        Log.i(LABEL, "enableFormUpdate come from aar");
        if (formList == null || formList.isEmpty()) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "enableFormUpdate, request form list is empty");
        }
        synchronized (LOCK) {
            formList.removeAll(tempFormIds);
            if (formList.isEmpty()) {
                throw new FormException(FormError.INPUT_PARAM_INVALID, "enableFormUpdate, request form list is "
                        + "emptyafter clean the lost temp forms by fms restart");
            }
            for (Long formId : formList) {
                formUpdateEnabled.put(formId, true);
            }
        }
        return lifecycleUpdate(formList, 5);
    }

    /**
     * If the container is WRAP_CONTENT in both dimensions, it takes the child's width and height;
     * either way, the child fills the container. A 300x200 child makes a WRAP_CONTENT container
     * 300x200, while a container set to 400x400 stays 400x400. The child must already have layout
     * params.
     */
    private void addViewToLayout(View view, FrameLayout layout) {
        LayoutParams formParams = layout.getLayoutParams();
        if (formParams.width == LayoutParams.WRAP_CONTENT && formParams.height == LayoutParams.WRAP_CONTENT) {
            formParams.width = view.getLayoutParams().width;
            formParams.height = view.getLayoutParams().height;
            layout.setLayoutParams(formParams);
        }
        layout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Checks an acquire intent before it is sent. It returns false for bad fields but throws
     * FORM_DUPLICATE_ADDED when the form id already has two acquires.
     */
    private boolean validateIntent(Intent intent) throws FormException {
        boolean validParam = true;
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            validParam = false;
            Log.e(LABEL, "bundleName and abilityName is not set in intent");
        } else {
            String bundleName = componentName.getPackageName();
            String abilityName = componentName.getClassName();
            String moduleName = intent.getStringExtra(AbilityFormUtils.PARAM_MODULE_NAME_KEY);
            if (isNullOrEmpty(bundleName) || isNullOrEmpty(abilityName) || isNullOrEmpty(moduleName)) {
                validParam = false;
                Log.e(LABEL, "bundleName or abilityName or moduleName is not set in intent");
            } else {
                // A negative form_identity such as -1 is rejected. An id of 0 is the value the
                // temporary-form check below treats as selecting no form.
                long formId = intent.getLongExtra("ohos.extra.param.key.form_identity", -1L);
                if (formId < 0) {
                    validParam = false;
                    Log.e(LABEL, "form id should not be negative in intent");
                } else {
                    synchronized (AbilityFormProxy.this) {
                        List<Long> forms = acquiredFormIds.get(formId);
                        if (forms != null && forms.size() >= 2) {
                            Log.e(LABEL, "form has already acquired, do not support acquire thrice");
                            throw new FormException(FormError.FORM_DUPLICATE_ADDED);
                        }
                    }
                    // A missing dimension defaults to 1 and passes; 0 or a negative value fails.
                    int dimension = intent.getIntExtra(AbilityFormUtils.PARAM_FORM_DIMENSION_KEY, 1);
                    if (dimension < 1) {
                        validParam = false;
                        Log.e(LABEL, "dimension should not be zero or negative in intent");
                    } else {
                        int widthPx = intent.getIntExtra(AbilityFormUtils.PARAM_FORM_WIDTH_KEY,
                                LayoutParams.WRAP_CONTENT);
                        int heightPx = intent.getIntExtra(AbilityFormUtils.PARAM_FORM_HEIGHT_KEY,
                                LayoutParams.WRAP_CONTENT);
                        // WRAP_CONTENT (-2) is the lowest value allowed, so MATCH_PARENT (-1) and
                        // pixel sizes pass while -3 fails.
                        if (widthPx < LayoutParams.WRAP_CONTENT || heightPx < LayoutParams.WRAP_CONTENT) {
                            validParam = false;
                            Log.e(LABEL, "width or height is not set correctly in intent");
                        } else {
                            // a temporary form can not select a form id
                            boolean isTemporary = intent.getBooleanExtra(AbilityFormUtils.PARAM_FORM_TEMORARY_KEY,
                                    false);
                            if (isTemporary && formId != 0) {
                                validParam = false;
                                Log.e(LABEL, "can not select form id when acquire temporary form");
                            }
                        }
                    }
                }
            }
        }
        return validParam;
    }

    /**
     * Shared by deleteForm and setFormVisible. It sends the id and client binder with the given
     * transaction code and, on success, removes the form's local cache. A temporary form lost in a
     * restart only has its cache removed. FORM_NOT_SELF_OWNED also counts as success: the cache is
     * removed and the caller sees true.
     */
    private boolean deleteFormWithCode(long formId, int deleteCode) throws FormException {
        Log.i(LABEL, "begin to delete form " + formId);
        if (recoverState == 2) {
            throw new FormException(FormError.FORM_IN_RECOVER);
        }
        synchronized (LOCK) {
            if (tempFormIds.contains(formId)) {
                Log.i(LABEL, "fms restarted, do not need to delete temp form ");
                removeFormCache(formId);
                return true;
            }
        }
        IBinder fmsProxy = getFmsProxy();
        if (fmsProxy == null) {
            Log.e(LABEL, "get fms binder failed");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // parcel form id and callback
            data.writeInterfaceToken("OHOS.AppExecFwk.IFormMgr");
            data.writeLong(formId);
            data.writeStrongBinder(getFormClientStub().asBinder());
            fmsProxy.transact(deleteCode, data, reply, 0);
            int result = reply.readInt();
            if (result != 0) {
                FormError error = toFormError(result);
                if (error == FormError.FORM_NOT_SELF_OWNED) {
                    Log.e(LABEL, "FORM_NOT_SELF_OWNED, delete cache");
                    synchronized (LOCK) {
                        removeFormCache(formId);
                    }
                    return true;
                }
                Log.e(LABEL, "delete form error, error code " + error);
                throw new FormException(error);
            }
            synchronized (LOCK) {
                removeFormCache(formId);
            }
        } catch (RemoteException ex) {
            Log.e(LABEL, "delete form transact occurs exception:" + ex.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                    "delete form occurs error " + ex.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
        return true;
    }

    /**
     * Opens the form's ability through FormAbilityStarter, then reports the click. The form id
     * goes in twice: as a truncated int under PARAM_FORM_ID_KEY and as a long under form_identity.
     * Null arguments are only logged.
     */
    private void startFullPage(Context context, Form form) throws FormException {
        if (context == null || form == null) {
            Log.e(LABEL, "start Full page context or form is null");
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(form.getBundleName(), form.getAbilityName()));
        // The int cast keeps only the low 32 bits; removeFormCache matches ids on those same bits.
        intent.putExtra(AbilityFormUtils.PARAM_FORM_ID_KEY, (int) form.getId());
        intent.putExtra("ohos.extra.param.key.form_identity", form.getId());

        ActivityOptions activityOption = null;
        // When the form has an animation, it supplies the ActivityOptions for the launch;
        // otherwise the launch uses none.
        if (form.getAnimation() != null) {
            activityOption = form.getAnimation().onGetAnimation();
        }
        FormAbilityStarter.getInstance().startAbility(context, intent, activityOption);
        FormClickReporter.report(form);
    }

    /**
     * Renders or refreshes the view for the form's current index inside the layout and records it
     * in formViews. Callers hold LOCK on the main thread. Return values: 0 is success; 1 means no
     * instant or preview view was produced; 2 means remote views could not be applied; 3 means
     * reapplying to the existing view failed.
     */
    private int renderFormView(Context context, Form form, FrameLayout layout, int layoutId) {
        Map<Long, View> formSeqMap = formViews.get(form.getId());
        View currentView = null;
        if (formSeqMap != null) {
            currentView = formSeqMap.get(form.getFormIndex());
        }
        InstantProvider instantProvider = form.getInstantProvider();
        if (instantProvider != null) {
            // quick form, use component view
            if (instantProvider.hasUpgrade()) {
                // bundle updated, replace the view
                int upgradeResult = 1;
                View ret = null;
                Log.i(LABEL, "upgradeJsView");
                // On success, the old children are replaced by the upgraded view. On failure, the
                // layout keeps its old content, but the new provider is still installed below and
                // 1 is returned.
                ret = instantProvider.upgrade(context, resolveBundleName(form));
                if (ret != null) {
                    instantProvider.update();
                    layout.removeAllViews();
                    layout.addView(ret);
                    formSeqMap = formViews.get(form.getId());
                    if (formSeqMap == null) {
                        formSeqMap = new HashMap<Long, View>();
                        formViews.put(form.getId(), formSeqMap);
                    }
                    formSeqMap.put(form.getFormIndex(), ret);
                    upgradeResult = 0;
                }
                // The new provider takes over the old one's user form, and the old provider is
                // destroyed, so each form id keeps a single live provider.
                InstantProvider oldProvider = instantProviders.get(form.getId());
                if (oldProvider != null) {
                    instantProvider.setUserForm(oldProvider.getUserForm());
                    oldProvider.destroy();
                }
                instantProvider.setEventHandler(context, form);
                instantProviders.put(form.getId(), instantProvider);
                return upgradeResult;
            } else if (currentView == null) {
                LayoutParams formParams = layout.getLayoutParams();
                instantProvider.setFormSize(formParams.width, formParams.height);
                View previewView = instantProvider.getInstantView(context, resolveBundleName(form));
                if (previewView == null) {
                    return 1;
                }
                Log.i(LABEL, FormLogMessage.builder("addJsPreviewView, generate view of form ").
                        append(form.getId()).toString());
                instantProviders.put(form.getId(), instantProvider);
                layout.addView(previewView);
                formSeqMap = formViews.get(form.getId());
                if (formSeqMap == null) {
                    formSeqMap = new HashMap<Long, View>();
                    formViews.put(form.getId(), formSeqMap);
                }
                formSeqMap.put(form.getFormIndex(), previewView);
            } else {
                // Later updates reuse the existing view; the provider is only pointed at it and
                // updated.
                instantProvider.setView(currentView);
                instantProvider.update();
            }
        } else {
            if (form.remoteViews != null) {
                // native view
                if (currentView == null) {
                    // create view if not created before
                    Log.i(LABEL, "addCachedFormView, view not generated, apply one");
                    View newView = null;
                    try {
                        // Any exception from apply is caught here, so a bad remote view returns 2
                        // instead of failing on the main thread.
                        newView = form.getRemoteViews().apply(context, layout);
                    } catch (Exception ex) {
                        Log.e(LABEL, FormLogMessage.builder("addCachedFormView, remote view apply failed: ").
                                append(ex.getMessage()).toString());
                    }
                    if (newView != null) {
                        addViewToLayout(newView, layout);
                        formSeqMap = formViews.get(form.getId());
                        if (formSeqMap == null) {
                            formSeqMap = new HashMap<Long, View>();
                            formViews.put(form.getId(), formSeqMap);
                        }
                        formSeqMap.put(form.getFormIndex(), newView);
                        return 0;
                    } else {
                        return 2;
                    }
                } else if (layoutId == form.remoteViews.getLayoutId()) {
                    // if updated remote view use the same layout as the
                    // previous, do not add to layout, just reapply it
                    Log.i(LABEL, FormLogMessage.builder("reapplyView, view existed, reapply remote view for ").
                            append(form.toString()).toString());
                    try {
                        form.getRemoteViews().reapply(context, currentView);
                        return 0;
                    } catch (Exception e) {
                        Log.e(LABEL, FormLogMessage.builder("reapplyView, reapply failed ").
                                append(e.getMessage()).toString());
                        return 3;
                    }
                } else {
                    // The layout id has changed. A new view is applied, and only if that works is
                    // the old one removed, the container resized to the new view, and the stored
                    // layout id updated so the next update can reapply. Only inflation and
                    // missing-resource errors are caught here.
                    Log.i(LABEL, FormLogMessage.builder("layout id changed, generate new view of form ").
                            append(form.getId()).toString());
                    View newView = null;
                    try {
                        newView = form.getRemoteViews().apply(context, layout);
                    } catch (InflateException | Resources.NotFoundException e) {
                        Log.e(LABEL, FormLogMessage.builder("addNewLayoutView, remote view apply failed: ").
                                append(e.getMessage()).toString());
                    }
                    if (newView != null) {
                        layout.removeView(currentView);
                        LayoutParams formParams = layout.getLayoutParams();
                        formParams.width = newView.getLayoutParams().width;
                        formParams.height = newView.getLayoutParams().height;
                        layout.setLayoutParams(formParams);
                        layout.addView(newView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        Pair<Integer, FrameLayout> formLayout = new Pair<Integer, FrameLayout>(
                                form.remoteViews.getLayoutId(), layout);
                        Map<Long, Pair<Integer, FrameLayout>> layoutSeqMap = formLayouts.get(form.getId());
                        if (layoutSeqMap == null) {
                            layoutSeqMap = new HashMap<>();
                            formLayouts.put(form.getId(), layoutSeqMap);
                        }
                        layoutSeqMap.put(form.getFormIndex(), formLayout);
                        formSeqMap = formViews.get(form.getId());
                        if (formSeqMap == null) {
                            formSeqMap = new HashMap<Long, View>();
                            formViews.put(form.getId(), formSeqMap);
                        }
                        formSeqMap.put(form.getFormIndex(), newView);
                    } else {
                        return 2;
                    }
                }
            } else {
                // There is neither an instant provider nor remote views, so a preview is inflated
                // from the provider's package, using formType as the layout resource id.
                View previewView = null;
                Log.i(LABEL, FormLogMessage.builder("addPreviewView, generate view of form ").
                        append(form.getId()).toString());
                // Same bundle choice as resolveBundleName: the bundle name when non-empty and
                // equal to the original, otherwise the original.
                previewView = inflatePreviewView(context, !TextUtils.isEmpty(form.getBundleName()) &&
                        form.getBundleName().equals(form.getOriginalBundleName()) ?
                        form.getBundleName() : form.getOriginalBundleName(), form.formType, layout);
                if (previewView != null) {
                    addViewToLayout(previewView, layout);
                    formSeqMap = formViews.get(form.getId());
                    if (formSeqMap == null) {
                        formSeqMap = new HashMap<Long, View>();
                        formViews.put(form.getId(), formSeqMap);
                    }
                    formSeqMap.put(form.getFormIndex(), previewView);
                } else {
                    return 1;
                }
            }
        }
        // Reached after a successful preview, a rebuilt layout, or an instant first render or
        // reuse.
        return 0;
    }

    /**
     * Builds the key that groups state requests. Package com.example, class Main, module entry,
     * form widget and dimension 2 give com.example::Main::entry::widget::2. Missing string extras
     * appear as null and a missing dimension as 0. With no component, the key is the empty string.
     */
    private String getProviderStr(Intent intent) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            Log.e(LABEL, "getProviderStr componentName is not set in intent");
            return "";
        }
        // provider string: bundleName::className::moduleName::formName::dimension
        StringBuffer sb = new StringBuffer();
        sb.append(componentName.getPackageName()).append("::").append(componentName.getClassName()).append("::")
                .append(intent.getStringExtra(AbilityFormUtils.PARAM_MODULE_NAME_KEY)).append("::")
                .append(intent.getStringExtra(AbilityFormUtils.PARAM_FORM_NAME_KEY)).append("::")
                .append(intent.getIntExtra(AbilityFormUtils.PARAM_FORM_DIMENSION_KEY, 0));
        return sb.toString();
    }

    /**
     * Registers one ContextLifecycleCallbacks per Activity.
     * Activity.registerActivityLifecycleCallbacks exists only from API 29, so earlier versions and
     * non-activity contexts are skipped. Callers hold LOCK.
     */
    private void registerActivityCallback(Context context) {
        if (!(context instanceof Activity)) {
            Log.i(LABEL, "registerActivityCallback context should be activity type");
            return;
        }
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        ContextLifecycleCallbacks callbacks = activityCallbacks.get(activity);
        if (callbacks == null) {
            callbacks = new ContextLifecycleCallbacks(activity);
            activity.registerActivityLifecycleCallbacks(callbacks);
            activityCallbacks.put(activity, callbacks);
        }
    }

    /**
     * Reverse of registerActivityCallback. It is called once a context has neither forms nor
     * pending state requests left.
     */
    private void unregisterActivityCallback(Context context) {
        if (!(context instanceof Activity)) {
            Log.i(LABEL, "unregisterActivityCallback context should be activity type");
            return;
        }
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        ContextLifecycleCallbacks callbacks = activityCallbacks.get(activity);
        if (callbacks != null) {
            activity.unregisterActivityLifecycleCallbacks(callbacks);
            activityCallbacks.remove(activity);
        }
    }

    /**
     * Sends a state query for the want's provider; it returns true or throws, never false. The
     * flag is written with writeBoolean on API 29+ and as int 1 before that. Because writeBoolean
     * writes an int, the bytes are identical either way.
     */
    private boolean sendAcquireFormStateReq(Intent want) throws FormException {
        // request format is
        // ComponentName(bundleName,abilityName),moduleName,formName,dimension
        IBinder fmsProxy = getFmsProxy();
        if (fmsProxy == null) {
            Log.e(LABEL, "sendAcquireFormStateReq, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("OHOS.AppExecFwk.IFormMgr");

            InnerWant innerWant = new InnerWant(want);
            data.writeInt(1);
            innerWant.writeToParcel(data, 0);
            if (Build.VERSION.SDK_INT >= 29) {
                data.writeBoolean(true);
            } else {
                data.writeInt(1);
            }
            data.writeStrongBinder(getFormClientStub().asBinder());

            // A false return from transact is treated like a transport failure, so
            // reacquireFormStates stops on it.
            boolean ret = fmsProxy.transact(14, data, reply, 0);
            if (!ret) {
                // send msg failed
                Log.e(LABEL, "sendAcquireFormStateReq sendRequest failed");
                throw new FormException(FormError.SEND_FMS_MSG_ERROR);
            }
            int result = reply.readInt();
            if (result != 0) {
                FormError fmsError = toFormError(result);
                // failed
                Log.e(LABEL, "sendAcquireFormStateReq error, error code " + fmsError);
                throw new FormException(fmsError);
            }
        } catch (RemoteException ex) {
            // fms rpc failure
            Log.e(LABEL, "sendAcquireFormStateReq, transact occurs exception:" + ex.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                    "send request to fms failed " + ex.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
        return true;
    }

    /**
     * Sends one acquire and parses the reply: a status int, then a presence int where 1 means a
     * Form follows. The customize bundle is taken out of the want and sent as a separate second
     * payload. Because the extra is removed from the caller's intent, a later resend of that same
     * intent carries no customize bundle.
     */
    private Form sendAcquireFormReq(Intent want) throws FormException {
        IBinder fmsProxy = getFmsProxy();
        if (fmsProxy == null) {
            Log.e(LABEL, "sendAcquireFormReq, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // parcel want and callback
            data.writeInterfaceToken("OHOS.AppExecFwk.IFormMgr");
            Bundle formBundle = want.getBundleExtra(AbilityFormUtils.PARAM_FORM_CUSTOMIZE_KEY);
            want.removeExtra(AbilityFormUtils.PARAM_FORM_CUSTOMIZE_KEY);
            InnerWant innerWant = new InnerWant(want);
            data.writeInt(1); // 0 is null, 1 is writeToParcel
            innerWant.writeToParcel(data, 0);
            data.writeStrongBinder(getFormClientStub().asBinder());
            InnerBundle formBundleWrapper = InnerWant.wrapBundle(formBundle);
            // An absent bundle still goes out as a wrapper, so the parcel always has a presence
            // flag followed by a wrapper.
            if (formBundleWrapper == null) {
                formBundleWrapper = new InnerBundle(null);
            }
            data.writeInt(1); // 0 is null, 1 is writeToParcel
            formBundleWrapper.writeToParcel(data, 0);
            fmsProxy.transact(1, data, reply, 0);
            int result = reply.readInt();
            if (result != 0) {
                FormError fmsError = toFormError(result);
                // failed
                Log.e(LABEL, "acquire form error, error code " + fmsError);
                throw new FormException(fmsError);
            }
            int ret = reply.readInt();
            if (ret != 1) { // not 1 means null form
                Log.e(LABEL, "sendAcquireFormReq, acquire form by intent error,"
                        + " reply int code is  " + ret);
                return null;
            }
            return Form.CREATOR.createFromParcel(reply);
        } catch (RemoteException ex) {
            // exception occurs in rpc communication
            Log.e(LABEL, "sendAcquireFormReq, acquire form transact occurs exception:" + ex.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                    "send request to fms failed " + ex.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Sends a list of form ids, using type directly as the transaction code. enableFormUpdate and
     * the resume batch pass 5; disableFormUpdate and the stop batch pass 6.
     */
    boolean lifecycleUpdate(List<Long> formIds, int type) throws FormException {
        if (recoverState == 2) {
            throw new FormException(FormError.FORM_IN_RECOVER);
        }
        IBinder fmsProxy = getFmsProxy();
        if (fmsProxy == null) {
            Log.e(LABEL, "lifecycleUpdate, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("OHOS.AppExecFwk.IFormMgr");
            data.writeInt(formIds.size());
            for (Long formId : formIds) {
                data.writeLong(formId);
            }
            data.writeStrongBinder(getFormClientStub().asBinder());
            fmsProxy.transact(type, data, reply, 0);
            int result = reply.readInt();
            if (result != 0) {
                FormError fmsError = toFormError(result);
                Log.e(LABEL, "form lifecycle update error, error code " + fmsError);
                throw new FormException(fmsError);
            }
        } catch (RemoteException ex) {
            Log.e(LABEL, "lifecycleUpdate, form lifecycle update transact occurs exception:" + ex.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                    "lifecycle update transact occurs exception:" + ex.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
        return true;
    }

    /**
     * Double-checked lazy creation under LOCK. clientStub is volatile, so other threads see the
     * fully built object.
     */
    private FormClientStub getFormClientStub() {
        if (clientStub == null) {
            synchronized (LOCK) {
                if (clientStub == null) {
                    clientStub = new FormClientStub(this);
                }
            }
        }
        return clientStub;
    }

    /**
     * Returns the cached binder, or looks one up and links deathRecipient to it. If linking fails,
     * the binder is dropped and null returned, so callers throw FMS_RPC_ERROR rather than use a
     * binder whose death would not trigger recovery.
     */
    private IBinder getFmsProxy() {
        if (fmsBinder != null) {
            return fmsBinder;
        }
        IBinder fmsProxy = RemoteServiceLocator.getFmsProxy();
        if (fmsProxy == null) {
            return fmsProxy;
        }
        fmsBinder = fmsProxy;
        try {
            fmsBinder.linkToDeath(deathRecipient, 0);
        } catch (RemoteException ex) {
            Log.e(LABEL, FormLogMessage.builder("fms proxy link to death error ").
                    append(ex.getMessage()).toString());
            fmsBinder = null;
        }
        return fmsBinder;
    }

    /**
     * Inflates a layout from another package. It creates a package context for bundleName with
     * CONTEXT_IGNORE_SECURITY and wraps it with FormContextWrapper. The inflate uses the container
     * only to build layout params and does not attach the view. Returns null when the package is
     * missing or inflation fails.
     */
    private View inflatePreviewView(Context context, String bundleName, int layoutId, FrameLayout layout) {
        View preView = null;
        Context pluginContext = null;
        try {
            pluginContext = context.createPackageContext(bundleName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(LABEL, FormLogMessage.builder("create package context occurs exception: ").
                    append(ex.getMessage()).toString());
            return preView;
        }

        try {
            LayoutInflater inflater = LayoutInflater.from(FormContextWrapper.wrap(pluginContext, bundleName));
            preView = inflater.inflate(layoutId, layout, false);
        } catch (Resources.NotFoundException | InflateException ex) {
            Log.e(LABEL, FormLogMessage.builder("inflate preview view occurs exception: ").
                    append(ex.getMessage()).toString());
            preView = null;
        }
        return preView;
    }

    private boolean isNullOrEmpty(String str) {
        return (str == null || str.isEmpty());
    }

    /**
     * Reply layout: status, count, then for each entry a presence int and, if non-zero, a
     * FormInfo. One specific status is mapped to PERMISSION_DENY. Other non-zero statuses and a
     * negative count leave the list empty. For example, status 0 and count 2 with entries [1,
     * info] and [0] add one FormInfo.
     */
    private void readFormInfos(Parcel reply, List<FormInfo> forms) throws FormException {
        int result = reply.readInt();
        if (result == 8519811) {
            Log.e(LABEL, "get forms error: no GET_BUNDLE_INFO_PRIVILEGED permission");
            throw new FormException(FormError.PERMISSION_DENY,
                "check permission deny, need to request ohos.permission.GET_BUNDLE_INFO_PRIVILEGED");
        }
        if (result != 0) {
            Log.e(LABEL, "get forms error, code " + result);
            return;
        }
        int num = reply.readInt();
        if (num < 0) {
            Log.e(LABEL, "wrong form size: " + num);
            return;
        }
        FormInfo formInfo;
        for (int i = 0; i < num; i++) {
            result = reply.readInt();
            if (result != 0) {
                formInfo = FormInfo.CREATOR.createFromParcel(reply);
                if (formInfo != null) {
                    Log.i(LABEL, FormLogMessage.builder("get form info success ").append(formInfo.getFormName()).toString());
                    forms.add(formInfo);
                }
            }
        }
    }

    /**
     * Maps a service status to the FormError whose code matches, scanning in declaration order. A
     * status that no constant uses becomes INTERNAL_ERROR.
     */
    private FormError toFormError(int result) {
        FormError error = null;
        for (FormError e : FormError.values()) {
            if (e.getCode() == result) {
                error = e;
                break;
            }
        }
        if (error == null) {
            error = FormError.INTERNAL_ERROR;
            Log.e(LABEL, "cannot get specific error, use default " + error);
        }
        return error;
    }

    /**
     * Renders one index of a form and reports to its callback. Code 0 is the first render after
     * acquireForm, 1 an update pushed by the service, 2 a render after reacquire. Rendering runs
     * under LOCK, and the callback runs after the lock is released. For code 0 the callback always
     * hears errCode; for other codes it hears only failures.
     */
    private void handleFormMessage(int code, Form form, long idex) {
        if (form == null) {
            Log.e(LABEL, "handleMessage, form null");
            return;
        }
        long formId = form.getId();

        int errCode = 0;
        FrameLayout layout = null;
        Context context = null;
        FormCallback callback = null;
        synchronized (LOCK) {
            Map<Long, Pair<Integer, FrameLayout>> formSeqMap = formLayouts.get(formId);
            if (formSeqMap != null) {
                Pair<Integer, FrameLayout> formLayout = formSeqMap.get(idex);
                if (formLayout != null) {
                    layout = formLayout.second;
                    Map<Long, Context> contextMap = formContexts.get(form.getId());
                    if (contextMap != null) {
                        context = contextMap.get(idex);
                        if (context != null) {
                            // dispatchFormUpdate may render the same Form object for several
                            // indexes in a row, so its index is set to the one being drawn before
                            // renderFormView reads it.
                            form.setFormIndex(idex);
                            errCode = renderFormView(context, form, layout, formLayout.first);
                            // The callback receives the container rather than the inner view, so
                            // later view swaps stay inside the same parent.
                            form.setView(layout);
                            Map<Long, FormCallback> innerMapCallback = formCallbacks.get(formId);
                            if (innerMapCallback != null) {
                                callback = innerMapCallback.get(idex);
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    Log.e(LABEL, "handleMessage, form has no layout, form id: " + form.toString());
                    return;
                }
            } else {
                Log.e(LABEL, "handleMessage, form has no layout, form id: " + form.toString());
                return;
            }
        }
        // A missing layout, context or callback ends the call without notifying anyone.
        if (callback == null) {
            return;
        }
        if (code == 0) {
            Log.i(LABEL, FormLogMessage.builder("handleMessage, call user implement of form ").
                    append(form.toString()).toString());
            InstantProvider instantProvider = form.getInstantProvider();
            // open the form's ability on click or key press, except for the suggestion direct service form
            if (layout != null && instantProvider == null && !("com.huawei.ohos.suggestion".equals(form.getOriginalBundleName()) &&
                        "com.huawei.ohos.suggestion.xiaoyirecommender.DirectServiceAbility".equals(form.getAbilityName()))) {
                // Listeners go on the container, so a tap or an Enter/Space key-up opens the
                // form's ability through startFullPage.
                layout.setOnClickListener(new LayoutClickListener(form, context));
                layout.setOnKeyListener(new LayoutKeyListener(form, context));
            }
            callback.onAcquired(errCode, form);
            // Instant forms get their own event handler after the callback instead of the
            // container listeners.
            if (instantProvider != null) {
                instantProvider.setEventHandler(context, form);
            }
        } else {
            if (errCode != 0) {
                Log.e(LABEL, "form update failed, call user implement of form " + formId);
                callback.onAcquired(errCode, form);
            }
        }
    }

    /**
     * Resends the saved intent for one index after a service restart and checks that the service
     * returns the same form id. The index must still have a container. The stored layout id is
     * refreshed before a code 2 render is posted. A form with neither an instant provider nor
     * remote views is not re-rendered.
     */
    private void reacquireForm(long formId, Context context, Intent intent, long index) throws FormException {
        Log.i(LABEL, "reacquire form start for " + formId);
        FrameLayout formLayout = null;
        synchronized (LOCK) {
            Map<Long, Pair<Integer, FrameLayout>> formSeqMap = formLayouts.get(formId);
            if (formSeqMap != null) {
                Pair<Integer, FrameLayout> layout = formSeqMap.get(index);
                if (layout != null) {
                    formLayout = layout.second;
                }
            }
            if (formLayout == null) {
                throw new FormException(FormError.INTERNAL_ERROR, "layout is null when reacquire form");
            }
        }
        // sent rpc request to fms , reacquire form
        final Form form;
        intent.putExtra("ohos.extra.param.key.form_orientation",
                context.getResources().getConfiguration().orientation);
        form = sendAcquireFormReq(intent);
        if (form == null || form.getId() <= 0 || form.getId() != formId) {
            // the id reacquired  must be same as the former
            throw new FormException(FormError.INTERNAL_ERROR, "fms reacquire form failed");
        }
        synchronized (LOCK) {
            Pair<Integer, FrameLayout> layout;
            if (form.getInstantProvider() != null) {
                // js view, pass a constant
                layout = new Pair<Integer, FrameLayout>(-1, formLayout);
            } else if (form.getRemoteViews() != null) {
                // native view
                layout = new Pair<Integer, FrameLayout>(form.getRemoteViews().getLayoutId(), formLayout);
            } else {
                return;
            }
            Map<Long, Pair<Integer, FrameLayout>> innerMapLayout = formLayouts.get(form.getId());
            if (innerMapLayout == null) {
                innerMapLayout = new HashMap<>();
                formLayouts.put(form.getId(), innerMapLayout);
            }
            innerMapLayout.put(index, layout);
        }

        // done reacquire form, update rendered view and notify user
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                handleFormMessage(2, form, index);
            }
        });
    }

    /**
     * Posts a service push to the main thread. For code 0 (onAcquired), only the index the form
     * carries is rendered. For any other code (onUpdate), every acquired index is rendered, using
     * a copy of the index list taken under the instance monitor. Indexes [12, 13] give two
     * handleFormMessage calls.
     */
    private void dispatchFormUpdate(final Form form, final int code) {
        if (form == null) {
            Log.e(LABEL, "on acquired or update ability form error, form is empty.");
            return;
        }
        Log.i(LABEL, FormLogMessage.builder("on acquired or update form ").
                append(form.toString()).toString());
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    handleFormMessage(1, form, form.getFormIndex());
                } else {
                    // form update msg handled for each form index
                    List<Long> formIndexList;
                    synchronized (AbilityFormProxy.this) {
                        List<Long> indexes = acquiredFormIds.get(form.getId());
                        formIndexList = indexes == null ? null : new ArrayList<Long>(indexes);
                    }
                    if (formIndexList == null || formIndexList.isEmpty()) {
                        return;
                    }
                    Iterator<Long> indexItor = formIndexList.iterator();
                    while (indexItor.hasNext()) {
                        long index = indexItor.next();
                        handleFormMessage(1, form, index);
                    }
                }
            }
        });
    }

    /**
     * Callers hold LOCK. A second save for the same id and index replaces the earlier intent.
     */
    private void saveFormIntent(Form form, Intent formIntent) {
        Map<Long, Intent> formSeqMap = formIntents.get(form.getId());
        if (formSeqMap == null) {
            formSeqMap = new HashMap<Long, Intent>();
            formIntents.put(form.getId(), formSeqMap);
        }
        formSeqMap.put(form.getFormIndex(), formIntent);
    }

    /**
     * Used when reconnecting fails. Every pending state request is answered with UNKNOWN on the
     * main thread, and answering also clears it.
     */
    private void notifyAllStateUnknown() {
        synchronized (LOCK) {
            Map<String, Intent> allStateWants = getAllContextIntents();
            Set<String> allProviders = allStateWants.keySet();
            for (String provide : allProviders) {
                processFormState(allStateWants.get(provide), FormState.UNKNOWN.getValue(), provide);
            }
        }
    }

    /**
     * Merges all contexts' provider intents into a new map. When two contexts wait on one
     * provider, only one intent survives the merge, but processFormState still reaches every
     * context holding that provider.
     */
    private Map<String, Intent> getAllContextIntents() {
        synchronized (LOCK) {
            Map<String, Intent> allContextIntents = new HashMap<String, Intent>();
            for (Context context : contextIntents.keySet()) {
                allContextIntents.putAll(contextIntents.get(context));
            }
            return allContextIntents;
        }
    }

    /**
     * The callback map is captured before removeFormCache drops it, and each callback's
     * onFormUninstalled then runs outside LOCK. This is called from the client stub directly, not
     * posted to the main thread.
     */
    private void onFormUninstalled(List<Long> formIds) {
        if (formIds == null || formIds.isEmpty()) {
            Log.e(LABEL, "onFormUninstalled form failed, no form id");
            return;
        }
        long id;
        Iterator<Long> itor = formIds.iterator();
        while (itor.hasNext()) {
            id = itor.next();
            Log.i(LABEL, "onFormUninstalled form " + id);
            Map<Long, FormCallback> callbackMap;
            synchronized (LOCK) {
                callbackMap = formCallbacks.get(id);
                removeFormCache(id);
            }
            if (callbackMap == null || callbackMap.isEmpty()) {
                continue;
            }
            for (FormCallback callback : callbackMap.values()) {
                callback.onFormUninstalled(id);
            }
        }
    }

    /**
     * Posts one notifyAcquiredState per context that waits on the provider. A provider no context
     * waits on is ignored.
     */
    private void processFormState(final Intent intent, final int state, final String provider) {
        String msg = "processFormState provider: " + provider + ", " + "providerState: " + state;
        synchronized (LOCK) {
            List<Context> contextService = new ArrayList<>(contextProviders.keySet());
            // get providers list
            for (final Context context : contextService) {
                Set<String> set = contextProviders.get(context);
                if (set == null || !set.contains(provider)) {
                    continue;
                }
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyAcquiredState(context, intent, state, provider);
                    }
                });
            }
        }
    }

    /**
     * Delivers one state to every callback of the provider in this context. It then clears the
     * provider from contextCallbacks, contextIntents and contextProviders, dropping per-context
     * maps that become empty. Each request is answered once; a later state needs a new
     * acquireFormState.
     */
    private void notifyAcquiredState(Context context, Intent intent, int state, String provider) {
        synchronized (LOCK) {
            Map<String, ArrayList<FormCallback>> providerCallbackMap = contextCallbacks.get(context);
            if (providerCallbackMap != null) {
                ArrayList<FormCallback> callbackList = providerCallbackMap.get(provider);
                if (callbackList != null) {
                    for (FormCallback callback : callbackList) {
                        if (callback != null) {
                            callback.onAcquiredState(intent, FormState.intToEnum(state));
                        }
                    }
                }
                providerCallbackMap.remove(provider);
                if (providerCallbackMap.isEmpty()) {
                    contextCallbacks.remove(context);
                }
            }
            Map<String, Intent> contextIntentMap = contextIntents.get(context);
            if (contextIntentMap != null) {
                contextIntentMap.remove(provider);
                if (contextIntentMap.isEmpty()) {
                    contextIntents.remove(context);
                }
            }
            Set<String> set = contextProviders.get(context);
            if (set != null) {
                set.remove(provider);
                if (set.isEmpty()) {
                    contextProviders.remove(context);
                }
            }
        }
    }

    /**
     * Registers a waiter for the provider on a context and registers its lifecycle listener. For a
     * provider already on this context, the stored intent is overwritten but the callback is
     * appended, so two calls add two callbacks and both are told.
     */
    private void addStateCallback(Context context, Intent intent, String provider, FormCallback callback) {
        if (callback == null) {
            return;
        }
        // add callback to map
        synchronized (LOCK) {
            registerActivityCallback(context);
            Set<String> providers = contextProviders.get(context);
            if (providers == null) {
                providers = new HashSet<String>();
                contextProviders.put(context, providers);
            }
            providers.add(provider);

            Map<String, Intent> contextIntentMap = contextIntents.get(context);
            if (contextIntentMap == null) {
                contextIntentMap = new HashMap<String, Intent>();
                contextIntents.put(context, contextIntentMap);
            }
            contextIntentMap.put(provider, intent);

            Map<String, ArrayList<FormCallback>> providerCallbackMap = contextCallbacks.get(context);
            if (providerCallbackMap == null) {
                providerCallbackMap = new HashMap<String, ArrayList<FormCallback>>();
                contextCallbacks.put(context, providerCallbackMap);
            }
            ArrayList<FormCallback> callbacks = providerCallbackMap.get(provider);
            if (callbacks == null) {
                callbacks = new ArrayList<FormCallback>();
                providerCallbackMap.put(provider, callbacks);
            }
            callbacks.add(callback);
        }
    }

    /**
     * Undoes one addStateCallback after a failed send. When the list becomes empty,
     * notifyAcquiredState is used only for its cleanup: it has no callbacks left to tell, so the
     * provider's entries are simply removed.
     */
    private void removeStateCallback(Context context, String provider, FormCallback callback) {
        synchronized (LOCK) {
            Map<String, ArrayList<FormCallback>> providerCallbackMap = contextCallbacks.get(context);
            ArrayList<FormCallback> callbacks = providerCallbackMap != null ? providerCallbackMap.get(provider) : null;
            if (callbacks == null) {
                return;
            }
            callbacks.remove(callback);
            if (callbacks.isEmpty()) {
                notifyAcquiredState(context, null, FormState.UNKNOWN.getValue(), provider);
            }
        }
    }

    /**
     * True if any context still waits on the provider, which makes acquireFormState skip sending.
     */
    private boolean isProviderAcquiring(String provider) {
        synchronized (LOCK) {
            for (Context context : contextProviders.keySet()) {
                Set<String> providers = contextProviders.get(context);
                if (providers != null && providers.contains(provider)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Picks the bundle to load resources from: the bundle name only when it is non-empty and equal
     * to the original, otherwise the original. a/a gives a, a/b gives b, and empty/b gives b.
     */
    private String resolveBundleName(Form form) {
        if (form == null) {
            return null;
        }
        return !TextUtils.isEmpty(form.getBundleName()) && form.getBundleName().equals(
                form.getOriginalBundleName()) ? form.getBundleName() : form.getOriginalBundleName();
    }

    /**
     * Drops a context's state-request bookkeeping; callers hold LOCK. The provider set is removed
     * first, so the unregister check depends only on whether forms remain.
     */
    private void clearContextForms(Context context) {
        if (context == null) {
            return;
        }
        contextProviders.remove(context);
        if (!contextFormIds.containsKey(context) && !contextProviders.containsKey(context)) {
            unregisterActivityCallback(context);
        }
        contextCallbacks.remove(context);
        contextIntents.remove(context);
    }

    /**
     * Opens the form's ability when the container is tapped; a FormException is only logged.
     */
    private class LayoutClickListener implements android.view.View.OnClickListener {
        Context context;
        Form form;

        /**
         * The constructor
         *
         * @param form Indicates the Form
         * @param context Indicates the Context
         */
        LayoutClickListener(Form form, Context context) {
            this.form = form;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            try {
                startFullPage(context, form);
            } catch (FormException ex) {
                Log.e(LABEL, FormLogMessage.builder("start local ability failed").
                        append(ex.getMessage()).toString());
            }
        }
    }

    /**
     * Handles Enter and Space. The down event is consumed without action and the up event opens
     * the ability, so one press opens it once. Other keys are not consumed.
     */
    private class LayoutKeyListener implements View.OnKeyListener {
        Context context;
        Form form;

        /**
         * The constructor
         *
         * @param form Indicates the form
         * @param context Indicates the context
         */
        LayoutKeyListener(Form form, Context context) {
            this.form = form;
            this.context = context;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event == null) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE) {
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                try {
                    String msg = "LayoutKeyListener onKey:" + keyCode;
                    startFullPage(context, form);
                    return true;
                } catch (FormException ex) {
                    Log.e(LABEL, FormLogMessage.builder("start local ability failed: ").append(ex.getMessage()).toString());
                }
            }
            return false;
        }
    }

    /**
     * One instance per Activity, registered on that activity, so it receives that activity's
     * post-resume, post-stop and post-destroy events. The post-* methods exist only from API 29,
     * which matches the version check in registerActivityCallback.
     */
    private class ContextLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        Context context;

        /**
         * The constructor
         *
         * @param context Context
         */
        ContextLifecycleCallbacks(Context context) {
            this.context = context;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // no need to monitor
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // no need to monitor
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // no need to monitor
        }

        @Override
        public void onActivityPostDestroyed(Activity activity) {
            // After destroy, every form cached for the activity and its pending state requests are
            // removed locally, without telling the service.
            releaseContextForms();
        }

        private void releaseContextForms() {
            synchronized (LOCK) {
                Set<Long> formIds = contextFormIds.get(context);
                if (formIds != null && !formIds.isEmpty()) {
                    // A copy is iterated because removeFormCache edits the live set and may remove
                    // it from contextFormIds.
                    List<Long> formIdList = new ArrayList<Long>(formIds);
                    for (long id : formIdList) {
                        removeFormCache(id);
                    }
                }
                clearContextForms(context);
            }
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
            // batch enable forms whose update state was not set by the user
            List<Long> batchFormIds = null;
            synchronized (LOCK) {
                // getEnabledFormIds reads shared maps, so it runs under LOCK. The transaction is
                // sent after the lock is released.
                batchFormIds = getEnabledFormIds();
                if (batchFormIds.isEmpty()) {
                    return;
                }
            }
            try {
                // Code 5 is the one enableFormUpdate sends. A failure here, including
                // FORM_IN_RECOVER, is only logged.
                lifecycleUpdate(batchFormIds, 5);
            } catch (FormException ex) {
                Log.e(LABEL, FormLogMessage.builder("batch enable failed ").
                        append(ex.getMessage()).toString());
            }
        }

        @Override
        public void onActivityPostStopped(Activity activity) {
            // Counterpart of the resume batch. It sends code 6, the one disableFormUpdate sends,
            // for the same set of forms.
            List<Long> batchFormIds = null;
            synchronized (LOCK) {
                batchFormIds = getEnabledFormIds();
                if (batchFormIds.isEmpty()) {
                    return;
                }
            }
            try {
                lifecycleUpdate(batchFormIds, 6);
            } catch (FormException ex) {
                Log.e(LABEL, FormLogMessage.builder("batch disable failed ").
                        append(ex.getMessage()).toString());
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // no need to monitor
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // no need to monitor
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // no need to monitor
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // no need to monitor
        }

        /**
         * Returns this context's form ids that have no entry in formUpdateEnabled, meaning no
         * explicit enable or disable call has recorded a value for them. Forms {1, 2} with 2 set
         * to false give [1]. Callers hold LOCK.
         */
        private List<Long> getEnabledFormIds() {
            List<Long> batchEnableIds = new ArrayList<>();
            Set<Long> formIds = contextFormIds.get(context);
            if (formIds != null && !formIds.isEmpty()) {
                for (Long formId : formIds) {
                    // skip forms whose update state was set by the user
                    if (formUpdateEnabled.get(formId) != null) {
                        continue;
                    }
                    batchEnableIds.add(formId);
                }
            }
            return batchEnableIds;
        }
    }

    /**
     * Container handed to the caller as the form's view. getTag returns the ActivityOptions from
     * the form's animation, or null, instead of any tag set on the view.
     */
    private static class FormContainer extends AppWidgetHostView {
        Form form = null;

        FormContainer(Context context, Form form) {
            super(context);
            this.form = form;
        }

        @Override
        public Object getTag() {
            Log.i(LABEL, "FormContainer getTag for animation.");
            if (null != form) {
                FormAnimation animation = form.getAnimation();
                if (null != animation) {
                    Log.i(LABEL, "FormContainer return form animation.");
                    return animation.onGetAnimation();
                }
            }

            return null;
        }
    }

    /**
     * Binder endpoint the service calls back on. It holds the proxy weakly, and each method
     * returns silently if the proxy is gone. Acquired, update and state events end up posted to
     * the main thread. Uninstall and update-error events are handled on the calling thread.
     */
    private static class FormClientStub extends IFormClient.Stub {
        WeakReference<AbilityFormProxy> proxyRef = null;

        /**
         * The FormClientStub constructor, which saves the AbilityFormProxy as a WeakReference
         *
         * @param proxy Indicates the AbilityFormProxy
         */
        public FormClientStub(AbilityFormProxy proxy) {
            proxyRef = new WeakReference<AbilityFormProxy>(proxy);
        }

        @Override
        public void onAcquiredState(Intent intent, int state) {
            if (proxyRef == null) {
                return;
            }
            AbilityFormProxy formProxy = proxyRef.get();
            if (formProxy != null) {
                // The provider key is rebuilt from the service's intent, so waiters are found only
                // if it carries the same component and extras the request had.
                formProxy.processFormState(intent, state, formProxy.getProviderStr(intent));
            }
        }

        @Override
        public void onUpdate(Form form) {
            if (proxyRef == null) {
                return;
            }
            AbilityFormProxy formProxy = proxyRef.get();
            if (formProxy == null) {
                return;
            }
            // Error code 1 skips rendering and tells every callback of the form code 3.
            if (form.getErrorCode() == 1) {
                formProxy.processCallbackError(form);
                return;
            }
            formProxy.dispatchFormUpdate(form, 1);
        }

        @Override
        public void onUninstalled(List<Long> formIds) {
            if (proxyRef == null) {
                return;
            }
            AbilityFormProxy formProxy = proxyRef.get();
            if (formProxy != null) {
                formProxy.onFormUninstalled(formIds);
            }
        }

        @Override
        public void onAcquired(Form form) {
            if (proxyRef == null) {
                return;
            }
            AbilityFormProxy formProxy = proxyRef.get();
            if (formProxy != null) {
                formProxy.dispatchFormUpdate(form, 0);
            }
        }
    }

    /**
     * Handler bound to the main looper and created lazily once. Every view render and most user
     * callbacks go through it.
     */
    static class MainThreadHandler extends Handler {
        private static volatile MainThreadHandler instance = null;

        private MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        private static MainThreadHandler getInstance() {
            if (instance == null) {
                synchronized (MainThreadHandler.class) {
                    if (instance == null) {
                        instance = new MainThreadHandler();
                    }
                }
            }
            return instance;
        }
    }
}
