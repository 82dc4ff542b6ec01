/*
 * Stand-in for the edu.uky.mip image canvas library, which no package registry serves: only the
 * members this project calls.
 */
package edu.uky.mip.component.canvas;

import org.eclipse.swt.graphics.GC;

/**
 * Draws on an AffineImageCanvas: prePaint before the image, paint after it, postPaint last.
 */
public interface IPaintContributor {

	void prePaint(GC gc);

	void paint(GC gc);

	void postPaint(GC gc);

}
