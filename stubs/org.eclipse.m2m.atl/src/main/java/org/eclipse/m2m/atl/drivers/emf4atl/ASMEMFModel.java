/*
 * Stand-in for the ATL engine (org.eclipse.m2m.atl), which no registry serves: a model held in
 * an EMF resource, its extent.
 */
package org.eclipse.m2m.atl.drivers.emf4atl;

import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.m2m.atl.engine.vm.nativelib.ASMModel;

public class ASMEMFModel extends ASMModel {

	private Resource extent;

	public ASMEMFModel(String name, Resource extent) {
		super(name);
		this.extent = extent;
	}

	public Resource getExtent() {
		return extent;
	}

	public Object findModelElement(String name) {
		for (Iterator<EObject> i = extent.getAllContents(); i.hasNext();) {
			EObject element = i.next();
			if (element instanceof ENamedElement && name.equals(((ENamedElement) element).getName()))
				return new ASMEMFModelElement(element);
		}
		return null;
	}
}
