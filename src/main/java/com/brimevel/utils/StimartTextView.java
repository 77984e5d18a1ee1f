/*
 * Text view that draws with fonts loaded from the app's assets, whose paths are held in string
 * resources. When the view is built from XML, the textStyle attribute picks bold (semi-bold on
 * large screens) or the default font. Later calls to the two-argument setTypeface swap in the bold
 * or default asset font.
 */
package com.brimevel.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.example.dynseolibrary.R;

public class StimartTextView extends AppCompatTextView {
	/**
	 * Assigned only after the superclass constructor returns, so it is null while that constructor
	 * runs.
	 */
	Context context;
	public StimartTextView(Context context) {
		super(context);
		super.setTypeface(Typeface.createFromAsset(context.getAssets(),context.getResources().getString(R.string.default_typeface)));
		this.context = context;
	}
	
	public StimartTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context, attrs);
		this.context = context;
	}

	public StimartTextView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    parseAttributes(context, attrs);
	    this.context = context;
	}
	
	private void parseAttributes(Context context, AttributeSet attrs) {
	    for(int i=0;i<attrs.getAttributeCount();i++){
	    	if(attrs.getAttributeName(i).equals("textStyle")){
	    		// Integer.decode accepts hex, so a value such as 0x1 gives 1, the bold style.
	    		if(Integer.decode(attrs.getAttributeValue(i))==1){
					if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE){
						//Display is tablet
						super.setTypeface(Typeface.createFromAsset(context.getAssets(),context.getResources().getString(R.string.default_typeface_semi_bold)));
					}else{
						super.setTypeface(Typeface.createFromAsset(context.getAssets(),context.getResources().getString(R.string.default_typeface_bold)));
					}
					return;
		    	}
	    		// Only the first textStyle attribute is checked; any non-bold value falls through
	    		// to the default font.
	    		break;
	    	}
	    }
	    // No bold textStyle: use the default typeface
	    super.setTypeface(Typeface.createFromAsset(context.getAssets(),context.getResources().getString(R.string.default_typeface)));
	}

	@Override
	public void setTypeface(Typeface typeface, int style) {
		// Calls made from the superclass constructor find context still null and are ignored,
		// which leaves the font chosen by this class's constructors.
		if(context!=null){
			super.setTypeface(typeface, style);
			// Only plain bold matches; bold italic gets the default font.
			if(style == Typeface.BOLD){
				super.setTypeface(Typeface.createFromAsset(context.getAssets(),context.getResources().getString(R.string.default_typeface_bold)));
			}else{
				super.setTypeface(Typeface.createFromAsset(context.getAssets(),context.getResources().getString(R.string.default_typeface)));
			}
			
		}

	}
}
