package eltabex.dxf;

import de.caff.dxf.file.DxfEntity;

import javax.vecmath.Matrix4d;

/**
 * Decides where a converter puts what it makes. Inserts and groups open and close around the
 * entities they hold; the insert matrix maps the coordinates of the innermost open insert to the
 * drawing's, and is set by the converter while the insert's block is converted.
 */
public abstract class AEntryPoint
{
	Settings d_prefs;
	Matrix4d d_insertMatrix = new Matrix4d();
	
	public AEntryPoint(Settings prefs)
	{
		d_prefs = prefs;
		d_insertMatrix.setIdentity();
	}
	
	public void updateSettings(Settings prefs)
	{
		d_prefs = prefs;
	}
	
	public Matrix4d getInsertMatrix()
	{
		return d_insertMatrix;
	}
	
	/** Begin an Insert Container */
	public abstract void beginInsert(DxfEntity ent);
	/** End an Insert Container */
	public abstract void endInsert();
	/** Begin a Group Container */
	public abstract void beginGroup(DxfEntity ent, String name);
	/** End a Group Container */
	public abstract void endGroup();
}
