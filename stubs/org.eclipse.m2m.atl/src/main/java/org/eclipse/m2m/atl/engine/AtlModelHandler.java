/*
 * Stand-in for the ATL engine (org.eclipse.m2m.atl), which no registry serves: creates and saves
 * models as EMF resources and launches a transformation module. The engine itself is not rebuilt:
 * launching interprets nothing and leaves every model as it was.
 */
package org.eclipse.m2m.atl.engine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.m2m.atl.drivers.emf4atl.ASMEMFModel;
import org.eclipse.m2m.atl.engine.vm.nativelib.ASMModel;

public class AtlModelHandler {

	public static final String AMH_EMF = "EMF";

	private static final Map<String, AtlModelHandler> handlers = new HashMap<String, AtlModelHandler>();

	/** The metametamodel: Ecore itself. */
	private ASMModel mof = new ASMEMFModel("MOF", EcorePackage.eINSTANCE.eResource());

	public static synchronized AtlModelHandler getDefault(String kind) {
		if (!handlers.containsKey(kind))
			handlers.put(kind, new AtlModelHandler());
		return handlers.get(kind);
	}

	public ASMModel getMof() {
		return mof;
	}

	/** A new, empty model in a resource of its own. */
	public ASMModel newModel(String name) {
		return new ASMEMFModel(name, new XMIResourceImpl(URI.createURI(name)));
	}

	/** Saves the model's extent under the given URI. */
	public void saveModel(ASMModel model, URI uri) throws IOException {
		((ASMEMFModel) model).getExtent().setURI(uri);
		((ASMEMFModel) model).getExtent().save(null);
	}

	/** Launches the module on the models, named as the module knows them; interprets nothing. */
	public void launch(String module, Map<String, ASMModel> models) {
	}
}
