/*
 * Swing table that edits the rows of a TriggerTableModel, showing only the enabled, method spec,
 * event and action columns. The fire-control columns stay in the model but are hidden, and are
 * edited through a TriggerControlDialog opened by the supplied control button. The button follows
 * the selection and model changes and is enabled only while a non-void row is selected. Method
 * specs that are typed, pasted or added from code nodes all pass through setValueAt, which
 * normalises them with convertFormat into package.class.method() form. Renderers, editors and
 * editability depend on whether a row is void and whether it is enabled.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.wizard.table.BasicCellEditor;
import com.klg.dratafen.wizard.table.BasicTableView;
import com.klg.dratafen.wizard.table.TableRowHeader;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TriggerTableView
	extends CodeTableView
	implements ActionListener 
{

	private BasicCellEditor actionEditor;
	private BasicCellEditor textEditor;
	private BasicCellEditor eventEditor;
	private BasicCellEditor enabledEditor;
	/**
	 * Shared by every row; comboRenderer reuses the action combo's own list renderer for both the
	 * event and action columns.
	 */
	private TableCellRenderer enabledRenderer;
	private TableCellRenderer comboRenderer;
	/**
	 * Only the enabled column has a tooltip; getColumnTooltip returns null for every other column.
	 */
	private String[] columnTooltips = {"Enable Trigger"};
	/**
	 * Created on first use and reused for every later click.
	 */
	private TriggerControlDialog triggerControlDialog;

	/**
	 * The button starts disabled and is switched on and off by the two listeners added below.
	 */
	public TriggerTableView(TriggerTableModel model, final JButton controlButton)
	{
		super(model);
		controlButton.addActionListener(this);
		controlButton.setEnabled(false);

		createEditorsAndRenderers();


		// Columns are removed from the view highest index first, so each index still names the
		// intended column. The model keeps all nine, and view columns 0 to 3 keep their model
		// indices, which the column constants used in this class rely on.
		getColumnModel().removeColumn(getColumnModel().getColumn(8));
		getColumnModel().removeColumn(getColumnModel().getColumn(7));
		getColumnModel().removeColumn(getColumnModel().getColumn(6));
		getColumnModel().removeColumn(getColumnModel().getColumn(5));
		getColumnModel().removeColumn(getColumnModel().getColumn(4));
		
		getTableHeader().setResizingAllowed(true);

		// Widths are multiples of the unit returned by Utils.enSpace; the enabled column is fixed
		// at three units and cannot be resized.
		int space = Utils.enSpace(this);

		getColumnModel().getColumn(0).setPreferredWidth(space * 3);
		getColumnModel().getColumn(1).setPreferredWidth(space * 58);
		getColumnModel().getColumn(2).setPreferredWidth(space * 6);
		getColumnModel().getColumn(3).setPreferredWidth(space * 10);
		
		getColumnModel().getColumn(0).setMinWidth(space * 3);
		getColumnModel().getColumn(0).setMaxWidth(space * 3);
		getColumnModel().getColumn(0).setResizable(false);

		model.addTableModelListener(new TableModelListener()
			{
				public void tableChanged(TableModelEvent e)
				{
					// A model change can make the selected row void or non-void, so the button
					// state is recomputed for the current selection.
					int row = getSelectedRow();
					if (row != -1)
					{
						controlButton.setEnabled(!isVoidRow(row));
					}
					repaint();
				}
			});

		getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					// Intermediate events while the selection is still changing are skipped; only
					// the final selection counts, and its lowest index decides the button state.
					if (e.getValueIsAdjusting()) 
					{
						return;
					}

					ListSelectionModel lsm = (ListSelectionModel)e.getSource();
					if (lsm.isSelectionEmpty()) 
					{
						controlButton.setEnabled(false);
					}
					else 
					{
						int row = lsm.getMinSelectionIndex();
						controlButton.setEnabled(!isVoidRow(row));
					}
				}
			});

	}

	protected final void createEditorsAndRenderers()
	{
		super.createEditorsAndRenderers();

		// The event and action combo contents depend on the model mode, so the choices differ by
		// mode.
		TriggerTableModel model = (TriggerTableModel) getModel();

		actionEditor = new BasicCellEditor(TriggerAction.getActions(model.getMode()));
		eventEditor = new BasicCellEditor(TriggerEvent.getEvents(model.getMode()));
		enabledEditor = new BasicCellEditor(new JCheckBox());
		enabledRenderer = new BasicCellEditor(new JCheckBox());
		textEditor = new BasicCellEditor();
		JComboBox actionCombo = (JComboBox) actionEditor.getComponent();
		actionCombo.setMaximumRowCount(20);
		// the combo renderer is the same as the raw combobox renderer
		comboRenderer = (TableCellRenderer) actionCombo.getRenderer();
		
		// The prompt text appears only in MEMORY_MODE. Other modes show no empty-text prompt.
		fileEditor.setEmptyText(((TriggerTableModel) getModel()).getMode() == ProbeAction.MEMORY_MODE ? 
			JPResourceManager.getInstance().getString("TriggerPrompt") : null);
	}
	
	public final TableCellRenderer getCellRenderer(int row, int column)
	{
		// For a void row every column except the spec uses the void renderer, which
		// initVoidRenderer leaves without text, so only the method cell looks live.
		if (column != TriggerTableModel.TriggerRow.SPEC_COL)
		{
			if (((TriggerTableModel)getModel()).isVoidRow(row))
			{
				return voidRenderer;
			}
		}
		switch (column)
		{
			case TriggerTableModel.TriggerRow.ENABLED_COL:
				return enabledRenderer;
			case TriggerTableModel.TriggerRow.SPEC_COL:
				return fileEditor;
			case TriggerTableModel.TriggerRow.ACTION_COL:
			case TriggerTableModel.TriggerRow.EVENT_COL:
				return comboRenderer;
			case TriggerTableModel.TriggerRow.FIRST_FIRE_COL:
			case TriggerTableModel.TriggerRow.FIRE_NUM_COL:
			case TriggerTableModel.TriggerRow.FIRE_FREQUENCY_COL:
			case TriggerTableModel.TriggerRow.PARAMETER_COL:
				return renderer;
			default:
				return super.getCellRenderer(row, column);
		}
	}
	
	protected TableRowHeader createDefaultTableRowHeader()
	{
		return new TriggerTableViewRowHeader();
	}
	
	protected String getColumnTooltip(int column)
	{
		return (column < columnTooltips.length && column >= 0) ? columnTooltips[column] : null;
	}

	public final TableCellEditor getCellEditor(int row, int column)
	{
		// The fire-control and parameter columns share one plain text editor.
		switch (column)
		{
			case TriggerTableModel.TriggerRow.ENABLED_COL:
				return enabledEditor;
			case TriggerTableModel.TriggerRow.SPEC_COL:
				return fileEditor;
			case TriggerTableModel.TriggerRow.EVENT_COL:
				return eventEditor;
			case TriggerTableModel.TriggerRow.ACTION_COL:
				return actionEditor;
			case TriggerTableModel.TriggerRow.FIRST_FIRE_COL:
			case TriggerTableModel.TriggerRow.FIRE_NUM_COL:
			case TriggerTableModel.TriggerRow.FIRE_FREQUENCY_COL:
			case TriggerTableModel.TriggerRow.PARAMETER_COL:
				return textEditor;
			default:
				return super.getCellEditor(row,column);
		}
	}
	
	/**
	 * Disabled triggers are drawn in the look-and-feel's disabled colours, with a separate colour
	 * when selected.
	 */
	public final Color getForeground(int row, boolean isSelected) 
	{
		if (((Boolean) getValueAt(row,/*ENABLED_COL*/0)).booleanValue()) 
		{
			return isSelected ? getSelectionForeground() : getForeground();
		}
		else 
		{
			return isSelected ?				
				UIManager.getColor("BasicTable.selectedDisabledForeground") : 
				UIManager.getColor("BasicTable.disabledForeground");
		}
    }
    
	/**
	 * The enabled box can be edited only on a row that has a spec. The spec can be edited whenever
	 * the row is enabled, even while void, so a new row can get its method. The other cells need
	 * both a spec and the enabled flag.
	 */
	public boolean isCellEditable(int row, int column){
		switch(column){
			case TriggerTableModel.TriggerRow.ENABLED_COL:
				return isVoidRow(row) ? false : true;
			case TriggerTableModel.TriggerRow.SPEC_COL:
				return ((Boolean) getValueAt(row,/*ENABLED_COL*/0)).booleanValue();
			case TriggerTableModel.TriggerRow.PARAMETER_COL:
			case TriggerTableModel.TriggerRow.EVENT_COL:
			case TriggerTableModel.TriggerRow.ACTION_COL:
			case TriggerTableModel.TriggerRow.FIRST_FIRE_COL:
			case TriggerTableModel.TriggerRow.FIRE_NUM_COL:
			case TriggerTableModel.TriggerRow.FIRE_FREQUENCY_COL:
				return (isVoidRow(row) ? false: ((Boolean) getValueAt(row,/*ENABLED_COL*/0)).booleanValue()); 
			default:
				return super.isCellEditable(row,column);
		}
	}
	
	protected void initVoidRenderer(BasicTableView.VoidRenderer renderer)
	{
		renderer.setText(null);
	}

	/**
	 * Every value set through the view passes through convertFormat, so spec cells are normalised
	 * however they were entered.
	 */
	public void setValueAt(Object aValue, int row, int column)
	{
		super.setValueAt(convertFormat(aValue,column), row, column);
	}

	/**
	 * The returned rectangle spans every column of the first selected row; text containing tabs is
	 * spread over cells by the base class.
	 */
	public Rectangle pasteString(String str, int selectedRows[], int selectedColumns[])
	{
		// without a tab character the whole string goes into the method column
		if(str.indexOf('\t') == -1){
			Rectangle start = new Rectangle(0, selectedRows[0], getColumnCount()-1, 1);
			pasteValueAt(str, start.y, 1);
			return start;
		}else{
			return super.pasteString(str, selectedRows, selectedColumns);
		}
	}
	
	/**
	 * Positions beyond the row or column count are ignored. The enabled cell becomes true only for
	 * the exact text "true", and event and action text is mapped through the model mode.
	 */
	public final void pasteValueAt(String aValue, int row, int column)
	{
		if (row >= getRowCount() || column >= getColumnCount())
		{
			return;
		}
		switch (column)
		{
			case TriggerTableModel.TriggerRow.ENABLED_COL:
				setValueAt(aValue.equals(Boolean.TRUE.toString()) ? Boolean.TRUE : Boolean.FALSE, row, column);
				break;
			case TriggerTableModel.TriggerRow.EVENT_COL:
				setValueAt(TriggerEvent.toEvent(aValue, ((TriggerTableModel) getModel()).getMode()),row,column);
				break;
			case TriggerTableModel.TriggerRow.ACTION_COL:
				setValueAt(TriggerAction.toAction(aValue, ((TriggerTableModel) getModel()).getMode()),row,column);
				break;
			default:	
				// copy the raw value
				setValueAt(aValue,row,column);
				break;
		}
	}

	/**
	 * Every value is accepted; no error text is ever returned.
	 */
	public String validate(Object aValue, int row, int column)
	{
		return null;
	}

	/**
	 * The suffix depends on the node kind: a package or CodeAdapter node "com.foo" becomes
	 * "com.foo.*.*()", a class node "com.foo.Bar" becomes "com.foo.Bar.*()", and a method node
	 * gets "()". A null node code leaves the cell unchanged.
	 */
	protected void addCode(CodeIF code, String nodeCode, int row, int column)
	{
		if (nodeCode != null)
		{
			if (code instanceof CodeAdapter || code instanceof CodeNode.PackageNode )
			{
				nodeCode += ".*.*()";
			}
			else if (code instanceof CodeNode.ClassNode ) 
			{
				nodeCode += ".*()";
			}
			else if (code instanceof CodeNode.MethodNode ) 
			{
				nodeCode += "()";
			}
			setValueAt(nodeCode, row, column);
		}
	}

	/**
	 * Only the spec column is changed. If trimming leaves null or empty text, the original value
	 * is returned as it was.
	 */
	public Object convertFormat(Object value, int column)
	{
		if ( column != TriggerTableModel.TriggerRow.SPEC_COL )
		{
			return value;
		}
		Object original = value;
		value = JPUtil.trimNonJavaIdentifierChars(value.toString());
		if ( value == null || ((String)value).length() == 0 )
		{
			return original;
		}

		// make sure that it ends with ()
		if ( !((String) value).endsWith(")") )
		{
			value = value + "()";
		}

		// make sure that there aren't parameters
		int i = ((String)value).lastIndexOf('(');
		if ( i != ((String)value).length() - 2 )
		{
			value = ((String)value).substring(0,i+1) + ')';
		}
	
		// save the method name
		String method;
		String clazz;

		// Parameters are gone by now, so the last dot precedes the method: "com.foo.Bar.baz()"
		// gives method "baz()" and class part "com.foo.Bar".
		i = ((String)value).lastIndexOf('.');
		
		if ( i == -1 )
		{
			method = ((String) value);
			clazz = "";
		}
		else
		{
			method = ((String) value).substring(i+1);
			clazz = ((String) value).substring(0,i);
		}

		// A wildcard method is refused with an error dialog, and the cell is set to an empty
		// string.
		if ( method.equals("*()") )
		{
			JOptionPane.showMessageDialog(this, 
				JPResourceManager.getInstance().getString("TRMethodWildcardMsg"),
				JPResourceManager.getInstance().getString("TRMethodWildcardTitle"),
				JOptionPane.ERROR_MESSAGE);
			return "";
		}

		String package_name;
		String class_name;
		// Missing parts become "*": "foo()" turns into "*.*.foo()", "Bar.baz()" into
		// "*.Bar.baz()", and "com.foo.Bar.baz()" splits into package "com.foo" and class "Bar". A
		// class part that is a lone dot gives an empty package and class "*".
		if ( clazz.length() == 0 )
		{
			package_name = "*";
			class_name = "*";
		}
		else
		{
			int j = clazz.lastIndexOf('.');
			if ( j == -1 )
			{
				class_name = clazz;
				package_name = "*";
			}
			else
			{
				if (clazz.length() == 1)
				{
					class_name = "*";
					package_name = "";
				}
				else
				{
					class_name = clazz.substring(j+1);
					package_name = clazz.substring(0,j);
				}
			}
		}

		StringBuffer buf = new StringBuffer();
		buf.append(package_name);
		buf.append(".");
		buf.append(class_name);
		buf.append(".");
		buf.append(method);

		return buf.toString();
	}

	/**
	 * The dialog is made once and reused. It is loaded with the row object taken from the model's
	 * data vector at the first selected row; the button is enabled only while a non-void row is
	 * selected.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (triggerControlDialog == null)
		{
			triggerControlDialog = new TriggerControlDialog();
		}
		TriggerTableModel model = (TriggerTableModel) getModel();
		TriggerTableModel.TriggerRow row = 
			(TriggerTableModel.TriggerRow) model.getDataVector().get(getFirstSelectedRow());
		triggerControlDialog.initData(row);
		triggerControlDialog.setVisible(true);
	}
}
