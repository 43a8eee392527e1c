/*
 * Native-backed display for a BufferModelImage. It writes its parent's native data, then the base
 * image, and reports itself as its own native class.
 */
package eltabex.mv.displays;

import eltabex.domain.texture.BufferModelImage;

import melvotra.io.nativexfer.INativeStream;

public class BufferModelImageDisplay extends ModelImageDisplay<BufferModelImage>
{
   public BufferModelImageDisplay(BufferModelImage obj)
   {
      super(obj);
      nativeConstructed(BufferModelImageDisplay.class);
   }

   @Override
   public void writeNativeData(INativeStream nout)
   {
      super.writeNativeData(nout);
      
      nout.write(getObject().getBaseImage());
   }
   
   public Class resolveNativeClass()
   {
      return BufferModelImageDisplay.class;
   }

}
