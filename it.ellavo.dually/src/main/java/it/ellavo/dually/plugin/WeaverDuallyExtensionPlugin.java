package it.ellavo.dually.plugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The DUALLy plug-in: its icons and its strings.
 */
public class WeaverDuallyExtensionPlugin extends AbstractUIPlugin {

	private static WeaverDuallyExtensionPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public static WeaverDuallyExtensionPlugin getPlugin() {
		return plugin;
	}

	/**
	 * Returns the URL of an image of this plug-in.
	 *
	 * @param path the image's path in the plug-in, such as icons/search.gif
	 */
	public Object getImage(String path) {
		return getBundle().getEntry(path);
	}

	/**
	 * Returns a string of this plug-in's plugin.properties.
	 */
	public String getString(String key) {
		return Platform.getResourceBundle(getBundle()).getString(key);
	}
}
