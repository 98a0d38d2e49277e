/*
 * Home interface for user entities: create one with an id alone or with all four fields, look up
 * one user by id, or get every user through findAll.
 */
package com.obnero.dratafen.demos.gamepack.ejb.user;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/** 
 * Interface that represents a home accessible to the client through JNDI.
 */
public interface EJBUserHome extends EJBHome
{
    EJBUser create(String id) throws RemoteException, CreateException;

    EJBUser create(String id, String password, String name, int points) 
            throws RemoteException, CreateException;

    EJBUser findByPrimaryKey(String id) 
            throws RemoteException, FinderException;

    /**
     * Returns a raw Collection, so callers must cast each element to EJBUser themselves.
     */
    Collection findAll()
            throws RemoteException, FinderException;
}
