/*
 * An image canvas that adds nothing to its base; both constructors pass straight through to
 * SWTImageCanvas.
 */
package test;

import edu.uky.mip.component.canvas.SWTImageCanvas;

import org.eclipse.swt.widgets.Composite;

public class ImageAnalyzerCanvas extends SWTImageCanvas {

	public ImageAnalyzerCanvas(Composite parent) {
		super(parent);
	}

	public ImageAnalyzerCanvas(Composite parent, int style) {
		super(parent, style);
	}

}
