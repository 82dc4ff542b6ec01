/*
 * Drives the thresholding tool's SWT window and its helper classes through real widgets, without a
 * user. find walks the widget tree, press fires a button's selection listeners, and drop builds a
 * file-drop event by reflection and hands it to the image area's own drop listener. The window
 * test writes a two-pixel PNG into a temporary folder, drops it, thresholds it, switches back and
 * quits. The other tests check the threshold operators one step inside and outside their bounds,
 * and the linking of the colour chooser's scales.
 */
package test.thresholder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThresholdToolTest {

	/**
	 * Every widget in these tests is built on this one shared display.
	 */
	static final Display display = Display.getDefault();

	static final RGB BLACK = new RGB(0, 0, 0);
	static final RGB WHITE = new RGB(255, 255, 255);

	/**
	 * JUnit makes a fresh directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path folder;

	/**
	 * Searches depth first and returns the first match in that order, or null. A non-null text
	 * casts the match to Button, so it suits only button types; a null text matches any control of
	 * the type.
	 */
	static Control find(Control control, Class<?> type, String text) {
		if (type.isInstance(control) && (text == null || ((Button) control).getText().equals(text))) {
			return control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Control found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void press(MainWindow window, String text) {
		// A missing button makes find return null, so this throws NullPointerException. The bare
		// Event reaches the listeners without any real click.
		find(window.getShell(), Button.class, text).notifyListeners(SWT.Selection, new Event());
	}

	/** Drops the file on the image area through the window's own drop listener. */
	static void drop(MainWindow window, String file) throws Exception {
		// SWT keeps a control's DropTarget in its data under DROP_TARGET_KEY; the first
		// ScrolledComposite found is taken as the image area.
		DropTarget target = (DropTarget) find(window.getShell(), ScrolledComposite.class, null).getData(DND.DROP_TARGET_KEY);
		// DNDEvent and the DropTargetEvent constructor are not public, so reflection opens them.
		Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> constructor = dndEvent.getDeclaredConstructor();
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance();
		event.widget = target;
		Constructor<DropTargetEvent> eventConstructor = DropTargetEvent.class.getDeclaredConstructor(dndEvent);
		eventConstructor.setAccessible(true);
		DropTargetEvent dropEvent = eventConstructor.newInstance(event);
		// The type and data mimic a FileTransfer drop: an array of file paths.
		dropEvent.currentDataType = FileTransfer.getInstance().getSupportedTypes()[0];
		dropEvent.data = new String[] { file };
		target.getDropListeners()[0].drop(dropEvent);
	}

	static RGB gray(int value) {
		return new RGB(value, value, value);
	}

	@Test
	void droppedImageShowsThenThresholdOriginalAndQuit() throws Exception {
		// Pixel 0 is gray 10 and pixel 1 is gray 200, one on each side of the bound of 100 set
		// below.
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0x0A0A0A);
		image.setRGB(1, 0, 0xC8C8C8);
		File file = folder.resolve("lanes.png").toFile();
		ImageIO.write(image, "png", file);
		MainWindow window = new MainWindow();
		// Without this, open would run the event loop until the window closed and the test would
		// stall.
		window.setBlockOnOpen(false);
		window.open();
		Control imagePane = find(window.getShell(), ScrolledComposite.class, null).getParent();
		assertEquals(0, imagePane.getStyle() & SWT.EMBEDDED);
		drop(window, file.getPath());
		assertSame(window.sourceImage, window.imageLabel.getImage());
		window.maxChooser.setRGB(new int[] { 100, 100, 100 });
		press(window, "Show threshold");
		assertSame(window.thresholdImage, window.imageLabel.getImage());
		ImageData data = window.thresholdImage.getImageData();
		// With the window's initial settings and a bound of 100, the dark pixel (10) comes out
		// white and the light one (200) black.
		assertEquals(WHITE, data.palette.getRGB(data.getPixel(0, 0)));
		assertEquals(BLACK, data.palette.getRGB(data.getPixel(1, 0)));
		// The text must match the button's label exactly as written there.
		press(window, "Show orignal");
		assertSame(window.sourceImage, window.imageLabel.getImage());
		press(window, "Quit");
		assertNull(window.getShell());
	}

	@Test
	void operatorsMatchAtTheirBoundsAndNotBesideThemInBothModes() {
		// Grays 9 and 21 sit one step outside the bounds 10 and 20. The last colour has red and
		// blue inside the range but green 25 outside it, and it is black in every row.
		RGB[] input = { gray(9), gray(10), gray(20), gray(21), new RGB(15, 25, 15) };
		RGB min = gray(10);
		RGB max = gray(20);
		// Rows follow the operators array. MIN whitens values at or below 10, MAX values at or
		// above 20, INCLUSIVE 10 through 20, and EXCLUSIVE expects every gray white.
		RGB[][] expected = {
				{ WHITE, WHITE, BLACK, BLACK, BLACK },
				{ BLACK, BLACK, WHITE, WHITE, BLACK },
				{ BLACK, WHITE, WHITE, BLACK, BLACK },
				{ WHITE, WHITE, WHITE, WHITE, BLACK } };
		int[] operators = { ThresholdOperator.OPERATOR_MIN, ThresholdOperator.OPERATOR_MAX, ThresholdOperator.OPERATOR_INCLUSIVE, ThresholdOperator.OPERATOR_EXCLUSIVE };
		for (int i = 0; i < operators.length; i++) {
			assertArrayEquals(expected[i], ThresholdOperator.createThreshold(input, min, max, operators[i], ThresholdOperator.MODE_BW), "operator " + operators[i]);
		}
		// Copy mode keeps the input colour where black-and-white mode would give white, so only
		// grays 10 and 20 survive.
		RGB[] copied = ThresholdOperator.createThreshold(input, min, max, ThresholdOperator.OPERATOR_INCLUSIVE, ThresholdOperator.MODE_COPY);
		assertEquals(Arrays.asList(BLACK, input[1], input[2], BLACK, BLACK), Arrays.asList(copied));
	}

	@Test
	void linkedChooserMovesAllThreeScalesAndUnlinkedOnlyOne() {
		Shell shell = new Shell(display);
		RGBChooser chooser = new RGBChooser(shell, SWT.NONE);
		// setSelection sends no Selection event, so the test fires one itself. While the scales
		// are linked, moving green to 77 sets all three channels.
		chooser.scale[1].setSelection(77);
		chooser.scale[1].notifyListeners(SWT.Selection, new Event());
		assertEquals(gray(77), chooser.getRGB());
		// After unlinking, moving red to 5 leaves green and blue at 77.
		chooser.linked.setSelection(false);
		chooser.scale[0].setSelection(5);
		chooser.scale[0].notifyListeners(SWT.Selection, new Event());
		assertEquals(new RGB(5, 77, 77), chooser.getRGB());
		shell.dispose();
	}

}
