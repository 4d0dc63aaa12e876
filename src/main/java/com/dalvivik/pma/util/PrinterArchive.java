package com.dalvivik.pma.util;

import com.dalvivik.pma.cfg.PmaCfgSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * A printer archive (.par): a jar holding a printer's flash files (under "flash/") and its saved
 * configuration settings (a SavedCfgSettings XML entry ending in ".cfg"), made as a backup before
 * an update and read back to restore them.
 */
public class PrinterArchive {

    /** The archive file. */
    public File jarFile;
    /** Flash files: PrinterFile objects to write, or the Files extracted by read(). */
    public Vector flashFiles = new Vector();
    /** Saved configuration settings file to write, and its entry name. */
    public File configuration = null;
    public String configName = null;
    /** Settings read from the archive (PmaCfgSetting), with the configuration names and flags. */
    public Vector configSettings = new Vector();
    public String[] cfgNames = new String[8];
    public boolean[] configsLoaded = new boolean[9];
    public int powerUpCfg = 0;

    private JarFile jar = null;
    private JarOutputStream out = null;

    /** An archive to be written to the named file. */
    public PrinterArchive(String fileName) {
        jarFile = new File(fileName);
    }

    /** An archive to be read. */
    public PrinterArchive(JarFile jar) {
        this.jar = jar;
        jarFile = new File(jar.getName());
    }

    /** Creates the archive file for writing. */
    public void open() throws IOException {
        out = new JarOutputStream(new FileOutputStream(jarFile));
    }

    /** Writes the flash files that hold data and the configuration file. */
    public void writeFiles() throws IOException {
        for (int i = 0; i < flashFiles.size(); i++) {
            Object o = flashFiles.elementAt(i);
            if (o instanceof PrinterFile && ((PrinterFile)o).getData() != null) {
                PrinterFile pf = (PrinterFile)o;
                out.putNextEntry(new JarEntry("flash/" + pf.getName().trim()));
                out.write(pf.getData());
                out.closeEntry();
            }
        }
        if (configuration != null) {
            out.putNextEntry(new JarEntry(configName != null ? configName : configuration.getName()));
            try (InputStream in = new FileInputStream(configuration)) {
                copy(in, out);
            }
            out.closeEntry();
        }
    }

    /** Extracts the flash files to temporary files and reads the saved settings. */
    public void read() throws IOException {
        for (Enumeration e = jar.entries(); e.hasMoreElements();) {
            JarEntry entry = (JarEntry)e.nextElement();
            if (entry.isDirectory()) {
                continue;
            }
            try (InputStream in = jar.getInputStream(entry)) {
                if (entry.getName().startsWith("flash/")) {
                    File dir = new File(System.getProperty("java.io.tmpdir"), "par" + Long.toHexString(System.nanoTime()));
                    dir.mkdirs();
                    File f = new File(dir, entry.getName().substring(6));
                    f.deleteOnExit();
                    dir.deleteOnExit();
                    try (OutputStream fo = new FileOutputStream(f)) {
                        copy(in, fo);
                    }
                    flashFiles.add(f);
                } else if (entry.getName().toLowerCase().endsWith(".cfg")) {
                    readSettings(in);
                }
            }
        }
    }

    private void readSettings(InputStream in) throws IOException {
        Element root;
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(in);
            root = doc.getRootElement();
        } catch (JDOMException e) {
            throw new IOException("Invalid saved settings: " + e.getMessage());
        }
        List names = root.getChildren("ConfigName");
        for (int i = 0; i < names.size(); i++) {
            Element n = (Element)names.get(i);
            int number = Integer.parseInt(n.getAttributeValue("number"));
            if (number >= 1 && number <= 8) {
                cfgNames[number - 1] = n.getAttributeValue("name");
            }
        }
        Element loaded = root.getChild("LoadedConfigs");
        for (int i = 0; loaded != null && i < configsLoaded.length; i++) {
            configsLoaded[i] = "true".equals(loaded.getAttributeValue("config_" + i));
        }
        Element pwrUp = root.getChild("PowerUpCfg");
        if (pwrUp != null) {
            powerUpCfg = Integer.parseInt(pwrUp.getAttributeValue("number"));
        }
        List settings = root.getChildren("ConfigSetting");
        for (int i = 0; i < settings.size(); i++) {
            Element s = (Element)settings.get(i);
            PmaCfgSetting setting = new PmaCfgSetting();
            setting.kind = (byte)Integer.parseInt(s.getAttributeValue("cfgNum"));
            setting.address = Integer.parseInt(s.getAttributeValue("value"));
            setting.code = (short)Integer.parseInt(s.getAttributeValue("access"));
            setting.name = s.getAttributeValue("tag");
            setting.settingType = (byte)Integer.parseInt(s.getAttributeValue("type"));
            configSettings.add(setting);
        }
    }

    private static void copy(InputStream in, OutputStream o) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            o.write(buf, 0, n);
        }
    }

    /** Finishes writing, or releases the archive read. */
    public void close() {
        try {
            if (out != null) {
                out.close();
            }
            if (jar != null) {
                jar.close();
            }
        } catch (IOException e) {
            System.out.println("PrinterArchive: " + e);
        }
        out = null;
        jar = null;
    }

    /** Closes the archive and deletes the flash files extracted from it; the archive stays. */
    public void dispose() {
        close();
        for (int i = 0; i < flashFiles.size(); i++) {
            if (flashFiles.elementAt(i) instanceof File) {
                File f = (File)flashFiles.elementAt(i);
                f.delete();
                f.getParentFile().delete();
            }
        }
        flashFiles.removeAllElements();
    }
}
