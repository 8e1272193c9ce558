package com.dordavia.sling.ui.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.dordavia.utter.mm.R;
import com.dordavia.sling.ui.utils.FontLoader;

/**
 * Text button that applies the CustomTypeface font attribute when one is set, keeping the default
 * typeface otherwise.
 */
public class Button extends AppCompatButton {
	/**
	 * Instantiates a new button.
	 * 
	 * @param c the Context that this is associated with.
	 */
	public Button(Context c) {
		this(c, null);
	}

	/**
	 * Instantiates a new button.
	 * 
	 * @param c the Context that this is associated with.
	 * @param attrs attributes used in the view. Please refer <a
	 *            href="http://developer.android.com/reference/android/R.attr.html">here</a>
	 *            for a list of valid default Android View Attributes.
	 */
	public Button(Context c, AttributeSet attrs) {
		this(c, attrs, android.R.attr.buttonStyle);
	}

	public Button(Context c, AttributeSet attrs, int defStyle) {
		// defStyle is not passed on, so android.R.attr.buttonStyle from the two-argument
		// constructor never reaches the superclass.
		super(c, attrs);

		// The layout preview skips font loading, since asset fonts are read only on a device.
		if (!isInEditMode()) {
			TypedArray typedArray = c.obtainStyledAttributes(attrs, R.styleable.CustomTypeface);
			// -1 means no font attribute was given; the value is handed to FontLoader as is.
			int fontString = typedArray.getInt(0, -1);
			typedArray.recycle();
			Typeface typeface = FontLoader.loadTypeface(c.getAssets(), fontString);
			if (typeface != null) {
				setTypeface(typeface);
			}
		}
	}
}
