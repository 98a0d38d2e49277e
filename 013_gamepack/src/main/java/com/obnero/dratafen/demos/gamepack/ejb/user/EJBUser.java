/*
 * Remote view of a stored user record whose id, name, password and points can each be read and
 * written over RMI.
 */
package com.obnero.dratafen.demos.gamepack.ejb.user;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** Interface that represents an EJB */
public interface EJBUser extends EJBObject
{
    public String getId()
            throws RemoteException;
    public String getName()
            throws RemoteException;
    public String getPassword()
            throws RemoteException;
    public int getPoints()
            throws RemoteException;

    public void setId(String id)
            throws RemoteException;
    public void setName(String name)
            throws RemoteException;
    public void setPassword(String password)
            throws RemoteException;
    public void setPoints(int points)
            throws RemoteException;

    /**
     * Adds the given amount to the current points instead of replacing them; EJBUserBean's version
     * always returns true.
     */
    public boolean addPoints(int points)
            throws RemoteException;
}
