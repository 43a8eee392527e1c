/*
 * Shows a resizable frame with a list of data columns on the left and a graph on the right, split
 * by a movable divider. Column 0 of the history data is the time axis, so the list hides it, and
 * list entry i stands for data column i+1. Picking an entry makes ListReactor call showDataFor,
 * which plots that column against time. The Export menu draws the graph's current contents into a
 * PNG file.
 */
package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import eltabex.Intl;
import eltabex.io.TimeHistoryData;

import melvotra.gui.Graph;
import melvotra.gui.Series;
import melvotra.gui.guiAction;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiFrame;
import melvotra.gui.guiMenu;

/**
 * Creates a "modeless dialog" for plotting time history data from EltaBex. It
 * allows the plot image to be exported.
 */
public class TimeHistoryPlotDlg extends guiFrame {
    private static final Color LINE_COLOR = new Color(0,64,128);
    private final TimeHistoryData d_data;
    private final Graph d_graph;
    private final JList d_list;
    /**
     * List index of the column now plotted; only ListReactor sets it, after each settled
     * selection.
     */
    private int d_showindex;

    public TimeHistoryPlotDlg(JFrame parent, TimeHistoryData data) {
        // Create the frame
        super("Time History Plots");
        super.setResizable(true);

        // Set default data.
        d_showindex = 0;

        // Create the controls
        d_data = data;
        d_list = new JList(new ListData());
        d_list.addListSelectionListener(new ListReactor());
        d_graph = new Graph();
        d_graph.setPreferredSize( new Dimension(500, 400));

        // Build the window
        JSplitPane SegRegSplitPane =
                new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                   buildNav(), buildVis() );
        Container cp = super.getContentPane();
        cp.setLayout(new BorderLayout());
        cp.add(SegRegSplitPane,BorderLayout.CENTER);
        setJMenuBar(buildMenuBar());// add file save mechanism

        // Selecting the first entry fires ListReactor, so the first data column is already drawn
        // before pack sizes the window.
        d_list.setSelectedIndex(0);
        pack();
        center();
    }

    private JMenuBar buildMenuBar() {
        JMenuBar bar = new JMenuBar();
        JMenu file = new guiMenu(Intl.__("Export"));
        file.add(new ExportAction());
        bar.add(file);
        return bar;
    }

    private Container buildNav() {
        JScrollPane scroll = new JScrollPane( d_list );
        scroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
        // Tweak the size of the scroll panel
        Dimension thisDim = scroll.getPreferredSize();
        // The minimum keeps the list's natural size, so the divider cannot squeeze it smaller.
        // Only the preferred width is raised to at least 100 pixels: a natural width of 80 gives
        // preferred 100 and minimum 80.
        scroll.setMinimumSize( new Dimension( thisDim ));
        thisDim.width = Math.max(100, thisDim.width);
        scroll.setPreferredSize(thisDim);
        // Done
        return scroll;
    }

    private Container buildVis() {
        return d_graph;
    }

    /**
     * Clears the graph and plots data column index+1 against column 0 of every row. For example,
     * index 0 plots column 1, titled with that column's label, quantity and units.
     */
    public void showDataFor(int index) {
        d_graph.reset();

        final String name = d_data.getLabels().get(index + 1);
        final String quantity = d_data.getQuantities().get(index + 1);
        final String units = d_data.getUnits().get(index + 1);
        d_graph.setTitle(name);
        d_graph.setXTitle(Intl.__("Time")+" (s)");
        d_graph.setYTitle(quantity + " (" + units + ")");

        // Each value row holds the time in column 0 and the plotted quantity in column index+1.
        int numPoints = d_data.getNumValues();
        double xVals[] = new double[numPoints];
        double yVals[] = new double[numPoints];

        double minxVal = Double.MAX_VALUE, maxxVal = -Double.MAX_VALUE;
        double minyVal = Double.MAX_VALUE, maxyVal = -Double.MAX_VALUE;
        for (int idh=0; idh<numPoints; idh++){
            xVals[idh] = d_data.getValues(idh).get(0);
            yVals[idh] = d_data.getValues(idh).get(index+1);
            minxVal = Math.min(minxVal, xVals[idh]);
            maxxVal = Math.max(maxxVal, xVals[idh]);
            minyVal = Math.min(minyVal, yVals[idh]);
            maxyVal = Math.max(maxyVal, yVals[idh]);
        }
        final Series s = new Series(xVals, yVals, name, LINE_COLOR, Graph.CIRCLE_OUTLINE, Graph.SOLID, 3);
        d_graph.addSeries(s);
        d_graph.repaint();
    }

    private class ExportAction extends guiAction {

        public ExportAction() {
            super("Image Capture...");
        }

        public void actionPerformed(ActionEvent ae) {
            guiFileChooser chooser = new guiFileChooser("PNG","Portable Network Graphics (PNG) Images");
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setSelectedFile(new File("untitled.png"));
            if (chooser.showSaveDialog(TimeHistoryPlotDlg.this) == guiFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                // The image has the graph's current on-screen size, and ARGB keeps any unpainted
                // background transparent.
                BufferedImage img = new BufferedImage(d_graph.getWidth(),d_graph.getHeight(),BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                d_graph.paint(g);
                g.dispose();
                try {
                    // The extension check ignores case. "plot" is saved as "plot.png", while
                    // "Plot.PNG" is kept as typed.
                    if (f.getName().toLowerCase().endsWith(".png") == true)
                        ImageIO.write(img, "png", f);
                    else
                        ImageIO.write(img,"png", new File(f.getPath() + ".png"));
                } catch (Exception ex) {
                    // Any write failure is shown to the user in a message box and goes no further.
                    JOptionPane.showMessageDialog(TimeHistoryPlotDlg.this, "Error saving image: "+ex.getMessage());
                }
            }
        }
    }
    /**
     * A list data model for the list of fields in the data.
     */
    private class ListData extends AbstractListModel {

        public int getSize() {
            // One less than the label count, since the time label in column 0 is not listed.
            return d_data.getLabels().size() - 1;
        }

        public Object getElementAt(int index) {
            return d_data.getLabels().get(index+1);
        }
    }

    /**
     * A list selection listener for determining when the user clicks a new field.
     */
    private class ListReactor implements ListSelectionListener{

        public void valueChanged(ListSelectionEvent evt) {
            // Skips the burst of events while a selection is still being dragged, so the graph is
            // redrawn only once.
            if(evt.getValueIsAdjusting())
                return;

            // A cleared selection reports -1; returning here leaves the last plot on screen.
            if (d_list.getSelectedIndex() < 0)
                return;
            d_showindex = d_list.getSelectedIndex();
            showDataFor(d_showindex);
        }
    }
}
