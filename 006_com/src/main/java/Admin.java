/*
 * Launches the product administration window. main stores the optional first argument in the
 * shared settings under PMAINI and picks a Swing look and feel from the second argument. It then
 * constructs Admin, which opens a ProductFrame for a ProductInfo built with 0, passing those
 * settings.
 */
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductInfo;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.util.Properties;

import javax.swing.UIManager;

// Starts the ProductFrame with the given settings

public class Admin {
    /**
     * Static and shared: main fills it before the constructor hands it to ProductFrame.
     */
    public static Properties settings = new Properties();

    public Admin(){
    ProductInfo product = new ProductInfo(0);
    new ProductFrame(product, settings);
    product = null;
    }

    public static void main(String[] argv){
    // first argument: ini file, second argument: look and feel (W = Windows, S = Motif, else Metal)
        if (argv.length != 0)
        settings.put("PMAINI", argv[0]);

    // An exception while setting the look and feel is swallowed, leaving the default one in place.
    try {
        if (argv.length > 1){
            // Only the first letter is checked, in either case, so "windows" or "W" both select
            // Windows.
            if ((argv[1].startsWith("W"))|| (argv[1].startsWith("w")))
        UIManager.setLookAndFeel(
          new WindowsLookAndFeel()
          );
                else if ((argv[1].startsWith("S"))|| (argv[1].startsWith("s")))
        UIManager.setLookAndFeel(
          "com.sun.java.swing.plaf.motif.MotifLookAndFeel"
          );
        else
        UIManager.setLookAndFeel(
          "javax.swing.plaf.metal.MetalLookAndFeel"
          );
    } else
        UIManager.setLookAndFeel(
          "javax.swing.plaf.metal.MetalLookAndFeel"
          );
    } catch (Exception f){}

    // Built after the look and feel is set, so the frame's components use it.
    new Admin();
    }
}
