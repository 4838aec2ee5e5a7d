/*
 * Lets the user pick a class by fully qualified name and turns the choice into a ClassHandler. On
 * the first call chooseConfig fills a cached list from the two abstract collectors, then opens a
 * single-choice list dialog whose filter matches typed text against the displayed label. With an
 * empty filter the list shows only earlier choices and names that pass the Dobs class filters,
 * which matchClassFilter turns into regular expressions. Every accepted name is remembered in
 * previousClassNames for later calls.
 */
package de.obmerex.edobs.dialogs;

import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.features.ClassHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;
import org.eclipse.core.text.StringMatcher;

/**
 * This class chooses a class, described by a qualified name.
 */
public abstract class AbstractClassChooser {

	/**
	 * Filled once, on the first chooseConfig call, and reused afterwards, so the same chooser
	 * never scans the class path again.
	 */
	private Collection<String> allClassNames;
	protected Collection<String> previousClassNames;
	private Collection<String> additionalClassNames;

	protected abstract Collection<String> collectClassNames();
	
	protected abstract Collection<String> collectFilterClasses();

	/**
	 * Open a list selection dialog over all collected class names. Returns null
	 * if no class names can be determined or nothing is chosen.
	 */
	public ClassHandler chooseConfig(
			final DobsModelContext context)
					throws ClassNotFoundException {
		if ( allClassNames == null ) {
			allClassNames = collectClassNames();
			additionalClassNames = collectFilterClasses();
			allClassNames.addAll(additionalClassNames);
			// Runs after the collectors, so it replaces any collection a subclass stored in
			// previousClassNames during collectClassNames.
			previousClassNames = new ArrayList<String>();
		}
		if ( allClassNames.isEmpty() ) return null;

		ILabelProvider labelProvider = new LabelProvider() {
			public String getText(Object element) {
				if ( element instanceof String ) {
					String text = (String)element;
					// put package name into brackets
					int index = text.lastIndexOf(".");
					// For example java.lang.String is shown as String (java.lang); names without a
					// dot are shown unchanged.
					if ( index > 0 )
						return text.substring(index+1) + " ("  + text.substring(0,index) + ")";
				}
				return super.getText(element);
			}
			public Image getImage(Object element) {
				return EDobsPlugin.getDefault().getImageRegistry().get("class");
			}
		};

		// show filter list dialog
		ElementListSelectionDialog dialog =
			new ElementListSelectionDialog(EDobsPlugin.getStandardDisplay().getActiveShell(),labelProvider) {
			// Always reports OK, so the OK button stays enabled even when nothing is selected;
			// chooseConfig then falls back to the typed filter text.
			protected boolean validateCurrentSelection() {
				Assert.isNotNull(fFilteredList);
				IStatus status= new Status(IStatus.OK, "org.eclipse.ui", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
				updateStatus(status);
				return status.isOK();
			}
			protected FilteredList createFilteredList(Composite parent) {
				FilteredList list= super.createFilteredList(parent);
				list.setFilterMatcher(new FilteredList.FilterMatcher() {
					private StringMatcher fMatcher;
					private boolean emptyFilter;
					public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
						// The appended star turns typed text into a prefix: typing Str matches the
						// label String (java.lang).
						this.fMatcher = new StringMatcher(pattern + '*', ignoreCase, ignoreWildCards);
						emptyFilter = pattern.length() == 0;
					}
					public boolean match(Object element) {
						if (emptyFilter) {
							// check previous class names again
							if ( previousClassNames.contains(element) )
								return true;
							if ( matchClassFilter((String)element) )
								return true;
							return false;
						}
						// Matching runs on the label text, which starts with the simple name, so a
						// package name only matches when preceded by a wildcard, as in *java.lang.
						return fMatcher.match(fFilteredList.getLabelProvider().getText(element));
					}
				});
				return list;
			}
		};
		dialog.setElements(allClassNames.toArray(new Object[allClassNames.size()]));
		dialog.setTitle("Create Object");
		dialog.setMessage("Select a type to create (? = any character, * = any String)");
		dialog.setMultipleSelection(false);
		int result = dialog.open();
		labelProvider.dispose();

		// handle cases
		if ( result == dialog.OK ) {
			String clazz = (String)dialog.getFirstResult();
			// With no list selection, the raw filter text is taken as the class name, so the user
			// can enter a name that is not in the list.
			if ( clazz == null )
				clazz = dialog.getFilter();
			if ( !"".equals(clazz) && clazz != null ) {
				previousClassNames.add(clazz);
				return context.getFeatureAccessModule().getClassHandler(clazz);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * This method matches the class filters to the specified class name.
	 * @param className - the class name to match against
	 * @return true if the matching succeeded, false if not
	 */
	private boolean matchClassFilter(String className) {
		Dobs dobs = Dobs.get();
		if ( dobs.sizeOfClassFilter() > 0 ) {
			Set<String> classNames = new HashSet<String>();
			Iterator filters = dobs.iteratorOfClassFilter();
			while (filters.hasNext()) {
				String filterStr = (String)filters.next();

				// transform filter string (escape '.', replace '**' and '*' by regular expressions
				filterStr = filterStr.replaceAll("\\.","\\\\.");
				// The # placeholder keeps the star produced here from being rewritten by the
				// single-star step; the last replaceAll turns every # into *.
				filterStr = filterStr.replaceAll("\\*\\*",".#");
				filterStr = filterStr.replaceAll("\\*","[^.]#");
				filterStr = filterStr.replaceAll("#","*");

				// For example de.foo.* becomes de\.foo\.[^.]* and matches de.foo.Bar but not
				// de.foo.sub.Bar, while de.** becomes de\..* and matches every class below de.
				Pattern filterPattern = Pattern.compile(filterStr);
				if ( filterPattern.matcher(className).matches() )
					return true;
			}
			return false;
		} else if ( additionalClassNames != null ) {
			return additionalClassNames.contains(className);
		} else {
			return false;
		}
	}
}
