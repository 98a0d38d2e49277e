package com.klg.dratafen.heap;

import com.klg.dratafen.JPColorScheme;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.profheap.BaseData;
import com.klg.dratafen.profheap.PackageColourAssignmentsManager;
import com.klg.dratafen.profheap.PackageDescription;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 *  Metric that colours instances by the colour assigned to their package
 */
public class ColourPackageMetric extends HMMetric implements PackageColourAssignmentsManager.PackageColourAssignmentListener {
    private String serverName;
    private List colourAssignments;
    private static String defaultColourTip = JPResourceManager.getInstance().getString("packageDefaultTip");
    private final JPColorScheme colorScheme = new JPColorScheme();


    /**
     *Constructor for the ColourPackageMetric object
     */
    public ColourPackageMetric(HMHeapModel d, String serverGroupName) {
        super(d, 2);
        serverName = serverGroupName;
        name = "Package";
        initColourAssignments();
        // The listener stays registered with the manager until writeIni removes it.
        PackageColourAssignmentsManager.getInstance().addPackageColourAssignmentListener(this);
    }


    /**
     * Rebuilds the list from scratch. The server group is loaded first so that the assignments
     * read belong to serverName.
     */
    private void initColourAssignments() {
        colourAssignments = new ArrayList();
        PackageColourAssignmentsManager.getInstance().loadServerGroup(serverName);
        List packages = PackageColourAssignmentsManager.getInstance().getPackageColourAssignments();
        for (int i = 0; i < packages.size(); i++) {
            PackageDescription pd = (PackageDescription) packages.get(i);
            addToColorList(pd);
        }

    }


    /**
     * Ignores the argument, so the name stays "Package".
     */
    public void setName(String name) {
    }

    /**
     *  Gets the color attribute of the ColourPackageMetric object
     *
     * @param  i  index into the colour list
     * @return    The color value
     */
    public Color getColorByIndex(int i) {
        // Indexes at or past the list size map to the default colour. With 3 assignments, 0 to 2
        // are assigned and 3 is the default.
        if (i >= colourAssignments.size()) {
            return PackageColourAssignmentsManager.getInstance().getDefaultColour();
        } else {
            return ((PackageColourAssignment) colourAssignments.get(i)).getColour();
        }
    }


    /**
     *  Stops listening for package colour assignment changes
     */
    public void writeIni(String nodeId) {
        PackageColourAssignmentsManager.getInstance().removePackageColourAssignmentListener(this);
    }



    /**
     *  Adds the package to the assignment of its colour, creating one if needed
     *
     * @param  pd    the package description
     */
    public void addToColorList(PackageDescription pd) {
        // Packages that share a colour share one assignment, so the list holds one entry per
        // distinct colour in first-seen order. For example, A red, B blue, C red gives [red: A,
        // C], [blue: B].
        int index = getColourListIndex(pd.getColour());
        if (index == -1) {
            PackageColourAssignment pca = new PackageColourAssignment(pd.getColour());
            pca.addPackage(pd);
            colourAssignments.add(pca);
        } else {
            PackageColourAssignment pca = (PackageColourAssignment) colourAssignments.get(index);
            pca.addPackage(pd);
        }
    }



    /**
     *  Gets the colourListIndex attribute of the ColourPackageMetric object
     *
     * @param  cl  the colour to look for
     * @return     The colourListIndex value, or -1 if not found
     */
    private int getColourListIndex(Color cl) {
        for (int i = 0; i < colourAssignments.size(); i++) {
            PackageColourAssignment pca = (PackageColourAssignment) colourAssignments.get(i);
            // Color.equals compares RGB values, so equal colours from different objects match.
            if (pca.getColour().equals(cl)) {
                return i;
            }
        }
        return -1;
    }



    /**
     *  Gets the numColors attribute of the ColourPackageMetric object
     *
     * @return    The numColors value
     */
    public int getNumColors() {
        // The extra slot is the default colour used for packages with no match.
        return colourAssignments.size() + 1;
    }


    /**
     *  Gets the indexTip attribute of the ColourPackageMetric object
     *
     * @param  i  index into the colour list
     * @return    The indexTip value
     */
    public String getIndexTip(int i) {
        if (i >= colourAssignments.size()) {
            return defaultColourTip;
        } else {
            return ((PackageColourAssignment) colourAssignments.get(i)).getTip();
        }
    }

    /**
     *  Gets the scaleIndex attribute of the ColourPackageMetric object
     *
     * @param  bd  the data to classify
     * @return     The scaleIndex value
     */
    public int getScaleIndex(BaseData bd) {
    // A package with no match goes to the default slot, whose index is the list size.
    PackageDescription pd = PackageColourAssignmentsManager.getInstance().findMatch(getPackageName(bd));
        if (pd == null) {
            return colourAssignments.size();
    }
    else {
        // The index is looked up by the match's colour, so it agrees with getColorByIndex.
        return getColourListIndex(pd.getColour());
    }
  }

    /**
     *  Gets the background attribute of the ColourPackageMetric object
     *
     * @param  bd  the data to classify
     * @return     The background value
     */
    public Color getBackground(BaseData bd) {
        PackageDescription pd = PackageColourAssignmentsManager.getInstance().findMatch(getPackageName(bd));
        if (pd == null) {
            return PackageColourAssignmentsManager.getInstance().getDefaultColour();
        }
        else {
            return pd.getColour();
        }
    }

    private String getPackageName(BaseData bd) {
        // bd must be a BaseDataIDWrapper, or this throws ClassCastException. The index does not
        // matter because the wrapper returns the same id for any index.
        long objId = ((BaseDataIDWrapper) bd).getValue(0);
        String thisPackage = this.data.getInstancePackage(objId);
        // Trap the case where the class is in the default package
        if (thisPackage == null || thisPackage.length() == 0) {
            // Classes in the default package, with a null or empty name, are matched as ".".
            thisPackage = ".";
        }
        return thisPackage;
    }

    public void colourAssignmentsChanged() {
        // The list is rebuilt before the scale is notified, so the scale reads the new
        // assignments.
        initColourAssignments();
        colorScaleComponent.colorMetricUpdated(this);
        colorScaleComponent.updateGraph();
    }

    public JPColorScheme getColorScheme() {
        return colorScheme;
    }

    public static class PackageColourAssignment {
        private Color colour;
        private List packages;

        public PackageColourAssignment(Color cl) {
            colour = cl;
            packages = new ArrayList();
        }

        public void addPackage(PackageDescription pd) {
            packages.add(pd);
        }

        public void removePackage(PackageDescription pd) {
            // Removes the first equal entry only; a package that is not present is ignored.
            if (packages.contains(pd))
                packages.remove(pd);
        }

        public int numPackages() {
            return packages.size();
        }

        public Color getColour() {
            return colour;
        }

        public String getTip() {
            // Needs at least one package, and addToColorList adds one whenever it creates an
            // assignment. The tip lists one package name per line.
            StringBuffer buf = new StringBuffer(((PackageDescription) packages.get(0)).getPackageName());
            for (int i = 1; i < packages.size(); i++) {
                buf.append('\n');
                buf.append(((PackageDescription) packages.get(i)).getPackageName());
            }
            return buf.toString();
        }

    }
}
