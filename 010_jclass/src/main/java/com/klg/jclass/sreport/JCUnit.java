/*
 * Defines the three units of measure (inches, centimetres and points) as shared constant instances
 * and converts distances between them, with inches as the internal unit. Each conversion routine
 * picks its formula by comparing the unit reference against those constants. The containers
 * Margins, Dimension, Point and Measure hold plain doubles plus a unit, and call those routines to
 * read or write values in other units. A static default unit, changed through setDefaultUnit, is
 * read by the container constructors that take no unit, so each object keeps whichever default was
 * current when it was built. Container equality and hashing both work on values converted to
 * points, with equality allowing an absolute tolerance of 1e-8.
 */
package com.klg.jclass.sreport;

/**
* Defines a unit of measure, and provides conversion to and from various units.
* The internal unit of measure is inches.
*
**/
public final class JCUnit {

    //  ********************************** Units of Measure constants **************************************
    /**
    * Constant for inch units.
    */
    public static final JCUnit INCHES = new JCUnit("inches");

    /**
    * Constant for centimetres.
    */

    public static final JCUnit CM = new JCUnit("centimetres");

    /**
    * Constant for point units.
    */
    public static final JCUnit POINTS = new JCUnit("points");

    /**
    * Default Unit internally.
    */
    public static final JCUnit INTERNAL = INCHES;

    /**
    * Default units for report.
    */
    private static JCUnit defaultUnit = INCHES;

    /**
     * Centimetres per inch; getAsCentimeters multiplies inches by it and getIU divides centimetres
     * by it, so 2.54 cm converts to exactly 1 inch.
     */
    public static final double INCHES_TO_CM_FACTOR = 2.54;
    /**
     * Equals 72 / 2.54, the number of points in one centimetre; getAsPoints multiplies centimetres
     * by it and getAsCentimeters divides points by it, so 72 points become 2.54 cm.
     */
    public static final double POINTS_TO_CM_FACTOR = 28.346456692913385;

    /**
     * Lists the same three instances that the conversion routines recognise.
     */
    public static final JCUnit[] UNITS = { INCHES, CM, POINTS };

    protected String name;

    /**
     * Wraps each raw value in its own Measure sharing the given unit, keeping the input order; an
     * empty array gives an empty result.
     */
    public static final Measure[] doublesToMeasures(JCUnit units, double[] points) {
        Measure[] measures = new Measure[points.length];
        for(int i = 0; i < points.length; i++) {
            measures[i] = new Measure(units, points[i]);
        }
        return measures;
    }

    /**
     * A unit built here compares equal to a constant with the same name, but the conversion
     * routines test identity with ==, so only the three constants convert and any other instance
     * raises IllegalArgumentException.
     */
    public JCUnit(String name) {
        this.name = name;
    }

