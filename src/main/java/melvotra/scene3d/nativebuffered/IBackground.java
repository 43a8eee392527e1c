package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.INativeObject;

/**
 * What a scene draws behind its objects.
 */
public interface IBackground extends INativeObject
{
	void setColor(Color color);
}
