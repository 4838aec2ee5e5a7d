/*
 * Creates a MemoryResource for any requested URI; loading it copies the contents registered in
 * URI_MAP under the same URI string.
 */
package de.obmerex.edobs.emf.actions;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * A {@link Resource.Factory} that creates {@link MemoryResource}s.
 */
public class MemoryResourceFactory implements Resource.Factory {
	public MemoryResourceFactory() {
		super();
	}

	@Override
	public Resource createResource(URI uri) {
		return new MemoryResource(uri);
	}

}
