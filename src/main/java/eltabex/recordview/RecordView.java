/*
 * Shows the FDS records for a model in two stacked text areas. The upper area is read-only and
 * filled by rendering every model object; the lower holds the additional records, which are edited
 * in place. Edits set d_modified, and when the lower area loses focus its text is sent to the
 * mediator. Mediator events trigger a re-render when the view is visible. When hidden, they only
 * set d_dirty, and the next paint does the render. d_dirty also stops applyChanges from sending
 * text that was never loaded.
 */
package eltabex.recordview;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderer;

import melvotra.gui.guiPanel;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventObserver;

/**
 * The view of all records in an FDS model.  More or less a wrapper around a
 * JTextArea with some extra trimmings.  Implements IEventObserver in order to
 * update the text presented under the appropriate circumstances.
 */
public class RecordView extends guiPanel implements IEventObserver
{
    private PyroMod d_mediator;
    private JTextArea d_unproc;
    private JTextArea d_proc;
    private JScrollPane d_procScroller;
    private JScrollPane d_unprocScroller;
    private JSplitPane d_splitter;
    /**
     * Set by any edit of the additional-records text; cleared after those edits are applied on
     * focus loss.
     */
    private boolean d_modified;
    /**
     * True when the displayed text may be stale, which is the case at construction and after
     * relevant events arrive while the view is hidden.
     */
    private boolean d_dirty;
    /**
     * Guard flag for updateText.
     */
    private boolean d_renderingRecords = false;


    /**
     * Constructs the view.
     *
     * @param mediator the mediator object for this model
     */
    public RecordView(PyroMod mediator)
    {
        d_mediator = mediator;
        d_dirty = true;

        // Registers for the mediator's events so that update runs on model changes.
        d_mediator.getEvents().addObserver(this);

        guiPanel procPanel = new guiPanel();

        procPanel.setLayout(new BorderLayout());
        procPanel.add(
                new JLabel(Intl.__("Model Records (Read-Only)") + ":"),
                BorderLayout.NORTH);
        d_proc = new JTextArea();
        d_proc.setFont(new Font("monospaced", Font.PLAIN, 11));
        d_proc.setEditable(false);
        d_procScroller = new JScrollPane(d_proc);
        procPanel.add(d_procScroller, BorderLayout.CENTER);

        guiPanel unprocPanel = new guiPanel();

        unprocPanel.setLayout(new BorderLayout());
        unprocPanel.add(
                new JLabel(Intl.__("Additional Records") + ":"),
                BorderLayout.NORTH);
        d_unproc = new JTextArea();
        d_unproc.setFont(new Font("SansSerif", Font.PLAIN, 11));
        d_unproc.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e)
            {
                recsModified();
            }

            public void removeUpdate(DocumentEvent e)
            {
                recsModified();
            }

            public void changedUpdate(DocumentEvent e)
            {
                recsModified();
            }

            private void recsModified()
            {
                d_modified = true;
            }
        });
        // Edits are pushed to the mediator only when the area loses focus, not on every keystroke.
        d_unproc.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e)
            {
            }

            public void focusLost(FocusEvent e)
            {
                if (d_modified) {
                    applyChanges();
                    d_modified = false;
                }
            }
        });
        d_unprocScroller = new JScrollPane(d_unproc);
        unprocPanel.add(d_unprocScroller, BorderLayout.CENTER);

        d_splitter =
                new JSplitPane(
                        JSplitPane.VERTICAL_SPLIT, true, procPanel, unprocPanel);

        setLayout(new BorderLayout());

        // The read-only pane takes three quarters of any extra height.
        d_splitter.setResizeWeight(0.75);

        add(d_splitter, BorderLayout.CENTER);
    }


    public boolean isModified()
    {
        return d_modified;
    }

    public void setModified(boolean modified)
    {
        d_modified = modified;
    }

    /**
     * Applies the changes to the unprocessed records text.
     */
    public void applyChanges()
    {
        // While dirty, the area may hold text not yet loaded from the mediator, so nothing is
        // sent.
        if (!d_dirty)
            d_mediator.setUnprocessedRecords(d_unproc.getText());
    }

    public void paint(Graphics g)
    {
        // Performs the deferred refresh. A render triggered here always reloads the additional
        // records as well.
        if (d_dirty) {
            updateText(true);
        }

        super.paint(g);
    }

    /**
     * Pure selection changes are ignored. A model change or an unprocessed-records change also
     * reloads the lower area; any other change re-renders only the read-only records.
     */
    public void update(Events events)
    {
        boolean updateUnproc = false;
        boolean updateNothing = true;

        for (EventChannel channel :
                events.getAffectedChannels(PyroMod.class)) {
            if (channel.containsChange(PyroMod.EVT_MODEL_CHANGED) ||
                    channel.containsChange(PyroMod.EVT_UNPROC_RECS_CHANGED)) {
                updateUnproc = true;
                updateNothing = false;
                break;
            }
        }

        for (EventChannel channel :
                events.getAffectedChannels(Object.class, PyroMod.class)) {
            // A channel counts unless it carries only changes and all of those changes are
            // EVT_SEL.
            if (!channel.areChangesOnly() ||
                    !channel.areChangesExclusiveTo(PyroMod.EVT_SEL)) {
                updateNothing = false;
                break;
            }
        }

        if (!updateNothing) {
            // While the view is hidden, rendering is deferred to paint by marking the view dirty.
            if (!isVisible()) {
                d_dirty = true;
            } else {
                updateText(updateUnproc);
            }
        }
    }

    private void updateText(boolean updateUnproc)
    {
        // Prevent re-entrance of this method.
        if (d_renderingRecords)
            return;

        // Any call made while a render is in progress returns at once.
        d_renderingRecords = true;

        // The scroll position is saved before the text is replaced. It is restored through
        // invokeLater so that the restore runs after events queued by the text change.
        final int pos = d_procScroller.getVerticalScrollBar().getValue();
        FDSRenderer renderer = FDS.newRenderer(d_mediator);
        FDSRenderProps fdsRenderProps =
                EltaBex.getApp().getFDSRenderProps();

        d_proc.setText(renderer.renderAllObjects(fdsRenderProps));
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                d_procScroller.getVerticalScrollBar().setValue(pos);
            }
        });

        // Reloading here replaces any edits in the lower area that have not been applied yet.
        if (updateUnproc)
            d_unproc.setText(d_mediator.getUnprocessedRecords());

        d_dirty = false;
        d_renderingRecords = false;
    }
}
