package com.android.calendar.chips.utils;

import android.os.Message;

/**
 * A state of a {@link com.android.calendar.chips.StateMachine}.
 */
public interface IState {
    /**
     * Called when the machine enters this state.
     */
    void enter();

    /**
     * Called when the machine leaves this state.
     */
    void exit();

    /**
     * Handles a message sent to the machine while this state, or one of its children, is current.
     *
     * @param msg the message
     * @return true if handled; false passes the message on to the parent state
     */
    boolean processMessage(Message msg);

    /**
     * The state's name, for logs.
     *
     * @return the name
     */
    String getName();
}
