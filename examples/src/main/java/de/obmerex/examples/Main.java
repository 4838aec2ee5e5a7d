package de.obmerex.examples;

import de.obmerex.coobra.Repository;
import de.obmerex.coobra.persistency.FilePersistencyModule;
import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.FlipbookActivator;
import de.obmerex.edobs.actions.flipbook.OpenRepositoryAction;
import de.obmerex.edobs.actions.flipbook.RedoAction;
import de.obmerex.edobs.actions.flipbook.UndoAction;
import de.obmerex.edobs.dialogs.MethodParamDialog;
import de.obmerex.edobs.flipbook.test.FlipbookHelper;
import de.obmerex.edobs.views.EDobsDiagramView;
import de.obmerex.edobs.views.cache.RepositoryView;
import de.obmerex.features.ClassHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import junit.framework.TestResult;
import junit.textui.TestRunner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * The example: record a flipbook, open it in the replay views, or open the method dialog. Eclipse
 * cannot run here, so open and dialog do the workbench's part through the stand-in {@link Host}.
 * <pre>
 * record DIR
 * open FILE.ctr [--screenshot PNG]
 * dialog CLASS METHOD
 * </pre>
 */
public class Main {

	public static void main(String[] args) throws Exception {
		switch (args.length == 0 ? "" : args[0]) {
			case "record" -> record(new File(args[1]));
			case "open" -> open(args[1], args.length > 3 && args[2].equals("--screenshot") ? args[3] : null);
			case "dialog" -> dialog(args[1], args[2]);
			default -> System.err.println("usage: record DIR | open FILE.ctr [--screenshot PNG] | dialog CLASS METHOD");
		}
	}

	/** Runs the user's test, stores its repository as the flipbook launch does, moves it to dir. */
	static void record(File dir) throws Exception {
		PersonTest test = new PersonTest();
		test.setName("testFriends");
		TestResult result = TestRunner.run(test);
		if (!result.wasSuccessful()) {
			System.exit(1);
		}
		Repository stored = FlipbookHelper.storeRepository(test.recorded(), PersonTest.class.getSimpleName());
		File file = ((FilePersistencyModule) stored.getPersistencyModule()).getFile();
		dir.mkdirs();
		File target = new File(dir, file.getName());
		Files.move(file.toPath(), target.toPath());
		System.out.println(target.getAbsolutePath());
	}

	static void open(String file, String png) throws Exception {
		Host host = new Host();
		Host.start(new EDobsPlugin(), "de.obmerex.edobs");
		Host.start(new FlipbookActivator(), FlipbookActivator.PLUGIN_ID);
		host.showView(new EDobsDiagramView(), true);
		RepositoryView repositoryView = host.showView(new RepositoryView(), false);
		// plugin.xml declares Redo, Undo, Open; the workbench shows a contribution's actions last first
		OpenRepositoryAction open = host.addAction("Open...", new OpenRepositoryAction(), repositoryView);
		host.addAction("Undo", new UndoAction(), repositoryView);
		host.addAction("Redo", new RedoAction(), repositoryView);
		host.open();
		open.execute(file, null);
		if (png == null) {
			host.run();
			return;
		}
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			if (!host.display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		GC gc = new GC(host.shell);
		Image image = new Image(host.display, host.shell.getClientArea());
		gc.copyArea(image, 0, 0);
		gc.dispose();
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { image.getImageData() };
		loader.save(png, SWT.IMAGE_PNG);
		System.out.println(png);
		host.shell.dispose();
	}

	/** Opens the dialog for the first public method of that name and prints what it returns. */
	static void dialog(String className, String methodName) throws Exception {
		Host host = new Host();
		Host.start(new EDobsPlugin(), "de.obmerex.edobs");
		ClassHandler handler = EDobsPlugin.getDefaultContextManager().getDefaultModelContext()
				.getFeatureAccessModule().getClassHandler(className);
		Method method = Arrays.stream(Class.forName(className).getMethods())
				.filter(m -> m.getName().equals(methodName)).findFirst().orElseThrow();
		String[] types = Arrays.stream(method.getParameterTypes()).map(Class::getTypeName).toArray(String[]::new);
		host.open();
		Object[] values = new MethodParamDialog(handler.getMethod(methodName, types)).open();
		System.out.println(values == null ? "cancelled" : Arrays.toString(values));
		host.shell.dispose();
	}
}
