package com.melvedor.thinkapps.irctc;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * A pick list in a text field: the live status screen fills it with start dates or journey
 * stations, and its whole list shows even when nothing is typed.
 */
public class AutoCompleteDateView extends AutoCompleteTextView {

    public AutoCompleteDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Shows the list again when the field is entered.
        if (focused && getAdapter() != null) {
            performFiltering(getText(), 0);
        }
    }
}
