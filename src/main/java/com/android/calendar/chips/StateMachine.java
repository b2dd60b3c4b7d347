package com.android.calendar.chips;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.calendar.Log;
import com.android.calendar.chips.utils.IState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A hierarchical state machine run by a handler on the given looper. Messages go to the current
 * state first; one it does not handle goes on to its parent, and so on up. A transition asked for
 * while a message is handled takes place after it: the states up to the common ancestor are left,
 * then the states down to the destination are entered, and the deferred messages are put at the
 * front of the queue.
 */
public class StateMachine {
    private static final String TAG = "StateMachine";

    /**
     * What of the message that enters the initial state; outside the callers' message range.
     */
    private static final int SM_INIT_CMD = -2;

    private final String mName;
    private final Handler mHandler;
    private final Map<IState, IState> mParents = new HashMap<>();
    private final List<Message> mDeferredMessages = new ArrayList<>();
    private IState mInitialState;
    private IState mCurrentState;
    private IState mDestState;

    protected StateMachine(String name, Looper looper) {
        mName = name;
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
    }

    /**
     * Adds a state at the top of the hierarchy.
     */
    protected final void addState(IState state) {
        addState(state, null);
    }

    /**
     * Adds a state below the given parent, which must have been added before.
     */
    protected final void addState(IState state, IState parent) {
        mParents.put(state, parent);
    }

    protected final void setInitialState(IState initialState) {
        mInitialState = initialState;
    }

    /**
     * Starts the machine: the initial state and its ancestors are entered on the machine's looper.
     */
    public void start() {
        mHandler.sendMessage(mHandler.obtainMessage(SM_INIT_CMD));
    }

    public final void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }

    public final void sendMessage(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    /**
     * Keeps a copy of the message; it is handled again after the next transition.
     */
    protected final void deferMessage(Message msg) {
        mDeferredMessages.add(Message.obtain(msg));
    }

    /**
     * Asks for a transition to the given state once the current message is handled.
     */
    protected final void transitionTo(IState destState) {
        mDestState = destState;
    }

    /**
     * The current state, empty before the machine has entered its initial state.
     */
    protected final Optional<IState> getCurrentState() {
        return Optional.ofNullable(mCurrentState);
    }

    private void processMessage(Message msg) {
        if (msg.what == SM_INIT_CMD && mCurrentState == null) {
            mDestState = mInitialState;
        } else {
            IState state = mCurrentState;
            while (state != null && !state.processMessage(msg)) {
                state = mParents.get(state);
            }
            if (state == null) {
                Log.debug(TAG, mName + " unhandled message " + msg.what);
            }
        }
        performTransitions();
    }

    private void performTransitions() {
        while (mDestState != null) {
            IState dest = mDestState;
            mDestState = null;
            // The states from the destination up to (not including) the first active one.
            List<IState> toEnter = new ArrayList<>();
            List<IState> active = activeStates();
            IState common = dest;
            while (common != null && !active.contains(common)) {
                toEnter.add(0, common);
                common = mParents.get(common);
            }
            for (IState state : active) {
                if (state == common) {
                    break;
                }
                state.exit();
            }
            for (IState state : toEnter) {
                mCurrentState = state;
                state.enter();
            }
            mCurrentState = dest;
            for (int i = mDeferredMessages.size() - 1; i >= 0; i--) {
                mHandler.sendMessageAtFrontOfQueue(mDeferredMessages.get(i));
            }
            mDeferredMessages.clear();
        }
    }

    /**
     * The current state and its ancestors, innermost first.
     */
    private List<IState> activeStates() {
        List<IState> active = new ArrayList<>();
        for (IState state = mCurrentState; state != null; state = mParents.get(state)) {
            active.add(state);
        }
        return active;
    }
}
