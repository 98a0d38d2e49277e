package com.obnero.dratafen.demos.gamepack.framework.servlet;

import com.obnero.dratafen.demos.gamepack.framework.DatabaseManager;
import com.obnero.dratafen.demos.gamepack.framework.GameGlobal;
import com.obnero.dratafen.demos.gamepack.framework.SessionManager;
import com.obnero.dratafen.demos.gamepack.framework.UserManager;
import com.obnero.dratafen.demos.gamepack.framework.config.GamePack;
import com.obnero.dratafen.demos.gamepack.framework.config.GamePackManager;
import com.obnero.dratafen.demos.gamepack.framework.database.JDBCDatabaseManager;
import com.obnero.dratafen.demos.gamepack.framework.session.HttpGameSessionManager;
import com.obnero.dratafen.demos.gamepack.framework.user.EJBUserManager;
import com.obnero.dratafen.demos.gamepack.framework.user.JDBCUserManager;

import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Category;

/**
 * Reads the game configuration file and initializes the game components such as
 * the managers and the game details.
 */
public class GlobalServlet extends HttpServlet
{
    private GamePack gamePack;
    private GameGlobal global;

    private DatabaseManager dbMgr;
    private UserManager usrMgr;
    private SessionManager sessMgr;


    ///////////////////////////////////////////////////////////////////////////
    //
    // Interface methods of HttpServlet

    public void init()
        throws ServletException
    {
        super.init();

        // Initialize the singleton
        global = GameGlobal.getInstance();

        // Read the game configuration data into a data structure
        gamePack = new GamePack(getServletContext().getResourceAsStream("/WEB-INF/gamepack.xml"));

        // Initialize the managers, then the games
        initManagers();
        // Games are set up after the managers, so every manager is already configured and
        // registered when the game pack is published on the global.
        initGames();

        log.info("GlobalServlet Initialized!");
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Initialization methods

    protected void initManagers() throws ServletException
    {
        // For each configured manager, create it and register it by its type.
        Iterator managers = gamePack.getManagers().iterator();
        // Each manager is registered under the first of the three manager types it implements. A
        // later entry of the same type replaces the earlier one in the global. An object matching
        // none of the three types is created but not registered.
        while (managers.hasNext()) {
            Object manager  = null;
            GamePackManager config = (GamePackManager) managers.next();

            // Need to use if-then-else here cos switch statements don't support Objects
            manager = instantiateManager(config.getClassName());
            if (manager instanceof DatabaseManager) {
                setDbMgr(manager, config);
            } else 
            if (manager instanceof UserManager) {
                setUsrMgr(manager, config);
            } else 
            if (manager instanceof SessionManager) {
                setSessMgr(manager, config);
            }
        }
    }

    /**
     * Chooses the class by how the configured name ends, so any package prefix is accepted and
     * nothing is loaded by name. An unrecognised name makes servlet initialisation fail with a
     * ServletException; a null name throws NullPointerException.
     */
    private Object instantiateManager(String className) throws ServletException
    {
	Object	manager = null;
	if(className.endsWith("EJBUserManager"))
	{
	    manager = new EJBUserManager();
	}
	else if(className.endsWith("JDBCUserManager"))
	{
	    manager = new JDBCUserManager();
	}
        else if(className.endsWith("JDBCDatabaseManager"))
        {
            manager = new JDBCDatabaseManager();
        }
	else if(className.endsWith("HttpGameSessionManager"))
	{
	    manager = new HttpGameSessionManager();
	}
	else
	{
	    throw new ServletException("Encounter invalid user mangager class : " + className);

	}
        return manager;
    }

    protected void initGames()
    {
        global.setGamePack(gamePack);
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    // Management methods

    /* (non-Javadoc)
     * @see javax.servlet.Servlet#getServletName()
     */
    public String getServletName()
    {
        return "GlobalServlet Servlet that loads and store global properties";
    }


    /**
     * Configures the database manager from the manager properties and registers it.
     */
    public void setDbMgr(Object manager, GamePackManager config)
    {
        // The driver, uri, user and password properties are applied before the manager is handed
        // to the global, so it is already configured when it becomes visible there.
        dbMgr = (DatabaseManager) manager;
        dbMgr.config(
            config.getProperty("driver").getValue(),
            config.getProperty("uri").getValue(),
            config.getProperty("user").getValue(),
            config.getProperty("password").getValue());
        global.setDatabaseManager(dbMgr);
    }

    /**
     * Registers the user manager.
     */
    public void setUsrMgr(Object manager, GamePackManager config)
    {
        usrMgr = (UserManager) manager;
        global.setUserManager(usrMgr);
    }

    /**
     * Registers the session manager.
     */
    public void setSessMgr(Object manager, GamePackManager config)
    {
        sessMgr = (SessionManager) manager;
        global.setSessionManager(sessMgr);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Data members

    
    /** Logger. */
    private static final Category log = Category.getInstance(GlobalServlet.class.getName());

}
