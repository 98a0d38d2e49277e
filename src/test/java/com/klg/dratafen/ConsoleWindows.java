package com.klg.dratafen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * The windows of a started console (ConsoleHarness) as its user meets them: a dialog by its
 * title, a component in it, a button pressed, a file chosen in a file dialog. Call from the test
 * thread; the components are read and pressed on the event thread.
 */
public final class ConsoleWindows
{
    private ConsoleWindows ()
    {
    }

    /**
     * Waits for the showing dialog with the title.
     */
    public static Dialog dialog (String title)
        throws Exception
    {
        return dialog("the dialog " + title, d -> title.equals(d.getTitle()));
    }

    /**
     * Waits for the newest showing dialog that matches.
     */
    public static Dialog dialog (String what, Predicate<Dialog> matches)
        throws Exception
    {
        Dialog[] found = new Dialog[1];
        ConsoleHarness.waitFor(what, () -> {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog && w.isShowing() && matches.test((Dialog) w)) {
                        found[0] = (Dialog) w;
                    }
                }
            });
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits for a showing window of the type.
     */
    public static <T extends Window> T window (Class<T> type)
        throws Exception
    {
        Window[] found = new Window[1];
        ConsoleHarness.waitFor("a " + type.getSimpleName(), () -> {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing()) {
                        found[0] = w;
                    }
                }
            });
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /**
     * Waits until the window is closed.
     */
    public static void closed (Window window)
        throws Exception
    {
        ConsoleHarness.waitFor("the end of " + window.getName(), () -> !window.isShowing());
    }

    /**
     * The first showing component of the type in the container that matches, else null.
     */
    public static <T extends Component> T find (Container container, Class<T> type, Predicate<T> matches)
    {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && c.isShowing() && matches.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Presses the button with the text in the container, as a click does, without waiting for
     * what it does (it may open a modal dialog).
     */
    public static void press (Container container, String text)
        throws Exception
    {
        AbstractButton[] button = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> button[0] = find(container, AbstractButton.class, b -> text.equals(b.getText())));
        if (button[0] == null) {
            throw new AssertionError("no button " + text);
        }
        SwingUtilities.invokeLater(() -> button[0].doClick());
    }

    /**
     * Waits for a file dialog and chooses the file in it.
     */
    public static void choose (File file)
        throws Exception
    {
        JFileChooser[] chooser = new JFileChooser[1];
        ConsoleHarness.waitFor("a file dialog", () -> {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && chooser[0] == null) {
                        chooser[0] = find(w, JFileChooser.class, c -> true);
                    }
                }
            });
            return chooser[0] != null;
        });
        SwingUtilities.invokeLater(() -> {
            chooser[0].setSelectedFile(file);
            chooser[0].approveSelection();
        });
    }
}
