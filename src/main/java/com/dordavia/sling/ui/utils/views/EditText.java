/*
 * An EditText that sets its font from the CustomTypeface attribute when built and reports focus
 * changes through a public listener field.
 */
package com.dordavia.sling.ui.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.dordavia.utter.mm.R;
import com.dordavia.sling.ui.utils.FontLoader;

public class EditText extends android.widget.EditText {

    public View.OnFocusChangeListener focusChangeListener;


    public EditText(Context c){this(c,null);}

    public EditText(Context c,AttributeSet attrs){this(c, attrs, android.R.attr.editTextStyle);}

    public EditText(Context c,AttributeSet attrs,int defStyle) {
        super(c, attrs);

        // Font lookup is skipped in the layout editor; a missing attribute yields -1, and a null
        // typeface from FontLoader keeps the default font.
        if(!isInEditMode()) {
            TypedArray typedArray = c.obtainStyledAttributes(attrs,R.styleable.CustomTypeface);
            int fontString = typedArray.getInt(0, -1);
            typedArray.recycle();
            Typeface typeface = FontLoader.loadTypeface(c.getAssets(), fontString);
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
    }

    /**
     * Runs the normal focus handling first, then forwards the new state to focusChangeListener if
     * one has been assigned.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if(focusChangeListener!=null)
            focusChangeListener.onFocusChange(this, focused);
    }
}
