package eltabex.dxf;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiPanel;

/**
 * Panel for showing the layer structure
 */
public class LayerPanel extends guiPanel
{
	private final JTree d_tree;

	public LayerPanel(Layers layers)
	{
		// build the tree
		d_tree = new JTree(buildTree(layers));
		// The root is hidden, so layers show as top-level entries.
		d_tree.setRootVisible(false);

		// wrap in a scroll pane
		JScrollPane sp = new JScrollPane(d_tree);
		// Preferred size is 115 x 500 pixels; the grid bag fill lets it stretch both ways.
		sp.setPreferredSize(new Dimension(115, 500));

		this.setLayout(new GridBagLayout());
		GridBagUtil.add(this, sp, 0, 0, 1, 1, // col/ Row location and span
		0, 0, 0, 0, // no insets
		GridBagConstraints.BOTH, // fill both
		1, 1);
	}

	public JTree getTree()
	{
		return d_tree;
	}

	/**
	 * A flat tree with one child per layer, in the order getLayers returns them.
	 */
	private static Node buildTree(Layers layers)
	{
		Node ret = new Node("root");
		// add the layer nodes to the tree
		for (String layerName : layers.getLayers())
				ret.add(new Node(layerName));
		return ret;
	}

	private static class Node extends DefaultMutableTreeNode
	{
		public Node()
		{
		}

		public Node(Object userObject)
		{
			super(userObject);
		}

		public Node(Object userObject, boolean allowsChildren)
		{
			super(userObject, allowsChildren);
		}
	}

}
