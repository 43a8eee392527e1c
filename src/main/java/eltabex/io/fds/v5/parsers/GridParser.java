/*
 * Turns MESH, TIME and TRNX/TRNY/TRNZ records into grids, but only after all records are read.
 * Each MESH record adds a TempGridInfo to d_gridInfos. Each TRN record adds a card to a
 * TransformInfo keyed by 0-based mesh index and axis. The TIME record sets one flag that decides
 * how per-mesh SYNCHRONIZE values are read. When done() is called, createGrids pairs each mesh
 * with the transform at the same index. It builds either uniform or piece-wise linear cell widths,
 * applies name, FYI, color and sync, and adds each grid to the container's grid list.
 */
package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class GridParser extends AFDS5Parser {
	public GridParser( FDS5ParsingInfo parsingInfo ) {
		super(parsingInfo);
		d_gridInfos = new ArrayList<>();
		d_xformInfos = new HashMap<>();
	}
	
	//************************************************************************
	//! \name FDS5 Format Info
	//@{
	
	@Override
	public void getRecordTypes( Set<String> info ) {
		info.add("TIME");
		info.add("MESH");
		info.add("TRNX");
		info.add("TRNY");
		info.add("TRNZ");
	}

	@Override
	public void getUnsupportedFields( String type, Set<String> fields ) {}
	
	//@}
	//************************************************************************
	//************************************************************************
	//! \name FDSRecordProcessor methods
	//@{
	
	@Override
	public boolean process( FDSParseRecord rec ) throws FDSRecordFormatException {
		// Only the five types listed in getRecordTypes are routed here; the TRN suffix picks the
		// axis index 0, 1 or 2 used in TransformInfo.d_trn.
		if (rec.getType().equals("TIME"))
			return processTimeRec(rec);
		else if (rec.getType().equals("MESH"))
			return processMeshRec(rec);
		else if (rec.getType().equals("TRNX"))
			return processTRN(rec,0);
		else if (rec.getType().equals("TRNY"))
			return processTRN(rec,1);
		else if (rec.getType().equals("TRNZ"))
			return processTRN(rec,2);
		else {
			assert(false);
			return false;
		}
	}
	
	//@}
	//************************************************************************
	
	private boolean processTimeRec( FDSParseRecord rec ) {
		// Note:  This value has a *reverse* effect on grids.  If not present
		//  in the record, the value defaults to true.
		if (rec.contains("SYNCHRONIZE"))
			d_syncSpecifiedPerMesh = !rec.getBoolean("SYNCHRONIZE",false);
		// The record is always consumed, whether or not SYNCHRONIZE is present.
		return true;
	}
	
	private boolean processMeshRec( FDSParseRecord rec ) throws FDSRecordFormatException {
		// A cylindrical mesh returns false, which is what sends the record to the
		// additional-records section named in the warning; nothing is queued for it.
		if ((Boolean)rec.get("CYLINDRICAL", true)) {
			addWarning(rec,
				Intl.__("EltaBex does not currently support cylindrical grids."),
				Intl.__("Adding record to \"Additional Records\" section.")
			);
			return false;
		}
		
		//
		// Push given information onto a temporary grid object.  Once we are
		//  done parsing records, create the actual grid objects.
		//
		TempGridInfo gi = new TempGridInfo();
		// The info is queued before its fields are read, so its list position is the mesh's
		// 0-based index that TRN records and createGrids match against.
		d_gridInfos.add(gi);
		
		String id = (String)rec.get("ID");
		// A null or empty ID leaves the default name from s_defGridName.
		if ( (id != null) && (!id.equals("")) )
			gi.d_gridName = id;
		
		gi.d_fyi = rec.getString("FYI", false);
		gi.d_sync = (Boolean)rec.get("SYNCHRONIZE", false);
		gi.d_color = parseColor(rec, "RGB", "COLOR", "TRANSPARENCY", false);
		
		UnitPoint3D[] pts = parseXB(rec, "MESH", "XB", true);
		gi.d_min = pts[0];
		gi.d_max = pts[1];
		
		FDSArray arr = rec.getArray("IJK", true);
		// IJK gives the cell count on each axis; d_div[0..2] is later read per axis by both Grid
		// constructors and by applyTransform.
		gi.d_div = new int[] {(Integer)arr.get(0),(Integer)arr.get(1),(Integer)arr.get(2)};
		return true;
	}
	
	private boolean processTRN( FDSParseRecord rec, int dir )
		throws FDSRecordFormatException
	{
		TRNCard card = new TRNCard(rec);
		
		int idx;
		// MESH_NUMBER is 1-based, so MESH_NUMBER=2 maps to index 1. Without it the index is
		// d_gridInfos.size(), the slot the next MESH record will fill, so such a TRN applies to
		// the mesh that follows it.
		if (rec.contains("MESH_NUMBER"))
			idx = rec.getInteger("MESH_NUMBER")-1;
		else
			idx = d_gridInfos.size();
		
		card.d_ideriv = (rec.contains("IDERIV") ? rec.getInteger("IDERIV",false) : 0);
		// Both CC and PC are needed because applyTransform builds every piece from a (CC, PC)
		// pair.
		if (!rec.contains("CC") || !rec.contains("PC")) {
			throw new FDSRecordFormatException(rec,String.format(
				Intl.__("Each Mesh transformation must specify %1$s and %2$s."),
				"CC","PC"
			));
		}
		card.cc = (UnitDouble)rec.get("CC", false);
		card.pc = (UnitDouble)rec.get("PC", false);
		
		// Several TRN records for the same mesh share one TransformInfo; cards keep file order
		// within each axis list, and applyTransform relies on that order.
		TransformInfo ti = d_xformInfos.get(idx);
		if (ti == null) {
			ti = new TransformInfo();
			d_xformInfos.put(idx,ti);
		}
		ti.d_trn[dir].add(card);
		
		return true;
	}
	
	@Override
	public void done() throws FDSRecordFormatException {
		createGrids();
	}
	
	private void createGrids() throws FDSRecordFormatException {
		GridList list = getContainer().getGridManager();
		// Transforms are looked up by the same index as the mesh list, so a TransformInfo whose
		// index has no MESH record is never used.
		for (int i=0; i<d_gridInfos.size(); i++) {
			TempGridInfo gi = d_gridInfos.get(i);
			TransformInfo xi = d_xformInfos.get(i);
			
			Grid g;
			if (xi == null) {
				g = new Grid(
					gi.d_gridName,
					gi.d_min, gi.d_max,
					gi.d_div[0], gi.d_div[1], gi.d_div[2]
				);
			}
			else
				g = createTransformedGrid(gi,xi);
			
			g.setFYI(gi.d_fyi);
			g.setColor(gi.d_color);
			// If no TIME record turned on per-mesh mode, every grid syncs. In per-mesh mode a mesh
			// syncs only when its own SYNCHRONIZE was true; a missing value counts as false.
			boolean sync = true;
			if (d_syncSpecifiedPerMesh)
				sync = (gi.d_sync != null) ? gi.d_sync : false;
			g.setSyncTimeStep(sync);
			
			// The list's make-unique task runs on the grid before the add task.
			list.taskMakeUnique(g).run();
			list.taskAdd(g).run();
			
			flagObjectAdded(g);
		}
	}
	
	private Grid createTransformedGrid( TempGridInfo gi, TransformInfo mi ) throws FDSRecordFormatException {
		UnitDouble[][] d = new UnitDouble[3][];
		UnitDouble[] min = new UnitDouble[] { gi.d_min.xu(), gi.d_min.yu(), gi.d_min.zu() };
		UnitDouble[] max = new UnitDouble[] { gi.d_max.xu(), gi.d_max.yu(), gi.d_max.zu() };
		// Each axis is handled on its own: an axis with no cards gets uniform divisions even when
		// another axis of the same mesh is transformed.
		for (int i=0; i<3; i++) {
			if ( !mi.d_trn[i].isEmpty() )
				d[i] = applyTransform(mi.d_trn[i], gi.d_div[i], min[i], max[i]);
			else
				d[i] = Grid.makeUniformDivisions(gi.d_div[i], min[i], max[i]);
		}
		return new Grid(
			gi.d_gridName, gi.d_min, gi.d_max,
			d[0], d[1], d[2]
		);
	}
	
	private UnitDouble[] applyTransform(
		List<TRNCard> trnCardList, int divCount, UnitDouble min, UnitDouble max
	)
		throws FDSRecordFormatException
	{
		// All lengths are compared and divided as plain doubles in meters, and the resulting
		// widths are built back in meters.
		BaseUnit lu = SI.METER;
		
		//
		// Validate parsed information.
		//
		{
			UnitDouble cc=null, pc=null;
			Iterator<TRNCard> trnIter = trnCardList.iterator();
			while (trnIter.hasNext()) {
				TRNCard card = trnIter.next();
				
				if (card.d_ideriv != 0) {
					addWarning(card.d_rec,
						Intl.__("EltaBex only supports piece-wise linear mesh transformations."),
						Intl.__("Treating transformation as a piece-wise linear coordinate.")
					);
				}
				
				// Each CC and PC must lie in [min, max] inclusive on this axis; the message
				// reports the bounds in meters.
				if ( (card.cc.compareTo(min) < 0) || (card.cc.compareTo(max) > 0) ||
					(card.pc.compareTo(min) < 0) || (card.pc.compareTo(max) > 0)
				)
				{
					throw new FDSRecordFormatException(card.d_rec,
						String.format(
							Intl.__("%1$s and %2$s must be between %3$g and %4$g inclusive."),
							"CC", "PC", min.getValue(lu), max.getValue(lu)
						)
					);
				}
				// cc and pc hold the previous card's values, so each card must be strictly greater
				// than the one before in both CC and PC; equal values are rejected too.
				if ( ((cc != null) && (card.cc.compareTo(cc) <= 0)) ||
					((pc != null) && (card.pc.compareTo(pc) <= 0))
				)
				{
					throw new FDSRecordFormatException(card.d_rec,
						String.format(
							Intl.__("%1$s and %2$s must be specified in increasing order."),
							"CC", "PC"
						)
					);
				}
				cc = card.cc;
				pc = card.pc;
			}
		}
		
		//
		// Build the coordinates.
		//
		UnitDouble[] div = new UnitDouble[divCount];
		
		int k = 0;
		double d_min = min.getValue(lu);
		double d_max = max.getValue(lu);
		double lastPC = d_min, lastCC = d_min;
		// mub is cells per meter of computational span. For example, 10 cells over 0 to 1 m gives
		// mub = 10.
		double mub = divCount / (d_max - d_min);
		Iterator<TRNCard> trnIter = trnCardList.iterator();
		while (trnIter.hasNext()) {
			TRNCard card = trnIter.next();
			double cc = card.cc.getValue(lu);
			double pc = card.pc.getValue(lu);
			// Cells between the previous CC and this CC share the physical span between the
			// previous PC and this PC. With mub = 10, CC=0.5 and PC=0.2, nDivs = round(0.5*10) = 5
			// cells, each 0.2/5 = 0.04 m wide.
			int nDivs = (int)Math.round((cc - lastCC) * mub);
			// Arrays.fill stores the same UnitDouble instance in every slot of the range.
			Arrays.fill(
				div, k, k+nDivs,
				new UnitDouble((pc - lastPC) / nDivs, lu)
			);
			
			lastPC = pc;
			lastCC = cc;
			k += nDivs;
		}
		// The cells left after the last card span from the last PC to max. Continuing the example,
		// the remaining 5 cells get (1-0.2)/5 = 0.16 m each, so the widths sum to the full 1 m.
		int numLeftOver = (divCount - k);
		Arrays.fill(
			div, k, k+numLeftOver,
			new UnitDouble((d_max - lastPC) / (double)numLeftOver, lu)
		);
		
		return div;
	}
	
	//************************************************************************
	//! \name Attributes
	//@{
	
	private final List<TempGridInfo> d_gridInfos;
	private final Map<Integer,TransformInfo> d_xformInfos;
	/**
	 * Set to true only when a TIME record has SYNCHRONIZE=false; it switches createGrids to
	 * reading each mesh's own SYNCHRONIZE value.
	 */
	private boolean d_syncSpecifiedPerMesh = false;
	
	private static final String s_defGridName = "Grid";
	
	//@}
	//************************************************************************
	//************************************************************************
	//! \name Internal Types
	//@{
	
	private static class TempGridInfo {
		public String d_gridName = s_defGridName;
		public String d_fyi;
		public Boolean d_sync;
		public Color d_color;
		public UnitPoint3D d_min;
		public UnitPoint3D d_max;
		public int[] d_div;
	}
	
	private static class TransformInfo {
		public TransformInfo() {
			// The array is raw because Java cannot create an array of a generic type; index 0, 1
			// and 2 match the axis numbers passed to processTRN.
			d_trn = new ArrayList[3];
			d_trn[0] = new ArrayList<TRNCard>();
			d_trn[1] = new ArrayList<TRNCard>();
			d_trn[2] = new ArrayList<TRNCard>();
		}
		
		/** One list for each set of transformations.
		 *   0 == x dir
		 *   1 == y dir
		 *   2 == z dir */
		public List<TRNCard>[] d_trn;
	}
	
	private static class TRNCard {
		public TRNCard( FDSParseRecord rec ) {
			d_rec = rec;
		}
		
		public final FDSParseRecord d_rec;
		
		/** IDERIV */
		public int d_ideriv;
		
		/** CC */
		public UnitDouble cc;
		
		/** PC */
		public UnitDouble pc;
	}
	
	//@}
	//************************************************************************
}
