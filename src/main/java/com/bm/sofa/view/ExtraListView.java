/*
 * Measures a ListView at the full height of all its rows instead of one screen's worth, for use
 * inside a scrolling parent.
 */
package com.bm.sofa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that shows all its rows at full height, so that it fits inside a scrolling screen.
 */
public class ExtraListView extends ListView {

	public ExtraListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the size in the low 30 bits, so MAX_VALUE >> 2 is the largest size
		// AT_MOST can carry, and the list then adds up every row's height.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
