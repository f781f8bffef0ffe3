/*
 * Turns each UML profile found in an EMF resource into an Ecore package that carries its own copy
 * of the UML metamodel, then replaces the resource's contents with those packages. convertUmlInput
 * walks the resource and converts each profile with UMLUtil. It nests a fresh copy of the UML
 * package under the converted profile and rewires the stereotype classes in three passes. Features
 * typed by UML classes are pointed into the copy, each stereotype inherits from the metaclasses it
 * extends, and UML primitive types become the Ecore types held in the three fields. The helpers
 * match classes only by name, against the profile and against the copied package.
 */
package it.ellavo.byADL;

import java.util.Iterator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.m2m.atl.drivers.emf4atl.ASMEMFModelElement;
import org.eclipse.m2m.atl.engine.AtlModelHandler;
import org.eclipse.uml2.uml.PrimitiveType;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.internal.impl.ClassImpl;
import org.eclipse.uml2.uml.internal.impl.PackageImpl;
import org.eclipse.uml2.uml.internal.impl.PropertyImpl;
import org.eclipse.uml2.uml.util.UMLUtil;

public class UMLprofile2Metamodel {

	/**
	 * Ecore's EBoolean, EString and EInt, looked up through ATL's EMF model handler each time an
	 * instance is constructed; these replace UML primitive attribute types.
	 */
	private EClassifier eBoolean=(EClassifier)((ASMEMFModelElement)AtlModelHandler.getDefault(AtlModelHandler.AMH_EMF).getMof().findModelElement("EBoolean")).getObject();
	private EClassifier eString=(EClassifier)((ASMEMFModelElement)AtlModelHandler.getDefault(AtlModelHandler.AMH_EMF).getMof().findModelElement("EString")).getObject();
	private EClassifier eInteger=(EClassifier)((ASMEMFModelElement)AtlModelHandler.getDefault(AtlModelHandler.AMH_EMF).getMof().findModelElement("EInt")).getObject();

