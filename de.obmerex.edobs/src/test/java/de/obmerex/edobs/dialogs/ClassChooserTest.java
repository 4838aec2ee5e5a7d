/*
 * Drives the Create Object dialog of DirectClassChooser through Ui.when. The scheduled check waits
 * for the expected initial list, types a filter, waits for the expected first entry and presses a
 * button, while chooseConfig sits in the dialog. The mocked workbench lets the list fill itself.
 */
package de.obmerex.edobs.dialogs;

import static org.junit.Assert.*;

import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.Ui;
import de.obmerex.features.ClassHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.widgets.Text;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class ClassChooserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final List<String> PERSON = List.of("Person (de.obmerex.edobs.sample)");

	@Before
	public void setUp() throws Exception {
		Ui.runWorkbench(true);
		// The class path preference points at the compiled test classes, so the sample classes can
		// be loaded.
		new EDobsPlugin().getPreferenceStore().setCollectionValue("class path",
				List.of(new File("target/test-classes").getAbsolutePath()));
	}

	@After
	public void tearDown() throws Exception {
		Ui.runWorkbench(false);
	}

	/** Once the list shows the expected names, types the filter, waits for the expected first name (or none) and presses the button. */
	private static ClassHandler choose(DirectClassChooser chooser, List<String> listed, String typed, List<String> first,
			String button) throws Exception {
		// The check is scheduled before chooseConfig opens the dialog, because the dialog blocks
		// until a button is pressed.
		Ui.when(shell -> "Create Object".equals(shell.getText()) && Ui.items(shell).equals(listed), shell -> {
			Ui.find(shell, Text.class).get(0).setText(typed);
			Ui.when(again -> again == shell && Ui.items(shell).stream().limit(1).toList().equals(first),
					again -> Ui.press(shell, button));
		});
		return chooser.chooseConfig(EDobsPlugin.getDefaultContextManager().getDefaultModelContext());
	}

	@Test
	public void choosesListedOrTypedClassAndCancelGivesNull() throws Exception {
		Dobs.get().addToClassFilter("de.obmerex.edobs.sample.*");
		DirectClassChooser chooser = new DirectClassChooser();
		assertEquals("de.obmerex.edobs.sample.Person", choose(chooser, PERSON, "Person", PERSON, "OK").getName());
		// A fully qualified name that is not in the list leaves the list empty, yet OK still
		// returns that class.
		assertEquals("java.util.ArrayDeque", choose(chooser, PERSON, "java.util.ArrayDeque", List.of(), "OK").getName());
		assertNull(choose(chooser, PERSON, "", PERSON, "Cancel"));
	}

	@Test
	public void emptyFilterShowsNamesMatchingClassFiltersElseTheSearchPath() throws Exception {
		// '*' stays inside one package name, '**' spans packages, the whole name has to match
		Dobs.get().addToClassFilter("de.**.Address");
		Dobs.get().addToClassFilter("de.obmerex.*.Person");
		Dobs.get().addToClassFilter("obmerex.edobs.sample.*");
		List<String> address = List.of("Address (de.obmerex.edobs.sample.sub)");
		// Only Address matches: de.**.Address spans packages, de.obmerex.*.Person would need
		// exactly one segment before Person, and obmerex.edobs.sample.* lacks the leading de.
		assertNull(choose(new DirectClassChooser(), address, "", address, "Cancel"));

		new EDobsPlugin(); // no class filters: the names on the class search path
		File copy = new File(folder.getRoot(), "de/obmerex/edobs/sample/Person.class");
		copy.getParentFile().mkdirs();
		Files.copy(new File("target/test-classes/de/obmerex/edobs/sample/Person.class").toPath(), copy.toPath());
		// The expected list is only the copied Person, so without filters the names come from this
		// added folder and not from the class path preference.
		Dobs.get().addToClassSearchPath(folder.getRoot().getPath());
		assertNull(choose(new DirectClassChooser(), PERSON, "", PERSON, "Cancel"));
	}
}
