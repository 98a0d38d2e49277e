/*
 * Console counterpart of the home-directory panel: it prompts repeatedly for a directory until one
 * holds server/default/deploy as a directory, with a foglight.sar file in it whose reported
 * product version has major number 5. It then records that directory's canonical path as the
 * installer's install directory. setup must run first, because it fetches the console service and
 * loads the resource bundle that every prompt and message uses. The version is read by loading a
 * class out of the archive and calling a static method on it, and each failed check prints a
 * message before the prompt repeats.
 */
package com.raldaro.installanywhere;

import com.obnero.installanywhere.ResourceManager;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class SelectFoglight5HomeDirectoryConsole extends CustomCodeConsoleAction
{

    /**
     * Both are null until setup runs; getTitle and executeConsoleAction depend on them.
     */
    private ConsoleUtils cu;
    private ResourceManager rm;

    public SelectFoglight5HomeDirectoryConsole()
    {
    }

    public boolean setup()
    {
        Class consoleUtilsType;
        // The Class object is resolved once and cached in a static field shared by all instances.
        if(consoleUtilsClass == null)
        {
            consoleUtilsType = consoleUtilsClass = classForName("com.zerog.ia.api.pub.ConsoleUtils");
        } else
        {
            consoleUtilsType = consoleUtilsClass;
        }
        cu = (ConsoleUtils)consoleProxy.getService(consoleUtilsType);
        rm = ResourceManager.getInstance();
        rm.loadResourceBundle("com.raldaro.installanywhere.resources.InstallerResources");
        return true;
    }

    public String getTitle()
    {
        return rm.getString("foglighthomedirectory.title");
    }

    /**
     * Loops until a directory passes all checks; bad input never ends the loop, only an exception
     * from the prompt call does.
     */
    public void executeConsoleAction()
        throws PreviousRequestException
    {
        boolean done = false;
        while(done == false) 
        {
            String answer = cu.promptAndGetValue(rm.getString("foglighthomedirectory.label.console"), true);
            boolean valid = verifySelectedDir(answer);
            // A missing path and an existing plain file both land here with the same message.
            if(!valid)
            {
                cu.wprintln(rm.getString("error.exception.isfile"));
                cu.wprintln("\n");
            } else
            if(valid && verifyFoglightHome(answer) && verifyFoglightServer(answer))
            {
                // When the version check fails it has already printed its own message, so this
                // branch just lets the loop prompt again.
                if(verifyFoglightVersion(answer))
                {
                    Class installerResourcesType;
                    if(installerResourcesClass == null)
                    {
                        installerResourcesType = installerResourcesClass = classForName("com.zerog.ia.api.pub.InstallerResources");
                    } else
                    {
                        installerResourcesType = installerResourcesClass;
                    }
                    InstallerResources installerResources = (InstallerResources)consoleProxy.getService(installerResourcesType);
                    File file = new File(answer);
                    String canonicalDir;
                    // Canonicalization resolves relative parts and links; if it throws, the
                    // absolute path is stored instead.
                    try
                    {
                        canonicalDir = file.getCanonicalPath();
                    }
                    catch(IOException e)
                    {
                        canonicalDir = file.getAbsolutePath();
                    }
                    installerResources.setInstallDirectory(canonicalDir);
                    done = true;
                }
            } else
            {
                cu.wprintln(rm.getString("foglighthomedirectory.exception.invalidFGLHOME.text"));
                cu.wprintln("\n");
            }
        }
    }

    private boolean verifySelectedDir(String selectedDir)
    {
        boolean valid = false;
        // An empty answer names no existing file, so it fails here.
        File file = new File(selectedDir);
        if(file.exists() && file.isDirectory())
            valid = true;
        return valid;
    }

    private boolean verifyFoglightHome(String selectedDir)
    {
        boolean valid = false;
        // For an answer /opt/fgl on Unix this tests /opt/fgl/server/default/deploy.
        File file = new File(selectedDir + File.separator + "server" + File.separator + "default" + File.separator + "deploy");
        if(file.exists() && file.isDirectory())
            valid = true;
        return valid;
    }

    private boolean verifyFoglightServer(String selectedDir)
    {
        boolean valid = false;
        File file = new File(selectedDir + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "foglight.sar");
        if(file.exists() && file.isFile())
            valid = true;
        return valid;
    }

    /**
     * Derives validity from the version string. It loads the ServerVersion class from foglight.sar
     * through a fresh URLClassLoader, invokes its no-argument static getProductVersion, and closes
     * the loader in finally whether or not loading succeeded. Each listed reflective exception is
     * only logged, which leaves version null and leads to the generic invalid-home message.
     */
    private boolean verifyFoglightVersion(String selectedDir)
    {
        String version = null;
        boolean valid = false;
        File targetSAR = new File(selectedDir + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "foglight.sar");
        if(targetSAR.exists())
        {
            String classname = "com.raldaro.nitro.util.ServerVersion";
            File targetFile = new File(targetSAR.getAbsolutePath());
            try
            {
                if(targetFile.exists())
                {
                    URL urls[] = new URL[1];
                    urls[0] = targetFile.toURL();
                    URLClassLoader loader = new URLClassLoader(urls);
                    try
                    {
                        Class versionClass = loader.loadClass(classname);
                        System.out.println("Constuctor found for class:" + classname);
                        java.lang.reflect.Method method = versionClass.getMethod("getProductVersion", (java.lang.Class[])null);
                        // A null receiver works because getProductVersion is called as a static
                        // method; an instance method would throw NullPointerException here.
                        version = (String)method.invoke(null, ((Object []) (null)));
                        System.out.println("Got version:" + version);
                    }
                    finally
                    {
                        try
                        {
                            loader.close();
                        }
                        catch(IOException exe)
                        {
                            System.out.println("Failed to close foglight.sar:" + exe.toString());
                        }
                    }
                }
            }
            catch(MalformedURLException exe)
            {
                System.out.println("Failed to find foglight.sar");
            }
            catch(ClassNotFoundException exe)
            {
                System.out.println("Class was not found:" + classname);
            }
            catch(IllegalAccessException exe)
            {
                System.out.println("Illegal access exception:" + exe.toString());
            }
            catch(InvocationTargetException exe)
            {
                System.out.println("Invocation target exception:" + exe.toString());
            }
            catch(NoSuchMethodException exe)
            {
                System.out.println("No such method exception:getProductVersion");
            }
        } else
        {
            System.out.println("Foglight 5 Server is not installed at this directory/location");
        }
        if(version != null)
        {
            version = version.trim();
            // Worked example: "5.6.10" has its first dot at 1, giving major "5"; the minor starts
            // at 2, the next dot is at 3, so minor is "6". For "6" with no dot, major is "6", and
            // because the minor start is clamped to the length, minor is empty.
            int startIndex = version.indexOf('.');
            if(startIndex < 0)
                startIndex = version.length();
            String majorVersion = version.substring(0, startIndex);
            int startMinorVersionIndex = Math.min(startIndex + 1, version.length());
            int endMinorVersionIndex = version.indexOf('.', startMinorVersionIndex);
            if(endMinorVersionIndex < 0)
                endMinorVersionIndex = version.length();
            String minorVersion = version.substring(startMinorVersionIndex, endMinorVersionIndex);
            // Only an exact "5" passes, so "05" or "5a" fail; surrounding spaces were trimmed
            // above.
            if(majorVersion.equals("5"))
            {
                valid = true;
            } else
            {
                cu.wprintln(rm.getStringFormatted("foglighthomedirectory.exception.invalidFoglightVersion.text", version));
                cu.wprintln("\n");
            }
        } else
        {
            cu.wprintln(rm.getString("foglighthomedirectory.exception.invalidFGLHOME.text"));
            cu.wprintln("\n");
        }
        return valid;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * cached lookups need no try block.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class consoleUtilsClass;
    static Class installerResourcesClass;
}
