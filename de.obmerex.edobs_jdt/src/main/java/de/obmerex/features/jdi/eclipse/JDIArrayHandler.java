/*
 * Models an array type in the debuggee as a class handler. It exposes a single pseudo-field
 * "values" for element access and a single constructor taking an int length, both as inner classes
 * bound to the enclosing handler. Element reads go through evaluateResult and writes through
 * getReference, so local and debugger values convert in both directions. Assignability compares
 * the component types of the two "values" fields. Superclass search and instance deletion do
 * nothing, and serialization is unsupported.
 */
package de.obmerex.features.jdi.eclipse;

import de.obmerex.features.AbstractArrayFieldHandler;
import de.obmerex.features.AbstractArrayHandler;
import de.obmerex.features.AbstractParameterizedFeatureHandler;
import de.obmerex.features.ArrayHandler;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.ClassHandlerFactory;
import de.obmerex.features.ConstructorHandler;
import de.obmerex.features.FeatureAccessModule;
import de.obmerex.features.FeatureHandler;
import de.obmerex.features.FieldHandler;
import de.obmerex.features.InvocationException;
import de.obmerex.features.annotation.Annotation;
import de.obmerex.util.SingleValueIterator;

import java.util.Iterator;

import org.eclipse.debug.core.DebugException;
import org.eclipse.jdt.debug.core.IJavaArray;
import org.eclipse.jdt.debug.core.IJavaArrayType;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;
import org.eclipse.jdt.debug.core.IJavaType;
import org.eclipse.jdt.debug.core.IJavaValue;

/**
 * Trägt die generellen Elemente für Arrays in JDI zusammen.
 */
public class JDIArrayHandler extends AbstractArrayHandler {

	/**
	 * Declared as IJavaType, but the constructor accepts only IJavaArrayType, so the casts in
	 * getClassType and newInstance hold.
	 */
	final IJavaType classType;
	/**
	 * The component type of this array.
	 */
	ClassHandler componentType;
	
	/**
	 * Rejects non-array types before anything is stored.
	 */
	JDIArrayHandler(IJavaType javaClass, FeatureAccessModule featureAccessModule, ClassHandlerFactory factory) {
		super(featureAccessModule, factory);
		if (!(javaClass instanceof IJavaArrayType)) {
			throw new IllegalArgumentException("javaClass must be an array");
		}
		classType = javaClass;
	}

	/**
	 * Handler for the "values" pseudo-field; each access takes the array instance plus an index.
	 */
	public class JDIArrayFieldHandler extends AbstractArrayFieldHandler
	{

		JDIArrayFieldHandler()
		{
			super(JDIArrayHandler.this, "values");
		}
		
		/**
		 * The factory must be a JDIClassHandlerFactory; it supplies the debug target used for
		 * writing values.
		 */
		private final IJavaDebugTarget getDebugTarget() {
			return ((JDIClassHandlerFactory) getClassHandler().getClassHandlerFactory()).getDebugTarget();
		}
		
		private final IJavaValue getReference(Object instance) {
			return JDIAbstractFeatureHandler.getReference(getDebugTarget(), instance);
		}

		/* (non-Javadoc)
		 * @see de.obmerex.features.FieldHandler#getType()
		 */
		public ClassHandler getType() {
			// The result is cached in the enclosing handler, so every field handler of this array
			// shares it. It is looked up by the component type's name, e.g. "int" for int[].
			if (componentType == null) {
				try {
					componentType = JDIArrayHandler.this.getFeatureAccessModule().getClassHandler(JDIArrayHandler.this.getClassType().getComponentType().getName());
				} catch (Exception e) {
					throw new JDIInternalException(e);
				}
			}
			return componentType;
		}

		public Object get(Object array, int index) throws UnsupportedOperationException {
			try {
				// The element is converted locally, e.g. an int 3 becomes Integer 3 and a string
				// becomes a local String.
				return JDIAbstractFeatureHandler.evaluateResult(((IJavaArray) array).getValue(index));
			} catch (DebugException e) {
				throw new JDIInternalException(e);
			}
		}

		/**
		 * The value is converted with getReference first; local types it cannot map become a null
		 * reference.
		 */
		public void set(Object array, int index, Object value) throws UnsupportedOperationException {
			try {
				((IJavaArray) array).setValue(index, getReference(value));
			} catch (DebugException e) {
				throw new JDIInternalException(e);
			}
		}

		public int size(Object array) {
			try {
				return ((IJavaArray) array).getLength();
			} catch (DebugException e) {
				throw new JDIInternalException(e);
			}
		}

		/* (non-Javadoc)
		 * @see de.obmerex.features.ClassifiableElement#iteratorOfDeclaredAnnotations()
		 */
		public Iterator<Annotation> iteratorOfDeclaredAnnotations()
		{
			return null;
		}
		
	}

	protected FieldHandler createFieldHandler(String name) throws NoSuchFieldException {
		// "values" is the only field an array has; any other name throws NoSuchFieldException.
		if ("values".equals(name)) {
			return new JDIArrayFieldHandler();
		} else {
			throw new NoSuchFieldException("only field 'values' is defined for an array");
		}
	}

