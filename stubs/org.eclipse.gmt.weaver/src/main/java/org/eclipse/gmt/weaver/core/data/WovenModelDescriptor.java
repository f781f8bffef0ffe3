/*
 * Stand-in for the AMW model weaver (org.eclipse.gmt.weaver), which no registry serves: one woven
 * model named by the weaving model's metadata file.
 */
package org.eclipse.gmt.weaver.core.data;

import org.eclipse.emf.common.util.URI;

public class WovenModelDescriptor {

	private String name;
	private String metamodelFile;

	public WovenModelDescriptor(String name, String metamodelFile) {
		this.name = name;
		this.metamodelFile = metamodelFile;
	}

	public String getName() {
		return name;
	}

	/** The workspace path of the woven metamodel, such as /project/left.ecore. */
	public String getMetamodelFile() {
		return metamodelFile;
	}

	public URI getURI() {
		return URI.createPlatformResourceURI(metamodelFile, false);
	}
}
