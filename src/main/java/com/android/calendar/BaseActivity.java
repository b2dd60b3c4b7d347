package com.android.calendar;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.huawei.calendar.CalendarActivity;

/**
 * Base of the calendar's screens that may hide the keyboard when the user touches outside the
 * text field being edited.
 */
public abstract class BaseActivity extends CalendarActivity {
    /**
     * Whether a touch outside the focused text field hides the keyboard.
     *
     * @return false here; screens with text fields turn it on
     */
    protected boolean isEnableHideKeyboardOnTouch() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isEnableHideKeyboardOnTouch()) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText && !isInside(focus, event)) {
                InputMethodManager imm = getSystemService(InputMethodManager.class);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private static boolean isInside(View view, MotionEvent event) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