	/**
	 * Any exception raised during conversion is printed and passed on to the caller, and the
	 * resource keeps its contents.
	 */
	public void convertUmlInput(Resource input) 
	{
		// A separate resource set with the Ecore factory registered supplies output, which reuses
		// the input URI, only gathers the converted packages and is never saved here.
		EcoreResourceFactoryImpl factory = new EcoreResourceFactoryImpl();
		ResourceSet resSet = new ResourceSetImpl();
		resSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ecore", factory);
		Resource output= resSet.createResource(input.getURI());
		// getAllContents walks the whole containment tree, so profiles nested inside other
		// packages are found too.
		TreeIterator res=input.getAllContents();
		try
		{
			while( res.hasNext() )
			{
				Object ob=res.next();
				if (ob instanceof Profile)
				{
					// The conversion can yield several packages; the one named like the profile is
					// picked, and index 0 is used when none matches.
					Object[] convertedModel=UMLUtil.convertToEcore((PackageImpl)ob, null).toArray();
					int profileIndex=getProfileIndex(convertedModel,(Profile)ob);
					//uso l'URI della risorsa di input come nsURI del profilo convertito
					((EPackage)(convertedModel[profileIndex])).setNsURI(input.getURI().toString());
					//clono il metamodello UML e lo clono
					EcoreUtil.Copier copier= new EcoreUtil.Copier();
					// Copier.copy duplicates containment and attributes; copyReferences then
					// points the copy's cross references, such as supertypes and feature types, at
					// copied elements, and clear drops the original-to-copy map.
					EPackage uml= (EPackage) copier.copy(UMLFactory.eINSTANCE.getUMLPackage());
					copier.copyReferences();
					copier.clear();
					((EPackage)convertedModel[profileIndex]).getESubpackages().add(uml);
					//imposto i tipi degli stereotipi (se l'attributo non e' uno dei metaelementi dello stereotipo stesso)
					setStereotypesReferencesTypes((EPackage)(convertedModel[profileIndex]),uml,(Profile)ob);
					//imposto la generalizzazione implicita degli stereotipi dagli stereotipi metaelement
					setStereotypesSuperTypes((EPackage)(convertedModel[profileIndex]),uml,(Profile)ob);
					//cambio i tipi primitivi Uml in tipi Ecore
					changeUMLPrimitiveTypesIntoEcore(uml);
					// and the stereotypes' attributes, which the conversion types by its own copies of them
					changeUMLPrimitiveTypesIntoEcore((EPackage)convertedModel[profileIndex]);
					// Only the profile's own package is kept; any other packages returned by the
					// conversion are dropped.
					output.getContents().add((EPackage)(convertedModel[profileIndex]));
				}
			}        		
			// Once every profile is converted: resource contents are containment lists, so addAll
			// moves the packages from output into input. A resource without a profile is kept.
			if (!output.getContents().isEmpty()) {
				input.getContents().clear();
				input.getContents().addAll(output.getContents());
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}		
	}

	@SuppressWarnings("unchecked")
	private void changeUMLPrimitiveTypesIntoEcore(EPackage umlPack)
	{
		// Only attributes of EClasses directly in the package are retyped.
		EList<EClassifier> classes=umlPack.getEClassifiers();
		// Subpackages are not visited, so the UML copy, although nested under the profile package,
		// needs its own call in convertUmlInput.
		for(int i=0;i<classes.size();i++)
			if(classes.get(i) instanceof EClass)
			{
				EList<EAttribute> attributes=((EClass)(classes.get(i))).getEAttributes();
				for(int j=0;j<attributes.size();j++)
					attributes.get(j).setEType(getCorrespondingEcorePrimitiveType(attributes.get(j)));
			}
	}

	/**
	 * Maps by type name only: Boolean to EBoolean, Integer and UnlimitedNatural both to EInt,
	 * String to EString. Any other name, including the Ecore names themselves, returns the current
	 * type, so a second pass changes nothing.
	 */
	private EClassifier getCorrespondingEcorePrimitiveType(EAttribute attribute){
		if (attribute.getEType().getName().equals("Boolean"))
			return eBoolean; 
		else if (attribute.getEType().getName().equals("Integer"))
			return eInteger; 
		else if (attribute.getEType().getName().equals("String"))
			return eString; 
		else if (attribute.getEType().getName().equals("UnlimitedNatural"))
			return eInteger; 
		else return attribute.getEType();
	}
	
	/**
	 * Makes each stereotype class a subclass of the UML metaclasses it extends and drops the
	 * matching base_ feature, whose role the inherited metaclass takes over.
	 */
	private void setStereotypesSuperTypes(EPackage pack,EPackage umlPack, Profile profile)
	{
		// eContents also holds the nested UML copy, which the EClass check skips.
		Object[] classes=pack.eContents().toArray();
		for(int j=0;j<classes.length;j++)
			if(classes[j] instanceof EClass)
			{
				EClass currentClass=(EClass)classes[j];
				Stereotype currentStereotype=profile.getOwnedStereotype(currentClass.getName()); 		
				// An EClass that names no stereotype owned by the profile, such as a plain class, is skipped.
				if(currentStereotype==null)
					continue;
				Object[] metaclasses=currentStereotype.getExtendedMetaclasses().toArray();
				if(currentStereotype.getName().equals(currentClass.getName()))
					for(int x = 0 ; x < metaclasses.length; x++)
					{
						// Every classifier in the copy named like the metaclass becomes a
						// supertype; a stereotype extending Component gains the copy's Component
						// as supertype and loses base_Component.
						for(int i = 0 ; i < umlPack.getEClassifiers().size(); i++)
							if(umlPack.getEClassifiers().get(i).getName().equals(((ClassImpl)metaclasses[x]).getName()))
								currentClass.getESuperTypes().add((EClass)umlPack.getEClassifiers().get(i));
						if(currentClass.getEStructuralFeature("base_"+((ClassImpl)metaclasses[x]).getName()) != null)
							currentClass.getEStructuralFeatures().remove(currentClass.getEStructuralFeature("base_"+((ClassImpl)metaclasses[x]).getName()));
					}
			}

	}

	/**
	 * For each stereotype class, tagged values whose UML type is primitive get their feature
	 * retyped to the same-named classifier of umlPack; a type name with no match leaves the
	 * feature as it is.
	 */
	private void setTaggedValuesPrimitiveTypes(EPackage pack,EPackage umlPack, Profile profile)
	{
		Object[] classes=pack.eContents().toArray();
		for(int j=0;j<classes.length;j++)
			if(classes[j] instanceof EClass)
			{
				EClass currentClass=(EClass)classes[j];
				Stereotype currentStereotype=profile.getOwnedStereotype(currentClass.getName()); 
				Object[] taggedValues=currentStereotype.getOwnedAttributes().toArray();
				if(currentStereotype.getName().equals(currentClass.getName()))
					for(int x = 0 ; x < taggedValues.length; x++)
					{
						if(((PropertyImpl)taggedValues[x]).getType() instanceof PrimitiveType)
							for(int i = 0 ; i < umlPack.getEClassifiers().size(); i++)
								if(umlPack.getEClassifiers().get(i).getName().equals(((PropertyImpl)taggedValues[x]).getType().getName()))
								{
									EStructuralFeature current=currentClass.getEStructuralFeature(((PropertyImpl)taggedValues[x]).getName());								
									current.setEType(umlPack.getEClassifiers().get(i));	
								}
					}//for taggedValues
			}
	}

	/**
	 * Retypes stereotype features whose UML type is a class to the same-named classifier of the
	 * copied UML package; a tagged value owner typed Class ends up typed by the copy's Class.
	 * base_ properties are left out because setStereotypesSuperTypes removes them afterwards.
	 */
	private void setStereotypesReferencesTypes(EPackage pack,EPackage umlPack, Profile profile)
	{
		Object[] classes=pack.eContents().toArray();
		for(int j=0;j<classes.length;j++)
			if(classes[j] instanceof EClass)
			{
				EClass currentClass=(EClass)classes[j];
				Stereotype currentStereotype=profile.getOwnedStereotype(currentClass.getName()); 
				if(currentStereotype==null)
					continue;
				Object[] references=currentStereotype.getOwnedAttributes().toArray();
				if(currentStereotype.getName().equals(currentClass.getName()))
					for(int x = 0 ; x < references.length; x++)
						if(((PropertyImpl)references[x]).getType() instanceof ClassImpl &&  !((PropertyImpl)references[x]).getName().startsWith("base_"))					{
							for(int i = 0 ; i < umlPack.getEClassifiers().size(); i++)
								if(umlPack.getEClassifiers().get(i).getName().equals(((PropertyImpl)references[x]).getType().getName()))
								{
									// If no classifier in the copy has the type's name, the
									// feature keeps the type the conversion gave it.
									EStructuralFeature current=currentClass.getEStructuralFeature(((PropertyImpl)references[x]).getName());								
									current.setEType(umlPack.getEClassifiers().get(i));	
								}
						}		
			}
	}



	/**
	 * Linear scan over the package's direct classifiers; returns the first one with the class's
	 * name, cast to EClass, or null when none has it.
	 */
	protected EClass getConvertedClass(ClassImpl currentClass, EPackage umlPack)
	{
		Iterator iterator=umlPack.getEClassifiers().iterator();
		while(iterator.hasNext())
		{
			Object current=iterator.next();
			if(currentClass.getName().equals(((ENamedElement)current).getName()))
				return (EClass)current;
		}
		return null;
	}

	/**
	 * Index of the first package whose name and nsPrefix are both uml; when none qualifies 0 is
	 * returned, indistinguishable from a match in the first slot.
	 */
	protected int getUmlMetamodelIndex(Object[] convertedModel)
	{
		for(int i=0;i<convertedModel.length;i++)
			if(((EPackage)(convertedModel[i])).getNsPrefix().equals("uml") && ((EPackage)(convertedModel[i])).getName().equals("uml" ))
				return i;
		return 0;//default
	}

	/**
	 * Exact, case-sensitive comparison of package name with profile name.
	 */
	private int getProfileIndex(Object[] convertedModel, Profile ob) {
		for(int i=0;i<convertedModel.length;i++)
			if(((EPackage)(convertedModel[i])).getName().equals(ob.getName()))
				return i;
		return 0;//default
	}

}
