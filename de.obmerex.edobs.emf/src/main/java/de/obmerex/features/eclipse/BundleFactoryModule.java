package de.obmerex.features.eclipse;

import de.obmerex.features.FeatureAccessModule;
import de.obmerex.features.reflect.ReflectionFactoryModule;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Bundle;

/**
 * Class handlers for the classes of plug-ins: a class name is loaded through the registered
 * bundles, an object is handled by its own class, and names no registered bundle knows are loaded
 * by reflection on this VM. The handlers themselves work by reflection.
 */
public class BundleFactoryModule extends ReflectionFactoryModule {

	private final Set<Bundle> bundles = new CopyOnWriteArraySet<Bundle>();

	public BundleFactoryModule(FeatureAccessModule featureAccessModule) {
		super(featureAccessModule);
	}

	public void registerBundle(Bundle bundle) throws CoreException {
		bundles.add(bundle);
	}

	@Override
	public Class<?> loadClass(String className) throws ClassNotFoundException {
		for (Bundle bundle : bundles) {
			try {
				return bundle.loadClass(className);
			} catch (ClassNotFoundException e) {
				// try the next bundle
			}
		}
		return super.loadClass(className);
	}
}
