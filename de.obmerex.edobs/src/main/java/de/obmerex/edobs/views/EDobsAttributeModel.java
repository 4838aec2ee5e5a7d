/*
 * Exposes one field handler's operations as method handlers, so a field can be read and changed
 * through the same invoke-and-describe interface as an ordinary method. getModel returns a cached
 * model for a handler. The private constructor stores the handler and then calls buildAccessors,
 * which picks accessor classes by the handler's kind and leaves out the mutating ones when the
 * handler is read-only. Each accessor keeps a reference back to the model and fetches the field
 * through it on every call, cast to the kind its abstract base expects. invoke checks the argument
 * array and forwards to the matching operation on the field handler. The other members report that
 * operation's name, parameter types and return type.
 */
package de.obmerex.edobs.views;

import de.obmerex.features.AbstractClassHandler;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.CollectionFieldHandler;
import de.obmerex.features.FeatureHandler;
import de.obmerex.features.FieldHandler;
import de.obmerex.features.InvocationException;
import de.obmerex.features.MethodHandler;
import de.obmerex.features.PlainFieldHandler;
import de.obmerex.features.QualifiedFieldHandler;
import de.obmerex.features.QualifiedValueFieldHandler;
import de.obmerex.features.annotation.Annotation;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Instances come only from getModel, as the constructor is private; each holds its handler and the
 * accessor array built once when it is created.
 */
public class EDobsAttributeModel {

    /**
     * Adds one value to the collection field of the given instance; there is no result, so invoke
     * returns null and getType reports void.
     */
    public static class CollectionAdd extends CollectionAccessor {

        public CollectionAdd(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            Object value = null;
            // A null argument array is rejected here, while a one-element array holding null gets
            // through and passes null on to the handler's add.
            if( parameters == null )
                throw new InvocationException( new NullPointerException( "argument is null" ) );
            // Only an empty array fails this test; unlike contains and remove, extra arguments are
            // accepted and ignored, so invoke(x, a, b) adds just a.
            if( parameters.length < 1 )
                throw new InvocationException( new IllegalArgumentException( "Need at least 1 parameter" ) );
            value = parameters[0];
            getAccessedField().add( instance, value );
            return null;
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            // The one parameter is declared with the field's own type, matching getParameterTypes
            // and the count of 1 below.
            return Collections.singleton( getAccessedField().getType() ).iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 1;
        }

        @Override
        public String[] getParameterTypes() {
            return new String[]{ getAccessedField().getType().getName() };
        }

        @Override
        public String getName() {
            return "add";
        }

        @Override
        public ClassHandler getType() {
            return voidHandler;
        }

    }

    /**
     * Passes one value to the handler's contains and returns its result, with boolean as the
     * declared type.
     */
    public static class CollectionContains extends CollectionAccessor {
    
        public CollectionContains(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            Object value = null;
            if( parameters == null )
                throw new InvocationException( new NullPointerException( "argument is null" ) );
            // Exactly one argument is required: invoke(x) and invoke(x, a, b) both fail, the
            // latter with the message "Need 1 parameter, got 2".
            if( parameters.length != 1 )
                throw new InvocationException( new IllegalArgumentException( "Need 1 parameter, got " + parameters.length ) );
            value = parameters[0];
            return getAccessedField().contains( instance, value );
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.singleton( getAccessedField().getType() ).iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 1;
        }

        @Override
        public String[] getParameterTypes() {
            return new String[]{ getAccessedField().getType().getName() };
        }

        @Override
        public String getName() {
            return "contains";
        }

        @Override
        public ClassHandler getType() {
            return booleanHandler;
        }


    }

    /**
     * Returns the handler's iterator over the collection field of the instance; it declares no
     * parameters.
     */
    public static class CollectionIterator extends CollectionAccessor {

