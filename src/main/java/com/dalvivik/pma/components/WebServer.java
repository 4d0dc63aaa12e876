/*
 * Jetty HttpServer that is either built in code for a given port or configured from an XML
 * document, and started in either case by the constructor.
 */
package com.dalvivik.pma.components;

import com.mortbay.HTTP.HandlerContext;
import com.mortbay.HTTP.HttpServer;
import com.mortbay.HTTP.SocketListener;
import com.mortbay.Util.Code;
import com.mortbay.Util.Resource;
import com.mortbay.Util.XmlConfiguration;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.xml.sax.SAXException;

public class WebServer extends HttpServer {

	public WebServer(int port) throws IOException {

		// Handles requests with 5 to 25 threads and lets idle threads go after 50000 ms.
		SocketListener listener = new SocketListener();
		listener.setPort(port);
		listener.setMinThreads(5);
		listener.setMaxThreads(25);
		listener.setMaxIdleTimeMs(50000);
		addListener(listener);
		
		// The root web application is served from webapps/ptrtools under the JVM's working
		// directory.
		addWebApplication(null,"/",System.getProperty("user.dir")+"/webapps/ptrtools/");
		
		// Add handlers
		getContext(null, "/handler/*");

		// Add servlets
		HandlerContext echos = getContext(null, "/servlet/*");
		echos.setClassPath(System.getProperty("user.dir")+"/webapps/ptrtools/WEB-INF/classes/");
		// Serves the program's servlets, each by its class name, loaded from the classes directory set above.
		String[] servlets = { "PpmLoginServlet", "PpmMainServlet", "PpmPasswordServlet", "PpmPrinterListServlet",
			"PpmCfgPrtServlet", "PpmOpPanelServlet", "PpmSpeedKeysServlet", "PpmODVQualityWizardServlet", "ODVQualityWizardServlet" };
		// Each name is added to the /servlet context under the path "/com.dalvivik.pma.servlet."
		// plus the name, mapped to the class of the same full name.
		for (int i = 0; i < servlets.length; i++)
			echos.addServlet(servlets[i], "/com.dalvivik.pma.servlet." + servlets[i], "com.dalvivik.pma.servlet." + servlets[i]);

		// Called last, so all listeners and contexts are registered before serving begins.
		start();
	}

	public WebServer(String configuration) throws IOException {
		this(Resource.newResource(configuration).getURL());
	}

	public WebServer(Resource configuration) throws IOException {
		this(configuration.getURL());
	}

	/**
	 * The String and Resource constructors resolve to this one. The XML configuration is applied
	 * to this server. Each of the four reflection or parsing failures is logged and rethrown as an
	 * IOException, and start runs only if configuration succeeded.
	 */
	public WebServer(URL configuration) throws IOException {
		try {
			(new XmlConfiguration(configuration)).configure(this);
		} 
		catch (SAXException e) {
			Code.warning(e);
			throw new IOException("Jetty configuration problem: " + e);
		} 
		catch (NoSuchMethodException e) {
			Code.warning(e);
			throw new IOException("Jetty configuration problem: " + e);
		} 
		catch (InvocationTargetException e) {
			Code.warning(e);
			throw new IOException("Jetty configuration problem: " + e);
		} 
		catch (ClassNotFoundException e) {
			Code.warning(e);
			throw new IOException("Jetty configuration problem: " + e);
		}
		start();
	}
}
