/*
 * Extends the factory module contract with a setter that receives a feature access module.
 */
package de.obmerex.edobs.features;

import de.obmerex.features.FactoryModule;
import de.obmerex.features.FeatureAccessModule;

public interface DobsFactoryModule extends FactoryModule {
  public void setModule(FeatureAccessModule module);
}
