/*
 * Provides one table cell editor that also serves as a cell renderer, built on a text field, a
 * check box or a combo box depending on the constructor used. When rendering, the same component
 * that edits is filled with the cell value and coloured from the BasicTableView, so the table must
 * be a BasicTableView. String results are trimmed when read back. The nested ComboRenderer draws
 * combo items and table cells alike, and the nested editor components adjust focus and Enter key
 * handling.
 */
package com.klg.dratafen.wizard.table;

import com.klg.dratafen.components.JPFlexComboBox;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class BasicCellEditor extends DefaultCellEditor implements TableCellRenderer {
   /** Whether string values are trimmed when editing stops */
   private boolean strip = true;

   /**
    * Creates a new BasicCellEditor object.
    */
   public BasicCellEditor() {
      super(new EditorTextField());
      // A double click is needed to start editing text, so a single click only selects the cell.
      setClickCountToStart(2);
   }

   /**
    * Creates a new BasicCellEditor object.
    */
   public BasicCellEditor(JCheckBox checkbox) {
      super(checkbox);
      // The check box is centred and transparent; the editing and rendering paths make it opaque
      // again before it is shown.
      checkbox.setHorizontalAlignment(SwingConstants.CENTER);
      checkbox.setOpaque(false);
      // One click both starts editing and toggles the box.
      setClickCountToStart(1);
   }

   /**
    * Creates a new BasicCellEditor object.
    */
   public BasicCellEditor(Object[] options, boolean editable) {
      super(new EditorComboBox());
      // editorComponent is the combo box passed to super just above, so this cast always holds.
      JComboBox combo = (JComboBox) editorComponent;
      combo.setRenderer(new ComboRenderer());

      // With null options the combo keeps its initial model.
      if (options != null) {
         combo.setModel(new DefaultComboBoxModel(options));
      }

      // An editable combo also accepts typed text that is not in the options.
      combo.setEditable(editable);
   }

   /**
    * Creates a new BasicCellEditor object.
    */
   public BasicCellEditor(Object[] options) {
      this(options, false);
   }

   public Object getCellEditorValue() {
      Object val = super.getCellEditorValue();

      // For example "  abc " comes back as "abc"; values that are not Strings, such as a check
      // box's Boolean, are returned unchanged.
      if ((val instanceof String) && strip) {
         return ((String) val).trim();
      }

      return val;
   }

   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
      Component anEditor = super.getTableCellEditorComponent(table, value, isSelected, row, col);

      if (anEditor instanceof JCheckBox) {
         JCheckBox cb = ((JCheckBox) anEditor);
         // The check box is made opaque and given the selection colour so the cell being edited
         // looks selected.
         cb.setOpaque(true);
         anEditor.setBackground(table.getSelectionBackground());
      } else if (anEditor instanceof JTextField) {
         // Using the table's font keeps the text the same size while editing, and selecting it all
         // lets the first keystroke replace the old value.
         anEditor.setFont(table.getFont());
         ((JTextField) anEditor).selectAll();
      }

      return anEditor;
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
      // The editor's own component is reused for rendering, so each render overwrites its value,
      // colours and border.
      Component component = editorComponent;
      // Both colour calls cast the table to BasicTableView and fail with a ClassCastException for
      // any other JTable.
      component.setForeground(((BasicTableView) table).getForeground(row, isSelected));
      component.setBackground(((BasicTableView) table).getBackground(isSelected, hasFocus));
      ((JComponent) component).setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder")
                                                  : null);
      // The delegate writes the value into the component in the way that suits its type: text,
      // check state or selected item.
      delegate.setValue(value);

      // Only a Boolean true checks the box, so any other value, including a String "true", renders
      // unchecked.
      if (component instanceof JCheckBox) {
         ((JCheckBox) component).setSelected((value != null) && (value instanceof Boolean)
            && ((Boolean) value).booleanValue());
         ((JCheckBox) component).setOpaque(true);
      }

      component.setFont(table.getFont());

      return component;
   }

   /**
    * Renders both the combo box popup list and table cells. The font field carries the table font
    * from the last table render into later list rendering.
    */
   final static class ComboRenderer extends JLabel implements ListCellRenderer, TableCellRenderer {
      /** The font for the renderer */
      private Font font;

      /**
       * Creates a new ComboRenderer object.
       */
      public ComboRenderer() {
         // we do nothing here
      }

      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
         boolean cellHasFocus) {
         setOpaque(true);
         setHorizontalAlignment(SwingConstants.CENTER);

         if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
         } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
         }

         // font stays null until getTableCellRendererComponent has run at least once.
         if (font != null) {
            setFont(font);
         }

         // This UIManager key is registered by the static block of BasicCellRenderer.
         setBorder(UIManager.getBorder("BasicTable.noFocusBorder"));

         if (value instanceof Action) {
            Action a = (Action) value;
            // The Action's small icon is cast to ImageIcon, and the Action's toString becomes the
            // tooltip.
            setIcon((ImageIcon) a.getValue(Action.SMALL_ICON));

            // create a tooltip for actions
            setToolTipText(value.toString());
         } else {
            setIcon(null);
         }

         // A null item shows as an empty label.
         setText((value == null) ? "" : value.toString());

         return this;
      }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
         int row, int column) {
         setOpaque(true);
         setHorizontalAlignment(SwingConstants.CENTER);
         // Storing the font here lets popup list items match the table text.
         font = table.getFont();
         setFont(font);
         setForeground(((BasicTableView) table).getForeground(row, isSelected));
         setBackground(((BasicTableView) table).getBackground(isSelected, hasFocus));
         setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder")
                            : UIManager.getBorder("BasicTable.noFocusBorder"));

         if (value instanceof Action) {
            Action a = (Action) value;
            setIcon((ImageIcon) a.getValue(Action.SMALL_ICON));

            // create a tooltip for actions
            setToolTipText(value.toString());
         } else {
            setIcon(null);
            setToolTipText(null);
         }

         setText(value.toString());

         return this;
      }
   }

   final static class EditorComboBox extends JPFlexComboBox {
      /**
       * Requesting focus once the combo joins the component tree lets it take keystrokes as soon
       * as editing begins.
       */
      public void addNotify() {
         super.addNotify();
         requestFocus();
      }
   }

   final static class EditorTextField extends JTextField {
      protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
         // Returning false skips the text field's own Enter binding, such as firing its action
         // event.
         if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // keep the enter key from propagating further than the editor
            return false;
         }

         return super.processKeyBinding(ks, e, condition, pressed);
      }
   }
}
