/*
 * Computes initial screen positions for NSG vertices from a PathBuilder. Path vertices sit on a
 * row, list vertices stack in a column between the two list anchors, and radial vertices lie on
 * rings around the central vertex. transform recurses: radial and list positions are built from
 * the positions of the central vertex and the list anchors, so it ends only if those anchors are
 * not themselves radial or list vertices. getSize gives the canvas size.
 */
package bit.lsi.sar.nsg.pathbuilder.transformers;

import bit.lsi.sar.nsg.NSG;
import bit.lsi.sar.nsg.pathbuilder.PathBuilder;

import edu.uci.ics.jung.algorithms.layout.PolarPoint;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import org.apache.commons.collections15.Transformer;

public class LayoutInitializer implements Transformer<NSG.NSGVertex, Point2D>{
	private PathBuilder pb;

    public LayoutInitializer(PathBuilder pb) {
        this.pb = pb;
    }
    
    /**
     * Width grows by nodeXSpaceFactor for each path node. Height is based on the absolute offsets
     * of the first and last path nodes, taken times the size of nodeYSpaceFactor, which is
     * negative only to point up on screen.
     */
    public Dimension getSize() {
        double x = pb.getWidth();
        // Example: first path offset 2 and last offset -1 give 5 + 150 * (2 + 1) = 455.
        double y = 5+Math.abs(LayoutConstants.nodeYSpaceFactor)*(Math.abs(pb.getOffsetCentralValue(pb.getPath().get(0)))+
                 Math.abs(pb.getOffsetCentralValue(pb.getPath().get(pb.getPath().size()-1))));
        System.err.println("x : " + x + " y: " + y);
        return new Dimension((int)x+1, (int)y+1);
    }

    @Override
    public Point2D transform(NSG.NSGVertex v) {
        double x = 0;
        double y = 0;
        if (pb.isRadial(v)) {
            // Kind of ugly because shell number is not explicitly stored anywhere
            double sim = pb.getNSG().getTc(pb.getCentral(), v);
            // Example with the default thresholds: similarity 0.87 fails 0.9, so shell becomes 2,
            // then exceeds 0.85 and stops, giving radius 80.
            int shell = 1;
            for (double curThreshold : LayoutConstants.shellThresholds)
                if (sim > curThreshold) break;
                else shell++;
            double radius = shell * LayoutConstants.ringSpaceFactor;
            // Rank is taken within the similarity band of this ring; the innermost ring uses 1.1
            // as its upper bound so a similarity of exactly 1 is included.
            double normRank = 
                    pb.normalizedRankInRadial(v, LayoutConstants.shellThresholds[shell-1],
                            shell==1?1.1:LayoutConstants.shellThresholds[shell-2]);
            // Rank 0 gives 5π/2 and rank 1 gives 3π/2, so the ring's vertices sweep the half
            // circle to the right of the central vertex, with rank 0.5 at 2π.
            double theta = (1-normRank)*Math.PI + 3*Math.PI/2;
            Point2D point = PolarPoint.polarToCartesian(theta, radius);
            // Polar coordinates are relative to the origin, so the central vertex's position is
            // added to centre the ring on it.
            point.setLocation(point.getX() + this.transform(pb.getCentral()).getX(),
                    point.getY() + this.transform(pb.getCentral()).getY());
            return point;
        }
        else if(pb.isList(v)) {
            // Horizontally midway between the two list anchors; vertically the column is centred
            // just below the first anchor.
            x = (transform(pb.getLV1()).getX() + transform(pb.getLV2()).getX()) / 2;
            // Example: list size 4 and offset -5 give rank 0 at +55 and rank 1 at -65 from the
            // first anchor's y, a spread of 60 either side.
            y = transform(pb.getLV1()).getY() + 
                LayoutConstants.listYOffset + 
                (LayoutConstants.nodeYSpaceFactor *
                 LayoutConstants.listSpaceFactor * pb.getListSize()*
                 (pb.normalizedRankInList(v)-0.5));
            System.err.println("List y: " + y);
            return new Point2D.Double(x,y);
        }
        // v is on path
        else if (pb.isPath(v)) {
            // Example: central-value offset 1 gives y = -15 - 150 = -165; the path index moves x
            // by 50 per step from 225.
            y = LayoutConstants.yOffset + LayoutConstants.nodeYSpaceFactor*pb.getOffsetCentralValue(v);
            x = 225 + pb.getIndex(v)*LayoutConstants.nodeXSpaceFactor;
            return new Point2D.Double(x, y);
        }
        // Vertices in none of the three groups are placed at the origin.
        return new Point2D.Double();
    }
}
