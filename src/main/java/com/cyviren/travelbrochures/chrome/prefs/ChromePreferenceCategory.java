/*
 * Styles a settings category header from a stored style descriptor. setCustomStyle only records
 * the descriptor and the font helper, and onBindView restyles the header's title after the base
 * bind. Unlike the ordinary rows, it uses the highlighted color and face and leaves the summary
 * alone, but it reads the same plain fontSize.
 */
package com.cyviren.travelbrochures.chrome.prefs;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.chrome.ChromeView;
import com.cyviren.travelbrochures.utils.FontUtils;

public class ChromePreferenceCategory extends PreferenceCategory implements ChromeView
{
	private ChromeStyleDescriptor _ccsd;
	private FontUtils _fontUtils;

	public ChromePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	public ChromePreferenceCategory(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ChromePreferenceCategory(Context context)
	{
		super(context);
	}
	
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils)
    {
		_ccsd = ccsd;
		_fontUtils = fontUtils;
    }
	
	@Override
	protected void onBindView(View view) 
	{
		super.onBindView(view);
		
		if(_ccsd != null)
		{
			TextView titleView = (TextView) view.findViewById(android.R.id.title);
			
			if(_ccsd.fontColorHighlighted != null)
			{
				// Only fontColorHighlighted is read here, so a descriptor that sets fontColor
				// alone leaves the header's default color.
				titleView.setTextColor(_ccsd.fontColorHighlighted);
			}
			
			// _fontUtils must be set whenever fontFaceHighlighted is, or this throws.
			if(_ccsd.fontFaceHighlighted != null)
			{
				titleView.setTypeface(_fontUtils.getFontFace(_ccsd.fontFaceHighlighted));
			}
			
			if(_ccsd.fontSize != null)
			{
				// Size uses the same fontSize as the ordinary rows, so headers and rows share one
				// text size when it is set.
				titleView.setTextSize(_ccsd.fontSize);
			}
		}
	}
}
