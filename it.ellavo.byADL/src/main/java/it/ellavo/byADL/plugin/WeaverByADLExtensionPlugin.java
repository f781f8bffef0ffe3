package it.ellavo.byADL.plugin;

import it.ellavo.byADL.db.ByadlDBManager;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The byADL plug-in: the Metamodels Repository's database manager and the plug-in's images.
 */
public class WeaverByADLExtensionPlugin extends AbstractUIPlugin {

	private static WeaverByADLExtensionPlugin plugin;

	private ByadlDBManager dbManager;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public static WeaverByADLExtensionPlugin getPlugin() {
		return plugin;
	}

	public static WeaverByADLExtensionPlugin getDefault() {
		return plugin;
	}

	/**
	 * The manager of byadl.db, made on first use.
	 */
	public synchronized ByadlDBManager getDbManager() {
		if (dbManager == null)
			dbManager = new ByadlDBManager();
		return dbManager;
	}

	/**
	 * Returns an image of this plug-in.
	 *
	 * @param path the image's path in the plug-in, such as icons/metamodel.png
	 */
	public ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(getBundle().getSymbolicName(), path);
	}

	/**
	 * Asks for a workspace folder.
	 *
	 * @return the chosen folder's full path, such as /project/folder, or null when cancelled
	 */
	public static String handleProjectBrowse() {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				ResourcesPlugin.getWorkspace().getRoot(), false, "Select a workspace folder");
		if (dialog.open() != Window.OK || dialog.getResult() == null || dialog.getResult().length == 0)
			return null;
		return ((IPath) dialog.getResult()[0]).toString();
	}
}
