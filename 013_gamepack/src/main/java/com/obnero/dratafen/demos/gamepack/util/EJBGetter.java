package com.obnero.dratafen.demos.gamepack.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks up EJB homes in the JNDI context that the container provides.
 */
public class EJBGetter {

    /**
     * Looks up the home bound at the given JNDI name and checks that it is of the given home
     * interface.
     *
     * @param jndiName the JNDI name of the home
     * @param homeClassName the class name of the home interface
     * @return the home object
     * @exception NamingException when the name is not bound, or is bound to something that is not
     *            of the home interface
     */
    public static Object getEJBHome(String jndiName, String homeClassName) throws NamingException {
        InitialContext ctx = new InitialContext();
        Object home;
        try {
            home = ctx.lookup(jndiName);
        }
        finally {
            ctx.close();
        }
        try {
            return Class.forName(homeClassName).cast(home);
        }
        catch (ClassNotFoundException e) {
            throw new NamingException(homeClassName + " not found.");
        }
        catch (ClassCastException e) {
            throw new NamingException(jndiName + " is not a " + homeClassName);
        }
    }
}