        public CollectionIterator(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public CollectionFieldHandler getAccessedField() {
            return super.getAccessedField();
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            // The argument array is never read, so anything passed is ignored.
            return getAccessedField().iterator( instance );
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.EMPTY_SET.iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 0;
        }

        @Override
        public String[] getParameterTypes() {
            return MethodHandler.EMPTY_PARAMETER_TYPES;
        }

        @Override
        public String getName() {
            return "iterator";
        }

        @Override
        public ClassHandler getType() {
            return iteratorHandler;
        }

    }

    /**
     * Removes one value from the collection field; like contains it insists on exactly one
     * argument, and like add it returns null.
     */
    public static class CollectionRemove extends CollectionAccessor {
    
        public CollectionRemove(EDobsAttributeModel model) {
            super(model);
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            Object value = null;
            if( parameters == null )
                throw new InvocationException( new NullPointerException( "argument is null" ) );
            if( parameters.length != 1 )
                throw new InvocationException( new IllegalArgumentException(
                        "Need 1 parameter, got " + parameters.length ) );
            value = parameters[0];

            getAccessedField().remove( instance, value );
            return null;
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.singleton( getAccessedField().getType() ).iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 1;
        }

        @Override
        public String[] getParameterTypes() {
            return new String[]{ getAccessedField().getType().getName() };
        }

        @Override
        public String getName() {
            return "remove";
        }

        @Override
        public ClassHandler getType() {
            return voidHandler;
        }

    }

    /**
     * Reports the collection field's size; getType names int, while invoke hands back whatever the
     * handler's size returns.
     */
    public static class CollectionSize extends CollectionAccessor {

        public CollectionSize(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public CollectionFieldHandler getAccessedField() {
            return super.getAccessedField();
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            // The argument array is never read, so anything passed is ignored.
            return getAccessedField().size( instance );
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.EMPTY_SET.iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 0;
        }

        @Override
        public String[] getParameterTypes() {
            return MethodHandler.EMPTY_PARAMETER_TYPES;
        }

        @Override
        public String getName() {
            return "size";
        }

        @Override
        public ClassHandler getType() {
            return intHandler;
        }

    }

    /**
     * Fallback mutator for handlers that match none of the plain, collection or qualified value
     * tests: it forwards a key, an old value and a new value to the handler's alter.
     */
    public static class GenericAlter extends Accessor {

        public GenericAlter(EDobsAttributeModel model) {
            super( model );
            // The key is an Object; the old and new values have the field's type.
            ClassHandler type = model.fieldHandler.getType();
            // objectHandler is already set here because super(model) ran first; the list has three
            // entries, which sizeOfParameterTypes and getParameterTypes rely on.
            types = Arrays.asList( objectHandler, type, type );
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            Object key = null;
            Object oldValue = null;
            Object newValue = null;
            // A null array skips this block and calls alter(instance, null, null, null).
            if( parameters != null ) {
                // One argument is taken as the new value alone: invoke(x, v) calls alter(x, null,
                // null, v); zero or two arguments fail in the branch after this.
                if( parameters.length == 1 )
                    newValue = parameters[0];
                else if( parameters.length < 3 )
                    throw new InvocationException( new IllegalArgumentException(
                            "Need either 1 or 3 parameters" ) );
                else {
                    // Three or more arguments are read as key, old value and new value; anything
                    // past the third is dropped, so invoke(x, k, o, n, extra) ignores extra.
                    key = parameters[0];
                    oldValue = parameters[1];
                    newValue = parameters[2];
                }
            }
            getAccessedField().alter( instance, key, oldValue, newValue );
            return null;
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return types.iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return types.size();
        }

        @Override
        public String[] getParameterTypes() {
            // The first name comes from objectHandler directly and the other two from the list,
            // giving the same three types the iterator yields.
            return new String[]{ objectHandler.getName(),
                    types.get( 1 ).getName(), types.get( 2 ).getName() };
        }

        @Override
        public String getName() {
            return "alter";
        }

        @Override
        public ClassHandler getType() {
            return voidHandler;
        }

        private final List<ClassHandler> types;
    }

