/*
 * Points the FLIPBOOK_LIB classpath variable at flipbook-runtime.jar inside the activator's
 * bundle, resolved to a local file path, whatever variable name is passed in.
 */
package de.obmerex.edobs.flipbook.classpath;

import de.obmerex.edobs.flipbook.FlipbookJDTActivator;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.Bundle;

/**
 * This class represents an initializer that sets the FLIPBOOK_LIB classpath variable to the location of the
 * flipbook-runtime.jar inside this bundle, or removes the variable if it cannot be located.
 */
public class FlipbookClasspathVariableInitializer
      extends ClasspathVariableInitializer
{
   public static final String FLIPBOOK_LIB = "FLIPBOOK_LIB";

   public void initialize(String variable)
   {
      Bundle bundle = FlipbookJDTActivator.getDefault().getBundle();
      if (bundle != null)
      {
         URL local = null;
         try
         {
            // An IOException while resolving returns at once, leaving the variable as it was
            // instead of removing it.
            local = FileLocator.toFileURL(bundle.getEntry("/flipbook-runtime.jar"));
         }
         catch (IOException e)
         {
            return;
         }
         if (local != null)
         {
            String fullPath = new File(local.getPath()).getAbsolutePath();
            IPath location = Path.fromOSString(fullPath);
            try
            {
               if (location != null)
               {
                  // Returns on success, so the removal below runs only when no location could be
                  // set.
                  JavaCore.setClasspathVariable(FLIPBOOK_LIB, location, null);
                  return;
               }
            }
            catch (JavaModelException e)
            {
            }
         }
      }
      // Reached when the bundle, the URL or the path is null, or when setting the variable throws.
      JavaCore.removeClasspathVariable(FLIPBOOK_LIB, null);
   }
}
