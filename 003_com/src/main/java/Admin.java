import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductInfo;
import com.dalvivik.pma.util.PpmUtils;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.util.Properties;

import javax.swing.UIManager;

/**
 * Main class for the Admin program - creates the product frame used to
 * manage devices connected via TCP/IP networks.
 */
public class Admin
{
    /* Attributes */
    static public Properties settings = new Properties();

    /* General constructor - creates the product frame */
    public Admin()
    {
        // The product info and frame are built here; the frame reference is dropped at once, so
        // the program stays alive only through whatever the frame itself keeps running.
        ProductInfo pd = new ProductInfo( 0 );
        ProductFrame p = new ProductFrame( pd, settings );
        p = null;
    }

    /**
     * Main entry point for the Admin program - sets the look and feel and
     * constructs the program.
     *
     * @param args command line arguments (OPTIONAL: the first is stored as the
     *             PMAINI setting, the second selects the Look and Feel: W for
     *             Windows, S for Motif, anything else for Metal)
     */
    static public void main(String args[])
    {
        // Only the first argument is stored, as the PMAINI setting; an empty argument list leaves
        // settings empty.
        if (args.length != 0)
            settings.put("PMAINI", args[0]);

        // This runs before any look and feel is set, so its effect applies before Swing is first
        // used.
        PpmUtils.forceJava2();

        // Any failure to set a look and feel is swallowed, so startup goes on with the Swing
        // default.
        try
        {
            if (args.length > 1)
            {
                // Only the first letter is checked, case-insensitively, so "Win" and "w" both
                // choose the Windows look.
                if(args[1].startsWith("W") || args[1].startsWith("w"))
                    UIManager.setLookAndFeel(new WindowsLookAndFeel());
                else if(args[1].startsWith("S") || args[1].startsWith("s"))
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                else
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            }
            else
            {
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            }
        }
        catch( Exception e ) {}

        // The frame is built only after settings and the look and feel are in place, so it sees
        // both.
        Admin pm = new Admin();
    }
}
