package de.obmerex.edobs.dialogs;

import de.obmerex.edobs.EDobsJDTPlugin;
import de.obmerex.edobs.features.ClassChooser;
import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.edobs.model.DobsUtils;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.jdi.eclipse.JDIModelContext;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class JDIClassChooser implements ClassChooser {

	private static JDIClassChooser instance;

	private JDIClassChooser() { }
	
	public static JDIClassChooser get() {
		if(instance == null) {
			instance = new JDIClassChooser();
		}
		return instance;
	}
	
	/**
	 * Zeigt einen Dialog an, um die Klasse zu waehlen, zu der eine Instanz
	 * erzeugt werden soll...
	 * Rueckgabe ist nun ClassHandler...
	 * @return Eine de.obmerex.features.ClassHandler oder null, wenn der Dialog 
	 * 		mit Cancel geschlossen wurde.
	*/
	public ClassHandler chooseConfig(DobsModelContext context) {
		// The context must be a JDIModelContext; any other kind fails here with a
		// ClassCastException before the dialog opens.
		JDIModelContext jdiContext = (JDIModelContext) context;
		IJavaProject project = EDobsJDTPlugin.getDefault().getJavaProject(jdiContext.getDebugTarget());
		//der scope fuer die Auswahl bestimmt.
		IJavaSearchScope scope;
		if(project != null) {
			// Limits the search to the debugged project and, because of the true flag, the
			// projects it references.
			scope = SearchEngine.createJavaSearchScope(new IJavaElement[]{project}, true);
		} else {
			//Im Notfall ueber gesamten Workspace suchen.
			scope = SearchEngine.createWorkspaceScope();
		}
		// The dialog's parent is whatever shell is active at call time.
		Shell parent = Display.getDefault().getActiveShell();
		
		try {
			SelectionDialog dialog = JavaUI.createTypeDialog(
				parent, new ProgressMonitorDialog(parent), scope, IJavaElementSearchConstants.CONSIDER_CLASSES, false);
			dialog.setTitle("New Object");
			dialog.setMessage("Select a class to create an instance in eDOBS");
			// Cancel and an empty result both give null, the same as an error below, which is
			// shown to the user first.
			if(dialog.open() == Window.CANCEL) {
				return null;
			}
			Object[] types = dialog.getResult();
			if(types == null || types.length == 0) {
				return null;
			}
			// Multiple selection is off, so only the first entry is used.
			IType type = (IType) types[0];
			
			// The class handler is looked up by fully qualified name in the debugged VM's feature
			// access module.
			return jdiContext.getFeatureAccessModule().getClassHandler(type.getFullyQualifiedName());
		} catch(Exception e) {
			e.printStackTrace();
			DobsUtils.showExceptionMessage(e);
			return null;
		}
	}
}
