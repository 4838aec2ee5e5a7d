/*
 * Collects class names for the class chooser by scanning class paths with ClassPathSearch.
 * collectClassNames scans the JVM class path extended by the plugin's class path preference, where
 * bundle: entries add the located bundle file and its Bundle-ClassPath entries.
 * collectFilterClasses scans only the Dobs class search path and yields the names used as filter
 * matches when no class filters exist.
 */
package de.obmerex.edobs.dialogs;

import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.features.ClassChooser;
import de.obmerex.features.util.ClassPathSearch;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

public class DirectClassChooser extends AbstractClassChooser implements ClassChooser {

	protected Collection<String> collectClassNames() {
		// try to retrieve list of classes from java.class.path
		Collection<String> allClassNames = new HashSet<String>();
		Collection<Bundle> allBundles = new HashSet<Bundle>();
		previousClassNames = new HashSet<String>();

		String pathSeparator = System.getProperty("path.separator");
		String classPath = System.getProperty("java.class.path");

		// add class path entries from the preferences
		Collection<String> entries =
			EDobsPlugin.getDefault().getPreferenceStore().getCollectionValue("class path");
		if ( entries != null ) {
			for (String entry : entries) {
				if ( entry.startsWith("bundle:") ) {
					// A bundle: entry names a bundle by its symbolic name; Platform.getBundle
					// gives null for an unknown one, which the loop below skips.
					allBundles.add(Platform.getBundle(entry.substring("bundle:".length())));
				} else {
					classPath += pathSeparator + entry;
				}
			}
		}
		// access class path of bundles (plugins & features)
		for (Bundle bundle : allBundles) {
			// Only bundles whose file the framework can locate expose their file. Other
			// bundles are skipped.
			if ( bundle != null ) {
				File bundleFile = FileLocator.getBundleFileLocation(bundle).orElse(null);
				if ( bundleFile != null ) {
					File file = bundleFile.getAbsoluteFile();
					// The bundle's own location is added before its manifest is read, so it stays
					// on the path even when parsing the header throws.
					classPath += pathSeparator + file.getPath();
					try {
						ManifestElement[] bundleCPs = ManifestElement.parseHeader(Constants.BUNDLE_CLASSPATH, bundle.getHeaders().get(Constants.BUNDLE_CLASSPATH));
						if ( bundleCPs != null ) {
							for (ManifestElement element : bundleCPs) {
								String bundleCP = element.getValue();
								// The entry . means the bundle root, which is already on the path;
								// other entries such as lib/x.jar are appended as the bundle path
								// plus / plus the entry.
								if ( ! ".".equals(bundleCP) )
									classPath += pathSeparator + file.getPath() 
									+ "/" + bundleCP;
							}
						}
					} catch (BundleException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// get all names
		ClassPathSearch search = new ClassPathSearch(new String[] { classPath });

		long start = System.nanoTime();
		search.process();
		allClassNames.addAll(search.getClassNames());
		long elapsed = System.nanoTime() - start;

		// Nanoseconds are divided twice by 1000, so 2,500,000,000 ns prints as 2500 ms.
		System.out.println("process took " + elapsed / 1000 / 1000 + " ms" + " and found " + search.getClassNames().size() + " classes");
		return allClassNames;
	}


	protected Collection<String> collectFilterClasses() {
		// read class list from search path
		Collection<String> additionalClassNames = new HashSet<String>();
		String pathSeparator = System.getProperty("path.separator");
		String cp = null;
		boolean found = false;
		Iterator iter = Dobs.get().iteratorOfClassSearchPath();
		while ( iter.hasNext() ) {
			String entry = (String)iter.next();
			if ( ! found ) {
				cp = entry;
				found = true;
			} else {
				// Entries are joined with the platform path separator, so a and b become a:b on
				// Unix-like systems.
				cp += pathSeparator + entry;
			}
		}
		// With no search path entries nothing is scanned and an empty set is returned.
		if ( found ) {
			ClassPathSearch addSearch = new ClassPathSearch(new String[] {cp});
			addSearch.process();
			additionalClassNames.addAll(addSearch.getClassNames());
		}
		return additionalClassNames;
	}
}
