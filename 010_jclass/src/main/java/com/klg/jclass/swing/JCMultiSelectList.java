package com.klg.jclass.swing;

import com.klg.jclass.swing.resources.LocaleBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <code>JCMultiSelectList</code> chooses items from a list: the items to choose from are shown
 * on the left, the chosen items on the right, and four buttons between them move the items
 * selected on one side, or all items, to the other side. Both sides keep the order of the list
 * data. The "selected" values and indices of this component are those of the chosen items.
 */
public class JCMultiSelectList extends JPanel
{
    protected Dimension defaultListSize = new Dimension(150, 150);

    protected JList sourceList = new JList();
    protected JList selectionList = new JList();
    protected JScrollPane sourcePane = new JScrollPane(sourceList);
    protected JScrollPane selectionPane = new JScrollPane(selectionList);

    protected JButton selectItemButton = new JButton(">");
    protected JButton selectAllButton = new JButton(">>");
    protected JButton deselectItemButton = new JButton("<");
    protected JButton deselectAllButton = new JButton("<<");

    /** All items, chosen or not. */
    protected Vector listData = new Vector();

    /** The indices in listData of the chosen items. */
    protected BitSet chosen = new BitSet();

    /**
     * Creates an empty list.
     */
    public JCMultiSelectList()
    {
	setLayout(new BorderLayout(5, 0));
	sourcePane.setPreferredSize(defaultListSize);
	selectionPane.setPreferredSize(defaultListSize);

	selectItemButton.setToolTipText(LocaleBundle.string("Add the selected items"));
	selectAllButton.setToolTipText(LocaleBundle.string("Add all items"));
	deselectItemButton.setToolTipText(LocaleBundle.string("Remove the selected items"));
	deselectAllButton.setToolTipText(LocaleBundle.string("Remove all items"));

	ActionListener mover = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == selectItemButton)
		    move(sourceList, true);
		else if (source == deselectItemButton)
		    move(selectionList, false);
		else
		    moveAll(source == selectAllButton);
	    }
	};
	JPanel buttons = new JPanel(new GridLayout(4, 1, 0, 5));
	JButton[] all = { selectItemButton, selectAllButton, deselectItemButton, deselectAllButton };
	for (int i = 0; i < all.length; i++) {
	    all[i].addActionListener(mover);
	    buttons.add(all[i]);
	}
	JPanel middle = new JPanel();
	middle.add(buttons);

	add(sourcePane, BorderLayout.WEST);
	add(middle, BorderLayout.CENTER);
	add(selectionPane, BorderLayout.EAST);
    }

    /**
     * Sets the items; none of them is chosen.
     */
    public void setListData(Vector data)
    {
	listData = new Vector(data);
	chosen.clear();
	update();
    }

    /**
     * Returns the indices in the list data of the chosen items, in ascending order.
     */
    public int[] getSelectedIndices()
    {
	int[] indices = new int[chosen.cardinality()];
	for (int i = chosen.nextSetBit(0), k = 0; i >= 0; i = chosen.nextSetBit(i + 1))
	    indices[k++] = i;
	return indices;
    }

    /**
     * Chooses the items of the given indices in the list data, and only those; indices outside
     * the list data are ignored.
     */
    public void setSelectedIndices(int[] indices)
    {
	chosen.clear();
	for (int i = 0; indices != null && i < indices.length; i++)
	    if (indices[i] >= 0 && indices[i] < listData.size())
		chosen.set(indices[i]);
	update();
    }

    /**
     * Returns the chosen items, in the order of the list data.
     */
    public Object[] getSelectedValues()
    {
	int[] indices = getSelectedIndices();
	Object[] values = new Object[indices.length];
	for (int i = 0; i < indices.length; i++)
	    values[i] = listData.get(indices[i]);
	return values;
    }

    /**
     * Adds a listener told whenever the chosen items change.
     */
    public void addListSelectionListener(ListSelectionListener l)
    {
	listenerList.add(ListSelectionListener.class, l);
    }

    public void removeListSelectionListener(ListSelectionListener l)
    {
	listenerList.remove(ListSelectionListener.class, l);
    }

    /**
     * Moves the items selected in one of the two lists to the other side.
     */
    protected void move(JList from, boolean choose)
    {
	int[] selected = from.getSelectedIndices();
	if (selected.length == 0)
	    return;
	int[] dataIndices = dataIndices(!choose);
	for (int i = 0; i < selected.length; i++)
	    chosen.set(dataIndices[selected[i]], choose);
	update();
    }

    /**
     * Chooses all items, or none.
     */
    protected void moveAll(boolean choose)
    {
	if (choose)
	    chosen.set(0, listData.size());
	else
	    chosen.clear();
	update();
    }

    /**
     * The indices in the list data of the chosen items, or of the others.
     */
    protected int[] dataIndices(boolean ofChosen)
    {
	Vector v = new Vector();
	for (int i = 0; i < listData.size(); i++)
	    if (chosen.get(i) == ofChosen)
		v.add(Integer.valueOf(i));
	int[] indices = new int[v.size()];
	for (int i = 0; i < indices.length; i++)
	    indices[i] = ((Integer) v.get(i)).intValue();
	return indices;
    }

    /**
     * Shows the items on their sides and tells the listeners.
     */
    protected void update()
    {
	Vector source = new Vector();
	Vector selection = new Vector();
	for (int i = 0; i < listData.size(); i++)
	    (chosen.get(i) ? selection : source).add(listData.get(i));
	sourceList.setListData(source);
	selectionList.setListData(selection);

	ListSelectionEvent e = new ListSelectionEvent(this, 0, Math.max(0, listData.size() - 1), false);
	Object[] l = listenerList.getListenerList();
	for (int i = l.length - 2; i >= 0; i -= 2)
	    if (l[i] == ListSelectionListener.class)
		((ListSelectionListener) l[i + 1]).valueChanged(e);
    }
}
