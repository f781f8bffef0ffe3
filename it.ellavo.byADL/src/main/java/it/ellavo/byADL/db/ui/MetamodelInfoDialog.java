package it.ellavo.byADL.db.ui;

import it.ellavo.byADL.db.Metamodel;
import it.ellavo.byADL.plugin.WeaverByADLExtensionPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Properties dialog for one metamodel: read-only name, composition type with left and right
 * parents, tag check boxes and an editable description.
 */
public class MetamodelInfoDialog extends TitleAreaDialog {

	/** The Metamodel selected in the view metamodel repository. */
	private Metamodel metamodel;
	/** Tree that shows the tags associated to the selected metamodel. */
	Tree tagsTree;
	/** Text that shows/sets the description of the selected metamodel. */
	Text descriptionText;
	/** Text that shows the name of the selected metamodel. */
	Text nameText;
	/** Combo that shows/sets the composition of the selected metamodel. */
	Combo metamodelTypeCombo;
	/** Current combo selection. */
	String metamodelTypeSelected;
	/** Composite that contains the items for setting a composed metamodel. */
	Composite compositeMetamodelParents;
	/** Labels of the left metamodel parent. */
	Label leftParentLabel;
	/** Labels of the right metamodel parent. */
	Label rightParentLabel;
	/** Combo that shows/sets the left parent of the selected composed metamodel. */
	Combo leftMetamodelCombo;
	/** Combo that shows/sets the right parent of the selected composed metamodel. */
	Combo rightMetamodelCombo;
	/** Current combo selection. */
	String leftMetamodelSelected;
	/** Current combo selection. */
	String rightMetamodelSelected;

	/** Map from the combo item names to the metamodel ids. */
	private HashMap<String, String> metamodelsMap = new HashMap<String, String>();
	/**
	 * Maps each metamodel name to its item index in both parent combos. This holds because
	 * fillMetamodelsCombos adds to the combos and to this map in the same loop and order.
	 */
	private HashMap<String, Integer> parentsIndexesMap = new HashMap<String, Integer>();
	/** The title image, made by this dialog. */
	private Image titleImage;

	public MetamodelInfoDialog(Shell parentShell, Metamodel metamodel) {
		super(parentShell);
		this.metamodel = metamodel;

		setTitleImage(titleImage = WeaverByADLExtensionPlugin.getDefault()
				.getImageDescriptor("icons/metamodelImage.png").createImage());
	}

	/** Closes the dialog and releases its title image. */
	public boolean close() {
		boolean closed = super.close();
		if (closed)
			titleImage.dispose();
		return closed;
	}

	/**
	 * Creates the metamodel properties dialog area.
	 * 
	 * @param parent
	 *            the parent composite
	 * @return the dialog area control
	 */
	protected Control createDialogArea(Composite parent) {
		// Add the dialog area
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		// GridLayout reads its fields when it lays out, so setting them after setLayout still
		// takes effect.
		layout.numColumns = 1;
		layout.verticalSpacing = 12;

		// Fill the grid data to the composite
		GridData data = new GridData(GridData.FILL_BOTH);
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		// Create the field Name
		createNameField(composite);
		// Create the Metamodel composition and parents Combo
		createMetamodelTypeCombos(composite);
		// Create the field Tags
		createTagsTree(composite);
		// Create the field Description
		createDescriptionText(composite);
		return composite;
	}

	private void createNameField(Composite parent) {

		// Add the main composite
		Composite nameComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		nameComposite.setLayout(layout);
		layout.numColumns = 4;
		layout.verticalSpacing = 6;
		layout.horizontalSpacing = 10;
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		nameComposite.setLayoutData(data);

		// Create the name label and field
		new Label(nameComposite, SWT.NONE).setText("Name");
		nameText = new Text(nameComposite, SWT.BORDER | SWT.WRAP | SWT.SINGLE);
		// SWT's Text.setText rejects null, so getName() must return a string.
		nameText.setText(metamodel.getName());
		nameText.setEditable(false);
	}

