package com.klg.dratafen;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

/**
 * A factory for creating JPJavaHelp instances.
 **/
public class JPHelpFactory
{
    /**
     * Get a JPJavaHelp handler instance.
     **/
    public static JPJavaHelp getHelp() {
        // Never returns null: when JPJavaHelp.getHelp() supplies nothing, callers get EmptyHelp
        // and can call any help method without checking.
        JPJavaHelp help = JPJavaHelp.getHelp();

        // if help wasn't available use a no-op implementation instead
        if (help == null) {
            help = new EmptyHelp();
        }
        return help;
    }

    /**
     * EmptyHelp is a null operation implementation of JPJavaHelp.
     */
    private static class EmptyHelp extends JPJavaHelp {
        /**
         * Every override is empty, so help requests are silently ignored.
         */
        public void context(String mapID) {}
        public void context(String mapID, Window owner) {}
        public void contents(ActionEvent evt) {}
        public void index(ActionEvent evt) {}
        public void onHelp(ActionEvent evt) {}
        public void key(String mapID, ActionEvent evt) {}
        public void quit() {}
        public void enableHelp(Component component, String helpTag) {}
        public void enableHelp(Component component) {}
        public void enableButtonHelp(String helpTag, JButton b) {}
    }
}
