/*
 * Stand-in for the AMW model weaver (org.eclipse.gmt.weaver), which no registry serves: loading
 * woven models and refreshing the workspace.
 */
package org.eclipse.gmt.weaver.plugin.util;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gmt.weaver.exception.WeaverException;

public class WeaverResourceUtil {

	/** The file system path of a workspace path. */
	public static String getFullPath(String workspacePath) {
		return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(workspacePath)).getLocation().toOSString();
	}

	/** A new resource set holding an unloaded resource for URI, whose file is FULLPATH. */
	public static ResourceSet initializeResourceSet(String fullPath, URI uri) throws WeaverException {
		if (!new File(fullPath).isFile())
			throw new WeaverException("No such file: " + fullPath);
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.createResource(uri);
		return resourceSet;
	}

	public static void initResource(Resource resource) throws IOException {
		resource.load(null);
	}

	/** Refreshes the workspace folder that holds the resource. */
	public static void refreshResourceFolder(Resource resource) throws CoreException {
		ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(resource.getURI().toPlatformString(true)))
				.getParent().refreshLocal(IResource.DEPTH_ONE, null);
	}
}
