package com.obnero.licensing.swing;

import com.obnero.licensing.util.I18n;
import com.obnero.licensing.util.Platform;
import com.obnero.licensing.util.os.OS;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * License utilities for convenience.
 *
 */
public final class Util
{
    private Util()
    {
      // prevent instantiation
    }

    /**
     * Convenience method to display a URL in the user's default browser. If the browser
     * cannot be launched, an error dialog showing the URL is displayed instead.
     * @param frame the <code>Component</code> that will be the parent of
     *              the Dialog
     * @param url the location to open in the browser
     */
    public static void displayURL(Component frame, String url)
    {
        // A null URL does nothing: no browser is launched and no dialog is shown.
        if (url == null)
        {
            return;
        }

        if (!Platform.getOS().displayURL(url))
        {
            // The error panel and its field are built once and reused by later calls. Only the
            // field's text changes each time.
            if (browserErrorPanel == null)
            {
                browserErrorPanel = new JPanel(new GridLayout(2, 1, 12, 0));
                JLabel errorLabel = new JLabel(I18n.get("error.browser.exec"));

                browserErrorPanel.add(errorLabel);

                urlField = new JTextField();
                // The field is read-only but still selectable, so the user can copy the URL to
                // open it by hand.
                urlField.setEditable(false);
                browserErrorPanel.add(urlField);
            }

            urlField.setText(url);

            JOptionPane.showMessageDialog(frame, browserErrorPanel, I18n.get("text.error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    protected static JPanel browserErrorPanel = null;
    protected static JTextField urlField;

    /**
     * Sets the browser launch strategy used to display URLs.
     *
     * @param blkStrategy the new browser launch strategy
     */
    public static void setBrowserLaunchStrategy(OS.BrowserLaunchStrategy blkStrategy)
    {
      Platform.getOS().setBrowserLaunchStrategy(blkStrategy);
    }
}
