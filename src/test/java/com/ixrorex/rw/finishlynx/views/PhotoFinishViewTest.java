/*
 * Drives the photo finish view end to end on a real SWT display. Each test makes a temporary
 * folder the regatta project, builds the view through PhotoFinishView.createComposite as the
 * program does, then sends synthetic widget events and reads back label texts, saved files, canvas
 * scale and painted pixels. Widgets are found by walking the control tree, so several helpers rely
 * on creation order, such as the first Text being the time field and the second child being the
 * status label.
 */
package com.ixrorex.rw.finishlynx.views;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorex.rw.model.regatta.Race;
import com.ixrorex.rw.model.regatta.RaceCourse;
import com.ixrorex.rw.model.utils.ResultException;
import com.ixrorex.rw.projectmanager.RegattaProjectManager;

import edu.uky.mip.component.canvas.SWTImageCanvas;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import test.ProgramsTest;

import workspace.FolderWorkspace;

class PhotoFinishViewTest {

	static final Display display = Display.getDefault();

	/**
	 * A new folder per test, used as the project root and as the place generated source images are
	 * written.
	 */
	@TempDir
	Path folder;
	Shell shell;
	ToolBarManager toolBarManager;
	PhotoFinishComposite composite;
	PhotoFinishViewer viewer;
	SWTImageCanvas canvas;

	@BeforeEach
	void setProject() {
		// Needed before each test because the project is one static field that every save and
		// lookup reads.
		RegattaProjectManager.setProject(FolderWorkspace.getProject(folder.toFile()));
	}

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	void open(Race race) {
		shell = new Shell(display);
		shell.setLayout(new GridLayout());
		toolBarManager = new ToolBarManager(SWT.FLAT);
		toolBarManager.createControl(shell);
		composite = PhotoFinishView.createComposite(shell, race, toolBarManager);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		shell.setSize(1000, 700);
		shell.open();
		// Drains queued events so layout and first paint are done before any widget is inspected;
		// the loop ends once none remain.
		while (display.readAndDispatch()) {
		}
		viewer = composite.getPhotoFinishViewer();
		canvas = find(composite, SWTImageCanvas.class).get(0);
	}

	void openRace() {
		open(PhotoFinishView.createRace("M2x Final", "Alpha", "Bravo", "Charlie"));
	}

	/**
	 * Depth first, a control before its children, so the list follows creation order inside each
	 * composite; the index-based lookups rely on that.
	 */
	static <T> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	List<String> texts(String groupName) {
		// The first group with exactly this title; if none exists get throws and the test fails.
		Group group = find(composite, Group.class).stream().filter(g -> g.getText().equals(groupName)).findFirst().get();
		return Arrays.stream(group.getChildren()).map(c -> ((Label) c).getText()).collect(Collectors.toList());
	}

	String status() {
		// The status line is whatever Label is the composite's second child.
		return ((Label) composite.getChildren()[1]).getText();
	}

	/**
	 * Fills every pixel with one colour; ImageIO.write returns false when no writer handles the
	 * format, which fails the assertion.
	 */
	File image(String name, String format, int width, int height, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		File file = folder.resolve(name).toFile();
		assertTrue(ImageIO.write(image, format, file));
		return file;
	}

	void importJpeg() throws Exception {
		// A black 1200 by 300 JPEG, the image the hover and click tests measure columns on.
		viewer.importImage(image("finish.jpg", "jpg", 1200, 300, 0).getPath());
	}

	void run(String actionText) {
		// An action text that matches nothing makes get throw NoSuchElementException.
		Arrays.stream(toolBarManager.getItems()).filter(ActionContributionItem.class::isInstance)
				.map(item -> ((ActionContributionItem) item).getAction())
				.filter(action -> action.getText().equals(actionText)).findFirst().get().run();
	}

	void select(Combo combo, int index) {
		combo.select(index);
		// Combo.select sends no Selection event, so the listeners are notified by hand.
		combo.notifyListeners(SWT.Selection, new Event());
	}

