/*
 * Builds a wizard page that collects tags for a metamodel, shown as checkboxes in a tree, along
 * with a free-text description. createControl lays out a one-column grid and calls createTagsTree
 * and createDescriptionText, which store their widgets in the package-visible fields.
 * getCheckedTags and the accessors read those fields, so they work only after createControl has
 * run. The page starts incomplete and is complete only while at least one tag is checked.
 */
package it.ellavo.byADL.wizards;

import it.ellavo.byADL.plugin.WeaverByADLExtensionPlugin;

import java.util.ArrayList;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Second page of the Import wizard for metamodel artifacts.
 * 
 */
public class ImportMetamodelWizardSecondPage extends WizardPage {

	/**
	 * Holds one top-level checkbox item per tag, and getCheckedTags scans only these top-level
	 * items.
	 */
	Tree tagsTree;

	/**
	 * The completion check ignores this field, so an empty description still lets the page finish.
	 */
	Text descriptionText;

	/**
	 * Constructor.
	 * 
	 * @param pageName Name of the wizard page
	 * @param artifactUri URI of the artifact (not used by this page)
	 */
	protected ImportMetamodelWizardSecondPage(String pageName, String artifactUri) {
		super(pageName);
		setTitle("Import Metamodel (2/3)");
		setDescription("Metamodel tags and description");
		// Starting incomplete keeps the wizard from moving on until a tag is checked.
		setPageComplete(false);
		setImageDescriptor(WeaverByADLExtensionPlugin.getDefault().getImageDescriptor("icons/metamodelImage.png")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		layout.numColumns = 1;
		layout.verticalSpacing = 12;

		// FILL_BOTH together with the grab flags lets the page take all the space the wizard gives
		// it.
		GridData compositeData = new GridData(GridData.FILL_BOTH);
		compositeData.verticalAlignment = GridData.FILL;
		compositeData.grabExcessVerticalSpace = true;
		compositeData.grabExcessHorizontalSpace = true;
		compositeData.horizontalAlignment = GridData.FILL;

		composite.setLayoutData(compositeData);
		setControl(composite);

		new Label(composite, SWT.NONE).setText("Please associate one or more tags for the current metamodel.");

		createTagsTree(composite);

		Label labelLine = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData lineData = new GridData();
		lineData.horizontalAlignment = SWT.FILL;
		lineData.horizontalSpan = 2;
		labelLine.setLayoutData(lineData);

		new Label(composite, SWT.NONE).setText("Please provide an high-level description of the current metamodel.");
		createDescriptionText(composite);
	}

	private void createTagsTree(Composite parent) {
		tagsTree = new Tree(parent, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		TreeItem item = new TreeItem(tagsTree, SWT.NONE);
		item.setText("ADL");
		item = new TreeItem(tagsTree, SWT.NONE);
		item.setText("customization");
		item = new TreeItem(tagsTree, SWT.NONE);
		item.setText("analysis");
		item = new TreeItem(tagsTree, SWT.NONE);
		item.setText("process");
		item = new TreeItem(tagsTree, SWT.NONE);
		item.setText("domain");
		item = new TreeItem(tagsTree, SWT.NONE);
		item.setText("viewpoint");

		// the page is complete as soon as at least one tag is checked
		tagsTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.CHECK) {
					// Recounting every item, rather than looking only at the clicked one, lets
					// unchecking the last tag make the page incomplete again. For example,
					// checking ADL and then unchecking it gives a size of 0 and so false.
					setPageComplete(getCheckedTags().size() > 0);
				}
			}
		});
	}

	/**
	 * Returns the tags selected/checked in the tree.
	 * 
	 * @return ArrayList of TreeItems
	 */
	public ArrayList<TreeItem> getCheckedTags() {

		ArrayList<TreeItem> checked = new ArrayList<TreeItem>();

		// Items are visited in tree order, so the list keeps the order ADL, customization,
		// analysis, process, domain, viewpoint, and an empty list means nothing is checked.
		for (int i = 0; i < tagsTree.getItemCount(); i++) {
			if (tagsTree.getItem(i).getChecked()) {
				checked.add(tagsTree.getItem(i));
			}
		}

		return checked;
	}

	// DESCRIPTION

	private void createDescriptionText(Composite parent) {

		descriptionText = new Text(parent, SWT.V_SCROLL | SWT.BORDER | SWT.WRAP | SWT.MULTI);
		// FILL_BOTH lets the text area grow into the space left below the tree.
		descriptionText.setLayoutData(new GridData(GridData.FILL_BOTH));
		descriptionText.setEditable(true);
	}

	// SETTERS/GETTERS

	public Tree getTagsTree() {
		return tagsTree;
	}

	public void setTagsTree(Tree tagsTree) {
		this.tagsTree = tagsTree;
	}

	public Text getDescriptionText() {
		return descriptionText;
	}

	public void setDescriptionText(Text descriptionText) {
		this.descriptionText = descriptionText;
	}

}
