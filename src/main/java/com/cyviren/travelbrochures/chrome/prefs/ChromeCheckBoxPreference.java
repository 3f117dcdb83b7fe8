/*
 * Styles a checkbox row in the settings screen from a style descriptor. setCustomStyle only stores
 * the descriptor and the font helper. onBindView applies them each time the framework binds the
 * row, after the base class has filled in the title, summary and checkbox. Without a descriptor
 * the row keeps its default look, and each descriptor field is applied only when it is non-null.
 */
package com.cyviren.travelbrochures.chrome.prefs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.chrome.ChromeView;
import com.cyviren.travelbrochures.utils.FontUtils;

public class ChromeCheckBoxPreference extends CheckBoxPreference implements ChromeView
{
	private ChromeStyleDescriptor _ccsd;
	private FontUtils _fontUtils;

	public ChromeCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	public ChromeCheckBoxPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ChromeCheckBoxPreference(Context context)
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
		// The base bind must run first so that the title, summary and checkbox views are populated
		// before their styling is overridden.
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
				// The one-argument setTextSize reads the value as scaled pixels.
				titleView.setTextSize(_ccsd.fontSize);
				summaryView.setTextSize(_ccsd.fontSize);
			}
			
			AppCompatCheckBox checkboxView = (AppCompatCheckBox) view.findViewById(android.R.id.checkbox);
			
			if(_ccsd.secondaryColor != null)
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					// The unchecked and checked states both map to the same secondary color, so
					// the tint does not change when the box is toggled.
					ColorStateList csl = new ColorStateList(new int[][]
							                                {
								                                {-android.R.attr.state_checked}, 
								                                {android.R.attr.state_checked}
							                                }, 
					                                        new int[]
							                                {
								                                _ccsd.secondaryColor, _ccsd.secondaryColor
							                                });
					
					checkboxView.setButtonTintList(csl);
				}
				else
				{
					// Below Lollipop the button image is replaced by a flat ColorDrawable of the
					// secondary color. That drawable has no checked state of its own.
					checkboxView.setButtonDrawable(new ColorDrawable(_ccsd.secondaryColor));
				}
			}
			
			if(_ccsd.secondaryOpacity != null)
			{
				// Opacity is applied as View alpha to the whole checkbox, which Android reads in
				// the range 0 to 1.
				checkboxView.setAlpha(_ccsd.secondaryOpacity);
			}
		}
	}
}
