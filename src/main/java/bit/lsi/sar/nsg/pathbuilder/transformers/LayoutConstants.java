/*
 * Static spacing, offset and threshold values read by the layout transformers in this package when
 * they place path, list and radial vertices. Every field except shellThresholds is final, so
 * setShellThresholds is the only way to change a value at run time.
 */
package bit.lsi.sar.nsg.pathbuilder.transformers;

public class LayoutConstants {
    public static final int graphLayoutNodeSpacingFactor        = 150;
    public static final double graphLayoutRepulsionMultiplier   = 10d;
    public static final int graphLayoutMaxIterationsMultiplier  = 4;

    /**
     * Negative, so a larger central-value offset moves a vertex up the screen.
     */
    public static final int nodeYSpaceFactor                    = -150;
    public static final int nodeXSpaceFactor                    = 50;

    public static final double nodeXOffset                      = 200d;
    public static final double yOffset                          = -15;
    public static final int yTickLabelOffset                    = 30;
    public static final int yTickLabelSize                      = 24;
    public static final double yTickLabelDensityFactor          = 0.2;// How many of the max y number of ticks do we draw
    public static final int ringSpaceFactor                     = 40;
    public static final double listSpaceFactor                  = 0.2;
    public static final double listYOffset                      = -5;
    /**
     * Read in order from the first entry: a vertex's ring is one more than the number of entries
     * its similarity does not exceed, so the trailing 0 catches any positive similarity.
     */
    public static double[] shellThresholds                      = {0.9, 0.85, 0.8, 0.75, 0.7, 0};
    
    public static final float selectionBleakness                = 0.15f;
    public static final float selectionHalfBleakness            = 1f;

    /**
     * Stores the caller's array itself, so later changes the caller makes to it show up in the
     * layout.
     */
    public static void setShellThresholds(double[] rads) {
        shellThresholds = rads;
    }
}
