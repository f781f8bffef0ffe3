/*
 * Collects a new metamodel through two pages and stores it in the repository on Finish.
 * performFinish reads the first page's source mode, type, parents and profile path, and the second
 * page's description and checked tags. A chosen UML profile is first converted into an Ecore file.
 * It then persists the Metamodel, then one Tag per checked tag, and refreshes the repository
 * browser view. Any exception shows an error dialog and keeps the wizard open.
 */
package it.ellavo.byADL.wizards;

import it.ellavo.byADL.UMLprofile2Metamodel;
import it.ellavo.byADL.db.Metamodel;
import it.ellavo.byADL.db.Tag;
import it.ellavo.byADL.db.ui.RepositoryBrowser;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.PlatformUI;

/**
 * Import a new Metamodel into the byADL Metamodel Repository.
 *
 * This Wizard allows to select and import the metamodel and the profile,
 * together with a description and tags.
 *
 */

public class ImportMetamodelWizard extends Wizard {


	private String artifactUri;
	private ImportMetamodelWizardFirstPage firstPage;
	private ImportMetamodelWizardSecondPage secondPage;


	public ImportMetamodelWizard(String artifactUri){ 
		this.setWindowTitle("Import Metamodel into the byADL Metamodels Repository");
		this.artifactUri = artifactUri;
	}

	   @Override
	    public boolean performFinish() {
		try {

			// Page paths such as "/proj/m.ecore" are workspace-relative. Appending them to this
			// location gives the File paths stored below.
			String workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocationURI().getPath();

			Metamodel currentMetamodel = new Metamodel();

			// The name always comes from artifactUri, not from the page's text fields:
			// "/proj/arch.ecore" gives "arch".
			currentMetamodel.setName(new Path(artifactUri).removeFileExtension().lastSegment());
			currentMetamodel.setComposed(firstPage.getMetamodelTypeSelected().equals("composite"));

			if(firstPage.getLoadProfile().getSelection()) {
				currentMetamodel.setProfileFile(new File(workspacePath + firstPage.getLoadProfileText().getText()));
				// The Ecore metamodel made from the profile is saved as the sibling Ecore file read below.
				Resource profile = new ResourceSetImpl().getResource(URI.createPlatformResourceURI(firstPage.getLoadProfileText().getText(), true), true);
				new UMLprofile2Metamodel().convertUmlInput(profile);
				// replaceAll takes a regex whose dot matches any character, so
				// "/proj/m.profile.uml" becomes "/proj/m.ecore". A path without the pattern stays
				// unchanged.
				Resource ecore = new ResourceSetImpl().createResource(URI.createPlatformResourceURI(artifactUri.replaceAll("profile.uml","ecore"), true));
				// Adding the converted roots to another resource's contents moves them out of the
				// profile resource.
				ecore.getContents().addAll(profile.getContents());
				ecore.save(null);
			}
			
			currentMetamodel.setMetamodelFile(new File(workspacePath + artifactUri.replaceAll("profile.uml","ecore")));
			
			if(currentMetamodel.isComposed()) {
				// Parent names chosen on the first page resolve to ids through that page's
				// name-to-id map.
				currentMetamodel.setLeftMetamodel(Metamodel.getMetamodelById(firstPage.getMetamodelsMap().get(firstPage.getLeftMetamodelSelected())));
				currentMetamodel.setRightMetamodel(Metamodel.getMetamodelById(firstPage.getMetamodelsMap().get(firstPage.getRightMetamodelSelected())));
			}
			
			currentMetamodel.setAmwFile(null);
			currentMetamodel.setAmwPropFile(null);
			currentMetamodel.setDescription(secondPage.getDescriptionText().getText());
			
			currentMetamodel.persist();

			for(int i=0; i < secondPage.getCheckedTags().size(); i++){
				// The id is read back by name after persist, so each tag goes to the stored
				// metamodel with this name.
				Tag currentTag = new Tag(Metamodel.getMetamodelByName(currentMetamodel.getName()).getId(), secondPage.getCheckedTags().get(i).getText());
				currentTag.persist();
			}

			RepositoryBrowser view = (RepositoryBrowser) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("it.ellavo.byADL.db.ui.repositoryBrowser");
			view.refresh();

			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Error in byADL",
					"An error occurred while importing the metamodel.\n\nException Message: " + e.getMessage());
			return false;
		}
	}  
		
	@Override  
	public void addPages(){	
		firstPage = new ImportMetamodelWizardFirstPage("Select the metamodel file", artifactUri);
		secondPage = new ImportMetamodelWizardSecondPage("Tag the metamodel", artifactUri);
		addPage(firstPage);
		addPage(secondPage);
	} 

	@Override  
	public boolean canFinish(){ 
		// Each page updates its own completeness flag from its listeners, and Finish needs both
		// flags.
		if(firstPage.isPageComplete() && secondPage.isPageComplete()) { 
			return true;
		}
		return false;
	} 


}