	/**
	 * Create the Metamodel composition and parents Combo.
	 * 
	 * @param parent
	 *            the parent composite.
	 */
	private void createMetamodelTypeCombos(Composite parent) {

		// Add the main composite for the metamodel type combo
		Composite typeComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		typeComposite.setLayout(layout);
		layout.numColumns = 4;
		layout.verticalSpacing = 6;
		layout.horizontalSpacing = 10;
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		typeComposite.setLayoutData(data);

		// Create the type of metamodel combo
		new Label(typeComposite, SWT.NONE).setText("Type");
		metamodelTypeCombo = new Combo(typeComposite, SWT.BORDER | SWT.READ_ONLY);
		data = new GridData();
		metamodelTypeCombo.setLayoutData(data);
		metamodelTypeCombo.add("basic");
		metamodelTypeCombo.add("composite");

		// Initialize the type of metamodel combo
		if (metamodel.isComposed()) {
			// Indices follow the add order above: 0 is "basic", 1 is "composite". Reordering the
			// items requires changing these indices and the string checks in checkComposed.
			metamodelTypeCombo.select(1);
		} else {
			metamodelTypeCombo.select(0);
		}
		// Keep the current type in sync with the initial selection
		metamodelTypeSelected = metamodelTypeCombo.getItem(metamodelTypeCombo.getSelectionIndex());

		// Set the combo listener
		metamodelTypeCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				Combo c = ((Combo) e.getSource());
				metamodelTypeSelected = c.getItem(c.getSelectionIndex());

				// Enabling of the composition components
				if (metamodelTypeSelected.equals("composite")) {
					enableComposed(true);
				}

				else {
					enableComposed(false);
				}
				canPressOk(dataOK());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Add the main composite for the metamodel parent combo
		compositeMetamodelParents = new Composite(parent, SWT.NONE);
		layout = new GridLayout();
		compositeMetamodelParents.setLayout(layout);
		layout.numColumns = 4;
		layout.verticalSpacing = 6;
		layout.horizontalSpacing = 10;
		data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		compositeMetamodelParents.setLayoutData(data);

		// Create the left parent metamodel label and combo
		leftParentLabel = new Label(compositeMetamodelParents, SWT.NONE);
		leftParentLabel.setText("Left parent");
		leftMetamodelCombo = new Combo(compositeMetamodelParents, SWT.BORDER | SWT.READ_ONLY);
		data = new GridData(GridData.FILL_HORIZONTAL);
		leftMetamodelCombo.setLayoutData(data);

		// Set the combo listener
		leftMetamodelCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				Combo c = ((Combo) e.getSource());
				leftMetamodelSelected = c.getItem(c.getSelectionIndex());
				canPressOk(dataOK());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Create the right parent metamodel label and combo
		rightParentLabel = new Label(compositeMetamodelParents, SWT.NONE);
		rightParentLabel.setText("Right parent");
		rightMetamodelCombo = new Combo(compositeMetamodelParents, SWT.BORDER | SWT.READ_ONLY);
		data = new GridData(GridData.FILL_HORIZONTAL);
		rightMetamodelCombo.setLayoutData(data);

		// Initialize the parents metamodels combos
		fillMetamodelsCombos();

		// Select the parents metamodels only for a composed metamodel
		if (metamodel.isComposed()) {
			// Combo.select sends no selection event, so leftMetamodelSelected and
			// rightMetamodelSelected stay null until the user picks a parent.
			getCombosInitialSelection();
		}

		// Set the combo listener
		rightMetamodelCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				Combo c = ((Combo) e.getSource());
				rightMetamodelSelected = c.getItem(c.getSelectionIndex());
				canPressOk(dataOK());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Enable/disable the combos at the start if the metamodel is of composed type
		enableComposed(metamodel.isComposed());
	}

