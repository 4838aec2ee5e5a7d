/*
 * Exercises the JDT plug-in with Mockito mocks of the Eclipse debug model and JDI. Both plug-ins
 * are started once, and the listeners they register are captured into static fields. Those fields
 * are an alias updater for debug context and selection changes, and a debug event listener that
 * drops diagrams of terminated targets. Each test gets a fresh target with one suspended thread
 * and builds values, variables, methods and fields with the helpers. The Dobs model and the
 * captured listeners keep their state across tests, so assertions only look at objects each test
 * creates itself.
 */
package de.obmerex.edobs;

import static de.obmerex.features.jdi.eclipse.JDIAbstractFeatureHandler.evaluateResult;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.sun.jdi.*;

import de.obmerex.edobs.features.*;
import de.obmerex.edobs.launcher.*;
import de.obmerex.edobs.listener.AliasUpdater;
import de.obmerex.edobs.model.*;
import de.obmerex.edobs.perspective.EDobsDebugPerspectiveFactory;
import de.obmerex.features.*;
import de.obmerex.features.jdi.eclipse.*;

import java.io.*;
import java.net.URL;
import java.util.*;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.*;
import org.eclipse.debug.core.model.*;
import org.eclipse.debug.ui.*;
import org.eclipse.debug.ui.contexts.*;
import org.eclipse.debug.ui.sourcelookup.CommonSourceNotFoundEditor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.*;
import org.eclipse.jdt.debug.core.*;
import org.eclipse.jdt.internal.debug.core.model.*;
import org.eclipse.jdt.launching.*;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.*;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.junit.*;
import org.mockito.*;
import org.osgi.framework.*;

/** One test per job, then the rules they rest on. Mockito stands in for Eclipse's debug model. */
public class EDobsJDTTest {
	/**
	 * Captured once in start and shared by all tests; select and the aliases test drive it
	 * directly.
	 */
	static AliasUpdater aliases;
	/**
	 * Receives TERMINATE events in closing; it is the listener registered while the JDT plug-in
	 * starts.
	 */
	static IDebugEventSetListener closer;
	IJavaThread thread = mock(IJavaThread.class);
	/**
	 * Every object made by object() has this as its underlying JDI type, so stubbing
	 * visibleMethods or fieldByName on it changes the class of all those objects at once.
	 */
	ClassType ref = mock(ClassType.class);
	IJavaDebugTarget t;

	/** Starts both plug-ins for real, with the debug plug-ins mocked. */
	@BeforeClass
	public static void start() throws Exception {
		new EDobsPlugin();
		var debug = mock(DebugPlugin.class);
		var contexts = mock(IDebugContextManager.class);
		// The static mocks live only inside this block, so the plug-in must register its listeners
		// during start for the captures below to find them.
		try (MockedStatic<DebugPlugin> d = mockStatic(DebugPlugin.class); MockedStatic<DebugUITools> u = mockStatic(DebugUITools.class)) {
			d.when(DebugPlugin::getDefault).thenReturn(debug);
			u.when(DebugUITools::getDebugContextManager).thenReturn(contexts);
			new EDobsJDTPlugin().start(mock(BundleContext.class));
		}
		var l = ArgumentCaptor.forClass(IDebugEventSetListener.class);
		// Without a times argument, verify also checks that exactly one listener was added.
		verify(debug).addDebugEventListener(l.capture());
		closer = l.getValue();
		var c = ArgumentCaptor.forClass(IDebugContextListener.class);
		verify(contexts).addDebugContextListener(c.capture());
		aliases = (AliasUpdater) c.getValue();
	}

	@Before
	public void target() throws Exception {
		// A new target per test keeps stubs and diagrams of earlier tests off this one.
		t = target(thread);
	}

