/*
 * Lets an object receive a single two-dimensional point through one setter.
 */
package bit.lsi.sar.nsg.mousemenus;

import java.awt.geom.Point2D;

public interface MenuPointListener {
	public void setPoint(Point2D point);
}
