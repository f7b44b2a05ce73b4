/*
 * Makes a scroll pane snap to a page position once the user stops dragging. act watches the pan
 * state each frame: it notes when a drag starts and, when the drag ends without a fling, calls
 * scrollToNearestPage. That method picks a target from the bounds array and tells the parent
 * confirm dialog which page is now active. Snapping only happens after setBounds has been given at
 * least two entries; the parent is optional.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

public class GameScrollPane extends ScrollPane {

    private Integer[] bounds;
    boolean wasPanning = false;
    private GameAlertConfirmGame parent = null;

    public GameScrollPane(Actor widget) {
        super(widget);
    }

    public void setParent(GameAlertConfirmGame parent) {
        this.parent = parent;
    }

    public void setBounds(Integer[] bounds) {
        this.bounds = bounds;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // AutoScroll to nearest page bounds.
        if (bounds != null && bounds.length >= 2) {

            // Records the start of a drag so the next frame that sees panning stopped can trigger
            // exactly one snap.
            if (!isFlinging() && wasPanning == false && isPanning()) {

                wasPanning = true;

            } else if (!isFlinging() && wasPanning == true && !isPanning()) {

                wasPanning = false;

                // Scroll to defined bounds.
                scrollToNearestPage();
            }

        }
    }

    private void scrollToNearestPage() {

        if (bounds != null && bounds.length >= 2) {

            int pageIndex = 0;

            float visualX = getVisualScrollX();
            float actualX = getScrollX();

            Gdx.app.log("", "scroll: " + actualX + " vis:" + visualX);

            // Scroll offsets past bounds[1] snap to index 2, anything else to index 0; with bounds
            // {0, 300, 600} and scrollX 350 the target is 600.
            if (actualX > (bounds[1])) {
                pageIndex = 2;
            } else {
                pageIndex = 0;
            }

            float targetX = bounds[pageIndex];
            // A zero-sized rectangle makes the pane bring just the point (targetX, current Y) into
            // view.
            scrollTo(targetX, getScrollY(), 0, 0);
            if (parent != null) {
                parent.setActivePage(pageIndex);
            }
        }
    }
}