	/**
	 * A target whose only thread is suspended. As Eclipse's debug model it answers a primitive type
	 * for a primitive name and no type for a class the VM has not loaded (all but the JDK's).
	 */
	static IJavaDebugTarget target(IJavaThread thread) throws Exception {
		// Primitive names map to plain IJavaType mocks, not reference types, so the factory passes
		// them on to the feature access module. A name starting with java. gets a class type
		// created on first lookup, and any other name yields null until a test stubs it. This is
		// why loading p.Chosen in classChooser first goes through java.lang.Class.
		var t = mock(IJavaDebugTarget.class);
		var types = new HashMap<String, IJavaType>();
		for (String name : "boolean byte char short int long float double".split(" ")) {
			types.put(name, mock(IJavaType.class));
			when(types.get(name).getName()).thenReturn(name);
		}
		when(t.getJavaTypes(anyString())).thenAnswer(i -> {
			String name = i.getArgument(0);
			if (name.startsWith("java."))
				types.computeIfAbsent(name, n -> type(n, mock(ClassType.class)));
			return types.containsKey(name) ? new IJavaType[] { types.get(name) } : null;
		});
		// The factory accepts a value only if its target equals this one, so the target must
		// report itself.
		when(t.getDebugTarget()).thenReturn(t);
		when(thread.getDebugTarget()).thenReturn(t);
		when(thread.isSuspended()).thenReturn(true);
		// The single suspended thread is what getSuspendedThread returns, and what the stubs in
		// classChooser and remoteAccess expect as the calling thread.
		when(t.getThreads()).thenReturn(new IThread[] { thread });
		return t;
	}

	static JDIClassType type(String name, ReferenceType ref) {
		// Only the name and the JDI type are answered; every other call returns Mockito's default,
		// such as null or false.
		return mock(JDIClassType.class, i -> switch (i.getMethod().getName()) {
			case "getName" -> name;
			case "getUnderlyingType" -> ref;
			default -> RETURNS_DEFAULTS.answer(i);
		});
	}

	JDIObjectValue object(IJavaDebugTarget t, String typeName) throws Exception {
		var v = mock(JDIObjectValue.class);
		var type = type(typeName, ref);
		when(v.getDebugTarget()).thenReturn(t);
		when(v.getJavaType()).thenReturn(type);
		// An empty variable list means the object shows no fields unless a test stubs them.
		when(v.getVariables()).thenReturn(new IVariable[0]);
		return v;
	}

	static IJavaVariable variable(String name, IValue value) throws Exception {
		var v = mock(IJavaVariable.class);
		when(v.getName()).thenReturn(name);
		when(v.getValue()).thenReturn(value);
		return v;
	}

	static JDIObjectValue string(String s) {
		var ref = mock(StringReference.class);
		when(ref.value()).thenReturn(s);
		// A real value over a mocked string reference with no target; evaluateResult turns it into
		// the Java string, which is how remoteAccess gets "6" back.
		return new JDIObjectValue(null, ref);
	}

	static com.sun.jdi.Method method(String name, String... args) {
		var m = mock(com.sun.jdi.Method.class);
		when(m.name()).thenReturn(name);
		// The signature is built from the argument names, not in JDI form: method("m", "int")
		// gives "(int)" and method("make") gives "()". The sendMessage and newInstance stubs match
		// on these strings.
		when(m.signature()).thenReturn("(" + String.join(",", args) + ")");
		when(m.argumentTypeNames()).thenReturn(List.of(args));
		return m;
	}

	FieldHandler field(JDIObjectValue v, String name) throws Exception {
		var f = mock(Field.class);
		when(f.name()).thenReturn(name);
		when(f.declaringType()).thenReturn(ref);
		// The field is declared by the shared ref, so visibleFields is replaced and holds only
		// this field after each call.
		when(ref.fieldByName(name)).thenReturn(f);
		when(ref.visibleFields()).thenReturn(List.of(f));
		return DobsModelContextUtil.getClassHandler(v).getField(name);
	}

	static void sends(JDIObjectValue o, String name, IJavaValue... results) throws Exception {
		// Mockito returns the results in order and then repeats the last one, so at least one
		// result is required.
		when(o.sendMessage(eq(name), any(), any(), any(), anyBoolean())).thenReturn(results[0], Arrays.copyOfRange(results, 1, results.length));
	}

	static DobsJavaObject shown(Object v) {
		return (DobsJavaObject) Dobs.get().browseObject(v).iterator().next();
	}

	static List<String> aliases(DobsJavaObject o) {
		var list = new ArrayList<String>();
		o.iteratorOfAliases().forEachRemaining(list::add);
		return list;
	}

	/** Selects a suspended frame of the target in the debug view. */
	static IJavaStackFrame select(IJavaDebugTarget t, IJavaObject self, IJavaVariable... locals) throws Exception {
		var f = mock(IJavaStackFrame.class);
		when(f.getThread()).thenReturn(mock(IThread.class));
		when(f.getDebugTarget()).thenReturn(t);
		when(f.isSuspended()).thenReturn(true);
		when(f.getThis()).thenReturn(self);
		when(f.getLocalVariables()).thenReturn(locals);
		aliases.debugContextChanged(new DebugContextEvent(mock(IDebugContextProvider.class), new StructuredSelection(f), DebugContextEvent.ACTIVATED));
		return f;
	}