	void typeKeys(Text text, String keys) {
		for (char key : keys.toCharArray()) {
			// One character at a time at the caret, then a single KeyUp for listeners that act on
			// key release.
			text.insert(String.valueOf(key));
		}
		text.notifyListeners(SWT.KeyUp, new Event());
	}

	void backspace(Text text, int start, int end) {
		Event event = new Event();
		event.character = '\b';
		event.start = start;
		event.end = end;
		event.text = "";
		// notifyListeners changes no text itself, so any edit of the start..end range comes from
		// the view's Verify listeners.
		text.notifyListeners(SWT.Verify, event);
	}

	/** Moves the mouse to an image column, ten pixels below the image top. */
	void move(int column) {
		Event event = new Event();
		// Image column to canvas x: scale by the zoom, then add the image offset; at scale 1 and
		// offset 0, column 127 gives x 127.
		event.x = (int) Math.round(column * canvas.getTransform().getScaleX() + canvas.getImageTranslationX());
		event.y = (int) canvas.getImageTranslationY() + 10;
		canvas.notifyListeners(SWT.MouseMove, event);
	}

	void click(int column) {
		move(column);
		Event event = new Event();
		// Left button; this event's x and y stay zero, and the move just before it sets the
		// pointer position.
		event.button = 1;
		canvas.notifyListeners(SWT.MouseDown, event);
	}

	Text timeText() {
		return find(composite, Text.class).get(0);
	}

	Combo toolBarCombo(int index) {
		// Index 0 is the rounding combo and 1 the direction combo, the order the first test
		// checks.
		return find(toolBarManager.getControl(), Combo.class).get(index);
	}

	@Test
	void opensWithToolBarCombosMaskImageInfoResultsAndStatusBar() {
		openRace();
		List<String> actions = Arrays.stream(toolBarManager.getItems()).filter(ActionContributionItem.class::isInstance)
				.map(item -> ((ActionContributionItem) item).getAction().getText()).collect(Collectors.toList());
		assertEquals(List.of("Import Photo Finish Image", "Zoom In", "Zoom Out", "Original", "Fit", "Rotate"), actions);
		// The tool bar Text holds the capture rate, 600 at start.
		assertEquals("600", find(toolBarManager.getControl(), Text.class).get(0).getText());
		assertArrayEquals(new String[] { "Round To 100ths", "Round To 1000ths" }, toolBarCombo(0).getItems());
		assertArrayEquals(new String[] { "Right To Left", "Left To Right" }, toolBarCombo(1).getItems());
		String[] lanes = { "Lane 1: Alpha", "Lane 2: Bravo", "Lane 3: Charlie" };
		// Both composite combos list every crew as Lane n: name, in lane order.
		assertArrayEquals(lanes, find(composite, Combo.class).get(0).getItems());
		assertArrayEquals(lanes, find(composite, Combo.class).get(1).getItems());
		assertEquals("MM:SS.sss", timeText().getText());
		assertEquals(List.of("Type:", "Size:", "Depth:"), texts("Image Info"));
		assertEquals(3, texts("Results").size());
		assertTrue(texts("Results").get(2).startsWith("Lane 3:"));
		assertEquals("", status());
	}

	@Test
	void raceWithNoCrewsStillOpens() {
		// No crew names give an empty crew list, and the view must still open.
		open(PhotoFinishView.createRace("Empty"));
		assertEquals(0, find(composite, Combo.class).get(0).getItemCount());
		assertTrue(texts("Results").isEmpty());
	}

	@Test
	void importsJpegSavesItInTheProjectAndShowsIt() throws Exception {
		openRace();
		File jpeg = image("finish.jpg", "jpg", 1200, 300, 0x336699);
		viewer.importImage(jpeg.getPath());
		// Stored as race_milestone.jpg under PhotoFinishImages; equal bytes show a JPEG is copied,
		// not re-encoded.
		Path saved = folder.resolve("PhotoFinishImages/M2x Final_Finish.jpg");
		assertArrayEquals(Files.readAllBytes(jpeg.toPath()), Files.readAllBytes(saved));
		assertNotNull(canvas.getImage());
		assertEquals(List.of("Type: JPEG", "Size: 1200 x 300", "Depth: 24 bits"), texts("Image Info"));
		assertEquals("File loaded successfully: " + jpeg.getPath(), status());
	}

