package com.huawei.calendar.archive;

// navigator implement interface
interface NavigatorImpl<E> {

    // navigate
    void navigate(E Object);
}
