package eltabex.domain.measure;

/**
 * The fixed information about a kind of measurement: its name, unit type, quantity type
 * ({@link Measurement#GAS}, ...), the outputs it can be used in ({@link Measurement#DEVICE_1D},
 * ..., STAT_*) and whether it needs the mixture fraction model.
 */
public class MsrCaps {
    public final String name;
    public final int unitType;
    public final int quantityType;
    public final int outputTypes;
    public final boolean mixFracOnly;

    public MsrCaps(String name, int unitType, int quantityType, int outputTypes, boolean mixFracOnly) {
        this.name = name;
        this.unitType = unitType;
        this.quantityType = quantityType;
        this.outputTypes = outputTypes;
        this.mixFracOnly = mixFracOnly;
    }
}
