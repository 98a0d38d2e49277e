/*
 * Home interface through which a remote client creates a GameRemote session object for one game.
 */
package com.obnero.dratafen.demos.gamepack.ejb.game;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface GameHome extends EJBHome {
  GameRemote create() throws RemoteException, CreateException;
}
