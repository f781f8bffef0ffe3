/*
 * Runs on the UI thread, asks for a workspace folder and creates two workspace files there from
 * the selected metamodel's AMW and property files. It then refreshes the workspace so they appear.
 */
package it.ellavo.byADL.actions;

import it.ellavo.byADL.db.Metamodel;
import it.ellavo.byADL.plugin.WeaverByADLExtensionPlugin;

import java.io.File;
import java.io.FileInputStream;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

/**
 * Copies the selected metamodel's AMW files into a workspace folder chosen by the user, as
 * <metamodel>.amw and <metamodel>.prop.
 */
public class GetAmwAction extends Action{
	
	private TreeViewer metamodelsTree;
	
	
	public GetAmwAction(TreeViewer metamodelsTree)
	{
		this.metamodelsTree=metamodelsTree;
	}//GetAmwAction
	
	public void run() 
	{
		Display.getDefault().syncExec(new Runnable() {
			public void run()
			{
		try
		{
			IStructuredSelection metamodelsSel=(IStructuredSelection) metamodelsTree.getSelection();
			Metamodel metamodel = (Metamodel) metamodelsSel.getFirstElement();
			// A null folder skips the copy; path is built before that check but used only inside
			// it.
			String folder=WeaverByADLExtensionPlugin.handleProjectBrowse();
			String path=folder+File.separator+
			metamodel.getName()+".amw";
				if (folder!=null)
				{
					FileInputStream is = new FileInputStream(metamodel.getAmwFile());
					// The path is workspace-relative; IFile.create fails if the file already
					// exists, and true forces creation even when the workspace is out of sync with
					// the file system.
					ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path)).create(is,true,new NullProgressMonitor());
					is = new FileInputStream(metamodel.getAmwPropFile());
					// Swapping the extension turns Foo.amw into Foo.prop in the same folder.
					ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path).removeFileExtension().addFileExtension("prop")).create(is,true,new NullProgressMonitor());
					// Refreshing the root at full depth makes the new files visible in workspace
					// views.
					ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
				}
			}//try
			catch(Exception e)
			{
				// Failures are printed, not rethrown; if the first create fails, the .prop file is
				// not written.
				e.printStackTrace();
			}
			}//run
		});
	}//run()
	

}
