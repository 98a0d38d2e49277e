package com.klg.dratafen.integration;

import com.klg.dratafen.JPResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/** Common enhancement of the "allow variables" check box.
  *
  * Replaces the contents of a text field with an environment
  * variable reference while selected.
  *
  */
class VarCheckBox extends JCheckBox implements ActionListener {
    /** Our corresponding text field, with env vars. */
    private JTextField field;
    /** The context sensitive variable name. */
    private String envvar;
    /** Old field contents, for reverting after unsetting env. */
    private String oldValue;

    /** Constructor with all references needed.
      *
      * The variable name is wrapped in '%' characters.
      */
    public VarCheckBox(String var, JTextField envInput) {
        super(JPResourceManager.getInstance().getString("JPIASVar"));
        this.field = envInput;
        this.envvar = new String("%" + var + "%");
        
        this.addActionListener(this);

        // If the field already holds exactly the variable reference, start selected and read-only.
        // Unselecting then empties the field, because no earlier value is known.
        if (envInput.getText().compareTo(this.envvar) == 0) {
            this.oldValue = "";
            this.setSelected(true);
            this.field.setEditable(false);
        }

	this.setToolTipText(JPResourceManager.getInstance().getString("JPIASVarTool"));
    }

    /** React to changes in check box selection. */
    public void actionPerformed(ActionEvent evt){
	if (this.isSelected()) {
	    // Save the user's text before overwriting it, so that unselecting restores it. The field
	    // stays read-only while selected.
	    this.oldValue = this.field.getText();
	    this.field.setText(this.envvar);
	    this.field.setEditable(false);
	} else {
	    this.field.setText(this.oldValue);
	    this.field.setEditable(true);
	}
    }
}
