/*
 * Marker type implemented by Image; it declares no members.
 */
package melvotra.scene3d.nativebuffered;

public interface IImage {

}
