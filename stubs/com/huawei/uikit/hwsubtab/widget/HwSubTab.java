// Stand-in for the vendor UI kit's HwSubTab: one tab of a sub-tab bar.
package com.huawei.uikit.hwsubtab.widget;

/**
 * One tab of a sub-tab bar: its text, listener and position in the bar.
 */
public class HwSubTab {
    private final CharSequence text;

    private final HwSubTabListener listener;

    private int position = -1;

    public HwSubTab(CharSequence text, HwSubTabListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public CharSequence getText() {
        return text;
    }

    public HwSubTabListener getListener() {
        return listener;
    }

    /**
     * The tab's index in its bar, or -1 before it is added.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
