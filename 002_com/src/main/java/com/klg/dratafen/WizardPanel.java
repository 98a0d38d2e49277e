package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.components.BrowseButton;
import com.klg.dratafen.components.JPTextArea;
import com.klg.dratafen.wizard.IconManager;
import com.klg.dratafen.wizard.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Base class for all Wizard panels.
 */

public abstract class WizardPanel extends JPanel implements ActionListener {

    protected Wizard wizard;
    protected JButton nextButton;
    protected JButton backButton;
    protected JButton cancelButton;
    protected JButton finishedButton;
    protected JButton helpBackButton;
    protected JEditorPane helpPane;
    /**
     * Help history is static, so every WizardPanel shares one stack of URLs. enter() clears it, so
     * each panel starts its own history from its first help page.
     */
    protected static Stack stack = new Stack();
    protected static ImageIcon backIcon = IconManager.getInstance()
              .getIcon("back2.gif");
    protected static ImageIcon nextIcon = IconManager.getInstance()
              .getIcon("next2.gif");

    protected static ImageIcon finishedIcon = IconManager.getInstance()
              .getIcon("finished.gif");

    protected static ImageIcon cancelIcon = IconManager.getInstance()
              .getIcon("killRun24");
    protected Font titleFont = new Font("Dialog", Font.PLAIN, 18);

