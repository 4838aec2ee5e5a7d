/*
 * Keeps alias labels in the diagram of a debugged VM in step with the current execution point.
 * When a suspended frame becomes the debug context, the aliases added earlier for that frame's
 * diagram are removed and diagram objects are named after this, the fields of this and the local
 * variables. Selecting an SDM local-vars exception variable shows its stored locals instead and
 * blocks context updates until another selection is made. propertyChange follows the current
 * diagram and gives objects added to it later the names they have in the current frame. The
 * objects set is shared by all paths and records what to strip on the next refresh.
 */
package de.obmerex.edobs.listener;

import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.EDobsJDTPlugin;
import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.features.DobsModelContextUtil;
import de.obmerex.edobs.features.IteratorWithClassHandler;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.edobs.model.DobsObject;
import de.obmerex.edobs.views.EDobsDiagramView;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.MethodHandler;
import de.obmerex.features.jdi.eclipse.JDIModelContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jdt.debug.core.IJavaObject;
import org.eclipse.jdt.debug.core.IJavaStackFrame;
import org.eclipse.jdt.debug.core.IJavaVariable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Shows and hides aliases in the diagrams, when the execution point changes in the
 * Eclipse debug interface.
 */
public class AliasUpdater implements IDebugContextListener, ISelectionListener, PropertyChangeListener  {

	
	
	/**
	 * Every object given an alias by addAlias, so removeAliases can strip them again; the set
	 * ignores an object named twice.
	 */
	Set<DobsJavaObject> objects = new HashSet<DobsJavaObject>();
	
	/**
	 * Returns early while selected is set, so a context switch does not replace the aliases shown
	 * for a selected local-vars exception.
	 */
	public void debugContextChanged(DebugContextEvent event) {
		if(selected) {
			return;
		}
		
		ISelection selection = event.getContext();
		
		if(selection instanceof IStructuredSelection) {
			Object first = ((IStructuredSelection) selection).getFirstElement();
			
			EDobsJDTPlugin plugin = EDobsJDTPlugin.getDefault();
			
			if(first instanceof IJavaStackFrame) {
				IJavaStackFrame frame = (IJavaStackFrame) first;
				
				// Synchronizes on the thread object so this update does not interleave with other
				// blocks locking the same thread.
				synchronized (frame.getThread()) {
					plugin.setCurrentFrame(frame);
					
					DobsDiagram diag = plugin.getDiagramFromDebugTarget(frame.getDebugTarget());
					// Aliases are rebuilt only when the target has a diagram and the frame is
					// suspended; otherwise the old aliases stay.
					if(diag != null && frame.isSuspended()) {
						removeAliases(diag);
											
						try {
							// show turns true once any name finds its object in the diagram, e.g.
							// a local whose value is not shown adds nothing, but this being shown
							// makes it true; it sets the transparent mode and decides whether the
							// views repaint.
							boolean show = false;
							IJavaObject thisObject = frame.getThis();
							if(thisObject != null) {
								show |= showObject(diag, thisObject, "this");
								for(IVariable var : thisObject.getVariables()) {
									show |= showObject(diag, var.getValue(), var.getName());
									
								}
							}
							for(IJavaVariable var: frame.getLocalVariables()) {
								show |= showObject(diag, var.getValue(), var.getName());
							}
							diag.setShownTransparent(show);
							if(show) {
								Dobs.get().getDobsDiagram().update();
								EDobsDiagramView view = EDobsPlugin.getDefault().getEDobsView();
								if(view != null) {
									view.update();
								}
							}	
						} catch (DebugException e) {
							// An invalid stack frame is reported with one line instead of a full
							// stack trace.
							if("Invalid stack frame".equals(e.getMessage())) {
								System.err.println("Invalid stack frame");
							} else {
								e.printStackTrace();
							}
						}
					} 
				}
			} else {
				// Any other first element clears the current frame, which propertyChange then
				// treats as no frame and adds no aliases.
				plugin.setCurrentFrame(null);
			}
		}
		
	}
	
	
	private void removeAliases(DobsDiagram diag) {
		for(Iterator<DobsJavaObject> iter = objects.iterator(); iter.hasNext();) {
			DobsJavaObject object = iter.next();
			// Only objects of the given diagram lose their aliases; those of other diagrams stay
			// recorded.
			if(diag.equals(object.getDobsDiagram())) {
				//Removes the alias and objects in the diagram that represent Aliases.
				object.removeAllFromAliases();
				// Removing through the iterator keeps the loop valid while the set shrinks.
				iter.remove();
			}
		}	
	}

