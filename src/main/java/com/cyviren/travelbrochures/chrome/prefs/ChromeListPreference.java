/*
 * Styles a list-choice row in the settings screen. setCustomStyle only stores the style descriptor
 * and the font helper, and onBindView applies them to the title and summary text after the base
 * class binds the row. Color, font face and size are each applied only when their descriptor field
 * is non-null, and nothing changes when no descriptor was set.
 */
package com.cyviren.travelbrochures.chrome.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.chrome.ChromeView;
import com.cyviren.travelbrochures.utils.FontUtils;

public class ChromeListPreference extends ListPreference implements ChromeView
{
	private ChromeStyleDescriptor _ccsd;
	private FontUtils _fontUtils;

	public ChromeListPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ChromeListPreference(Context context)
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
			TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
			
			if(_ccsd.fontColor != null)
			{
				titleView.setTextColor(_ccsd.fontColor);
				summaryView.setTextColor(_ccsd.fontColor);
			}
			
			if(_ccsd.fontFace != null)
			{
				// Face names are turned into typefaces by _fontUtils, so it must be non-null
				// whenever fontFace is set.
				titleView.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
				summaryView.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
			}
			
			if(_ccsd.fontSize != null)
			{
				titleView.setTextSize(_ccsd.fontSize);
				summaryView.setTextSize(_ccsd.fontSize);
			}
		}
	}
}
