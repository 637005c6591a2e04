/* Stand-in for the map engine's placement of screen-facing elements (com.renvinor core, outside code): an element is
 * placed unless its box overlaps one placed before, or its style lets it overlap. */
package com.renvinor.renderers;

import com.renvinor.components.CameraState;
import com.renvinor.components.Envelope;
import com.renvinor.geometry.BillBoard;
import com.renvinor.geometry.BillBoard$BillBoardInternalState;
import com.renvinor.style.BillBoardStyle;

import java.util.ArrayList;
import java.util.List;

public class BillBoardPlacementGenerator {
    private final CameraState camera;
    private final List<Envelope> placed = new ArrayList<Envelope>();

    public BillBoardPlacementGenerator(CameraState camera) {
        this.camera = camera;
    }

    /** True if the element can stay where it was placed before; it is then placed again. */
    public boolean checkPlacement(BillBoard billBoard) {
        return place(billBoard);
    }

    public boolean place(BillBoard billBoard) {
        BillBoard$BillBoardInternalState state = billBoard.getBillBoardState();
        if (state == null || state.style == null) {
            return false;
        }
        double w = state.getWidth() / 2, h = state.getHeight() / 2;
        Envelope box = new Envelope(state.mapPos.x - w, state.mapPos.x + w, state.mapPos.y - h, state.mapPos.y + h);
        if (!((BillBoardStyle) state.style).allowOverlap) {
            for (Envelope e : placed) {
                if (e.intersects(box)) {
                    return false;
                }
            }
        }
        placed.add(box);
        return true;
    }
}
