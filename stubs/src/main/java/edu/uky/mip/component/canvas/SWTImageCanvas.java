/*
 * Stand-in for the edu.uky.mip image canvas library, which no package registry serves: only the
 * members this project calls.
 */
package edu.uky.mip.component.canvas;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * An image canvas that zooms about its centre, fits or shows the image 1:1, and pans with its
 * scroll bars when the style has them. An image smaller than the canvas is centred.
 */
public class SWTImageCanvas extends AffineImageCanvas {

	private static final double ZOOM_RATE = 2;

	private ImageData imageData;

	public SWTImageCanvas(Composite parent) {
		this(parent, SWT.NONE);
	}

	public SWTImageCanvas(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.Resize, event -> syncScrollBars());
		for (ScrollBar bar : new ScrollBar[] { getHorizontalBar(), getVerticalBar() }) {
			if (bar != null) {
				bar.addListener(SWT.Selection, event -> {
					boolean horizontal = bar == getHorizontalBar();
					transform.setTransform(transform.getScaleX(), 0, 0, transform.getScaleY(),
							horizontal ? -bar.getSelection() : transform.getTranslateX(),
							horizontal ? transform.getTranslateY() : -bar.getSelection());
					redraw();
				});
			}
		}
	}

	public Image getImage() {
		return sourceImage;
	}

	/**
	 * The data last loaded or set; after a load its type names the file format.
	 */
	public ImageData getImageData() {
		return imageData;
	}

	public void setImageData(ImageData data) {
		if (sourceImage != null) {
			sourceImage.dispose();
		}
		imageData = data;
		sourceImage = new Image(getDisplay(), data);
		syncScrollBars();
	}

	/**
	 * Shows the file's image at 1:1.
	 */
	public void reloadImage(IFile file) throws CoreException {
		try (InputStream contents = file.getContents()) {
			transform.setToIdentity();
			setImageData(new ImageData(contents));
		} catch (IOException e) {
			throw new CoreException(Status.error(e.getMessage(), e));
		}
	}

	public void zoomIn() {
		zoom(ZOOM_RATE);
	}

	public void zoomOut() {
		zoom(1 / ZOOM_RATE);
	}

	private void zoom(double rate) {
		Rectangle client = getClientArea();
		AffineTransform zoom = AffineTransform.getTranslateInstance(client.width / 2.0, client.height / 2.0);
		zoom.scale(rate, rate);
		zoom.translate(-client.width / 2.0, -client.height / 2.0);
		transform.preConcatenate(zoom);
		syncScrollBars();
	}

	public void fitCanvas() {
		if (sourceImage == null) {
			return;
		}
		Rectangle client = getClientArea();
		Rectangle bounds = sourceImage.getBounds();
		double scale = Math.min((double) client.width / bounds.width, (double) client.height / bounds.height);
		transform.setToScale(scale, scale);
		syncScrollBars();
	}

	public void showOriginal() {
		transform.setToIdentity();
		syncScrollBars();
	}

	public double getImageTranslationX() {
		return transform.getTranslateX();
	}

	public double getImageTranslationY() {
		return transform.getTranslateY();
	}

	/**
	 * Centres an image smaller than the canvas, keeps a larger one covering it, and sets the
	 * scroll bars to match.
	 */
	protected void syncScrollBars() {
		if (sourceImage != null) {
			Rectangle client = getClientArea();
			Rectangle bounds = sourceImage.getBounds();
			double tx = place(transform.getTranslateX(), bounds.width * transform.getScaleX(), client.width, getHorizontalBar());
			double ty = place(transform.getTranslateY(), bounds.height * transform.getScaleY(), client.height, getVerticalBar());
			transform.setTransform(transform.getScaleX(), 0, 0, transform.getScaleY(), tx, ty);
		}
		redraw();
	}

	private static double place(double translation, double size, int clientSize, ScrollBar bar) {
		if (size <= clientSize) {
			translation = Math.floor((clientSize - size) / 2);
		} else {
			translation = Math.max(clientSize - size, Math.min(0, translation));
		}
		if (bar != null) {
			int maximum = (int) Math.ceil(size);
			bar.setValues((int) -translation, 0, maximum, Math.min(maximum, clientSize), 1 + clientSize / 20, Math.max(1, clientSize));
			bar.setEnabled(size > clientSize);
		}
		return translation;
	}

}
