/*
 * Drives the paint states with synthetic touch events against a PaintServer and checks the objects
 * and offsets they leave there. The server holds the canvas size, the view size, the canvas offset
 * in the view and the zoom, and each state maps touches through them. Pen and eraser strokes land
 * in canvas coordinates, move and view drags shift the offset, and symbol and text objects follow
 * the finger until a tap elsewhere commits them to the server's object list.
 */
package com.huawei.launcher.totem.paintlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.huawei.launcher.totem.paintlib.state.BaseState;
import com.huawei.launcher.totem.paintlib.state.EraseState;
import com.huawei.launcher.totem.paintlib.state.MoveState;
import com.huawei.launcher.totem.paintlib.state.PenState;
import com.huawei.launcher.totem.paintlib.state.SymbolState;
import com.huawei.launcher.totem.paintlib.state.TextState;
import com.huawei.launcher.totem.paintlib.state.ViewState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaintStatesTest {

    private static void touch(BaseState state, int action, float x, float y) {
        // A single-pointer event with zero times; it is recycled once the state has handled it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        state.onTouchEvent(event);
        event.recycle();
    }

    private static void drag(BaseState state, float... points) {
        // The first pair is the down, the last pair the up, and every pair between is a move, so
        // eight values give a down, two moves and an up.
        touch(state, MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 2; i < points.length - 2; i += 2) {
            touch(state, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        touch(state, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
    }

    /** A 200 x 200 canvas shown at twice its size, 50 right and 20 down in a 400 x 400 view. */
    private static PaintServer zoomedServer() {
        PaintServer server = new PaintServer(200, 200, 400, 400);
        server.mToLeft = 50;
        server.mToTop = 20;
        server.mScale = 2.0f;
        return server;
    }

    @Test
    public void penAndEraseRecordStrokesInCanvasCoordinates() {
        PaintServer server = zoomedServer();
        // The second move is under two canvas units from the last point and is dropped.
        drag(new PenState(server), 150, 120, 160, 120, 161, 121, 161, 121);
        // The eraser's second point is (250 − 50) / 2 = 100 across and (260 − 20) / 2 = 120 down.
        drag(new EraseState(server), 250, 220, 250, 260, 250, 260);
        // A touch outside the canvas draws nothing.
        drag(new PenState(server), 10, 10, 30, 30, 30, 30);

        assertEquals(2, server.mObjects.size());
        PaintObject pen = (PaintObject) server.mObjects.get(0);
        // Type 2 is the pen's stroke and type 3 the eraser's, as the two checks show.
        assertEquals(2, pen.getStroke().mType);
        assertTrue(pen.mEnded);
        assertEquals(2, pen.mPoints.size());
        assertEquals(new PointF(50, 50), pen.mPoints.get(0));
        assertEquals(new PointF(55, 50), pen.mPoints.get(1));
        PaintObject eraser = (PaintObject) server.mObjects.get(1);
        assertEquals(3, eraser.getStroke().mType);
        assertEquals(new PointF(100, 120), eraser.mPoints.get(1));
    }

    @Test
    public void moveAndViewDragsShiftTheCanvasInsideTheViewAndSnapNearZero() {
        for (int i = 0; i < 2; i++) {
            // Unzoomed, a 200 x 200 canvas in a 400 x 400 view can sit at most 200 down before
            // leaving the view.
            PaintServer server = new PaintServer(200, 200, 400, 400);
            BaseState state = i == 0 ? new MoveState(server) : new ViewState(server);
            // Both states receive the same drag so that they must end at identical offsets.
            drag(state, 100, 100, 103, 200, 103, 500, 103, 500);
            // 3 across snaps back to 0; 400 down is held where the canvas still fits.
            assertEquals(0, server.mToLeft, 0);
            assertEquals(200, server.mToTop, 0);
        }
    }

    @Test
    public void symbolAndTextFollowTheFingerUntilATapOutsideCommitsThem() {
        for (int i = 0; i < 2; i++) {
            PaintServer server = new PaintServer(200, 200, 200, 200);
            // Action 4 is used for the symbol run and 5 for the text run.
            server.applyAction(i == 0 ? 4 : 5);
            BaseState state = i == 0 ? new SymbolState(server) : new TextState(server);
            PaintObject object = state.createObject();
            // The object starts at 10, 10, but nothing has been added to the server's list yet.
            object.record(10, 10);

            drag(state, 12, 12, 22, 17, 32, 22);
            // The drag moved 20 across and 10 down, and the object moved by the same amount.
            assertEquals(new PointF(30, 20), object.mPoints.get(0));
            assertTrue(server.mObjects.isEmpty());

            // A down at 150, 150, away from the object, commits it and returns the server to
            // action 2.
            touch(state, MotionEvent.ACTION_DOWN, 150, 150);
            assertSame(object, server.mObjects.get(0));
            assertEquals(2, server.mPaintState.mAction);
        }
    }
}
