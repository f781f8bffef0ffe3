/*
 * Static helpers for EMF and UML named elements: name-based lookups, pruning features with
 * repeated names, collecting names, loading the metamodel resource of a woven model listed in
 * weaver metadata, and trimming a resource's file extension. The methods share no state and can be
 * called in any order.
 */
package it.ellavo.dually.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.gmt.weaver.core.WeaverXMLMetadata;
import org.eclipse.gmt.weaver.core.data.WovenModelDescriptor;
import org.eclipse.gmt.weaver.exception.WeaverException;
import org.eclipse.gmt.weaver.plugin.util.WeaverResourceUtil;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.internal.impl.PropertyImpl;

public class Util {


	@SuppressWarnings("unchecked")
	public static boolean containsByName(Vector list, ENamedElement element){
		
		for(int i=0; i<list.size(); i++){
			// Compares names with equals, so an element with a null name throws
			// NullPointerException.
			if( ((ENamedElement)list.elementAt(i)).getName().equals(element.getName()) ){
				return true;
			}
		}
		
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public static EList removeNamedElementsWithSameName(EList<EStructuralFeature> list) {
		
		List removeUs = new ArrayList();
		// A feature is marked when any later feature has the same name, so only the last
		// occurrence of each name stays: names a, b, a leave b, a.
		for(int i=0; i<list.size(); i++){
			for(int j=i+1; j<list.size(); j++){
				if( list.get(i).getName().equals(list.get(j).getName()) ){
					removeUs.add(list.get(i));
					break;
				}
			}
		}
		if(!removeUs.isEmpty()){
			// Any exception from removeAll is swallowed and the list is returned unchanged.
			try{
			list.removeAll(removeUs);
			}catch(Exception e){
			}
		}
		
		return list;
		
	}
	

	@SuppressWarnings("unchecked")
	public  static ArrayList getNames(List list){
		ArrayList names = new ArrayList<String>();
		for(int i=0; i<list.size(); i++){
			names.add(((ENamedElement)list.get(i)).getName());
		}
		return names;
	}
	
	@SuppressWarnings("unchecked")
	public static boolean containsByName(Vector<PropertyImpl> list, Property element){
		
		for(int i=0; i<list.size(); i++){
			if( list.elementAt(i).getName().equals(element.getName()) ){
				return true;
			}
		}
		
		return false;
	}
	
	public static Resource getWovenModelFromMetadataFile(WeaverXMLMetadata metadataFile, org.eclipse.emf.common.util.URI metamodelUri) {
		
		WovenModelDescriptor desc = null;
		for(int i=0; i<metadataFile.getWovenModels().size(); i++){
			desc = metadataFile.getWovenModels().get(i);
			// On WeaverException or IOException the stack trace is printed and the loop goes on to
			// later matching descriptors.
			if(desc.getURI().equals(metamodelUri)){
				try {
					URI uri = URI.createPlatformResourceURI(desc.getMetamodelFile(), false);
					String fullPath = WeaverResourceUtil.getFullPath(desc.getMetamodelFile());
					ResourceSet rs = WeaverResourceUtil.initializeResourceSet(fullPath, uri);
					WeaverResourceUtil.initResource(rs.getResource(uri, false));	
					// Returns the resource set's first resource.
					return rs.getResources().get(0);
				} catch (WeaverException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
		
		return null;
	}
	
	public static String getFileName(Resource resource) {
		
		String path = resource.getURI().lastSegment();
		// Only the text after the last dot is cut, so "model.uml.xmi" becomes "model.uml".
		if(path.contains("."))
			path = path.substring(0, path.lastIndexOf("."));
		return path;
		
	}
}
