package com.calravio.pickit.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A title bar button (close, print, apply) that shows its word, given as android:text.
 */
public class ButtonWithText extends Button {

    public ButtonWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
