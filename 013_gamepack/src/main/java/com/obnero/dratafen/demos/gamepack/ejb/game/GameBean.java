package com.obnero.dratafen.demos.gamepack.ejb.game;

import com.obnero.dratafen.demos.gamepack.framework.GameModel;
import com.obnero.dratafen.demos.gamepack.framework.GameMove;
import com.obnero.dratafen.demos.gamepack.framework.GameSnapshot;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * A class representing an EJB that implements some simple games
 * and uses an existing Model class to do the logic
 *
 */
public class GameBean implements SessionBean
{
    /**
     * All bean logging goes through this log4j category, named after this class.
     */
    private static final Category log =
        Category.getInstance (GameBean.class.getName ());

    private static final String ERR_MODEL_NOT_INITIALIZED = "GameModel is not initialized.";

    /**
     * Stays null until init succeeds. Every game method checks it first through doInitCheck.
     */
    private GameModel _model = null;

    /**
     * Creates a game by model
     *
     * @param modelType a model's type which is a class name
     * @param initParams a Map of parameter values to initialize the model
     *
     * @exception RemoteException means the game model can not be
     * instantiated by the given type.
     */
    public void init (String modelType, Map initParams)
        throws RemoteException
    {
        log.info ("GameBean is creating : " + modelType);
        //  Instantiate the game model
        try {
            // Only type names ending in MatchGameModel or MineSweeperModel are accepted. Any other
            // name fails here with ClassNotFoundException.
            _model = GameModel.newInstance_StaticBinding (modelType, initParams);
        }
        catch (Exception e) {
            // Any creation failure reaches the client as a RemoteException that carries the
            // original cause. A failed init leaves _model holding its previous value.
            throw new RemoteException ("Failed creating : " + modelType, e);
        }

    }

    /**
     * Calls made before a successful init get this RemoteException rather than a
     * NullPointerException.
     */
    private void doInitCheck ()
        throws RemoteException
    {
        if (_model == null) {
            throw new RemoteException (ERR_MODEL_NOT_INITIALIZED);
        }
    }

    public boolean isGameOver()
        throws RemoteException
    {
        doInitCheck ();
        return _model.isGameOver ();
    }

    /**
     * Plays the game
     *
     * @param move a general instance of GameMove
     * @exception RemoteException
     */
    public void play (GameMove move)
        throws RemoteException
    {
        doInitCheck ();
        _model.play (move);
    }

    /**
     * Returns a general snapshot of the game
     *
     * @param None
     * @return GameSnapshot a snapshot object
     * @exception RemoteException
     */
    public GameSnapshot getSnapshot()
        throws RemoteException
    {
        doInitCheck ();
        return _model.getSnapshot ();
    }

    /** A constructor for the game object */
    public GameBean() {
    }

    /* EJB interface implementation */
    public void ejbCreate () {

    }

    public void ejbRemove () {

    }

    public void ejbActivate () {

    }

    public void ejbPassivate () {

    }

    public void setSessionContext(SessionContext sc) {

    }

}
