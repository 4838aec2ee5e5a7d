package de.obmerex.edobs.flipbook.test;

import de.obmerex.coobra.Repository;
import de.obmerex.coobra.persistency.FilePersistencyModule;
import de.obmerex.coobra.transactions.TransactionEntry;
import de.obmerex.edobs.flipbook.filter.StackTraceRecorder;

import java.io.File;
import java.io.IOException;

public class FlipbookHelper {

	private static final String MODEL_POSTFIX = "Model";

	/**
	 * A single recorder is shared by every repository registered here.
	 */
	private static StackTraceRecorder stackTraceRecorder = new StackTraceRecorder();

	/**
	 * Copies the entries of the given repository into a new repository that is
	 * persisted to a temporary file in the working directory.
	 * 
	 * @return the repository backed by the written file
	 * @throws IOException
	 */
	public static Repository storeRepository(Repository repository,
			String identifier) throws IOException {
		// The file is created in the working directory with the identifier as its prefix. Java
		// rejects a prefix shorter than three characters.
		File file = File.createTempFile(identifier, ".ctr", new File("."));
		Repository copyRepository = new Repository();
		FilePersistencyModule persistencyModule = new FilePersistencyModule(
				file);
		copyRepository.setPersistencyModule(persistencyModule);
		persistencyModule.open(false);
		persistencyModule.writeHeader(null, identifier + MODEL_POSTFIX);
		copyRepository.setIdentifierModule(repository.getIdentifierModule());

		// copy from orig repository
		TransactionEntry entry = repository.getPersistencyModule()
				.receiveFirst();
		while (entry != null) {
			boolean autoResolving = entry.isAutoResolving();
			// Auto-resolving is switched off only while the entry is copied, then restored so the
			// source entry is left unchanged.
			entry.setAutoResolving(false);
			copyRepository.acknowledgeUpdate(entry);
			entry.setAutoResolving(autoResolving);
			entry = repository.getPersistencyModule().receiveNext(entry);
		}
		// The persistency module is closed before returning, so the returned repository is already
		// written to its file.
		copyRepository.getPersistencyModule().close();

		return copyRepository;
	}

	public static void registerStackTraceRecorder(Repository repository) {
		// A null repository is ignored.
		if (repository != null) {
			repository.addListener(stackTraceRecorder);
		}
	}

}
