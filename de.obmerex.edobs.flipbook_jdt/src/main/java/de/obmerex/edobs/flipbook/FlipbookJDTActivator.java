/*
 * Keeps one shared activator instance and, for each diagram, a record of lookups made on that
 * diagram's repository object. RepositoryInfo runs all its lookups once, in its constructor. It
 * finds handlers for the repository's identifier module and, if asked, the canonical path of the
 * file behind its persistency module. Its getters then only call those handlers. Callers store a
 * record with putRepositoryInfo and read it back with getRepositoryInfo. A record built from a
 * null repository, or whose lookups failed, answers null from the affected getters.
 */
package de.obmerex.edobs.flipbook;

import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.FeatureAccessModule;
import de.obmerex.features.MethodHandler;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The FlipbookJDTActivator class controls the plug-in life cycle.<br>
 * <br>
 * This activator is a singleton class, i.e. there may only be one
 * instance of this class. This requirement will be fulfilled by the Eclipse
 * Platform.
 */
public class FlipbookJDTActivator
        extends AbstractUIPlugin
{
    // The shared instance.
    private static FlipbookJDTActivator plugin = null;

    /**
     * Constructor for FlipbookJDTActivator.
     */
    public FlipbookJDTActivator()
    {
        super();
        // Set on each construction, so getDefault returns the most recently constructed instance.
        plugin = this;
    }

    /**
     * Returns the shared instance.
     */
    public static FlipbookJDTActivator getDefault()
    {
        // Null until the constructor has run.
        return plugin;
    }

    /**
     * Keyed by diagram, so lookups depend on DobsDiagram's equals and hashCode; storing again for
     * the same diagram replaces the earlier record.
     */
    Map<DobsDiagram, RepositoryInfo> diagram2repositoryInfo = new HashMap<DobsDiagram, RepositoryInfo>();

    public void putRepositoryInfo(DobsDiagram dobsDiagram, Object repository, boolean storeFile)
    {
        diagram2repositoryInfo.put(dobsDiagram, new RepositoryInfo(repository, dobsDiagram, storeFile));
    }

    public RepositoryInfo getRepositoryInfo(DobsDiagram dobsDiagram)
    {
        return diagram2repositoryInfo.get(dobsDiagram);
    }

    public static class RepositoryInfo
    {
        private String fileName;
        private Object identifierModule;
        private MethodHandler getIDMethod;
        private MethodHandler toStringMethod;
        private MethodHandler getObjectMethod;
        private MethodHandler prefixMethod;

        public RepositoryInfo(Object repository, DobsDiagram diagram, boolean storeFile)
        {
            // With a null repository no lookup happens and every field stays null, so each getter
            // returns null.
            if (repository != null)
                try
                {
                    DobsModelContext context = diagram.getContext();
                    FeatureAccessModule featureAccessModule = context.getFeatureAccessModule();
                    ClassHandler repClassHandler = featureAccessModule.getClassHandler(repository);
                    identifierModule = repClassHandler.getMethod("getIdentifierModule").invoke(repository);
                    if (identifierModule != null)
                    {
                        ClassHandler classHandler = context.getFeatureAccessModule().getClassHandler(identifierModule);
                        // Parameter types are given as class names: getID takes one Object
                        // argument and getObject takes one String.
                        getIDMethod = classHandler.getMethod("getID", "java.lang.Object");
                        // toString is looked up on getID's declared return type, so identifiers
                        // are rendered by that type's own method.
                        toStringMethod = getIDMethod.getType().getMethod("toString");
                        getObjectMethod = classHandler.getMethod("getObject", "java.lang.String");
                        prefixMethod = classHandler.getMethod("getCurrentPrefix");

                    }
                    // Without storeFile, fileName stays null.
                    if (storeFile)
                    {
                        Object persistencyModule = repClassHandler.getMethod("getPersistencyModule").invoke(repository);
                        ClassHandler pmClassHandler = featureAccessModule.getClassHandler(persistencyModule);
                        Object file = pmClassHandler.getMethod("getFile").invoke(persistencyModule);
                        ClassHandler fileClassHandler = featureAccessModule.getClassHandler(file);
                        fileName = fileClassHandler.getMethod("getCanonicalPath").invoke(file).toString();
                    }
                }
                catch (ClassNotFoundException e)
                {
                    // A failed lookup stops the sequence but keeps what was already set. For
                    // example, if getObject is missing, getIDMethod and toStringMethod are set
                    // while getObjectMethod and prefixMethod stay null, so getID still works and
                    // getObject returns null.
                    e.printStackTrace();
                }
                catch (NoSuchMethodException e)
                {
                    e.printStackTrace();
                }
        }

        public String getID(DobsJavaObject dobsObject)
        {
            if (getIDMethod == null)
            {
                return null;
            }
            // The wrapped Java object, not the diagram wrapper, is passed to the identifier
            // module.
            Object id = getIDMethod.invoke(identifierModule, dobsObject.getJavaObject());
            if (id == null)
            {
                return null;
            }

            // The handler's toString result is converted again with Java's toString to yield a
            // String.
            return toStringMethod.invoke(id).toString();
        }

        public Object getObject(String idString)
        {
            if (getObjectMethod == null)
            {
                return null;
            }
            return getObjectMethod.invoke(identifierModule, idString);
        }

        public String getPrefix()
        {
            if (prefixMethod == null)
            {
                return null;
            }
            return prefixMethod.invoke(identifierModule).toString();
        }

        public String getFileName()
        {
            // Null unless the record was built with storeFile and the path lookup succeeded.
            return fileName;
        }
    }
}
