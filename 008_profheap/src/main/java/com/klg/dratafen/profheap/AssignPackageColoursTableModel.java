package com.klg.dratafen.profheap;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.wizard.CodeTableModel;

import java.awt.Color;
import java.util.Vector;

/**
 * Table model for user-assigned package colours
 */
public class AssignPackageColoursTableModel extends CodeTableModel {


    /**
     * There is one item per name in "packageColourChoices", in the same order as the dialog's
     * combos.
     */
    private static final ColourItem[] packageColours; // of code items for the colour combos..


    static {
        // get these from the resource bundle
        String[] colours = JPResourceManager.getInstance().getString("packageColourChoices").split(","); // NOI18N
        packageColours = new ColourItem[colours.length];
        for (int i = 0; i < colours.length; i++) {
            String colourString = colours[i];
            // Each colour's RGB is read from the key formed by its name plus "ColorRGB". For
            // example, a choice named Foo reads "FooColorRGB".
            String colourStringRGB = JPResourceManager.getInstance().getString(colourString + "ColorRGB");
            packageColours[i] = new ColourItem(colourString, BaseMetric.convertStringToColor(colourStringRGB));
        }

    }

    /**
     * Creates a new <code>AssignPackageColoursTableModel</code> instance.
     *
     * @param values a <code>Vector</code> of <code>PackageDescription</code> values
     */
    public AssignPackageColoursTableModel(Vector values) {
        super();
        setValues(values);
    }


    protected void addColumns() {
        addColumn(JPResourceManager.getInstance().getString("PackageColumn")); // NOI18N
        addColumn(JPResourceManager.getInstance().getString("ColourColumn")); // NOI18N
    }


    /**
     * This returns the shared static array itself, so changing an element affects every table.
     */
    public ColourItem[] getPackageColours() {
        return packageColours;
    }

    /**
     * Finds the row holding the given package name, or adds a new row for it at the top.
     *
     * @param packageName
     * @return the index of the row holding the package
     */
    public int addPackage(String packageName) {

        // Names must match exactly. A package already in the table returns its existing row, so no
        // duplicate row is added.
        int rowCount = getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Object rowPackage = getValueAt(i, 0);
            if (rowPackage.equals(packageName)) {
                return i;
            }
        }

        // must need to add a new row

        CodeRow newRow = new AssignmentRow(packageName, Color.RED);
        // New rows always go to the top, which is why index 0 is returned.
        addRowToTop(newRow);
        return 0;
    }




    /**
     * Each row is written as "package:colourName," and the trailing comma is kept. For example,
     * two rows give "java.util:Blue,org.x:Red,". Rows with a blank package are left out, and an
     * empty table writes an empty string. The loop is bounded by getRowCount, so the vector passed
     * in must be this model's own data.
     */
    private void saveAssignments(Vector vector) {
        StringBuffer sb = new StringBuffer(50);

        for (int i = 0; i < getRowCount(); i++) {


            AssignmentRow row = (AssignmentRow) vector.get(i);

            String rowPackage = row.getPackage();
            if (rowPackage.trim().length() == 0) {
                continue;
            }

            sb.append(row.getPackage());
            sb.append(":"); // NOI18N
            sb.append(row.getColourString());
            sb.append(",");
        }

        JPIniFileManager.getInstance().setIniValue("PackageColourAssignments", "PackageColours", sb.toString());

    }


    /**
     * A new empty row has a blank package and the first colour choice.
     */
    public Vector createEmptyRow() {
        return new AssignmentRow();
    }


    /**
     * Sets the Vector of package assignments. This uses only the user-assigned colour and package name fields
     *
     * @param vector a <code>Vector</code> of <code>PackageDescription<code> values
     */
    public void setValues(Vector vector) {

        // Existing rows are cleared first, so a null vector leaves the table empty.
        setNumRows(0);

        if (vector != null) {
            for (int i = 0; i < vector.size(); i++) {
                PackageDescription packDescrip = (PackageDescription) vector.get(i);

                // don't put in predetermined package colours
                if (packDescrip.isUserAssignedColour()) {
                    String packageName = packDescrip.getPackageName();

                    Color colour = packDescrip.getColour();


                    addRow(new AssignmentRow(packageName, colour), true);
                }
            }

        }
    }


    /**
     * Checks if a given <code>row</code> was filled correctly. A <i>void </i> row has no package specified.
     *
     * @param row <code>int</code> value of the table's row
     * @return <code>boolean</code>, <code>true</code> if the row was not filled correctly, or <code>false</code> otherwise
     */
    public boolean isVoidRow(int row) {
        Object rowPackage = getValueAt(row, 0);

        // A null package or one made only of whitespace counts as void.
        return rowPackage == null || rowPackage.toString().trim().length() <= 0;
    }


    public void saveColourAssignments() {
        saveAssignments(getDataVector());

        // Listeners are told only after the new string has been written.
        PackageColourAssignmentsManager.getInstance().assignmentsUpdated();
    }



    /**
     * a colour item: a named colour choice
     */
    public static class ColourItem {

        private String name;
        private Color color;

        public ColourItem(String name, Color c) {
            this.name = name;
            this.color = c;
        }

        public Color getColor() {
            return color;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * A single table row with a package and its colour.
     */
    public class AssignmentRow extends CodeRow {


        /**
         * These indices must match the column order in addColumns.
         */
        static final int PACKAGE_COL = 0;
        static final int COLOUR_COL = 1;


        /**
         * Create an empty row
         */
        public AssignmentRow() {
            // Passing a ColourItem selects the constructor that always fills both cells.
            this("", getPackageColours()[0]);
        }



        public AssignmentRow(String packageName, Color colour) {
            super();

            ColourItem[] codeColours = getPackageColours();

            int index = -1;
            for (int i = 0; i < codeColours.length; i++) {
                // Color.equals compares RGB and alpha, so only an exact match is found. If two
                // choices share a colour, the first one wins.
                if (codeColours[i].getColor().equals(colour)) {
                    index = i;
                    break;
                }
            }

            if (index == -1) {
                // no matching colour choice; leave the row empty
                return;
            }


            add(packageName);
            add(codeColours[index]); // ColourItem

        }

        public AssignmentRow(String packageName, ColourItem colourItem) {
            super();

            add(packageName);
            add(colourItem); // ColourItem

        }


        /**
         * Gets the <code>package </code> of this row.
         *
         * @return a <code>String</code>
         */
        public String getPackage() {
            return (String) elementAt(PACKAGE_COL);
        }


        /**
         * Gets the <i>colour </i> of this row.
         *
         * @return a <code>ColourItem</code>
         */
        public ColourItem getColour() {
            return (ColourItem) elementAt(COLOUR_COL);
        }

        /**
         * Gets the <i>toString</i> of the colour item
         *
         * @return a <code>String</code>
         */
        public String getColourString() {
            return elementAt(COLOUR_COL).toString();
        }
    }
}
