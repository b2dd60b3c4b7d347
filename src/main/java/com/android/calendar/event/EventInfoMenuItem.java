/*
 * A text view used as a menu item on the event info screen. It changes its text color while
 * pressed. A release inside its bounds is reported to the attached EventInfoFragment: the delete
 * item calls clickedDeleteMenu, and any other item passes itself to setclickedMenuItem. If no
 * fragment was set, a touch only changes the color.
 */
package com.android.calendar.event;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.calendar.EventInfoFragment;
import com.android.calendar.Log;
import com.android.calendar.R;

public class EventInfoMenuItem extends AppCompatTextView {
    private static final String TAG = "EventInfoMenuItem";

    private EventInfoFragment mFragment = null;

    public EventInfoMenuItem(Context context) {
        super(context);
    }

    public EventInfoMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(EventInfoFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    Log.debug(TAG, "onTouchEvent.");
    // The base view still handles the event, but its return value is ignored. This method returns
    // true for every action, so it keeps the whole gesture, including the ACTION_UP.
    super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setTextColor(getMenuTextColor(true));
                return true;
            case MotionEvent.ACTION_UP:
                setTextColor(getMenuTextColor(false));
                // A release counts only inside [0, width) by [0, height). For example, with a
                // width of 100, x = 100 is outside and nothing is reported.
                if (mFragment != null && event.getX() >= 0 && event.getX() < getWidth()
                        && event.getY() >= 0 && event.getY() < getHeight()) {
                    if (getId() == R.id.info_meeting_toolbar_delete) {
                        mFragment.clickedDeleteMenu();
                    } else {
                        mFragment.setclickedMenuItem(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores the normal color without reporting a click.
                setTextColor(getMenuTextColor(false));
                return true;
            default:
                Log.info(TAG, "onTouchEvent : default case!");
                break;
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.debug(TAG, "onFinishInflate.");
    }

    /**
     * Landscape uses its own pair of colors. In portrait both colors are resolved against the
     * current theme.
     */
    private int getMenuTextColor(boolean isPressed) {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int menuTextColorNormal = isLandscape ? getResources().getColor(R.color.action_menu_text_land_default_color) : getResources().getColor(R.color.color_foreground_99, getContext().getTheme());
        int menuTextColorPressed = isLandscape ? getResources().getColor(R.color.color_white) : getResources().getColor(R.color.color_foreground, getContext().getTheme());
        return isPressed ? menuTextColorPressed : menuTextColorNormal;
    }
}
