/*
 * Stand-in for the edu.uky.mip image canvas library, which no package registry serves: only the
 * members this project calls.
 */
package edu.uky.mip.gui;

import edu.uky.mip.component.canvas.SWTImageCanvas;

import org.eclipse.swt.widgets.Composite;

public class ImageProcessCanvas extends SWTImageCanvas {

	public ImageProcessCanvas(Composite parent, int style) {
		super(parent, style);
	}

}
