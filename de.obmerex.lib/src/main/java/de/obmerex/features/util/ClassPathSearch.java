package de.obmerex.features.util;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Collects the qualified names of the top-level classes in the folders and jars of class paths.
 */
public class ClassPathSearch {

	private final String[] paths;

	private final Collection<String> classNames = new TreeSet<String>();

	/**
	 * @param paths class paths, each with its entries joined by the path separator
	 */
	public ClassPathSearch(String[] paths) {
		this.paths = paths;
	}

	public void process() {
		for (String path : paths) {
			for (String entry : path.split(File.pathSeparator)) {
				File file = new File(entry);
				if (file.isDirectory()) {
					walk(file, "");
				} else if (file.isFile()) {
					readJar(file);
				}
			}
		}
	}

	private void walk(File folder, String packagePrefix) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				walk(child, packagePrefix + child.getName() + ".");
			} else {
				add(packagePrefix + child.getName());
			}
		}
	}

	private void readJar(File file) {
		try (JarFile jar = new JarFile(file)) {
			for (Enumeration<? extends ZipEntry> entries = jar.entries(); entries.hasMoreElements();) {
				add(entries.nextElement().getName().replace('/', '.'));
			}
		} catch (IOException e) {
			// not a jar: nothing to find there
		}
	}

	/**
	 * Takes "a.b.C.class", skipping inner classes and package/module descriptions.
	 */
	private void add(String fileName) {
		if (fileName.endsWith(".class") && fileName.indexOf('$') < 0 && fileName.indexOf('-') < 0) {
			classNames.add(fileName.substring(0, fileName.length() - ".class".length()));
		}
	}

	public Collection<String> getClassNames() {
		return classNames;
	}
}
