/*
 * Builds a settings row from the setting_checkbox layout. The constructor reads the optional title
 * and summary attributes, inflates the layout into this view and walks its fixed view tree to find
 * the title, summary and checkbox views; when a child count differs it logs an error and leaves
 * the fields null. A click reaches performClick, which toggles the state through setChecked.
 * setChecked pushes the value to the inner CheckBox, refreshes the drawable state and then calls
 * the public listener, followed by the widget listener. The setters and isChecked depend on the
 * constructor having found their views.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingItemCheckboxView extends LinearLayout implements Checkable, View.OnClickListener {
    private static final String TAG = "SettingItemCheckboxView";
    
    private static final int MAX_ROOT_CHILD = 2;
    
    private static final int MAX_SECOND_ROOT_CHILD = 2;
    
    private static final int MAX_CHECKBOX_ROOT_CHILD = 1;
    private TextView mTitleView;
    private TextView mSummaryView;
    private CheckBox mCheckBox;
    
    private boolean mChecked;
    
    private boolean mBroadcasting;
    
    private OnCheckedChangeListener mOnCheckedChangeListener;
    
    
    private OnCheckedChangeListener mOnCheckedChangeWidgetListener;
    
    
        
    public SettingItemCheckboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering itself as click listener also makes the view clickable, so taps reach
        // performClick; the onClick body itself does nothing.
        setOnClickListener(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemCheckboxView);
        
        // Either is null when the attribute is absent, and then the text from the layout is kept.
        String title = a.getString(R.styleable.SettingItemCheckboxView_title);
        String summary = a.getString(R.styleable.SettingItemCheckboxView_summary);
        a.recycle();
        
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.setting_checkbox, this, true);
        
        // Expected tree: one LinearLayout holding a RelativeLayout (title TextView, summary
        // TextView) and a LinearLayout with exactly one CheckBox. Any other shape is logged or
        // skipped, and the matching fields stay null.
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
                		Log.e(TAG, "Error: The root child do not equal " + MAX_ROOT_CHILD);
                		// Returning here also skips the checkbox lookup below, so mCheckBox stays
                		// null as well.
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
            
                // This is reached even when the first child was not a RelativeLayout, because only
                // a wrong count inside it returns early.
                View checkboxView = rootView.getChildAt(1);
                if (checkboxView instanceof LinearLayout)
                {
                	
                	LinearLayout checkboxLinear = (LinearLayout)checkboxView;
                	if (MAX_CHECKBOX_ROOT_CHILD != checkboxLinear.getChildCount())
                	{
                		Log.e(TAG, "Error: The checkbox root child do not equal " + MAX_CHECKBOX_ROOT_CHILD);
                	}
                	else
                	{
                		View item = checkboxLinear.getChildAt(0);
                		if (item instanceof CheckBox)
                		{
                			mCheckBox = (CheckBox)item;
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
    
    @Override
    public boolean isChecked() {
        // Reads the inner CheckBox rather than mChecked; the two agree as long as the CheckBox is
        // changed only through setChecked.
        return mCheckBox.isChecked();
    }
    
    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again is a no-op: nothing is redrawn and no listener is called.
        if (mChecked != checked) {
            mChecked = checked;
            mCheckBox.setChecked(mChecked);
            refreshDrawableState();

            // Avoid infinite recursions if setChecked() is called from a
            // listener
            if (mBroadcasting) {
                return;
            }

            // While this flag is set, a setChecked made from inside a listener still updates the
            // state but returns before notifying, so listeners hear only the outermost change.
            mBroadcasting = true;
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
            
            // When both listeners are set, the package-private widget listener runs after the
            // public one on every notified change.
            if (mOnCheckedChangeWidgetListener != null) {
                mOnCheckedChangeWidgetListener.onCheckedChanged(this, mChecked);
            }
            
            mBroadcasting = false;
        }
    }
   
    public void setTitle(String title) {
        if (null != title)
        {
        	// A null title keeps the current text; calling this when the constructor did not find
        	// the title view throws a NullPointerException.
        	mTitleView.setText(title);
        }
    }
    
    public void setSummary(String summary) {
        if (null != summary)
        {
        	mSummaryView.setText(summary);
        }
    }
    
    @Override
    public void toggle() {
        // Flips mChecked, not the CheckBox's own state, and goes through setChecked so that the
        // listeners fire.
        setChecked(!mChecked);
    }
    
    @Override
    public boolean performClick() {
         
        // The state flips before super.performClick runs the registered click listener, so that
        // listener already sees the new value.
        toggle();
        
        return super.performClick();
    }
    
    @Override    
    public void onClick(View v)
    {    	
    	return;
    }
    
    
    
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    
    /**
     * Each setter replaces the previous listener, and passing null removes it.
     */
    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeWidgetListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SettingItemCheckboxView buttonView, boolean isChecked);
    }
    
}
