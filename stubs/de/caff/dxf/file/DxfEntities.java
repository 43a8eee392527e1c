package de.caff.dxf.file;

/**
 * Small stand-in for the DXF reading library: the ENTITIES section. Only the model space entities
 * are kept; those of paper space (67 = 1) are left out.
 */
public class DxfEntities
{
	final DxfEntitySet d_model = new DxfEntitySet();

	public DxfEntitySet getModelSpaceEntitySet()
	{
		return d_model;
	}

	public DxfBoundingBox getBoundingBox(DxfFile dxf)
	{
		return d_model.getBoundingBox(dxf);
	}
}
