/*
 * Stand-in for the edu.uky.mip image canvas library, which no package registry serves: only the
 * members this project calls.
 */
package edu.uky.mip.component.canvas;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A canvas that draws its source image through an affine transform (scale, then translation),
 * with the registered paint contributors around it.
 */
public abstract class AffineImageCanvas extends Canvas {

	protected Image sourceImage;

	protected AffineTransform transform = new AffineTransform();

	private List<IPaintContributor> paintContributors = new ArrayList<IPaintContributor>();

	public AffineImageCanvas(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, event -> paint(event.gc));
		addListener(SWT.Dispose, event -> {
			if (sourceImage != null) {
				sourceImage.dispose();
			}
		});
	}

	private void paint(GC gc) {
		gc.setBackground(getBackground());
		gc.fillRectangle(getClientArea());
		for (IPaintContributor contributor : paintContributors) {
			contributor.prePaint(gc);
		}
		if (sourceImage != null) {
			Rectangle bounds = sourceImage.getBounds();
			Point origin = SWT2dUtil.transformPoint2(transform, new Point(0, 0));
			Point corner = SWT2dUtil.transformPoint2(transform, new Point(bounds.width, bounds.height));
			gc.drawImage(sourceImage, 0, 0, bounds.width, bounds.height, origin.x, origin.y, corner.x - origin.x, corner.y - origin.y);
		}
		for (IPaintContributor contributor : paintContributors) {
			contributor.paint(gc);
		}
		for (IPaintContributor contributor : paintContributors) {
			contributor.postPaint(gc);
		}
	}

	public Image getSourceImage() {
		return sourceImage;
	}

	public AffineTransform getTransform() {
		return transform;
	}

	public void registerPaintContributor(IPaintContributor contributor) {
		paintContributors.add(contributor);
	}

}
