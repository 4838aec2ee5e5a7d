package de.obmerex.edobs.features;

import de.obmerex.features.ClassHandler;

import org.eclipse.core.resources.IProject;

public interface DobsClassHandlerContext {

  public String getName();

  /**
   * This method is used to apply class choosing.
   */
  public ClassChooser getClassChooser();

  /**
   * Get the project.
   * 
   * @return the project
   */
  public IProject getProject();

  public ClassHandler getClassHandler(String className) throws ClassNotFoundException;

  /**
   * A String argument declared as String resolves to the other overload at compile time; only
   * Object-typed arguments come here.
   */
  public ClassHandler getClassHandler(Object key) throws ClassNotFoundException;

  public String getPerspectiveID();
}
