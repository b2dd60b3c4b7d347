package com.huawei.hvi.foundation.concurrent.asynctask;

/**
 * 校验器
 *
 * @param <T> 被校验对象的类型
 */
interface Acceptor<T>  {
    /**
     * Returns true when the candidate is acceptable; task groups use it to reject IDs already in
     * use.
     */
    boolean accept(T t);
}
