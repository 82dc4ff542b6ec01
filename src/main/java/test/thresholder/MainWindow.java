/*
 * Builds a window where the user drops an image file onto a scrollable pane, sets a colour range
 * with two RGBChooser panels, and picks a filter operator and an output mode with radio buttons.
 * The window then shows either the loaded image or a thresholded copy. A dropped file goes through
 * loadImage, which frees the old images and shows the new one in imageLabel. "Show threshold"
 * splits sourceImage into per-pixel RGB values, passes them with the current choices to
 * ThresholdOperator.createThreshold, and builds a 24-bit image from the result. The handlers share
 * sourceImage, thresholdImage and imageLabel, and createContents must run first because it creates
 * every widget they read.
 */
package test.thresholder;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The main application window for image thresholding tool.
 */
public class MainWindow extends ApplicationWindow {
	
    
    /**
     * Lower bound of the colour range; its scales are left at their starting values, while
     * maxChooser is set to white in createContents.
     */
    RGBChooser minChooser;
    
    RGBChooser maxChooser;
    
    /**
     * Operator radio buttons in one group; createThreshold tests inclusive, exclusive and maximum
     * in that order and maps any other state to OPERATOR_MIN, so minimum is never read directly.
     */
    Button inclusive, exclusive, maximum, minimum;
    
    /**
     * Output mode radio buttons; createThreshold picks MODE_COPY when copy is selected and MODE_BW
     * otherwise.
     */
    Button copy, bw;
    
    /**
     * Shows the source image, the threshold image, or text for the drop prompt and error messages.
     */
    Label imageLabel;
    
    /**
     * Owned by this window; it is null until a load succeeds and is disposed in disposeImages
     * before any replacement.
     */
    Image sourceImage;
    
    /**
     * Result of the last createThreshold run; it is disposed and rebuilt on each run.
     */
    Image thresholdImage;

	/**
	 * Create the application window.
	 */
	public MainWindow() {
		// A null parent shell makes this a top-level window.
		super(null);
	}

	/**
	 * Configure the shell.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Image Threshold Toy, Alex Sample 2005");
	}

	/**
	 * Returns the initial size of the window.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(655, 656);
	}


    /**
     * Clears the label's image before disposing, so the label never holds a disposed image, then
     * nulls both fields so the null checks in loadImage and createThreshold stay valid.
     */
    private void disposeImages() {
        
        imageLabel.setImage(null);
        
        if(sourceImage != null) {
            sourceImage.dispose();
            sourceImage = null;
        }
        
        if(thresholdImage != null) {
            thresholdImage.dispose();
            thresholdImage = null;
        }
    }
    
    /**
     * Called once per dropped path, so when several files are dropped each replaces the previous
     * one and only the last stays loaded.
     */
    private void loadImage(String file) {
        
        System.out.println(file);
        
        // Old images are freed before the new load, so a failed load leaves sourceImage null and
        // "Show threshold" then does nothing.
        disposeImages();
        
        try {
            sourceImage = new Image(getShell().getDisplay(), file);
        } catch(Exception e) {
            // On failure the label shows the exception message followed by the path instead of an
            // image.
            imageLabel.setText(e.getMessage() + " " + file);
            return;
        }
        
        imageLabel.setImage(sourceImage);
        
        ImageData data = sourceImage.getImageData();
        
        // Sizing the label to the image's pixel size and packing its parent grows the scrolled
        // content, so the scroll bars cover the whole image.
        imageLabel.setSize(data.width, data.height);
        imageLabel.getParent().pack();
    }
    
    /**
     * Redisplays sourceImage; if nothing is loaded this sets a null image.
     */
    private void showOrignal() {
        imageLabel.setImage(sourceImage);
    }
    