	/** Add the items and relative names to the parents metamodel combos. */
	private void fillMetamodelsCombos() {
		// Both combos list every metamodel in the same order, so item i in each combo is
		// metamodels.get(i).
		List<Metamodel> metamodels = Metamodel.getAll();
		for (int i = 0; i < metamodels.size(); i++) {
			leftMetamodelCombo.add(metamodels.get(i).getName());
			rightMetamodelCombo.add(metamodels.get(i).getName());
			metamodelsMap.put(metamodels.get(i).getName(), metamodels.get(i).getId());
			// The map size before the put is the next index. For example, the third distinct name
			// gets 2, matching combo item 2.
			parentsIndexesMap.put(metamodels.get(i).getName(), parentsIndexesMap.size());
		}
	}

	/**
	 * Each parent's name must be a key of parentsIndexesMap. A missing name yields null, and
	 * unboxing it throws a NullPointerException.
	 */
	private void getCombosInitialSelection() {
		leftMetamodelCombo.select(parentsIndexesMap.get(metamodel.getLeftMetamodel().getName()));
		rightMetamodelCombo.select(parentsIndexesMap.get(metamodel.getRightMetamodel().getName()));
	}

	/**
	 * Enable/disable the combos and its items when the metamodel composition
	 * changes.
	 * 
	 * @param enabled
	 *            true if the items must be enable, false otherwise.
	 */
	private void enableComposed(boolean enabled) {
		leftMetamodelCombo.setEnabled(enabled);
		leftParentLabel.setEnabled(enabled);
		rightMetamodelCombo.setEnabled(enabled);
		rightParentLabel.setEnabled(enabled);
	}

	/** Checks the composition combo selection. */
	private boolean checkComposed() {
		// "basic" always passes. "composite" passes only when both parent combos have a selection,
		// where -1 means none. Any other type string fails.
		if (!metamodelTypeSelected.equals("basic")) {
			if (!metamodelTypeSelected.equals("composite")
					|| leftMetamodelCombo.getSelectionIndex() == -1 || rightMetamodelCombo.getSelectionIndex() == -1) {
				return false;
			}
		}
		return true;
	}

	/** OK needs the composition to hold and at least one tag to be checked. */
	private boolean dataOK() {
		return checkComposed() && getCheckedTags().size() > 0;
	}

