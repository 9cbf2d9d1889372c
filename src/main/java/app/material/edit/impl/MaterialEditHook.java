/*
 * Empty marker interface; implementers gain no methods from it.
 */
package app.material.edit.impl;

public interface MaterialEditHook {
}
