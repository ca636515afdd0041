/*
 * An EditText that keeps a clear icon in its right compound drawable slot while it has text. A
 * TextWatcher shows or hides the icon after each change. onTouchEvent empties the field when a
 * touch is released over the icon's area, and that in turn hides the icon through the watcher.
 */
package com.belnotec.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velravex.activity.R;

/**
 * An EditText with a clear button at its end, shown while it holds text; tapping it empties the field.
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A right drawable set in the layout becomes the icon; otherwise iv_delete is used.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.iv_delete);
		}
		// setCompoundDrawables does not size drawables, so the bounds must be set here.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// Sets the icon for any text given in the layout, since the watcher is not yet attached.
		setClearIconVisible(length() > 0);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setClearIconVisible(s.length() > 0);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap that ends on the shown clear button empties the field.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			// The icon area runs from the width minus the total right padding, which includes the
			// icon, to the width minus the plain right padding.
			setText("");
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Keeps the other three drawables as they are.
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}
}