	protected ConstructorHandler createConstructorHandler(String... signatureArguments) throws NoSuchMethodException, ClassNotFoundException {
		// The only constructor takes exactly one parameter named by the type string "int".
		if (signatureArguments.length != 1 || !"int".equals(signatureArguments[0])) {
			throw new NoSuchMethodException();
		}
		return new JDIArrayConstructorHandler();
	}

	protected void searchForSuperClasses() {
		// nothing to do
	}

	/**
	 * Constructor handler that creates new arrays in the debuggee with a given length.
	 */
	public class JDIArrayConstructorHandler extends AbstractParameterizedFeatureHandler implements
			ConstructorHandler {

		JDIArrayConstructorHandler() throws ClassNotFoundException {
			// Named after the array's simple name, with the single parameter type "int".
			super(JDIArrayHandler.this, JDIArrayHandler.this.getSimpleName(), new String[] { "int" });
		}

		public ClassHandler getType() {
			return JDIArrayHandler.this;
		}

		public Visibility getVisibility() {
			return FeatureHandler.Visibility.PUBLIC;
		}

		public boolean isStatic() {
			return true;
		}

		public Object newInstance(Object... initargs) throws InvocationException {
			// Any argument count other than one throws IllegalArgumentException. The single
			// argument must be an Integer, otherwise a ClassCastException is thrown.
			if (initargs.length == 1) {
				try {
					return ((IJavaArrayType) classType).newInstance(((Integer) initargs[0]).intValue());
				} catch (DebugException e) {
					throw new JDIInternalException(e);
				}
			} else {
				throw new IllegalArgumentException("too many parameters");
			}
		}

		public Iterator<Annotation> iteratorOfAnnotations() {
			return null;
		}

		public Iterator<Annotation> iteratorOfDeclaredAnnotations() {
			return null;
		}

		public Iterator<String> iteratorOfParameterNames() throws UnsupportedOperationException {
			// Its one parameter is reported under the name "size".
			return new SingleValueIterator<String>("size");
		}

	}

	/**
	 * Resolving the "int" constructor here is enough to register it; a failure is rethrown
	 * unchecked.
	 */
	protected void searchForConstructors() {
		try {
			getConstructor("int");
		} catch (NoSuchMethodException e) {
			throw new JDIInternalException(e);
		}
	}

	/**
	 * Arrays have no access-method prefixes.
	 */
	protected String[] getPossibleAccessMethodPrefixes() {
		return null;
	}

	public String getName() {
		try {
			return classType.getName();
		} catch (DebugException e) {
			throw new JDIInternalException(e);
		}
	}

	@Override
	public void deleteInstance(Object instance) throws ClassCastException, IllegalStateException {
		// nothing to do
	}

	public void serialize(Object instance, Appendable stream) {
		throw new UnsupportedOperationException("not yet implemented");
	}

	public Object deserialize(String serialized) {
		throw new UnsupportedOperationException("not yet implemented");
	}

	/**
	 * An array handler counts as assignable when this array's component type is assignable from
	 * its component type.
	 */
	public boolean isAssignableFrom(ClassHandler classHandler) throws UnsupportedOperationException {
		// True only when the other handler is an array and this component type is assignable from
		// its component type, e.g. Object[] from String[] when the Object handler accepts String.
		try {
			return classHandler instanceof ArrayHandler
					&& getField("values").getType().isAssignableFrom(classHandler.getField("values").getType());
		} catch (NoSuchFieldException e) {
			throw new JDIInternalException(e);
		}
	}

	public int getLength(Object array) {
		try {
			return ((IJavaArray) array).getLength();
		} catch (DebugException e) {
			throw new JDIInternalException(e);
		}
	}

	/**
	 * Resolving "values" registers the only field an array has.
	 */
	protected void searchForFields() {
		try {
			getField("values");
		} catch (NoSuchFieldException e) {
			throw new JDIInternalException(e);
		}
	}

	IJavaArrayType getClassType() {
		return (IJavaArrayType) classType;
	}

	/**
	 * Looks up the class handler of the candidate through the factory, then applies the
	 * component-type check of isAssignableFrom.
	 */
	public boolean isInstance(Object probableInstance) {
		try {
			return isAssignableFrom(getClassHandlerFactory().getClassHandler(probableInstance));
		} catch (ClassNotFoundException e) {
			throw new JDIInternalException(e);
		}
	}

	public boolean isAbstract() {
		return false;
	}

	public boolean isInterface() {
		return false;
	}

	public boolean isSingleton() {
		throw new UnsupportedOperationException();
	}

	public String serialize(Object object) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see de.obmerex.features.ClassHandler#getCanonicalName()
	 */
	public String getCanonicalName()
	{
		// Name of array class is canonical
		return getName();
	}

	/* (non-Javadoc)
	 * @see de.obmerex.features.ClassifiableElement#iteratorOfAnnotations()
	 */
	public Iterator<Annotation> iteratorOfAnnotations()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see de.obmerex.features.ClassifiableElement#iteratorOfDeclaredAnnotations()
	 */
	public Iterator<Annotation> iteratorOfDeclaredAnnotations()
	{
		return null;
	}
}
