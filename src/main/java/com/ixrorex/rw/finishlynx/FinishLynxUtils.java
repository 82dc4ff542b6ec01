package com.ixrorex.rw.finishlynx;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class FinishLynxUtils {

	/**
	 * The caller owns the cursor and disposes it.
	 */
	public static Cursor createCrossCursor(Display display) {
		// Each call allocates a new native cursor, which is why the caller must dispose it.
		return new Cursor(display, SWT.CURSOR_CROSS);
	}

}
