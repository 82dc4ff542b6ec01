package com.ixrorex.rw.finishlynx;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;

/**
 * The plug-in's resource locator. Outside a running Eclipse, EMFPlugin reads plugin.properties
 * and the icons folder from the class-path root that holds this class.
 */
public final class FinishLynxPlugin extends EMFPlugin {

	/**
	 * The single instance; the private constructor prevents any other.
	 */
	public static final FinishLynxPlugin INSTANCE = new FinishLynxPlugin();

	private FinishLynxPlugin() {
		// With no delegate locators, a key missing from this plug-in's own properties is looked up
		// nowhere else.
		super(new ResourceLocator[] {});
	}

	/**
	 * There is no OSGi bundle activator outside Eclipse, so there is no plug-in locator.
	 */
	@Override
	public ResourceLocator getPluginResourceLocator() {
		return null;
	}

}
