// Stands in for com.mortbay.HTTP.HandlerContext of the Jetty 3 HTTP server: one context path of
// the server, handed on to a Jetty 9.4 ServletContextHandler.
package com.mortbay.HTTP;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlet.ServletMapping;

public class HandlerContext
{
    final ServletContextHandler handler;

    HandlerContext(String contextPathSpec)
    {
        handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.setContextPath(contextPath(contextPathSpec));
    }

    /** "/servlet/*" and "/servlet/" name the context path "/servlet". */
    static String contextPath(String spec)
    {
        String path = spec;
        if (path.endsWith("/*"))
            path = path.substring(0, path.length() - 2);
        while (path.length() > 1 && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        return path.length() == 0 ? "/" : path;
    }

    public String getContextPath()
    {
        return handler.getContextPath();
    }

    /** Directories and jars (separated by ',' or ';') that the context loads its classes from. */
    public void setClassPath(String classPath) throws IOException
    {
        List<URL> urls = new ArrayList<>();
        StringTokenizer tok = new StringTokenizer(classPath, ",;");
        while (tok.hasMoreTokens())
            urls.add(new File(tok.nextToken().trim()).toURI().toURL());
        handler.setClassLoader(new URLClassLoader(urls.toArray(new URL[0]), getClass().getClassLoader()));
    }

    /** Serves servlets named by class in the path: /context/com.example.MyServlet. */
    public void setServingDynamicServlets(boolean serve)
    {
        if (serve)
            handler.addServlet(new ServletHolder("invoker", ServletInvoker.class), "/*");
    }

    /** Registers a servlet by name and class, as a web.xml servlet element does. */
    public void addServlet(String name, String className)
    {
        ServletHolder holder = new ServletHolder();
        holder.setName(name);
        holder.setClassName(className);
        handler.getServletHandler().addServlet(holder);
    }

    /** Serves a servlet of the class, under the name, at the path spec of the context. */
    public void addServlet(String name, String pathSpec, String className)
    {
        addServlet(name, className);
        addServletMapping(name, pathSpec);
    }

    /** Maps a path to a servlet registered by name, as a web.xml servlet-mapping does. */
    public void addServletMapping(String name, String pathSpec)
    {
        ServletMapping mapping = new ServletMapping();
        mapping.setServletName(name);
        mapping.setPathSpec(pathSpec);
        handler.getServletHandler().addServletMapping(mapping);
    }
}
