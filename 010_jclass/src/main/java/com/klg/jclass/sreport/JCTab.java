package com.klg.jclass.sreport;

import com.klg.jclass.sreport.JCUnit.Measure;

/**
* Represents a tab stop.
*/
public class JCTab implements Cloneable {

    protected Measure position;

    protected int tabAlignment;

    protected int tabFill;

    /**
    *

     Tab alignment default.

    */
    public static final int TAB_ALIGNMENT_LEFT = 1;

    /**
    *

     Tab alignment.

    */
    public static final int TAB_ALIGNMENT_RIGHT = 2;

    /**
    *

     Tab alignment.

    */
    public static final int TAB_ALIGNMENT_CENTER = 3;

    /**
    *

     Tab alignment.

    */
    public static final int TAB_ALIGNMENT_DECIMAL = 4;

    /**
    *

     Tab fill type default.

    */
    public static final int TAB_FILL_NONE = 1;

    /**
    *

     Tab fill type.

    */
    public static final int TAB_FILL_UNDERLINE = 2;

    /**
    *

     Tab fill type.

    */
    public static final int TAB_FILL_DOTS = 3;

    /**
    *

     Constructor
     Creates a new JCTab at position zero in the default units with a tabAlignment of LEFT

    */
    public JCTab() {
        // The position is a new zero distance, in whatever default unit JCUnit holds when this
        // runs.
        this(new Measure(), TAB_ALIGNMENT_LEFT);
    }

    /**
    *

     Constructor.
     Creates a new JCTab with an tabAlignment of LEFT

    *
    * @param position
    * the tab position; must not be negative.

    */
    public JCTab(Measure position) {
        this(position, TAB_ALIGNMENT_LEFT);
    }

    /**
    *

     Constructor

    *
    * @param position
    * the tab position; must not be negative. A copy is stored.

    *
    * @param tabAlignment
    * the tabAlignment of the tab.

    */
    public JCTab(Measure position, int tabAlignment) {
        // Values within 1e-8 of zero count as not negative and are accepted. A null position
        // throws NullPointerException here.
        if(position.isNegative()) {
            throw new IllegalArgumentException("Tab position must be >= 0");
        }
        // Stores a copy, so later changes to the caller's Measure do not move this tab.
        this.position = (Measure)position.clone();
        this.tabAlignment = tabAlignment;
        tabFill = TAB_FILL_NONE;
    }

    /**
    *

     Returns the tab position.

    *
    * @return
    * the Measure location of the tab.

    */
    public Measure getPosition() {
        return position;
    }

    /**
    *

     Sets the tab position

    *
    * @param position
    * the tab position; must not be negative.

    */
    public void setPosition(Measure position) {
        if(position.isNegative()) {
            throw new IllegalArgumentException("Tab position must be >= 0");
        }
        // Stores a copy, so later changes to the caller's Measure do not move this tab.
        this.position = (Measure)position.clone();
    }

    /**
    *

     Returns the tabAlignment.

    *
    * @return
    * the tabAlignment.

    */
    public int getTabAlignment() {
        return tabAlignment;
    }

    /**
    *

     Sets the tab tabAlignment.

    *
    * @param tabAlignment
    * the tabAlignment.

    */
    public void setTabAlignment(int tabAlignment) {
        // Accepts only 1 to 4, the TAB_ALIGNMENT_* values. A new alignment constant needs this
        // bound raised.
        if(tabAlignment <= 0 || tabAlignment > 4) {
            throw new IllegalArgumentException("Unknown tab alignment");
        }
        this.tabAlignment = tabAlignment;
    }

    /**
    *

     Returns the tab tabFill.

    *
    * @return
    * the tabFill.

    */
    public int getTabFill() {
        return tabFill;
    }

    /**
    *

     Sets the tabFill.

    *
    * @param tabFill
    * the tabFill.

    */
    public void setTabFill(int tabFill) {
        // Accepts only 1 to 3, the TAB_FILL_* values. A new fill constant needs this bound raised.
        if(tabFill <= 0 || tabFill > 3) {
            throw new IllegalArgumentException("Unknown tab fill type");
        }
        this.tabFill = tabFill;
    }

    /**
    *

     Compares this tab's position with that supplied.

    *
    * @param other
    * the object for which comparison is required.

    *
    * @return
    * -1|0|1 if this object's position is less than, equal to, or greater
    * than that of the object supplied.

    */
    public int comparePosition(JCTab other) {
        // Compared in inches with no tolerance. 1 inch and 72 points give 0, but positions 1e-9
        // apart do not.
        double dist = position.internal() - other.position.internal();
        if(dist < 0) {
            return -1;
        } else if(dist > 0) {
            return 1;
        }
        return 0;
    }

    /**
    *

     Checks for equality.


    *
    * @param o
    * Object to compare with.

    */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(!(o instanceof JCTab)) {
            return false;
        }
        JCTab instance = (JCTab)o;
        if(tabAlignment != instance.tabAlignment) {
            return false;
        }
        if(tabFill != instance.tabFill) {
            return false;
        }
        // Uses the tolerant Measure.equals, so positions of the same length in different units
        // match.
        if(position == null ? instance.position != null : !position.equals(instance.position)) {
            return false;
        }
        return true;
    }

    /**
    *

     Hashcode


    */
    public int hashCode() {
        int result = (position != null ? position.hashCode() : 0);
        result = 29 * result + tabAlignment;
        result = 29 * result + tabFill;
        return result;
    }

    /**
    *

     Clone with its own copy of the position.

    */
    public Object clone() {
        try {
            JCTab clone = (JCTab)super.clone();
            // Copies the position so the clone and the original can be moved independently.
            // CloneNotSupportedException cannot occur, because the class is Cloneable.
            clone.position = (Measure)position.clone();
            return clone;
        } catch(CloneNotSupportedException ex) {
            return null;
        }
    }
}
