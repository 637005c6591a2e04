/*
 * Pairs a numeric texture id with the package texture data it names.
 */
package com.renvinor.geometry;

import com.renvinor.nmlpackage.NMLPackage$Texture;

public class NMLModel$Texture
{

    public NMLModel$Texture(long l, NMLPackage$Texture texture)
    {
        textureId = l;
        data = texture;
    }

    public final long textureId;
    public final NMLPackage$Texture data;
}