    /**
     * Holds one RGB object per pixel in memory, so a large image can exhaust the heap; that
     * OutOfMemoryError is caught and reported as label text.
     */
    private void createThreshold() {
        
        try {
        
            if(sourceImage == null) return;
            
            // The label lets go of the old threshold image before that image is disposed.
            imageLabel.setImage(null);
    
            if(thresholdImage != null) {
                thresholdImage.dispose();
                thresholdImage = null;
            }
            
            ImageData data = sourceImage.getImageData();
            
            // Decompose to per-pixel RGB array
            RGB[] rgbs = new RGB[data.width*data.height];
            
            // Fills rgbs in row-major order at index y*width+x; for a 4-pixel-wide image, pixel
            // (1,2) lands at 2*4+1 = 9. The image's own palette turns each raw pixel value into an
            // RGB.
            for(int y=0; y<data.height; y++) {
                for(int x=0; x<data.width; x++) {
                    data.getPixel(x, y);
                    rgbs[y*data.width+x] = data.palette.getRGB(data.getPixel(x, y));
                }
            }
            
            // Run through the thresholder
            
            int operator;
            
            if(inclusive.getSelection()) {
                operator = ThresholdOperator.OPERATOR_INCLUSIVE;
            } else if(exclusive.getSelection()) {
                operator = ThresholdOperator.OPERATOR_EXCLUSIVE;
            } else if(maximum.getSelection()) {
                operator = ThresholdOperator.OPERATOR_MAX;
            } else {
                operator = ThresholdOperator.OPERATOR_MIN;
            }
            
            int mode;
            
            if(copy.getSelection()) {
                mode = ThresholdOperator.MODE_COPY;
            } else {
                mode = ThresholdOperator.MODE_BW;
            }
            
            // Both range bounds are read from the choosers at click time, so changing the scales
            // has no effect until the button is pressed again.
            RGB[] output = ThresholdOperator.createThreshold(rgbs, minChooser.getRGB(), maxChooser.getRGB(), operator, mode);     
            
            // Recompose RGB array to data array
            int intarray[] = new int[output.length];
    
            // Packs each RGB into a 0xRRGGBB int; for example (200,100,50) becomes 200<<16 |
            // 100<<8 | 50 = 13132850.
            for(int i=0; i<output.length; i++) {
                intarray[i] =
                    (output[i].red<<16) |
                    (output[i].green<<8) |
                    (output[i].blue<<0);            
            }
    
            // The direct palette's masks match the packing above, so red sits in the top byte,
            // green in the middle byte and blue in the low byte.
            PaletteData pal = new PaletteData(0xFF0000, 0x00FF00 , 0x0000FF);
            
            ImageData outData = new ImageData(data.width, data.height, 24, pal);
            
            // Writes the whole packed array in one call from (0,0), in the same row-major order
            // used to build rgbs.
            outData.setPixels(0,0,data.width*data.height, intarray, 0);
            
            // The new Image holds a native resource that is disposed on the next run or in
            // disposeImages.
            thresholdImage = new Image(getShell().getDisplay(), outData);
            
            imageLabel.setImage(thresholdImage);
            
        } catch(OutOfMemoryError e) {
            // The label's image was already cleared above, so only this message is shown.
            imageLabel.setText("Not enough memory to perform operation. Please use a smaller image.");
        }
        
    }
    
