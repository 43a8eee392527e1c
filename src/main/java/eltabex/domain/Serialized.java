/*
 * Holds every part of one model as public fields, which the constructor builds empty and can then
 * fill with default entries. Several managers share one Measurements instance, so materials,
 * particles, extra species and Plot3d output all register their measurements in the same place.
 * SimParams is built on the surface manager. After construction, setDomain walks all public fields
 * by reflection and passes the given domain to each one that is an IDomainObject, so it picks up a
 * new public field with no extra wiring.
 */
package eltabex.domain;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.detectors.HeatLinkModelMgr;
import eltabex.domain.devices.detectors.SmokeLinkModelMgr;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.FDSObjectManager;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Boundaries;
import eltabex.domain.output.IsosurfaceMgr;
import eltabex.domain.output.Plot3d;
import eltabex.domain.output.ProfList;
import eltabex.domain.output.SliceList;
import eltabex.domain.output.StatisticMgr;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.texture.TextureDB;
import eltabex.unitsystem.SIUS;

import melvotra.gui.IDomainObject;

public class Serialized implements Serializable {
	static final long serialVersionUID = 1;
	
	public SimParams						simParams;
	public FloorManager						floors;
	public TextureDB						textures;
	public MaterialManager					matmgr;
	public SurfaceManager					surfmgr;
	public Measurements						measurements;
	public FDSObjectManager<FDSObject>		obstructions;
	
	public DeviceManager					devices;
	public Boundaries						boundaryOutput;
	public IsosurfaceMgr					isosurfaces;
	public ProfList							profs;
	public Plot3d							plot3d;
	public SliceList						slices;
	public StatisticMgr						msrStats;
	
	public ParticleList						particles;
	public GridList							grids;
	
	public ExSpecList						exSpecs;
	
	public HeatLinkModelMgr					heatLinkModels;
	public SmokeLinkModelMgr				smokeLinkModels;
	public SprinklerLinkModelMgr			sprkLinkModels;
	public SprayModelMgr					sprayModels;
	
	public ReactionList						reactions;
	
	/**
	 * Starts as an empty string rather than null, because setDomain asserts that every public
	 * field is non-null.
	 */
	public String							unprocessedRecords;
			
	public Serialized(File openedFile, boolean withDefaults) {
		super();
		SIUS.getInstance();									// ensure things are loaded and initialized
		measurements	= new Measurements();
		obstructions 	= new FDSObjectManager<FDSObject>( new FDSComposite(Intl.__("Model")), true, FDSObject.class);
		grids			= new GridList();
		floors			= new FloorManager();
		// Runs the returned task directly, so every freshly built model already holds this floor.
		floors.taskAddDefaultFloor().run();
		particles		= new ParticleList(measurements);
		matmgr			= new MaterialManager(measurements);
		surfmgr			= new SurfaceManager();
		reactions 		= new ReactionList();
		exSpecs			= new ExSpecList(measurements);
		heatLinkModels	= new HeatLinkModelMgr();
		smokeLinkModels	= new SmokeLinkModelMgr();
		sprkLinkModels	= new SprinklerLinkModelMgr();
		sprayModels		= new SprayModelMgr();	
		devices			= new DeviceManager();
		boundaryOutput	= new Boundaries();
		isosurfaces		= new IsosurfaceMgr();
		slices			= new SliceList();
		plot3d			= new Plot3d(measurements);
		profs			= new ProfList();
		msrStats		= new StatisticMgr();
		// Must come after surfmgr is assigned, because SimParams receives that manager.
		simParams 		= new SimParams(surfmgr);
		textures		= new TextureDB(openedFile);
		unprocessedRecords = "";
		// Defaults are added only once every field exists, because initDefaults uses the particle
		// list and the link and spray model managers.
		if(withDefaults)
			initDefaults();
	}
	
	public void initDefaults() {
		particles.addDefaults();
		heatLinkModels.addDefaults();
		smokeLinkModels.addDefaults();
		sprkLinkModels.addDefaults();
		// Spray models receive the particle list, so the particle defaults are added before this
		// call.
		sprayModels.addDefaults(particles);
	}
	
	public void setDomain(PyroMod domain) {
		try {
			// getFields returns public fields only, so the package-private serialVersionUID is
			// skipped; with assertions enabled, any public field left null fails the assertion
			// below.
			for(Field f : Serialized.class.getFields()) {
				Object obj = f.get(this);
				assert(obj != null) : "Someone forgot to initialize Serialized." + f.getName();
				if(obj instanceof IDomainObject)
					((IDomainObject)obj).setDomain(domain);
			}
		} catch (IllegalAccessException e) {
			// The fields read here are public members of a public class; this branch only prints
			// the trace and, with assertions enabled, fails.
			e.printStackTrace();
			assert(false);
		}
	}

	
}
