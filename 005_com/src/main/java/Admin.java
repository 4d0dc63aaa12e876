import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductModel;
import com.dalvivik.pma.util.PpmUtils;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.util.Properties;

import javax.swing.UIManager;

/**
 *  Main program entry point for Admin client.
 */
public class Admin
{

    // files, paths
    public static Properties properties = new Properties();  

    /**
     * Create a single instance of <code>Admin</code>.
     */
    public Admin()
    {
        // The frame reference is dropped at once, so nothing here keeps it alive; the window only
        // stays up through whatever references ProductFrame holds itself.
        ProductModel pm = new ProductModel(0);
        ProductFrame f = new ProductFrame( pm, properties );
        f = null;
    }


    /**
     * The standalone method.
     * @param args Command line arguments
     */
    public static void main(String[] args)
    {


        // The first argument, when given, is stored under the PMAINI key before any frame is
        // built, so ProductFrame sees it.
        if ( 0 != args.length )
            properties.put( "PMAINI", args[0] );

        PpmUtils.forceJava2();
		// set Java2 look and feel
		try
		{
		    // The second argument picks the look and feel by its first letter, either case: W for
		    // Windows, S for Motif, anything else for Metal.
		    if ( 1 < args.length ){ 
				if (args[1].startsWith("W") || args[1].startsWith("w")) {
			    	UIManager.setLookAndFeel(new WindowsLookAndFeel());
				} else if (args[1].startsWith("S") || args[1].startsWith("s")) {
			   		UIManager.setLookAndFeel( "com.sun.java.swing.plaf.motif.MotifLookAndFeel" );
				} else {
					UIManager.setLookAndFeel( "javax.swing.plaf.metal.MetalLookAndFeel" );
				}
			} else {
		    	UIManager.setLookAndFeel( "javax.swing.plaf.metal.MetalLookAndFeel" );
		    }
		}
		catch (Exception exception)
		{
	    	// ignore, we just use default look/feel
		}
        // The instance is not kept; constructing it is enough to build the frame.
        Admin app = new Admin();
    }
}