	@Test
	void importCopiesPngConvertsGifReplacingTheEarlierImageAndRefusesTiff() throws Exception {
		openRace();
		StringWriter log = new StringWriter();
		Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
		Path images = folder.resolve("PhotoFinishImages");
		viewer.importImage(image("finish.tif", "tiff", 30, 20, 0).getPath());
		assertTrue(log.toString().contains("Unsupported image file type."));
		// A refused TIFF creates no folder, no image and no status text.
		assertFalse(Files.exists(images));
		assertNull(canvas.getImage());
		assertEquals("", status());

		viewer.importImage(image("finish.png", "png", 40, 20, 0).getPath());
		assertEquals("Type: PNG", texts("Image Info").get(0));
		viewer.importImage(image("finish.gif", "gif", 50, 20, 0).getPath());
		// After a PNG and then a GIF only one jpg is left: the GIF is stored as JPEG and the save
		// removed the png.
		assertEquals(List.of("M2x Final_Finish.jpg"), Arrays.asList(images.toFile().list()));
		assertEquals(List.of("Type: JPEG", "Size: 50 x 20", "Depth: 24 bits"), texts("Image Info"));
		viewer.importImage(image("other.bmp", "bmp", 60, 20, 0).getPath());
		assertEquals("Size: 60 x 20", texts("Image Info").get(1));
		// A 1-bit palette with index 0 transparent, so the GIF carries transparency; it still
		// arrives as a 24-bit JPEG 70 pixels wide.
		IndexColorModel transparent = new IndexColorModel(1, 2, new byte[2], new byte[2], new byte[2], 0);
		BufferedImage gif = new BufferedImage(70, 20, BufferedImage.TYPE_BYTE_BINARY, transparent);
		ImageIO.write(gif, "gif", folder.resolve("trans.gif").toFile());
		viewer.importImage(folder.resolve("trans.gif").toString());
		assertEquals(List.of("Type: JPEG", "Size: 70 x 20", "Depth: 24 bits"), texts("Image Info"));
		assertEquals(70, canvas.getImageData().width);
	}

	@Test
	void reopeningTheRaceShowsTheSavedImage() throws Exception {
		openRace();
		importJpeg();
		shell.dispose();
		// Disposing the shell clears the viewer, so the second open builds a new view that must
		// find the saved image in the project.
		assertNull(composite.getPhotoFinishViewer());
		openRace();
		assertNotNull(canvas.getImage());
		assertEquals("Size: 1200 x 300", texts("Image Info").get(1));
	}

	@Test
	void zoomOriginalFitAndRotate() throws Exception {
		openRace();
		viewer.importImage(image("finish.png", "png", 1200, 300, 0).getPath());
		run("Zoom In");
		// Zoom steps double or halve the scale: 1 becomes 2, and two steps out give 0.5.
		assertEquals(2, canvas.getTransform().getScaleX());
		run("Zoom Out");
		run("Zoom Out");
		assertEquals(0.5, canvas.getTransform().getScaleX());
		run("Original");
		assertEquals(1, canvas.getTransform().getScaleX());
		run("Fit");
		assertEquals(canvas.getClientArea().width / 1200.0, canvas.getTransform().getScaleX(), 1e-9);
		// A 4 by 2 image whose only white pixel is its top-right corner (3, 0).
		ImageData data = new ImageData(4, 2, 24, canvas.getImageData().palette);
		data.setPixel(3, 0, 0xFFFFFF);
		canvas.setImageData(data);
		run("Rotate");
		ImageData rotated = canvas.getImageData();
		// Width and height swap and (3, 0) moves to (0, 0), as in a quarter turn
		// counter-clockwise, where (x, y) goes to (y, width - 1 - x) = (0, 4 - 1 - 3).
		assertEquals(2, rotated.width);
		assertEquals(4, rotated.height);
		assertEquals(0xFFFFFF, rotated.getPixel(0, 0));
	}

