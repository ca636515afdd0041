package com.belnotec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravex.activity.R;

/**
 * Three texts in a row (left, mid, right); one of them may take its own colour and click listener.
 */
public class ColorTextView extends LinearLayout {
	private TextView[] texts = new TextView[3];

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_colortextview, this);
		texts[0] = (TextView) findViewById(R.id.textview1);
		texts[1] = (TextView) findViewById(R.id.textview2);
		texts[2] = (TextView) findViewById(R.id.textview3);
	}

	/** Shows the three texts at textSize (sp); color goes to text which (1..3), 0 colours none. */
	public void setMidColor(String left, String mid, String right, int textSize, int color, int which) {
		String[] s = { left, mid, right };
		for (int i = 0; i < 3; i++) {
			texts[i].setText(s[i]);
			texts[i].setTextSize(textSize);
			if (which == i + 1) {
				texts[i].setTextColor(color);
			}
		}
	}

	/** Sets the click listener of text which (1..3). */
	public void setTextListener(int which, OnClickListener listener) {
		texts[which - 1].setOnClickListener(listener);
	}
}
