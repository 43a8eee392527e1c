/*
 * Writes a complete FDS 5 input file for a model, then its side files. renderFileForVersion writes
 * a header, any unprocessed records kept by the model, everything produced by renderObjects and a
 * TAIL record. It then copies textures and writes the GE1 and SmokeView ini files named after the
 * CHID. renderObjects builds a fresh, ordered renderer list on each call and gathers the extra
 * depended-on objects the renderers ask for. It then makes two passes over the list: every
 * renderer fills the shared singleton records, which are written, and then each renderer writes
 * its own objects in list order.
 */
package eltabex.io.fds.v5.renderers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.FDSObjectCollection;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.io.fds.EnabledFilter;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;

import melvotra.gui.Application;
import melvotra.util.FilteredCollection;
import melvotra.util.PtrHasher;
import melvotra.util.TypeFilter;
import melvotra.util.theLinkedHashSet;

public class FDS5Renderer extends FDSRenderer
{
	
	/**
	 * @param model the PyroMod
	 */
	public FDS5Renderer(PyroMod model)
	{
   		super(model);
	}
	

	
	/**
	 * Creates the renderers
	 * @param rasterDB the rasterization database
	 * @param measManager the measurement map
	 * @return list of renderers
	 */
	private  List<? extends IFDS5Renderer> createRenderers(
           FDSRasterization rasterDB,
           MeasurementMap measManager)
   {
      // names should be globally unique
      FDSNameMap nameMap = new FDSNameMap();

      // pin renderer is special - some of the unique renderers
      // delegate to it
      final PinConnectionRenderer pinConnections =
         new PinConnectionRenderer(nameMap);

      // Created once per render, so its spec index starts at zero; SurfaceRenderer receives the
      // same instance.
      final ExSpecRenderer exSpecs = new ExSpecRenderer();

      // Also handed to ProfRenderer, so both work with the same instance.
      final MaterialRenderer materials =
         new MaterialRenderer(nameMap);

      // The single ControlRenderer is both listed as a renderer and passed to DeviceRenderer.
      final ControlRenderer allConnectedControls[] =
      {
         new ControlRenderer(nameMap, pinConnections)
      };

      // Order matters: singletons are filled and objects rendered in exactly this sequence, so
      // surfaces precede solids and controls precede the devices and obstructions tied to them.
      // The shared nameMap keeps generated names unique across renderers, and pinConnections is
      // shared by the control, device and geometry renderers.
      IFDS5Renderer[] uniquedRenderers =
              {
        		  
        		  createZoneRenderer(),
                 new SimParamsRenderer(measManager),
                                      new Plot3dRenderer(measManager),
                                      new GridRenderer(),

                                      exSpecs,
                                      new ParticleRenderer(nameMap),

                                      new PartCloudRenderer(nameMap),

                                      new ReactionRenderer(),
                                      materials,

                                      // surfaces need to render before solids

                                      new SurfaceRenderer(nameMap, exSpecs),

                                      // controls need to render before control-
                                      // delayed or controlled devices

                                      allConnectedControls[0],
                                      new DeviceRenderer(nameMap, pinConnections, measManager, allConnectedControls[0]),

                                      // obs and vents need to render
                                      // after control-delayed/controlled devices

                                      pinConnections,
                                      new AlignedHoleRenderer(pinConnections),
                                      new HoleRenderer(
                                         rasterDB, pinConnections),
                                      new AlignedBlockRenderer(pinConnections),
                                      new WallRenderer(
                                         rasterDB, pinConnections),

                                      new SlabRenderer(rasterDB, pinConnections),

                                      new FDSConvexPolyRenderer(
                                         rasterDB, pinConnections),

                                      new VentRenderer(pinConnections),
                                      
                                  
                                      
                                      new BoundariesRenderer(measManager, nameMap),

                                      new IsofRenderer(measManager),
                                      new ProfRenderer(measManager, materials),
                                      new SliceRenderer(measManager),
                                      new StatisticsRenderer(measManager, nameMap)
              };

      return Arrays.asList(uniquedRenderers);
   }
	
	 /**
	 * Creates the zone renderer
	 * @return the zone renderer
	 */
	private ZoneRenderer createZoneRenderer()
     {
         return new ZoneRenderer();
     }
	
