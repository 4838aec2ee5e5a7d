package de.obmerex.edobs.model.cache;

import de.obmerex.coobra.Repository;
import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.edobs.features.DobsModelContextFactory;
import de.obmerex.edobs.flipbook.StackTraceDataHandler;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.edobs.model.cache.features.CacheViewFactoryModule;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Creates one cache model per repository and reuses it on later lookups.
 */
public class DobsCacheDiagramModelFactory implements DobsModelContextFactory {

	/**
	 * @uml.property name="contexts"
	 */
	private final Map<Repository, WeakReference<DobsCacheDiagramModel>> contexts = new WeakHashMap<Repository, WeakReference<DobsCacheDiagramModel>>();

	public DobsModelContext getModelContext(Object object) {
		// Only repository lookups are stored. A DobsJavaObject resolves to its diagram's context
		// without being stored, and any other key yields null. The model is held weakly, as it
		// refers to its repository, so that the entry goes with the repository.
		WeakReference<DobsCacheDiagramModel> reference = contexts.get(object);
		DobsCacheDiagramModel context = reference == null ? null : reference.get();
		if (context == null) {
			if (object instanceof Repository) {
				Repository repository = (Repository) object;
				context = createCacheDiagramModel(repository);
				contexts.put(repository, new WeakReference<DobsCacheDiagramModel>(context));
				return context;
			} else if (object instanceof DobsJavaObject) {
				DobsJavaObject djo = (DobsJavaObject) object;
				return djo.getDobsDiagram().getContext();
			}
		}
		return context;
	}

	private DobsCacheDiagramModel createCacheDiagramModel(Repository repository) {
		// The delegate starts as null and is set later by
		// OpenRepositoryAction.getCacheDiagramModel.
		DobsCacheDiagramModel model = new DobsCacheDiagramModel(repository, null);
		CacheViewFactoryModule cacheViewModule = new CacheViewFactoryModule(repository.getFeatureAccessModule());
		cacheViewModule.setModel(model);
		repository.getFeatureAccessModule().getFactoryModules().add(cacheViewModule);
		model.setStackTraceDataHandler(new StackTraceDataHandler());
		// The handler is registered under STACKTRACE_INFO, so the repository's stack trace
		// management data goes to the model's handler.
		repository.putManagementDataHandler(DobsCacheDiagramModel.STACKTRACE_INFO, model.getStackTraceDataHandler());
		return model;
	}

}
