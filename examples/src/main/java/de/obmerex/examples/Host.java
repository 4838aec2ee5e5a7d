// Stands in for the Eclipse workbench, which cannot run on these machines. It does the host's part
// for the plug-ins and no more: starts their activators, gives their views a site in one window
// and puts their view actions on a toolbar.
package de.obmerex.examples;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.function.BiFunction;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

class Host {

	final Display display = Display.getDefault();

	final Shell shell = new Shell(display);

	final ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);

	Host() {
		shell.setText("Workbench stand-in");
		shell.setLayout(new GridLayout());
		toolBar.createControl(shell);
	}

	/** Starts an activator the way the OSGi framework does, with a stand-in bundle context. */
	static void start(Plugin plugin, String symbolicName) throws Exception {
		BundleContext[] context = new BundleContext[1];
		Bundle bundle = proxy(Bundle.class, (m, a) -> switch (m) {
			case "getSymbolicName" -> symbolicName;
			case "getBundleContext" -> context[0];
			case "getState" -> Bundle.ACTIVE;
			default -> null;
		});
		context[0] = proxy(BundleContext.class, (m, a) -> m.equals("getBundle") ? bundle : null);
		plugin.start(context[0]);
	}

	/** Creates the view in its own part of the window, as the workbench page does. */
	<V extends IViewPart> V showView(V view, boolean grab) throws Exception {
		ISelectionProvider[] provider = new ISelectionProvider[1];
		view.init(proxy(IViewSite.class, (m, a) -> switch (m) {
			case "getShell" -> shell;
			case "getSelectionProvider" -> provider[0];
			case "setSelectionProvider" -> provider[0] = (ISelectionProvider) a[0];
			default -> null;
		}));
		Composite parent = new Composite(shell, SWT.NONE);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, grab));
		parent.setLayout(new FillLayout());
		view.createPartControl(parent);
		return view;
	}

	/**
	 * Puts a view action delegate on the toolbar as the workbench does for a viewAction of
	 * plugin.xml: init with the action and the view.
	 */
	<D extends IActionDelegate> D addAction(String label, D delegate, IViewPart view) {
		IAction action = new Action(label) {
			@Override
			public void runWithEvent(Event event) {
				if (delegate instanceof IActionDelegate2) {
					((IActionDelegate2) delegate).runWithEvent(this, event);
				} else {
					delegate.run(this);
				}
			}
		};
		if (delegate instanceof IActionDelegate2) {
			((IActionDelegate2) delegate).init(action);
		}
		if (delegate instanceof IViewActionDelegate) {
			((IViewActionDelegate) delegate).init(view);
		}
		toolBar.add(action);
		toolBar.update(true);
		return delegate;
	}

	void open() {
		shell.setSize(900, 650);
		shell.open();
	}

	void run() {
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answers) {
		return (T) Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			switch (m.getName()) {
				case "equals": return p == a[0];
				case "hashCode": return System.identityHashCode(p);
				case "toString": return type.getSimpleName() + " stand-in";
			}
			Object value = answers.apply(m.getName(), a);
			Class<?> r = m.getReturnType();
			return value != null || !r.isPrimitive() || r == void.class ? value : Array.get(Array.newInstance(r, 1), 0);
		});
	}
}
