package com.dordavia.sling.ui.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.dordavia.utter.mm.R;
import com.dordavia.sling.ui.utils.FontLoader;

/**
 * Text view that applies the CustomTypeface font attribute when one is present.
 */
public class TextView extends android.widget.TextView {

	/**
	 * Instantiates a new text view.
	 * 
	 * @param c
	 *            the Context that this is associated with.
	 */
	public TextView(Context c) {
		this(c, null);
	}

	/**
	 * Instantiates a new text view.
	 * 
	 * @param c
	 *            the Context that this is associated with.
	 * @param attrs
	 *            attributes used in the view. Please refer <a
	 *            href="http://developer.android.com/reference/android/R.attr.html"
	 *            >here</a> for a list of valid default Android View Attributes.
	 */
	public TextView(Context c, AttributeSet attrs) {
		this(c, attrs, android.R.attr.textViewStyle);
	}

	public TextView(Context c, AttributeSet attrs, int defStyle) {
		// defStyle is dropped, so textViewStyle from the two-argument constructor is not applied.
		super(c, attrs);

		if (!isInEditMode()) {
			TypedArray typedArray = c.obtainStyledAttributes(attrs, R.styleable.CustomTypeface);
			// -1 means no font attribute was given.
			int fontString = typedArray.getInt(0, -1);
			typedArray.recycle();
			Typeface tf = FontLoader.loadTypeface(c.getAssets(), fontString);
			if (tf != null) {
				setTypeface(tf);
			}
		}
	}
}
