/*
 * Extends the platform SearchView so that a search submitted with empty text shows a short toast
 * instead of going ahead, and so that the back key is not taken by this view before the input
 * method sees it. The constructor finds the inner text field by its framework resource name and
 * puts an editor-action listener on it. If that field is not found, no empty-text check is
 * installed.
 */
package com.android.calendar.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.huawei.calendar.utils.ToastHelper;

import huawei.android.widget.SearchView;

public class SearchViewWrapper extends SearchView {
    private static final String TAG = "SearchViewWrapper";

    private static final String SEARCH_EDIT_VIEW = "android:id/search_src_text";

    public SearchViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        final EditText editText = findViewById(getResources().getIdentifier(SEARCH_EDIT_VIEW, null, null));
        if (editText != null) {
            // The listener replaces whatever editor-action listener the field had before.
            editText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String inputStr = editText.getText().toString();
                    if (TextUtils.isEmpty(inputStr)) {
                        ToastHelper.showToastShort(context, R.string.search_input_content_empty);
                        // Returning true marks the search action as handled, so TextView's own
                        // editor-action handling is skipped for empty text. Non-empty text and
                        // other actions return false and get that default handling.
                        return true;
                    }
                    return false;
                }
                return false;
            });
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event == null) {
            Log.error(TAG, "dispatchKeyEventPreIme event is null");
            return false;
        }
        //if press back, not handle by searchview
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returns false without calling super, so the back key is left to the input method and
            // the normal dispatch.
            return false;
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
