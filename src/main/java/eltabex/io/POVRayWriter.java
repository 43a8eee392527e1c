/*
 * Exports the visible 3D scene as a POV-Ray scene file and then runs the MegaPOV renderer on it.
 * writePOVRayFile gets camera vectors from getPOVRayCamVecs and writes a camera, an area light and
 * a shadowless point light. It then writes one difference of two unions: visible solid objects, as
 * boxes or as triangles through the two writeTriangle overloads, minus the bounding boxes of
 * visible holes. After closing the file it calls runPOVRay, which runs the renderer in the image's
 * folder and returns its exit code. The .pov file is deleted afterwards when that code is 0 or -1,
 * unless the caller asked to keep it.
 */
package eltabex.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.AlignedHole;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.Slab;
import eltabex.domain.texture.TextureInfo;
import eltabex.geom.Geometry;
import eltabex.geom.Quad;
import eltabex.geom.Triangle;

import melvotra.gui.Application;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.units.UnitAABox;

public class POVRayWriter {
	private static final String nl = System.getProperty("line.separator");


	/**
	 * fileName is the target image path, and width and height are the image size in pixels.
	 * fileName is expected to contain a dot, because its extension is cut at the last one.
	 */
	public static void writePOVRayFile(EltaBex sim, String fileName, int width, int height,
									   boolean uses3DTextures, boolean renderShadows, boolean editFile) {
		PrintWriter out = null;
		try {
			// For example, "render.png" gives extension ".png" and povFileName "render.pov".
			// runPOVRay derives the same .pov name from the image name.
			String extension = fileName.substring(fileName.lastIndexOf("."));
			String povFileName = fileName.replace(extension, ".pov");
			File povray = new File(povFileName);
			FileWriter writer = new FileWriter(povray);
			out = new PrintWriter(writer);
			PyroMod mediator = sim.getMediator();
			Camera cam = sim.get3DView().getMainScene().getCamera();
			Vector3d[] vecs = getPOVRayCamVecs(cam, width, height);
			Point3d camLoc = cam.getPosition();

			// A null result means the camera is neither perspective nor orthographic; in that case
			// nothing is written or rendered.
			if (vecs == null)
				return;

			Vector3d right = vecs[0];
			Vector3d up = vecs[1];
			Vector3d view = vecs[2];

			// Only the orthographic branch of getPOVRayCamVecs returns a fourth vector, the camera
			// location, which replaces camLoc.
			if (vecs.length > 3) {
				camLoc.set(vecs[3]);
				out.printf("camera{\n\torthographic\n\tlocation < %.4f, %.4f, %.4f>\n",
					camLoc.x, camLoc.y, camLoc.z);
			} else
				out.printf("camera{\n\tlocation < %.4f, %.4f, %.4f>\n", camLoc.x, camLoc.y, camLoc.z);

			out.printf("\tup < %.4f, %.4f, %.4f>\n", up.x, up.y, up.z);
			out.printf("\tright < %.4f, %.4f, %.4f>\n", right.x, right.y, right.z);
			out.printf("\tdirection < %.4f, %.4f, %.4f>\n}\n", view.x, view.y, view.z);

			Point3d lightLoc = new Point3d();
			Vector3d lightV2 = new Vector3d();

			// The camera lines are already written, so right and up can be changed here. The light
			// sits at camLoc + 10*right + 3*up. The area light's axes become 0.6*up and
			// 0.075*(10*right - 3*(view x up)), sampled on a 4 by 4 grid.
			lightV2.cross(view, up);
			lightV2.scale(3);
			right.scale(10);
			up.scale(3);

			lightLoc.set(camLoc);
			lightLoc.add(right);
			lightLoc.add(up);

			up.scale(.2);
			right.sub(lightV2);
			right.scale(.075);

			//area light located near camera
			out.printf("\nlight_source{ < %.4f, %.4f, %.4f>\n", lightLoc.x, lightLoc.y, lightLoc.z);
			out.write("\tcolor rgb < 1, 1, 1>\n");
			out.printf("\tarea_light < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>,4,4\n",
									up.x, up.y, up.z, right.x, right.y, right.z);
			// With shadows off, the area light is made shadowless; otherwise it casts the scene's
			// shadows.
			if (!renderShadows) {
				out.write("\tadaptive 3\n");
				out.write("\tjitter\n");
				out.write("\tshadowless}\n");
			} else {
				out.write("\tadaptive 3\n");
				out.write("\tjitter}\n");
			}

			//point light at camera location casts no shadows
			out.printf("\nlight_source{ < %.4f, %.4f, %.4f>\n", camLoc.x, camLoc.y, camLoc.z);
			out.write("\tcolor rgb < 1, 1, 1>\n");
			out.printf("\tshadowless}\n");

			//background color
			out.write("\nbackground{color rgb <.33, .35, .43>}\n");

			// POV-Ray's difference subtracts every later member from the first. The first union
			// holds the solids, and the second union, written after this loop, holds the holes.
			out.write("\ndifference{\n\tunion{\n");

			// Bounding boxes are written in meters, while mesh and triangle points come straight
			// from the geometry.
			BaseUnit meterUnit = SI.METER;
			Iterator iter = mediator.getFDSObjectManager().iterator();
			while (iter.hasNext()) {
				FDSObject ob = (FDSObject) iter.next();

				//surfaces with a texture will be exported with that texture's image
				if (ob.isVisible() && !(ob instanceof Hole) && !(ob instanceof AlignedHole)) {
					String textureName = "";
					// These are declared per object, so each object starts at grey 170, which
					// becomes about 0.664 after division by 256.
					int r = 170, g = 170, b = 170;	//default red, green and blue
					Geometry obGeom = new Geometry();

					// Uniform non-slab objects are written whole, as a textured mesh or as their
					// bounding box. Slabs and non-uniform objects go through the per-face branch
					// below.
					if (ob.isUniformSurface() && !(ob instanceof Slab)) {
						Surface surf = ob.getSurface();

						if (surf != null && surf.getTextureInfo() != null) {
							Geometry g2 = new Geometry();

							ob.getGeometry(g2);
							g2.explode();

							Point3d[] corners = new Point3d[4];
							String writeText;
							// The texture tile's size in the geometry length unit; writeTriangle
							// divides edge lengths by it to get uv coordinates.
							double texHeight = surf.getTextureInfo().getHeight().getValue(Geometry.GEOM_LENGTH_UNIT);
							double texWidth = surf.getTextureInfo().getWidth().getValue(Geometry.GEOM_LENGTH_UNIT);

							//write out the quads and triangles as textured triangles
							textureName = TextureInfo.getTexture(surf.getTextureInfo()).getFile().getPath();
							writeText = "\ttexture{uv_mapping pigment{image_map{ jpeg \n";
							writeText = writeText + "\t\t\"" + textureName + "\" map_type 0 interpolate 0}}}}\n";
							out.write("\t\tmesh{\n");

							Iterator iter3 = g2.get(Quad.class).iterator();
							while (iter3.hasNext()) {
								Quad obQ = (Quad) iter3.next();
								corners = obQ.getPoints();
								writeTriangle(corners, texHeight, texWidth, out);
							}

							Iterator iter2 = g2.get(Triangle.class).iterator();
							while (iter2.hasNext()) {
								Triangle obT = (Triangle) iter2.next();
								corners = obT.getPoints();
								writeTriangle(corners, texHeight, texWidth, out);
							}

							out.write(writeText);

						} else {
							// An untextured uniform object becomes a single axis-aligned box from
							// its bounds. The box's closing brace is written by whichever material
							// branch follows.
							UnitAABox box = ob.getBounds();
							Point3d boxMin = box.getMin(meterUnit);
							Point3d boxMax = box.getMax(meterUnit);

							out.write("\tbox{ < " + boxMin.x + ", " + boxMin.y + ", " + boxMin.z + ">, ");
							out.write("< " + boxMax.x + ", " + boxMax.y + ", " + boxMax.z + ">\n");

							//add sample textures based on surface name/material properties
							if (surf != null && surf.getName().equals("SHEET METAL")) {
								out.write("\t\ttexture{pigment{color rgb <.7, .7, .7>}}\n");
								out.write("\t\t\tfinish{reflection{.05}}}\n");
							} else if (surf != null && surf.getName().equals("GLASS")) {
								out.write("\t\ttexture{pigment{color rgbf <1, 1, 1, .8>}}\n");
								out.write("\t\t\tfinish{ ambient 0 diffuse 0 reflection .1}\n");
								out.write("\t\t\tinterior{ior 1.5}}\n");
							} else if (surf != null && surf.getName().equals("MIRROR")) {
								out.write("\t\ttexture{pigment{color rgb <.6, .6, .6>}}\n");
								out.write("\t\t\tfinish{reflection 1 ambient 0 specular 0}}\n");
							} else {
								// The object's own color wins over the surface color, and the grey
								// default is used when neither is set.
								if (ob.getColor() != null) {
									r = ob.getColor().getRed();
									g = ob.getColor().getGreen();
									b = ob.getColor().getBlue();
								} else if (surf != null && surf.getColor()!=null) {
									r = surf.getColor().getRed();
									g = surf.getColor().getGreen();
									b = surf.getColor().getBlue();
								}
							
								//default if no texture (add bump maps)
								String writeText = "\t\ttexture{pigment{color rgb < " + r / 256.0
															 + ", " + g / 256.0
															 + ", " + b / 256.0 + ">}\n";

								// The trailing braces close normal, then texture, then the box.
								out.write(writeText + "\t\t\tnormal {bumps .05 scale .01}}}\n");
							}
						}

					//all other objects are written face by face
					} else {
						// Within a face, pieces holds the points of each quad, or of each
						// triangle when the face has no quads.
						for (int i = 0; i < ob.getNumFaces(); i++) {
							// obGeom is reused across faces, so it is cleared first; otherwise
							// each face would also contain the pieces of earlier faces.
							obGeom.clear();
							( ob.getFace(i)).getGeometry(obGeom);
							Collection t2 = obGeom.get(Quad.class);
							Collection<Point3d[]> pieces = new ArrayList<Point3d[]>();

							if (t2.isEmpty()) {
								Iterator iter2 = obGeom.get(Triangle.class).iterator();
								while (iter2.hasNext()) {
									Triangle obT = (Triangle) iter2.next();

									pieces.add(obT.getPoints());
								}
							} else {
								Iterator iter2 = t2.iterator();
								while (iter2.hasNext()) {
									Quad obQ = (Quad) iter2.next();

									pieces.add(obQ.getPoints());
								}
							}

							//textured face
							if (ob.getFace(i).getSurface() != null && ob.getFace(i).getSurface().getTextureInfo() != null) {
								double texHeight = ob.getFace(i).getSurface().getTextureInfo().getHeight().getValue(Geometry.GEOM_LENGTH_UNIT);
								double texWidth = ob.getFace(i).getSurface().getTextureInfo().getWidth().getValue(Geometry.GEOM_LENGTH_UNIT);

								textureName = TextureInfo.getTexture(ob.getFace(i).getSurface().getTextureInfo()).getFile().getPath();
								String writeText = "\ttexture{uv_mapping pigment{image_map{ jpeg \n";
								writeText = writeText + "\t\t\"" + textureName + "\" map_type 0 interpolate 0}}}}\n";
								out.write("\t\tmesh{\n");
								for (Point3d[] corners : pieces)
									writeTriangle(corners, texHeight, texWidth, out);
								out.write(writeText);
							} else {
								// r, g and b are declared per object, not per face, so a later
								// face with no color of its own reuses the last values set.
								if (ob.getColor() != null) {
									r = ob.getColor().getRed();
									g = ob.getColor().getGreen();
									b = ob.getColor().getBlue();
								} else if (ob.getFace(i).getSurface() != null && ob.getFace(i).getSurface().getColor()!= null) {
									r = ob.getFace(i).getSurface().getColor().getRed();
									g = ob.getFace(i).getSurface().getColor().getGreen();
									b = ob.getFace(i).getSurface().getColor().getBlue();
								}
								
								for (Point3d[] corners : pieces)
									writeTriangle(corners, r, g, b, out);
							}
						}
					}
				}	// end 'if visible' loop
			}

			//cut out openings using a second "union" subtracted from the first
			out.write("\t}\n\tunion{\n");

			// In this second pass over the same objects, only visible holes are written, as plain
			// boxes that the difference cuts from the solids.
			iter = mediator.getFDSObjectManager().iterator();
			while (iter.hasNext()) {
				FDSObject ob = (FDSObject) iter.next();

				if (ob.isVisible() && (ob instanceof Hole  || ob instanceof AlignedHole)) {
					UnitAABox box = ob.getBounds();
					// Despite its name, boxSize holds the max corner; a POV-Ray box takes two
					// opposite corners.
					Point3d boxLoc = box.getMin(meterUnit);
					Point3d boxSize = box.getMax(meterUnit);

					out.write("\tbox{ < " + boxLoc.x + ", " + boxLoc.y + ", " + boxLoc.z + ">, ");
					out.write("< " + boxSize.x + ", " + boxSize.y + ", " + boxSize.z + ">}\n");
				}
			}

			//end of definition
			out.write("\t}\n}\n");

			// The file is closed before MegaPOV runs so that the renderer reads the complete file.
			// The later close in finally has no further effect.
			out.close();

			//attempt to run PovRay
			int result = runPOVRay(extension, fileName, uses3DTextures, width, height);
			// An exit code of 0 means a normal run. An exit code of -1 means runPOVRay has already
			// shown its own dialog. Any other code gets a generic error dialog and keeps the .pov
			// file.
			if (result != 0 && result != -1)
				JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(), Intl.__("An unknown error ocurred while attempting to run MegaPOV."),
											  Intl.__("Error While Executing MegaPOV"), JOptionPane.ERROR_MESSAGE);
			else {
				if (!editFile)
					povray.delete();
			}

		} catch (IOException ioe) {
			// PrintWriter does not throw IOException on writes, so this mainly catches a failure
			// to create the .pov file.
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(sim.getMainFrame(), Intl.__("An error occurred creating the file") + ":\n" + ioe.getMessage(),
					Intl.__("File Error"), JOptionPane.ERROR_MESSAGE);
		} finally {
			if (out != null)
				out.close();
		}
	}


	//returns right, up and view vectors, plus the camera location for orthographic cameras
	private static Vector3d[] getPOVRayCamVecs(Camera cam, double width, double height) {
		Vector3d vecs[];

		// Here viewHeight is the window height at the near plane, with fov in radians. For
		// example, fov pi/2, near 1 and zoom 1 give viewHeight 2, and an 800x600 image gives
		// viewWidth about 2.667.
		if (cam instanceof PerspectiveCamera) {
			PerspectiveCamera pcam = (PerspectiveCamera) cam;
			double fov = pcam.getFOV(),
					zoom = pcam.getZoom();

			Point2d zloc = pcam.getZoomLoc();
			double near = pcam.getNearClip();
			double viewHeight = 2 * Math.tan(fov * .5) * near / zoom;
			double viewWidth = viewHeight * width / height;

			Vector3d right = pcam.getRightVector();
			right.normalize();
			right.scale(viewWidth);

			Vector3d up = pcam.getUpVector();
			up.normalize();
			up.scale(viewHeight);

			Vector3d view = pcam.getViewVector();
			view.normalize();
			view.scale(near);

			Point3d tLoc = new Point3d();
			tLoc.add(pcam.getPosition(), view);
			// The view vector is rebuilt from the camera position to tLoc after translateEye has
			// been given the zoom location. The direction therefore follows the zoom offset.
			pcam.translateEye(tLoc, new Vector3d(zloc.x, zloc.y, 0));
			view.sub(tLoc, pcam.getPosition());

			// Dividing all three vectors by up's length makes up unit length while keeping their
			// ratios, which fix POV-Ray's field of view. In the example above, up becomes 1, right
			// about 1.333 and view about 0.5 long.
			double scl = 1 / up.length();	//keeps everything unit based
			right.scale(scl);
			up.scale(scl);
			view.scale(scl);
			vecs = new Vector3d[]{right, up, view};

		} else if (cam instanceof OrthoCamera) {
			// Here the view height is the subject size over the zoom. For example, subject 10 and
			// zoom 2 give 5, and an 800x600 image gives a width of about 6.667.
			OrthoCamera pcam = (OrthoCamera) cam;

			Vector3d view = pcam.getViewVector(pcam.getReference());
			Vector3d up = pcam.getUpVector();
			Vector3d right = pcam.getRightVector();

			double viewSize = pcam.getSubjectSize();
			double zoom = pcam.getZoom();
			Point2d zloc = pcam.getZoomLoc();
			double near = pcam.getNearClip();
			
			double viewHeight = viewSize / zoom;
			double viewWidth = viewHeight * width / height;

			right.normalize();
			right.scale(viewWidth);
			
			up.normalize();
			up.scale(viewHeight);

			view.normalize();
			view.scale(near);

			Point3d tLoc = new Point3d();
			tLoc.add(pcam.getPosition(), view);
			pcam.translateEye(tLoc, new Vector3d(zloc.x, zloc.y, 0));
			// The direction is rebuilt as up x right. If these are perpendicular, its length is
			// viewHeight*viewWidth, about 33.3 in the example. The camera is placed that far back
			// from tLoc, and the direction is then halved to about 16.7.
			view.cross(up, right);

			Vector3d camLoc2 = new Vector3d();
			camLoc2.set(tLoc);
			camLoc2.sub(view);	//camera location
			view.scale(.5);

			vecs = new Vector3d[]{right, up, view, camLoc2};

		} else
			return null;

		return vecs;
	}

	/**
	 * Corners come in order around the face, with three for a triangle and four for a quad. A quad
	 * is split into triangles (0,2,3) and (0,1,2). Channels are 0 to 255 and are divided as
	 * doubles, so no integer truncation occurs.
	 */
	private static void writeTriangle(Point3d[] corners, double r, double g, double b, PrintWriter out) {
		if (corners.length == 4) {	//we need to draw an additional triangle
			out.printf("\ttriangle{ < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>\n",
					corners[0].x, corners[0].y, corners[0].z,
					corners[2].x, corners[2].y, corners[2].z,
					corners[3].x, corners[3].y, corners[3].z);
			out.printf("\t\ttexture{pigment{color rgb < %.4f, %.4f, %.4f>} ",
											   r / 256, g / 256, b / 256);
			out.write("\t\t\tnormal {bumps .05 scale .05}}}\n");
		}

		out.printf("\ttriangle{ < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>\n",
				corners[0].x, corners[0].y, corners[0].z,
				corners[1].x, corners[1].y, corners[1].z,
				corners[2].x, corners[2].y, corners[2].z);
		out.printf("\t\ttexture{pigment{color rgb < %.4f, %.4f, %.4f>} ",
										    r / 256, g / 256, b / 256);
		out.write("\t\t\tnormal {bumps .05 scale .05}}}\n");
	}

	/**
	 * The uv coordinates come from edge lengths over the texture size. For example, a 4 m edge 0-1
	 * with a 2 m texture width gives u up to 2, so the image repeats twice. This assumes corners
	 * 0-1 and 1-2 are perpendicular sides.
	 */
	private static void writeTriangle(Point3d[] corners, double height ,double width, PrintWriter out) {
		Point2d v1, v2, v3;

		double ln1 = corners[0].distance(corners[1]);
		double ln2 = corners[1].distance(corners[2]);
		
		//get the points to override the default texture size and rotation when writing the 2D info to disk
		v1 = new Point2d(0, 0);                           //min Point on U and min Point on V (ie. bottom left)
		v2 = new Point2d(0, ln2/height);           //min Point on U and max Point on V (ie. top left)
		v3 = new Point2d(ln1/width, 0);                   //max Point on U and min Point on V (ie. bottom right)
		Point2d v4 = new Point2d(ln1/width, ln2/height);  //max Point on U and max Point on V (ie. top right)
	
		// A quad becomes triangle (3,2,1) with uvs v1, v3, v4, plus triangle (3,0,1) below with
		// uvs v1, v2, v4. For a plain triangle, the last corner is index 2, so only (2,0,1) is
		// written.
		if (corners.length == 4) {	//we need to draw an additional triangle
			out.printf("\ttriangle{ < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>\n",
					corners[3].x, corners[3].y, corners[3].z,
					corners[2].x, corners[2].y, corners[2].z,
					corners[1].x, corners[1].y, corners[1].z);
			out.printf("\t\t uv_vectors < %.4f, %.4f>, < %.4f, %.4f>, ", v1.x, v1.y, v3.x, v3.y);
			out.printf("<%.4f, %.4f>}\n", v4.x, v4.y);
		}

		out.printf("\ttriangle{ < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>\n",
				corners[corners.length - 1].x, corners[corners.length - 1].y, corners[corners.length - 1].z,
				corners[0].x, corners[0].y, corners[0].z,
				corners[1].x, corners[1].y, corners[1].z);
		out.printf("\t\t uv_vectors < %.4f, %.4f>, < %.4f, %.4f>, ", v1.x, v1.y, v2.x, v2.y);
		out.printf("<%.4f, %.4f>}\n", v4.x, v4.y);
	}

	//returns the exit value from the MegaPOV call, or -1 if it could not be run
	private static int runPOVRay(String imgType, String imagePath, boolean use3DTextures,
								 int width, int height) {
		// If this preference is unset, the null first argument makes exec throw; the catch below
		// then turns that into -1.
		String mpovLoc = Application.getApp().getPreference("MPOVLocation");
		String textureArg = "";

		// In POV-Ray, +A turns antialiasing on and -A turns it off.
		if (use3DTextures)
			textureArg = "+A";
		else
			textureArg = "-A";
		String formatArg = "";
		// Known extensions map to +FN (PNG), +FP (PPM) or +FT (Targa). Any other extension renders
		// as Targa, so "shot.jpg" becomes "shot.tga" and the input is still "shot.pov".
		if (imgType.equals(".png"))
			formatArg = "+FN";
		else if (imgType.equals(".ppm"))
			formatArg = "+FP";
		else if (imgType.equals(".tga") || imgType.equals(".targa"))
			formatArg = "+FT";
		else {		//otherwise write image as targa
			formatArg = "+FT";
			imagePath = imagePath.replace(imgType, ".tga");
			imgType = ".tga";
		}

		// Short names are used because the process runs in the image's folder, where the .pov file
		// was written.
		String shortFileName = new File(imagePath).getName();
		String povName = shortFileName.replace( imgType, ".pov" );

		try {
			/* each array element is passed as a single argument, so the path name of MegaPOV needs no quotes
			 * even with spaces and/or special chars; the same holds for the file names we own
			 */
			String[] povRayArgs = new String[8];
			povRayArgs[0] = mpovLoc;
			povRayArgs[1] = "+I"+povName;		// input file
			povRayArgs[2] = "+O"+shortFileName;		// output file
			povRayArgs[3] = formatArg;
			povRayArgs[4] = "-UV";
			povRayArgs[5] = "+w"+width;
			povRayArgs[6] = "+h"+height;
			povRayArgs[7] = textureArg;

			String[] env = null;    // inherit the current environment
			File wdir = new File( imagePath ).getParentFile();

			Process proc = Runtime.getRuntime().exec(povRayArgs, env, wdir);


			// discard STDERR and STDOUT so the external program can't block on a full output buffer
			InputStreamReader stderr = new InputStreamReader(proc.getErrorStream());
			// stderr is drained on its own thread while this thread drains stdout. Reading the two
			// one after the other could stall if the process filled one stream while the other was
			// being read.
			final BufferedReader brjava_64_4k_buffer_workaround = new BufferedReader(stderr);
			Thread stderrDrain = new Thread() {
				public void run() {
					try {
						while (brjava_64_4k_buffer_workaround.readLine() != null) {}
					} catch (IOException e) {}
				}
			};
			stderrDrain.start();

			InputStreamReader stdin = new InputStreamReader(proc.getInputStream());
			BufferedReader brjava_64_4k_buffer_workaround2 = new BufferedReader(stdin);
			while (brjava_64_4k_buffer_workaround2.readLine() != null) {}
			// The join makes sure both streams are at end before waitFor collects the exit code.
			stderrDrain.join();

			// here, wait for the external process to complete *after* clearing the i/o buffers
			return proc.waitFor();

		} catch (Exception ex) {
			// Any failure, including a failed exec or an interrupted join or wait, shows this
			// dialog and returns -1. writePOVRayFile then shows no second dialog for it.
			JOptionPane.showMessageDialog( Application.getApp().getActiveFrame(),
					Intl.__("An unknown error ocurred while attempting to run MegaPOV."),
					Intl.__("Error While Executing MegaPOV"), JOptionPane.ERROR_MESSAGE );
			return -1;
		}
	}
}