	static void spin() {
		// Runs the queued UI events until the display reports none left, so asynchronous work done
		// by the plug-in has taken place.
		while (Display.getDefault().readAndDispatch()) {
		}
	}

	@Test
	public void launch() throws Exception {
		var config = new VMRunnerConfiguration[1];
		// The runner only records its configuration, so no VM is started.
		IVMRunner runner = (c, l, m) -> config[0] = c;
		var mode = new String[1];
		var delegate = new EdobsLaunchConfigurationDelegate() {
			public File verifyWorkingDirectory(ILaunchConfiguration c) { return null; }
			public String[] getBootpath(ILaunchConfiguration c) { return null; }
			public String[] getClasspath(ILaunchConfiguration c) { return new String[] { "/lib.jar" }; }
			public String[] getEnvironment(ILaunchConfiguration c) { return null; }
			public Map<String, Object> getVMSpecificAttributesMap(ILaunchConfiguration c) { return null; }
			public IVMRunner getVMRunner(ILaunchConfiguration c, String m) { mode[0] = m; return runner; }
			public String getVMArguments(ILaunchConfiguration c) { return ""; }
			public String getProgramArguments(ILaunchConfiguration c) { return ""; }
			protected void setDefaultSourceLocator(ILaunch l, ILaunchConfiguration c) { }
		};
		var bundle = mock(Bundle.class);
		var debug = mock(DebugPlugin.class);
		var bp = mock(IJavaLineBreakpoint.class);
		var workbench = mock(IWorkbench.class, RETURNS_DEEP_STUBS);
		var top = mock(IJavaStackFrame.class);
		var launcher = type(Launcher.class.getName(), null);
		IVariable[] args = { variable("args", object(t, "java.lang.String[]")) };
		var editor = mock(CommonSourceNotFoundEditor.class);
		// The class path entry is derived from this URL: stripping the package path of
		// Launcher.class leaves /ws/bin, which is expected first on the class path.
		when(bundle.findEntries("", "Launcher.class", true)).thenAnswer(i -> Collections.enumeration(List.of(new URL("file:/ws/bin/de/obmerex/edobs/launcher/Launcher.class"))));
		when(bp.getLineNumber()).thenReturn(12);
		when(bp.getTypeName()).thenReturn(Launcher.class.getName());
		when(thread.getTopStackFrame()).thenReturn(top);
		when(top.getLineNumber()).thenReturn(12);
		when(top.getReferenceType()).thenReturn(launcher);
		when(top.getVariables()).thenReturn(args);
		when(editor.getTitle()).thenReturn("Launcher.main(String[]) line: 12");
		try (MockedStatic<Platform> p = mockStatic(Platform.class); MockedStatic<ResourcesPlugin> r = mockStatic(ResourcesPlugin.class);
				MockedStatic<DebugPlugin> d = mockStatic(DebugPlugin.class, CALLS_REAL_METHODS); MockedStatic<JDIDebugModel> j = mockStatic(JDIDebugModel.class);
				MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class)) {
			p.when(() -> Platform.getBundle("de.obmerex.edobs_jdt")).thenReturn(bundle);
			r.when(ResourcesPlugin::getWorkspace).thenReturn(mock(IWorkspace.class));
			d.when(DebugPlugin::getDefault).thenReturn(debug);
			j.when(() -> JDIDebugModel.createLineBreakpoint(any(), eq(Launcher.class.getName()), eq(12), eq(-1), eq(-1), eq(0), eq(true), isNull())).thenReturn(bp);
			ui.when(PlatformUI::isWorkbenchRunning).thenReturn(true);
			ui.when(PlatformUI::getWorkbench).thenReturn(workbench);
			// Launching twice checks that the breakpoint and its listener are still made once.
			for (int i = 0; i < 2; i++)
				delegate.launch(mock(ILaunchConfiguration.class), "run", mock(ILaunch.class), null);
			// Launched in run mode, the runner is still requested for debug mode.
			assertEquals("debug", mode[0]);
			assertEquals(Launcher.class.getName(), config[0].getClassToLaunch());
			assertArrayEquals(new String[] { "/ws/bin", "/lib.jar" }, config[0].getClassPath());

			// the VM suspends on the launcher line; its breakpoint and listener are made once
			var listeners = ArgumentCaptor.forClass(IDebugEventSetListener.class);
			verify(debug, times(3)).addDebugEventListener(listeners.capture());
			// The second captured listener gets the suspension of the thread, whose top frame is
			// the launcher line with its args variable; this opens the diagram for the target.
			listeners.getAllValues().get(1).handleDebugEvents(new DebugEvent[] { new DebugEvent(thread, DebugEvent.SUSPEND) });
			assertNotNull(Dobs.get().getDobsDiagram());
			assertSame(EDobsJDTPlugin.getDefault().getDiagramFromDebugTarget(t), Dobs.get().getDobsDiagram());
			spin();
			var page = workbench.getActiveWorkbenchWindow().getActivePage();
			var parts = ArgumentCaptor.forClass(IPartListener.class);
			verify(page).addPartListener(parts.capture());
			// A source-not-found editor whose title names the launcher line must be closed without
			// saving.
			parts.getValue().partOpened(editor);
			spin();
			verify(page).closeEditor(editor, false);
		}
		var out = System.out;
		var bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		Launcher.main(null);
		System.setOut(out);
		// Run directly, outside the debugger, the launcher prints Test123.
		assertEquals("Test123", bytes.toString().trim());
	}

	@Test
	public void aliases() throws Exception {
		JDIObjectValue me = object(t, "p.Me"), child = object(t, "p.Child"), fresh = object(t, "p.Fresh");
		DobsJavaObject dMe = shown(me), dChild = shown(child);
		IVariable[] fields = { variable("child", child) };
		when(me.getVariables()).thenReturn(fields);
		// Expected aliases: the field child and the local local, but not _Tmp1. The this of the
		// frame names me, and fresh is named by f.
		var f = select(t, me, variable("_Tmp1", child), variable("local", child), variable("f", fresh));
		assertEquals(List.of("this"), aliases(dMe));
		assertEquals(List.of("child", "local"), aliases(dChild));
		assertEquals(List.of("f"), aliases(shown(fresh)));
		var b = target(mock(IJavaThread.class));
		var vb = object(b, "p.B");
		var db = shown(vb);
		select(b, vb);
		// A frame of t without this or locals clears t's aliases, while b's diagram is left alone.
		select(t, null);
		assertEquals(List.of(), aliases(dChild));
		assertEquals(List.of("this"), aliases(db)); // the other VM's diagram keeps its aliases

		// a selected LocalVarsJavaSDMException names the objects by its local variables
		JDIObjectValue exc = object(t, "p.SDMException"), it = object(t, "java.util.Iterator"), x = string("x");
		// The shared ref gives these methods to every object made by object(), including the
		// iterator.
		var methods = List.of(method("iteratorOfLocalVarNames"), method("getLocalVar", "java.lang.String"), method("hasNext"), method("next"));
		var yes = mock(BooleanValue.class);
		var e = variable("e", exc);
		var view = mock(AbstractDebugView.class, RETURNS_DEEP_STUBS);
		// The exception is recognised by its reference type name.
		when(exc.getReferenceTypeName()).thenReturn("de.upb.tools.sdm.LocalVarsJavaSDMException");
		when(ref.visibleMethods()).thenReturn(methods);
		when(yes.booleanValue()).thenReturn(true);
		sends(exc, "iteratorOfLocalVarNames", it);
		// hasNext answers true once, then false from a BooleanValue mock whose booleanValue
		// defaults to false, so exactly one name "x" is read.
		sends(it, "hasNext", new JDIPrimitiveValue(null, yes), new JDIPrimitiveValue(null, mock(BooleanValue.class)));
		sends(it, "next", x);
		// getLocalVar returns child for the name "x", so child is aliased x.
		sends(exc, "getLocalVar", child);
		when(e.getDebugTarget()).thenReturn(t);
		when(view.getViewer().getInput()).thenReturn(f);
		// The view's input is the frame f, whose target is t, the same as the exception's.
		aliases.selectionChanged(view, new StructuredSelection(e));
		assertEquals(List.of("x"), aliases(dChild));
		assertEquals(List.of("this"), aliases(dMe));
		select(t, null);
		// Names taken from the exception stay when a new frame is selected.
		assertEquals(List.of("x"), aliases(dChild));
		aliases.selectionChanged(view, StructuredSelection.EMPTY);
	}

	@Test
	public void closing() throws Exception {
		var b = target(mock(IJavaThread.class));
		var vb = object(b, "p.B");
		var db = shown(vb);
		var diagram = shown(object(t, "p.C")).getDobsDiagram();
		DebugEvent[] terminate = { new DebugEvent(thread, DebugEvent.TERMINATE) };
		closer.handleDebugEvents(terminate);
		// A TERMINATE event alone is not enough; the diagram is dropped only once the target
		// reports itself terminated.
		assertSame(diagram, EDobsJDTPlugin.getDefault().getDiagramFromDebugTarget(t));
		when(t.isTerminated()).thenReturn(true);
		closer.handleDebugEvents(terminate);
		assertNull(EDobsJDTPlugin.getDefault().getDiagramFromDebugTarget(t));
		// the local objects' diagram is current now; a frame of the other VM still names its objects
		select(b, vb);
		assertEquals(List.of("this"), aliases(db));
	}

	@Test
	public void adjust() throws Exception {
		JDIObjectValue v = object(t, "p.Adj"), a = string("a"), b = string("b");
		var n = mock(IJavaFieldVariable.class);
		var top = mock(IJavaStackFrame.class);
		IVariable[] vars = { variable("obj", v) };
		var bp = mock(IJavaBreakpoint.class);
		field(v, "n");
		// Matches any declaring type signature, since the field handler passes that of the shared
		// ref.
		when(v.getField(eq("n"), any())).thenReturn(n);
		// The first read, when the object is shown, gives a; the read on the hit gives b.
		when(n.getValue()).thenReturn(a, b);
		when(thread.getTopStackFrame()).thenReturn(top);
		// The listener finds the object through the variables of the thread's top frame.
		when(top.getVariables()).thenReturn(vars);
		var o = shown(v);
		var listener = new AdjustObjectJavaBreakpointListener();
		listener.setBreakpoint(bp);
		// Its own breakpoint makes the listener refresh the object and resume the thread.
		assertEquals(IJavaBreakpointListener.DONT_SUSPEND, listener.breakpointHit(thread, bp));
		assertEquals("b", o.getAttribute("n").getCachedValue());
		// Another breakpoint sets neither the SUSPEND nor the DONT_SUSPEND bit, leaving the
		// decision to others.
		assertEquals(0, listener.breakpointHit(thread, mock(IJavaBreakpoint.class)) & (IJavaBreakpointListener.SUSPEND | IJavaBreakpointListener.DONT_SUSPEND));
	}

	@Test
	public void classChooser() throws Exception {
		var chosenRef = mock(ClassType.class);
		var constructor = method("<init>");
		var made = mock(IJavaObject.class);
		var chosen = type("p.Chosen", chosenRef);
		// the VM has not loaded p.Chosen yet: java.lang.Class.forName loads it there
		var classType = type("java.lang.Class", ref);
		var loaded = new boolean[1];
		var forName = List.of(method("forName", "java.lang.String"));
		when(ref.visibleMethods()).thenReturn(forName);
		// forName is static, so it is invoked with a null instance and goes through the class type
		// with the suspended thread.
		when(classType.sendMessage(eq("forName"), any(), any(), eq(thread))).thenAnswer(i -> {
			loaded[0] = true;
			return null;
		});
		when(t.getJavaTypes("java.lang.Class")).thenReturn(new IJavaType[] { classType });
		when(t.getJavaTypes("p.Chosen")).thenAnswer(i -> loaded[0] ? new IJavaType[] { chosen } : null);
		when(chosenRef.methods()).thenReturn(List.of(constructor));
		when(constructor.isConstructor()).thenReturn(true);
		// method("<init>") has the signature "()", which is what the constructor handler passes.
		when(chosen.newInstance(eq("()"), any(), eq(thread))).thenReturn(made);
		var dialog = mock(SelectionDialog.class);
		var type = mock(IType.class);
		when(t.getLaunch()).thenReturn(mock(ILaunch.class));
		// The first dialog is confirmed and the second cancelled.
		when(dialog.open()).thenReturn(Window.OK, Window.CANCEL);
		when(dialog.getResult()).thenReturn(new Object[] { type });
		when(type.getFullyQualifiedName()).thenReturn("p.Chosen");
		var ctx = EDobsJDTPlugin.getDefault().getModelContext(t);
		try (MockedStatic<JavaUI> ui = mockStatic(JavaUI.class); MockedStatic<SearchEngine> s = mockStatic(SearchEngine.class)) {
			ui.when(() -> JavaUI.createTypeDialog(any(), any(), (IJavaSearchScope) any(), eq(IJavaElementSearchConstants.CONSIDER_CLASSES), eq(false))).thenReturn(dialog);
			var handler = (JDIClassHandler) ctx.getClassChooser().chooseConfig(ctx);
			assertEquals("p.Chosen", handler.getName());
			assertSame(made, handler.iteratorOfConstructors().next().newInstance());
			assertNull(ctx.getClassChooser().chooseConfig(ctx)); // cancelled
		}
	}

	@Test
	public void translation() throws Exception {
		var v = object(t, "p.T");
		var watch = mock(IWatchExpression.class);
		when(watch.getValue()).thenReturn(v);
		// A variable and a watch expression both resolve to the value they hold, so they show the
		// same object.
		var o = shown(variable("x", v));
		assertSame(v, o.getJavaObject());
		assertSame(EDobsJDTPlugin.getDefault().getModelContext(t), o.getDobsDiagram().getContext());
		assertSame(o, shown(watch));
	}

	@Test
	public void perspective() {
		var layout = mock(IPageLayout.class);
		var folders = new HashMap<String, IFolderLayout>();
		// Each folder id gets one mock, so the views added can be checked per folder.
		when(layout.createFolder(any(), anyInt(), anyFloat(), any())).thenAnswer(i -> folders.computeIfAbsent(i.getArgument(0), k -> mock(IFolderLayout.class)));
		new EDobsDebugPerspectiveFactory().createInitialLayout(layout);
		verify(folders.get("middleBottom")).addView("de.obmerex.edobs.views.EDobsDiagramView");
		verify(folders.get("rightBottom")).addView(IDebugUIConstants.ID_VARIABLE_VIEW);
	}

	@Test
	public void remoteAccess() throws Exception {
		JDIObjectValue r = object(t, "p.R"), six = string("6");
		var type = (JDIClassType) r.getJavaType();
		var make = method("make");
		// Two overloads of m; getMethod tells them apart by their argument type names.
		var methods = List.of(method("m", "java.lang.String"), method("m", "int"), make);
		IJavaValue five = mock(IJavaValue.class), four = mock(IJavaValue.class);
		var n = mock(IJavaFieldVariable.class);
		var three = mock(IntegerValue.class);
		when(make.isStatic()).thenReturn(true);
		when(ref.visibleMethods()).thenReturn(methods);
		when(t.newValue(5)).thenReturn(five);
		when(t.newValue(4)).thenReturn(four);
		// The argument 5 is converted by t.newValue(5), and the signature "(int)" selects the int
		// overload.
		when(r.sendMessage("m", "(int)", new IJavaValue[] { five }, thread, false)).thenReturn(six);
		// make is static, so invoke with a null instance goes to the class type.
		when(type.sendMessage("make", "()", new IJavaValue[0], thread)).thenReturn(r);
		when(r.getField(eq("n"), any())).thenReturn(n);
		when(n.getValue()).thenReturn(new JDIPrimitiveValue(null, three));
		when(three.intValue()).thenReturn(3);
		var h = DobsModelContextUtil.getClassHandler(r);
		assertEquals("6", h.getMethod("m", "int").invoke(r, 5));
		assertSame(r, h.getMethod("make").invoke(null));
		// No m takes a long, so the lookup fails instead of choosing another overload.
		assertThrows(NoSuchMethodException.class, () -> h.getMethod("m", "long"));
		var fh = (JDIFieldHandler) field(r, "n");
		when(ref.fieldByName("n").typeName()).thenReturn("int");
		// The type name int resolves through the feature access module to a primitive handler.
		assertEquals("int", fh.getType().getName());
		assertEquals(3, fh.read(r));
		// The new value 4 is converted by t.newValue(4) and written through the field variable.
		fh.alter(r, null, 3, 4);
		verify(n).setValue(four);
		// the other conversions: null, debug values and unknown objects in, the null value out
		var nul = mock(IJavaValue.class);
		when(t.nullValue()).thenReturn(nul);
		assertSame(nul, fh.getReference(null));
		assertSame(r, fh.getReference(r));
		// An object that is neither null, a number nor a debug value converts to null.
		assertNull(fh.getReference(new Object()));
		assertNull(evaluateResult(new JDINullValue(null)));
	}
}
