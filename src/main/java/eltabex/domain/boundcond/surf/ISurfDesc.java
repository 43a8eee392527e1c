package eltabex.domain.boundcond.surf;

import java.io.Serializable;

/**
 * What a surface does: inert, open, burning, blowing, layered, ...
 */
public interface ISurfDesc extends Serializable {

    /** Whether a surface of this kind needs the mixture fraction combustion model. */
    public boolean invokesMixFrac();
}
