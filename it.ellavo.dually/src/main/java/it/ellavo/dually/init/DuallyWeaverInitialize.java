package it.ellavo.dually.init;

import java.util.List;

import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.gmt.weaver.core.WeaverModelManager;
import org.eclipse.gmt.weaver.exception.WeaverException;
import org.eclipse.gmt.weaver.extension.init.WeaverInitialize;

/**
 * Initialize the weaver data structures
 */
public class DuallyWeaverInitialize extends WeaverInitialize{

	/**
	 * Inits the weaver metamodel.
	 *
	 * @param manager
	 *            the manager
	 * @param editingDomain
	 *            the editing domain
	 * @param wModelName
	 *            the model name
	 * @param wModelRefClassNames
	 *            the list of weaving model references
	 * @param wReferenceNames
	 *            the resource names
	 * @param wModelRef_name
	 *            the weaving model references names
	 * @param wModelRef_ref
	 *            the resource references -> Resource
	 * @param isNew
	 *            the is new
	 */

	@Override
	public void initWeaverMetamodel(WeaverModelManager manager, EditingDomain editingDomain,
			 String wModelName, List wModelRefClassNames, List wReferenceNames, List wModelRef_name,
			 List wModelRef_ref,  boolean isNew) {
		// Set first because getModelManager below reads it.
		setModelManager(manager);
		this.setWModelName(wModelName);
		try {
				// A root weaving element is created only for a new model whose resource is empty,
				// so no second root is added.
				if (isNew && this.getModelManager().getWeavingModel(editingDomain).getContents().isEmpty()){
					manager.helper.createWeavingElementInRes(wModelName, editingDomain);
				}
		} catch (WeaverException e) {
			// On failure the woven model resources are still set below.
			e.printStackTrace();
		}
		setWovenModelResources(wModelRefClassNames, wReferenceNames, wModelRef_name, wModelRef_ref, editingDomain, isNew);
	}

}
