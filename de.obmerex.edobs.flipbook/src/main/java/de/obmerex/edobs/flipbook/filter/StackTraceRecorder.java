/*
 * Captures the call stack for each recorded change that isn't a management entry, filters it
 * through the strategy, and stores it in the same repository as a management entry, one frame per
 * line.
 */
package de.obmerex.edobs.flipbook.filter;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.Repository;
import de.obmerex.coobra.transactions.TransactionEntry;

public class StackTraceRecorder implements Repository.RepositoryListener {

	public static final String STACKTRACE_INFO = "stacktrace_info";
	private StackTraceFilterStrategy filterStrategy;

	public StackTraceRecorder() {
		this(new StackTraceFilterStrategyImpl());
	}

	public StackTraceRecorder(StackTraceFilterStrategy filterStrategy) {
		this.filterStrategy = filterStrategy;
	}

	@Override
	public void acknowledgeChange(TransactionEntry entry, Repository.RepositoryListener.EventType type) {
		if (type == Repository.RepositoryListener.EventType.RECORD_CHANGE) {
			// collect stacktrace
			if (!entry.isManagementEntry() && entry instanceof Change) {
				Change change = (Change) entry;
				// Taken inside the listener call, so the stack runs from the changing code through
				// the repository into this method.
				StackTraceElement[] stacktrace = (new Throwable())
						.getStackTrace();

				// filter stacktrace
				stacktrace = filterStrategy.filter(change, type, stacktrace);

				// add management entry into model
				Repository repository = entry.getRepository();
				repository.acknowledgeChange(repository.getChangeFactory()
						.changeManagement(null, STACKTRACE_INFO, null,
								buildTrace(stacktrace), false));
			}
		}

	}

	private String buildTrace(StackTraceElement[] stacktrace) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement stackTraceElement : stacktrace) {
			sb.append(stackTraceElement.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

}
