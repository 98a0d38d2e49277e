package com.klg.dratafen.licenseui;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.util.webbrowser.WebBrowserManager;
import com.obnero.dratafen.licensing.LicenseValidator;
import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.util.HostUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.ChoiceFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.SortedSet;
import javax.swing.WindowConstants;

/**
 * Opens the About dialog centred on the screen. It also builds the text About message used outside
 * the dialog.
 */
public class AboutAction extends JPAction {
    private static final String ABOUT_NAME = "about";
    private static final String ABOUT_CONSOLE_LABEL = "aboutConsole";
    boolean showSerialInfo = true;
	
    /** Creates a new instance of AboutAction */
    public AboutAction() {
        super(ABOUT_NAME, true);
    }
    
    /** Creates a new instance of AboutAction with the given serial info flag */
    public AboutAction(boolean showSerial) {
        super(ABOUT_NAME, true);
        showSerialInfo=showSerial;
    }
    
    public void actionPerformed(ActionEvent evt) {
        AboutDialog aboutDialog = new AboutDialog();
        aboutDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        aboutDialog.pack();
        
        // pack() has already run, so getSize() is the laid-out size. Example: a 1280x1024 screen
        // and a 400x300 dialog put the origin at 440,362.
        Dimension di = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = aboutDialog.getSize();
        
        aboutDialog.setBounds(di.width/2-frameSize.width/2, di.height/2-frameSize.height/2,
                frameSize.width, frameSize.height);
        aboutDialog.setVisible(true);
    }
    
    /** Formats message with DrataFen version, serial number,
     *  expiration date and license information.
     */
    public static String getAboutMessage(boolean showSerialInfo) {
        assert(DrataFen.app != null) : "Invalid assumption that DrataFen instance already exist";
        JPResourceManager rm = JPResourceManager.getInstance();
        LicenseProperties props = DrataFen.app.getCurrentLicense();
        assert(props != null): "Invalid assumption that current license won't ever be null";
        StringBuffer message;
        // number of days left in current license or patch, or -1 if not soon to expire
        int timeLeft;
        
        message = new StringBuffer();
        message.append(rm.getMessage(ABOUT_CONSOLE_LABEL, LicenseValidator.DRATAFEN_VERSION_PRINTABLE));
        if (showSerialInfo == false) {
            message.append(rm.getMessage("aboutCopyright", rm.getLabel("dratafenWebSite")));
        }
        
        // Always append serial number
        String sn = props.getProperty("serial_number");
        if (sn == null) {
            sn = rm.getString("aboutNotApplicable");
        }
        message.append(rm.getMessage("aboutSerialNum", sn));
        
        // Get expiration date:
        String expiration = props.getProperty("expiry");
        if (expiration != null) {
            message.append(rm.getMessage("aboutExpired", expiration));
        }
        
        // If current license is soon to expire, report that info here:
        timeLeft = DrataFen.app.isSoonToExpire();
        if (timeLeft != -1) {
            // fromGUI and linkAtEnd are both true, so the GUI start and end texts wrap this part.
            message.append(getSoonToExpireMessage(timeLeft, props.getType(), true, true));
        }
        
        if (showSerialInfo==true) {
            // Get connector hints:
            message.append(rm.getLabel("aboutExplainLicense"));
            SortedSet hosts = HostUtils.getValidHostNames();
            // An empty set adds no heading. A set holding only localhost still adds the heading
            // with no entries.
            if (hosts.size() > 0) {
                message.append(rm.getString("aboutValidHosts"));
                for (Iterator i = hosts.iterator(); i.hasNext();) {
                    String item = ((String) i.next()).toLowerCase(); // Convert to lowercase
                    // The comparison runs after lowercasing, so localhost is skipped in any letter
                    // case.
                    if (!item.equals("localhost")) { // Skip localhost
                        message.append('\n');
                        message.append(item);
                    }
                }
            }
            message.append('\n');
        }
        else {
            Object[] params = {rm.getLabel("dratafenRegisterSite"), rm.getLabel("dratafenResellersSite")};
            message.append(rm.getMessage("aboutSalesPitch", params));
            message.append(' ');
            message.append(rm.getLabel("aboutSalesPitchEmail"));
            message.append('\n');
        }
        
        return message.toString();
    }
    
    /**
     * Opens the web site stored under the dratafenWebSite label in a browser, parented to the
     * application frame. show() does the same without an action event.
     */
    public static class WebPageAction extends JPAction
    {
        public   static final String ACTION_NAME = "dratafenWebPage";
        private static final String WEB_SITE_KEY = "dratafenWebSite";
        
        public WebPageAction() { super(ACTION_NAME,true); }
        
        static void show()
        {
            WebBrowserManager.getInstance().getLauncher().displayURL(JPApplication.appl.getFrame(), JPResourceManager.getInstance().getLabel(WEB_SITE_KEY));
        }

        public void actionPerformed(ActionEvent e)
        {
            WebBrowserManager.getInstance().getLauncher().displayURL(JPApplication.appl.getFrame(), JPResourceManager.getInstance().getLabel(WEB_SITE_KEY));
        }
    }
    
    /**
     * Builds the message shown when the license is close to expiring, from the license type
     * and the number of days left. When fromGUI is set and linkAtEnd is set, the message is
     * wrapped with the GUI start and end texts; when fromGUI is not set, the non-GUI start
     * text is prepended.
     */
    public static String getSoonToExpireMessage(int timeLeft, String licenseType, boolean fromGUI, boolean linkAtEnd) {
    	assert DrataFen.app != null : "Invalid assumption the DrataFen instance exists";
    	String result = null;
    	JPResourceManager rm = JPResourceManager.getInstance();
    	String toExpire;
    	
    	// Any type other than "lease", in any case, gets the trial wording. A null type also gets
    	// the trial wording, because equalsIgnoreCase(null) returns false.
    	if ("lease".equalsIgnoreCase(licenseType)) {
    		toExpire = rm.getString("aboutLease");
    	} 
    	else {
    		toExpire = rm.getString("aboutTrial");
    	}
    	String[] keys = {"aboutSoonToExpireSingle", "aboutSoonToExpireMultiple"};
    	String[] messages = rm.getLabels(keys);
    	// ChoiceFormat picks the single wording below 2 and the multiple wording from 2 up. Values
    	// below 1, such as 0, also get the single wording. Example: 1 gives single, 5 gives
    	// multiple.
    	double[] limits = {1, 2};
    	ChoiceFormat expirationFormat = new ChoiceFormat(limits, messages);
    	
    	// timeLeft is passed twice: argument 1 selects the singular or plural wording and argument
    	// 2 prints the number. The null format leaves argument 0 as plain text.
    	Object[] params = {toExpire, new Integer(timeLeft), new Integer(timeLeft)};
    	Format[] formats = {null, expirationFormat, NumberFormat.getInstance()};
    	result = rm.getMessage("aboutSoonToExpire", formats, params);
    	// With fromGUI set and linkAtEnd clear, the message is returned without either wrapper.
    	if (fromGUI == true) {
    		if (linkAtEnd) {
    			result = new StringBuffer().append(rm.getString("aboutSoonToExpireGUIStart")).append(result).append(rm.getString("aboutSoonToExpireGUIEnd")).toString();
    		}
    	}
    	else {
    		result = new StringBuffer().append(rm.getString("aboutSoonToExpireNoGUIStart")).append(result).toString();
    	}
    	return result;
    }
}
