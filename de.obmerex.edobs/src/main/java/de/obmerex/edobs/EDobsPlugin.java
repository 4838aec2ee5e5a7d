package de.obmerex.edobs;

import de.obmerex.edobs.features.DobsModelContextManager;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.views.EDobsDiagramView;
import de.uni_paderborn.commons4eclipse.preferences.CollectionPreferenceStore;

import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;

/**
 * The activator of the object browser plug-in.
 */
public class EDobsPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "de.obmerex.edobs";

	public static final String DIAGRAM_VIEW_ID = "de.obmerex.edobs.views.EDobsDiagramView";

	private static EDobsPlugin plugin;

	private static final DobsModelContextManager defaultContextManager = new DobsModelContextManager();

	private final Dobs dobs = new Dobs();

	private CollectionPreferenceStore preferenceStore;

	private BundleContext context;

	public EDobsPlugin() {
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (preferenceStore != null && preferenceStore.needsSaving() && Platform.isRunning()) {
			preferenceStore.save();
		}
		this.context = null;
		super.stop(context);
	}

	public static EDobsPlugin getDefault() {
		return plugin;
	}

	public Dobs getDobs() {
		return dobs;
	}

	public static DobsModelContextManager getDefaultContextManager() {
		return defaultContextManager;
	}

	/**
	 * The display of the calling UI thread, else the default display.
	 */
	public static Display getStandardDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/**
	 * The active page of the active workbench window; null without a running workbench.
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWindow();
		return window == null ? null : window.getActivePage();
	}

	private static IWorkbenchWindow getActiveWindow() {
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
	}

	/**
	 * The shell of the active workbench window, else the display's active shell, else a new shell.
	 */
	public static Shell getShell() {
		IWorkbenchWindow window = getActiveWindow();
		if (window != null) {
			return window.getShell();
		}
		Shell shell = getStandardDisplay().getActiveShell();
		return shell != null ? shell : new Shell(getStandardDisplay());
	}

	/**
	 * Booleans and lists of strings of this plug-in, kept in its state location while the
	 * platform runs (in memory otherwise).
	 */
	@Override
	public CollectionPreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			preferenceStore = new CollectionPreferenceStore();
			if (Platform.isRunning()) {
				preferenceStore.setFilename(getStateLocation().append("preferences.properties").toOSString());
				try {
					preferenceStore.load();
				} catch (IOException e) {
					// nothing stored yet
				}
			}
		}
		return preferenceStore;
	}

	/**
	 * Puts the icon of classes under "class": a green dot.
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 128, 0)));
		data.transparentPixel = 0;
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				if ((x - 7.5) * (x - 7.5) + (y - 7.5) * (y - 7.5) < 36) {
					data.setPixel(x, y, 1);
				}
			}
		}
		registry.put("class", ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null));
	}

	/**
	 * The diagram view of the active page, or null when it is not open.
	 */
	public EDobsDiagramView getEDobsView() {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : (EDobsDiagramView) page.findView(DIAGRAM_VIEW_ID);
	}

	/**
	 * Opens the diagram view on the active page, activating it or only making it visible.
	 */
	public EDobsDiagramView showEDobsView(boolean activate) {
		IWorkbenchPage page = getActivePage();
		if (page != null) {
			try {
				return (EDobsDiagramView) page.showView(DIAGRAM_VIEW_ID, null,
						activate ? IWorkbenchPage.VIEW_ACTIVATE : IWorkbenchPage.VIEW_VISIBLE);
			} catch (PartInitException e) {
				getLog().log(e.getStatus());
			}
		}
		return null;
	}

	/**
	 * Switches the active window to the perspective of the diagram's model context, if it names
	 * one.
	 */
	public void showPerspective(DobsDiagram diagram) {
		String perspectiveID = diagram.getContext().getPerspectiveID();
		IWorkbenchWindow window = getActiveWindow();
		if (perspectiveID != null && window != null) {
			try {
				PlatformUI.getWorkbench().showPerspective(perspectiveID, window);
			} catch (WorkbenchException e) {
				getLog().log(e.getStatus());
			}
		}
	}

	/**
	 * The framework's package admin service; null while the plug-in is not started.
	 */
	public PackageAdmin getPackageAdmin() {
		if (context == null) {
			return null;
		}
		ServiceReference<PackageAdmin> reference = context.getServiceReference(PackageAdmin.class);
		return reference == null ? null : context.getService(reference);
	}
}
