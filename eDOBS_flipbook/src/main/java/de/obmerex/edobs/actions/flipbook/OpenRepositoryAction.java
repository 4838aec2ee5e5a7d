/*
 * Opens a recorded repository file as a flipbook diagram. execute builds a Repository backed by a
 * cached file persistency module and obtains or creates its cache model and diagram. It then
 * replays the file while counting changes, places the model at the last change, and makes that
 * diagram the current one. getCacheDiagramModel binds an optional delegate context. The first time
 * a model is shown, it creates the model's diagram with a pale background and arranges for the
 * persistency module to close when that diagram is removed.
 */
package de.obmerex.edobs.actions.flipbook;

import de.obmerex.coobra.Repository;
import de.obmerex.coobra.persistency.CachedPersistencyModule;
import de.obmerex.coobra.persistency.FilePersistencyModule;
import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.cache.DobsCacheDiagramModel;
import de.obmerex.edobs.model.cache.features.CacheChangesListener;
import de.obmerex.edobs.model.cache.features.ChangeCounter;
import de.uni_paderborn.commons4eclipse.actions.ViewActionDelegate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Shows FileDialog and opens the selected repository.
 */
public class OpenRepositoryAction extends ViewActionDelegate {

	/**
	 * Make OpenRepositoryDialog visible and allow user to choos file. Restore
	 * repository with counting of incoming changes.
	 */
	public void run(IAction action) {
		String filename = getFilename();
		execute(filename, null);
	}

	public DobsDiagram execute(String filename, DobsModelContext delegate) {
		// A null name, as when the file dialog is cancelled, opens nothing and returns null.
		if (filename != null) {
			File file = new File(filename);
			Repository repository = new Repository();
			FilePersistencyModule fpm = new FilePersistencyModule(file);
			CachedPersistencyModule cpm = new CachedPersistencyModule(fpm, Integer.MAX_VALUE);
			repository.setPersistencyModule(cpm);
			DobsCacheDiagramModel model = getCacheDiagramModel(repository, delegate);
			repository.getPersistencyModule().open(true);
			ChangeCounter listener = new ChangeCounter();
			// The counter listens only during restore, so its count covers exactly the changes
			// replayed from the file.
			repository.addListener(listener);
			repository.restore();
			repository.removeListener(listener);
			// lastChange is set first so that setCurrentChange clamps against the new last value
			// rather than 0. The diagram therefore starts at the fully restored state, with redo
			// disabled.
			model.setLastChange(listener.getChangeNumber());
			model.setCurrentChange(listener.getChangeNumber());
			Dobs dobs = EDobsPlugin.getDefault().getDobs();
			DobsDiagram diag = dobs.getOrNewFromDiagrams(model);
			Repository.RepositoryListener changesListener = new CacheChangesListener(diag);
			// This listener is added after restore, so it handles only changes made after the file
			// has been replayed.
			repository.addListener(changesListener);
			dobs.setDobsDiagram(diag);
			return diag;
		}
		return null;
	}

	public static DobsCacheDiagramModel getCacheDiagramModel(Repository repository, DobsModelContext delegate) {
		DobsCacheDiagramModel context = (DobsCacheDiagramModel) EDobsPlugin.getDefaultContextManager().getModelContext(
				repository);
		if (delegate != null) {
			// A delegate is bound only once. Passing a different one for the same repository later
			// throws, while null leaves the current delegate untouched.
			if (context.getDelegate() == null) {
				context.setDelegate(delegate);
			} else if (context.getDelegate() != delegate) {
				throw new IllegalArgumentException("The repository's context has a different delegate");
			}
		}
		Dobs dobs = EDobsPlugin.getDefault().getDobs();
		DobsDiagram diag = dobs.getFromDiagrams(context);
		// The diagram is decorated only when it does not exist yet, so reopening a model that is
		// already shown adds no second "removeYou" listener.
		if (diag == null) {
			diag = dobs.getOrNewFromDiagrams(context);
			diag.setColor(new Color(null, 230, 230, 255));
			diag.addPropertyChangeListener("removeYou", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					((DobsCacheDiagramModel) ((DobsDiagram) evt.getSource()).getContext()).getRepository()
							.getPersistencyModule().close();
				}
			});
		}
		return context;
	}

	/**
	 * Shows a {@link FileDialog}.
	 * 
	 * @return the selected file
	 */
	private String getFilename() {
		// The filters offer .ctr files first, then all files. open returns null when the dialog is
		// cancelled.
		FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
		fd.setText("Open");
		String[] filterExt = { "*.ctr", "*.*" };
		fd.setFilterExtensions(filterExt);
		return fd.open();
	}

}
