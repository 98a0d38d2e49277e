package com.klg.dratafen;

import javax.swing.JTabbedPane;

/*
 * The main tabbed pane.
 */

public class MainTabbedArea extends JTabbedPane {
}
