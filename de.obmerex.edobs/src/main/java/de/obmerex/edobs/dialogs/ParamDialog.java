/*
 * Builds a modal SWT dialog that shows a feature's parameters in a two-column table and collects
 * their values. The constructor creates the shell with a title group, an optional documentation
 * group and a parameter group. Subclasses then fill the title, set a feature handler as viewer
 * input, call createButtons and finally finishDialog. Setting the input triggers
 * viewerInputChanged, which shows or hides the documentation, and finishDialog runs the event loop
 * until the shell is disposed and returns the arguments that the OK button gathered from the
 * table.
 */
package de.obmerex.edobs.dialogs;

import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.features.ObjectContainer;
import de.obmerex.edobs.model.DobsObject;
import de.obmerex.features.FeatureHandler;

import java.util.Vector;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ParamDialog extends Dialog {

	/**
	 * Supplies documentation text for a feature handler; the dialog shows it in a browser when one
	 * can be created.
	 */
	public static interface DocumentationProvider {
		String getDocumentation(FeatureHandler fh);
	}
	private Shell shell;

	private Display display;

	private Group paramGroup, commentGroup;

	private Group titleGroup;

	private GridLayout layout;

	private Button ok;

	private Button cancel;

	/**
	 * Within this class only the OK button fills it, so cancelling or closing the window leaves
	 * finishDialog returning null.
	 */
	private Object[] arguments;

	private Table paramTable;

	private TableViewer viewer;

	private DobsObject currentObject;

	private Browser fBrowser;

	/**
	 * Read when each dialog is built: the comment group exists only if a provider was set before
	 * construction, and viewerInputChanged then calls the provider, so it must not be reset to
	 * null while such a dialog is open.
	 */
	public static DocumentationProvider docProvider;

	/**
	 * Creates a param dialog
	 */
	public ParamDialog() {
		this(EDobsPlugin.getShell(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE
				| SWT.TITLE);
	}

	/**
	 * Creates a param dialog
	 */
	public ParamDialog(Shell parent, int style) {
		super(parent, style);
		createDialog();
	}

	private void createDialog() {

		// Create the shell
		shell = new Shell(getParent(), getStyle());
		display = shell.getDisplay();
		shell.setLayout(new GridLayout());
		
		titleGroup = createGroup("Method");
		// Group creation order fixes the vertical order in the shell: title, documentation,
		// parameters, then the buttons added later by createButtons.
		if (docProvider != null) {
			commentGroup = createGroup("JavaDoc comment");
		}
		paramGroup = createGroup("Parameter");

		paramTable = new Table(paramGroup, SWT.SINGLE | SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// The overridden inputChanged lets the subclasses' setInput calls update the documentation
		// area through viewerInputChanged.
		viewer = new TableViewer(paramTable) {
			protected void inputChanged(Object input, Object oldInput) {
				super.inputChanged(input, oldInput);
				viewerInputChanged(input, oldInput);
			}
		};
		paramTable.setLinesVisible(true);
		paramTable.setHeaderVisible(true);
		TableColumn typeColumn = new TableColumn(paramTable, SWT.LEFT);
		typeColumn.setText("Type");
		TableColumn valueColumn = new TableColumn(paramTable, SWT.LEFT);
		valueColumn.setText("Value");
		typeColumn.setWidth(150);
		valueColumn.setWidth(200);
		viewer.setColumnProperties(new String[] { "Type", "Value" });
		// set cell editors for the columns
		CellEditor[] editors = new CellEditor[2];
		viewer.setCellEditors(editors);
		viewer.setCellModifier(new ParamDialogCellModifier(viewer));
		viewer.setContentProvider(new ParamDialogContentProvider(this));
		viewer.setLabelProvider(new ParamDialogLabelProvider());
		
		fillCommentGroup();

	}

	/**
	 * Fills the comment group with a browser for the documentation
	 */
	private void fillCommentGroup() {
		if (null != commentGroup) {
			GridData gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.heightHint = 150;

			// Browser creation throws SWTError when no browser engine is available; a placeholder
			// label then takes its place and fBrowser stays null, which viewerInputChanged checks.
			try
		    {
		        //try to create a browser control
		        fBrowser = new Browser(commentGroup, SWT.NONE);
		        fBrowser.setLayoutData(gridData);
		    }
		    catch (SWTError e)
		    {
		        //create dummy label for error description
		        Label label = new Label(commentGroup, SWT.CENTER | SWT.WRAP);
		        label.setText("BrowserNotCreated");
		        label.setLayoutData(gridData);
		    }
		}
	}

	protected void viewerInputChanged(Object input, Object oldInput) {
		if (null != commentGroup && input instanceof FeatureHandler) {
			FeatureHandler fh = (FeatureHandler)input;
			String doc = docProvider.getDocumentation(fh);
			boolean visible = commentGroup.getVisible();
			// Hiding the group alone would leave empty space; setting exclude on the GridData from
			// createGroup also removes it from the layout.
			if ((null == doc || doc.length() == 0) && visible) {
				commentGroup.setVisible(false);
				((GridData)commentGroup.getLayoutData()).exclude = true;
			} else if (doc != null && doc.length() > 0 && !visible) {
				commentGroup.setVisible(true);
				((GridData)commentGroup.getLayoutData()).exclude = false;
			}
			// An empty string still reaches setText, but in that case the group has already been
			// hidden.
			if (null != doc && null != fBrowser) {
				fBrowser.setText(doc);
			}
		}
	}
	
	private Group createGroup(String name) {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;

		Group group = new Group(shell, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(gridData);
		group.setText(name);
		return group;
	}

	protected Object[] finishDialog() {
		// Layout the dialog
		layoutDialog();

		// Center the dialog
		centerDialog();
		// Open the dialog
		shell.open();
		
		// Blocks the caller in a nested event loop until the shell is disposed by OK, Cancel or
		// the close box; it must run on the display's thread.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return arguments;
	}

	protected void layoutDialog() {
		this.shell.setSize(this.shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		this.shell.pack(true);
	}

	/**
	 * Creates the cancel/ok buttons
	 */
	protected void createButtons() {
		GridData griddata = new GridData();
		griddata.horizontalAlignment = GridData.FILL;
		griddata.grabExcessHorizontalSpace = true;

		final Composite comp = new Composite(shell, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		comp.setLayout(layout);
		comp.setLayoutData(griddata);
		GridData data = new GridData();
		data.widthHint = 60;
		ok = new Button(comp, SWT.PUSH);
		ok.setText("Ok");
		ok.setLayoutData(data);
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setArguments();
				shell.close();
			}

			// Default selection, such as pressing Enter on the focused button, is treated like a
			// click.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		cancel = new Button(comp, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.setLayoutData(data);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
	}

	protected void centerDialog() {
		Rectangle bounds = getParent().getBounds();
		Point location = getParent().getLocation();
		// For example a parent at (100, 50) sized 800 by 600 and a shell of 400 by 300 give x =
		// 300 and y = 200.
		int y = location.y + (bounds.height - shell.getSize().y) / 2;
		int x = location.x + (bounds.width - shell.getSize().x) / 2;
		shell.setLocation(x, y);
	}

	/**
	 * Sets Arguments
	 */
	public void setArguments() {
		TableItem[] items = paramTable.getItems();
		Vector<Object> returnObjects = new Vector<Object>();
		for (int i = 0; i < items.length; i++) {
			// Each table item's data must be an ObjectContainer; the values keep the order of the
			// table rows.
			returnObjects.add(((ObjectContainer) items[i].getData()).getObject());
		}
		arguments = returnObjects.toArray();
	}

	/**
	 * Gets titleGroup
	 */
	public Group getTitleGroup() {
		return titleGroup;
	}

	/**
	 * Gets paramTable
	 */
	public Table getParamTable() {
		return paramTable;
	}

	/**
	 * Gets Viewer
	 */
	public TableViewer getViewer() {
		return viewer;
	}

	/**
	 * Gets currentObject
	 */
	public DobsObject getCurrentObject() {
		return currentObject;
	}

	/**
	 * Sets currentObject
	 */
	public void setCurrentObject(DobsObject currentObject) {
		this.currentObject = currentObject;
	}

	public Shell getShell() {
		return shell;
	}

}
