/*
 * Builds a text-only settings row from the setting_item_no_icon layout. The constructor reads the
 * optional title and summary attributes and inflates the layout into this view. It then expects
 * one LinearLayout whose single child is a RelativeLayout holding the title and summary TextViews;
 * any other shape is logged or skipped and leaves the fields null. setTitle and setSummary change
 * the text later and depend on those fields having been found.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingItemNoIconView extends LinearLayout {
    private static final String TAG = "SettingItemNoIconView";
    
    private static final int MAX_ROOT_CHILD = 1;
    
    private static final int MAX_SECOND_ROOT_CHILD = 2;
    private TextView mTitleView;
    private TextView mSummaryView;
    
    
    
    
        
    public SettingItemNoIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // A missing attribute gives null, and then the text from the layout is kept.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemNoIconView);
        
        String title = a.getString(R.styleable.SettingItemNoIconView_title);
        String summary = a.getString(R.styleable.SettingItemNoIconView_summary);
        a.recycle();
        
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.setting_item_no_icon, this, true);
        
        // Index 0 is the root of the inflated layout, because inflate with attachToRoot true adds
        // it to this view, which has no children before that call.
        View rootChild = getChildAt(0);
        if (rootChild instanceof LinearLayout)
        {
        	LinearLayout rootView = (LinearLayout)rootChild;
        	if (MAX_ROOT_CHILD != rootView.getChildCount())
        	{
        		Log.e(TAG, "Error: The root child do not equal " + MAX_ROOT_CHILD);
        	}
        	else
        	{
        		View relativeChild = rootView.getChildAt(0);
            	if (relativeChild instanceof RelativeLayout)
            	{
            		RelativeLayout relativeView = (RelativeLayout)relativeChild;
            		int relativeChildCount = relativeView.getChildCount();
                	if (MAX_SECOND_ROOT_CHILD != relativeChildCount)
                	{
                		Log.e(TAG, "Error: The root child do not equal " + MAX_SECOND_ROOT_CHILD);
                		// An unexpected child count ends the constructor here, with both text
                		// fields still null.
                		return;
                	}
                	
            		// Children are matched by position: index 0 is the title and index 1 the
            		// summary. A child of another type leaves only its own field null.
            		View titleChild = relativeView.getChildAt(0);
            		if (titleChild instanceof TextView)
            		{
            			mTitleView = (TextView)titleChild;            		
                		if (null != title)
                		{
                			mTitleView.setText(title);
                		}
            		}
            		View summaryChild = relativeView.getChildAt(1);
            		if (summaryChild instanceof TextView)
            		{
            			mSummaryView = (TextView)summaryChild;            		
                		if (null != summary)
                		{
                			mSummaryView.setText(summary);
                		}
            		}           		
            	}
            
                
            }
        }
        
        
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)	{
    	super.onLayout(changed, l, t, r, b);   	
    }
   
    public void setTitle(String title) {
        if (null != title)
        {
        	// A null title keeps the current text; calling this when the title view was not found
        	// throws a NullPointerException.
        	mTitleView.setText(title);
        }
    }
    
    public void setSummary(String summary) {
        if (null != summary)
        {
        	// Has the same rule as setTitle, applied to the summary view.
        	mSummaryView.setText(summary);
        }
    }
}
