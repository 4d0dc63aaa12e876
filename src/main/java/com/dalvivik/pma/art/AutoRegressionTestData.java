/*
 * Reads an XML test description and turns it into an ordered list of job lines for automated
 * regression runs. init must run first to build the parser, and read then parses a file or stream
 * into doc, which the query methods use. getEmulations fills the emulations map that getJobSet
 * filters by the caller's selection, so it must be called before getJobSet. File names in print
 * steps have the default Unix dvt root replaced by dvtDir, may fall back to a copy in the working
 * directory, and .ran files are expanded into the files they list.
 */
package com.dalvivik.pma.art;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AutoRegressionTestData
{
  /**
   * Standard JAXP property names and value used to select W3C XML Schema on the parser factory.
   */
  static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
  static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
  static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

  private DocumentBuilder builder;
  private Document doc;

  /**
   * Filled by getEmulations with emulation nodes keyed by name, in document order; getJobNodes
   * reads it.
   */
  private LinkedHashMap emulations;
  /**
   * Rebuilt on every getModels or getLanguages call; a TreeMap keeps names sorted, and a repeated
   * name keeps the last node found.
   */
  private TreeMap models;
  private TreeMap languages;

  // ***********************************************************************************************************
  // Update here when switching between unix and windows
  public String DEFAULT_DVT_DIR_UNIX = "/rel/dvt";
  public String DEFAULT_DVT_DIR_MSWIN = "C:/dvt";
  // ***********************************************************************************************************

  public String DEFAULT_AUTOREGR_DIR = "cast/ptb/autoregr";

  /**
   * Prefix that replaces DEFAULT_DVT_DIR_UNIX in referenced file names; changed through setDvtDir.
   */
  String dvtDir = DEFAULT_DVT_DIR_UNIX;

  /**
   * Builds a namespace-aware, non-validating parser that loads no external entities or DTDs. If
   * configuration fails, the stack trace is printed and builder is not set.
   */
  public void init()
    throws SAXException
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setValidating(false);
      factory.setNamespaceAware(true);
      factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
      // Do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      builder = factory.newDocumentBuilder();
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Clears doc, then parses the named file into it. On any parse or I/O failure it returns false
   * and leaves doc null, so getModels and getLanguages then return empty maps.
   */
  public boolean read(String xmlFile)
  {
    doc = null;

    try
    {
      doc = builder.parse(xmlFile);

    }
    catch (SAXException e)
    {
      e.printStackTrace();
      return false;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * Same as the file version, but parses from a stream.
   */
  public boolean read(InputStream in)
  {
    doc = null;

    try
    {
      doc = builder.parse(in);
    }
    catch (SAXException e)
    {
      e.printStackTrace();
      return false;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Collects every type element whose parent is a model element, keyed by its name attribute. An
   * element without a name is skipped by catching the NullPointerException.
   */
  public Map getModels()
  {
    models = new TreeMap();
    // Get ALL of the models
    if (doc != null)
    {
      NodeList nodes = doc.getElementsByTagName("type");
      if (nodes != null)
      {
        for (int i = 0; i < nodes.getLength(); i++)
        {
          Node node = nodes.item(i);
          if (node.getParentNode().getNodeName().equals("model"))
          {
            try
            {
              String name = node.getAttributes().getNamedItem("name").getNodeValue();
              models.put(name, node);
            }
            catch (NullPointerException npe)
            {
            }
          }
        }
      }
    }
    return models;
  }

  /**
   * Collects every language element in the document whatever its parent, so a language name used
   * under several models maps to the last one found.
   */
  public Map getLanguages()
  {
    languages = new TreeMap();
    // Get ALL of the languages
    if (doc != null)
    {
      NodeList nodes = doc.getElementsByTagName("language");
      if (nodes != null)
      {
        for (int i = 0; i < nodes.getLength(); i++)
        {
          Node node = nodes.item(i);
          try
          {
            String name = node.getAttributes().getNamedItem("name").getNodeValue();
            languages.put(name, node);
          }
          catch (NullPointerException npe)
          {
          }
        }
      }
    }
    return languages;
  }

  /**
   * Looks up the model's type node and scans its siblings, the model's children, for language
   * elements with the given name. It adds their emulation children in document order. For example,
   * model A holding language L with emulations e1 and e2 yields {e1, e2}.
   */
  public Map getEmulations(String model, String language)
  {
    emulations = new LinkedHashMap();
    Map modelMap = getModels();

    NodeList modelList = ((Node) (modelMap.get(model))).getParentNode().getChildNodes();
    for (int i = 0; i < modelList.getLength(); i++)
    {
      Node node = modelList.item(i);
      if (node.getNodeName().equals("language"))
      {
        String langName = null;
        try
        {
          langName = node.getAttributes().getNamedItem("name").getNodeValue();
        }
        catch (NullPointerException npe)
        {
        }
        if ((langName != null) && langName.equals(language))
        {
          NodeList languageList = node.getChildNodes();
          for (int j = 0; j < languageList.getLength(); j++)
          {
            node = languageList.item(j);
            if (node.getNodeName().equals("emulation"))
            {

              String name = node.getAttributes().getNamedItem("name").getNodeValue();

              if (name != null)
                emulations.put(name, node);
            }
          }
        }
      }
    }
    return emulations;
  }

  /**
   * Returns emulation nodes whose names appear in selectedEmulations, in the emulations map's
   * order rather than the selection's. A name listed twice in the selection adds its node twice.
   */
  private Collection getJobNodes(Vector selectedEmulations)
  {
    Vector nodes = new Vector();
    for (Object em : emulations.keySet())
    {
      for (Object tgt : selectedEmulations)
      {
        String emstr = (String) em;
        String tgtstr = (String) tgt;
        if (emstr.equals(tgtstr))
          nodes.add(emulations.get(em));
      }
    }
    return nodes;
  }

  /**
   * Builds the job script in three parts. First come the steps of the first setup element under a
   * "# Setup" marker. Then each selected emulation's steps follow, each under "# Emulation". Last
   * come the steps of the first teardown element under "# Teardown".
   */
  public Collection getJobSet(Vector selectedEmulations)
  {
    Vector jobset = new Vector();

    // Get ALL of the jobsets

    NodeList nodes = doc.getElementsByTagName("setup");
    if (nodes.getLength() > 0)
    {
      jobset.add(new String("# Setup"));
      addJobSteps(jobset, nodes.item(0));
    }

    for (Object ob : getJobNodes(selectedEmulations))
    {
      jobset.add(new String("# Emulation"));
      addJobSteps(jobset, (Node) ob);
    }

    nodes = doc.getElementsByTagName("teardown");
    if (nodes.getLength() > 0)
    {
      jobset.add(new String("# Teardown"));
      addJobSteps(jobset, nodes.item(0));
    }

    return jobset;
  }

  private void addJobSteps(Vector vec, Node node)
  {
    NodeList nodes = node.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node child = nodes.item(i);
      String name = child.getNodeName();
      if (name.equals("print"))
      {
        boolean do_end_job = getAttribute(child, "end_job") != null;
        for (Object o : getFiles(getAttribute(child, "file")))
        {
          String str = (String) o;
          // Lines from getFiles that start with # (markers and "Cannot find" notes) are passed
          // through unchanged and never get an end_job.
          if (Pattern.compile("^\\s*#").matcher(str).find())
            vec.add(new String(str));
          else
          {
            vec.add(name + " " + str);
            if (do_end_job)
              vec.add("end_job");
          }
        }

      }
      else if (name.equals("sleep"))
      {
        String str = getAttribute(child, "delay");
        vec.add(name + " " + str);
      }
      else if (name.equals("reboot"))
      {
        vec.add(name);
      }
      else if (name.equals("end_job"))
      {
        vec.add(name);
      }
    }
  }

  /**
   * Returns null when the node has no attributes or lacks the named one, by catching the resulting
   * NullPointerException.
   */
  private String getAttribute(Node node, String tag)
  {
    String val = null;
    try
    {
      NamedNodeMap map = node.getAttributes();
      Node subnode = map.getNamedItem(tag);
      val = subnode.getNodeValue();
      return val;
    }
    catch (NullPointerException npe)
    {
      return null;
    }
  }

  /**
   * True when the os.name system property starts with "Windows".
   */
  public boolean isWindows()
  {
    return System.getProperty("os.name").startsWith("Windows");
  }

  public void setDvtDir(String str)
  {
    dvtDir = str;
  }

  /**
   * Replaces a leading DEFAULT_DVT_DIR_UNIX with dvtDir. For example, with dvtDir set to C:/dvt,
   * /rel/dvt/cast/x.prn becomes C:/dvt/cast/x.prn; other names are unchanged.
   */
  private String getAbsFilename(String filename)
  {
    // Substitute our dvt dir for the default
    Pattern p = Pattern.compile("^" + DEFAULT_DVT_DIR_UNIX);
    filename = p.matcher(filename).replaceFirst(dvtDir);
    return filename;
  }

  private String getFullFilename(String filename)
  {
    // Substitute dvt dir
    filename = getAbsFilename(filename);

    // Are we being run locally where the dvt dir
    // has been flattened into a single directory?

    // If the dvt file name cannot be found,
    // then copy the name only, and see if it
    // can be found (where it was installed)

    int lastSlash = filename.lastIndexOf('/');
    // If the bare name after the last slash exists and is readable in the current directory, it
    // replaces the full path. The full path itself is not checked first. For example,
    // /rel/dvt/a/b.prn becomes b.prn when b.prn is present locally.
    if (lastSlash >= 0)
    {
      String localFilename = filename.substring(lastSlash + 1);
      File localFile = new File(localFilename);
      if (localFile.isFile() && localFile.canRead())
      {
        filename = localFilename;
      }
    }

    return filename;
  }


  /**
   * Trims everything before the first "autoregr". For example, /rel/dvt/cast/ptb/autoregr/t1.prn
   * gives autoregr/t1.prn, and names without it are returned unchanged.
   */
  public static String getCommonFilename(String filename)
  {
    int index = filename.indexOf("autoregr");
    if (index >= 0)
      filename = filename.substring(index);
    return filename;
  }

  /**
   * Always returns at least one line: the resolved file name, or a "# Cannot find" note. For a
   * readable .ran file it returns a "# RAN File" marker followed by each listed line. Listed lines
   * go only through getAbsFilename, with no local-copy fallback, and missing ones become "# Cannot
   * find" notes.
   */
  private Vector getFiles(String filename)
  {

    // If a .ran file, return each referenced file
    // Warning -- nested .ran files not yet supported
    // If not a .ran file, just add the file
    Vector files = new Vector();
    filename = getFullFilename(filename);
    File file = new File(filename);
    if (file.isFile() && file.canRead())
    {
      if (filename.endsWith(".ran"))
      {
        files.add(new String("# RAN File = " + filename));
        // A read error ends the listing quietly and keeps the lines gathered so far.
        try
        {
          FileReader fIn = new FileReader(filename);
          BufferedReader brIn = new BufferedReader(fIn);
          String line = null;
          while ((line = brIn.readLine()) != null)
          {
            String absfilename = getAbsFilename(line);
            File listedFile = new File(absfilename);
            if (listedFile.isFile() && listedFile.canRead())
            {
              files.add(absfilename);
            }
            else
            {
              files.add(new String("# Cannot find " + absfilename));
            }
          }
          fIn.close();
        }
        catch (IOException ioe)
        {
        }
      }
      else
      {
        files.add(filename);
      }
    }
    else
    {
      files.add(new String("# Cannot find " + filename));
    }
    return files;
  }

}
