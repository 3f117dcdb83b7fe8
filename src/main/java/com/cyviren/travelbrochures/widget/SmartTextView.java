package com.cyviren.travelbrochures.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SmartTextView extends TextView {

	public SmartTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SmartTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SmartTextView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Limit the text to the number of lines that fit the available height; hide it if not even one fits
		float lineCount = (height + getLineSpacingExtra()) / getLineHeight();
		// Example: height 100, spacing extra 4, line height 26 gives 104/26 = 4 lines. Exactly one
		// line leaves max lines unchanged.
		if(lineCount > 1){
			setMaxLines((int)lineCount);
		}else if(lineCount < 1 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED){
			// An unspecified height (as in a scroll container, which passes 0) hides nothing.
			// The view keeps its space; only setText with non-empty text makes it visible again.
			setVisibility(View.INVISIBLE);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Empty or null text removes the view from layout.
		if (text == null || text.length() == 0) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
		}
		this.requestLayout();
	}
}
