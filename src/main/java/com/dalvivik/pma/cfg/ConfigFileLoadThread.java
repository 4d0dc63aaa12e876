/*
 * Loads a configuration file into the owner's session on a background thread, then loads printer
 * rules and passes the outcome to owner.applySession. A zip source is first split into static
 * rules, dynamic rules and configuration entries held as TempFile objects. The configuration is
 * read as a sectioned file or, failing that, as a plain configuration file. On success rules are
 * read in; on failure an error dialog is shown; in both cases the temporary files are deleted
 * after applySession.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.TempFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

class ConfigFileLoadThread extends Thread
{
    private final File source;
    private final ConfigEditFrame owner;

    ConfigFileLoadThread(ConfigEditFrame owner, File source)
    {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void run()
    {
        TempFile staticRules = null;
        TempFile dynamicRules = null;
        TempFile config = null;

        // The configuration entry is fetched last, so any IOException leaves config null; the zip
        // itself is then read as the configuration file, and only a message is printed.
        if (PpmUtils.isZipFile(source))
        {
            try
            {
                ZipFile zipFile = new ZipFile(source);
                staticRules = PpmUtils.getFileFromZip(zipFile, "srules.xml");
                dynamicRules = PpmUtils.getFileFromZip(zipFile, "drules.xml");
                config = PpmUtils.getFileFromZip(zipFile, "ptrConfigs.cfg");
            }
            catch (IOException e)
            {
                System.out.println("Error reading Zip file => " + e.getMessage());
            }
        }

        File cfgFile = config != null ? config : source;
        byte[][] sections = owner.session.loadFromFile(cfgFile);

        boolean ok;
        if (sections != null)
        {
            ok = owner.session.parseSections(sections);
        }
        else
        {
            // not a sectioned file: read it as a plain configuration file
            ok = PmaCfgFileAccess.getAccess().readCfgs(cfgFile, owner.session);
            if (ok)
            {
                // Only the plain-file path sets loadState here.
                owner.session.loadState = ConfigModel.STATE_LOADED;
            }
        }

        if (ok)
        {
            if (staticRules != null)
            {
                FileInputStream reader = null;
                try
                {
                    reader = new FileInputStream(staticRules);
                    // The session's printer families are given to the store before any rules are
                    // read, in this branch and in the default-rules branch alike.
                    owner.session.store.setPlatform(owner.session.getPrinterFamilies());
                    owner.session.store.readRules(reader, true);
                    reader.close();
                }
                catch (IOException e)
                {
                    System.out.println("Error reading static rules");
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e1)
                    {
                    }
                }
            }
            else
            {
                // Reached whenever no static rules entry was obtained, which includes every
                // non-zip source.
                owner.session.store.setPlatform(owner.session.getPrinterFamilies());
                owner.session.store.loadDefaultRules();
            }

            if (dynamicRules != null)
            {
                owner.session.store.loadRules(dynamicRules);
            }
        }
        else
        {
            // The option dialog is modal, so this thread waits here until it is dismissed, and
            // only then does applySession run.
            JOptionPane.showOptionDialog(
                null,
                "Invalid configuration file " + source.getName() + "\nPlease choose another file to read.",
                ConfigEditFrame.resources.getTitle("error"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                new Object[]
                {
                    ConfigEditFrame.resources.getText("cancel")
                },
                ConfigEditFrame.resources.getText("cancel")
                );
        }

        // Called on success and failure alike; ok tells the owner which happened.
        owner.applySession(ok, true, false, false, false);

        if (staticRules != null)
        {
            staticRules.setDelete(true);
            staticRules.dispose();
        }
        if (dynamicRules != null)
        {
            dynamicRules.setDelete(true);
            dynamicRules.dispose();
        }
        // An extracted configuration is a TempFile and is deleted; the source itself is deleted
        // here only if it is also a TempFile.
        if (cfgFile != null && cfgFile instanceof TempFile)
        {
            ((TempFile) cfgFile).setDelete(true);
            ((TempFile) cfgFile).dispose();
        }
    }
}
