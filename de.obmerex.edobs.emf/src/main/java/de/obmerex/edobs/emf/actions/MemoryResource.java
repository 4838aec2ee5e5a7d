package de.obmerex.edobs.emf.actions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

/**
 * A resource that loads its contents from the in-memory resource registered
 * for its URI in {@link #URI_MAP}.
 */
public class MemoryResource extends ResourceImpl {
	public static final Map<String, Resource> URI_MAP = new HashMap<String, Resource>();

	/**
	 * Package-private, so instances come from MemoryResourceFactory or other classes in this
	 * package.
	 */
	MemoryResource(URI uri) {
		super(uri);
	}

	@Override
	public void load(Map<?, ?> options) throws IOException {
		Resource resource = URI_MAP.get(getURI().toString());
		// An unregistered URI fails unchecked instead of with IOException.
		if (resource == null) {
			throw new IllegalArgumentException(
					"unknown memory resource uri: " + getURI());
		}
		// A root object belongs to only one resource, so this moves the contents out of the
		// registered resource. A second load then finds it empty.
		getContents().addAll(resource.getContents());
	}

}
