/*
 * Checks example programs by running them and reading back what they print or paint. The paint
 * helper renders a control off screen by handing its own paint listeners a GC on a new image, and
 * PhotoFinishViewTest reuses it; rgb maps a pixel through the palette, so direct and indexed
 * images compare alike. All tests share the default display and dispose each shell they create.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixrorex.rw.finishlynx.views.SampleUsage;

import edu.uky.mip.component.canvas.SWT2dUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

public class ProgramsTest {

	static final Display display = Display.getDefault();

	static final RGB RED = new RGB(255, 0, 0);

	/** Paints the control's client area through its own paint listeners. */
	public static ImageData paint(Scrollable control) {
		Rectangle area = control.getClientArea();
		// Sized to the client area, so pixel coordinates match the control's own.
		Image image = new Image(display, area.width, area.height);
		Event event = new Event();
		event.gc = new GC(image);
		// Calling the listeners directly paints at once, without waiting for the platform to ask.
		control.notifyListeners(SWT.Paint, event);
		event.gc.dispose();
		// Pixels are copied out before the image is disposed.
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	static RGB rgb(ImageData data, int x, int y) {
		return data.palette.getRGB(data.getPixel(x, y));
	}

	@Test
	void sampleUsagePrintsTheImageMetadataThreeWays() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped and restored in finally, so a failing run leaves later tests
		// printing normally.
		System.setOut(new PrintStream(printed));
		try {
			SampleUsage.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		// Counts occurrences: n separators inside the text split it into n + 1 pieces.
		assertEquals(3, text.split("-------------------------------------").length - 1);
		assertEquals(2, text.split("\\[JPEG\\] Image Width - 400 pixels").length - 1);
	}

	@Test
	void backgroundShellTakesTheRaceImageSizeFillStretchesAndTileRepeats() {
		Image race = SWTX.loadImageResource(display, "race-images/Mixed-F-2x-Final.jpeg");
		BackgroundImageShell shell = new BackgroundImageShell(display, BackgroundImageShell.FILL, race);
		shell.addListeners();
		// The shell takes the size of the 400 by 300 race image.
		assertEquals(new Point(400, 300), shell.getSize());
		shell.dispose();

		// A 20 by 10 image, left half red and right half blue; the direct masks let setPixel take
		// 0xRRGGBB values.
		ImageData halves = new ImageData(20, 10, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 10; y++) {
				halves.setPixel(x, y, x < 10 ? 0xFF0000 : 0xFF);
			}
		}
		Image image = new Image(display, halves);
		for (int fillType : new int[] { BackgroundImageShell.FILL, BackgroundImageShell.TILE }) {
			shell = new BackgroundImageShell(display, fillType, image);
			shell.addListeners();
			shell.setSize(60, 40);
			shell.open();
			ImageData painted = paint(shell);
			int width = painted.width;
			boolean fill = fillType == BackgroundImageShell.FILL;
			// FILL stretches the image over the shell, so a quarter and three quarters of the
			// width fall in the red and blue halves; TILE repeats it every 20 pixels, so x 25 is
			// red (25 - 20 = 5) and x 15 is blue.
			assertEquals(RED, rgb(painted, fill ? width / 4 : 25, 5));
			assertEquals(new RGB(0, 0, 255), rgb(painted, fill ? width * 3 / 4 : 15, 5));
			shell.dispose();
		}
		image.dispose();
	}

	@Test
	void gridLinesStandEvery40ImagePixelsAndFollowZoom() {
		Shell shell = new Shell(display);
		ImageAnalyzerCanvas canvas = new ImageAnalyzerCanvas(shell);
		canvas.setBounds(0, 0, 200, 200);
		GridContributor grid = new GridContributor();
		grid.setCanvas(canvas);
		canvas.registerPaintContributor(grid);
		// White background, so only grid lines paint red.
		ImageData white = new ImageData(130, 90, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < 130; x++) {
			for (int y = 0; y < 90; y++) {
				white.setPixel(x, y, 0xFFFFFF);
			}
		}
		canvas.setImageData(white);
		for (int zoom = 0; zoom < 2; zoom++) {
			Set<Integer> expected = new TreeSet<Integer>();
			// Image columns 40, 80 and 120 mapped through the canvas transform, keeping only those
			// inside the 200 pixel canvas.
			for (int column : new int[] { 40, 80, 120 }) {
				int x = SWT2dUtil.transformPoint2(canvas.getTransform(), new Point(column, 0)).x;
				if (x < 200) {
					expected.add(x);
				}
			}
			// Only rows between image rows 1 and 39 are scanned, so a horizontal line at a
			// multiple of 40 cannot mark every column.
			int top = SWT2dUtil.transformPoint2(canvas.getTransform(), new Point(0, 1)).y;
			int bottom = SWT2dUtil.transformPoint2(canvas.getTransform(), new Point(0, 39)).y;
			ImageData painted = paint(canvas);
			Set<Integer> red = new TreeSet<Integer>();
			for (int x = 0; x < 200; x++) {
				for (int y = top; y <= bottom; y++) {
					if (rgb(painted, x, y).equals(RED)) {
						red.add(x);
					}
				}
			}
			assertEquals(expected, red);
			// The second pass repeats the check after one zoom step, so positions must follow the
			// new transform.
			canvas.zoomIn();
		}
		shell.dispose();
	}

}
