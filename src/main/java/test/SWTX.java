package test;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTX {

	/**
	 * Loads an image from a class-path resource; a missing resource is an SWT.ERROR_IO.
	 */
	public static Image loadImageResource(Display display, String name) {
		// try-with-resources closes the stream once the Image has read it.
		try (InputStream stream = SWTX.class.getClassLoader().getResourceAsStream(name)) {
			if (stream == null) {
				// SWT.error throws an SWTException, so an Image is never built from a null stream.
				SWT.error(SWT.ERROR_IO, null, name);
			}
			return new Image(display, stream);
		} catch (IOException e) {
			SWT.error(SWT.ERROR_IO, e, name);
			// This line is never reached, because SWT.error throws.
			return null;
		}
	}

}
