package de.obmerex.features.eclipse;

import de.obmerex.features.ClassHandler;
import de.obmerex.features.ClassHandlerFactory;
import de.obmerex.features.FactoryModule;
import de.obmerex.features.FeatureAccessModule;
import de.obmerex.features.reflect.ReflectionFactoryModule;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Class handlers for the classes of plug-ins: a class name is loaded through the registered
 * bundles, an object is handled by its own class, and names no registered bundle knows are loaded
 * by reflection on this VM. The handlers themselves work by reflection.
 */
public class BundleFactoryModule implements FactoryModule, ClassHandlerFactory {

	private final ReflectionFactoryModule reflection;

	private final Set<Bundle> bundles = new CopyOnWriteArraySet<Bundle>();

	public BundleFactoryModule(FeatureAccessModule featureAccessModule) {
		reflection = new ReflectionFactoryModule(featureAccessModule);
	}

	/**
	 * @throws CoreException if the bundle is uninstalled, so it cannot load classes any more
	 */
	public void registerBundle(Bundle bundle) throws CoreException {
		if (bundle.getState() == Bundle.UNINSTALLED) {
			throw new CoreException(new Status(IStatus.ERROR, bundle.getSymbolicName(),
					"bundle is uninstalled: " + bundle.getSymbolicName()));
		}
		bundles.add(bundle);
	}

	public ClassHandlerFactory getClassHandlerFactory(String className) {
		try {
			loadClass(className);
			return this;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public ClassHandlerFactory getClassHandlerFactory(Object object) {
		return reflection.getClassHandlerFactory(object) == null ? null : this;
	}

	public ClassHandler getClassHandler(Object object) throws ClassNotFoundException {
		return reflection.getClassHandler(object);
	}

	public ClassHandler getClassHandler(String className) throws ClassNotFoundException {
		return reflection.getClassHandler(loadClass(className));
	}

	private Class<?> loadClass(String className) throws ClassNotFoundException {
		for (Bundle bundle : bundles) {
			try {
				return bundle.loadClass(className);
			} catch (ClassNotFoundException e) {
				// try the next bundle
			}
		}
		return reflection.loadClass(className);
	}
}
