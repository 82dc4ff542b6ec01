/*
 * Stand-in for the edu.uky.mip image canvas library, which no package registry serves: only the
 * members this project calls.
 */
package edu.uky.mip.component.canvas;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import org.eclipse.swt.graphics.Point;

public class SWT2dUtil {

	/**
	 * Maps an image point to the canvas through the transform.
	 */
	public static Point transformPoint2(AffineTransform transform, Point point) {
		Point2D result = transform.transform(new Point2D.Double(point.x, point.y), null);
		return new Point((int) Math.round(result.getX()), (int) Math.round(result.getY()));
	}

}