	@Test
	void hoverShowsColumnTimeAndAdjustedTime() throws Exception {
		openRace();
		importJpeg();
		move(127);
		// At 600 columns per second, 127 / 600 = 0.2117 s, shown to hundredths as 00:00.210; with
		// no crew marked the adjusted time matches.
		assertEquals("X: 127, Y: 10, Time: 00:00.210, Adjusted Time: 00:00.210", status());
	}

	@Test
	void hoverTimeFollowsRoundingCaptureRateAndDirectionInAnyTimeZone() throws Exception {
		TimeZone timeZone = TimeZone.getDefault();
		// A zone with a half-hour offset would show up in the minutes if formatting used local
		// time.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			openRace();
			importJpeg();
			move(742);
			// 742 / 600 = 1.2367 s, shown to hundredths as 1.240.
			assertEquals("00:01.240", viewer.formattedTime);
			select(toolBarCombo(0), 1);
			move(742);
			assertEquals("00:01.236", viewer.formattedTime);
			Text rate = find(toolBarManager.getControl(), Text.class).get(0);
			rate.setText("350");
			rate.notifyListeners(SWT.KeyUp, new Event());
			// At a rate of 350, column 350 is exactly one second.
			move(350);
			assertEquals("00:01.000", viewer.formattedTime);
			rate.setText("0");
			rate.notifyListeners(SWT.KeyUp, new Event());
			// Rate 0 is not applied: column 700 still reads 700 / 350 = 2 s.
			move(700);
			assertEquals("00:02.000", viewer.formattedTime);
			select(toolBarCombo(1), 1);
			move(100);
			// Left To Right counts from the far edge of the 1200 pixel image: 1200 - 100 = 1100
			// columns.
			assertEquals(1100, viewer.relativeX);
			assertEquals("00:03.142", viewer.formattedTime);
		} finally {
			TimeZone.setDefault(timeZone);
		}
	}

	@Test
	void clickMarksTheEvaluatedCrewWithALineAndItsGapAndElapsedTime() throws Exception {
		openRace();
		importJpeg();
		// Combo 0 picks the crew a click marks: lane 1 at start, marked at 600, then lane 2,
		// marked at 630.
		click(600);
		select(find(composite, Combo.class).get(0), 1);
		click(630);
		// The winner's elapsed time; lane 2 is 30 columns behind, 30 / 600 = 0.05 s, giving
		// 06:30.170.
		typeKeys(timeText(), "0630120");
		assertEquals("Lane 1: Gap 00:00.000  Elapsed 06:30.120", texts("Results").get(0));
		assertEquals("Lane 2: Gap 00:00.050  Elapsed 06:30.170", texts("Results").get(1));
		move(700);
		// Adjusted time counts from the winner's line: 700 / 600 = 1.1667 s shows as 1.170, less
		// 600 / 600 = 1 s leaves 0.170.
		assertEquals("X: 700, Y: 10, Time: 00:01.170, Adjusted Time: 00:00.170", status());

		assertDashedLineAt(630);
		// After the direction flips, lane 3's mark still appears at the clicked column.
		select(toolBarCombo(1), 1);
		select(find(composite, Combo.class).get(0), 2);
		click(200);
		assertDashedLineAt(200);
	}

	void assertDashedLineAt(int column) {
		ImageData data = ProgramsTest.paint(canvas);
		// The column is added unscaled, which holds at scale 1, the scale right after import.
		int x = (int) canvas.getImageTranslationX() + column;
		int y = (int) canvas.getImageTranslationY();
		long white = 0;
		// The image is black, so white is the mark: a dashed line whitens some but not all 300
		// rows, and five pixels right no white may appear.
		for (int row = y; row < y + 300; row++) {
			white += data.palette.getRGB(data.getPixel(x, row)).equals(new RGB(255, 255, 255)) ? 1 : 0;
			assertFalse(data.palette.getRGB(data.getPixel(x + 5, row)).equals(new RGB(255, 255, 255)));
		}
		assertTrue(white > 50 && white < 300, "dashed line: " + white);
	}

	@Test
	void winnerChangeRecomputesAndACrewAheadOfTheWinnerGetsZeroGapAndAMessage() throws Exception {
		openRace();
		importJpeg();
		click(600);
		select(find(composite, Combo.class).get(0), 1);
		// Lane 2 is marked 60 columns ahead of lane 1's winning line, so its gap is held at zero
		// and the status reports an error.
		click(540);
		assertEquals("Lane 2: Gap 00:00.000  Elapsed ", texts("Results").get(1));
		assertEquals("Error: Winning time is slower than crew in lane 2", status());
		// Making lane 2 the winner recomputes: lane 1 is now 60 / 600 = 0.1 s behind.
		select(find(composite, Combo.class).get(1), 1);
		assertEquals("Lane 1: Gap 00:00.100  Elapsed 00:00.100", texts("Results").get(0));
		assertEquals("Lane 2: Gap 00:00.000  Elapsed ", texts("Results").get(1));
	}

	@Test
	void timeMaskAcceptsValidDigitsInPlaceAndRestoresPlaceholdersOnBackspace() {
		openRace();
		Text text = viewer.createTimeTextWidget(shell);
		// Neither a 7 in the tens-of-minutes place nor a letter is taken.
		typeKeys(text, "7x");
		assertEquals("MM:SS.sss", text.getText());
		typeKeys(text, "0630120");
		assertEquals("06:30.120", text.getText());
		// Deleting the ':30' range restores the SS placeholders and keeps the colon.
		backspace(text, 2, 5);
		assertEquals("06:SS.120", text.getText());
		text.setSelection(3);
		// In the tens-of-seconds place 6 is refused, while 5 and then 9 are taken.
		typeKeys(text, "6");
		assertEquals("06:SS.120", text.getText());
		typeKeys(text, "59");
		assertEquals("06:59.120", text.getText());
	}

	@Test
	void dateMaskAcceptsOnlyRealDatesAndRestoresPlaceholdersOnBackspace() {
		openRace();
		Text date = viewer.createDateTextWidget(shell);
		// 2024 is a leap year, so 29 February is taken.
		typeKeys(date, "20240229");
		assertEquals("2024/02/29", date.getText());
		backspace(date, 0, 10);
		assertEquals("YYYY/MM/DD", date.getText());
		// In 2023 a month cannot start with 2, so that digit is dropped.
		typeKeys(date, "20232");
		assertEquals("2023/MM/DD", date.getText());
		// Month 02 is taken, but a February day starting with 3 is not.
		typeKeys(date, "023");
		assertEquals("2023/02/DD", date.getText());
		// 2023 is no leap year: the day's 2 is taken, 9 refused, and a later 8 makes 28.
		typeKeys(date, "29");
		assertEquals("2023/02/2D", date.getText());
		typeKeys(date, "8");
		assertEquals("2023/02/28", date.getText());
	}

	@Test
	void fileContentIsReadAsBytesAndAsAString() throws Exception {
		Path file = folder.resolve("result.txt");
		Files.writeString(file, "Lane 1: 06:30.120");
		assertArrayEquals(Files.readAllBytes(file), PhotoFinishViewer.getBytesFromFile(file.toFile()));
		assertEquals("Lane 1: 06:30.120", PhotoFinishViewer.readFileAsAString(file.toFile()));
	}

	@Test
	void courseWithoutFinishMilestoneSavesNothingAndStillOpens() throws Exception {
		Race race = PhotoFinishView.createRace("M8+ Final", "Alpha");
		// Replaces the course createRace built with one that has no timing milestones.
		race.setRaceCourse(new RaceCourse());
		open(race);
		assertThrows(ResultException.class, () -> viewer.getTimingMilestone());
		// Import then saves nothing and shows no image, though the view opened.
		importJpeg();
		assertFalse(Files.exists(folder.resolve("PhotoFinishImages")));
		assertNull(canvas.getImage());
	}

}