	 /**
	  * Throws IOException if the file cannot be opened or written; in that case no side files are
	  * produced.
	  */
	 @Override
	 protected void renderFileForVersion(File outFile,
             FDSRenderProps props,
             Collection<? extends IPyroObject> docObjects,
             DepSnapshot snapshot)
										throws IOException
	 {
			
			// CHID and RENDER_FILE are set before rendering so they end up in the singleton
			// records that renderObjects writes.
			SingletonRecords singletonRecs = new SingletonRecords();
			
			// fill in filename-derived stuff (CHID, GE1, etc.)
			
			final String justFileNm = outFile.getName();
			final File outputDir = outFile.getParentFile();
			final PyroMod model = getModel();
			
			// The CHID is derived from the output file name with 30 as the length argument. The
			// GE1 and ini files are named from it; for example, CHID room gives room.ge1 and
			// room.ini.
			String chid = getProperCHID(justFileNm, 30);
			
			singletonRecs.headRec.setValue(
			    "CHID", chid);
			
			String ge1FileNm = chid + ".ge1";
			
			singletonRecs.dumpRec.setValue(
			    "RENDER_FILE", ge1FileNm);
			
			// Buffered UTF-8 output, closed in the finally block even if rendering throws.
			PrintWriter out = new PrintWriter(
			    new BufferedWriter(
			     new OutputStreamWriter(
			      new FileOutputStream(outFile), "UTF-8")));
			try
			{
			
				// The first lines are the file name, the generating application's name and the
				// current local date and time, followed by a blank line.
				out.println(justFileNm);
			
			   
				out.println("Generated by " + ((EltaBex)Application.getApp()).getFullAppName());
			
			
				out.println(
				    DateFormat.getDateTimeInstance().format(new Date()));
			
				out.println();
			
				// Unprocessed records held by the model are written verbatim between marker lines,
				// before any generated content; when they are empty, no markers are written.
				String unhandledRecs = model.getUnprocessedRecords();
			
				if (unhandledRecs.length() > 0)
				{
				    out.println("-------------User Section (not generated by " +
				                "EltaBex)-------------");
			   
				    out.println();
			   
			    
				    if (unhandledRecs != null)
				    {
				        out.print(unhandledRecs);
			           
				        out.println();
				    }
			    
				    out.println();
			   
				    out.println("--------------------EltaBex-generated Section--------------------");
			   
				    out.println();
				}
			
				// render objects via standard renderer mechanism
			
				renderObjects(
				    out, props, docObjects, snapshot, singletonRecs);
			
				out.println();

				// TAIL is written last, after all renderer output.
				printFileTail(out, props);
			
			}
			finally
			{
				out.close();
			}
			
			// Textures are looked up across both the document objects and everything they depend
			// on.
			Set<IPyroObject> allForRenderers =
			    new HashSet<IPyroObject>(docObjects);
			
			allForRenderers.addAll(snapshot.getAllDependedOn());
			
			// These side files are produced only after the input file has been written without an
			// exception.
			copyTextures(model.getTextureDB(), outputDir, allForRenderers);
			
			// The boolean from writeGE1 tells the ini writer whether any GE file was copied.
			boolean copiedOneOrMoreGEs = writeGE1(outputDir, ge1FileNm, model);
			
			String iniFileNm = chid + ".ini";
			writeSmokeViewIni(
			    outputDir,
			    iniFileNm,
			    copiedOneOrMoreGEs);
    }
	
    private static void printFileTail(PrintWriter out, FDSRenderProps props)
    {
        FDSRenderRecord tail = FDS5Const.newRenderRecord("TAIL");
        writeRecords(out, props, tail);
    }
	
	/**
	 * Entry point with no file header: uses empty singleton records, so no CHID or RENDER_FILE is
	 * set.
	 */
	@Override
	protected void renderObjects(
	           PrintWriter out,
	           FDSRenderProps props,
	           Collection<? extends IPyroObject> objects,
	           DepSnapshot snapshot)
	{
	        renderObjects(out, props, objects, snapshot, new SingletonRecords());
	}
	
