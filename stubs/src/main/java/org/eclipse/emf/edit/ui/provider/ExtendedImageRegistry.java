/*
 * Stand-in for EMF's org.eclipse.emf.edit.ui, which no package registry serves: only the member
 * this project calls.
 */
package org.eclipse.emf.edit.ui.provider;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;

public class ExtendedImageRegistry {

	public static final ExtendedImageRegistry INSTANCE = new ExtendedImageRegistry();

	/**
	 * Outside Eclipse a resource locator's image is the URL of its file.
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		// Anything but a URL fails the cast here, unlike EMF, which also accepts an
		// ImageDescriptor.
		return ImageDescriptor.createFromURL((URL) object);
	}

}
