package test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The example for ImageAnalyzerCanvas and GridContributor: shows an image (the argument, else
 * images/002-final-02.jpg) with the grid over it; + and - zoom in and out.
 */
public class GridExample {

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Grid");
		shell.setLayout(new FillLayout());
		ImageAnalyzerCanvas canvas = new ImageAnalyzerCanvas(shell, SWT.H_SCROLL | SWT.V_SCROLL);
		GridContributor gridContributor = new GridContributor();
		gridContributor.setCanvas(canvas);
		canvas.registerPaintContributor(gridContributor);
		// ImageData(String) reads a file path relative to the working directory, not a class-path
		// resource.
		canvas.setImageData(new ImageData(args.length > 0 ? args[0] : "images/002-final-02.jpg"));
		// Key events go to the focus control, so + and - only zoom while the canvas has focus.
		canvas.addListener(SWT.KeyDown, event -> {
			if (event.character == '+') {
				canvas.zoomIn();
			} else if (event.character == '-') {
				canvas.zoomOut();
			}
		});
		shell.setSize(500, 400);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

}