    /**
     * Fallback reader that returns the handler's read result for the instance and declares Object
     * as its type, as nothing narrower is known for this handler kind.
     */
    public static class GenericRead extends Accessor {

        public GenericRead(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            // The argument array is never read, so anything passed is ignored.
            return getAccessedField().read( instance );
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.EMPTY_SET.iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 0;
        }

        @Override
        public String[] getParameterTypes() {
            return MethodHandler.EMPTY_PARAMETER_TYPES;
        }

        @Override
        public String getName() {
            return "read";
        }

        @Override
        public ClassHandler getType() {
            return objectHandler;
        }

    }

    /**
     * Returns the plain field's current value; its declared type is the field's own type rather
     * than Object.
     */
    public static class PlainGet extends Accessor {
        
        public PlainGet(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public PlainFieldHandler getAccessedField() {
            // The cast holds because buildAccessors makes PlainGet only for a PlainFieldHandler;
            // any other handler would fail with ClassCastException already in the Accessor
            // constructor, which reaches this method through getClassHandler.
            return (PlainFieldHandler) super.getAccessedField();
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            return getAccessedField().get( instance );
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.EMPTY_SET.iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 0;
        }

        @Override
        public String[] getParameterTypes() {
            return MethodHandler.EMPTY_PARAMETER_TYPES;
        }

        @Override
        public String getName() {
            return "get";
        }

        @Override
        public ClassHandler getType() {
            return getAccessedField().getType();
        }

    }

    /**
     * Writes one value into the plain field; buildAccessors adds it only when the handler is not
     * read-only.
     */
    public static class PlainSet extends Accessor {
    
        public PlainSet(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public PlainFieldHandler getAccessedField() {
            return (PlainFieldHandler) super.getAccessedField();
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            Object value = null;
            // A null array writes null into the field; an empty array fails; arguments after the
            // first are ignored.
            if( parameters != null ) {
                if( parameters.length < 1 )
                    throw new InvocationException( new IllegalArgumentException(
                            "Need at least 1 parameter" ) );
                value = parameters[0];
            }
            getAccessedField().set( instance, value );
            return null;
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.singleton( getAccessedField().getType() ).iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 1;
        }

        @Override
        public String[] getParameterTypes() {
            return new String[]{ getAccessedField().getType().getName() };
        }

        @Override
        public String getName() {
            return "set";
        }

        @Override
        public ClassHandler getType() {
            return voidHandler;
        }

    }

    /**
     * Passes one key to the handler's containsKey; the key parameter is declared as Object, while
     * containsValue declares the field's type.
     */
    public static class QualifiedContainsKey extends QualifiedAccessor {

        public QualifiedContainsKey(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            Object key = null;
            if( parameters == null )
                throw new InvocationException( new NullPointerException(
                        "argument is null" ) );
            // Exactly one key is required; zero or several arguments fail with the count in the
            // message.
            if( parameters.length != 1 )
                throw new InvocationException( new IllegalArgumentException(
                        "Need 1 parameter, got " + parameters.length ) );
            key = parameters[0];
            return getAccessedField().containsKey( instance, key );
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.singleton( objectHandler ).iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 1;
        }

        @Override
        public String[] getParameterTypes() {
            return new String[]{ objectHandler.getName() };
        }

        @Override
        public String getName() {
            return "containsKey";
        }

        @Override
        public ClassHandler getType() {
            return booleanHandler;
        }

    }

    /**
     * Passes one value to the handler's containsValue; its parameter is declared with the field's
     * own type.
     */
    public static class QualifiedContainsValue extends QualifiedAccessor {
    
        public QualifiedContainsValue(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            Object value = null;
            if( parameters == null )
                throw new InvocationException( new NullPointerException(
                        "argument is null" ) );
            // Same rule as containsKey: exactly one argument, otherwise an InvocationException
            // carrying the count.
            if( parameters.length != 1 )
                throw new InvocationException( new IllegalArgumentException(
                        "Need 1 parameter, got " + parameters.length ) );
            value = parameters[0];
            return getAccessedField().containsValue( instance, value );
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.singleton( getAccessedField().getType() ).iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 1;
        }

