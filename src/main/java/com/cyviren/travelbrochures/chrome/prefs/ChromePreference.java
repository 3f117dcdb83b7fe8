/*
 * Styles a plain settings row. The descriptor and font helper passed to setCustomStyle are kept
 * and reapplied to the row's title and summary on every bind, after the base class has set their
 * text. Without a descriptor the default look stays; otherwise color, face and size are each
 * applied only when given.
 */
package com.cyviren.travelbrochures.chrome.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.chrome.ChromeView;
import com.cyviren.travelbrochures.utils.FontUtils;

public class ChromePreference extends Preference implements ChromeView
{
	private ChromeStyleDescriptor _ccsd;
	private FontUtils _fontUtils;

	public ChromePreference(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	public ChromePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ChromePreference(Context context)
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
		// The base bind must run first so that the title and summary views hold their text before
		// their styling is overridden.
		super.onBindView(view);
		
		if(_ccsd != null)
		{
			TextView titleView = (TextView) view.findViewById(android.R.id.title);
			TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
			
			if(_ccsd.fontColor != null)
			{
				titleView.setTextColor(_ccsd.fontColor);
				summaryView.setTextColor(_ccsd.fontColor);
			}
			
			if(_ccsd.fontFace != null)
			{
				titleView.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
				summaryView.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
			}
			
			if(_ccsd.fontSize != null)
			{
				// Size goes through the one-argument setTextSize, so the value is taken in scaled
				// pixels.
				titleView.setTextSize(_ccsd.fontSize);
				summaryView.setTextSize(_ccsd.fontSize);
			}
		}
	}
}
