/*
 * Stand-in for the AMW model weaver (org.eclipse.gmt.weaver), which no registry serves: the
 * plug-in, its icons and its strings.
 */
package org.eclipse.gmt.weaver.plugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class WeaverPlugin extends AbstractUIPlugin {

	private static WeaverPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public static WeaverPlugin getPlugin() {
		return plugin;
	}

	/** The icon icons/KEY.gif of this plug-in. */
	public ImageDescriptor getImageDescriptor(String key) {
		return imageDescriptorFromPlugin(getBundle().getSymbolicName(), "icons/" + key + ".gif");
	}

	/** A string of this plug-in's plugin.properties. */
	public String getString(String key) {
		return Platform.getResourceBundle(getBundle()).getString(key);
	}
}
