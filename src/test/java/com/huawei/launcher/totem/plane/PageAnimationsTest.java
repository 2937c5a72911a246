/*
 * Checks the plane animations: starting a page animation hides the page and puts an overlay view
 * at its place in the content view, a flip frame respects the canvas clip, the closing mesh
 * reaches its destination after the grid changes shape, and a finished close animation frees the
 * overlay so the next can start. showPage lays out a real activity at 320 x 480 so that view
 * positions are known before an animation starts.
 */
package com.huawei.launcher.totem.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageAnimationsTest {
    private ViewGroup mContent;
    private View mPage;

    /** A 50 x 40 page at (10, 5) in a box at (20, 30) of the content view. */
    private void showPage() {
        // A fresh activity each time, so a second call starts from an empty content view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout box = new FrameLayout(activity);
        mPage = new View(activity);
        mPage.setBackgroundColor(Color.RED);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(50, 40);
        at.leftMargin = 10;
        at.topMargin = 5;
        box.addView(mPage, at);
        at = new FrameLayout.LayoutParams(100, 100);
        at.leftMargin = 20;
        at.topMargin = 30;
        activity.setContentView(box, at);
        mContent = (ViewGroup) activity.findViewById(android.R.id.content);
        View window = activity.getWindow().getDecorView();
        // An explicit measure and layout fix every position before startAnimation reads them.
        window.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 320, 480);
    }

    @Test
    public void aStartedPageIsHiddenUnderAnOverlayAtItsPlaceInTheContentView() {
        showPage();
        TFlipAnimation flip = new TFlipAnimation();
        flip.startAnimation(mPage);
        // The box's offset plus the page's margin, 20 + 10 and 30 + 5, gives 30, 35, and the rect
        // is 50 x 40 from there.
        assertEquals(new Rect(30, 35, 80, 75), flip.getPageRect());
        assertEquals(View.GONE, mPage.getVisibility());
        // The overlay is added after the box, so it is the content view's second child.
        assertTrue(mContent.getChildAt(1) instanceof TAnimation.AnimationView);

        // A page rect given beforehand is kept.
        showPage();
        flip = new TFlipAnimation();
        flip.setPageRect(new Rect(0, 0, 50, 40));
        flip.startAnimation(mPage);
        // The preset rect is used instead of the page's measured place.
        assertEquals(new Rect(0, 0, 50, 40), flip.getPageRect());
        assertTrue(mContent.getChildAt(1) instanceof TAnimation.AnimationView);
    }

    @Test
    public void aFlipFrameStaysInsideTheCallersClip() {
        Bitmap page = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.RED);
        TFlipAnimation flip = new TFlipAnimation(new Rect(0, 0, 100, 100));
        flip.setBitmap(page);
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.clipRect(0, 0, 50, 100);
        // The frame at 0.3 of the flip is drawn into a canvas clipped to the left half of a
        // 100-wide bitmap.
        flip.drawPlaneFrame(canvas, 0.3f, 0, page, null);
        assertEquals(Color.RED, frame.getPixel(25, 25));
        // The right half stays transparent, so nothing was drawn past the clip.
        assertEquals(0, frame.getPixel(75, 25));
    }

    @Test
    public void aClosingMeshReachesItsDestinationAfterTheGridChangesShape() {
        CloseMath math = new CloseMath();
        math.setDest(0, 100);
        math.setBmpInfo(100, 200, 3, 5, 0, 0);
        // Calling setBmpInfo again with the grid turned from 3 x 5 to 5 x 3 must replace the first
        // shape; reset then starts from the new grid.
        math.setBmpInfo(200, 100, 5, 3, 0, 0);
        math.reset();
        // 15 vertices of two floats each, which fits either grid.
        float[] verts = new float[30];
        math.getVertexAtTime(1f, verts, new float[30]);
        // The farthest corner, the top right one, arrives last.
        assertEquals(0f, verts[8], 0f);
        assertEquals(100f, verts[9], 0f);
    }

    @Test
    public void aSurfaceAnimationThatEndedLetsTheNextOneStart() {
        showPage();
        TCloseAnimation close = new TCloseAnimation();
        close.setAccelerateOn();
        close.setBackBitmap(mContent);
        close.startAnimation(mPage);
        // Idling runs whatever the start posted to the main looper, and the overlay is added as a
        // second child.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mContent.getChildCount());
        // The draw thread's frame: with no duration the first frame is the last.
        close.getTransformation(new Canvas(Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888)), 0, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The end posts the overlay's removal, so after idling only the box is left.
        assertEquals(1, mContent.getChildCount());

        close.setBackBitmap(mContent);
        close.startAnimation(mPage);
        // The same animation starts again and adds a new overlay, so the first run's end left
        // nothing blocking it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mContent.getChildCount());
    }
}
