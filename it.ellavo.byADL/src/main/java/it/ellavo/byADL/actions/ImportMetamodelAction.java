/*
 * Opens the metamodel import wizard for a workspace file: the workbench records the target part
 * and the selected file through setActivePart and selectionChanged before run uses both.
 */
package it.ellavo.byADL.actions;

import it.ellavo.byADL.wizards.ImportMetamodelWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Opens the Import Metamodel wizard on the Ecore file or UML profile selected in the workspace.
 */
public class ImportMetamodelAction implements IObjectActionDelegate {

	private IWorkbenchPart part;

	private IFile file;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Other selection kinds keep the previous file; an element not adaptable to IFile gives
		// null.
		if (selection instanceof IStructuredSelection)
			file = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IFile.class);
	}

	public void run(IAction action) {
		// The wizard gets the file's full workspace path, such as /project/model.ecore.
		new WizardDialog(part.getSite().getShell(), new ImportMetamodelWizard(file.getFullPath().toString())).open();
	}
}
