package com.ixrorex.rw.finishlynx.views;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PhotoFinishComposite extends Composite {

	private static Logger logger = LogManager.getLogger(PhotoFinishComposite.class);

	private PhotoFinishViewer photoFinishViewer = new PhotoFinishViewer();

	public PhotoFinishComposite(Composite parent, int style) {
		super(parent, style);
		// The viewer is disposed when this composite is, also when its shell or parent is closed,
		// which disposes children without calling dispose(). The field is then cleared so later
		// calls on it fail early.
		addListener(SWT.Dispose, event -> {
			photoFinishViewer.dispose();
			photoFinishViewer = null;
		});
	}

	/**
	 * The viewer fills all spare space and the status bar takes one row below it, in the order
	 * they are created.
	 */
	public void createContents() {
		GridLayout layout;
		layout = new GridLayout(1, false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.verticalSpacing = 2;
		setLayout(layout);

		Control photoFinishViewerControl = photoFinishViewer.createControl(this);
		photoFinishViewerControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The status bar is tied to the viewer before its label exists, so the listener is
		// registered from the start.
		StatusBar statusBar = new StatusBar();
		statusBar.setPhotoFinishViewer(photoFinishViewer);
		Control statusBarControl = statusBar.createControl(this);
		statusBarControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	}

	public PhotoFinishViewer getPhotoFinishViewer() {
		return photoFinishViewer;
	}

}
