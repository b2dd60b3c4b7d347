package com.android.calendar.chips.utils;

import android.os.Message;

/**
 * Base of the states of a {@link com.android.calendar.chips.StateMachine}: entering and leaving do
 * nothing, and no message is handled.
 */
public class State implements IState {
    protected State() {
    }

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return false;
    }

    /**
     * The simple name of the state's class.
     */
    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
