/*
 * Lists the frame types, each carrying a fixed int code from 0 to 2 that value() returns.
 */
package com.huawei.petalplugin.contants;

/**
 * frame type
 *
 */
public enum FrameType{
    ALL(0),
    LOKI_PLUGIN(1),
    ROBUST_PATCH(2);

    private int value = 0;

    FrameType(int value){
        this.value = value;
    }

    public int value(){
        return value;
    }
}
