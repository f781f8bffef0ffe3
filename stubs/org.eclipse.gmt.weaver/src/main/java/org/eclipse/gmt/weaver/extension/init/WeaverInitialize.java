/*
 * Stand-in for the AMW model weaver (org.eclipse.gmt.weaver), which no registry serves: the
 * initializer of a weaving model, which the plug-in that contributes an editor names.
 */
package org.eclipse.gmt.weaver.extension.init;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.gmt.weaver.core.WeaverModelManager;
import org.eclipse.gmt.weaver.exception.WeaverException;

public abstract class WeaverInitialize {

	private WeaverModelManager modelManager;

	private String wModelName;

	public abstract void initWeaverMetamodel(WeaverModelManager manager, EditingDomain editingDomain,
			String wModelName, List wModelRefClassNames, List wReferenceNames, List wModelRef_name,
			List wModelRef_ref, boolean isNew);

	public WeaverModelManager getModelManager() {
		return modelManager;
	}

	public void setModelManager(WeaverModelManager modelManager) {
		this.modelManager = modelManager;
	}

	public void setWModelName(String wModelName) {
		this.wModelName = wModelName;
	}

	/**
	 * Adds to the root of a new weaving model, under the reference wReferenceNames[i], an element
	 * of the class wModelRefClassNames[i] named wModelRef_name[i] that refers to the woven model
	 * wModelRef_ref[i], a Resource. An existing weaving model already holds them.
	 */
	@SuppressWarnings("unchecked")
	public void setWovenModelResources(List wModelRefClassNames, List wReferenceNames, List wModelRef_name,
			List wModelRef_ref, EditingDomain editingDomain, boolean isNew) {
		if (!isNew)
			return;
		try {
			EObject root = modelManager.getWeavingModel(editingDomain).getContents().get(0);
			for (int i = 0; i < wModelRef_ref.size(); i++) {
				EClass refClass = (EClass) root.eClass().getEPackage().getEClassifier((String) wModelRefClassNames.get(i));
				EObject ref = EcoreUtil.create(refClass);
				ref.eSet(refClass.getEStructuralFeature("name"), wModelRef_name.get(i));
				ref.eSet(refClass.getEStructuralFeature("ref"), ((Resource) wModelRef_ref.get(i)).getURI().toString());
				((List<EObject>) root.eGet(root.eClass().getEStructuralFeature((String) wReferenceNames.get(i)))).add(ref);
			}
		} catch (WeaverException e) {
			e.printStackTrace();
		}
	}
}
