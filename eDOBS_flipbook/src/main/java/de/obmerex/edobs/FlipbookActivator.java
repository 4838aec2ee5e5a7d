/*
 * Plugin lifecycle for the flipbook bundle: the constructor publishes the instance through
 * getDefault, start keeps the bundle context and registers a factory for cache diagram models with
 * the shared context manager, and stop clears the shared instance.
 */
package de.obmerex.edobs;

import de.obmerex.edobs.model.cache.DobsCacheDiagramModelFactory;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class FlipbookActivator extends Plugin {

	public static final String PLUGIN_ID = "eDOBS_flipbook";

	/**
	 * The shared instance
	 */
	private static FlipbookActivator plugin;

	/**
	 * Returns the shared instance.
	 */
	public static FlipbookActivator getDefault() {
		return plugin;
	}

	public FlipbookActivator() {
		plugin = this;
	}

	private BundleContext context;

	public BundleContext getContext() {
		return context;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		this.context = context;
		super.start(context);
		// This lets the context manager resolve a Repository to a cache diagram model, which
		// OpenRepositoryAction relies on when it casts that result.
		EDobsPlugin.getDefaultContextManager().getContextFactories().add(new DobsCacheDiagramModelFactory());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		this.context = context;
		super.stop(context);
	}

}
