package it.ellavo.dually;

import it.ellavo.dually.util.Util;

import java.util.Collection;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.EClassImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.internal.impl.ClassImpl;
import org.eclipse.uml2.uml.internal.impl.PackageImpl;
import org.eclipse.uml2.uml.util.UMLUtil;

/** Used to transform input ecore metamodel into ALL and ALLY variant */
public class MetamodelDuallyzator {

	/**
	 * Performs the input ecore model duallyzation by ALL and ALLY
	 * 
	 * @param input
	 *            ecore resource
	 * @return ecore resource produced by DUALLy
	 */
	@SuppressWarnings("unchecked")
	public Resource duallizeEcoreInput(Resource input) {
		// DUALLyzation of the model content using ALL
		TreeIterator res = input.getAllContents();
		Object ob = null;
		// One copier is reused for every class and cleared after each, so references in one
		// class's copies never resolve to copies made for another class.
		EcoreUtil.Copier copier = new EcoreUtil.Copier();
		try {
			while (res.hasNext()) {
				ob = res.next();
				if (ob instanceof EClassImpl) {
					EClassImpl e = (EClassImpl) ob;
					// The flattened list is copied again before it goes into e: for UML classes it
					// holds the live features of the registered UML package, and adding those to
					// another containment list would move them out of that package.
					Collection<EStructuralFeature> allFeatures = copier
							.copyAll(getDUALLyEALLStructuralFeatures(e));
					// Must follow copyAll: it points references between the new copies at each
					// other instead of at the originals.
					copier.copyReferences();
					// Cleared first because the flattened list already contains e's own features;
					// appending would duplicate them.
					e.getEStructuralFeatures().clear();
					e.getEStructuralFeatures().addAll(allFeatures);
					copier.clear();
				}

			}

		} catch (Exception ex) {
			// On an error the loop stops, so only the classes visited so far are flattened.
			ex.printStackTrace();
		}

		// The input resource is changed in place and returned.
		return input;
	}

	/**
	 * For each class of the input model, collect all the structural features
	 * from superclasses (ALL strategy)
	 * 
	 * The check excludes collecting uml structural features from uml superclass
	 * returning ALL the uml features
	 * 
	 * @param e
	 *            the current class
	 * @return list with all the structural features list
	 */
	@SuppressWarnings("unchecked")
	private EList<EStructuralFeature> getDUALLyEALLStructuralFeatures(EClass e) {
		EList<EStructuralFeature> currentFeatures;
		EcoreUtil.Copier copier = new EcoreUtil.Copier();
		// Non-UML classes get their own features followed by those of each supertype, in
		// getEAllSuperTypes order. UML classes take the features of the same-named classifier in
		// the UML package, which must exist.
		if (!isUMLElement(e)) {
			currentFeatures = new BasicEList<EStructuralFeature>();

			// Own features go in first, so they precede inherited features of the same name when
			// duplicates are removed.
			currentFeatures.addAll(copier.copyAll(e.getEStructuralFeatures()));
			EList <EClass> superTypes = e.getEAllSuperTypes();
			for (int i = 0; i < superTypes.size(); i++) {
				currentFeatures.addAll(copier.copyAll(superTypes.get(i)
						.getEStructuralFeatures()));
			}
			// Called only after every copyAll, so references between features of different
			// supertypes also resolve to copies.
			copier.copyReferences();
			copier.clear();
		} else
			currentFeatures = ((EClass) UMLFactory.eINSTANCE
					.getUMLPackage().getEClassifier(e.getName()))
					.getEAllStructuralFeatures();

		// Keeps one feature per name: own {name} plus supertype {name, id} gives 3 entries,
		// reduced to 2.
		return Util.removeNamedElementsWithSameName(currentFeatures);
	}

	/**
	 * Check whether the current class is a UML element
	 * 
	 * @param e
	 *            the current class
	 * @return true if the element is a UML one, false otherwise
	 */
	private boolean isUMLElement(EClass e) {
		// A class counts as UML only when its direct container is an EPackage named exactly "uml".
		if (e.eContainer() instanceof EPackage
				&& ((EPackage) e.eContainer()).getName().equals("uml"))
			return true;
		return false;
	}

