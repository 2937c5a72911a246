/*
 * Builds ready-to-start AnimationSet objects for launcher views: fades, pulses for launching and
 * dropping, zooms combined with fades, and horizontal or vertical slides. Each factory returns a
 * new set that shares one interpolator among its children and sets ZORDER_TOP, so the animated
 * view is drawn above other content while it runs. Scale effects pivot on the view's centre, taken
 * from its current pixel width and height, so the view should already be laid out; a view of size
 * zero scales from its top-left corner.
 */
package com.huawei.launcher;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Static factory methods for the launcher's view animations.
 */
public class AnimationHelper 
{ 
	 /**
 	 * Fade in animation
 	 */
 	public static AnimationSet getFadeInAnimation(View view)
     {
     	// Passing true makes every child follow the set's interpolator instead of its own.
     	AnimationSet outgoing = new AnimationSet(true);
 		AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
 		fadeInAnimation.setDuration(300);
 		outgoing.addAnimation(fadeInAnimation);
 		outgoing.setZAdjustment(Animation.ZORDER_TOP);
 		return outgoing;
     }
     
     /**
 	 * Fade out animation
 	 */
 	public static AnimationSet getFadeOutAnimation(View view)
     {
     	AnimationSet outgoing = new AnimationSet(true);
 		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
 		fadeOutAnimation.setDuration(300);
 		outgoing.addAnimation(fadeOutAnimation);
 		outgoing.setZAdjustment(Animation.ZORDER_TOP);
 		return outgoing;
     }
 	
 	
 	/**
 	 * Launch animation
 	 */
 	public static AnimationSet getLaunchAnimation(View view)
 	{
 		AnimationSet launchAnimations = new AnimationSet(true);		
 		// Pivot values are absolute pixels, and integer division rounds down: a 101 px wide view
 		// pivots at x = 50.
 		ScaleAnimation enlarge = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, view.getWidth()/2, view.getHeight()/2);
 		enlarge.setDuration(150);
 		ScaleAnimation reduce = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, view.getWidth()/2, view.getHeight()/2);
 		reduce.setDuration(150);
 		// Starts at 150 ms, when the enlarge step ends; scales in one set multiply, so the view
 		// peaks at twice its size and ends at 2 × 0.5 = 1 at 300 ms.
 		reduce.setStartOffset(150);		
		launchAnimations.addAnimation(enlarge);
		launchAnimations.addAnimation(reduce);
		launchAnimations.setZAdjustment(Animation.ZORDER_TOP);
		return launchAnimations;
 	}
 	
 	/**
 	 * Drop animation
 	 */
 	public static AnimationSet getDropAnimation(View view)
 	{
 		AnimationSet dropAnimations = new AnimationSet(true);		
 		ScaleAnimation reduce = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, view.getWidth()/2, view.getHeight()/2);
 		reduce.setDuration(100);
 		ScaleAnimation enlarge = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, view.getWidth()/2, view.getHeight()/2);
 		enlarge.setDuration(100);
 		// Starts 200 ms in, leaving a 100 ms pause after the shrink; the combined scale goes 1 →
 		// 0.8, holds, then reaches 0.8 × 1.2 = 0.96 at 300 ms.
 		enlarge.setStartOffset(200);		
		dropAnimations.addAnimation(reduce);
		dropAnimations.addAnimation(enlarge);
		dropAnimations.setZAdjustment(Animation.ZORDER_TOP);
		return dropAnimations;
 	}
    
    
    /**
     * Zoom in while fading out.
     */
    public static AnimationSet getZoomInAnimation(View view)
    {
    	AnimationSet outgoing = new AnimationSet(true);
		// AccelerateInterpolator(f) follows t^(2f), so 0.8 gives t^1.6, a milder speed-up than the
		// default t^2.
		AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(0.8f);
		ScaleAnimation zoomAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, view.getWidth()/2, view.getHeight()/2);
		zoomAnimation.setDuration(500);
		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(500);
		outgoing.addAnimation(zoomAnimation);
		outgoing.addAnimation(fadeOutAnimation);
		// Because the set shares its interpolator, the zoom and the fade speed up together over
		// the same 500 ms.
		outgoing.setInterpolator(accelerateInterpolator);
		outgoing.setZAdjustment(Animation.ZORDER_TOP);
		return outgoing;
    }    
    
    /**
     * Grow from nothing to full size.
     */
    public static AnimationSet getZoomInToAnimation(View view)
    {
    	AnimationSet outgoing = new AnimationSet(true);
		// Starting at scale 0 makes the view invisible on the first frame, then it grows out from
		// its centre.
		ScaleAnimation zoomAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, view.getWidth()/2, view.getHeight()/2);
		zoomAnimation.setDuration(400);
		outgoing.addAnimation(zoomAnimation);
		outgoing.setZAdjustment(Animation.ZORDER_TOP);
		return outgoing;
    }    
    
    /**
     * Shrink back to full size while fading in.
     */
    public static AnimationSet getZoomOutAnimation(View view)
    {
    	AnimationSet outgoing = new AnimationSet(true);
		AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(0.8f);
		// Reverses the zoom-in: from 1.5 down to normal size while fading in, over 400 ms.
		ScaleAnimation zoomAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, view.getWidth()/2, view.getHeight()/2);
		zoomAnimation.setDuration(400);
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(400);
		outgoing.addAnimation(zoomAnimation);
		outgoing.addAnimation(fadeInAnimation);
		outgoing.setInterpolator(accelerateInterpolator);
		outgoing.setZAdjustment(Animation.ZORDER_TOP);
		return outgoing;
    }
   
    
    /**
     * Slide in from the given horizontal offset.
     */
    public static AnimationSet getSlideLeftAnimation(View view, int dx)
    {
    	AnimationSet outgoing = new AnimationSet(true);
		// A positive dx starts the view that many pixels to the right of its place, a negative one
		// to the left; it ends at its laid-out position.
		TranslateAnimation slideAnimation = new TranslateAnimation(dx, 0, 0, 0);
		slideAnimation.setDuration(400);
		outgoing.addAnimation(slideAnimation);
		outgoing.setZAdjustment(Animation.ZORDER_TOP);
		return outgoing;
    }
    
    /**
     * Slide out to the given horizontal offset.
     */
    public static AnimationSet getSlideRightAnimation(View view, int dx)
    {
    	AnimationSet outgoing = new AnimationSet(true);
		// No fillAfter is set, so once this ends the view is drawn at its laid-out position again.
		TranslateAnimation slideAnimation = new TranslateAnimation(0, dx, 0, 0);
		slideAnimation.setDuration(400);
		outgoing.addAnimation(slideAnimation);
		outgoing.setZAdjustment(Animation.ZORDER_TOP);
		return outgoing;
    }
    
    /**
     * Slide in from the given vertical offset.
     */
    public static AnimationSet getSlideUpAnimation(View view, int dy)
    {
    	AnimationSet outgoing = new AnimationSet(true);
		// A positive dy starts the view below its final position, so it moves up into place.
		TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, dy, 0);
		slideAnimation.setDuration(400);
		outgoing.addAnimation(slideAnimation);
		outgoing.setZAdjustment(Animation.ZORDER_TOP);
		return outgoing;
    }
    
    /**
     * Slide out to the given vertical offset.
     */
    public static AnimationSet getSlideDownAnimation(View view, int dy)
    {
    	AnimationSet outgoing = new AnimationSet(true);
		TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, 0, dy);
		slideAnimation.setDuration(400);
		outgoing.addAnimation(slideAnimation);
		outgoing.setZAdjustment(Animation.ZORDER_TOP);
		return outgoing;
    }
    
    
}
