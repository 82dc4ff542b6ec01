/*
 * Shows a race's photo-finish image and turns clicks on it into per-lane finishing times.
 * createControl builds a control row (evaluation lane, winner, typed winning time), an image-info
 * group, the image canvas and a results group; updateToolBarManager adds the import, zoom and
 * rotate actions and the capture-rate, rounding and direction controls. Each mouse move converts
 * the hovered image column into a raw time, and each click stores that time as the current crew's
 * mark. updateCrewResults then shows each mark's gap behind the winner's mark, added to the typed
 * winning time. setRace must come before createControl, and createControl before importImage or
 * loadImages, because both read the race's crews and the canvas.
 */
package com.ixrorex.rw.finishlynx.views;

import com.drew.imaging.FileType;
import com.drew.imaging.FileTypeDetector;
import com.ixrorex.eclipse.util.ui.DisplayUtils;
import com.ixrorex.rw.common.util.ModelLabelUtils;
import com.ixrorex.rw.finishlynx.FinishLynxPlugin;
import com.ixrorex.rw.finishlynx.FinishLynxUtils;
import com.ixrorex.rw.finishlynx.views.IPhotoFinishListener.PhotoFinishEvent;
import com.ixrorex.rw.model.regatta.Race;
import com.ixrorex.rw.model.regatta.RaceCourse;
import com.ixrorex.rw.model.regatta.RacingCrew;
import com.ixrorex.rw.model.regatta.TimingMilestone;
import com.ixrorex.rw.model.utils.ModelUtils;
import com.ixrorex.rw.model.utils.ResultException;
import com.ixrorex.rw.projectmanager.ProjectManagerUtils;
import com.ixrorex.rw.projectmanager.RegattaProjectManager.ProjectPhotoFinishFolder;
import com.ixrorex.utils.exception.ExceptionUtils;

import edu.uky.mip.component.canvas.IPaintContributor;
import edu.uky.mip.component.canvas.SWT2dUtil;
import edu.uky.mip.component.canvas.SWTImageCanvas;
import edu.uky.mip.gui.ImageProcessCanvas;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.joda.time.Instant;

public class PhotoFinishViewer {

	private static Logger logger = LogManager.getLogger(PhotoFinishViewer.class);

	/**
	 * Built in the constructor by createActions and added to a toolbar by updateToolBarManager;
	 * each one acts on imageCanvas, which exists only after createControl has run.
	 */
	private Action actionOpenFile;
	private Action zoomInAction;
	private Action zoomOutAction;
	private Action fitAction;
	private Action rotateAction;
	private Action originalAction;

	private Cursor crossCursor;

	private SWTImageCanvas imageCanvas;

	private Composite shellContainer;
	private Label typeLabel;
	private Label sizeLabel;
	private Label depthLabel;

	/**
	 * One label per crew, filled by createControl. updateCrewResults looks a crew's label up here
	 * when that crew's mark changes.
	 */
	private Map<RacingCrew, Label> resultsLabels;
	
	private int numLanes = 8;
	/**
	 * Image columns per second, so each column lasts 1000 / rate milliseconds. The constructor
	 * sets 600 and the toolbar field replaces it; an empty field or zero falls back to
	 * CAPTURE_RATE_DEFAULT. At 600, column 300 is 500 ms.
	 */
	private int imageCaptureRate;
	public static final int CAPTURE_RATE_DEFAULT = 350;
	public static final String ROUND_TIME_TO_HUNDRETHS = "Round To 100ths";
	public static final String ROUND_TIME_TO_THOUSANDTHS = "Round To 1000ths";
	/**
	 * Set from the rounding combo, where index 0 means hundredths; mouseMove reads it on each
	 * move.
	 */
	private boolean roundToHundreths;
	/**
	 * Crew whose mark a click sets; chosen in the lane combo and null when the race has no crews.
	 */
	private RacingCrew currentRacingCrew;
	
	/**
	 * Holds one of the two direction constants, which equal the direction combo's item indices.
	 */
	private int directionOfTravel;

	/**
	 * Rounded raw time under the mouse, written by every mouse move and copied into a CrewResult
	 * on click; it stays null until the first move.
	 */
	private Instant currentInstant;
	/**
	 * relativeX and relativeY are the image coordinates shown by getStatusText. For left-to-right
	 * travel relativeX is mirrored, while hoveredColumn keeps the unmirrored column where a mark
	 * line is drawn.
	 */
	long relativeX;
	private long hoveredColumn;
	long relativeY;
	String formattedTime;
	String formattedAdjustedTime;
	private Text timeText;
	/**
	 * Crew whose mark is the zero point for every other crew's gap.
	 */
	private RacingCrew winningRacingCrew;
	/**
	 * Official winning time typed into timeText; zero means incomplete or invalid input.
	 */
	private Instant winningTime;
	
	/**
	 * Must be set through setRace before createControl, which reads its crews three times.
	 */
	Race race;

	public static final int RIGHT_TO_LEFT_DIRECTION_OF_TRAVEL = 0;
	public static final int LEFT_TO_RIGHT_DIRECTION_OF_TRAVEL = 1;
	/**
	 * At most one mark per crew, keyed by crew; importImage replaces the whole map so that marks
	 * made on a previous image are dropped.
	 */
	private Map<RacingCrew, CrewResult> crewResults;
	
	/**
	 * Created on the first add and set back to null when the last listener is removed, so
	 * firePhotoFinishChanged checks for null first.
	 */
	private ListenerList<IPhotoFinishListener> photoFinishListeners;

	private Text captureRateText;


	/**
	 * A crew's mark holds the time at the click, already rounded, and the image column that was
	 * clicked, so its line is drawn there whatever the direction of travel.
	 */
	private class CrewResult {
		private Instant time;
		private long relativeXCoord;
		
		public CrewResult(Instant time, long relativeXCoord) {
			this.time = time;
			this.relativeXCoord = relativeXCoord;
		}

		public Instant getTime() {
			return time;
		}
		
		public long getRelativeXCoord() {
			return relativeXCoord;
		}
		
	}
		
		
	/**
	 * createActions runs here rather than in createControl so that updateToolBarManager can run
	 * first. The starting rate of 600 is separate from CAPTURE_RATE_DEFAULT, which is only the
	 * fallback for bad input.
	 */
	public PhotoFinishViewer() {
		
		createActions();
		
		imageCaptureRate = 600;
		
		roundToHundreths = true;
		
		crewResults = new HashMap<RacingCrew, PhotoFinishViewer.CrewResult>();
		
		resultsLabels = new HashMap<RacingCrew, Label>();
		
		winningTime = new Instant(0);
		
	}
	
