/*
 * An EditText that consumes the Back key before the input method handles it, by returning true
 * from onKeyPreIme, while every other key passes on to normal handling.
 */
package com.elsadex.components.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditAccessCode extends EditText {

    Context context;
    public EditAccessCode(Context con, AttributeSet attrs) {
        super(con, attrs);
        context = con;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            return true;
        }
        return false;
    }
}
