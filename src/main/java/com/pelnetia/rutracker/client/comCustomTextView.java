package com.pelnetia.rutracker.client;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Заголовок экрана выбора форумов
 */
public class comCustomTextView extends TextView {

	public comCustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