	/** Create the tag tree. */
	private void createTagsTree(Composite parent) {

		// Add the main composite
		Composite tagsComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		tagsComposite.setLayout(layout);
		layout.numColumns = 4;
		layout.verticalSpacing = 6;
		layout.horizontalSpacing = 10;
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		tagsComposite.setLayoutData(data);

		// Create the tag tree label and field
		new Label(tagsComposite, SWT.NONE).setText("Associated Tags");
		tagsTree = new Tree(tagsComposite, SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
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

		// Checks only the fixed items whose text equals a tag value exactly, case included. Tag
		// values matching no item are ignored.
		for (int i = 0; i < metamodel.getTags().size(); i++) {
			for (int j = 0; j < tagsTree.getItems().length; j++) {
				if (metamodel.getTags().get(i).getValue().equals(tagsTree.getItem(j).getText())) {
					tagsTree.getItem(j).setChecked(true);
				}
			}
		}

		// Set the tree listener
		tagsTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// SWT.CHECK in detail marks a check box toggle, as opposed to a plain row
				// selection.
				if (event.detail == SWT.CHECK) {
					canPressOk(dataOK());
				}
			}
		});
	}

	/**
	 * Enable/disable the OK button.
	 * 
	 * @param b
	 *            flag for the OK button
	 */
	protected void canPressOk(boolean b) {
		// getButton returns null until JFace creates the button bar, which happens after
		// createDialogArea. Call this only from listeners, never while the area is being built.
		getButton(IDialogConstants.OK_ID).setEnabled(b);
	}

	/**
	 * Returns the list of checked items of Tags Tree
	 * 
	 * @return The list of checked items of Tags Tree
	 */
	public ArrayList<TreeItem> getCheckedTags() {
		ArrayList<TreeItem> checked = new ArrayList<TreeItem>();
		// Only top-level items are scanned; the tree is filled with top-level items only.
		for (int i = 0; i < tagsTree.getItemCount(); i++) {
			if (tagsTree.getItem(i).getChecked()) {
				checked.add(tagsTree.getItem(i));
			}
		}
		return checked;
	}

	/** Create the description text. */
	private void createDescriptionText(Composite parent) {

		// Add the main composite
		Composite descriptionComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		descriptionComposite.setLayout(layout);
		layout.numColumns = 4;
		layout.verticalSpacing = 6;
		layout.horizontalSpacing = 10;
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		data.horizontalSpan = 2;
		data.verticalSpan = 5;
		descriptionComposite.setLayoutData(data);

		// Create the description label and text field
		new Label(descriptionComposite, SWT.NONE).setText("Description");
		descriptionText = new Text(descriptionComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		descriptionText.setLayoutData(new GridData(GridData.FILL_BOTH));
		descriptionText.setEditable(true);
		// Text.setText rejects null, so getDescription() must return a string.
		descriptionText.setText(metamodel.getDescription());

		// Focus starts in the description, the one editable text field.
		descriptionText.setFocus();

	}

	public Metamodel getMetamodel() {
		return metamodel;
	}

	public void setMetamodel(Metamodel metamodel) {
		this.metamodel = metamodel;
	}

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

	public Text getNameText() {
		return nameText;
	}

	public void setNameText(Text nameText) {
		this.nameText = nameText;
	}

	public Combo getMetamodelTypeCombo() {
		return metamodelTypeCombo;
	}

	public void setMetamodelTypeCombo(Combo metamodelTypeCombo) {
		this.metamodelTypeCombo = metamodelTypeCombo;
	}

	public String getMetamodelTypeSelected() {
		return metamodelTypeSelected;
	}

	public void setMetamodelTypeSelected(String metamodelTypeSelected) {
		this.metamodelTypeSelected = metamodelTypeSelected;
	}

	public Composite getCompositeMetamodelParents() {
		return compositeMetamodelParents;
	}

	public void setCompositeMetamodelParents(Composite compositeMetamodelParents) {
		this.compositeMetamodelParents = compositeMetamodelParents;
	}

	public Label getLeftParentLabel() {
		return leftParentLabel;
	}

	public void setLeftParentLabel(Label leftParentLabel) {
		this.leftParentLabel = leftParentLabel;
	}

	public Label getRightParentLabel() {
		return rightParentLabel;
	}

	public void setRightParentLabel(Label rightParentLabel) {
		this.rightParentLabel = rightParentLabel;
	}

	public Combo getLeftMetamodelCombo() {
		return leftMetamodelCombo;
	}

	public void setLeftMetamodelCombo(Combo leftMetamodelCombo) {
		this.leftMetamodelCombo = leftMetamodelCombo;
	}

	public Combo getRightMetamodelCombo() {
		return rightMetamodelCombo;
	}

	public void setRightMetamodelCombo(Combo rightMetamodelCombo) {
		this.rightMetamodelCombo = rightMetamodelCombo;
	}

	public String getLeftMetamodelSelected() {
		return leftMetamodelSelected;
	}

	public void setLeftMetamodelSelected(String leftMetamodelSelected) {
		this.leftMetamodelSelected = leftMetamodelSelected;
	}

	public String getRightMetamodelSelected() {
		return rightMetamodelSelected;
	}

	public void setRightMetamodelSelected(String rightMetamodelSelected) {
		this.rightMetamodelSelected = rightMetamodelSelected;
	}

	/**
	 * Keys are combo item names and values are metamodel ids, filled by fillMetamodelsCombos.
	 * Replacing the map through the setter does not change the combos.
	 */
	public HashMap<String, String> getMetamodelsMap() {
		return metamodelsMap;
	}

	public void setMetamodelsMap(HashMap<String, String> metamodelsMap) {
		this.metamodelsMap = metamodelsMap;
	}

}
