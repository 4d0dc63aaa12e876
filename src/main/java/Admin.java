/*
 * Starts the application by storing an optional first command-line argument as the PMAINI property
 * and choosing a Swing look and feel from the second. It then builds the ProductFrame with those
 * properties.
 */
import com.dalvivik.pma.products.PmaProductVersion;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Color;
import java.util.Properties;

import javax.swing.UIManager;

public class Admin
{
    public static Properties defaultProp = new Properties();

    public Admin()
    {
        PmaProductVersion splash = new PmaProductVersion(0);
        new ProductFrame(splash,defaultProp);
        splash = null;    // kill the splash screen memory
    }

    public static void main(String args[])
    {
		// this is passed as a parameter from the command line
		if(args.length != 0)
		{
        	// The first argument is kept as the PMAINI entry of defaultProp, which the
        	// ProductFrame receives.
        	defaultProp.put("PMAINI",args[0]);
		}

	    PpmUtils.forceJava2();

		try
		{
			// A second argument starting with W or w selects the Windows look, S or s selects
			// Motif, and anything else selects Metal. With no second argument, Nimbus is used
			// after the info colour is set. A failure to set any of these is swallowed, so Swing
			// keeps its current look.
			if(args.length > 1)
				if(args[1].startsWith("W") || args[1].startsWith("w"))
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				else if(args[1].startsWith("S") || args[1].startsWith("s"))
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
				else
					UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
			else
			{
				UIManager.put("info", new Color(214, 217, 223));
				UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
			}
		}
		catch(Exception lafe)
		{}

        new Admin();
    }
}
