package com.obnero.dratafen.demos.gamepack.framework.servlet;

import com.obnero.dratafen.demos.gamepack.framework.Configurable;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Servlet that handles configuration changes to the global
 * game pack configurables.  These Java Beans
 * may change while the server is running. Available modes
 * of each JavaBean is chosen by radio button.
 *
 */
public class GlobalConfigServlet extends BaseServlet {
    
    public static final String userManager = "UserManager";
    public static final String databaseManager = "DatabaseManager";
    public static final String sessionManager = "SessionManager";
    
    public static final String actionCmd = "Action";
    public static final String removeAllAction = "RemoveAllUsers";

    /**
     * Displays the current configuration and the available actions.
     *
     * @param request
     * @param response
     */
    public void doGet (HttpServletRequest request, HttpServletResponse response)
                        throws ServletException, IOException
    {
       
        response.setContentType ("text/html");
        PrintWriter out = response.getWriter();
        
        out.println ("<html><head><title>DrataFen Game Pack Configurations </title></head><body  bgcolor=\"#FFFFFF\"><h3>Current configuration</h3>");
        out.println ("<form name=\"input\" action=\"config\" method=\"post\">");
        
        // add the current configuration modes
        addConfigurable (gameGlobal.getDatabaseManager(), "DatabaseManager", out);
        
        addConfigurable (gameGlobal.getUserManager(), "UserManager", out);
        
        addConfigurable (gameGlobal.getSessionManager(), "SessionManager", out);
        
        out.println ("<input type=\"submit\" value=\"Apply\"> </form>");
       
        // add the action buttons
        out.println ("<form name=\"Actions\" action=\"config?" + actionCmd + "=" + removeAllAction + "\" method=\"post\">");
        out.println ("<h4>Actions</h4>");
        out.println ("<input type=\"submit\" value=\"Remove All Users\"> </form>");
        
        // add link to the login page
        out.println ("<a href=\"index\">login page</a></body> </html>");
       
    }
    
    /**
     * If the config POST includes a key-value that matches
     * a configurable in the system, the configurable is
     * set to the associated mode in the key-value.
     *
     * @param request
     * @param response
     */
    public void doPost (HttpServletRequest request, HttpServletResponse response)
                         throws ServletException, IOException
    {
        // get the mode of the UserManager from the request
        String userManagerConfig = request.getParameter (userManager);
        if (userManagerConfig != null) {
            gameGlobal.getUserManager().setMode (userManagerConfig);
        }
                    
        // get the mode of the DatabaseManager from the request
        String dbManagerConfig = request.getParameter (databaseManager);
        if (dbManagerConfig != null) {
            gameGlobal.getDatabaseManager().setMode (dbManagerConfig);
        }
        
        // get the mode of the SessionManager from the request
        String sessionManagerConfig = request.getParameter (sessionManager);
        if (sessionManagerConfig != null) {
            gameGlobal.getSessionManager().setMode (sessionManagerConfig);
        }
        
        // get the action command from the request
        String action = request.getParameter (actionCmd);
        if (action != null && action.equalsIgnoreCase (removeAllAction)) {
            gameGlobal.getUserManager().removeAllUsers();
        }
        
        // display the configuration page again
        doGet (request, response);
    }
    
    /**
     * Add the configurable and associated modes to the GlobalConfigServlet
     * page.  Each supported mode gets a radio button; the current mode
     * is checked and modes that are not available are disabled.
     *
     *
     * @param configurable The Configurable to be added to the page
     * @param name The name of the configurable which is the key for
     * setting the mode
     * @param out The PrintWriter to write to
     */
    private void addConfigurable (Configurable configurable, String name, PrintWriter out)
    {
        Iterator modes = configurable.getSupportedModes();
        
        if (modes == null || !modes.hasNext()) {
            return; 
        }
       
        out.println (new StringBuffer().append ("<h4>").append (name).append ("</h4>").toString());
       
        do {
            Object config = modes.next();
            
            // add a radio button
            String checked = "";
            String disabled = "";
            if (configurable.getMode().equals (config)) {
                checked = " checked"; // mode is radio buttonned
            }
            if (!configurable.isModeAvailable (config)) {
                disabled = " disabled"; // mode cannot be chosen
            }
       
            out.println (new StringBuffer().append ("<input type=\"radio\" name=\"")
                                           .append (name)
                                           .append ("\" value=\"")
                                           .append (config.toString())
                                           .append ("\"")
                                           .append (checked)
                                           .append (disabled)
                                           .append (">")
                                           .append (config.toString())
                                           .append ("<br>").toString());
            
        } while (modes.hasNext());
    }
    
    // override BaseServlet(): only a logged-in user may change the configuration
    protected boolean checkForLoggedInUser()
    {
        return true;
    }
}
