/*
 * Supplies the two-argument displayURL that the concrete launchers share. It calls the subclass's
 * one-argument displayURL and, when that returns false, shows a modal error dialog with the URL in
 * a read-only field. The dialog panel is built on the first failure and reused afterwards, and
 * only the URL text is replaced each time.
 */
package com.klg.dratafen.util.webbrowser;

import com.klg.dratafen.JPResourceManager;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AbstractWebBrowserLauncher implements WebBrowserLauncher {
    private JPanel errorPanel;
    private JTextField urlField;

    public boolean displayURL(Component parent, String url) {
        boolean result = displayURL(url);
        if (!result) {
            showErrorPanel(parent, url);
            return false;
        }

        return true;
    }

    private void showErrorPanel(Component parent, String url) {
        if (errorPanel == null) {
            // Two rows in one column, with the message label above the URL field.
            errorPanel = new JPanel(new GridLayout(2, 1, 12, 0));
            errorPanel.add(new JLabel(JPResourceManager.getInstance().getMessage("WebBrowserLaunchError", null)));
            urlField = new JTextField();
            urlField.setEditable(false);
            errorPanel.add(urlField);
        }
        urlField.setText(url);

        JOptionPane.showMessageDialog(parent,
                errorPanel,
                JPResourceManager.getInstance().getTitle("WebBrowserLaunchError"),
                JOptionPane.ERROR_MESSAGE);

    }
}
