/*
 * Parcelable record of a single form: its id, bundle, ability, form and module names, type,
 * temporary flag, extra values packed into a nested Bundle, and an optional payload of either
 * RemoteViews or an InstantProvider. The Parcel constructor and writeToParcel must read and write
 * fields in exactly the same order and under the same SDK branch. Identity is the formId alone,
 * used by equals, hashCode and isValid. The view and animation fields exist only in the local
 * object: they are neither parceled nor copied.
 */
package com.huawei.ohos.localability;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.huawei.ohos.localability.base.form.FormLogMessage;

import java.util.Objects;

/**
 * Form
 */
public class Form implements Parcelable {

    /**
     * Android uses this creator to rebuild a Form from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Form> CREATOR = new Parcelable.Creator<Form>() {
        @Override
        public Form createFromParcel(Parcel parcel) {
            return new Form(parcel);
        }

        @Override
        public Form[] newArray(int size) {
            // A negative size yields null instead of throwing NegativeArraySizeException.
            return size >= 0 ? new Form[size] : null;
        }
    };

    /**
     * Only this field takes part in equals and hashCode, and isValid requires it to be positive.
     */
    private long formId;

    private String bundleName;

    private String originalBundleName;

    private String abilityName;

    private String formName;

    /**
     * Package-private; when it is non-null, writeToParcel sends it with payload tag 1.
     */
    RemoteViews remoteViews;

    /**
     * Local only: writeToParcel never writes it and the copy constructor never copies it.
     */
    private View view;

    /**
     * A value of -1 marks an unset type; reading -1 from a parcel keeps this default.
     */
    int formType = -1;

    private boolean temporary;

    private InstantProvider instantProvider;

    private String relatedBundleName;

    private long formIndex = 0L;

    private int dimension;

    private String moduleName;

    private int errorCode;

    /**
     * Like view, this is lost when the form is parceled or copied.
     */
    private FormAnimation animation;

    /**
     * Leaves every other field at its default, for example formType -1 and formIndex 0.
     */
    Form(long formId) {
        this.formId = formId;
    }

    public Form(Parcel parcel) {
        // A null parcel leaves the form with all defaults, including formId 0, which isValid
        // rejects.
        if (parcel == null) {
            return;
        }
        formId = parcel.readLong();
        bundleName = parcel.readString();
        originalBundleName = parcel.readString();
        abilityName = parcel.readString();
        formName = parcel.readString();
        int type = parcel.readInt();
        if (type != -1) {
            formType = type;
        }
        // The branch must match the one in writeToParcel. readBoolean exists only from API 29 (Q);
        // older devices read the same flag as an int, where any non-zero value means true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            temporary = parcel.readBoolean();
        } else {
            temporary = parcel.readInt() != 0;
        }

        // Extras arrive in a nested Bundle. Missing keys fall back to formIndex 0, dimension 1 and
        // errorCode 0, while the two names stay null. If the Bundle itself is null, dimension
        // stays at 0 instead.
        Bundle bundle = parcel.readBundle(Form.class.getClassLoader());
        if (bundle != null) {
            relatedBundleName = bundle.getString("RELATED_BUNDLE_NAME");
            formIndex = bundle.getLong("FORM_INDEX", 0L);
            dimension = bundle.getInt("DIMENSION", 1);
            moduleName = bundle.getString("MODULE_NAME");
            errorCode = bundle.getInt("callbackErrorCode");
        }

