/*
 * Reopens the repository file behind the current diagram and carries the layout of the current
 * objects over to the reopened ones. The repository record comes from FlipbookJDTActivator. When
 * none is stored, the first displayed object whose class is assignable to Repository is registered
 * with storeFile set, so the record holds a file name. Objects of both diagrams are matched by the
 * string form of their identifiers. Each matched new object takes over location, visibility and
 * name, and then the new diagram is redrawn.
 */
package de.obmerex.edobs.flipbook.actions;

import de.obmerex.coobra.Repository;
import de.obmerex.coobra.identifiers.IdentifierModule;
import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.actions.flipbook.OpenRepositoryAction;
import de.obmerex.edobs.flipbook.FlipbookJDTActivator;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.edobs.model.DobsObject;
import de.obmerex.edobs.model.cache.DobsCacheDiagramModel;
import de.obmerex.features.ClassHandler;
import de.uni_paderborn.commons4eclipse.actions.ActionDelegate2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class BackInTimeAction extends ActionDelegate2 implements IViewActionDelegate
{
    public void init(IViewPart view)
    {}

    public void run(IAction action)
    {
        DobsDiagram currentDiagram = Dobs.get().getDobsDiagram();
        if (currentDiagram != null)
        {
            FlipbookJDTActivator.RepositoryInfo info = FlipbookJDTActivator.getDefault().getRepositoryInfo(currentDiagram);
            if (info == null)
            // There is no repository known, so search the objects for such a
            // repository:
            {
                Object repository = null;
                try
                {
                    // If the diagram's context cannot resolve the Repository class, the exception
                    // is swallowed, info stays null and the action does nothing.
                    ClassHandler repClass = currentDiagram.getContext().getFeatureAccessModule().getClassHandler(Repository.class.getName());
                    for (Iterator<? extends DobsObject> iter = currentDiagram.iteratorOfDisObjects(); iter.hasNext();)
                    {
                        DobsObject dobsObject = iter.next();
                        if (!(dobsObject instanceof DobsJavaObject))
                        {
                            continue;
                        }
                        DobsJavaObject dobsJavaObject = (DobsJavaObject) dobsObject;
                        ClassHandler clazz = dobsJavaObject.getObjectClass();
                        // Assignability lets subclasses of Repository count as repositories too.
                        if (repClass.isAssignableFrom(clazz))
                        {
                            repository = dobsJavaObject.getJavaObject();
                            // Only the first matching object is used.
                            break;
                        }
                    }
                    if (repository != null)
                    {
                        FlipbookJDTActivator.getDefault().putRepositoryInfo(currentDiagram, repository, true);
                        // The record is read back from the activator's map, so later runs on this
                        // diagram find it without scanning again.
                        info = FlipbookJDTActivator.getDefault().getRepositoryInfo(currentDiagram);
                    }
                }
                catch (ClassNotFoundException e)
                {
                }
            }
            if (info != null)
            {
                String filename = info.getFileName();
                // If two objects share an identifier, the one met later in iteration replaces the
                // earlier.
                Map<String, DobsJavaObject> oldObjects = new HashMap<String, DobsJavaObject>();
                for (Iterator<? extends DobsObject> iterator = currentDiagram.iteratorOfDisObjects(); iterator.hasNext();)
                {
                    DobsObject dobsObject = iterator.next();
                    if (dobsObject instanceof DobsJavaObject)
                    {
                        DobsJavaObject djo = (DobsJavaObject) dobsObject;
                        String id = info.getID(djo);
                        // Objects without an identifier are left out, so no new object can take
                        // over their layout.
                        if (id != null)
                        {
                            oldObjects.put(id, djo);
                        }
                    }
                }

                OpenRepositoryAction openaction = new OpenRepositoryAction();
                // The repository is reopened from the file name held in the record, within the
                // current diagram's context.
                DobsDiagram diag = openaction.execute(filename, currentDiagram.getContext());
                if (diag != null)
                {
                    // The cast relies on the opened diagram's context being a
                    // DobsCacheDiagramModel; new objects get their identifiers from the reopened
                    // repository's own identifier module.
                    IdentifierModule im = ((DobsCacheDiagramModel) diag.getContext()).getRepository().getIdentifierModule();
                    Iterator<? extends DobsObject> iterator = diag.iteratorOfDisObjects();
                    while (iterator.hasNext())
                    {
                        DobsObject newObject = iterator.next();
                        // Keys are compared as strings on both sides; new objects without a match
                        // keep whatever the reopened diagram gave them.
                        DobsJavaObject oldObject = oldObjects.get(im.getID(newObject).toString());
                        if (oldObject != null)
                        {
                            newObject.setLocation(oldObject.getLocation());
                            newObject.setDisplayed(oldObject.isDisplayed());
                            newObject.setName(oldObject.getName());
                        }
                    }
                    // Redrawn once, after all objects have been updated.
                    diag.update();
                }
            }
        }
    }
}
