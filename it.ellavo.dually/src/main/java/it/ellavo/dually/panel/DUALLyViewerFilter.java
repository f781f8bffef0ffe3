/*
 * Keeps only Ecore metamodel elements in a viewer: packages, classifiers, structural features and
 * enum literals pass, and every other object is hidden.
 */
package it.ellavo.dually.panel;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * The Class DUALLyViewerFilter.
 * Provides a filter for visualization elements in GMT
 */
public class DUALLyViewerFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// The viewer and parent are ignored, so visibility depends only on the element's own type;
		// an EOperation or EAnnotation, for example, is hidden.
		if(element instanceof EPackage || element instanceof EClassifier || element instanceof EStructuralFeature || element instanceof EEnumLiteral)
			return true;
		else
			return false;
	}

}
