package com.ixrorex.eclipse.util.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Static helpers for finding an SWT display and a parent shell from any thread.
 */
public class DisplayUtils {

	/**
	 * The display of the calling thread, else the default display.
	 */
	public static Display getDisplay() {
		// getCurrent is null off the UI thread; getDefault then returns the default display,
		// creating it if none exists.
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		return display;
	}

	/**
	 * The active shell, else the display's first shell, else null.
	 */
	public static Shell getDefaultShell() {
		Display display = getDisplay();
		Shell shell = display.getActiveShell();
		if (shell == null) {
			Shell[] shells = display.getShells();
			if (shells.length > 0) {
				shell = shells[0];
			}
		}
		return shell;
	}

}
