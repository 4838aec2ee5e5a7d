package de.obmerex.features;

/**
 * Keeps the name and the declaring class handler of a feature.
 */
public abstract class AbstractFeatureHandler implements FeatureHandler {

	private final ClassHandler classHandler;

	private final String name;

	protected AbstractFeatureHandler(ClassHandler classHandler, String name) {
		this.classHandler = classHandler;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ClassHandler getClassHandler() {
		return classHandler;
	}

	@Override
	public String toString() {
		return classHandler.getName() + "." + name;
	}
}
