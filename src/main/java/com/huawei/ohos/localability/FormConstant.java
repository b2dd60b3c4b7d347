package com.huawei.ohos.localability;

/**
 * Form related constants.
 */
class FormConstant {
}