    /**
     * Constructor for WizardPanel.
     */
    protected WizardPanel() {
        super();

        // The 10 pixel vertical gap separates the title, body and button rows. The border keeps
        // all regions 10 pixels inside the panel edge.
        setLayout(new BorderLayout(5, 10));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * Standard implementation:
     *  -if Next, push the next panel onto the stack
     *  -if Back, pop current panel off the stack
     *  -if Finished, stop the wizard
     *  -if help "<", go back in the help history
     *  -if Cancel, stop the wizard helper
     *  -otherwise call processEvent, intended to be overridden by subclass
     */
    public void actionPerformed(ActionEvent e) {
        // Sources are matched by identity. A button this panel never created stays null and can
        // never match, so its event falls through to processEvent.
        Object src = e.getSource();

        if (src == nextButton) {
            // getNext() must return an id the wizard can resolve. getID() is the fully qualified
            // class name, so ids are class names.
            wizard.push(getNext());
        } else if (src == backButton) {
            wizard.pop();
        } else if (src == finishedButton) {
            wizard.stop();
        } else if (src == helpBackButton) {
            back();
        } else if (src == cancelButton) {
            wizard.stopHelper(false);
        } else {
            processEvent(e);
        }
    }

    /**
     * Needs at least two entries: the current page is popped and the one below is shown. With one
     * entry, peek() on the emptied stack throws EmptyStackException. pushHelp() keeps the "<"
     * button disabled in that case.
     */
    protected void back() {
        stack.pop();

        URL prev = (URL) stack.peek();

        if (helpPane != null) {
            Utils.setPage(helpPane, prev);
        }

        // Only the first page is left, so there is nowhere further back to go.
        if (stack.size() == 1) {
            helpBackButton.setEnabled(false);
        }
    }

    /**
     * Needs helpBackButton, so createHelpText() must already have run. initialize() guarantees
     * this.
     */
    protected void clearHelpHistory() {
        stack.clear();

        helpBackButton.setEnabled(false);
    }

    /**
     * Gets called by a WizardPanel to create a back button with an action listener.
     *
     * @return a JButton with a back icon
     */
    public JButton createBackButton() {
        backButton = createButton(JPResourceManager.getInstance().getString(
                    "back"), backIcon);
        backButton.setMnemonic(KeyEvent.VK_B);

        return backButton;
    }

    /**
     * The body fills up the central body of the wizard.
     * Default impl creates a nested JPanel.
     *
     * @return a JComponent
     */
    protected JComponent createBody() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(15, 15));
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        return panel;
    }

    /**
     * @param tc the text component the browse result is written to
     * @param type the browse type passed to the callback adapter
     * @return a browse button bound to the text component
     */
    protected JButton createBrowseButton(JTextComponent tc, int type) {
        BrowseCallbackAdapter cba = new BrowseCallbackAdapter(tc, type);
        return new BrowseButton(cba);
    }

    /**
     * Gets called by a WizardPanel to create a button with an action listener.
     *
     * @param text
     * @param icon
     * @return Button with icon and action listener
     */
    public JButton createButton(String text, ImageIcon icon) {
        JButton button = new JButton(text, icon);
        button.addActionListener(this);

        return button;
    }

    /**
     * Get the panel which holds the buttons.
     *
     * @return JComponent which is a panel housing various buttons
     */
    protected JComponent createButtonPanel() {
        return createNextBackButtonPanel();
    }

    protected JButton createFinishedButton() {
        finishedButton = createButton(JPResourceManager.getInstance()
                                            .getString("finished"), finishedIcon);
        finishedButton.setMnemonic(KeyEvent.VK_F);

        return finishedButton;
    }

    /**
     * Return the help pane, by default includes a scroll bar and create the "<" button
     */
    protected JComponent createHelpText() {
        JPanel p = new JPanel(new BorderLayout());
        helpPane = new JEditorPane();
        helpPane.setEditable(false);

        EditorKit ek = getEditorKit();
        helpPane.setEditorKit(ek);
        helpPane.addHyperlinkListener(new DefaultHyperLinkListener());

        JScrollPane jsp = new JScrollPane(helpPane);
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jsp.setOpaque(false);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Width scales with font size: 28 en-spaces. For example, an en-space of 7 pixels gives
        // 196 pixels. The height stays fixed at 350.
        jsp.setPreferredSize(new Dimension(28 * Utils.enSpace(jsp), 350));
        JPanel helpButPanel = new JPanel(new BorderLayout());
        // helpBackButton is assigned here. pushHelp(), back() and clearHelpHistory() all
        // dereference it.
        helpButPanel.add("Center", helpBackButton = new JButton("<"));

        helpBackButton.setHorizontalAlignment(SwingConstants.LEFT);
        p.add("South", helpButPanel);
        p.add("Center", jsp);
        helpBackButton.addActionListener(this);
        p.setBorder(BorderFactory.createLoweredBevelBorder());

        return p;
    }

    private JComponent createNextBackButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.add(createBackButton());
        panel.add(createNextButton());
        panel.add(createCancelButton());

        return panel;
    }

    public JButton createNextButton() {
        nextButton = createButton(JPResourceManager.getInstance()
                                        .getString("next"), nextIcon);
        // Being default-capable lets enter() make Next the root pane's default button, so Enter
        // advances the wizard.
        nextButton.setDefaultCapable(true);
        nextButton.setMnemonic(KeyEvent.VK_N);

        return nextButton;
    }

    public JButton createCancelButton() {
        // Any mnemonic marker is stripped from the label text, and VK_C is set explicitly instead.
        String text = JPUtil.removeMnemonic(JPResourceManager.getInstance()
                .getLabel("cancel"));

        cancelButton = createButton(text, cancelIcon);
        // Cancel is excluded from default-button handling, so Enter never cancels.
        cancelButton.setDefaultCapable(false);
        cancelButton.setMnemonic(KeyEvent.VK_C);

        return cancelButton;
    }

    public JComponent createTitle() {
        JTextArea lab = new JPTextArea(getTitle());
        lab.setFont(titleFont);

        return lab;
    }

    /**
     * Just sets the background of the text area to the background
     *
     * @param what
     * @return JTextArea
     */
    public JTextArea createTextArea(String what) {
        JTextArea temp = new JPTextArea(what, 30, true);
        temp.setBackground(this.getBackground());

        return temp;
    }

    /**
     * Do stuff when coming to a wizard panel.
     */
    protected void enter(WizardPanel ip) {
        // Next takes precedence. Finished becomes the default only on panels without a Next
        // button.
        if (this.nextButton != null) {
            getRootPane().setDefaultButton(nextButton);
        } else if (this.finishedButton != null) {
            getRootPane().setDefaultButton(finishedButton);
        }

        // History is cleared before the new page is pushed. The panel's help page is then the only
        // entry, and the "<" button stays disabled.
        clearHelpHistory();
        setHelp(getHelpText());
    }

    /**
     * A null uri, which is the default from getHelpText(), or a missing help pane leaves the pane
     * and the cleared history untouched.
     */
    protected void setHelp(final String uri) {
        if ((helpPane == null) || (uri == null)) {
            return;
        }

        URL url = null;
        File f=new File(uri);
        try {
            // An existing local file takes precedence. Otherwise the string is resolved through
            // Utils.getURL().
            if(f.exists()) url=f.toURL();
            else  url = Utils.getURL(uri);
        } catch (MalformedURLException ex) {
            // Failure is logged only at FINE, so it is invisible at default logging levels.
            Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.FINE, "unable to setHelp to: "+uri, ex);
        }

        Utils.setPage(helpPane, url);

        pushHelp(url);
    }

    /**
     * Do stuff when leaving a wizard panel
     */
    protected void exit(WizardPanel ip) {
        ;
    }

    /**
     * Returns the ids of other panels this panel depends on.
     */
    protected String[] getDependentPanels() {
        // The default is null, not an empty array.
        return null;
    }

    /**
     * Get the editor kit to use when displaying the help text.
     * Default impl returns an HTMLEditorKit.
     *
     * @return EditorKit the EditorKit to be used for displaying HTML
     */
    protected EditorKit getEditorKit() {
        return new HTMLEditorKit();
    }

    /**
     * Get the help text for this panel.
     */
    protected String getHelpText() {
        return null;
    }

    public final String getID() {
        return getClass().getName();
    }

    /**
     * Returns the id of the next panel in the wizard.
     */
    abstract protected String getNext();

    /**
     * Returns the title of the wizard for display in the top panel.
     */
    public String getTitle() {
        return "bogus title for " + getID();
    }

    /**
     * Attaches the panel to the wizard and builds its components.
     */
    final protected void initialize(Wizard wiz) {
        // wizard is set first so the create methods can use it. createHelpText() must run before
        // anything calls pushHelp() or clearHelpHistory(), because it creates helpPane and
        // helpBackButton.
        wizard = wiz;
        this.add(createTitle(), "North");
        this.add(createHelpText(), "East");
        this.add(createBody(), "Center");
        this.add(createButtonPanel(), "South");
    }

    protected void processEvent(ActionEvent e) {
        ;
    }

    /**
     * Back is enabled only when an entry exists below the one just pushed.
     */
    void pushHelp(URL url) {
        stack.push(url);
        helpBackButton.setEnabled(stack.size() > 1);
    }

    /**
     * Cleanup to be done when the task is stopped.
     */
    protected void wizardStopped() {
        ;
    }

    /**
     * Only ACTIVATED clicks navigate; hover events are ignored. Frame hyperlink events are skipped
     * entirely.
     */
    class DefaultHyperLinkListener implements HyperlinkListener {
        public void hyperlinkUpdate(HyperlinkEvent event) {
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                JEditorPane editor = (JEditorPane) event.getSource();

                if (!(event instanceof HTMLFrameHyperlinkEvent)) {
                    try {
                        URL url = event.getURL();
                        // The URL is pushed before loading, and an IOException from setPage() is
                        // dropped.
                        pushHelp(url);
                        editor.setPage(url);
                    } catch (IOException err) {
                    }
                }
            }
        }
    }
}
