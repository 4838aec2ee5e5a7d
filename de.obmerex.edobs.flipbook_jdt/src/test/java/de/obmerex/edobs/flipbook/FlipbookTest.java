/*
 * Exercises the Eclipse side of flipbook tests without a running workbench: JDIDebugModel and
 * ResourcesPlugin are mocked statically for each test, and debug threads, frames and variables are
 * Mockito mocks. The Sample test case is run for real through runBare, so its repository holds
 * real recorded changes and its AssertionFailedError a real stack trace. MirrorVM gives the values
 * that mocked frames return for this. The tests cover the flipbook launch's breakpoint listener,
 * the FLIPBOOK_LIB classpath variable, going back to a stored repository, replaying it against a
 * live VM, and compiling against the runtime jar.
 */
package de.obmerex.edobs.flipbook;

import static org.junit.Assert.*;
import static org.eclipse.jdt.debug.core.IJavaBreakpointListener.*;
import static org.mockito.Mockito.*;

import de.obmerex.coobra.*;
import de.obmerex.coobra.persistency.FilePersistencyModule;
import de.obmerex.edobs.*;
import de.obmerex.edobs.actions.flipbook.OpenRepositoryAction;
import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.edobs.flipbook.FlipbookJDTActivator.RepositoryInfo;
import de.obmerex.edobs.flipbook.actions.*;
import de.obmerex.edobs.flipbook.classpath.FlipbookClasspathVariableInitializer;
import de.obmerex.edobs.flipbook.launcher.FlipbookLaunchDelegate;
import de.obmerex.edobs.flipbook.listener.*;
import de.obmerex.edobs.flipbook.test.*;
import de.obmerex.edobs.model.*;
import de.obmerex.edobs.model.cache.DobsCacheDiagramModel;
import de.obmerex.edobs.views.EDobsDiagramView;

import java.io.File;
import java.net.*;
import java.nio.file.*;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import javax.tools.ToolProvider;

import junit.framework.AssertionFailedError;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.*;
import org.eclipse.debug.core.*;
import org.eclipse.debug.core.commands.IStepReturnHandler;
import org.eclipse.debug.core.model.*;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.debug.core.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.junit.*;
import org.mockito.*;
import org.osgi.framework.*;

public class FlipbookTest {
	public static class Item {
		String text;
	}

	/** A flipbooked test recording three changes (b created, a created with its text), then failing. */
	public static class Sample extends FlipbookTestCase {
		Item a = new Item(), b = new Item();
		AssertionFailedError failure;

		public void testFails() {
			// b is registered first; a's text is set before a is registered, so a's creation is
			// recorded with "changed".
			registerNewObject(b);
			a.text = "changed";
			registerNewObject(a);
			// Fails on purpose so that run gets a real AssertionFailedError with this method on
			// its stack.
			assertEquals(1, 2);
		}

		Repository repository() {
			return getRepository();
		}

		DobsObject cached(DobsCacheDiagramModel model, Object object) {
			// Looks up, in the cached model's repository, the object stored under the id that the
			// sample's own repository gave the original.
			return (DobsObject) model.getRepository().getIdentifierModule().getObject(getRepository().getIdentifierModule().getID(object).toString());
		}
	}

	@BeforeClass
	public static void startPlugins() throws Exception {
		new FlipbookActivator().start(mock(BundleContext.class));
		EDobsPlugin.getDefaultContextManager().getContextFactories().add(new EDobsJDTPlugin());
	}

	private MockedStatic<JDIDebugModel> jdi;
	private MockedStatic<ResourcesPlugin> resources;

	@Before
	public void newPlugins() {
		// New plug-in instances for each test; the static mocks opened here must be closed in
		// close, because Mockito refuses a second static mock of the same class on the same
		// thread.
		new EDobsPlugin();
		new FlipbookJDTActivator();
		jdi = mockStatic(JDIDebugModel.class);
		// Deep stubs make chained calls on ResourcesPlugin's statics return mocks instead of null.
		resources = mockStatic(ResourcesPlugin.class, RETURNS_DEEP_STUBS);
	}

