// Stands in for com.mortbay.Util.Resource of the Jetty 3 utility library: a named resource
// given as a URL, a file path or a class path name.
package com.mortbay.Util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class Resource
{
    private final URL url;

    private Resource(URL url)
    {
        this.url = url;
    }

    public static Resource newResource(String name) throws IOException
    {
        try
        {
            return new Resource(new URL(name));
        }
        catch (MalformedURLException e)
        {
            File file = new File(name);
            if (file.exists())
                return new Resource(file.getCanonicalFile().toURI().toURL());
            URL url = Resource.class.getClassLoader().getResource(name.startsWith("/") ? name.substring(1) : name);
            if (url == null)
                throw new IOException("No resource " + name);
            return new Resource(url);
        }
    }

    public URL getURL()
    {
        return url;
    }

    @Override
    public String toString()
    {
        return url.toString();
    }
}
