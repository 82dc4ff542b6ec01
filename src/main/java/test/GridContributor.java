/*
 * Draws a dashed red grid over an image canvas after the canvas paints, with one line every 40
 * image pixels. Each line's end points are mapped through the canvas transform, so the grid stays
 * aligned with the image as drawn. The canvas must be set through setCanvas before painting, and
 * prePaint and paint draw nothing.
 */
package test;

import edu.uky.mip.component.canvas.AffineImageCanvas;
import edu.uky.mip.component.canvas.IPaintContributor;
import edu.uky.mip.component.canvas.SWT2dUtil;

import java.awt.geom.AffineTransform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class GridContributor implements IPaintContributor {

    private final int GRID_SIZE = 40;

    AffineImageCanvas canvas;

    @Override
    public void prePaint(GC gc) {

    }

    @Override
    public void paint(GC gc) {

    }

    @Override
    public void postPaint(GC gc) {
        Image sourceImage = canvas.getSourceImage();
        if (sourceImage == null || sourceImage.isDisposed()) {
            return;
        }

        AffineTransform transform = canvas.getTransform();

        Rectangle imageBound = sourceImage.getBounds();

        // The GC's line style, width and colour are saved here and restored at the end, so later
        // painting gets the GC back unchanged. The new colour is disposed there because SWT
        // colours hold system resources.
        int lineStyle = gc.getLineStyle();
        int lineWidth = gc.getLineWidth();
        Color foreColor = gc.getForeground();
        Color newColor = new Color(canvas.getDisplay(), 0xFF, 0x00, 0x00);
        gc.setLineWidth(1);
        gc.setLineStyle(SWT.LINE_DASHDOTDOT);
        gc.setForeground(newColor);

        // Lines fall on multiples of 40 up to and including the edge. For example, a 100-wide
        // image gets vertical lines at x=40 and x=80, a 120-wide image also gets one at its edge,
        // and an image under 40 wide gets none.
        for (int i = 1; i <= (imageBound.width / GRID_SIZE); i++) {
            Point p1 = SWT2dUtil.transformPoint2(transform, new Point(i * GRID_SIZE, 0));
            Point p2 = SWT2dUtil.transformPoint2(transform, new Point(i * GRID_SIZE, imageBound.height));
            gc.drawLine(p1.x, p1.y, p2.x, p2.y);
        }

        for (int i = 1; i <= (imageBound.height / GRID_SIZE); i++) {
            Point p1 = SWT2dUtil.transformPoint2(transform, new Point(0, i * GRID_SIZE));
            Point p2 = SWT2dUtil.transformPoint2(transform, new Point(imageBound.width, i * GRID_SIZE));
            gc.drawLine(p1.x, p1.y, p2.x, p2.y);
        }

        gc.setLineStyle(lineStyle);
        gc.setLineWidth(lineWidth);
        gc.setForeground(foreColor);
        newColor.dispose();
    }

    public AffineImageCanvas getCanvas() {
        return canvas;
    }

    public void setCanvas(AffineImageCanvas canvas) {
        this.canvas = canvas;
    }

}
