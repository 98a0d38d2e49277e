/*
 * Process-wide registry, created lazily by getInstance, that holds the database, user and session
 * managers and the GamePack configuration, and hands out fixed page URLs. The setters only store
 * references that other code supplies. The game and controller lookups delegate to the stored
 * GamePack, so setGamePack must run before any of them. Only getInstance is synchronized; the
 * fields are set and read without locking.
 */
package com.obnero.dratafen.demos.gamepack.framework;

import com.obnero.dratafen.demos.gamepack.framework.config.GamePack;
import com.obnero.dratafen.demos.gamepack.framework.config.GamePackController;
import com.obnero.dratafen.demos.gamepack.framework.config.GamePackGame;

import java.util.Collection;

/**
 * A singleton class for general utilties that each demo might need.
 *
 */
public class GameGlobal {
    private DatabaseManager databaseManager;
    private UserManager userManager;
    private SessionManager sessionManager;
    /**
     * Stays null until setGamePack runs, so getGameManagers, getGames, getController,
     * getControllers and getGame throw NullPointerException before then.
     */
    private GamePack gamePack;

    /** Location of the XML configuration file for the GamePack demo */
    public static final String CFG_XML = "/WEB-INF/gamepack.xml";

    /** The singleton GameGlobal isntance */
    private static GameGlobal instance;

    /**
     * Private constructor for singleton
     */
    private GameGlobal() {
    }

    /**
     * Gets sole instance of GameGlobal
     *
     * @return Returns the sole instance of GameGlobal
     */
    public static synchronized GameGlobal getInstance() {

        // Because getInstance is synchronized, two concurrent first calls still build only one
        // instance.
        if (instance == null) {
            instance = new GameGlobal();
        }
        return instance;
    }

    public void setDatabaseManager(DatabaseManager dbMgr) {
        databaseManager = dbMgr;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public void setUserManager(UserManager usrMgr) {
        userManager = usrMgr;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public void setSessionManager(SessionManager sessMgr) {
        sessionManager = sessMgr;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void setGamePack(GamePack gamePack) {
        this.gamePack = gamePack;
    }

    public Collection getGameManagers() {
        return gamePack.getManagers();
    }

    public Collection getGames() {
        return gamePack.getGames();
    }

    public GamePackController getController(String command) {
        return gamePack.getController(command);
    }

    public Collection getControllers() {
        return gamePack.getControllers();
    }

    public GamePackGame getGame(String gameId) {
        return gamePack.getGame(gameId);
    }

    /**
     * These URLs are fixed relative strings; the logout and signup variants add a state query
     * parameter to the index path.
     */
    public String getHallwayURL() {
        return "jsp/gamepack/gamehall_left.jsp";
    }

    public String getIndexURL() {
        return "index";
    }

    public String getLoggedOutURL() {
        return "index?state=logout";
    }

    public String getSignupURL() {
        return "index?state=signup";
    }

}
