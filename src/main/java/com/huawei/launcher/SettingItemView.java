/*
 * Builds an icon settings row from the setting_item layout. The constructor reads the optional
 * title, summary and mainIcon attributes, inflates the layout into this view and binds the views
 * by position. The root LinearLayout must have two children: a RelativeLayout holding the title
 * and summary TextViews at index 0 and an ImageView at index 1. Mismatches are logged or skipped
 * and leave the fields null. The setters replace the text or icon afterwards and ignore null
 * arguments.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingItemView extends LinearLayout {
    private static final String TAG = "SettingItemView";
    
    private static final int MAX_ROOT_CHILD = 2;
    
    private static final int MAX_SECOND_ROOT_CHILD = 2;
    private ImageView mMainIconView;
    private TextView mTitleView;
    private TextView mSummaryView;
    
    
    
    
        
    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        
        String title = a.getString(R.styleable.SettingItemView_title);
        String summary = a.getString(R.styleable.SettingItemView_summary);
        // getDrawable returns null when mainIcon is not set, and the image from the layout is then
        // kept.
        Drawable mainIconDraw = a.getDrawable(R.styleable.SettingItemView_mainIcon);
        a.recycle();
        
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.setting_item, this, true);
        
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
        		// The icon is bound before the text views, so it is set even when the
        		// RelativeLayout check below returns early.
        		View mainIcon = rootView.getChildAt(1);
        		if (mainIcon instanceof ImageView)
        		{
        			mMainIconView = (ImageView)mainIcon;            		
                	if (null != mainIconDraw)
                	{
                		mMainIconView.setImageDrawable(mainIconDraw);
                	}
        		}
        		
        		View relativeChild = rootView.getChildAt(0);
            	if (relativeChild instanceof RelativeLayout)
            	{
            		RelativeLayout relativeView = (RelativeLayout)relativeChild;
            		int relativeChildCount = relativeView.getChildCount();
                	if (MAX_SECOND_ROOT_CHILD != relativeChildCount)
                	{
                		Log.e(TAG, "Error: The root child do not equal " + MAX_SECOND_ROOT_CHILD);
                		// Only the text fields stay null here; mMainIconView has already been
                		// assigned.
                		return;
                	}
                	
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
   
    /**
     * Both setMainIcon overloads need mMainIconView from the constructor, and a null drawable or
     * bitmap keeps the current image.
     */
    public void setMainIcon(Drawable mainIconDraw) {
    	if (null != mainIconDraw)
    	{
    		mMainIconView.setImageDrawable(mainIconDraw);
    	}    	
    }
    
    public void setMainIcon(Bitmap mainIconBitmap) {
    	if (null != mainIconBitmap)
    	{
    		mMainIconView.setImageBitmap(mainIconBitmap);
    	}    	
    }
    
    public void setTitle(String title) {
        if (null != title)
        {
        	// Throws a NullPointerException if the constructor did not find the title view.
        	mTitleView.setText(title);
        }
    }
    
    public void setSummary(String summary) {
        if (null != summary)
        {
        	mSummaryView.setText(summary);
        }
    }
}