	/**
	 * Gesetzt, solange eine LocalVarsJavaSDMException-Variable ausgewaehlt ist;
	 * unterdrueckt dann die Aktualisierung bei Wechsel des Debug-Kontexts.
	 */
	boolean selected = false;
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	
		// Reset on every selection, so only a selection of such an exception variable keeps
		// context updates blocked.
		selected = false;
		if(selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSel = (IStructuredSelection) selection;
			Object first = structuredSel.getFirstElement();			
			//Klick auf eine lokale Variable in der Variablenansicht
			if(first instanceof IJavaVariable) {
				IJavaVariable var = (IJavaVariable) first;
				DobsDiagram diag = EDobsJDTPlugin.getDefault().getDiagramFromDebugTarget(var.getDebugTarget()); 
				
				if(diag != null) {
					try {
						IValue instance = var.getValue();
						
						// Only a value with this reference type name is handled; any other
						// variable leaves the diagram unchanged.
						if("de.upb.tools.sdm.LocalVarsJavaSDMException".equals(instance.getReferenceTypeName())) {
							selected = true;
							try {
								removeAliases(diag);
								ClassHandler classHandler = DobsModelContextUtil.getClassHandler(instance);
								// Reads the exception's locals through the class handler:
								// iteratorOfLocalVarNames lists the names and getLocalVar(String)
								// fetches each value, which is then shown under its name.
								MethodHandler iterMethod = classHandler.getMethod("iteratorOfLocalVarNames", new String[0]);
								MethodHandler getMethod = classHandler.getMethod("getLocalVar", new String[]{"java.lang.String"});
								Object vars = iterMethod.invoke(instance, new Object[0]);
								IteratorWithClassHandler varNames = new IteratorWithClassHandler(vars, classHandler.getFeatureAccessModule());
								while(varNames.hasNext()) {
									String varName = (String) varNames.next();
									Object obj = getMethod.invoke(instance, new Object[] { varName });
									showObject(diag, obj, varName);
								}
								
								// The part is taken as a debug view whose viewer input is the
								// stack frame, so this also gets its alias.
								AbstractDebugView view = (AbstractDebugView) part;
								IJavaStackFrame frame = (IJavaStackFrame) view.getViewer().getInput();
								IJavaObject thisObject = frame.getThis();
								showObject(diag, thisObject, "this");
								return;
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
						}
						
					} catch (DebugException e) {
						e.printStackTrace();
					}					
				}
				
			}

		}
	}


	/**
	 * Looks up the diagram object shown for value; if none is found addAlias gets a non-Java
	 * object and false is returned.
	 */
	private boolean showObject(DobsDiagram diag, Object value, String name) {
		DobsObject dobsObject = diag.getFromDisObjects(value);
		return addAlias(dobsObject, name);
	}


/**
 * Macht aus dem objekt einen alias mit dem namen name.
 * @param dobsObject Das Objekt, das reprasentiert wird.
 * @param name Der Name des aliasses
 */
private boolean addAlias(DobsObject dobsObject, String name) {
	// Names starting with _Tmp are skipped and count as nothing shown.
	if(name.startsWith("_Tmp")) {
		return false;
	}
	if(dobsObject instanceof DobsJavaObject) {
		DobsJavaObject dobsJavaObject = (DobsJavaObject) dobsObject;
		// The object is recorded before the alias is added so removeAliases finds it on the next
		// refresh.
		objects.add(dobsJavaObject);
		dobsJavaObject.addToAliases(name);
		return true;
	}
	return false;
}

@Override
public void propertyChange(PropertyChangeEvent evt) {
	// Follows the current diagram: detaches from the old one when it is cleared or replaced and
	// watches object additions only on JDI diagrams.
	if("dobsDiagram".equals(evt.getPropertyName())) {
		DobsDiagram diag = (DobsDiagram) evt.getNewValue();

		if(evt.getOldValue() != null) {
			((DobsDiagram)evt.getOldValue()).removePropertyChangeListener(this);
		}
		if (diag != null && diag.getContext() instanceof JDIModelContext) {
			diag.addPropertyChangeListener("disObjects", this);
		}
	} else if ("disObjects".equals(evt.getPropertyName())) {
		// The new value is the object just added; objects that are not DobsJavaObjects get no
		// aliases.
		DobsObject obj = (DobsObject) evt.getNewValue();
		if(obj instanceof DobsJavaObject) {
			DobsJavaObject dobsJavaObject = (DobsJavaObject) obj;
			DobsDiagram diag = dobsJavaObject.getDobsDiagram();
			JDIModelContext context = (JDIModelContext) diag.getContext();

			// Without a current frame, or with a frame from another VM, the new object gets no
			// alias.
			IJavaStackFrame frame = EDobsJDTPlugin.getDefault().getCurrentFrame();
			
			//Some more checks to prevent npe
			if(frame != null && frame.getDebugTarget().equals(context.getDebugTarget())) {
				
				Object javaObject = dobsJavaObject.getJavaObject();

				// Starts from the diagram's current flag, so an alias shown earlier keeps it true
				// even if this object matches no name.
				boolean shown = diag.isShownTransparent();
				try {
					IJavaObject thisObject = frame.getThis();
					if(thisObject != null) {
						// The new object is matched by equals against this, each field of this and
						// each local, and gets every matching name, e.g. one held in field next
						// and local n gets both aliases.
						if(javaObject.equals(thisObject)){
							shown |= addAlias(dobsJavaObject, "this");
						}
						for (IVariable var: thisObject.getVariables()) {
							if(javaObject.equals(var.getValue())){
								shown |= addAlias(dobsJavaObject, var.getName());
							}
						}
					}

					for(IJavaVariable var: frame.getLocalVariables()){
						if(javaObject.equals(var.getValue())){
							shown |= addAlias(dobsJavaObject, var.getName());
						}
					}
					diag.setShownTransparent(shown);
				} catch (DebugException e) {
					e.printStackTrace();
				}
			}	
		}
	}
	
}

}