        // 1: remote views in a bundle, 2: instant provider
        int widgetType = parcel.readInt();
        // Tag 1 is a Bundle holding RemoteViews and tag 2 is a parcelled InstantProvider; any
        // other tag, such as the 0 written when neither is present, reads nothing further.
        if (widgetType == 1) {
            Bundle widgetBundle = parcel.readBundle();
            if (widgetBundle != null) {
                Object remoteViewObj = widgetBundle.get("REMOTE_VIEW");
                // An object under REMOTE_VIEW of any other type is ignored, and remoteViews stays
                // null.
                if (remoteViewObj instanceof RemoteViews) {
                    remoteViews = (RemoteViews) remoteViewObj;
                }
            }
        } else if (widgetType == 2) {
            instantProvider = parcel.readParcelable(Form.class.getClassLoader());
        }
    }

    /**
     * Shallow copy: references such as remoteViews and instantProvider are shared with the source.
     * A null source leaves all defaults.
     */
    public Form(Form form) {
        if (form == null) {
            return;
        }
        formId = form.formId;
        bundleName = form.bundleName;
        originalBundleName = form.originalBundleName;
        abilityName = form.abilityName;
        formName = form.formName;
        remoteViews = form.remoteViews;
        formType = form.formType;
        temporary = form.temporary;
        instantProvider = form.instantProvider;
        relatedBundleName = form.relatedBundleName;
        formIndex = form.formIndex;
        dimension = form.dimension;
        moduleName = form.moduleName;
        errorCode = form.errorCode;
    }

    /**
     * is valid
     *
     * @param form Form
     * @return boolean
     */
    public static boolean isValid(Form form) {
        // The form must not be null, because toString is called before any check. It is logged on
        // every call, whether or not it proves valid.
        Log.e("Form", FormLogMessage.createBuilder("form is").append(form.toString()).toString());
        // All four names must be non-empty and formId must be positive; for example, formId 0
        // returns false even when every name is set. The originalBundleName and relatedBundleName
        // fields are not checked.
        if (TextUtils.isEmpty(form.bundleName) || TextUtils.isEmpty(form.abilityName) || TextUtils.isEmpty(form.formName)
                || TextUtils.isEmpty(form.moduleName) || form.formId <= 0) {
            Log.e("Form", FormLogMessage.createBuilder("form param error, form is ").append(form.toString()).toString());
            return false;
        }
        return true;
    }

    /**
     * get form index
     *
     * @return formIndex
     */
    long getFormIndex() {
        return formIndex;
    }

    /**
     * set form index
     *
     * @param formIndex formIndex
     */
    void setFormIndex(long formIndex) {
        this.formIndex = formIndex;
    }

    /**
     * set View
     *
     * @param view View
     */
    void setView(View view) {
        this.view = view;
    }

    /**
     * get instant provider
     *
     * @return InstantProvider
     */
    InstantProvider getInstantProvider() {
        return instantProvider;
    }

    /**
     * get remote views
     *
     * @return RemoteViews
     */
    RemoteViews getRemoteViews() {
        return remoteViews;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof Form)) {
            return false;
        } else if (this == object) {
            return true;
        }
        Form form = (Form) object;
        // Only formId is compared, so two forms with id 5 but different bundle names are equal;
        // hashCode keeps the same rule.
        return formId == form.formId;
    }

    /**
     * get ability name
     *
     * @return abilityName
     */
    public String getAbilityName() {
        return abilityName;
    }

    /**
     * get Animation
     *
     * @return FormAnimation
     */
    public FormAnimation getAnimation() {
        return animation;
    }

    /**
     * get bundleName
     *
     * @return bundleName
     */
    public String getBundleName() {
        return bundleName;
    }

    /**
     * get dimension
     *
     * @return dimension
     */
    public int getDimension() {
        return dimension;
    }

    /**
     * get error code
     *
     * @return error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * get form Id
     *
     * @return formId
     * @deprecated
     */
    @Deprecated
    public int getFormID() {
        // The narrowing cast keeps only the low 32 bits: for example, id 4294967297 (2^32 + 1)
        // returns 1.
        return (int) formId;
    }

    /**
     * get formName
     *
     * @return formName
     */
    public String getFormName() {
        return formName;
    }

    /**
     * get id
     *
     * @return id
     */
    public long getId() {
        return formId;
    }

    /**
     * get moduleName
     *
     * @return moduleName
     */
    public String getModuleName() {
        return moduleName;
    }

    /**
     * get originalBundleName
     *
     * @return originalBundleName
     */
    public String getOriginalBundleName() {
        return originalBundleName;
    }

    /**
     * get relatedBundleName
     *
     * @return relatedBundleName
     */
    public String getRelatedBundleName() {
        return relatedBundleName;
    }

    /**
     * get View
     *
     * @return View
     */
    public View getView() {
        return view;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals so that equal forms share a bucket.
        return Objects.hash(formId);
    }

    /**
     * temporary
     *
     * @return boolean
     */
    public boolean isTempForm() {
        return temporary;
    }

    /**
     * set Animation
     *
     * @param animation FormAnimation
     */
    public void setAnimation(FormAnimation animation) {
        this.animation = animation;
    }

    public String toString() {
        // Only the id, the three names, formIndex and dimension are printed. The type, the flags,
        // the other two bundle names and the payload are left out of these log lines.
        StringBuilder formMsgBuilder = new StringBuilder();
        formMsgBuilder.append("{");
        formMsgBuilder.append("formId:").append(formId).append(",");
        formMsgBuilder.append("bundleName:").append(bundleName).append(",");
        formMsgBuilder.append("moduleName:").append(moduleName).append(",");
        formMsgBuilder.append("abilityName:").append(abilityName).append(",");
        formMsgBuilder.append("formName:").append(formName).append(",");
        formMsgBuilder.append("formIndex:").append(formIndex).append(",");
        formMsgBuilder.append("dimension:").append(dimension).append("}");
        return formMsgBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null parcel writes nothing, which the Parcel constructor cannot tell apart from a
        // truncated stream.
        if (parcel == null) {
            return;
        }
        parcel.writeLong(formId);
        parcel.writeString(bundleName);
        parcel.writeString(originalBundleName);
        parcel.writeString(abilityName);
        parcel.writeString(formName);
        parcel.writeInt(formType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.writeBoolean(temporary);
        } else {
            parcel.writeInt(temporary ? 1 : 0);
        }
        // The keys written here must match those read in the Parcel constructor; a renamed key
        // silently falls back to the reader's default.
        Bundle bundle = new Bundle();
        bundle.putString("RELATED_BUNDLE_NAME", relatedBundleName);
        bundle.putLong("FORM_INDEX", formIndex);
        bundle.putInt("DIMENSION", dimension);
        bundle.putString("MODULE_NAME", moduleName);
        bundle.putInt("callbackErrorCode", errorCode);
        parcel.writeBundle(bundle);

        // RemoteViews takes precedence: if both payloads are set, the instantProvider is not
        // written and the receiving side gets only the RemoteViews.
        if (remoteViews != null) {
            Bundle remoteViewBundle = new Bundle();
            remoteViewBundle.putParcelable("REMOTE_VIEW", remoteViews);
            parcel.writeInt(1);
            parcel.writeBundle(remoteViewBundle);
        } else if (instantProvider != null) {
            parcel.writeInt(2);
            parcel.writeParcelable(instantProvider, flags);
        } else {
            parcel.writeInt(0);
        }
    }
}