        @Override
        public String[] getParameterTypes() {
            return new String[]{ getAccessedField().getType().getName() };
        }

        @Override
        public String getName() {
            return "containsValue";
        }

        @Override
        public ClassHandler getType() {
            return booleanHandler;
        }

    }

    /**
     * Returns the handler's iterator over entries of the qualified field; it declares no
     * parameters.
     */
    public static class QualifiedEntryIterator extends QualifiedAccessor {

        public QualifiedEntryIterator(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            return getAccessedField().iteratorOfEntries( instance );
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.EMPTY_SET.iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 0;
        }

        @Override
        public String[] getParameterTypes() {
            return MethodHandler.EMPTY_PARAMETER_TYPES;
        }

        @Override
        public String getName() {
            return "iteratorOfEntries";
        }

        @Override
        public ClassHandler getType() {
            return iteratorHandler;
        }

    }

    /**
     * Returns the value the handler's get yields for one key; it extends QualifiedValueAccessor
     * because that get belongs to the value handler, and its type is the field's type.
     */
    public static class QualifiedGet extends QualifiedValueAccessor {

        public QualifiedGet(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            Object key = null;
            if( parameters == null )
                throw new InvocationException( new NullPointerException(
                        "argument is null" ) );
            // Exactly one key is required; invoke(x) fails with "Need 1 parameter, got 0".
            if( parameters.length != 1 )
                throw new InvocationException( new IllegalArgumentException(
                        "Need 1 parameter, got " + parameters.length ) );
            key = parameters[0];
            return getAccessedField().get( instance, key );
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.singleton( objectHandler ).iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 1;
        }

        @Override
        public String[] getParameterTypes() {
            return new String[]{ objectHandler.getName() };
        }

        @Override
        public String getName() {
            return "get";
        }

        @Override
        public ClassHandler getType() {
            return getAccessedField().getType();
        }

    }

    /**
     * Returns the handler's plain iterator, next to the separate key and entry iterators; it
     * declares no parameters.
     */
    public static class QualifiedIterator extends QualifiedAccessor {

        public QualifiedIterator(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            return getAccessedField().iterator( instance );
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.EMPTY_SET.iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 0;
        }

        @Override
        public String[] getParameterTypes() {
            return MethodHandler.EMPTY_PARAMETER_TYPES;
        }

        @Override
        public String getName() {
            return "iterator";
        }

        @Override
        public ClassHandler getType() {
            return iteratorHandler;
        }

    }

    /**
     * Returns the handler's iterator over keys; it declares no parameters.
     */
    public static class QualifiedKeyIterator extends QualifiedAccessor {

        public QualifiedKeyIterator(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            return getAccessedField().iteratorOfKeys( instance );
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.EMPTY_SET.iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 0;
        }

        @Override
        public String[] getParameterTypes() {
            return MethodHandler.EMPTY_PARAMETER_TYPES;
        }

        @Override
        public String getName() {
            return "iteratorOfKeys";
        }

        @Override
        public ClassHandler getType() {
            return iteratorHandler;
        }
    }

    /**
     * Stores a value under a key through the value handler's set; buildAccessors adds it only for
     * handlers that are not read-only.
     */
    public static class QualifiedSet extends QualifiedValueAccessor {

        public QualifiedSet(EDobsAttributeModel model) {
            super( model );
            // As in GenericAlter, objectHandler is usable here because the superclass constructor
            // ran first; the key is declared as Object and the value with the field's type.
            paramTypes = Arrays.asList( objectHandler, model.fieldHandler.getType() );
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            Object key = null;
            Object value = null;
            // A null array calls set(instance, null, null); fewer than two arguments fail; any
            // beyond the second are ignored.
            if( parameters != null ) {
                if( parameters.length < 2 )
                    throw new InvocationException( new IllegalArgumentException(
                            "Need at least 2 parameter" ) );
                key = parameters[0];
                value = parameters[1];
            }
            getAccessedField().set( instance, key, value );
            return null;
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return paramTypes.iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            // The literal 2 matches the two-entry paramTypes list and the two names
            // getParameterTypes returns.
            return 2;
        }

