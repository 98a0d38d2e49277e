/*
 * Configures log4j during servlet start-up from a properties resource inside the web application,
 * whose path is read from the init parameter log4j-init-file.
 */
package com.obnero.dratafen.demos.gamepack.framework.servlet;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * Configures log4j from the properties file named by the "log4j-init-file" init parameter.
 */
public class Log4jInitServlet extends HttpServlet
{

    /* (non-Javadoc)
     * @see javax.servlet.GenericServlet#init()
     */
    public void init() throws ServletException
    {
        super.init();
        try
        {
            String log4jInitFile = getInitParameter("log4j-init-file");

            // ServletContext.getResource requires a path starting with "/", and otherwise throws
            // MalformedURLException, which the catch below rethrows as a ServletException carrying
            // only the message.
            URL log4jPropertiesFile = getServletContext().getResource(log4jInitFile);

            PropertyConfigurator.configure(log4jPropertiesFile);
        }
        catch (MalformedURLException mURLEx)
        {
            throw new ServletException(mURLEx.getMessage());
        }
    }

    /* (non-Javadoc)
     * @see javax.servlet.Servlet#getServletName()
     */
    public String getServletName()
    {
        // Replaces the container-supplied servlet name with a fixed description.
        return "Log4jInitServlet Servlet that initializes log4j";
    }

    private static final Category log = Category.getInstance(Log4jInitServlet.class.getName());

}