	/**
	 * Lays out a two-column grid: the control row spans both columns, the image-info group sits
	 * beside the canvas, which spans 15 rows, and the results group sits below the info group.
	 * Returns the top composite for the host to place.
	 */
	public Control createControl(Composite parent) {
		
		shellContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.numColumns = 2;
		shellContainer.setLayout(layout);

		/*
		 * Add lane and time controls
		 */

		// Composite containing all the controls
		Composite controls = new Composite(shellContainer, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginTop = 0;
		rowLayout.marginBottom = 5;
		rowLayout.spacing = 8;
		controls.setLayout(rowLayout);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		controls.setLayoutData(gridData);
		
		// Lane selection
		Group laneGroup = new Group(controls, SWT.NONE);
		laneGroup.setLayout(new RowLayout());
		laneGroup.setText("Evaluation Lane");
		Combo laneNumberCombo = new Combo(laneGroup, SWT.READ_ONLY);

		// Both combos list the race's crews in list order, so a selection index maps straight into
		// this list; setData under the index string is only read for item "0".
		final List<RacingCrew> racingCrews = race.getRacingCrew();
		if (racingCrews.size() > 0) {
			int index = 0;
			for (RacingCrew racingCrew : racingCrews) {
				laneNumberCombo.add("Lane " + ModelUtils.getBowOrLaneNumber(racingCrew) + ": " + ModelLabelUtils.getRacingCrewTitle(racingCrew, false, false));
				laneNumberCombo.setData(new Integer(index++).toString(), racingCrew);
			}
			laneNumberCombo.pack();
			laneNumberCombo.select(0);
			currentRacingCrew = (RacingCrew) laneNumberCombo.getData("0");
		} else {
			currentRacingCrew = null;
			logger.error("Race has no racing crews");
		}
		// The combo is read-only, so after the initial select(0) its selection index is a valid
		// position in racingCrews.
		laneNumberCombo.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = laneNumberCombo.getSelectionIndex();
				RacingCrew racingCrew = racingCrews.get(selectionIndex);
				if (racingCrew != null) {
					currentRacingCrew = racingCrew;
				} else {
					currentRacingCrew = null;
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				int selectionIndex = laneNumberCombo.getSelectionIndex();
				RacingCrew racingCrew = racingCrews.get(selectionIndex);
				if (racingCrew != null) {
					currentRacingCrew = racingCrew;
				} else {
					currentRacingCrew = null;
				}
			}
		});
		
