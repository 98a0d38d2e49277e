/*
 * Checks the console's main window after a fresh start and its guard against a second running
 * instance. checkMenu walks each menu and its submenus, matching the names of their entries, in
 * order, against the resource bundle's comma-separated list and, for every item, that an action is
 * registered and that the item shows its bundle label. The first test selects each analysis tab
 * with no snapshot open and checks the menu bar every time; the second claims the instance port
 * and expects a second enforcer built from the same codes and port to be refused.
 */
package com.klg.dratafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldaro.commonui.util.SingleApplicationInstanceEnforcer;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ConsoleStartTest
{
    /**
     * The key plus labelSuffix must exist in the bundle, and the item's text is that label with
     * its shortcut marker taken out.
     */
    private static void checkLabel (String key, JMenuItem item)
    {
        JPResourceManager resources = JPResourceManager.getInstance();
        assertNotNull("label of " + key, resources.getResourceString(key + JPResourceManager.labelSuffix));
        assertEquals(resources.getLabelWithoutShortcut(key), item.getText());
    }

    /**
     * The menu items of menu and its submenus, by action name, with the bundle's list of each.
     */
    private static void checkMenu (JMenu menu)
    {
        JPResourceManager resources = JPResourceManager.getInstance();
        List<String> expected = new ArrayList<String>();
        // Separators "-" are dropped, and a trailing bracketed part is cut from the first "(" to
        // the closing ")": "save(x)" gives "save".
        for (String name : resources.getMenu(menu.getName()).split(",")) {
            if (!name.equals("-")) {
                expected.add(name.replaceFirst("\\(.*\\)$", ""));
            }
        }
        List<String> items = new ArrayList<String>();
        // A submenu counts by its component name and is checked in turn; an item by its action
        // command; other components, separators among them, are skipped to match the dropped "-"
        // entries.
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu) {
                items.add(c.getName());
                checkMenu((JMenu) c);
            }
            else if (c instanceof JMenuItem) {
                String action = ((JMenuItem) c).getActionCommand();
                items.add(action);
                assertNotNull("action of " + action, JPApplication.getActionManager().getAction(action));
                checkLabel(action, (JMenuItem) c);
            }
        }
        // List equality, so order and count must match the bundle too.
        assertEquals(menu.getName(), expected, items);
    }

    @Test
    public void mainWindowShowsTheAnalysesTheNavigatorAndTheMenus ()
        throws Exception
    {
        final JPConsole console = ConsoleHarness.start();
        // a new user's first start ran the wizard, which the harness cancelled
        assertTrue(JPIniFileManager.getInstance().getIniBoolean("Wizard", "WizardDisabled", false));
        SwingUtilities.invokeAndWait(() -> {
            ConsoleMainFrame frame = console.getFrame();
            assertTrue(frame.isShowing());
            assertTrue(console.navigator.isShowing());
            // The tabbed area is found among the frame's children by its class.
            JTabbedPane tabs = (JTabbedPane) JPUtil.getChild(frame, MainTabbedArea.class);
            JPResourceManager resources = JPResourceManager.getInstance();
            // Expected order of the tabs: memory, performance, coverage.
            String[] titles = {"MemoryName", "PerformanceName", "CoverageName"};
            assertEquals(titles.length, tabs.getTabCount());
            for (int i = 0; i < titles.length; i++) {
                assertEquals(resources.getString(titles[i]), tabs.getTitleAt(i));
                tabs.setSelectedIndex(i);
                assertTrue(tabs.getComponentAt(i).isShowing());
                // no snapshot, no view: the main menu bar
                assertNull(console.getSelectedView());
                JMenuBar bar = frame.getJMenuBar();
                List<String> menus = new ArrayList<String>();
                for (int m = 0; m < bar.getMenuCount(); m++) {
                    menus.add(bar.getMenu(m).getName());
                    checkLabel(bar.getMenu(m).getName(), bar.getMenu(m));
                    checkMenu(bar.getMenu(m));
                }
                // The bar's menu names, in order, must equal the bundle's "mainCombined" list.
                assertEquals(Arrays.asList(resources.getMenuBar("mainCombined").split(",")), menus);
            }
        });
    }

    @Test
    public void aSecondConsoleIsRefusedWhileOneHoldsTheInstancePort ()
        throws Exception
    {
        JPConsole console = ConsoleHarness.start();
        // what validateProduct does behind the check, for a licence without a user limit
        console.checkForAnotherRunningInstance();
        // The finally block frees the port even when the assertion fails, so later tests can start
        // a console.
        try {
            int[] codes = console.getSingleInstanceCodes();
            // Built from the console's own codes and port, this enforcer competes for the instance
            // the console already holds.
            SingleApplicationInstanceEnforcer second =
                new SingleApplicationInstanceEnforcer(new JPHandShaker(codes), new JPSocketListener(codes));
            assertFalse(second.acquireInstance(true, console.getSingleInstancePortNumber()));
        }
        finally {
            console.releaseInstance();
        }
    }
}