	/**
	 * Generates the uml ecore metamodel from an input uml metamodel.
	 * 
	 * The uml metamodel is exported in the output uml model (input resource) by
	 * clearing its content and setting the metamodel equal to uml metamodel
	 * produced by UMLUtil Eclipse utility.
	 * 
	 * Then setStereotypesSuperTypes setting stereotypes super types equal to
	 * extended metaclass by Profile is performed.
	 * 
	 * This scheme means that the original metamodel is wiped out from the
	 * content of the resource.
	 * 
	 * 
	 * @param input
	 *            the uml input metamodel
	 */
	@SuppressWarnings("unused")
	public void duallizeUmlInput(Resource input) {
		// The separate resource set maps "ecore" locally, so the output resource is created as an
		// Ecore resource without relying on the global registry.
		EcoreResourceFactoryImpl factory = new EcoreResourceFactoryImpl();
		ResourceSet resSet = new ResourceSetImpl();
		resSet.getResourceFactoryRegistry().getExtensionToFactoryMap()
				.put("ecore", factory);
		// The output resource only stages the result under the input's URI; its contents are moved
		// into input at the end.
		Resource output = resSet.createResource(input.getURI());
		TreeIterator res = input.getAllContents();

		try {
			while (res.hasNext()) {
				Object ob = res.next();
				// Each Profile found adds its own converted package plus another UML copy.
				if (ob instanceof Profile) {
					// DUALLyzation of the model extracting the ecore from uml
					// file
					// converts model and set profile metamodel in the resource
					Object[] convertedModel = UMLUtil.convertToEcore(
							(PackageImpl) ob, null).toArray();

					// The lookup falls back to index 0 when nothing matches.
					int profileIndex = getProfileIndex(convertedModel,
							(Profile) ob);

					((EPackage) convertedModel[profileIndex]).setNsURI(input
							.getURI().toString());

					 // A copy is added because adding the registered UML package itself would take
					 // it out of its own resource.
					 EcoreUtil.Copier copier= new EcoreUtil.Copier();
                     EPackage uml = (EPackage) copier.copy(UMLFactory.eINSTANCE.getUMLPackage());
                     copier.copyReferences();
                     copier.clear();

					// Super types are taken from the copy added below, so they stay in the resource;
					// a uml package produced by this conversion is put in none.
					setStereotypesSuperTypes(
							(EPackage) convertedModel[profileIndex],
							uml,
							(Profile) ob);

					// store converted model in resource
					output.getContents().add(
							(EPackage) convertedModel[profileIndex]);
                     output.getContents().add(uml);

				}
			}

			// input contains profile resource (duallyzed metamodel) and UML
			// metamodel; a model without a profile keeps its contents
			if (!output.getContents().isEmpty()) {
				input.getContents().clear();
				// Adding to input's contents removes each package from output, since an object
				// belongs to one resource's contents at a time.
				input.getContents().addAll(output.getContents());
			}
		} catch (Exception e) {
			// After an error the input keeps its original contents.
			e.printStackTrace();
		}

	}

	/**
	 * Sets stereotypes extended metaclasses as super types for each stereotype
	 * 
	 * @param pack
	 *            the profile metamodel
	 * @param umlPack
	 *            the copy of the uml metamodel that the resource holds
	 * @param profile
	 *            original uml profile
	 */
	@SuppressWarnings("unchecked")
	private void setStereotypesSuperTypes(EPackage pack, EPackage umlPack,
			Profile profile) {
		Object[] classes = pack.eContents().toArray();
		EClass currentClass;
		Stereotype currentStereotype;
		Object[] metaclasses;

		for (int j = 0; j < classes.length; j++) {
			if (classes[j] instanceof EClass) {
				currentClass = (EClass) classes[j];
				currentStereotype = profile
						.getOwnedStereotype(currentClass.getName());
				// An EClass that names no owned stereotype, such as a plain class, is skipped.
				if (currentStereotype == null)
					continue;
				metaclasses = currentStereotype.getAllExtendedMetaclasses()
						.toArray();

				// ensure to capture only nested metaclasses related to current
				// stereotype
				if (currentStereotype.getName().equals(currentClass.getName()))
					for (int x = 0; x < metaclasses.length; x++) {
						// Each extended metaclass is cast to ClassImpl; a metaclass with no
						// same-named classifier in umlPack adds null.
						currentClass.getESuperTypes().add(
								getConvertedClass((ClassImpl) metaclasses[x],
										umlPack));
					}
			}
		}

	}

	/**
	 * Return the ecore class corresponding to the uml metaclass name
	 * 
	 * @param currentClass
	 *            the uml metaclass
	 * @param umlPack
	 *            the inner reference
	 * @return the ecore class matching the metaclass name
	 */
	private EClass getConvertedClass(ClassImpl currentClass, EPackage umlPack) {
		// Matches on simple name only; the first match wins and null is returned when there is
		// none.
		for (Object current : umlPack.getEClassifiers())
			if ((currentClass.getName().equals(((ENamedElement) current)
					.getName())))
				return (EClass) current;
		return null;
	}

	/**
	 * Get the index of profile metamodel (the ecore mapping ot the UML profile
	 * metamodel) looking for a metamodel matching the profile name in the
	 * convertedModel
	 * 
	 * @param convertedModel
	 *            the uml model array of EPackage
	 * @param ob
	 *            the uml profile model
	 * @return the index of profile metamodel in the uml model array of
	 *         EPackages
	 */
	private int getProfileIndex(Object[] convertedModel, Profile ob) {
		// Matches on the package name alone.
		for (int i = 0; i < convertedModel.length; i++)
			if (((EPackage) convertedModel[i]).getName().equals(ob.getName()))
				return i;
		return 0;
	}

}