        @Override
        public String[] getParameterTypes() {
            return new String[]{ objectHandler.getName(), getAccessedField().getType()
                    .getName() };
        }

        @Override
        public String getName() {
            return "set";
        }

        @Override
        public ClassHandler getType() {
            return voidHandler;
        }

        private final List<ClassHandler> paramTypes;
    }

    /**
     * Returns the handler's size for the qualified field, declared as int.
     */
    public static class QualifiedSize extends QualifiedAccessor {
    
        public QualifiedSize(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public Object invoke( Object instance, Object... parameters ) throws InvocationException {
            return getAccessedField().size( instance );
        }

        @Override
        public Iterator<ClassHandler> iteratorOfParameterTypes() {
            return Collections.EMPTY_SET.iterator();
        }

        @Override
        public int sizeOfParameterTypes() {
            return 0;
        }

        @Override
        public String[] getParameterTypes() {
            return MethodHandler.EMPTY_PARAMETER_TYPES;
        }

        @Override
        public String getName() {
            return "size";
        }

        @Override
        public ClassHandler getType() {
            return intHandler;
        }

    }

    /**
     * Common base of every accessor: it implements the parts of MethodHandler that do not depend
     * on the operation, looks up the class handlers the subclasses use as parameter and return
     * types, and fetches the field through the model on each call instead of keeping its own copy.
     */
    public abstract static class Accessor implements MethodHandler {

        public Accessor(EDobsAttributeModel model) {
            // The model must already hold its handler, since every lookup below goes through it;
            // the EDobsAttributeModel constructor ensures this by assigning fieldHandler before
            // calling buildAccessors.
            this.model = model;
            FieldHandler fieldHandler = model.getFieldHandler();

            ClassHandler tmpHandler = null;
            try {
                // getClassHandler goes through getAccessedField, which subclasses override with a
                // cast, so a mismatched handler kind fails at this line; the later lookups use the
                // local fieldHandler and reach the same class handler without a cast.
                tmpHandler = getClassHandler().getFeatureAccessModule().getClassHandler(
                        "void" );
            } catch( ClassNotFoundException e ) {
                // do nothing here
            }
            // If the lookup threw ClassNotFoundException, tmpHandler is still null, so voidHandler
            // ends up null and construction carries on; the four lookups below follow the same
            // pattern.
            voidHandler = tmpHandler;

            // Reset before each attempt so that a failed lookup yields null instead of the type
            // found by the previous one.
            tmpHandler = null;
            try {
                tmpHandler = fieldHandler.getClassHandler().getFeatureAccessModule()
                        .getClassHandler( "java.util.Iterator" );
            } catch( ClassNotFoundException e ) {
                // do nothing here
            }
            iteratorHandler = tmpHandler;

            tmpHandler = null;
            try {
                tmpHandler = fieldHandler.getClassHandler().getFeatureAccessModule()
                        .getClassHandler( "int" );
            } catch( ClassNotFoundException e ) {
                // do nothing here
            }
            intHandler = tmpHandler;

            tmpHandler = null;
            try {
                tmpHandler = fieldHandler.getClassHandler().getFeatureAccessModule()
                        .getClassHandler( "boolean" );
            } catch( ClassNotFoundException e ) {
                // do nothing here
            }
            booleanHandler = tmpHandler;

            tmpHandler = null;
            try {
                tmpHandler = fieldHandler.getClassHandler().getFeatureAccessModule()
                        .getClassHandler( "java.lang.Object" );
            } catch( ClassNotFoundException e ) {
                // do nothing here
            }
            objectHandler = tmpHandler;
        }
        /**
         * Fetched from the model on every call; subclasses override this with a cast to the
         * handler kind they work on.
         */
        public FieldHandler getAccessedField() {
            return model.getFieldHandler();
        }

