/*
 * Exercises the parameter dialogs against the class handler of the sample Person from the default
 * model context. The first test opens dialogs through their blocking open calls while Ui.when
 * callbacks fill cells and press buttons. The second fills rows through the cell modifier without
 * opening the dialog.
 */
package de.obmerex.edobs.dialogs;

import static org.junit.Assert.*;

import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.Ui;
import de.obmerex.edobs.features.ObjectContainer;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.edobs.sample.Person;
import de.obmerex.features.ClassHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.*;

public class ParamDialogTest {

	private ClassHandler person;

	@Before
	public void setUp() throws Exception {
		Ui.runWorkbench(true);
		new EDobsPlugin();
		person = EDobsPlugin.getDefaultContextManager().getDefaultModelContext().getFeatureAccessModule()
				.getClassHandler(Person.class.getName());
	}

	@After
	public void tearDown() throws Exception {
		Ui.runWorkbench(false);
	}

	/** Types into the value cell of a row as the user does. */
	private static void edit(TableViewer viewer, int row, String text) {
		// Starting the edit activates the text editor of column 1; the DefaultSelection event
		// stands for the Enter key that commits the value.
		viewer.editElement(viewer.getElementAt(row), 1);
		Text editor = (Text) viewer.getCellEditors()[1].getControl();
		editor.setText(text);
		editor.notifyListeners(SWT.DefaultSelection, new Event());
	}

	@Test
	public void dialogsReturnTheEnteredValuesAndNullOnCancel() throws Exception {
		ConstructorParamDialog dialog = new ConstructorParamDialog(person);
		// The constructor dialog first opens its own chooser shell listing both constructors; the
		// filter "Person(S" leaves the two-argument one.
		Ui.when(shell -> shell != dialog.getShell() && Ui.items(shell).size() == 2, shell -> {
			Ui.find(shell, Text.class).get(0).setText("Person(S");
			Ui.when(again -> again == shell && Ui.items(shell).equals(List.of("Person(String, int)")),
					again -> Ui.press(shell, "OK"));
		});
		Ui.when(shell -> shell == dialog.getShell(), shell -> {
			edit(dialog.getViewer(), 0, "Ann");
			edit(dialog.getViewer(), 1, "7");
			Ui.press(shell, "Ok");
		});
		// The text "7" comes back as an Integer because the second parameter is int.
		assertArrayEquals(new Object[] { "Ann", 7 }, dialog.open());

		AttributeParamDialog attribute = new AttributeParamDialog(person.getField("age"));
		attribute.setCurrentObject(new DobsJavaObject(null, new Person("Bo", 3), person));
		List<String> shown = new ArrayList<String>();
		Ui.when(shell -> shell == attribute.getShell(), shell -> {
			// The value column starts with the current field value, read from the object set
			// before open.
			shown.add(attribute.getParamTable().getItem(0).getText(1));
			Ui.press(shell, "Cancel");
		});
		assertNull(attribute.open());
		assertEquals(List.of("3"), shown);
	}

	@Test
	public void rowsConvertTheTextToTheParameterType() throws Exception {
		MethodParamDialog dialog = new MethodParamDialog(person.getMethod("configure", "int", "java.lang.String",
				"boolean", "char", "java.lang.Double", Person.class.getName()));
		// Setting the input directly builds one row per parameter of configure without opening the
		// dialog.
		dialog.getViewer().setInput(dialog.methodHandler);
		// text that does not fit the type leaves the row as it was
		String[][] entries = { { "42", "x" }, { "null" }, { "true", "yes" }, { "c", "cd" }, { "2.5" }, { "bob" } };
		Object[] expected = { 42, null, true, 'c', 2.5, null };
		TableItem[] items = dialog.getParamTable().getItems();
		for (int i = 0; i < items.length; i++) {
			for (String text : entries[i]) {
				dialog.getViewer().getCellModifier().modify(items[i], "Value", text);
			}
			assertEquals(expected[i], ((ObjectContainer) items[i].getData()).getObject());
			// Each later text is rejected, so each row keeps its first one; the Person row shows
			// empty text because "bob" gives no value.
			assertEquals(i == 5 ? "" : entries[i][0], items[i].getText(1));
		}
		dialog.getShell().dispose();
	}
}