	protected void renderObjects(
	           PrintWriter out,
	           FDSRenderProps props,
	           Collection<? extends IPyroObject> objects,
	           DepSnapshot snapshot,
	           SingletonRecords records)
	 {
	    PyroMod model = getModel();
        MeasurementMap measManager =
                new MeasurementMap(model.getMeasurements());
        
        // The measurement map, rasterization and renderers are rebuilt on every call, so
        // per-render state such as ExSpecRenderer's index counter starts fresh.
        List<? extends IFDS5Renderer> renderers =
              createRenderers(
                 createRasterization(objects), measManager);
            
      // register additional depended-on objects that
      // renderers requested
            
      Collection<IPyroObject> dependedOnObjs;
      
      // linked set keeps the insertion order
      Set<IPyroObject> dependedOn =
         new theLinkedHashSet<IPyroObject>(new PtrHasher());
      
      // Each renderer sees only the depended-on objects of its own types and decides per object
      // whether to add it. The linked set keeps first-seen order and does not repeat an object
      // already added.
      for (IFDS5Renderer renderer : renderers)
      {
		   dependedOnObjs =
		      filterColl(snapshot.getAllDependedOn(), renderer);
		   
		   for (final IPyroObject objDependedOn : dependedOnObjs)
		   {
		   	if (renderer.shouldRenderDependendedOn(objDependedOn, snapshot))
		      {
		      	dependedOn.add(objDependedOn);
		      }
		   }
      }
      
    
      // add depended-on objects to objects

      final Collection<IPyroObject> renderObjs =
         new ArrayList<IPyroObject>(objects);
      
      // Depended-on objects are appended after the requested objects.
      renderObjs.addAll(dependedOn);
      
      // sees if MIX_FRACTION needs to be invoked
      final boolean invokeMixFrac =
         shouldInvokeMixFrac(renderObjs);
      
      // The mix-fraction flag is set on a pushed props level and undone by popProps at the end, so
      // it applies only to this render.
      props.pushProps();
      props.setInvokeMixFrac(invokeMixFrac);

      // render singletons
      for (IFDS5Renderer renderer : renderers)
      {
		   // First pass: each renderer with at least one matching object fills singleton records
		   // before any object record is written.
		   fillSingletons(props, records, renderer, renderObjs);  
      }
      
      for (FDSRenderRecord singleton : records.allRecs)
      {
		   // Singleton records that no renderer filled are skipped.
		   if (!singleton.empty())
		   {
		      writeRecords(out, props, singleton);
		   }
      }
      
      out.println();
      
      // render objects with other renderers
      for (IFDS5Renderer renderer : renderers)
      {
		   // Second pass, in list order; a blank line follows a renderer's output only when its
		   // render returns true.
		   renderRecords(out, props, renderer, renderObjs);
      }
      
      props.popProps();
   }
	
	
	private static void fillSingletons(
           FDSRenderProps props,
           SingletonRecords records,
           IFDS5Renderer renderer,
           Collection<? extends IPyroObject> objs)
   {
      final Collection<IPyroObject> filtered = filterColl(objs, renderer);
      
      if (!filtered.isEmpty())
      {
         renderer.fillSingletonRecords(props, records, filtered);
      }
   }

	
	 private static void renderRecords(
	            PrintWriter out,
	            FDSRenderProps props,
	            IFDS5Renderer renderer,
	            Collection<? extends IPyroObject> objs)
    {
        final Collection<IPyroObject> filtered = filterColl(objs, renderer);
        
        if (!filtered.isEmpty())
        {
            if (renderer.render(out, props, filtered))
            {
                out.println();
            }
        }
    }
	 
	 /**
	  * Collects the Grids that pass EnabledFilter as rasters and all FDSObjects as objects, and
	  * rasterizes before returning, so the geometry renderers receive a ready database.
	  */
	 private static FDSRasterization createRasterization(
	            Collection<? extends IPyroObject> objs)
    {
        final FDSRasterization db = new FDSRasterization(null);
        
        db.addRasters(
           new FilteredCollection<Grid>(
              objs, Grid.class, new EnabledFilter()));
              
        db.addObjects(
           new FDSObjectCollection<FDSObject>(
              new FilteredCollection<FDSObject>(
                 objs, FDSObject.class),
              true,
              FDSObject.class));
              
        db.rasterizeObjects();
        
        return db;
    }
	 
	 /**
	  * True only when the force flag is on, at least one object is mix-fraction-only and none
	  * already invokes mix fraction. For example, with the flag on, one mix-fraction-only object
	  * and no invoker, the result is true; adding one invoker makes it false.
	  */
	 private boolean shouldInvokeMixFrac(Collection<? extends IPyroObject> objs)
    {
        // only when the mixture fraction flag is forced; then look for
        // objects that invoke MIX_FRACTION...
        
        if (!getModel().getSimParams().getMisc().getForceMixFracFlag())
        {
            return false;
        }
        
        boolean invokesMixFrac = false;
        boolean mustInvokeMixFrac = false;

        for (IPyroObject obj : objs)
        {
            if (obj.invokesMixFrac())
            {
                invokesMixFrac = true;
            }
            
            if (obj.isMixFracOnly())
            {
                mustInvokeMixFrac = true;
            }
            
            // Once both have been found, the answer is false, so the scan stops.
            if (invokesMixFrac && mustInvokeMixFrac)
            {
                break;
            }
        }
        
        return mustInvokeMixFrac && !invokesMixFrac;
    }
	 
	
	// the objects whose types the renderer handles
	private static Collection<IPyroObject> filterColl(
           Collection<? extends IPyroObject> objs,
           IFDS5Renderer renderer)
   {
      // The renderer adds its types to a fresh set, and the returned collection holds the objects
      // that TypeFilter matches against that set.
      final Set<Class<? extends IPyroObject>> canBeRendered =
         new HashSet<Class<? extends IPyroObject>>();
         
      renderer.getPyroTypes(canBeRendered);
      
      return new FilteredCollection<IPyroObject>(
         objs, IPyroObject.class, new TypeFilter(canBeRendered));
      
   }
    
   /**
    *
    * @param proposedCHID the CHID to be cleaned
    * @return the CHID that have been cleaned
    */
   public static String getProperCHID(String proposedCHID)
   {
       // Uses 30 as the length argument, the same value renderFileForVersion passes.
       return FDSRenderer.getProperCHID(proposedCHID, 30);
   }

}
