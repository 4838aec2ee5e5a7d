/*
 * Wraps each Java object in the current selection as an EMF proxy, collects the proxies in a fresh
 * resource under a random in-memory URI, and opens that URI in the reflective EMF editor. The
 * resource is stored in MemoryResource.URI_MAP so that a MemoryResource for the same URI can copy
 * its contents.
 */
package de.obmerex.edobs.emf.actions;

import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.emf.features.FeaturesDynamicEObjectImpl;
import de.obmerex.features.ClassHandlerFactory;
import de.obmerex.features.FactoryModule;
import de.obmerex.features.FeatureAccessModule;
import de.obmerex.features.eclipse.BundleFactoryModule;
import de.obmerex.features.eclipse.FeatureAccessManager;
import de.uni_paderborn.commons4eclipse.actions.ObjectActionDelegate;

import java.util.Iterator;
import java.util.Random;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.service.packageadmin.PackageAdmin;

public class EmfViewAction extends ObjectActionDelegate {

	@Override
	public void run(IAction action) {
		final URI uri = URI.createURI("pathmap://MEMORY/"
				+ new Random().nextLong() + ".inmemory");

		final ResourceSet resourceSet = new ResourceSetImpl();

		Resource resource = resourceSet.createResource(uri);
		// Keyed by the URI string, the same key MemoryResource.load looks up; the entry is not
		// removed here.
		MemoryResource.URI_MAP.put(uri.toString(), resource);
		EPackage.Registry.INSTANCE.put(uri.toString(), null);

		FeatureAccessModule featureAccessModule = FeatureAccessManager.get()
				.getModule("de.obmerex.edobs.features.emf");
		// Stops with an assertion failure before any proxy is built when no module is registered
		// under that id.
		Assert.isNotNull(featureAccessModule,
				"FeatureAccessModule must not be null");

		// configure eclipse factory module
		if (!(featureAccessModule.getDefaultFactoryModule() instanceof BundleFactoryModule)) {
			final BundleFactoryModule bundleFactoryModule = new BundleFactoryModule(
					featureAccessModule);
			// set as default
			featureAccessModule.setDefaultFactoryModule(bundleFactoryModule);
			// This module never supplies a handler factory itself; for a non-null object it
			// registers the bundle that loaded the object's class with the BundleFactoryModule set
			// as default above, then returns null.
			featureAccessModule.getFactoryModules().add(new FactoryModule() {

				@Override
				public ClassHandlerFactory getClassHandlerFactory(
						String className) {
					return null;
				}

				@Override
				public ClassHandlerFactory getClassHandlerFactory(Object object) {
					if (object != null) {
						/* Get PackageAdmin via the plugin */
						PackageAdmin packageAdmin = EDobsPlugin.getDefault()
								.getPackageAdmin();
						if (packageAdmin != null) {
							Bundle bundle = packageAdmin.getBundle(object
									.getClass());
							if (bundle != null) {
								try {
									bundleFactoryModule
											.registerBundle(bundle);
								} catch (CoreException e) {
									// A failed bundle registration escapes the lookup as an
									// unchecked exception.
									throw new RuntimeException(e);
								}
							}
						}
					}
					return null;
				}
			});

		}

		if (getSelection() instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) getSelection();
			// The unchecked cast assumes every selected element is a DobsJavaObject; any other
			// element throws ClassCastException at next().
			for (@SuppressWarnings("unchecked")
			Iterator<DobsJavaObject> iterator = structuredSelection.iterator(); iterator
					.hasNext();) {

				DobsJavaObject dobsJavaObject = iterator.next();
				Object object = dobsJavaObject.getJavaObject();
				EObject eObject;
				try {
					eObject = FeaturesDynamicEObjectImpl.getProxy(object,
							featureAccessModule);
					// Every proxy goes into the same resource, so all selected objects become
					// top-level contents of one resource.
					resource.getContents().add(eObject);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException("Classloader problems?", e);
				}
			}
		}

		// Opening is queued on the UI thread, so run returns before the editor exists, and the
		// resource is already filled by then.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				IWorkbenchPage page = window.getActivePage();
				try {
					// The editor is given only the URI, labelled in-memory, not the resource
					// object.
					page.openEditor(new URIEditorInput(uri, "in-memory"),
							"org.eclipse.emf.ecore.presentation.ReflectiveEditorID");
				} catch (PartInitException e) {
					throw new RuntimeException(e);
				}
			}
		});

	}

}