    /**
    *

     Hashcode.


    */
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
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
        if(!(o instanceof JCUnit)) {
            return false;
        }
        JCUnit instance = (JCUnit)o;
        // Equality rests on the name alone, and hashCode uses the same name, so the two stay
        // consistent.
        if(name == null ? instance.name != null : !name.equals(instance.name)) {
            return false;
        }
        return true;
    }

    /**
    *

     Returns the string representation of this unit.


    */
    public String toString() {
        return name;
    }

    /**
     * Adds the integer part to the first eight decimal digits of the fraction, both truncated
     * toward zero; for example 1.5 gives 1 + 50000000 = 50000001 and -1.5 gives -50000001.
     */
    protected static int hashMeasure(double m) {
        int intPart = (int)m;
        int dec = (int)((m - intPart)*100000000.0);
        return intPart + dec;
    }

    /**
    * Are two numbers probably equal?
    * Checks if two numbers are equal within an absolute tolerance.
    * @param a the first number.
    * @param b the second number.
    * @return true if the difference between the two is smaller than some threshhold.
    */
    public static boolean areProbablyEqual(double a, double b) {
        // The tolerance is absolute and in whatever unit the caller passes, so 1e-8 points is a
        // far smaller distance than 1e-8 inches.
        if(Math.abs(a - b) < 1e-8) {
            return true;
        }
        return false;
    }

    /**
    * Returns the current default units.
    */
    public final static JCUnit getDefaultUnits() {
        return defaultUnit;
   }

    /**
    * Sets the default units.
    */
    public final static void setDefaultUnit(JCUnit units) {
        // The new default affects only containers constructed afterwards; objects already built
        // keep the unit they read at construction.
        defaultUnit =  units;
    }

    public static final double getAsCentimeters(JCUnit units, double distance) {
        // Dispatch is by reference identity against the constants; for example 1 inch gives 2.54
        // and 72 points give 72 / 28.3464... = 2.54.
        if (units == CM) {
            return distance;
        } else if (units == INCHES) {
            return distance * INCHES_TO_CM_FACTOR;
        } else if (units == POINTS) {
            return distance / POINTS_TO_CM_FACTOR;
        } else {
            throw new IllegalArgumentException("Unrecognised Unit type");
        }
    }

    /**
     * Returns the distance in inches, the internal unit; Measure.internal and the widthInt,
     * heightInt, xInt and yInt helpers all route through here.
     */
    public final static double getIU(JCUnit units, double distance) {
        if(units == JCUnit.CM) {
            return distance / JCUnit.INCHES_TO_CM_FACTOR;
        } else if(units == JCUnit.INCHES) {
            return distance;
        } else if (units == POINTS) {
            // 72 points make one inch, so 36 points give 0.5.
            return distance / 72.0;
        } else {
            throw new IllegalArgumentException("Unrecognised Unit type");
        }
    }
    
    public final static double getAsInches(JCUnit units, double distance) {
        return getIU(units, distance);
    }


    /**
     * For example 2.54 cm gives 2.54 * 28.3464... = 72 and 1 inch gives 72.
     */
    public final static double getAsPoints(JCUnit units, double distance) {
        if (units == CM) {
            return distance * POINTS_TO_CM_FACTOR;
        } else if (units == INCHES) {
            return distance * 72.0;
        } else if (units == POINTS) {
            return distance;
        } else {
            throw new IllegalArgumentException("Unrecognised Unit type");
        }
    }

    public static final double getAs(JCUnit from, JCUnit to, double distance) {
        // The identity shortcut runs before the unit is checked, so a matching pair returns the
        // distance unchanged even for a unit that the other branches would reject.
        if (from == to) {
            return distance;
        } else if (to == CM) {
            return getAsCentimeters(from, distance);
        } else if (to == INCHES) {
            return getAsInches(from, distance);
        } else if (to == POINTS) {
            return getAsPoints(from, distance);
        }
        // Reached only when the target is not one of the three constants.
        throw new IllegalArgumentException("Unrecognised Unit type");
    }

    // ******************************** JCUnit.Margins class definitions ***********************************

    /**
    * Simple container class for margin information.
    */

    public static class Margins implements Cloneable{
        /**
         * Values are stored as raw doubles in the unit named here; the Measure accessors convert
         * to and from that unit.
         */
        public JCUnit units;
        public double top;
        public double bottom;
        public double left;
        public double right;

        public Margins() {
            units = JCUnit.getDefaultUnits();
        }

        public Margins(JCUnit units) {
            this.units = units;
        }

        /**
         * The parameter order is top, bottom, left, right, which differs from the left, right,
         * top, bottom order printed by toString.
         */
        public Margins(double t, double b, double l, double r) {
            units = JCUnit.getDefaultUnits();
            top = t;
            bottom = b;
            left = l;
            right = r;
        }

        public Margins(JCUnit units, double t, double b, double l, double r) {
            this.units = units;
            top = t;
            bottom = b;
            left = l;
            right = r;
        }

        /**
         * Shallow copy: the four doubles are duplicated and the units reference is shared, which
         * is enough because the class only reassigns units, never changes it.
         */
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException ex){
                return null;
            }
        }

        public Measure getTop() {
            return new Measure(units,top);
        }
        public void setTop(Measure t) {
            // Converts the incoming measure into this object's units before storing, so the stored
            // unit never changes; setting 72 points on an inch margin stores 1.0.
            top = t.getAs(units);
        }
        public Measure getBottom() {
            return new Measure(units,bottom);
        }
        public void setBottom(Measure b) {
            bottom = b.getAs(units);
        }

        public Measure getLeft() {
            return new Measure(units,left);
        }

        public void setLeft(Measure l) {
            left = l.getAs(units);
        }

        public Measure getRight() {
            return new Measure(units,right);
        }

        public void setRight(Measure r) {
            right = r.getAs(units);
        }

        /**
         * Copies the other margins' unit and raw values without converting them, so this object
         * takes on the other's unit.
         */
        public void assign(Margins other) {
            units = other.units;
            left = other.left;
            right = other.right;
            top = other.top;
            bottom = other.bottom;
        }

        /**
        *

         Hashcode.


        */
        public int hashCode() {
            // Combines the four values by Cantor pairing.
            int intPart = hashMeasure(getAsPoints(units, left));
            int intPart1 = hashMeasure(getAsPoints(units, right));
            int intPart2 = hashMeasure(getAsPoints(units, top));
            int sum = intPart + hashMeasure(getAsPoints(units, bottom));
            int sum1 = intPart1 + intPart2;
            // pair combines the bottom and left hashes and pair1 combines the right and top
            // hashes, then the two results are paired again; because each input is first converted
            // to points, margins holding the same distances in different units hash alike.
            int pair = (sum * (sum + 1) / 2) + intPart;
            int pair1 = (sum1 * (sum1 + 1) / 2) + intPart2;
            int total = pair + pair1;
            return (total * (total + 1) / 2) + pair1;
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
            if(!(o instanceof Margins)) {
                return false;
            }
            Margins instance = (Margins)o;
            // Compares each side in points, so units do not matter: all-1 inch margins equal
            // all-72 point margins. Each side must match within 1e-8 points.
            return areProbablyEqual(getAsPoints(units, left),getAsPoints(instance.units, instance.left)) &&
                    areProbablyEqual(getAsPoints(units, right),getAsPoints(instance.units, instance.right)) &&
                    areProbablyEqual(getAsPoints(units, top),getAsPoints(instance.units, instance.top))&&
                    areProbablyEqual(getAsPoints(units, bottom),getAsPoints(instance.units, instance.bottom));
         }

        /**
         * Prints the raw values in their own unit, in left, right, top, bottom order.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("(l, r, t, b) = (");
            sb.append(left).append(", ");
            sb.append(right).append( ", " );
            sb.append(top).append( ", " );
            sb.append(bottom).append( ") " );
            sb.append(units);
            return sb.toString();
        }
    }

    // ******************************** JCUnit.Dimension class definitions ************************************

    /**
    * Simple container class for height & width information.
    */

    public static class Dimension implements Cloneable{
        /**
         * Stores raw width and height in the given units; getWidth and getHeight wrap them in new
         * Measure objects, and the setters convert incoming measures into these units.
         */
        public JCUnit units;
        public double width;
        public double height;

        public Dimension() {
            units = JCUnit.getDefaultUnits();
        }

        public Dimension(JCUnit units) {
            this.units = units;
        }

        /**
         * Reads the default unit at construction time.
         */
        public Dimension(double w, double h) {
            units = JCUnit.getDefaultUnits();
            width = w;
            height = h;
        }

        public Dimension(JCUnit units,  double w, double h) {
            this.units = units;
            width = w;
            height = h;
        }

        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException ex) {
                return null;
            }
        }

        public Measure getWidth() {
            return new Measure(units,width);
        }

        public void setWidth(Measure w) {
            width = w.getAs(units);
        }

        /**
         * Width in inches, the internal unit; for example a width of 144 points gives 2.0.
         */
        public double widthInt() {
            return JCUnit.getIU(units, width);
        }

        public Measure getHeight() {
            return new Measure(units,height);
        }

        public void setHeight(Measure h) {
            height = h.getAs(units);
        }

        public double heightInt() {
            return JCUnit.getIU(units, height);
        }
        public void assign(Dimension other) {
            units = other.units;
            width = other.width;
            height = other.height;
        }

        /**
        *

         Hashcode.


        */
        public int hashCode() {
            // Cantor-pairs the width and height hashes after converting both to points; for
            // example a width of 1 point and a height of 2 points give sum 3, so the hash is 3 * 4
            // / 2 + 1 = 7.
            int intPart = hashMeasure(getAsPoints(units, width));
            int intPart1 = hashMeasure(getAsPoints(units, height));
            intPart1 = intPart + intPart1;
            intPart = (intPart1 * (intPart1 + 1) / 2) + intPart;
            return intPart;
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
            if(!(o instanceof Dimension)) {
                return false;
            }
            Dimension instance = (Dimension)o;
            // Compares width and height in points within 1e-8, regardless of unit.
            return (areProbablyEqual(getAsPoints(units, width),getAsPoints(instance.units, instance.width))) && (areProbablyEqual(getAsPoints(units, height),getAsPoints(instance.units, instance.height)));
        }
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(width).append("x").append(height).append(" ");
            sb.append(units);
            return sb.toString();
        }

    }

    // ******************************** JCUnit.Point class definitions *********************************

    /**
    * Simple container class for point information.
    */

    public static class Point implements Cloneable {
        /**
         * Coordinates are raw doubles in the given units, accessed and converted the same way as
         * Dimension.
         */
        public JCUnit units;
        public double x;
        public double y;

        public Point() {
            units =  JCUnit.getDefaultUnits();
        }

        public Point(JCUnit units ) {
            this.units = units;
        }

        public Point (double x, double y) {
            units = JCUnit.getDefaultUnits();
            this.x = x;
            this.y = y;
        }

        public Point( JCUnit units, double x, double y) {
            this.units = units;
            this.x = x;
            this.y = y;
        }

        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException ex) {
                return null;
            }
        }

        public Measure getX() {
            return new Measure(units,x);
        }

        public void setX(Measure xx) {
            x =xx.getAs(units);
        }

        /**
         * The x coordinate in inches, the internal unit, via getIU.
         */
        public double xInt() {
            return JCUnit.getIU(units, x);
        }
        public Measure getY() {
            return new Measure(units,y);
        }

        public void setY(Measure yy) {
            y = yy.getAs(units);
        }

        public double yInt() {
            return JCUnit.getIU(units, y);
        }

        public void assign(Point other) {
            units = other.units;
            x = other.x;
            y = other.y;
        }
        /**
        *

         Hashcode.


        */
        public int hashCode() {
            int intPart = hashMeasure(getAsPoints(units, x));
            int intPart1 = hashMeasure(getAsPoints(units, y));
            // The two integer hashes are widened to double, their bit patterns are mixed with the
            // y term multiplied by 31, and the high and low 32 bits of the result are folded
            // together.
            long result = Double.doubleToLongBits(intPart);
            result = result ^ Double.doubleToLongBits(intPart1)*31;
            return (int)result ^ (int)(result>>32);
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
            if(!(o instanceof Point)) {
                return false;
            }
            Point instance = (Point)o;
            // Equality works in points within 1e-8, so the same position in inches and in points
            // compares equal.
            return (areProbablyEqual(getAsPoints(units, x),getAsPoints(instance.units, instance.x))) &&
                    (areProbablyEqual(getAsPoints(units, y),getAsPoints(instance.units, instance.y)));
        }
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("(").append(x).append(", ").append(y).append(") ");
            sb.append(units);
            return sb.toString();
        }
    }

    // ******************************** JCUnit.Measure class definitions *********************************

    /**
    * Simple container class for distance measures.
    */
    public static class Measure implements Cloneable{

        /**
         * A single distance and its unit; all arithmetic keeps this unit and converts the other
         * operand into it.
         */
        public JCUnit units;
        public double distance;

        /**
        *

         Constructor
         Initialized with the default units.

        */
        public Measure() {
            // Distance starts at zero in whichever default unit is current now.
            units = JCUnit.getDefaultUnits();
        }

        /**
        *

         Constructor
         Initialized with a distance in the default units.

        */
        public Measure(double d) {
            units = JCUnit.getDefaultUnits();
            distance = d;
        }
        /**
        *

         Constructor
         Initialized with a distance and units.

        *
        * @param units
        * the units of measurement.

        *
        * @param d
        * the distance.

        */
        public Measure(JCUnit units, double d) {
             this.units = units;
             distance = d;
         }

        /**
        *

         Constructor
         Initialized with units but initial distance is zero.

        *
        * @param units
        * the units of measurement.

        */
        public Measure(JCUnit units) {
            this.units = units;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(distance).append(" ").append(units);
            return sb.toString();
        }
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException ex){
                return null;
            }
        }
        /**
        *

         Returns the distance as an outbound unit.

        *
        * @param to
        * the units distance will be converted.

        *
        * @return
        * the distance converted to the units defined

        */
        public double getAs(JCUnit to) {
            // Same identity dispatch as JCUnit.getAs: a matching unit returns the raw distance,
            // and a target other than the three constants throws.
            if (to == units) {
                return distance;
            } else if (to == CM) {
                return JCUnit.getAsCentimeters(units, distance);
            } else if (to == INCHES) {
                return JCUnit.getAsInches(units, distance);
            } else if (to == POINTS) {
                return JCUnit.getAsPoints(units, distance);
            }
            throw new IllegalArgumentException("Unrecognised Unit type.");
        }
        /**
         * Inches value used by JCTab.comparePosition to order tab stops, so tabs in mixed units
         * sort by true position.
         */
        public double internal() {
            return JCUnit.getIU(units, distance);
        }

        /**
         * Copies the unit and value unchanged, with no conversion.
         */
        public void assign(Measure other) {
            units = other.units;
            distance = other.distance;
        }

        public void add(Measure other) {
            // The other measure is converted into this unit first; for example 1 inch plus 72
            // points gives 1 + 72 / 72 = 2 inches.
            double d = other.getAs(units);
            distance = distance + d;
        }

        public void subtract(Measure other) {
            double d = other.getAs(units);
            distance = distance - d;
        }
        public void multiply(double factor) {
            distance = distance*factor;
        }
        public void divide(double factor) {
            // A zero factor follows IEEE rules and gives infinity, or NaN when the distance is
            // also zero.
            distance = distance/factor;
        }
        /**
        *

         Hashcode.


        */
        public int hashCode() {
            // Hashes the value in points, so equal distances in different units hash the same
            // whenever their point values match exactly.
            return hashMeasure(getAsPoints(units, distance));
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
            if(!(o instanceof Measure)) {
                return false;
            }
            Measure instance = (Measure)o;
            // 1 inch and 72 points are equal here because both become 72 points; values within
            // 1e-8 points also count as equal.
            if ((areProbablyEqual(getAsPoints(units, distance),getAsPoints(instance.units, instance.distance)))){
                return true;
            } else {
                return false;
            }
        }

        /**
        *

         Returns a boolean indicating if this measure is greater than that supplied
         in terms of getIU()

         @return
         boolean as indicated.

        */
        public boolean greaterThan(Measure other) {
            // Values within the 1e-8 point tolerance are treated as equal, so greaterThan and
            // lessThan both return false for them; otherwise the point values are compared
            // directly.
            if (areProbablyEqual(getAsPoints(units, distance),getAsPoints(other.units, other.distance))) {
                return false;
            }
            return (getAsPoints(units, distance) > getAsPoints(other.units, other.distance));
        }

        /**
        *

         Returns a boolean indicating if this measure is less than that supplied
         in terms of getIU()

         @return
         boolean as indicated.

        */
        public boolean lessThan(Measure other) {
            // Shares the tolerance rule of greaterThan, so for any two measures at most one of the
            // two returns true.
            if (areProbablyEqual(JCUnit.getAsPoints(units, distance),JCUnit.getAsPoints(other.units, other.distance))) {
                return false;
            }
            return (getAsPoints(units, distance) < getAsPoints(other.units, other.distance));
        }
        /**
        *

         Check if this instance is zero.


        *
        * @return
        * boolean indicating if zero.

        */
        public boolean isZero() {
            // Checks the raw distance in its own unit, so the tolerance here is 1e-8 of that unit,
            // not of points.
            return areProbablyEqual(distance, 0.0);
        }

        /**
        *

         Check if this instance is negative.


        *
        * @return
        * boolean indicating if negative.

        */
        public boolean isNegative() {
            // Values within 1e-8 of zero count as non-negative, so a distance of -1e-9 passes;
            // JCTab relies on this test to reject tab positions.
            if (areProbablyEqual(distance, 0.0)) {
                return false;
            }
            return (distance < 0.0);
        }
    }
}