        /**
         * Delegates to the field handler's getClassHandler, reached through the possibly
         * overridden getAccessedField.
         */
        public ClassHandler getClassHandler() {
            return getAccessedField().getClassHandler();
        }

        /**
         * Each of these five is set once in the constructor and stays null if its lookup failed;
         * getType methods return them directly, so a failed lookup shows up as a null type.
         */
        final ClassHandler voidHandler;

        final ClassHandler booleanHandler;

        final ClassHandler intHandler;

        final ClassHandler iteratorHandler;

        final ClassHandler objectHandler;

        /**
         * Static exactly when the underlying field is.
         */
        public boolean isStatic() {
            return getAccessedField().isStatic();
        }

        /**
         * Every accessor reports public visibility, whatever the field's own visibility is.
         */
        public FeatureHandler.Visibility getVisibility() {
            return FeatureHandler.Visibility.PUBLIC;
        }

        /**
         * Accessors override nothing, so this iterator is always empty.
         */
        public Iterator<MethodHandler> iteratorOfOverriddenFeatures() {
            return Collections.EMPTY_SET.iterator();
        }

        public EDobsAttributeModel getModel() {
            return model;
        }

        public boolean isAbstract() {
            return false;
        }

        /**
         * Returns null instead of an empty iterator, as do iteratorOfDeclaredAnnotations and
         * iteratorOfParameterNames, so a caller has to check before iterating.
         */
        public Iterator<Annotation> iteratorOfAnnotations() {
            return null;
        }

        public Iterator<Annotation> iteratorOfDeclaredAnnotations() {
            return null;
        }

        /**
         * Back-reference to the owning model, which in turn holds this accessor in its array.
         */
        final EDobsAttributeModel model;

        public Iterator<String> iteratorOfParameterNames() throws UnsupportedOperationException {
            return null;
        }

        /**
         * Combines getName with getParameterTypes; within one model's array every accessor has a
         * distinct name, so signatures do not clash there.
         */
        public String getSignature() {
            return AbstractClassHandler.MethodSignature.toString( getName(),
                    getParameterTypes() );
        }

    }

    /**
     * Narrows the accessed field to CollectionFieldHandler for the collection operations;
     * buildAccessors creates these only for collection handlers, so the cast succeeds.
     */
    public abstract static class CollectionAccessor extends Accessor {
    
        public CollectionAccessor(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public CollectionFieldHandler getAccessedField() {
            return (CollectionFieldHandler) super.getAccessedField();
        }

    }

    /**
     * Narrows the field to QualifiedFieldHandler; size, the three iterators, containsKey and
     * containsValue extend this directly.
     */
    public abstract static class QualifiedAccessor extends Accessor {
    
        public QualifiedAccessor(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public QualifiedFieldHandler getAccessedField() {
            return (QualifiedFieldHandler) super.getAccessedField();
        }

    }

    /**
     * Narrows further to QualifiedValueFieldHandler for get and set by key; buildAccessors creates
     * qualified accessors only for that subtype, so both this cast and the one above succeed.
     */
    public abstract static class QualifiedValueAccessor extends QualifiedAccessor {
        public QualifiedValueAccessor(EDobsAttributeModel model) {
            super( model );
        }

        @Override
        public QualifiedValueFieldHandler getAccessedField() {
            return (QualifiedValueFieldHandler) super.getAccessedField();
        }

    }

    /**
     * The cache holds its keys weakly, so an entry can disappear once the handler is no longer
     * strongly reachable elsewhere. Lookups go by the handler's equals and hashCode. The models
     * are held weakly too, as each refers to its handler.
     */
    private final static WeakHashMap<FieldHandler, WeakReference<EDobsAttributeModel>> cache = new WeakHashMap<FieldHandler, WeakReference<EDobsAttributeModel>>();

