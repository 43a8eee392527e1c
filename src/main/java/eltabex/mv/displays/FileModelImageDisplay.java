/*
 * Native display for a file-backed model image: it writes the base ModelImageDisplay data and then
 * the image's ID string.
 */
package eltabex.mv.displays;

import eltabex.domain.texture.FileModelImage;

import melvotra.io.nativexfer.INativeStream;

/**
 * Display of a FileModelImage.
 */
public class FileModelImageDisplay
    extends ModelImageDisplay<FileModelImage>
{
    public FileModelImageDisplay(FileModelImage image)
    {
        super(image);
        nativeConstructed(FileModelImageDisplay.class);
    }
    
    @Override
    public void writeNativeData(INativeStream str)
    {
        // The base data is written first, so the ID string comes after the base fields in the
        // stream.
        super.writeNativeData(str);
        str.writeString( getObject().getID() );
    }
    
    @Override
    public Class resolveNativeClass()
    { return FileModelImageDisplay.class; }
}
