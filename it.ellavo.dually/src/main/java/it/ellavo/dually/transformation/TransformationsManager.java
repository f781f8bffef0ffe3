package it.ellavo.dually.transformation;

import it.ellavo.dually.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gmt.weaver.core.WeaverModelManager;
import org.eclipse.gmt.weaver.core.WeaverXMLMetadata;
import org.eclipse.m2m.atl.drivers.emf4atl.ASMEMFModel;
import org.eclipse.m2m.atl.engine.AtlModelHandler;
import org.eclipse.m2m.atl.engine.vm.nativelib.ASMModel;

/**
 * Runs the DUALLy transformations on the weaving model and the woven metamodels through the ATL
 * engine, and saves their output beside the weaving model.
 */
public class TransformationsManager {

	private static final TransformationConfig LEFT2RIGHT = new TransformationConfig(
			"Left-to-right transformation", "Left2Right", "_left2right.xmi");

	private static final TransformationConfig RIGHT2LEFT = new TransformationConfig(
			"Right-to-left transformation", "Right2Left", "_right2left.xmi");

	private static final TransformationConfig ASP_MAPPINGS = new TransformationConfig(
			"ASP mappings", "ASPmappings", "_ASPmappings.xmi");

	/** The URIs of the woven metamodels. */
	private static Set<URI> metamodels = new LinkedHashSet<URI>();

	public static TransformationConfig getLeft2RightTransformation() {
		return LEFT2RIGHT;
	}

	public static TransformationConfig getRight2LeftTransformation() {
		return RIGHT2LEFT;
	}

	public static TransformationConfig getASPmappingsTransformation() {
		return ASP_MAPPINGS;
	}

	private static AtlModelHandler handler() {
		return AtlModelHandler.getDefault(AtlModelHandler.AMH_EMF);
	}

	/**
	 * Puts the weaving model into models, a new map when null, and the left and right models when
	 * asked for.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Map setModelsMap(Map models, WeaverModelManager modelManager, boolean withLeftModel,
			boolean withRightModel, ASMModel leftModel, ASMModel rightModel) {
		if (models == null)
			models = new HashMap();
		models.put("AMW", new ASMEMFModel("AMW", modelManager.getWeavingModel()));
		if (withLeftModel)
			models.put("left", leftModel);
		if (withRightModel)
			models.put("right", rightModel);
		return models;
	}

	/** Adds a woven metamodel, once for each URI. */
	public static void addMetamodel(Resource metamodel) {
		metamodels.add(metamodel.getURI());
	}

	/**
	 * Runs the transformation on models and on each woven metamodel that the metadata file names,
	 * loaded from its file, and returns the output model.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static ASMModel executeTransfo(Map models, WeaverModelManager modelManager,
			WeaverXMLMetadata xmlFile, TransformationConfig tc) {
		for (URI uri : metamodels) {
			Resource metamodel = Util.getWovenModelFromMetadataFile(xmlFile, uri);
			if (metamodel != null) {
				String name = Util.getFileName(metamodel);
				models.put(name, new ASMEMFModel(name, metamodel));
			}
		}
		ASMModel out = handler().newModel("OUT");
		models.put("OUT", out);
		handler().launch(tc.module, models);
		return out;
	}

	/**
	 * Saves the output model beside the weaving model, as the weaving model's name followed by
	 * the transformation's output name, and returns it.
	 */
	public static ASMModel saveNewModel(TransformationConfig tc, ASMModel out, WeaverModelManager modelManager,
			WeaverXMLMetadata xmlFile) throws IOException {
		Resource weavingModel = modelManager.getWeavingModel();
		handler().saveModel(out, weavingModel.getURI().trimSegments(1)
				.appendSegment(Util.getFileName(weavingModel) + tc.output));
		return out;
	}

	/** Runs the ASP mappings transformation and saves its output beside the weaving model. */
	@SuppressWarnings("rawtypes")
	public static ASMModel executeASPmappingsTransfo(Map models, WeaverModelManager modelManager,
			WeaverXMLMetadata xmlFile, TransformationConfig tc) throws IOException {
		return saveNewModel(tc, executeTransfo(models, modelManager, xmlFile, tc), modelManager, xmlFile);
	}
}
