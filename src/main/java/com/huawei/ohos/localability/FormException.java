package com.huawei.ohos.localability;

/**
 * Error of a form request, carrying the {@link FormError} that names its cause.
 */
public class FormException extends Exception {
    private static final long serialVersionUID = 1L;

    private final FormError errorCode;

    /**
     * @param errorCode the cause
     */
    public FormException(FormError errorCode) {
        this(errorCode, errorCode == null ? null : errorCode.name());
    }

    /**
     * @param errorCode the cause
     * @param message detail message
     */
    public FormException(FormError errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * get error code
     *
     * @return FormError
     */
    public FormError getErrorCode() {
        return errorCode;
    }

    /**
     * Causes of a failed form request, each with the result code the form manager service answers.
     */
    public enum FormError {
        INPUT_PARAM_INVALID(1),
        INTERNAL_ERROR(2),
        FMS_RPC_ERROR(3),
        BMS_RPC_ERROR(4),
        SEND_FMS_MSG_ERROR(5),
        SEND_BMS_MSG_ERROR(6),
        FORM_DUPLICATE_ADDED(7),
        FORM_IN_RECOVER(8),
        FORM_NOT_SELF_OWNED(9),
        PERMISSION_DENY(10);

        private final int code;

        FormError(int code) {
            this.code = code;
        }

        /**
         * get code
         *
         * @return result code
         */
        public int getCode() {
            return code;
        }
    }
}
