/*
 * Shows a grid of up to seven thumbnails, one per workspace screen, each a quarter-scale rendering
 * made when show runs. The workspace comes from the active launcher's view controller. A tap on a
 * thumbnail makes that screen current and hides the selector. The layout ids fix the number of
 * slots, so screens past the seventh get no thumbnail.
 */
package com.huawei.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The screen preview: a thumbnail of each workspace screen; a tap on one shows that screen.
 */
public class PreviewSelector extends LinearLayout {
    /**
     * Thumbnail slots in order: slot i shows workspace screen i.
     */
    private static final int[] SCREEN_IDS = {
        R.id.screen1, R.id.screen2, R.id.screen3, R.id.screen4, R.id.screen5, R.id.screen6, R.id.screen7
    };
    /**
     * Rows holding the slots; a row is hidden when none of its slots is visible.
     */
    private static final int[] ROW_IDS = {
        R.id.preview_select_row_top, R.id.preview_select_row_middle, R.id.preview_select_row_bottom
    };
    /** Thumbnails are this fraction of the screen's size. */
    private static final float SCALE = 0.25f;

    public PreviewSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows one thumbnail per screen; thumbnails and rows without a screen are hidden.
     */
    public void show() {
        final Workspace workspace =
            ((ViewController) Launcher.getActiveInstance().getController(Controller.VIEW_CONTROLLER)).getWorkspace();
        final int count = workspace.getChildCount();
        for (int i = 0; i < SCREEN_IDS.length; i++) {
            ImageView thumbnail = findViewById(SCREEN_IDS[i]);
            if (i < count) {
                thumbnail.setImageBitmap(createThumbnail(workspace.getChildAt(i)));
                thumbnail.setVisibility(VISIBLE);
                // Copied into a final local, so each listener keeps its own slot's index rather
                // than the loop variable.
                final int screen = i;
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        workspace.setCurrentScreen(screen);
                        hide();
                    }
                });
            } else {
                thumbnail.setVisibility(GONE);
            }
        }
        // This runs after the slots are set, because a row's visibility is read from its slots.
        // With 3 screens, any row whose slots all lie past the third is hidden.
        for (int rowId : ROW_IDS) {
            ViewGroup row = findViewById(rowId);
            boolean filled = false;
            for (int i = 0; i < row.getChildCount(); i++) {
                filled |= row.getChildAt(i).getVisibility() == VISIBLE;
            }
            row.setVisibility(filled ? VISIBLE : GONE);
        }
        setVisibility(VISIBLE);
    }

    private Bitmap createThumbnail(View screen) {
        // Each side is at least 1, because createBitmap rejects a zero size, which a screen not
        // yet laid out (width 0) would give. A 480x800 screen gives 120x200.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (screen.getWidth() * SCALE)),
                Math.max(1, (int) (screen.getHeight() * SCALE)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas scale lets the screen draw at its own size into the smaller bitmap.
        canvas.scale(SCALE, SCALE);
        screen.draw(canvas);
        return bitmap;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
