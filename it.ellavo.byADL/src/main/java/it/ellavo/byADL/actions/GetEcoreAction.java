/*
 * Copies the Ecore file of the metamodel selected in the tree into a workspace folder the user
 * picks, as <name>.ecore, on the UI thread. It then refreshes the workspace so the file appears.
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

public class GetEcoreAction extends Action{

	private TreeViewer metamodelsTree;
	
	public GetEcoreAction(TreeViewer metamodelsTree)
	{
		this.metamodelsTree=metamodelsTree;
	}//GetEcoreAction
	
	public void run() 
	{
		Display.getDefault().syncExec(new Runnable() {
			public void run(){
		try
		{
			IStructuredSelection metamodelsSel=(IStructuredSelection) metamodelsTree.getSelection();
			Metamodel metamodel = (Metamodel) metamodelsSel.getFirstElement();
			String folder=WeaverByADLExtensionPlugin.handleProjectBrowse();
			// Built before the null check but only used after it passes.
			String path=folder+File.separator+
			metamodel.getName()+".ecore";
			if (folder!=null)
			{
				FileInputStream is = new FileInputStream(metamodel.getMetamodelFile());
				// Workspace-relative path; create throws if the file already exists, and true
				// forces creation even if the workspace and file system are out of sync.
				ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path)).create(is,true,new NullProgressMonitor());
				ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			}
		}
		catch(Exception e)
		{
			// Any failure, including a cancelled choice, is printed and swallowed.
			e.printStackTrace();
		}
			}});
	}//run()
	

}
