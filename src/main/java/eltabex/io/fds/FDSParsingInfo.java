package eltabex.io.fds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.particle.Particle;

/**
 * The state of one FDS read: the file, the model the records go into (the container), the model
 * the read replaces objects of, and the result.
 */
public class FDSParsingInfo {
    private final String d_srcFileName;
    private final PyroMod d_eltaBexData;
    private final PyroMod d_fdsData;
    private final FDSParseResult d_result = new FDSParseResult();

    public FDSParsingInfo(String srcFileName, PyroMod eltaBexData, PyroMod fdsData) {
        d_srcFileName = srcFileName;
        d_eltaBexData = eltaBexData;
        d_fdsData = fdsData;
    }

    public String getParsingFile() {
        return d_srcFileName;
    }

    /** The model the read objects are added to. */
    public PyroMod getContainer() {
        return d_fdsData;
    }

    /** The models objects are looked up in: the container first. */
    public Collection<PyroMod> getSourceContainers() {
        if (d_eltaBexData == null || d_eltaBexData == d_fdsData)
            return Arrays.asList(d_fdsData);
        return Arrays.asList(d_fdsData, d_eltaBexData);
    }

    public FDSParseResult getParseResult() {
        return d_result;
    }

    public void addWarning(FDSParseWarning warning) {
        d_result.warningReport.addWarning(warning);
    }

    public void addWarning(FDSParseRecord record, String warning, String recourse) {
        addWarning(new FDSParseWarning(record, warning, recourse));
    }

    /** The named object of the given type in any source container, or null. */
    public <T extends IPyroObject> T findObject(Class<T> type, String id) {
        for (PyroMod m : getSourceContainers()) {
            T obj = find(m, type, id);
            if (obj != null)
                return obj;
        }
        return null;
    }

    /** The named object of the given type that the model read into already holds, or null. */
    public <T extends IPyroObject> T findReplacementObject(Class<T> type, String id) {
        return find(d_eltaBexData != null ? d_eltaBexData : d_fdsData, type, id);
    }

    public Surface findSurface(String id) {
        return findObject(Surface.class, id);
    }

    public Material findMaterial(String id) {
        return findObject(Material.class, id);
    }

    public Particle findParticle(String id) {
        return findObject(Particle.class, id);
    }

    private static <T> T find(PyroMod m, Class<T> type, String id) {
        if (id == null)
            return null;
        List<Iterable<?>> mgrs = new ArrayList<Iterable<?>>();
        mgrs.add(m.getSurfaceMgr());
        mgrs.add(m.getMaterialMgr());
        mgrs.add(m.getPartList());
        mgrs.add(m.getExSpecList());
        mgrs.add(m.getDevices());
        mgrs.add(m.getReactions());
        for (Iterable<?> mgr : mgrs) {
            for (Object o : mgr) {
                if (type.isInstance(o) && id.equals(((INamed) o).getName()))
                    return type.cast(o);
            }
        }
        return null;
    }
}
