/*
 * Opens a shell painted with one image, either stretched over the whole client area or tiled from
 * the top-left corner. addListeners must run after construction and before open: it reads the
 * image size, registers the paint handler and sizes the shell to the image. main shows this
 * sequence using the stretch mode.
 */
package test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class BackgroundImageShell extends Shell {

	public static final int FILL = 0;
	public static final int TILE = 1;

	private int fillType;
	private Image background;

	public BackgroundImageShell(Display display, int fillType, Image backgroundImage) {
		super(display);
		this.fillType = fillType;
		this.background = backgroundImage;
	}

	public void addListeners() {

		// The image size is read once here and captured by the paint handler, so the background
		// must be set and not disposed before this call.
		Rectangle r = background.getBounds();
		final int imageWidth = r.width;
		final int imageHeight = r.height;

		addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event e) {
				Rectangle ca = getClientArea();
				int shellWidth = ca.width;
				int shellHeight = ca.height;
				if (fillType == FILL) {
					e.gc.drawImage(background, 0, 0, imageWidth, imageHeight, 0, 0, shellWidth, shellHeight);
				} else if (fillType == TILE) {
					// Tile counts round up so that partial tiles cover the right and bottom edges;
					// for example, a 500-wide area with 200-wide tiles needs 3 columns.
					int nh = ceilingDivide(shellWidth, imageWidth);
					int nv = ceilingDivide(shellHeight, imageHeight);
					int ox = 0;
					for (int i = 0; i < nh; ++i) {
						int oy = 0;
						for (int j = 0; j < nv; ++j) {
							e.gc.drawImage(background, ox, oy);
							oy += imageHeight;
						}
						ox += imageWidth;
					}
				}
			}
		});
		setSize(imageWidth, imageHeight);
	}

	public static void main(String[] args) {
		Display display = new Display();
		Image background = SWTX.loadImageResource(Display.getCurrent(), "race-images/Mixed-F-2x-Final.jpeg");

		BackgroundImageShell shell = new BackgroundImageShell(display, FILL, background);

		shell.setText("Background");
		shell.addListeners();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * SWT refuses subclasses of its widgets unless the check is overridden.
	 */
	@Override
	protected void checkSubclass() {
	}

	static int ceilingDivide(int numerator, int denominator) {
		// Integer quotient plus one when a remainder is left: 7 and 3 give 2+1=3, while 6 and 3
		// give 2.
		return numerator / denominator + (numerator % denominator > 0 ? 1 : 0);
	}

}
