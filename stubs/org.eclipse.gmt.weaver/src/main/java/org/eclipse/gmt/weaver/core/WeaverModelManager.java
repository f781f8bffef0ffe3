/*
 * Stand-in for the AMW model weaver (org.eclipse.gmt.weaver), which no registry serves: holds the
 * weaving model's resource.
 */
package org.eclipse.gmt.weaver.core;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.gmt.weaver.exception.WeaverException;

public class WeaverModelManager {

	/** The weaving metamodel, model/weaving.ecore, registered by plugin.xml. */
	public static final String WEAVING_NS_URI = "http://stubs/weaving";

	public Helper helper = new Helper();

	private Resource weavingModel;

	public WeaverModelManager(Resource weavingModel) {
		this.weavingModel = weavingModel;
	}

	public Resource getWeavingModel() {
		return weavingModel;
	}

	/** The weaving model as the editing domain holds it. */
	public Resource getWeavingModel(EditingDomain editingDomain) throws WeaverException {
		Resource result = editingDomain.getResourceSet().getResource(weavingModel.getURI(), false);
		if (result == null)
			throw new WeaverException("The editing domain does not hold " + weavingModel.getURI());
		return result;
	}

	public class Helper {

		/** Adds the root weaving element, named NAME, to the weaving model. */
		public void createWeavingElementInRes(String name, EditingDomain editingDomain) throws WeaverException {
			EClass rootClass = (EClass) EPackage.Registry.INSTANCE.getEPackage(WEAVING_NS_URI).getEClassifier("WModel");
			EObject root = EcoreUtil.create(rootClass);
			root.eSet(rootClass.getEStructuralFeature("name"), name);
			getWeavingModel(editingDomain).getContents().add(root);
		}
	}
}
