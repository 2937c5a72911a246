/*
 * A Button whose background and text colors come from the Button entry of the active theme. Every
 * constructor calls loadDrawables, which builds a state list of pressed, focused and normal
 * drawables and a matching color list, so ThemeHandler.SELECTED_THEME must already be loaded when
 * the button is created.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.Button;

public class ThemedButton extends Button
{

/**
 * Default constructor
 **/
public ThemedButton(Context context)
{
super(context);
loadDrawables();
}

public ThemedButton(Context context, AttributeSet attrs)
{
super(context,attrs);
loadDrawables();
}

public ThemedButton(Context context, AttributeSet attrs, int defStyle)
{
super(context,attrs,defStyle);
loadDrawables();
}

public void loadDrawables()
{
// Minimum height is 46 scaled by screen density, e.g. 46 × 1.5 = 69 pixels.
setMinHeight((int) (46*ActivityController.DENSITY));
StateListDrawable stateContainer = new StateListDrawable();
// we need three drawables: normal, focused and pressed
Drawable dPressed = ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.mGlobal.Button.DrawablePressed, getContext(), false);
Drawable dFocused = ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.mGlobal.Button.DrawableFocused, getContext(), false);
Drawable dNormal = ThemeHandler.SELECTED_THEME.getDrawable(ThemeHandler.SELECTED_THEME.mGlobal.Button.DrawableNormal,  getContext(), false);

// A StateListDrawable uses the first state that matches, so pressed comes before focused and the
// wildcard comes last as the fallback.
stateContainer.addState(View.PRESSED_ENABLED_STATE_SET, dPressed);
stateContainer.addState(View.FOCUSED_STATE_SET, dFocused);
stateContainer.addState(StateSet.WILD_CARD, dNormal);

setBackgroundDrawable(stateContainer);

// The color list also takes the first match; here focused comes before pressed, so a focused and
// pressed button gets the focused color. The empty set matches any state as the fallback.
int[][] states = new int[][] 
{
              View.FOCUSED_STATE_SET,
              View.PRESSED_ENABLED_STATE_SET,
              View.EMPTY_STATE_SET
};

// Each color lines up by index with the state in the array above.
int[] colors = new int[] 
{
    ThemeHandler.SELECTED_THEME.getColor(ThemeHandler.SELECTED_THEME.mGlobal.Button.ColorFocused,getContext()),
    ThemeHandler.SELECTED_THEME.getColor(ThemeHandler.SELECTED_THEME.mGlobal.Button.ColorPressed,getContext()),
    ThemeHandler.SELECTED_THEME.getColor(ThemeHandler.SELECTED_THEME.mGlobal.Button.ColorNormal,getContext())
};
		
setTextColor( new ColorStateList(states, colors));		

invalidate();
}

}
