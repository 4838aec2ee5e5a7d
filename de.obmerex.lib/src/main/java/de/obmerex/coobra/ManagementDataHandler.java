package de.obmerex.coobra;

/**
 * Receives the management entries of one key while a repository restores, undoes or redoes.
 */
public interface ManagementDataHandler {

	public void handle(Change change, Repository.RepositoryListener.EventType type);
}
