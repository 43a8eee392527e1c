/*
 * Writes numeric tables as FDS TABL records and builds IDs for them. Each row of a table becomes
 * its own record, and all rows of one table repeat the same ID.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;

public class TableRenderer
{
    public static boolean render(PrintWriter writer,
                                 FDSRenderProps renderProps,
                                 Map<String,List<List<Double>>> tables)
    {
        boolean renderedTablData = false;

        for(Map.Entry<String,List<List<Double>>> entry : tables.entrySet())
        {
            // The loop goes through every table even after one has been written, so the result is
            // true if at least one table had rows.
            if(render(writer,renderProps,entry.getKey(),entry.getValue()))
            {
                renderedTablData = true;
            }
        }

        return renderedTablData;
    }

    public static boolean render(PrintWriter writer,
                                 FDSRenderProps renderProps,
                                 String tableID,
                                 List<List<Double>> data)
    {
        for(List<Double> row : data)
        {
            FDSRenderRecord record = FDS5Const.newRenderRecord("TABL");
            record.setValue("ID", tableID);
            record.setValue("TABLE_DATA",row);
            FDS5Renderer.writeRecords(writer,renderProps,record);
        }

        // An empty table writes nothing and returns false.
        return !data.isEmpty();
    }

    public static String createID(FDSNameMap nameMap, String rampID, String prop)
    {
        // The ID is built from the ramp ID and the property, for example "R1" and "TEMP" give
        // "R1_TEMP", and is registered in the TABL namespace of the shared name map.
        return nameMap.generateName("TABL", rampID + "_" + prop);
    }

}
