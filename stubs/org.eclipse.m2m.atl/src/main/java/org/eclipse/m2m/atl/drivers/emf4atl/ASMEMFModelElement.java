/*
 * Stand-in for the ATL engine (org.eclipse.m2m.atl), which no registry serves: an element of an
 * EMF model.
 */
package org.eclipse.m2m.atl.drivers.emf4atl;

import org.eclipse.emf.ecore.EObject;

public class ASMEMFModelElement {

	private EObject object;

	public ASMEMFModelElement(EObject object) {
		this.object = object;
	}

	public EObject getObject() {
		return object;
	}
}