    /**
     * Returns the cached model for the handler or builds one: the first call for a handler misses,
     * builds a model and stores it; later calls return that same instance while it stays strongly
     * reachable, and after it has been collected a fresh model replaces the entry.
     */
    public static EDobsAttributeModel getModel( FieldHandler fieldHandler ) {
        // As lookups go by equals, a hit can return a model built for an earlier, equal handler,
        // and its getFieldHandler then returns that earlier handler, not the argument.
        WeakReference<EDobsAttributeModel> reference = cache.get( fieldHandler );
        // A present key whose reference has been cleared is treated the same as a missing key.
        EDobsAttributeModel model = reference == null ? null : reference.get();
        if( model == null ) {
            // A null handler gets this far and fails in buildAccessors, where every instanceof
            // test is false and isReadOnly throws NullPointerException.
            model = new EDobsAttributeModel( fieldHandler );
            cache.put( fieldHandler, new WeakReference<EDobsAttributeModel>( model ) );
        }
        return model;
    }

    /**
     * Assigned before the accessors are built; GenericAlter and QualifiedSet read it directly in
     * their constructors.
     */
    final FieldHandler fieldHandler;

    /**
     * Fixed at construction; its contents depend only on the handler's kind and its read-only
     * flag.
     */
    private final Accessor[] fieldAccessors;

    private EDobsAttributeModel(FieldHandler fieldHandler) {
        // Must precede the next line, since each accessor constructor asks this model for its
        // handler.
        this.fieldHandler = fieldHandler;
        this.fieldAccessors = buildAccessors( fieldHandler );
    }

    /**
     * Picks accessors by the first matching handler kind, tested in the order plain, collection,
     * qualified value, and gives a read-only handler only the non-mutating ones; each array lists
     * its accessors in alphabetical order of class name. Example: a writable collection handler
     * gets add, contains, iterator, remove and size, five entries, and a read-only one keeps
     * three.
     */
    protected Accessor[] buildAccessors( FieldHandler fieldHandler ) {

        if( fieldHandler instanceof PlainFieldHandler )
            return fieldHandler.isReadOnly() ? new Accessor[]{ new PlainGet( this ) }
                    : new Accessor[]{ new PlainGet( this ), new PlainSet( this ) };

        if( fieldHandler instanceof CollectionFieldHandler )
            return fieldHandler.isReadOnly() ?
                    new Accessor[]{ new CollectionContains( this ), new CollectionIterator( this ),
                            new CollectionSize( this ) } :
                    new Accessor[]{ new CollectionAdd( this ), new CollectionContains( this ),
                            new CollectionIterator( this ), new CollectionRemove( this ),
                            new CollectionSize( this ) };

        // A handler that is qualified but not a QualifiedValueFieldHandler fails this test and
        // takes the generic branch below.
        if( fieldHandler instanceof QualifiedValueFieldHandler )
            return fieldHandler.isReadOnly() ?
                    new Accessor[]{ new QualifiedContainsKey( this ), new QualifiedContainsValue( this ),
                            new QualifiedEntryIterator( this ), new QualifiedGet( this ),
                            new QualifiedIterator( this ), new QualifiedKeyIterator( this ),
                            new QualifiedSize( this ) } :
                    new Accessor[]{ new QualifiedContainsKey( this ), new QualifiedContainsValue( this ),
                            new QualifiedEntryIterator( this ), new QualifiedGet( this ),
                            new QualifiedIterator( this ), new QualifiedKeyIterator( this ),
                            new QualifiedSet( this ), new QualifiedSize( this ) };

        // any other field handler falls back to the generic read/alter accessors
        return fieldHandler.isReadOnly() ? new Accessor[]{ new GenericRead( this ) }
                : new Accessor[]{ new GenericAlter( this ), new GenericRead( this ) };

    }

    /**
     * Returns the model's own array, not a copy, so writes into it are seen by every later caller.
     */
    public Accessor[] getFieldAccessors() {
        return fieldAccessors;
    }

    /**
     * The handler this model was built with, which after an equals-based cache hit can differ from
     * the one passed to getModel.
     */
    public FieldHandler getFieldHandler() {
        return fieldHandler;
    }
}
