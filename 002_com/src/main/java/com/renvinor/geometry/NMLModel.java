/*
 * 3D model element placed at one map position. The constructor wraps the package model in
 * ModelData and registers each of its textures under its package id with a fresh temporary id;
 * addMesh and addTexture add more data afterwards. rebuild builds a local scale and optional
 * rotation matrix, combines it with the projection's transform at the position, derives a
 * screen-space bounding box from the model bounds, and stores all of it in an
 * NMLModelInternalState, which resolveMapPos reads. updateStyle also passes the zoom on to each
 * proxy.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Vector;
import com.renvinor.nmlpackage.ModelData;
import com.renvinor.nmlpackage.NMLPackage$Model;
import com.renvinor.nmlpackage.NMLPackage$Texture;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;
import com.renvinor.utils.Matrix;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a NML model object on the map.
 */
public class NMLModel extends VectorElement {
	private final long modelId;
	private final long[] textureIds;
	private MapPos position;
	private final Map proxies;
	private final Map textures; 
	private final ModelData model;
	
	private Vector rotationAxis = new Vector(0, 0, 1);
	private float rotationAngle = 0.0f;
	private Vector scale = new Vector(1, 1, 1);
	
	// Temporary ids for model textures, counting down from -1
	private static long tempIdCounter = -1;
	/**
	 * Synchronized on the class so concurrent constructors never share an id; it returns the
	 * current value and then decrements, so successive calls give -1, -2, -3 across all models.
	 */
	private static synchronized long nextTempId() {
		return tempIdCounter--;
	}

	@Override
	public VectorElement$InternalState getInternalState() {
		return getModelState();
	}
	
	public NMLModel(MapPos position, Label label, StyleSet styleSet, NMLPackage$Model model,
			Map proxies, long modelId, long[] textureIds, Object userData) {
		super(label, styleSet, userData);

		this.modelId = modelId;
		this.textureIds = textureIds;
		this.position = new MapPos(position);
		this.proxies = proxies;
		
		this.textures = new HashMap();
		this.model = new ModelData(model);
		
		// Textures are keyed by their package id, so a repeated id keeps only the last texture
		// put.
		for (int i = 0; i < model.getTexturesCount(); i++) {
			NMLPackage$Texture texture = model.getTextures(i);
			NMLModel$Texture inTexture = new NMLModel$Texture(nextTempId(), texture);
			this.textures.put(texture.getId(), inTexture);
		}
	}

	/**
	 * Returns the id of this model.
	 */
	public long getModelId() {
		return modelId;
	}
	
	/**
	 * Returns the texture ids of the model.
	 */
	public long[] getTextureIds() {
		return textureIds;
	}
	
	/**
	 * Returns the proxies of this model.
	 */
	public Map getProxies() {
		return proxies;
	}
	
	/**
	 * Adds mesh data to the model.
	 */
	public void addMesh(String meshId, NMLModel$Mesh mesh) {
		this.model.setMesh(meshId, mesh.data);
	}
	
	/**
	 * Adds texture data to the model.
	 */
	public void addTexture(String textureId, NMLModel$Texture texture) {
		// An existing entry with the same id is replaced.
		this.textures.put(textureId, texture);
	}
	
	@Override
	public void updateStyle(int zoom) {
		super.updateStyle(zoom);
		
		// The proxy map may be null, in which case only this element's own style is updated.
		if (proxies != null) {
			for (NMLModel$Proxy proxy : (Collection<NMLModel$Proxy>) proxies.values()) {
				proxy.updateStyle(zoom);
			}
		}
	}

	public NMLModel$NMLModelInternalState getModelState() {
		return (NMLModel$NMLModelInternalState) internalState;
	}
	
	@Override
	public String toString() {
		return "NMLModel [id=" + modelId + "]";
	}

	@Override
	public void rebuild() {
		// Project position
		MapPos screenPos = layer.getProjection().toScreenPos(position.x, position.y);
		// The projected position keeps the model's own z, since toScreenPos receives only x and y.
		screenPos = new MapPos(screenPos.x, screenPos.y, position.z);

		// Create local matrix
		double[] localMatrix = new double[16];
		// The scale is set first and the rotation is multiplied on its left, so vertices are
		// scaled before they are rotated.
		Matrix.setScaleM(localMatrix, scale.x, scale.y, scale.z);
		// A zero angle skips the rotation and leaves the pure scale matrix.
		if (rotationAngle != 0.0f) {
			double[] rotationMatrix = new double[16];
			Matrix.setRotateM(rotationMatrix, rotationAxis.x, rotationAxis.y, rotationAxis.z, rotationAngle);
			
			double[] oldMatrix = localMatrix;
			localMatrix = new double[16];
			Matrix.multiplyMM(localMatrix, 0, rotationMatrix, 0, oldMatrix, 0);
		}
		
		// Compute initial transformation matrix
		double[] tempMatrix = layer.getProjection().getTransformMatrix(position.x, position.y, position.z);
		
		double[] doubleMatrix = new double[16];
		// Projection transform times local matrix: the local scale and rotation apply first, then
		// the transform at the position.
		Matrix.multiplyMM(doubleMatrix, 0, tempMatrix, 0, localMatrix, 0);
		float[] floatMatrix = new float[16];
		// doubleMatrix still contains the translation and is used below for the bounds, while the
		// float copy goes into the state.
		Matrix.copyM(floatMatrix, 0, doubleMatrix, 0);
		// Patch the matrix to remove the translation.
		floatMatrix[14] = 0;
		floatMatrix[13] = 0;
		floatMatrix[12] = 0;

		// Transform border vertices and init the bounding box
		float[] borderMin = this.model.getBoundsMin();
		float[] borderMax = this.model.getBoundsMax();
		// The two corners are homogeneous points with w = 1, so the translation in doubleMatrix
		// moves them too.
		double[] borderVerts = new double[] { borderMin[0], borderMin[1], borderMin[2], 1, borderMax[0], borderMax[1], borderMax[2], 1 };
		double[] transBorderVerts = new double[8];
		Matrix.multiplyMV(transBorderVerts, 0, doubleMatrix, 0, borderVerts, 0);
		// The second corner's result is written at offset 4 of the same output array.
		Matrix.multiplyMV(transBorderVerts, 4, doubleMatrix, 0, borderVerts, 4);
        // Taking the min and max per axis of the two transformed corners keeps the box ordered
        // even when the transform flips an axis; z is dropped.
        double minX = Math.min(transBorderVerts[0], transBorderVerts[4]);
        double minY = Math.min(transBorderVerts[1], transBorderVerts[5]);
        double maxX = Math.max(transBorderVerts[0], transBorderVerts[4]);
        double maxY = Math.max(transBorderVerts[1], transBorderVerts[5]);
		
		// Setup bounding box and local transform matrix
		Envelope bounds = new Envelope(minX, maxX, minY, maxY);
		
		// Setup internal state
		setInternalState(new NMLModel$NMLModelInternalState(this.model, this.textures, screenPos, floatMatrix, bounds));
	}

	/**
	 * Returns the projected position of the model.
	 */
	@Override
	public MapPos resolveMapPos(MapPos innerIntersection) {
		// Null until rebuild has stored a state.
		NMLModel$NMLModelInternalState modelState = getModelState();
		if (modelState != null) {
			return modelState.position;
		}
		return null;
	}


}
