package de.caff.dxf.file;

/**
 * Small stand-in for the DXF reading library: the visitor that {@link DxfEntity#convert} hands
 * each entity to, by its type. Entities of other types arrive as plain {@link DxfEntity}.
 */
public interface Dxf14Converter
{
	void convert(DxfEntity entity, DxfFile dxf, Object context);
	void convert(DxfLINE entity, DxfFile dxf, Object context);
	void convert(DxfPOLYLINE entity, DxfFile dxf, Object context);
	void convert(DxfLWPOLYLINE entity, DxfFile dxf, Object context);
	void convert(Dxf3DFACE entity, DxfFile dxf, Object context);
	void convert(DxfSOLID entity, DxfFile dxf, Object context);
	void convert(DxfTRACE entity, DxfFile dxf, Object context);
	void convert(DxfCIRCLE entity, DxfFile dxf, Object context);
	void convert(DxfARC entity, DxfFile dxf, Object context);
	void convert(DxfELLIPSE entity, DxfFile dxf, Object context);
	void convert(DxfPOINT entity, DxfFile dxf, Object context);
	void convert(DxfINSERT entity, DxfFile dxf, Object context);
}
