/*
 * Empty sample class in a subpackage, for class filters that span packages.
 */
package de.obmerex.edobs.sample.sub;

public class Address {
}
