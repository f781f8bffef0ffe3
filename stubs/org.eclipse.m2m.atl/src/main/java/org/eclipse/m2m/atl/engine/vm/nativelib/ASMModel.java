/*
 * Stand-in for the ATL engine (org.eclipse.m2m.atl), which no registry serves: a model as a
 * transformation takes it.
 */
package org.eclipse.m2m.atl.engine.vm.nativelib;

public abstract class ASMModel {

	private String name;

	protected ASMModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The element of this model that carries the given name, or null. */
	public abstract Object findModelElement(String name);
}
