/*
 * Entity bean for a user whose id, name, password and points are abstract accessors the container
 * implements for persistence. The two ejbCreate methods fill those fields, and addPoints changes
 * points by reading and then writing them.
 */
package com.obnero.dratafen.demos.gamepack.ejb.user;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/** An implementation of an EJB */
public abstract class EJBUserBean implements EntityBean
{
    /**
     * Held between setEntityContext and unsetEntityContext; nothing else in this class reads it.
     */
    private EntityContext ctx;

    public abstract String getId();
    public abstract void setId(String id);

    public abstract String getName();
    public abstract void setName(String name);

    public abstract String getPassword();
    public abstract void setPassword(String password);

    public abstract int getPoints();
    public abstract void setPoints(int points);

    public void setEntityContext(EntityContext ctx)
    {
        this.ctx = ctx;
    }

    public void unsetEntityContext()
    {
        ctx = null;
    }

    public String ejbCreate(String id)
            throws CreateException
    {
        setId(id);
        // Returns null as the key, as a container-managed entity does, so the container takes the
        // primary key from the id set above.
        return null;
    }

    public String ejbCreate(String id, String password, String name, int points)
            throws CreateException
    {
        setId(id);
        setName(name);
        setPassword(password);
        setPoints(points);
        return null;
    }

    public void ejbPostCreate(String id)
    {}

    public void ejbPostCreate(String id, String password, String name, int points)
    {}

    public void ejbActivate()
    {}

    public void ejbPassivate()
    {}

    public void ejbLoad()
    {}

    public void ejbStore()
    {}

    public void ejbRemove()
        throws RemoveException
    {}

    /**
     * Reads and then writes the stored total; for example, 10 plus 5 stores 15. A negative amount
     * lowers it, int overflow wraps, and the result is always true.
     */
    public boolean addPoints(int points) {
        int pt = getPoints();
        setPoints(pt + points);
        return true;
    }
}
