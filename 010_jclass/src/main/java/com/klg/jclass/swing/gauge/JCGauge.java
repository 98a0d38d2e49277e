package com.klg.jclass.swing.gauge;

import javax.swing.JComponent;

/**
 * A gauge: a component whose parts (scales, needles, labels) are placed by a GaugeLayout with
 * RadialConstraint or LinearConstraint constraints.
 */
public class JCGauge extends JComponent
{
}