	@After
	public void close() {
		jdi.close();
		resources.close();
	}

	/**
	 * runBare runs setUp, the test and tearDown; the expected failure is kept on the sample
	 * instead of thrown, while any other throwable propagates.
	 */
	private static Sample run() throws Throwable {
		Sample sample = new Sample();
		sample.setName("testFails");
		try {
			sample.runBare();
		} catch (AssertionFailedError e) {
			sample.failure = e;
		}
		return sample;
	}

	private void breakpoint(String type, int line, IJavaLineBreakpoint breakpoint) {
		// Only a call with exactly this type and line and these further arguments returns the
		// given breakpoint; other calls get null from the static mock.
		jdi.when(() -> JDIDebugModel.createLineBreakpoint(any(), eq(type), eq(line), eq(-1), eq(-1), eq(0), eq(true), isNull())).thenReturn(breakpoint);
	}

	/** A thread of a launch of that type, stopped in the frame with these variables. */
	private static IJavaThread thread(String launchType, IJavaStackFrame top, IVariable var) throws Exception {
		// Deep stubs let the whole chain from thread to launch type identifier be stubbed in one
		// call.
		IJavaThread thread = mock(IJavaThread.class, RETURNS_DEEP_STUBS);
		when(thread.getLaunch().getLaunchConfiguration().getType().getIdentifier()).thenReturn(launchType);
		when(thread.getTopStackFrame()).thenReturn(top);
		when(top.getVariables()).thenReturn(new IVariable[] { var });
		return thread;
	}

	private static IVariable variable(String name) throws Exception {
		IVariable variable = mock(IVariable.class, RETURNS_DEEP_STUBS);
		when(variable.getName()).thenReturn(name);
		return variable;
	}

