/*
 * Stand-in for the server utilities of the maker's separately sold server library
 * (com.klg.jclass.util.server), which is not available. Only the members that are called.
 */
package com.klg.jclass.util.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Helpers for drawing Swing components and images away from a screen.
 */
public class JCServerUtilities {

    /**
     * Runs the task on the event dispatch thread and waits for it; on that thread it runs at once.
     */
    public static void invokeAndWait(Runnable task) throws InterruptedException, InvocationTargetException {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeAndWait(task);
        }
    }

    /** Reads the whole stream as image data (GIF, JPEG or PNG). */
    public static ImageIcon getImageIcon(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new ImageIcon(bytes.toByteArray());
    }
}
