/*
 * Builds a fixed quad tree over the unit texture square, where each node holds the corner texture
 * coordinates of its sub-square. The constructors split a square into four halves, recursing until
 * the requested level count is used up. createBuffers then turns every node's coords into a
 * GL-ready buffer. RasterCullThread walks the tree by child index to find the part of a cached
 * ancestor tile's texture that covers a smaller descendant tile.
 */
package com.renvinor.renderers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Quad tree node holding texture coordinates for a part of a tile.
 */
public class TexCoordsQuadTreeNode
{
    /**
     * Null until createBuffers runs on this node or on one of its ancestors.
     */
    public FloatBuffer texCoordBuffer;
    public final TexCoordsQuadTreeNode parent;
    public final TexCoordsQuadTreeNode lowerLeft;
    public final TexCoordsQuadTreeNode lowerRight;
    public final TexCoordsQuadTreeNode upperRight;
    public final TexCoordsQuadTreeNode upperLeft;

    public final float originU;
    public final float originV;
    /**
     * Side length in UV units. It is 1 at the root and halves at each level, so it is 0.25 two
     * levels down.
     */
    public final float size;

    /**
     * Four (u,v) pairs, one for each corner of the node's square.
     */
    public final float coords[] = new float[8];

    private TexCoordsQuadTreeNode(TexCoordsQuadTreeNode parent, int childIndex, int levels)
    {
        this.parent = parent;
        this.size = parent.size / 2.0f;

        // Child indices follow lower-left, lower-right, upper-right, upper-left. Any index other
        // than 0, 1 or 2 gets the upper-left origin.
        switch (childIndex)
        {
            case 0:
                this.originU = parent.originU;
                this.originV = parent.originV;
                break;

            case 1:
                // For example, child 2 of the root has its origin at (0.5, 0.5). That node's child
                // 1 has size 0.25 and its origin at (0.75, 0.5).
                this.originU = parent.originU + this.size;
                this.originV = parent.originV;
                break;

            case 2:
                this.originU = parent.originU + this.size;
                this.originV = parent.originV + this.size;
                break;

            default:
                this.originU = parent.originU;
                this.originV = parent.originV + this.size;
                break;
        }

        // Initialize quad for storing texture coordinates. The coordinates
        // are defined in triangle strip order
        this.coords[0] = this.originU;
        // The strip order is (u, v+size), (u+size, v+size), (u, v), (u+size, v). For the example
        // node at (0.75, 0.5), that gives (0.75,0.75), (1,0.75), (0.75,0.5), (1,0.5).
        this.coords[1] = this.originV + this.size;
        this.coords[2] = this.originU + this.size;
        this.coords[3] = this.originV + this.size;
        this.coords[4] = this.originU;
        this.coords[5] = this.originV;
        this.coords[6] = this.originU + this.size;
        this.coords[7] = this.originV;

        // The level count includes this node, so 1 or less makes a leaf with null children. A root
        // built with levels L has (4^L − 1)/3 nodes, for example 21 when L = 3.
        if (levels>1)
        {
            // Initialize child nodes
            this.lowerLeft = new TexCoordsQuadTreeNode(this, 0, levels - 1);
            this.lowerRight = new TexCoordsQuadTreeNode(this, 1, levels - 1);
            this.upperRight = new TexCoordsQuadTreeNode(this, 2, levels - 1);
            this.upperLeft = new TexCoordsQuadTreeNode(this, 3, levels - 1);
        }
        else
        {
            // Do not initialize child nodes since this is a leaf node
            this.lowerLeft = null;
            this.lowerRight = null;
            this.upperRight = null;
            this.upperLeft = null;
        }
    }

    public TexCoordsQuadTreeNode(int levels)
    {
        this.parent = null;

        this.size = 1.0f;
        this.originU = 0.0f;
        this.originV = 0.0f;

        // Initialize quad for storing texture coordinates. The coordinates
        // are defined in triangle strip order
        this.coords[0] = 0;
        this.coords[1] = 1;
        this.coords[2] = 1;
        this.coords[3] = 1;
        this.coords[4] = 0;
        this.coords[5] = 0;
        this.coords[6] = 1;
        this.coords[7] = 0;

        // Same subdivision as the private constructor, starting from the whole unit square.
        if (levels > 1)
        {
            // Initialize child nodes
            this.lowerLeft = new TexCoordsQuadTreeNode(this, 0, levels - 1);
            this.lowerRight = new TexCoordsQuadTreeNode(this, 1, levels - 1);
            this.upperRight = new TexCoordsQuadTreeNode(this, 2, levels - 1);
            this.upperLeft = new TexCoordsQuadTreeNode(this, 3, levels - 1);
        }
        else
        {
            // Do not initialize child nodes since this is a leaf node
            this.lowerLeft = null;
            this.lowerRight = null;
            this.upperRight = null;
            this.upperLeft = null;
        }
    }

    /**
     * Recurses through the whole subtree, so one call on the root fills every node. The gl
     * argument is passed down but never used.
     */
    public void createBuffers(GL10 gl)
    {
        // Convert texture coordinate arrays to OpenGL friendly float buffer
        ByteBuffer texCoords = ByteBuffer.allocateDirect(this.coords.length * Float.SIZE / 8);
        texCoords.order(ByteOrder.nativeOrder());
        this.texCoordBuffer = texCoords.asFloatBuffer();

        this.texCoordBuffer.put(this.coords);
        this.texCoordBuffer.position(0);

        // Create buffers for child nodes
        if (this.lowerLeft != null)
        {
            this.lowerLeft.createBuffers(gl);
            this.lowerRight.createBuffers(gl);
            this.upperRight.createBuffers(gl);
            this.upperLeft.createBuffers(gl);
        }
    }

    public TexCoordsQuadTreeNode getChild(int index)
    {
        // Uses the same index order as the constructor. It returns null on a leaf, so callers must
        // not descend deeper than the tree was built.
        switch (index)
        {
            case 0:
                return this.lowerLeft;
            case 1:
                return this.lowerRight;
            case 2:
                return this.upperRight;
            default:
                return this.upperLeft;
        }
    }
}