    /**
     * Accepts copy or move drops of files; FileTransfer delivers event.data as an array of path
     * strings.
     */
    private DropTarget createDropTarget(Control target) {
        DropTarget dropTarget = new DropTarget(target,DND.DROP_COPY | DND.DROP_MOVE);    
        dropTarget.setTransfer(new Transfer[] { FileTransfer.getInstance()});
        dropTarget.addDropListener
        (
                        new DropTargetAdapter()
                        {
                        public void drop(DropTargetEvent event)
                        {
                        // The data type is checked before event.data is cast to String[].
                        if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
                                    String [] files = (String[])event.data;        
                                    for(int i=0;i<files.length;i++) {
                                            loadImage(files[i]);
                                    }
                                }
                        }
                        
                        }
        );
        return dropTarget;
    }
    
	/**
	 * Create contents of the application window.
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Layout: a filling container holds a two-column grid, with the controls column on the
		// left and the image pane taking the remaining space on the right.
		Composite container = new Composite(parent, SWT.NONE);
		
        FillLayout outerLayout = new FillLayout();
		container.setLayout(outerLayout);

        Composite primary = new Composite(container, SWT.NONE);
        GridLayout primaryLayout = new GridLayout();
        primaryLayout.numColumns = 2;
        primary.setLayout(primaryLayout);
        
        Composite controls = new Composite(primary, SWT.LEFT);
        controls.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        controls.setLayout(new GridLayout());
        // Range minimum
        Group minGroup = new Group(controls, SWT.NONE);
        RowLayout rowLayout = new RowLayout();
        minGroup.setLayout(rowLayout);
        minGroup.setText("Range minimum");
        
        Group maxGroup = new Group(controls, SWT.NONE);
        maxGroup.setText("Range maximum");
        maxGroup.setLayout(new RowLayout());
        
        // Threshold settings
        Group filterGroup = new Group(controls, SWT.NONE);
        filterGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        GridLayout filterLayout = new GridLayout();
        filterLayout.numColumns = 2;
        filterGroup.setLayout(filterLayout);
        filterGroup.setText("Threshold filter");
        
        inclusive = new Button(filterGroup, SWT.RADIO);
        inclusive.setText("Inclusive");
        
        exclusive = new Button(filterGroup, SWT.RADIO);
        exclusive.setText("Exclusive");
        
        minimum = new Button(filterGroup, SWT.RADIO);
        minimum.setText("Below minimum");
        
        maximum = new Button(filterGroup, SWT.RADIO);
        maximum.setText("Above maximum");
        
        
        
        Composite imagePane = new Composite(primary, SWT.NONE);
        imagePane.setLayoutData(new GridData(GridData.FILL_BOTH));
        FillLayout paneLayout = new FillLayout();
        imagePane.setLayout(paneLayout);
        imagePane.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
        
        // The scroll bars are always shown; imageHolder is the scrolled content and is sized by
        // pack calls here and in loadImage, not by the ScrolledComposite.
        ScrolledComposite scrolledComposite = new ScrolledComposite(imagePane, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        scrolledComposite.setAlwaysShowScrollBars(true);
        scrolledComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        
        Composite imageHolder = new Composite(scrolledComposite, SWT.NONE);
        imageHolder.setLayout(new FillLayout());
        imageHolder.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
        
        // Background label
        imageLabel =  new Label(imageHolder, SWT.NONE);
        imageLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        imageLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        imageLabel.setText("Drag'n'drop your image file here");
        // Gives the drop prompt a 100x100 area before any image is loaded.
        imageLabel.setSize(100, 100);
        imageHolder.pack();
        scrolledComposite.setContent(imageHolder);
        
        minChooser = new RGBChooser(minGroup, SWT.NONE);
        maxChooser = new RGBChooser(maxGroup, SWT.NONE);
        
        // With the max at white and the inclusive operator selected by default, the starting range
        // covers every colour.
        maxChooser.setRGB(new int[] {255,255,255});

        // Default selection
        inclusive.setSelection(true);
        
        // Mode group
        
        Group modeGroup = new Group(controls, SWT.NONE);
        modeGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        modeGroup.setText("Mode");
        GridLayout modeLayout = new GridLayout();
        modeLayout.numColumns = 2;
        modeGroup.setLayout(modeLayout);
        
        bw = new Button(modeGroup, SWT.RADIO);
        bw.setText("Black and white");
        
        copy = new Button(modeGroup, SWT.RADIO);
        copy.setText("Copy");
        
        bw.setSelection(true);
        
        // Button group
        Composite buttonRow = new Composite(controls, SWT.NONE);
        GridLayout buttonRowLayout = new GridLayout();
        buttonRowLayout.numColumns = 3;
        buttonRow.setLayout(buttonRowLayout);
        Button showThreshold = new Button(buttonRow, SWT.NONE);
        // Each push button calls straight into one of the private methods above.
        showThreshold.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                createThreshold();
            }
        });
        showThreshold.setText("Show threshold");
        
        Button showOrignal = new Button(buttonRow, SWT.NONE);
        showOrignal.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showOrignal();
            }
        });
        showOrignal.setText("Show orignal");
        
        Button quit = new Button(buttonRow, SWT.NONE);
        quit.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                close();
            }
        });
        quit.setText("Quit");
        
        // The drop target covers the whole scrolled image area, not only the label.
        createDropTarget(scrolledComposite);
        
		return container;
	}


	/**
	 * Placeholder for action creation; currently unused.
	 */
	private void createActions() {
	}

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			MainWindow window = new MainWindow();
			// With blocking on, open() runs the event loop until the window closes, and only then
			// is the display disposed.
			window.setBlockOnOpen(true);
			window.open();
			Display.getCurrent().dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
