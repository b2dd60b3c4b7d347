package com.huawei.hvi.framework.loki.framework;

/**
 * <p>
 * class_functional description ：DynamicLoader exceptions
 * </p>
 *
 */
public final class DynamicLoaderException extends Exception {

    /**
     * A fixed value keeps serialized instances readable when the class changes. Constructors are
     * package-private, so only this package can create the exception.
     */
    private static final long serialVersionUID = 3536639406311535549L;

    /**
     * <p>
     * Constructor for DynamicLoaderException
     * </p>
     *
     * @param detailMessage
     */
    DynamicLoaderException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * <p>
     * Constructor for DynamicLoaderException
     * </p>
     *
     * @param detailMessage
     * @param throwable
     */
    DynamicLoaderException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
