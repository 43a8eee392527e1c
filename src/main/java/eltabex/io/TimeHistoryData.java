package eltabex.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melvotra.util.CSVLineParser;

/**
 * The columns of an FDS time history output file (CSV): a line of units, a line of column
 * names, then one line of numbers per time step. Column 0 is the time.
 */
public class TimeHistoryData {
    private final List<String> d_units;
    private final List<String> d_labels;
    private final List<List<Double>> d_rows = new ArrayList<List<Double>>();

    public TimeHistoryData(File file) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            d_units = CSVLineParser.parse(in.readLine(), ",", "\"");
            d_labels = CSVLineParser.parse(in.readLine(), ",", "\"");
            String line;
            while ((line = in.readLine()) != null) {
                List<String> fields = CSVLineParser.parse(line, ",", "\"");
                if (fields.isEmpty())
                    continue;
                List<Double> row = new ArrayList<Double>(fields.size());
                for (String f : fields)
                    row.add(Double.valueOf(f));
                d_rows.add(row);
            }
        } catch (NumberFormatException e) {
            throw new IOException(file.getName() + ": " + e.getMessage());
        } finally {
            in.close();
        }
    }

    public List<String> getLabels() {
        return d_labels;
    }

    /** FDS writes no quantity line; the column names stand for the quantities. */
    public List<String> getQuantities() {
        return d_labels;
    }

    public List<String> getUnits() {
        return d_units;
    }

    public int getNumValues() {
        return d_rows.size();
    }

    public List<Double> getValues(int row) {
        return d_rows.get(row);
    }
}
