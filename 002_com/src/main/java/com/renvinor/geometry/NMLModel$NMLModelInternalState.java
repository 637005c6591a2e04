/*
 * Render state of an NML model holding its model data, texture map, projected position and float
 * transform, with the bounding envelope handed to the base state.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.nmlpackage.ModelData;

import java.util.Map;

public class NMLModel$NMLModelInternalState extends VectorElement$InternalState
{

    public NMLModel$NMLModelInternalState(ModelData modelData, Map map, MapPos mappos, float af[], Envelope envelope)
    {
        super(envelope);
        model = modelData;
        textures = map;
        position = mappos;
        transform = af;
    }

    public final ModelData model;
    public final Map textures;
    public final MapPos position;
    public final float transform[];
}
