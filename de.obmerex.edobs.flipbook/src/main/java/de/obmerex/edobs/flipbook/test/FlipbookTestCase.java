package de.obmerex.edobs.flipbook.test;

import de.obmerex.coobra.Repository;

import junit.framework.TestCase;

public abstract class FlipbookTestCase extends TestCase {

	private Repository repository;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The repository must exist before the recorder is registered. If createRepository returns
		// null, no recorder is registered.
		this.repository = createRepository();
		FlipbookHelper.registerStackTraceRecorder(getRepository());
	}

	/**
	 * Create/initialize a repository. Subclasses are responsible to create the
	 * needed modules.
	 * 
	 * @return the initialized repository.
	 */
	protected Repository createRepository() {
		return new Repository();
	}

	protected Repository getRepository() {
		return this.repository;
	}

	/**
	 * Requires setUp to have run.
	 */
	protected void registerNewObject(Object newObject) {
		this.repository.getDefaultChangeRecorder().registerNewObject(newObject);
	}
	
	

}
