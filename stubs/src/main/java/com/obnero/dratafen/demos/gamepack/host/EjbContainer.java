/*
 * Stand-in for the EJB container that the gamepack's EJB modes need (no EJB container can be had
 * here). It binds the three homes that the gamepack looks up, game/EJBUser, game/EJBGame and
 * game/EJBGameHandler, in the JVM's JNDI context and serves their calls inside the VM from bean
 * instances: a new GameBean or GameHandlerBean for each create(), and EJBUser entities kept in a
 * map by id for as long as the VM runs. Arguments and results are passed by reference, not
 * marshalled.
 */
package com.obnero.dratafen.demos.gamepack.host;

import com.obnero.dratafen.demos.gamepack.ejb.game.GameBean;
import com.obnero.dratafen.demos.gamepack.ejb.game.GameHandlerBean;
import com.obnero.dratafen.demos.gamepack.ejb.game.GameHandlerHome;
import com.obnero.dratafen.demos.gamepack.ejb.game.GameHome;
import com.obnero.dratafen.demos.gamepack.ejb.user.EJBUser;
import com.obnero.dratafen.demos.gamepack.ejb.user.EJBUserBean;
import com.obnero.dratafen.demos.gamepack.ejb.user.EJBUserHome;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBObject;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.SessionBean;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;

public class EjbContainer {

    /** EJBUser entities by id, as their remote objects */
    private static final Map users = new LinkedHashMap();

    private EjbContainer() {
    }

    /** Binds the three homes in the given context. */
    public static void bindHomes(Context context) throws NamingException {
        try {
            context.createSubcontext("game");
        } catch (NameAlreadyBoundException e) {
            // bound by an earlier start in this VM
        }
        context.rebind("game/EJBUser", newProxy(EJBUserHome.class, new UserHome()));
        context.rebind("game/EJBGame", newProxy(GameHome.class, new SessionHome(GameBean.class)));
        context.rebind("game/EJBGameHandler", newProxy(GameHandlerHome.class, new SessionHome(GameHandlerBean.class)));
    }

    private static Object newProxy(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, handler);
    }

    /**
     * Calls the bean method of that name and parameter types. An exception the bean throws goes to
     * the client as it is, except a runtime one, which reaches it as a RemoteException.
     */
    private static Object call(Object bean, String name, Class[] types, Object[] args) throws Throwable {
        try {
            return bean.getClass().getMethod(name, types).invoke(bean, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException || cause instanceof Error) {
                throw new RemoteException(cause.toString(), cause);
            }
            throw cause;
        }
    }

    /** equals, hashCode and toString of a home or remote object go by identity. */
    private static Object objectMethod(Object proxy, Method m, Object[] args) {
        if (m.getName().equals("equals")) {
            return Boolean.valueOf(proxy == args[0]);
        } else if (m.getName().equals("hashCode")) {
            return Integer.valueOf(System.identityHashCode(proxy));
        }
        return proxy.getClass().getInterfaces()[0].getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
    }

    /** The home of a stateful session bean: each create makes a bean behind a new remote object. */
    private static class SessionHome implements InvocationHandler {
        private final Class beanClass;

        SessionHome(Class beanClass) {
            this.beanClass = beanClass;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            if (m.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, m, args);
            } else if (!m.getName().equals("create")) {
                throw new RemoteException(m.getName() + " is not supported here");
            }
            SessionBean bean = (SessionBean) beanClass.getDeclaredConstructor().newInstance();
            bean.setSessionContext(null);
            call(bean, "ejbCreate", m.getParameterTypes(), args);
            return newProxy(m.getReturnType(), new BeanObject(proxy, bean, null));
        }
    }

    /** The home of the EJBUser entities: create, findByPrimaryKey and findAll over the map. */
    private static class UserHome implements InvocationHandler {
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            String name = m.getName();
            if (m.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, m, args);
            } else if (name.equals("create")) {
                UserBean bean = new UserBean();
                bean.setEntityContext(null);
                call(bean, "ejbCreate", m.getParameterTypes(), args);
                EJBUser user = (EJBUser) newProxy(EJBUser.class, new BeanObject(proxy, bean, bean.getId()));
                synchronized (users) {
                    if (users.containsKey(bean.getId())) {
                        throw new DuplicateKeyException(bean.getId() + " already exists");
                    }
                    users.put(bean.getId(), user);
                }
                call(bean, "ejbPostCreate", m.getParameterTypes(), args);
                return user;
            } else if (name.equals("findByPrimaryKey")) {
                synchronized (users) {
                    if (!users.containsKey(args[0])) {
                        throw new ObjectNotFoundException(args[0] + " not found");
                    }
                    return users.get(args[0]);
                }
            } else if (name.equals("findAll")) {
                synchronized (users) {
                    return new ArrayList(users.values());
                }
            }
            throw new RemoteException(name + " is not supported here");
        }
    }

    /**
     * A remote object: the EJBObject calls are answered here, the others go to the bean. Removing
     * an entity drops it from the map.
     */
    private static class BeanObject implements InvocationHandler {
        private final Object home;
        private final Object bean;
        private final Object key;

        BeanObject(Object home, Object bean, Object key) {
            this.home = home;
            this.bean = bean;
            this.key = key;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            String name = m.getName();
            if (m.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, m, args);
            } else if (m.getDeclaringClass() != EJBObject.class) {
                return call(bean, name, m.getParameterTypes(), args);
            } else if (name.equals("remove")) {
                call(bean, "ejbRemove", new Class[0], null);
                if (key != null) {
                    synchronized (users) {
                        users.remove(key);
                    }
                }
                return null;
            } else if (name.equals("getPrimaryKey")) {
                return key;
            } else if (name.equals("getEJBHome")) {
                return home;
            } else if (name.equals("isIdentical")) {
                return Boolean.valueOf(proxy == args[0]);
            }
            throw new RemoteException(name + " is not supported here");
        }
    }

    /** The EJBUser bean with its container-managed fields, as a container would generate it. */
    public static class UserBean extends EJBUserBean {
        private String id;
        private String name;
        private String password;
        private int points;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }
    }
}
