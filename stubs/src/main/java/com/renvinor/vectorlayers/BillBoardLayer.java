/* Stand-in for the map engine's base of layers with screen-facing elements (com.renvinor core, outside code). */
package com.renvinor.vectorlayers;

import com.renvinor.projections.Projection;

public abstract class BillBoardLayer extends VectorLayer {
    protected BillBoardLayer(Projection projection) {
        super(projection);
    }
}
