package melvotra.scene3d.nativebuffered;

/**
 * A surface with its own pixels and depth buffer, such as a window.
 */
public interface IConcreteRenderSurface extends IRenderSurface
{
	float getZValue(int x, int y);
}