		// Winner selection
		Group winnerGroup = new Group(controls, SWT.NONE);
		winnerGroup.setLayout(new RowLayout());
		winnerGroup.setText("Winner");
		Combo winningRacingCrewCombo = new Combo(winnerGroup, SWT.READ_ONLY);
		// Built the same way as the lane combo. A change here calls updateCrewResults because
		// every gap is measured from the winner's mark.
		final List<RacingCrew> racingCrews1 = race.getRacingCrew();
		if (racingCrews1.size() > 0) {
			int index = 0;
			for (RacingCrew racingCrew : racingCrews1) {
				winningRacingCrewCombo.add("Lane " + ModelUtils.getBowOrLaneNumber(racingCrew) + ": " + ModelLabelUtils.getRacingCrewTitle(racingCrew, false, false));
				winningRacingCrewCombo.setData(new Integer(index++).toString(), racingCrew);
			}
			winningRacingCrewCombo.pack();
			winningRacingCrewCombo.select(0);
			winningRacingCrew = (RacingCrew) winningRacingCrewCombo.getData("0");
		} else {
			winningRacingCrew = null;
			logger.error("Race has no racing crews");
		}
		winningRacingCrewCombo.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = winningRacingCrewCombo.getSelectionIndex();
				RacingCrew racingCrew = racingCrews1.get(selectionIndex);
				if (racingCrew != null) {
					winningRacingCrew = racingCrew;
				} else {
					winningRacingCrew = null;
				}
				updateCrewResults();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				int selectionIndex = winningRacingCrewCombo.getSelectionIndex();
				RacingCrew racingCrew = racingCrews1.get(selectionIndex);
				if (racingCrew != null) {
					winningRacingCrew = racingCrew;
				} else {
					winningRacingCrew = null;
				}
				updateCrewResults();
			}
		});

		
		// Winning time selection
		Group winningTimeGroup = new Group(controls, SWT.NONE);
		winningTimeGroup.setLayout(new RowLayout());
		winningTimeGroup.setText("Winning Time");
		timeText = createTimeTextWidget(winningTimeGroup);
		timeText.pack();
		// Nine characters is exactly the mask "MM:SS.sss" set up by createTimeTextWidget.
		timeText.setTextLimit(9);
		timeText.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Reads the fixed mask positions as minutes, seconds and milliseconds; for example
				// "01:02.345" gives 60000 + 2000 + 345 = 62345 ms. Minutes or seconds outside
				// 0..60 return early, leaving winningTime and the results as they were, and a
				// parse failure resets the time to zero.
				try {
					StringBuffer time = new StringBuffer(timeText.getText());
					long instantMillis = 0;
					String mm = time.substring(0,2);
					String ss = time.substring(3,5);
					String sss = time.substring(6,9);
					if (mm.indexOf('M') != -1 || ss.indexOf('S') != -1 || sss.indexOf('s') != -1) {
						// Placeholders remain, so the time is not complete yet
						instantMillis = 0;
					} else {
						int minutes = Integer.parseInt(mm);
						int maxMinute = 60;
						if (minutes < 0 || minutes > maxMinute) {
							return;
						} else {
							instantMillis = instantMillis + (minutes * 60 * 1000);
						}
						int second = Integer.parseInt(ss);
						int maxSecond = 60;
						if (second < 0 || second > maxSecond) {
							return;
						} else {
							instantMillis = instantMillis + (second * 1000);
						}
						int thousandths = Integer.parseInt(sss);
						instantMillis = instantMillis + thousandths;
					}

					winningTime = new Instant(instantMillis);
					System.out.println("Winning Time: " + time + ", " + winningTime.toDate());
				} catch (java.lang.NumberFormatException e1) {
					winningTime = new Instant(0);
				}
				updateCrewResults();
			}
			
		});
		
		// Composite containing all the image controls
		Group imageInfoContainer = new Group(shellContainer, SWT.NONE);
		imageInfoContainer.setText("Image Info");
		
		GridLayout imageInfoLayout = new GridLayout();
		imageInfoLayout.marginHeight = 0;
		imageInfoLayout.numColumns = 1;
		imageInfoContainer.setLayout(imageInfoLayout);
		
		typeLabel = new Label(imageInfoContainer, SWT.NONE);
		typeLabel.setText(FinishLynxPlugin.INSTANCE.getString("Type_initial"));
		typeLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		sizeLabel = new Label(imageInfoContainer, SWT.NONE);
		sizeLabel.setText(FinishLynxPlugin.INSTANCE.getString("Size_initial"));
		sizeLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		depthLabel = new Label(imageInfoContainer, SWT.NONE);
		depthLabel.setText(FinishLynxPlugin.INSTANCE.getString("Depth_initial"));
		depthLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		
		// Composite containing the image canvas
		gridData = new GridData();
		gridData.verticalSpan = 15;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		Composite container = new Composite(shellContainer, SWT.NONE);
		container.setLayoutData(gridData);
		container.setLayout(new FillLayout() );
		
		// Image Canvas
		imageCanvas = new ImageProcessCanvas(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.NO_BACKGROUND);
		imageCanvas.setVisible(true);

		Display display = DisplayUtils.getDisplay();
		crossCursor = FinishLynxUtils.createCrossCursor(display);
		imageCanvas.setCursor(crossCursor);

		// Add mouse move listener to locate mouse relative to image origin
		imageCanvas.addMouseMoveListener(new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				// Undoes the canvas pan and zoom to find image coordinates: with scale 2 and
				// translation 10, a mouse x of 210 gives (210 - 10) / 2 = 100.
				AffineTransform af = imageCanvas.getTransform();
				double scaleX = af.getScaleX();
				double scaleY = af.getScaleY();
				double tx = imageCanvas.getImageTranslationX();
				double ty = imageCanvas.getImageTranslationY();

				relativeX = Math.round((e.x - tx)/scaleX);
				relativeY = Math.round((e.y - ty)/scaleY);
				// Saved before any mirroring, so a click marks the column the user sees, whatever
				// the direction.
				hoveredColumn = relativeX;
				long width;
				long height;
				Image sourceImage = imageCanvas.getSourceImage();
				if (sourceImage != null) {
					width = imageCanvas.getSourceImage().getBounds().width;
					height = imageCanvas.getSourceImage().getBounds().height;
				} else {
					width = 0;
					height = 0;
				}
				// Right-to-left travel counts time from the left edge; left-to-right counts from
				// the right edge, so with width 1000, column 100 becomes 900.
				if (relativeX <= width) {
					if (directionOfTravel == PhotoFinishViewer.LEFT_TO_RIGHT_DIRECTION_OF_TRAVEL) {
						relativeX = width - relativeX;
					}
				}
				
				/*
				 * Calculate the current time
				 */
				long timeMillis = (relativeX * 1000L)  / imageCaptureRate;
				long roundedMillis;
				if (roundToHundreths) {
					// round to hundreths
					roundedMillis = (Math.round(timeMillis / 10.0) *  10);
				} else {
					roundedMillis = timeMillis;
				}
				currentInstant = new Instant(roundedMillis);
				formattedTime = formatInstant(currentInstant, false);

				// The adjusted time is the gap behind the winner's mark, clamped at zero; with no
				// winner mark the split is 0, so the adjusted time equals the raw time.
				Instant winningRawSplit = getWinningRawSplit();
				
				Instant adjustedTime;
				if (roundedMillis >= winningRawSplit.getMillis()) {
					adjustedTime = new Instant(roundedMillis - winningRawSplit.getMillis());
				} else {
					adjustedTime = new Instant(0);
				}
				
				formattedAdjustedTime = formatInstant(adjustedTime, false);
				// Fire update just when X and Y are determined
				if (relativeX >= 0 && relativeY >= 0 && relativeX <= width && relativeY <= height) {
					firePhotoFinishChanged(PhotoFinishEvent.createMouseMovedEvent());
				}
			}
		});

		// Add mouse listener to mark results
		imageCanvas.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (imageCanvas.getImage() != null) {
					CrewResult crewResult = new CrewResult(currentInstant, hoveredColumn);
					crewResults.put(currentRacingCrew, crewResult);
					updateCrewResults();
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
				if (imageCanvas.getImage() != null) {
					CrewResult crewResult = new CrewResult(currentInstant, hoveredColumn);
					crewResults.put(currentRacingCrew, crewResult);
					updateCrewResults();
				}
			}
		});

		
		// Draws a white dash-dot-dot line at each marked column, across the full image height. The
		// endpoints go through the canvas transform so the lines follow zoom and scroll.
		imageCanvas.registerPaintContributor(new IPaintContributor() {
			
			@Override
			public void prePaint(GC gc) {
				
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void paint(GC gc) {
				Image sourceImage = imageCanvas.getSourceImage();
				if (sourceImage == null || sourceImage.isDisposed()) {
					return;
				}
				AffineTransform transform = imageCanvas.getTransform();
				Rectangle imageBound = sourceImage.getBounds();

				// The GC's line style, width and foreground are saved here and restored after
				// drawing, and the colour made for each paint is disposed at the end.
				int lineStyle = gc.getLineStyle();
				int lineWidth = gc.getLineWidth();
				Color foreColor = gc.getForeground();
				Color newColor = new Color(imageCanvas.getDisplay(), 255, 255, 255); 

				gc.setLineWidth(1);
				gc.setLineStyle(SWT.LINE_DASHDOTDOT);
				gc.setForeground(newColor);
				
				Set<RacingCrew> result = crewResults.keySet();
				for (RacingCrew racingCrew : result) {
					int relativeX = (int)crewResults.get(racingCrew).getRelativeXCoord();
					Point p1 = SWT2dUtil.transformPoint2(transform, new Point(relativeX, 0));
					Point p2 = SWT2dUtil.transformPoint2(transform, new Point(relativeX, imageBound.height));
					gc.drawLine(p1.x, p1.y, p2.x, p2.y);
				}
				gc.setLineStyle(lineStyle);
				gc.setLineWidth(lineWidth);
				gc.setForeground(foreColor);
				newColor.dispose();

			}
			
			@Override
			public void postPaint(GC gc) {
				
			}
		});

		
		// Composite containing all the results
		Group crewResultsContainer = new Group(shellContainer, SWT.NONE);
		crewResultsContainer.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		crewResultsContainer.setText("Results");
		GridLayout crewResultsLayout = new GridLayout();
		crewResultsLayout.marginHeight = 0;
		crewResultsLayout.numColumns = 1;
		crewResultsContainer.setLayout(crewResultsLayout);

		/*
		 * Initialize the results display
		 */
		Instant zeroTime = new Instant(0);

		List<RacingCrew> racingCrews2 = race.getRacingCrew();
		for (RacingCrew racingCrew : racingCrews2) {
			int laneNumber = ModelUtils.getBowOrLaneNumber(racingCrew);
			Label resultsLabel = new Label(crewResultsContainer, SWT.NONE);
			// The "Lane" message takes the lane number, the gap behind the winner and the elapsed
			// time, in that order; updateCrewResults fills the same three arguments.
			resultsLabel.setText(FinishLynxPlugin.INSTANCE.getString("Lane", new Object[] { new Integer(laneNumber), formatInstant(zeroTime, true), formatInstant(zeroTime, true) }));
			resultsLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			resultsLabels.put(racingCrew, resultsLabel);
		}

		return shellContainer;
	}

	/**
	 * Formats in UTC so that no zone offset shifts the duration: 62345 ms gives "01:02.345". The
	 * pattern's mm is minutes within the hour, so 3,600,000 ms shows as "00:00.000".
	 */
	private String formatInstant(Instant instant, boolean emptyIfZero) {
		if (instant.getMillis() == 0 && emptyIfZero) {
			return "";
		}
		DateFormat format = new SimpleDateFormat("mm:ss.SSS");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String formattedTime = format.format(instant.toDate());
		return formattedTime;
	}

	
	/*
	 * Actions
	 */

	private void createActions() {
		actionOpenFile = new Action("Import Photo Finish Image", ExtendedImageRegistry.INSTANCE.getImageDescriptor(FinishLynxPlugin.INSTANCE.getImage("full/obj16/import"))) {
			@Override
			public void run() {
				// The dialog returns null when cancelled, and importImage ignores null.
				FileDialog dialog = new FileDialog(DisplayUtils.getDefaultShell(), SWT.OPEN);
				String fileName = dialog.open();
				importImage(fileName);
			}
		};

		zoomInAction = new Action("Zoom In", ExtendedImageRegistry.INSTANCE.getImageDescriptor(FinishLynxPlugin.INSTANCE.getImage("full/obj16/zoomplus.gif"))) {
			@Override
			public void run() {
				imageCanvas.zoomIn();
			}
		};

		zoomOutAction = new Action("Zoom Out", ExtendedImageRegistry.INSTANCE.getImageDescriptor(FinishLynxPlugin.INSTANCE.getImage("full/obj16/zoomminus.gif"))) {
			@Override
			public void run() {
				imageCanvas.zoomOut();
			}
		};

		fitAction = new Action("Fit", ExtendedImageRegistry.INSTANCE.getImageDescriptor(FinishLynxPlugin.INSTANCE.getImage("full/obj16/zoomtofit.gif"))) {
			@Override
			public void run() {
				imageCanvas.fitCanvas();
			}
		};

		originalAction = new Action("Original", ExtendedImageRegistry.INSTANCE.getImageDescriptor(FinishLynxPlugin.INSTANCE.getImage("full/obj16/zoom100.gif"))) {
			@Override
			public void run() {
				imageCanvas.showOriginal();
			}
		};

		rotateAction = new Action("Rotate", ExtendedImageRegistry.INSTANCE.getImageDescriptor(FinishLynxPlugin.INSTANCE.getImage("full/obj16/rotate.gif"))) {
			@Override
			public void run() {
				// Builds new image data with width and height swapped, the same depth and a copied
				// palette, and moves pixel (i, j) to (j, width - 1 - i). For a 4×2 image, the
				// top-right pixel (3, 0) lands at (0, 0), which is a quarter turn
				// counter-clockwise.
				ImageData src = imageCanvas.getImageData();
				if (src == null) {
					return;
				}
				PaletteData srcPal = src.palette;
				PaletteData destPal;
				if (srcPal.isDirect) {
					destPal = new PaletteData(srcPal.redMask, srcPal.greenMask, srcPal.blueMask);
				} else {
					destPal = new PaletteData(srcPal.getRGBs());
				}
				ImageData dest = new ImageData(src.height, src.width, src.depth, destPal);
	
				for (int i = 0; i < src.width; i++) {
					for (int j = 0; j < src.height; j++) {
						int pixel = src.getPixel(i, j);
						dest.setPixel(j, src.width - 1 - i, pixel);
					}
				}
				imageCanvas.setImageData(dest);
			}
		};

	}

	/**
	 * What the import action does with the file chosen in its dialog, which is null when it was
	 * cancelled.
	 */
	void importImage(String fileName) {
		if (fileName != null) {
			// Make sure that the file is an image file
			try {
				File file = new File(fileName);
				// The type comes from the file's content through the metadata-extractor detector,
				// not from its name.
				FileType fileType = getFileType(file);

				String message;
				String fileNameExtension;
				byte[] imageBytes;
				
				switch (fileType) {
					// BMP and GIF are drawn into a 24-bit RGB image, which has no palette or
					// alpha, and that image is written as JPEG bytes.
					case Bmp: // fall through
					case Gif:
						{
						// Convert to JPG
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						BufferedImage read = ImageIO.read(file);
						BufferedImage img = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_RGB);
						img.createGraphics().drawImage(read, 0, 0, null);
						ImageIO.write(img, "jpg", baos);
						imageBytes = baos.toByteArray();
						fileNameExtension = "jpg";
						message = "Converted image to JPG";
						}
						break;
						
					// These types, like the Unknown case below, leave imageBytes null; the message
					// is then only logged.
					case Tiff: // fall through
					case Psd:
					case Ico:
					case Pcx:
					case Riff:
					case Arw:
					case Crw:
					case Cr2:
					case Nef:
					case Orf:
					case Raf:
					case Rw2:
						imageBytes = null;
						fileNameExtension = null;
						message = "Unsupported image file type.";
						break;
						
					case Jpeg:
						
						// Copy the JPG file
						imageBytes = FileUtils.readFileToByteArray(file);
						fileNameExtension = "jpg";
						message = "Copying existing JPG file";
						break;
						
					case Png:
						
						// Copy the PNG file
						imageBytes = FileUtils.readFileToByteArray(file);
						fileNameExtension = "png";
						message = "Copying existing PNG file";
						break;
						
					case Unknown:
					default:
						imageBytes = null;
						fileNameExtension = null;
						message = "Unknown image file type.";
						break;
				}
		        
				// Save to the project
				try {
					// Nothing is saved, and nothing is logged, when the race has no course and so
					// no finish timing milestone.
					TimingMilestone timingMilestone = getTimingMilestone();
					if (timingMilestone != null) {
						if (imageBytes != null) {
							ProjectPhotoFinishFolder projectFolder = ProjectPhotoFinishFolder.PHOTO_FINISH_IMAGE;
							ProjectManagerUtils.savePhotoFinish(projectFolder, timingMilestone, race, imageBytes, fileNameExtension);
						} else {
							logger.error(message);
						}
					}
				} catch (ResultException e) {
					logger.error(ExceptionUtils.getStackTrace(e), e);
				} catch (CoreException e) {
					logger.error(ExceptionUtils.getStackTrace(e), e);
				}

			} catch (IOException e) {
				logger.error(ExceptionUtils.getStackTrace(e), e);
			}

			// Reloads whatever photo-finish file the project now holds for this race's milestone,
			// so an import that saved nothing shows the stored image, if there is one.
			loadImages();

			firePhotoFinishChanged(PhotoFinishEvent.createImageFileLoadedEvent(fileName));

			// Reset the results
			crewResults = new HashMap<RacingCrew, PhotoFinishViewer.CrewResult>();
			updateCrewResults();
			shellContainer.layout();
			imageCanvas.redraw();
		}
	}

	/**
	 * Reads the canvas's current image data, so it is only called after an image has been loaded,
	 * as loadImages does.
	 */
	public void updateImageInfoFields() {
		String string;
		string = createMsg(FinishLynxPlugin.INSTANCE.getString("Type_string"), fileTypeString(imageCanvas.getImageData().type));
		typeLabel.setText(string);
		string = createMsg(FinishLynxPlugin.INSTANCE.getString("Size_value"), new Object[] { new Integer(imageCanvas.getImageData().width), new Integer(imageCanvas.getImageData().height) });
		sizeLabel.setText(string);
		string = createMsg(FinishLynxPlugin.INSTANCE.getString("Depth_value"), new Integer(imageCanvas.getImageData().depth));
		depthLabel.setText(string);
	}
	
    private FileType getFileType(File file) throws IOException  {
	    
		try (InputStream inputStream = new FileInputStream(file)) {
			return getFileType(inputStream);
		}
    }
        
    
    /**
     * The detector's parameter type is BufferedInputStream, so an existing one is reused and any
     * other stream is wrapped.
     */
    private FileType getFileType(InputStream inputStream) throws IOException {
    	BufferedInputStream bufferedInputStream = inputStream instanceof BufferedInputStream
        ? (BufferedInputStream) inputStream
        : new BufferedInputStream(inputStream);
        FileType fileType = FileTypeDetector.detectFileType(bufferedInputStream);
        return fileType;
    }


	/**
	 * Adds the actions and three custom items. Each custom item's fill creates its widget and
	 * hosts it in a separator ToolItem sized to that widget.
	 */
	public void updateToolBarManager(ToolBarManager toolBarManager) {
		toolBarManager.add(actionOpenFile);
		toolBarManager.add(new Separator("firstGroup"));
		toolBarManager.add(zoomInAction);
		toolBarManager.add(zoomOutAction);
		toolBarManager.add(originalAction);
		toolBarManager.add(fitAction);
		toolBarManager.add(new Separator("secondGroup"));
		toolBarManager.add(rotateAction);
		toolBarManager.add(new Separator("thirdGroup"));
		toolBarManager.add(new ContributionItem() {
			@Override
			public void fill(ToolBar parent, int index) {
				ToolItem toolItem = new ToolItem(parent, SWT.SEPARATOR, index);
				captureRateText = new Text(parent, SWT.SINGLE | SWT.BORDER);
				captureRateText.pack();
				captureRateText.setText(new Integer(imageCaptureRate).toString());
				captureRateText.setTextLimit(4);
				// Cancels any insertion that contains a non-digit. Deletions carry empty text and
				// pass, which is why keyReleased has to handle an empty field.
				captureRateText.addListener(SWT.Verify, new Listener() {
					@Override
					public void handleEvent(Event e) {
						String string = e.text;
						char[] chars = new char[string.length()];
						string.getChars(0, chars.length, chars, 0);
						for (int i = 0; i < chars.length; i++) {
							if (!('0' <= chars[i] && chars[i] <= '9')) {
								e.doit = false;
								return;
							}
						}
					}
				});
				captureRateText.addKeyListener(new KeyListener() {

					@Override
					public void keyPressed(KeyEvent e) {
						
					}

					@Override
					public void keyReleased(KeyEvent e) {
						try {
							// An empty field cannot be parsed and a rate of zero cannot divide, so
							// the rate falls back to CAPTURE_RATE_DEFAULT. The verify listener above
							// only lets digits in, at most four of them.
							imageCaptureRate = Integer.parseInt(captureRateText.getText());
							if (imageCaptureRate == 0) {
								imageCaptureRate = CAPTURE_RATE_DEFAULT;
							}
							System.out.println("Image Capture Rate: " + imageCaptureRate);
						} catch (java.lang.NumberFormatException e1) {
							imageCaptureRate = CAPTURE_RATE_DEFAULT;
						}
					}
					
				});
				toolItem.setWidth(captureRateText.getBounds().width);
				toolItem.setControl(captureRateText);
			}
		});
		toolBarManager.add(new ContributionItem() {
			@Override
			public void fill(ToolBar parent, int index) {
				ToolItem toolItem = new ToolItem(parent, SWT.SEPARATOR, index);
				final Combo roundingTimeCombo = new Combo(parent, SWT.READ_ONLY);
				roundingTimeCombo.add(ROUND_TIME_TO_HUNDRETHS);
				roundingTimeCombo.add(ROUND_TIME_TO_THOUSANDTHS);
				roundingTimeCombo.pack();
				// Index 0 matches roundToHundreths starting as true.
				roundingTimeCombo.select(0);
				toolItem.setWidth(roundingTimeCombo.getBounds().width);
				toolItem.setControl(roundingTimeCombo);
				roundingTimeCombo.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						roundToHundreths = roundingTimeCombo.getSelectionIndex() == 0;
					}
					
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						roundToHundreths = roundingTimeCombo.getSelectionIndex() == 0;
					}
				});
			}
		});
		toolBarManager.add(new Separator("fourthGroup"));
		toolBarManager.add(new ContributionItem() {
			@Override
			public void fill(ToolBar parent, int index) {
				ToolItem toolItem = new ToolItem(parent, SWT.SEPARATOR, index);
				final Combo directionOfTravelCombo = new Combo(parent, SWT.READ_ONLY);
				directionOfTravelCombo.add("Right To Left");
				directionOfTravelCombo.add("Left To Right");
				directionOfTravelCombo.pack();
				directionOfTravelCombo.select(0);
				// Filling the item resets the direction to right-to-left, matching the combo's
				// first item.
				directionOfTravel = RIGHT_TO_LEFT_DIRECTION_OF_TRAVEL;
				toolItem.setWidth(directionOfTravelCombo.getBounds().width);
				toolItem.setControl(directionOfTravelCombo);
				directionOfTravelCombo.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The combo items are in the same order as the direction constants, so the
						// selection index is stored as the direction.
						directionOfTravel = directionOfTravelCombo.getSelectionIndex();

					}
					
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						directionOfTravel = directionOfTravelCombo.getSelectionIndex();

					}
				});
			}
		});
	}

	
	/**
	 * For each marked crew, the gap is the crew's mark minus the winner's mark; a mark earlier
	 * than the winner's gives 0 and a message event. Elapsed time is winningTime plus the gap: a
	 * winner mark of 1500, a crew mark of 1730 and a typed 62345 give "00:00.230" and "01:02.575".
	 * Crews with no mark keep their label; the layout and redraw refresh the text and the mark
	 * lines.
	 */
	private void updateCrewResults() {
		Set<RacingCrew> keySet = this.crewResults.keySet();
		for (RacingCrew racingCrew : keySet) {
			Instant oneCrewResult = crewResults.get(racingCrew).getTime();
			Instant winningRawSplit = getWinningRawSplit();
			long adjustedCrewResult;
			if (oneCrewResult.getMillis() >= winningRawSplit.getMillis()) {
				adjustedCrewResult = oneCrewResult.getMillis() - winningRawSplit.getMillis();
			} else {
				adjustedCrewResult = 0;
				String message = "Error: Winning time is slower than crew in lane " + ModelUtils.getBowOrLaneNumber(racingCrew);
				firePhotoFinishChanged(PhotoFinishEvent.createMessageEvent(message));
			}
			
			long elapsedTimeMillis = this.winningTime.getMillis() + adjustedCrewResult;
	
			// Update the results table
			Label resultsLabel = resultsLabels.get(racingCrew);
			if (resultsLabel != null) {
				Integer laneNumber = ModelUtils.getBowOrLaneNumber(racingCrew);
				resultsLabel.setText(FinishLynxPlugin.INSTANCE.getString("Lane", new Object[] { new Integer(laneNumber), formatInstant(new Instant(adjustedCrewResult), false), formatInstant(new Instant(elapsedTimeMillis), true) }));
			} else {
				// Something is wrong -- no label for a racing crew
				logger.error("No label for racing crew");
			}
		}
		
		shellContainer.layout();
		imageCanvas.redraw();
	}

	/**
	 * Returns zero when the winner has no mark or no winner is set, so gaps then equal raw times.
	 */
	public Instant getWinningRawSplit() {
		CrewResult crewResult = crewResults.get(winningRacingCrew);
		Instant winningRawSplit;
		if (crewResult == null) {
			winningRawSplit = new Instant(0);
		} else {
			winningRawSplit = crewResult.getTime();
		}
		return winningRawSplit;
	}

	
	/**
	 * Decodes the bytes with the platform's default charset.
	 */
	public static String readFileAsAString(File file) throws IOException {
		return new String(getBytesFromFile(file));
	}
	/**
	 * Loops because a single read may return fewer bytes than asked for; a read of -1 ends the
	 * loop, and a short total then raises an IOException.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
	    try (InputStream is = new FileInputStream(file)) {
	
	        // Get the size of the file
	        long length = file.length();
	
	        // You cannot create an array using a long type.
	        // It needs to be an int type.
	        // Before converting to an int type, check
	        // to ensure that file is not larger than Integer.MAX_VALUE.
	        if (length > Integer.MAX_VALUE) {
	            // File is too large
	        	throw new IllegalArgumentException("File is too large! (larger or equal to 2G)");
	        }
	
	        // Create the byte array to hold the data
	        byte[] bytes = new byte[(int)length];
	
	        // Read in the bytes
	        int offset = 0;
	        int numRead = 0;
	        while (offset < bytes.length
	               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
	            offset += numRead;
	        }
	
	        // Ensure all the bytes have been read in
	        if (offset < bytes.length) {
	            throw new IOException("Could not completely read file "+file.getName());
	        }
	
	        // The stream is closed on return and on every exception
	        return bytes;
	    }
	}


	/**
	 * Keeps the text in the nine-character mask "MM:SS.sss". The verify listener cancels every
	 * edit and applies its own, with ignore set so that its own insert is not processed again.
	 */
	public Text createTimeTextWidget(Composite parent) {

		final Text timeText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		timeText.setText("MM:SS.sss");
		timeText.addListener(SWT.Verify, new Listener() {
			boolean ignore;
			public void handleEvent(Event e) {
				if (ignore) return;
				e.doit = false;
				StringBuffer buffer = new StringBuffer(e.text);
				char[] chars = new char[buffer.length()];
				buffer.getChars(0, chars.length, chars, 0);
				// A backspace over positions start..end puts back the placeholder for each
				// position, for example 'S' at position 3, and leaves the caret at start. A range
				// past position 8 cancels the edit.
				if (e.character == '\b') {
					for (int i = e.start; i < e.end; i++) {
						switch (i) {
							case 0:
							case 1:
								buffer.append('M');
								break;

							case 2:
								buffer.append(':');
								break;

							case 3:
							case 4:
								buffer.append('S');
								break;

							case 5:
								buffer.append('.');
								break;

							case 6:
							case 7:
							case 8:
								buffer.append('s');
								break;

							default:
								return;
						}
					}
					timeText.setSelection(e.start, e.start + buffer.length());
					ignore = true;
					timeText.insert(buffer.toString());
					ignore = false;
					timeText.setSelection(e.start, e.start);
					return;
				}
				// Typing at position 9 or later is dropped. Separators are added where they are
				// due, so a '1' typed at position 2 becomes ":1". Only digits are accepted, and
				// the first digit of the minutes or seconds must be 5 or less, so a '7' at
				// position 3 is rejected.
				int start = e.start;
				if (start > 8) return;
				int index = 0;
				for (int i = 0; i < chars.length; i++) {
					if (start + index == 2) {
						if (chars[i] == ':') {
							index++;
							continue;
						}
						buffer.insert(index++, ':');
					}
					if (start + index == 5) {
						if (chars[i] == '.') {
							index++;
							continue;
						}
						buffer.insert(index++, '.');
					}
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						return;
					}
					if (start + index == 0 && '5' < chars[i]) {
						return;
					}
					if (start + index == 3 && '5' < chars[i]) {
						return;
					}
					index++;
				}
				// The new characters overwrite the same number of mask characters rather than push
				// them along. A complete minutes or seconds field must then be within 0..60, or
				// the edit is dropped.
				String newText = buffer.toString();
				int length = newText.length();
				StringBuffer time = new StringBuffer(timeText.getText());
				time.replace(e.start, e.start + length, newText);
				String mm = time.substring(0,2);
				if (mm.indexOf('M') == -1) {
					int minutes = Integer.parseInt(mm);
					int maxMinute = 60;
					if (minutes < 0 || minutes > maxMinute) {
						return;
					}
				}
				String ss = time.substring(3,5);
				if (ss.indexOf('S') == -1) {
					int second = Integer.parseInt(ss);
					int maxSecond = 60;
					if (second < 0 || second > maxSecond) {
						return;
					}
				}
				String sss = time.substring(6,9);
				if (sss.indexOf('s') == -1) {
					Integer.parseInt(sss);
				}
				timeText.setSelection(e.start, e.start + length);
				ignore = true;
				timeText.insert(newText);
				ignore = false;
			}
		});

		return timeText;
	}

	/**
	 * Works like createTimeTextWidget, on the mask "YYYY/MM/DD" with separators at positions 4 and
	 * 7. The first digit of the month must be 1 or less, and the first digit of the day 3 or less.
	 */
	public Text createDateTextWidget(Composite parent) {

		final Text dateText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		dateText.setText("YYYY/MM/DD");
		final Calendar calendar = Calendar.getInstance();
		dateText.addListener(SWT.Verify, new Listener() {
			boolean ignore;
			public void handleEvent(Event e) {
				if (ignore) return;
				e.doit = false;
				StringBuffer buffer = new StringBuffer(e.text);
				char[] chars = new char[buffer.length()];
				buffer.getChars(0, chars.length, chars, 0);
				if (e.character == '\b') {
					for (int i = e.start; i < e.end; i++) {
						switch (i) {
							case 0:
							case 1:
							case 2:
							case 3:
								buffer.append('Y');
								break;

							case 4:
							case 7:
								buffer.append('/');
								break;

							case 5:
							case 6:
								buffer.append('M');
								break;

							case 8:
							case 9:
								buffer.append('D');
								break;

							default:
								return;
						}
					}
					dateText.setSelection(e.start, e.start + buffer.length());
					ignore = true;
					dateText.insert(buffer.toString());
					ignore = false;
					dateText.setSelection(e.start, e.start);
					return;
				}
				int start = e.start;
				if (start > 9) return;
				int index = 0;
				for (int i = 0; i < chars.length; i++) {
					if (start + index == 4 || start + index == 7) {
						if (chars[i] == '/') {
							index++;
							continue;
						}
						buffer.insert(index++, '/');
					}
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						return;
					}
					if (start + index == 5 && '1' < chars[i]) {
						return;
					}
					if (start + index == 8 && '3' < chars[i]) {
						return;
					}
					index++;
				}
				String newText = buffer.toString();
				int length = newText.length();
				StringBuffer date = new StringBuffer(dateText.getText());
				date.replace(e.start, e.start + length, newText);
				// The calendar is reset to 1 January 1901 on each edit, so an unfinished year is
				// checked as 1901, which is not a leap year. Months must be 1..12, and a day must
				// fit its month: 2024/02/29 is accepted, 2023/02/29 is rejected.
				calendar.set(1901, 0, 1);
				String yyyy = date.substring(0,4);
				if (yyyy.indexOf('Y') == -1) {
					int year = Integer.parseInt(yyyy);
					calendar.set(Calendar.YEAR, year);
				}
				String mm = date.substring(5,7);
				if (mm.indexOf('M') == -1) {
					int month = Integer.parseInt(mm) - 1;
					int maxMonth = calendar.getActualMaximum(Calendar.MONTH);
					if (month < 0 || month > maxMonth) {
						return;
					}
					calendar.set(Calendar.MONTH, month);
				}
				String dd = date.substring(8,10);
				if (dd.indexOf('D') == -1) {
					int day = Integer.parseInt(dd);
					int maxDay = calendar.getActualMaximum(Calendar.DATE); 
					if (1 > day || day > maxDay) {
						return;
					}
					calendar.set(Calendar.DATE, day);
				} else {
					// While the day is incomplete, February rejects a first day digit above 2.
					if (calendar.get(Calendar.MONTH) == 1) {
						char firstChar = date.charAt(8);
						if (firstChar != 'D' && '2' < firstChar) {
							return;
						}
					}
				}
				dateText.setSelection(e.start, e.start + length);
				ignore = true;
				dateText.insert(newText);
				ignore = false;
			}
		});

		return dateText;
	}

	
	/*
	 * Utility methods
	 */

	static String depthInfo(int depth) {
		// Fills the second argument of the Depth_info message. Depths of 1, 2 and 4 bits describe
		// several pixels per byte with a bit-pattern string, 8 is one byte, 16, 24 and 32 give 2,
		// 3 and 4 bytes, and any other depth is unsupported.
		Object[] args = new Object[] { new Integer(depth), "" }; 
		switch (depth) {
			case 1:
				args[1] = createMsg(FinishLynxPlugin.INSTANCE.getString("Multi_pixels"), new Object[] { new Integer(8), " [01234567]" });
				break;

			case 2:
				args[1] = createMsg(FinishLynxPlugin.INSTANCE.getString("Multi_pixels"), new Object[] { new Integer(4), "[00112233]" });
				break;

			case 4:
				args[1] = createMsg(FinishLynxPlugin.INSTANCE.getString("Multi_pixels"), new Object[] { new Integer(2), "[00001111]" });
				break;

			case 8:
				args[1] = FinishLynxPlugin.INSTANCE.getString("One_byte");
				break;

			case 16:
				args[1] = createMsg(FinishLynxPlugin.INSTANCE.getString("Multi_bytes"), new Integer(2));
				break;

			case 24:
				args[1] = createMsg(FinishLynxPlugin.INSTANCE.getString("Multi_bytes"), new Integer(3));
				break;

			case 32:
				args[1] = createMsg(FinishLynxPlugin.INSTANCE.getString("Multi_bytes"), new Integer(4));
				break;

			default:
				args[1] = FinishLynxPlugin.INSTANCE.getString("Unsupported_lc");
				break;
		}

		return  createMsg(FinishLynxPlugin.INSTANCE.getString("Depth_info"), args);
	}

	/**
	 * Inputs below 20 ms gain 30 (10 becomes 40), inputs from 20 to 29 gain 10 (25 becomes 35),
	 * and the rest are unchanged.
	 */
	static int visibleDelay(int ms) {
		if (ms < 20)
			return ms + 30;
		if (ms < 30)
			return ms + 10;
		return ms;
	}

	/**
	 * Values from 0 to 15 get a leading zero ("0a"); larger values keep only their low byte, so
	 * 300 gives "2c".
	 */
	static String toHexByteString(int i) {
		if (i <= 15)
			return "0" + Integer.toHexString(i);
		return Integer.toHexString(i & 0xFF);
	}

	static String toHex4ByteString(int i) {
		// Left-pads to eight hex digits: 0xABC gives "00000abc". Negative values already have
		// eight digits.
		String hex = Integer.toHexString(i);
		if (hex.length() == 1)
			return "0000000" + hex;
		if (hex.length() == 2)
			return "000000" + hex;
		if (hex.length() == 3)
			return "00000" + hex;
		if (hex.length() == 4)
			return "0000" + hex;
		if (hex.length() == 5)
			return "000" + hex;
		if (hex.length() == 6)
			return "00" + hex;
		if (hex.length() == 7)
			return "0" + hex;
		return hex;
	}

	static String pixelInfo(int pixel) {
		// -1 is shown with the None_lc word; any other pixel shows decimal and hex, so 255 gives
		// "255 (0xff)".
		if (pixel == -1) {
			return pixel + " (" + FinishLynxPlugin.INSTANCE.getString("None_lc") + ")";
		}
		return pixel + " (0x" + Integer.toHexString(pixel) + ")";
	}

	static String disposalString(int disposalMethod) {
		switch (disposalMethod) {
			case SWT.DM_FILL_NONE:
				return FinishLynxPlugin.INSTANCE.getString("None_lc");
			case SWT.DM_FILL_PREVIOUS:
				return FinishLynxPlugin.INSTANCE.getString("Previous_lc");
			case SWT.DM_FILL_BACKGROUND:
				return FinishLynxPlugin.INSTANCE.getString("Background_lc");
		}
		return FinishLynxPlugin.INSTANCE.getString("Unspecified_lc");
	}

	String fileTypeString(int filetype) {
		if (filetype == SWT.IMAGE_BMP) {
			return "BMP";
		}
		// The RLE name includes the canvas's current depth, for example "RLE8 BMP", so this branch
		// needs image data on the canvas.
		if (filetype == SWT.IMAGE_BMP_RLE) {
			return "RLE" + imageCanvas.getImageData().depth + " BMP";
		}
		if (filetype == SWT.IMAGE_OS2_BMP) {
			return "OS/2 BMP";
		}
		if (filetype == SWT.IMAGE_GIF) {
			return "GIF";
		}
		if (filetype == SWT.IMAGE_ICO) {
			return "ICO";
		}
		if (filetype == SWT.IMAGE_JPEG) {
			return "JPEG";
		}
		if (filetype == SWT.IMAGE_PNG) {
			return "PNG";
		}
		if (filetype == SWT.IMAGE_TIFF) {
			return "TIFF";
		}
		return FinishLynxPlugin.INSTANCE.getString("Unknown_ac");
	}

	int determineFileType(String filename) {
		// Takes the text after the last dot, compared without case, so "photo.JPEG" gives
		// IMAGE_JPEG; a name with no dot is compared as a whole.
		String ext = filename.substring(filename.lastIndexOf('.') + 1);
		if (ext.equalsIgnoreCase("gif")) {
			return SWT.IMAGE_GIF;
		}
		if (ext.equalsIgnoreCase("ico")) {
			return SWT.IMAGE_ICO;
		}
		if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jfif")) {
			return SWT.IMAGE_JPEG;
		}
		if (ext.equalsIgnoreCase("png")) {
			return SWT.IMAGE_PNG;
		}
		if (ext.equalsIgnoreCase("tif") || ext.equalsIgnoreCase("tiff")) {
			return SWT.IMAGE_TIFF;
		}
		return SWT.IMAGE_UNDEFINED;
	}

	
	/**
	 * Whether the canvas holds an image.
	 */
	public boolean hasImage() {
		return imageCanvas.getImage() != null;
	}

	/**
	 * Shows the values from the last mouse move; before the first move the times are null.
	 */
	public String getStatusText() {
		return "X: " + relativeX + ", Y: " + relativeY + ", Time: " + formattedTime + ", Adjusted Time: " + formattedAdjustedTime;
	}

	
	public void addPhotoFinishListener(IPhotoFinishListener listener) {
		if (photoFinishListeners == null) {
			photoFinishListeners = new ListenerList<IPhotoFinishListener>();
		}
		photoFinishListeners.add(listener);
	}
	
	public void removePhotoFinishListener(IPhotoFinishListener listener) {
		if (photoFinishListeners == null) {
			return;
		}
		photoFinishListeners.remove(listener);
		if (photoFinishListeners.isEmpty()) {
			photoFinishListeners = null;
		}
	}
	
	public void firePhotoFinishChanged(PhotoFinishEvent event) {
		if (photoFinishListeners == null) {
			return;
		}
		
		// Dispatches over the array that getListeners returns, casting each entry to
		// IPhotoFinishListener.
		Object[] listeners = photoFinishListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			IPhotoFinishListener l = (IPhotoFinishListener)listeners[i];
			l.photoFinishChanged(event);
		}
	}

	
	public TimingMilestone getTimingMilestone() throws ResultException {
		
		TimingMilestone timingMilestone;

		// Returns null when the race has no course; finding the required finish milestone can
		// raise ResultException.
		RaceCourse raceCourse = ModelUtils.getRaceCourse(race);
		if (raceCourse != null) {
			timingMilestone = ModelUtils.getRequiredFinishTimingMilestone(raceCourse);
		} else {
			timingMilestone = null;
		}
		
		return timingMilestone;
	}
	
	public void loadImages() {
		
		ProjectPhotoFinishFolder projectFolder = ProjectPhotoFinishFolder.PHOTO_FINISH_IMAGE;
		try {
			TimingMilestone timingMilestone = getTimingMilestone();
			// Looks up the stored photo-finish file for this race and milestone. When there is
			// none, the canvas and the info labels are left unchanged; errors are logged.
			IFile file = ProjectManagerUtils.findPhotoFinish(projectFolder, timingMilestone, race);
			if (file != null) {
				imageCanvas.reloadImage(file);
				updateImageInfoFields();
			}
		} catch (ResultException e1) {
			logger.error(ExceptionUtils.getStackTrace(e1), e1);
		} catch (CoreException e) {
			logger.error(ExceptionUtils.getStackTrace(e), e);
		}

	}
	
	public void dispose() {
		imageCanvas.dispose();
	}
	
	static String createMsg(String msg, Object[] args) {
		// The message text is a MessageFormat pattern; the single-argument overload below wraps
		// its argument in an array.
		MessageFormat formatter = new MessageFormat(msg);
		return formatter.format(args);
	}

	static String createMsg(String msg, Object arg) {
		MessageFormat formatter = new MessageFormat(msg);
		return formatter.format(new Object[] { arg });
	}

	public Race getRace() {
		return race;
	}

	
	/**
	 * createControl reads this race's crews once, so setting a different race afterwards does not
	 * rebuild the combos or the result labels.
	 */
	public void setRace(Race race) {
		this.race = race;
	}
	

}
