/*
 * Shows a one-line status label that follows a viewer, and the listener it registers turns mouse
 * moves, file loads and messages into label text. setPhotoFinishViewer moves that listener from
 * the old viewer to the new one. createControl builds the label only on its first call. Text shows
 * only while a viewer that has an image is set.
 */
package com.ixrorex.rw.finishlynx.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class StatusBar {

	private PhotoFinishViewer viewer;

	private int style = SWT.LEFT;

	private Label label;

	/**
	 * The status text follows the mouse, file loads and messages for the user.
	 */
	private IPhotoFinishListener listener = new IPhotoFinishListener() {
		@Override
		public void photoFinishChanged(PhotoFinishEvent event) {
			switch (event.what) {
			case MOUSE_MOVED:
				// A mouse-move event carries no text, so the viewer is asked for its current
				// status.
				String statusText = viewer.getStatusText();
				update(statusText);

				break;
			case IMAGE_FILE_LOADED:
				update("File loaded successfully: " + event.fileName);
				break;
			case MESSAGE:
				update(event.message);
				break;
			default:
				break;
			}
		}
	};

	public StatusBar() {
		super();
	}

	public StatusBar(int style) {
		super();
		this.style = style;
	}

	public Control createControl(Composite parent) {

		if (label == null) {
			label = new Label(parent, style);
			update("");
		}

		return label;
	}

	private void update(String text) {
		if (label == null || label.isDisposed()) {
			return;
		}

		// With no viewer, or a viewer without an image, any text is replaced by an empty string,
		// so status for an absent image is cleared.
		if (viewer != null && viewer.hasImage()) {
			label.setText(text);
		} else {
			label.setText("");
		}
	}

	public void setPhotoFinishViewer(PhotoFinishViewer viewer) {

		if (this.viewer != null) {
			this.viewer.removePhotoFinishListener(listener);
		}

		this.viewer = viewer;

		if (viewer != null) {
			viewer.addPhotoFinishListener(listener);
		}

		update("");
	}

	public PhotoFinishViewer getPhotoFinishViewer() {
		return viewer;
	}

}
