package de.obmerex.emf.features;

import de.obmerex.edobs.model.cache.CacheFactory;
import de.obmerex.features.ArrayHandler;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.FeatureAccessModule;
import de.obmerex.features.FieldHandler;
import de.obmerex.features.InvocationException;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.ETypedElement;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * An EObject showing an object through its class handler. Its EClass (one per class handler)
 * has an attribute for each field of a plain type (String, primitive or wrapper) and a reference
 * for each other field; array, collection and map fields become many-valued (a map holding its
 * values). The values are read through the field handlers when the proxy is made, referenced
 * objects becoming proxies themselves. A plain value reached through a reference has a single
 * attribute "value" holding the value itself.
 */
public class FeaturesDynamicEObjectImpl extends DynamicEObjectImpl {

	/**
	 * Holds the EClasses made for class handlers.
	 */
	private static final EPackage PACKAGE = EcoreFactory.eINSTANCE.createEPackage();
	static {
		PACKAGE.setName("features");
		PACKAGE.setNsPrefix("features");
		PACKAGE.setNsURI("http://www.obmerex.de/features/emf");
	}

	/**
	 * The Ecore types of plain values, by the name of their class handler.
	 */
	private static final Map<String, EDataType> PLAIN_TYPES = new HashMap<String, EDataType>();
	static {
		EcorePackage ecore = EcorePackage.eINSTANCE;
		for (EDataType type : new EDataType[] { ecore.getEString(), ecore.getEBoolean(),
				ecore.getEBooleanObject(), ecore.getEByte(), ecore.getEByteObject(), ecore.getEChar(),
				ecore.getECharacterObject(), ecore.getEShort(), ecore.getEShortObject(), ecore.getEInt(),
				ecore.getEIntegerObject(), ecore.getELong(), ecore.getELongObject(), ecore.getEFloat(),
				ecore.getEFloatObject(), ecore.getEDouble(), ecore.getEDoubleObject() }) {
			PLAIN_TYPES.put(type.getInstanceClassName(), type);
		}
	}

	private static final Map<ClassHandler, EClass> ECLASSES = new HashMap<ClassHandler, EClass>();

	private static final Map<EStructuralFeature, FieldHandler> FIELDS = new HashMap<EStructuralFeature, FieldHandler>();

	protected FeaturesDynamicEObjectImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * The proxy of the object. Within one call an object reached twice (e.g. in a cycle) has one
	 * proxy.
	 */
	public static FeaturesDynamicEObjectImpl getProxy(Object object,
			FeatureAccessModule featureAccessModule) throws ClassNotFoundException {
		return getProxy(object, featureAccessModule, new IdentityHashMap<Object, FeaturesDynamicEObjectImpl>());
	}

	@SuppressWarnings("unchecked")
	private static FeaturesDynamicEObjectImpl getProxy(Object object, FeatureAccessModule featureAccessModule,
			Map<Object, FeaturesDynamicEObjectImpl> proxies) throws ClassNotFoundException {
		FeaturesDynamicEObjectImpl proxy = proxies.get(object);
		if (proxy != null) {
			return proxy;
		}
		proxy = new FeaturesDynamicEObjectImpl(getEClass(featureAccessModule.getClassHandler(object)));
		// known before the values are read, so a cycle ends at this proxy
		proxies.put(object, proxy);
		for (EStructuralFeature feature : proxy.eClass().getEAllStructuralFeatures()) {
			FieldHandler field = FIELDS.get(feature);
			Object value;
			try {
				// only the "value" of a plain value has no field handler
				value = field == null ? object : field.read(object);
			} catch (InvocationException e) {
				// e.g. a private field of a JDK class its module keeps closed: left unset
				continue;
			}
			if (value == null) {
				continue;
			}
			if (!feature.isMany()) {
				proxy.eSet(feature, toEValue(feature, value, featureAccessModule, proxies));
				continue;
			}
			List<Object> values = (List<Object>) proxy.eGet(feature);
			// collections and maps hold what the diagram's cache shows of them (a map its values)
			Iterator<?> iterator = field.getType() instanceof ArrayHandler ? ((ArrayHandler) field.getType())
					.iterator(value) : CacheFactory.cache(value).collectLeafs();
			while (iterator.hasNext()) {
				Object element = iterator.next();
				if (element != null) {
					values.add(toEValue(feature, element, featureAccessModule, proxies));
				}
			}
		}
		return proxy;
	}

	private static boolean isContainer(ClassHandler type) throws ClassNotFoundException {
		FeatureAccessModule module = type.getFeatureAccessModule();
		return module.getClassHandler("java.util.Collection").isAssignableFrom(type)
				|| module.getClassHandler("java.util.Map").isAssignableFrom(type);
	}

	private static Object toEValue(EStructuralFeature feature, Object value, FeatureAccessModule featureAccessModule,
			Map<Object, FeaturesDynamicEObjectImpl> proxies) throws ClassNotFoundException {
		return feature instanceof EReference ? getProxy(value, featureAccessModule, proxies) : value;
	}

	private static EClass getEClass(ClassHandler classHandler) throws ClassNotFoundException {
		EClass eClass = ECLASSES.get(classHandler);
		if (eClass != null) {
			return eClass;
		}
		eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(classHandler.getSimpleName());
		EDataType valueType = PLAIN_TYPES.get(classHandler.getName());
		if (valueType != null) {
			// shows the value, not the JDK fields its module keeps closed; getProxy sets it
			EAttribute value = EcoreFactory.eINSTANCE.createEAttribute();
			value.setName("value");
			value.setEType(valueType);
			eClass.getEStructuralFeatures().add(value);
		}
		for (Iterator<FieldHandler> iterator = classHandler.iteratorOfFields(); valueType == null
				&& iterator.hasNext();) {
			FieldHandler field = iterator.next();
			String typeName = field.getType().getName();
			boolean array = field.getType() instanceof ArrayHandler;
			boolean many = array || isContainer(field.getType());
			EDataType plainType = PLAIN_TYPES.get(array ? typeName.substring(0, typeName.length() - 2) : typeName);
			EStructuralFeature feature;
			if (plainType != null) {
				feature = EcoreFactory.eINSTANCE.createEAttribute();
				feature.setEType(plainType);
			} else {
				feature = EcoreFactory.eINSTANCE.createEReference();
				feature.setEType(EcorePackage.Literals.EOBJECT);
			}
			feature.setName(field.getName());
			if (many) {
				feature.setUpperBound(ETypedElement.UNBOUNDED_MULTIPLICITY);
				feature.setUnique(false);
			}
			eClass.getEStructuralFeatures().add(feature);
			FIELDS.put(feature, field);
		}
		PACKAGE.getEClassifiers().add(eClass);
		ECLASSES.put(classHandler, eClass);
		return eClass;
	}
}