	@Test
	public void testFlipbookLaunch() throws Throwable {
		IJavaLineBreakpoint breakpoint = mock(IJavaLineBreakpoint.class);
		IProgressMonitor cancelled = mock(IProgressMonitor.class);
		when(cancelled.isCanceled()).thenReturn(true);
		ArgumentCaptor<FlipbookBreakpointListener> listener = ArgumentCaptor.forClass(FlipbookBreakpointListener.class);
		breakpoint("junit.framework.AssertionFailedError", 13, breakpoint);
		// Launching twice while the verify below accepts only one call checks that the breakpoint
		// listener is added only once.
		for (int i = 0; i < 2; i++)
			new FlipbookLaunchDelegate().launch(mock(ILaunchConfiguration.class), "debug", null, cancelled);
		jdi.verify(() -> JDIDebugModel.addJavaBreakpointListener(listener.capture()));
		FlipbookBreakpointListener flipbook = listener.getValue();

		Sample sample = run();
		MirrorVM vm = new MirrorVM();
		IJavaStackFrame top = mock(IJavaStackFrame.class);
		IVariable message = variable("message");
		// The message variable's value string is what the status line is expected to show later.
		when(message.getValue().getValueString()).thenReturn("expected:<1>");
		IJavaThread thread = thread(FlipbookLaunchDelegate.FLIPBOOK_LAUNCH_DELEGATE, top, message);
		// the real stack of the failing assertEquals below the AssertionFailedError constructor:
		// static Assert frames without this, then the test method's frame
		List<IStackFrame> frames = new ArrayList<>(List.of(top));
		// The top frame is the AssertionFailedError constructor, so its this is the failure; below
		// it, only frames of Sample's class return the sample as this.
		when(top.getThis()).thenReturn(vm.mirror(sample.failure));
		for (StackTraceElement element : sample.failure.getStackTrace()) {
			IJavaStackFrame frame = mock(IJavaStackFrame.class);
			when(frame.getThis()).thenReturn(element.getClassName().equals(Sample.class.getName()) ? vm.mirror(sample) : null);
			frames.add(frame);
		}
		when(thread.getStackFrames()).thenReturn(frames.toArray(new IStackFrame[0]));
		IStepReturnHandler stepReturn = mock(IStepReturnHandler.class);
		// The listener is expected to step out of the constructor through this handler.
		when(top.getAdapter(IStepReturnHandler.class)).thenReturn(stepReturn);
		IViewSite site = mock(IViewSite.class, RETURNS_DEEP_STUBS);
		// A real diagram view on a new Shell, returned by the mocked showView so the listener can
		// draw into it.
		EDobsDiagramView view = new EDobsDiagramView();
		view.init(site);
		view.createPartControl(new Shell(Display.getDefault()));
		try (MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class, RETURNS_DEEP_STUBS)) {
			ui.when(PlatformUI::isWorkbenchRunning).thenReturn(true);
			when(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(EDobsPlugin.DIAGRAM_VIEW_ID, null, IWorkbenchPage.VIEW_VISIBLE)).thenReturn(view);
			// A hit on the flipbook breakpoint in a flipbook launch suspends; the dispatch loop
			// then runs the UI work the listener queued.
			assertEquals(SUSPEND, flipbook.breakpointHit(thread, breakpoint));
			while (Display.getDefault().readAndDispatch());
		}
		verify(site.getActionBars().getStatusLineManager()).setMessage("Failure message: expected:<1>");
		verify(stepReturn).execute(any());
		// The repository info kept for the diagram names a file holding the recorded text
		// "changed".
		RepositoryInfo info = FlipbookJDTActivator.getDefault().getRepositoryInfo(Dobs.get().getDobsDiagram());
		assertTrue(Files.readString(Path.of(info.getFileName())).contains("changed"));
		assertFalse(Dobs.get().getDobsDiagram().getFromDisObjects(vm.mirror(sample)).isDisplayed());
		// The same breakpoint in a JUnit launch does not suspend, and an unrelated breakpoint is
		// left to other listeners.
		assertEquals(DONT_SUSPEND, flipbook.breakpointHit(thread("org.eclipse.jdt.junit.launchconfig", top, message), breakpoint));
		assertEquals(DONT_CARE, flipbook.breakpointHit(thread, mock(IJavaBreakpoint.class)));
	}

	@Test
	public void testFlipbookLibVariable() throws Exception {
		File jar = new File(FlipbookJDTActivator.class.getResource("/flipbook-runtime.jar").toURI());
		Bundle bundle = mock(Bundle.class);
		// getEntry answers from the activator's class resources, so the bundle finds the real jar
		// on the test class path.
		when(bundle.getEntry(anyString())).thenAnswer(i -> FlipbookJDTActivator.class.getResource(i.getArgument(0)));
		BundleContext context = mock(BundleContext.class);
		// getBundle returns the bundle with the jar for the first start and a bare mock for the
		// second, whose getEntry returns null.
		when(context.getBundle()).thenReturn(bundle, mock(Bundle.class));
		try (MockedStatic<JavaCore> javaCore = mockStatic(JavaCore.class)) {
			new FlipbookJDTActivator().start(context);
			new FlipbookClasspathVariableInitializer().initialize(FlipbookClasspathVariableInitializer.FLIPBOOK_LIB);
			// The variable must point at the runtime jar's file.
			javaCore.verify(() -> JavaCore.setClasspathVariable(eq("FLIPBOOK_LIB"), argThat((IPath p) -> p.toFile().equals(jar)), isNull()));
			new FlipbookJDTActivator().start(context); // a bundle without the jar
			new FlipbookClasspathVariableInitializer().initialize(FlipbookClasspathVariableInitializer.FLIPBOOK_LIB);
			// After the start with a bundle lacking the jar, the variable is removed.
			javaCore.verify(() -> JavaCore.removeClasspathVariable("FLIPBOOK_LIB", null));
		}
	}

	@Test
	public void testBackInTime() throws Throwable {
		Sample sample = run();
		DobsObject shownA = Dobs.get().browseObject(sample.a).iterator().next();
		// Layout and name are changed on the live diagram objects, and b is hidden, before the
		// repository is stored.
		shownA.setLocation(new Point(40, 50));
		shownA.setName("first");
		Dobs.get().browseObject(sample.b).iterator().next().setDisplayed(false);
		DobsDiagram diagram = Dobs.get().getDobsDiagram();
		FlipbookJDTActivator.getDefault().putRepositoryInfo(diagram, FlipbookHelper.storeRepository(sample.repository(), "Sample"), true);
		new BackInTimeAction().run(null);
		DobsCacheDiagramModel model = (DobsCacheDiagramModel) Dobs.get().getDobsDiagram().getContext();
		assertSame(diagram.getContext(), model.getDelegate());
		// The model starts at change 3, matching the three changes the Sample test records.
		assertEquals(3, model.getCurrentChange());
		DobsObject cachedA = sample.cached(model, sample.a);
		// Location, name and display state carry over from the live diagram objects to the cached
		// ones found through the shared ids.
		assertEquals(new Point(40, 50), cachedA.getLocation());
		assertEquals("first", cachedA.getName());
		assertTrue(cachedA.isDisplayed());
		assertFalse(sample.cached(model, sample.b).isDisplayed());
	}

	@Test
	public void testBackToLife() throws Throwable {
		Sample recorded = run(), live = run(); // live: the relaunched test, its ids have another prefix
		MirrorVM vm = new MirrorVM();
		ILaunch launch = mock(ILaunch.class, RETURNS_DEEP_STUBS);
		// The VM target's launch is a mock so the relaunch can be checked against its
		// configuration and mode.
		when(vm.target.getLaunch()).thenReturn(launch);
		DobsModelContext vmContext = EDobsPlugin.getDefaultContextManager().getModelContext(vm.target);
		FilePersistencyModule file = (FilePersistencyModule) FlipbookHelper.storeRepository(recorded.repository(), "Sample").getPersistencyModule();
		DobsCacheDiagramModel model = (DobsCacheDiagramModel) new OpenRepositoryAction().execute(file.getFile().getPath(), vmContext).getContext();
		// Edits made on the cached objects at change 2 are expected to reach the live objects
		// after replay.
		model.gotoChange(2);
		recorded.cached(model, recorded.a).setLocation(new Point(40, 50));
		recorded.cached(model, recorded.b).setName("second");
		IJavaLineBreakpoint breakpoint = mock(IJavaLineBreakpoint.class);
		ArgumentCaptor<CoobraBreakpointListener> listener = ArgumentCaptor.forClass(CoobraBreakpointListener.class);
		try (MockedStatic<DebugUITools> ui = mockStatic(DebugUITools.class)) {
			breakpoint("de.obmerex.coobra.Repository", 314, breakpoint);
			new BackToLifeAction().run(null);
			jdi.verify(() -> JDIDebugModel.addJavaBreakpointListener(listener.capture()));
			// BackToLife relaunches with the same configuration and mode and listens for the given
			// breakpoint in Repository.
			ui.verify(() -> DebugUITools.launch(launch.getLaunchConfiguration(), launch.getLaunchMode()));
			CoobraBreakpointListener coobra = listener.getValue();
			String[] kinds = { "CREATE_OBJECT", "MANAGE", "CREATE_OBJECT" };
			for (int i = 0; i < kinds.length; i++) {
				IJavaStackFrame frame = mock(IJavaStackFrame.class);
				IVariable change = variable("change"), kindField = variable("kind"), name = variable("name");
				// Each hit offers a thread whose top frame has a variable named change whose kind
				// field's name is the change kind.
				IJavaThread thread = thread(FlipbookLaunchDelegate.FLIPBOOK_LAUNCH_DELEGATE, frame, change);
				when(thread.getStackFrames()).thenReturn(new IStackFrame[] { frame });
				when(frame.getSourceName()).thenReturn("Repository.java");
				when(frame.getThis()).thenReturn(vm.mirror(live.repository()));
				when(change.getValue().getReferenceTypeName()).thenReturn(Change.class.getName());
				when(change.getValue().getVariables()).thenReturn(new IVariable[] { kindField });
				when(kindField.getValue().getVariables()).thenReturn(new IVariable[] { name });
				// Quoted, as a debug value's string of a Java string.
				when(name.getValue().toString()).thenReturn('"' + kinds[i] + '"');
				// suspends at the current change: the second one that is no MANAGE
				assertEquals(i < 2 ? DONT_SUSPEND : SUSPEND, coobra.breakpointHit(thread, breakpoint));
			}
			// After suspending, the listener removes itself.
			jdi.verify(() -> JDIDebugModel.removeJavaBreakpointListener(coobra));
		}
		while (Display.getDefault().readAndDispatch());
		// The breakpoint is deleted once the queued UI work has run.
		verify(breakpoint).delete();
		DobsDiagram vmDiagram = Dobs.get().getFromDiagrams(vmContext);
		// The edits made at change 2 show on the live objects, found through their mirrors, and
		// the live repository object is hidden.
		assertEquals(new Point(40, 50), vmDiagram.getFromDisObjects(vm.mirror(live.a)).getLocation());
		assertEquals("second", vmDiagram.getFromDisObjects(vm.mirror(live.b)).getName());
		assertFalse(vmDiagram.getFromDisObjects(vm.mirror(live.repository())).isDisplayed());
	}

	/** A test compiled against only FLIPBOOK_LIB's jar and JUnit records and stores its objects. */
	@Test
	public void testRuntimeJar() throws Exception {
		File jar = new File(FlipbookJDTActivator.class.getResource("/flipbook-runtime.jar").toURI());
		File junit = new File(junit.framework.TestCase.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path dir = Files.createTempDirectory("sample"), source = dir.resolve("SampleTest.java");
		Files.writeString(source, "import de.obmerex.edobs.flipbook.test.*;\npublic class SampleTest extends FlipbookTestCase {\n"
				+ " public static class Item { public String text = \"first\"; }\n public static Object file;\n"
				+ " public void testRecord() throws Exception { registerNewObject(new Item());\n"
				+ "  file = FlipbookHelper.storeRepository(getRepository(), \"Sample\").getPersistencyModule(); } }");
		// Compiles with only the runtime jar and JUnit on the class path; 0 means the compiler
		// succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", jar + File.pathSeparator + junit, "-d", dir.toString(), source.toString()));
		// The platform class loader as parent keeps the test's own class path out of reach, so the
		// sample sees only its directory, the jar and JUnit.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL(), jar.toURI().toURL(), junit.toURI().toURL() }, ClassLoader.getPlatformClassLoader());
				JarFile jarFile = new JarFile(jar)) {
			// The runtime jar does not contain JUnit's classes itself.
			assertNull(jarFile.getEntry("junit/framework/TestCase.class"));
			Class<?> sample = loader.loadClass("SampleTest");
			Object test = sample.getConstructor().newInstance();
			// JUnit 3 picks the test method by name, so setName must come before runBare.
			sample.getMethod("setName", String.class).invoke(test, "testRecord");
			sample.getMethod("runBare").invoke(test);
			Object file = sample.getField("file").get(null);
			String content = Files.readString(((File) file.getClass().getMethod("getFile").invoke(file)).toPath());
			// The stored file names the Item class, its field's value and the test method from a
			// recorded stack trace.
			assertTrue(content, content.contains("SampleTest$Item") && content.contains("first") && content.contains("SampleTest.testRecord"));
		}
	}
}
