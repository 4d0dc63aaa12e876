// Stands in for the dynamic servlets of the Jetty 3 HTTP server (HandlerContext.setServingDynamicServlets):
// /<mapping>/<class name>[/...] loads that servlet class from the context's class loader, once, and
// serves the request with it.
package com.mortbay.HTTP;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.GenericServlet;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletInvoker extends GenericServlet
{
    private final Map<String, Servlet> servlets = new HashMap<>();

    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException
    {
        String path = ((HttpServletRequest) req).getPathInfo();
        String name = path == null ? "" : path.substring(1);
        if (name.indexOf('/') >= 0)
            name = name.substring(0, name.indexOf('/'));
        Servlet servlet = servlet(name);
        if (servlet == null)
            ((HttpServletResponse) res).sendError(HttpServletResponse.SC_NOT_FOUND);
        else
            servlet.service(req, res);
    }

    private synchronized Servlet servlet(String className) throws ServletException
    {
        Servlet servlet = servlets.get(className);
        if (servlet == null && className.length() > 0)
        {
            Class<?> c;
            try
            {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                c = Class.forName(className, true, loader != null ? loader : getClass().getClassLoader());
            }
            catch (ClassNotFoundException e)
            {
                return null;
            }
            if (!Servlet.class.isAssignableFrom(c))
                return null;
            try
            {
                servlet = (Servlet) c.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                throw new ServletException("Cannot create " + className, e);
            }
            servlet.init(config(className));
            servlets.put(className, servlet);
        }
        return servlet;
    }

    private ServletConfig config(final String name)
    {
        return new ServletConfig()
        {
            public String getServletName()
            {
                return name;
            }

            public ServletContext getServletContext()
            {
                return ServletInvoker.this.getServletContext();
            }

            public String getInitParameter(String p)
            {
                return ServletInvoker.this.getInitParameter(p);
            }

            public Enumeration<String> getInitParameterNames()
            {
                return ServletInvoker.this.getInitParameterNames();
            }
        };
    }

    @Override
    public synchronized void destroy()
    {
        for (Servlet s : servlets.values())
            s.destroy();
        servlets.clear();
    }
}
