/*
 * Three boolean display settings (method signatures, percentages and package names, defaulting to
 * true, true and false) plus the page that edits them as check boxes. getEditable creates one
 * check-box editable per KEYS index. createView fetches those views by the same indices, labels
 * each one from its key and wires it to mark the options dirty.
 */
package com.klg.dratafen.options;

import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CombinedDisplayDataOptions extends DisplayDataOptions {

  public CombinedDisplayDataOptions() {
    super(getResource("DisplayDataCategory"), getResource("DisplayDataDescription"),
        new Object[] {
          "ShowMethodSignatures", Boolean.TRUE,
          "ShowPercentages", Boolean.TRUE,
          "ShowPackageNames", Boolean.FALSE});
    // KEYS is inherited; its order must match the fixed indices 0–2 used in createView and
    // getEditable.
    KEYS = new String[] { "ShowMethodSignatures", "ShowPercentages", "ShowPackageNames" };
    setHelpKey("DisplayData");
  }

  @Override
  protected Component createView() {
    // The cast requires the view at this index to be a JCheckBox. The listener reports dirty on
    // every click, even when the box is later toggled back to its stored value.
    JCheckBox chkShowSignatures = (JCheckBox) getView(0);
    chkShowSignatures.setText(getResource(KEYS[0]));
    chkShowSignatures.addActionListener(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        notifyDirtyListener(true);
      }
    });
    JCheckBox chkShowPercentages = (JCheckBox) getView(1);
    chkShowPercentages.setText(getResource(KEYS[1]));
    chkShowPercentages.addActionListener(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        notifyDirtyListener(true);
      }
    });
    JCheckBox chkShowPackageNames = (JCheckBox) getView(2);
    chkShowPackageNames.setText(getResource(KEYS[2]));
    chkShowPackageNames.addActionListener(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        notifyDirtyListener(true);
      }
    });
    JPanel checkBoxPanel = new PreferredHeightPanel();
    checkBoxPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    // A single-column grid stacks the three check boxes with equal heights.
    checkBoxPanel.setLayout(new GridLayout(0, 1));
    checkBoxPanel.add(chkShowSignatures);
    checkBoxPanel.add(chkShowPercentages);
    checkBoxPanel.add(chkShowPackageNames);
    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
    contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    contentPanel.add(checkBoxPanel);
    JPanel basePanel = new JPanel();
    basePanel.setLayout(new BorderLayout());
    // WEST keeps the check boxes at their preferred width, left-aligned.
    basePanel.add(contentPanel, BorderLayout.WEST);
    return basePanel;
  }

  @Override
  public Editable getEditable(int index) {
    // Overrides the inherited editables so each of the three keys is bound to this object as a
    // Boolean with a check-box view. Only indices 0–2 are filled, while the array size comes from
    // getEditableCount.
    if (mEditables == null) {
      mEditables = new Editable[getEditableCount()];
      mEditables[0] = new EditableOption(KEYS[0], "", new BooleanCheckBoxView(), this, KEYS[0], Boolean.class);
      mEditables[1] = new EditableOption(KEYS[1], "", new BooleanCheckBoxView(), this, KEYS[1], Boolean.class);
      mEditables[2] = new EditableOption(KEYS[2], "", new BooleanCheckBoxView(), this, KEYS[2], Boolean.class);
    }
    return mEditables[index];
  }
}
