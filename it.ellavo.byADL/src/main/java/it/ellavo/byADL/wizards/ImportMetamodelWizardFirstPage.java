/*
 * Builds the first wizard page, where the user picks an Ecore file or a UML profile as the
 * metamodel source. For Ecore, the user also picks a basic or composite type with two parent
 * metamodels. Radio, combo, text and browse listeners update string fields and widget enablement,
 * then call setPageComplete(dataOK()) so the wizard's Finish button follows the input. The parent
 * combos are filled from every stored metamodel, along with a name-to-id map the wizard uses to
 * resolve the chosen parents. After the page is built, the wizard reads the selections back
 * through the getters.
 */
package it.ellavo.byADL.wizards;

import it.ellavo.byADL.db.Metamodel;
import it.ellavo.byADL.plugin.WeaverByADLExtensionPlugin;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ResourceSelectionDialog;

/**
 * First page of the Import Metamodel Wizard.
 * 
 * Asks the user to select the metamodel file
 * <ul>
 * <li>A single Ecore file</li>
 * <li>An UML2 Profile</li>
 * <li>A composite metamodel (between two existing basic metamodels)</li>
 * </ul>
 *
 */

public class ImportMetamodelWizardFirstPage extends WizardPage {

	/**
	 * Checkbox with no listener. dataOK does not read it.
	 */
	private Button loadProject;

	private Button loadEcore;
	private Composite compositeEcore;
	private Label ecoreMeta;
	private Button browseEcore;
	private Text loadEcoreText;

	private Button loadProfile;
	private Composite compositeProfile;
	private Label profileMeta;
	private Button browseProfile;
	private Text loadProfileText;

	private Combo metamodelTypeCombo;
	/**
	 * Set only when the user picks from the combo. It stays "" while the combo shows the
	 * preselected "basic", and "" is treated like basic by dataOK and by the wizard.
	 */
	private String metamodelTypeSelected = "";
	private Composite compositeMetamodelType;
	private Label metamodelTypeLabel;

	private Composite compositeMetamodelParents;
	private Combo leftMetamodelCombo;
	private Label leftParentLabel;
	/**
	 * Name picked in the left parent combo, "" until a pick. The wizard turns it into an id
	 * through metamodelsMap.
	 */
	private String leftMetamodelSelected = "";
	private Combo rightMetamodelCombo;
	/**
	 * Same as the left selection, for the right parent combo.
	 */
	private String rightMetamodelSelected = "";
	private Label rightParentLabel;

	private String artifactUri;

	/**
	 * Maps each stored metamodel name to its id. Filled once, when the controls are created.
	 */
	private HashMap<String, String> metamodelsMap = new HashMap<String, String>();


	protected ImportMetamodelWizardFirstPage(String pageName, final String artifactUri) {
		super(pageName);

		setTitle("Import Metamodel (1/3)"); 
		setDescription("Main information and resource files"); 

		// The page stays incomplete until createControl computes the first dataOK result.
		setPageComplete(false);
		this.artifactUri = artifactUri;

		setImageDescriptor(WeaverByADLExtensionPlugin.getDefault().getImageDescriptor("icons/metamodelImage.png"));  
	}

	public void createControl(Composite parent) {

		// Top level composite for the ecore/profile/project options

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		layout.numColumns = 2;
		layout.verticalSpacing = 12;

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);





		// loadEcore and loadProfile are radios under the same parent, so SWT keeps at most one of
		// them selected.
		loadEcore = new Button(composite, SWT.RADIO);
		loadEcore.setText("Load metamodel from an Ecore file");

		GridData loadEcoreData = new GridData();
		loadEcoreData.horizontalAlignment = GridData.BEGINNING;
		// A span of two makes the radio fill a whole row of the two-column grid.
		loadEcoreData.horizontalSpan = 2;
		loadEcore.setLayoutData(loadEcoreData);

		loadEcore.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Both the newly selected and the deselected radio fire this event. modeChanged
				// reads the current selection, so both give the same result.
				modeChanged();
				setPageComplete(dataOK());


			}
		});





		// Composite for the ecore file




		compositeEcore = new Composite(composite, SWT.NONE);
		GridLayout ecoreLayout = new GridLayout();
		compositeEcore.setLayout(ecoreLayout);
		ecoreLayout.numColumns = 3;
		ecoreLayout.verticalSpacing = 6;

		GridData ecoreLayoutData = new GridData();
		ecoreLayoutData.verticalAlignment = GridData.FILL;
		ecoreLayoutData.grabExcessVerticalSpace = true;
		ecoreLayoutData.horizontalAlignment = GridData.FILL;
		ecoreLayoutData.horizontalSpan = 2;
		compositeEcore.setLayoutData(ecoreLayoutData);

		ecoreMeta = new Label(compositeEcore, SWT.NONE);
		ecoreMeta.setText("Ecore File");

		loadEcoreText = new Text(compositeEcore, SWT.SINGLE | SWT.BORDER);

		// Both source texts start with artifactUri. If that path is non-empty, either mode is
		// complete without any typing.
		loadEcoreText.setText(artifactUri);

		// Every text change, including setText from Browse, rechecks completeness.
		loadEcoreText.addModifyListener(new ModifyListener() {		
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(dataOK());
			}
		});

		GridData textData = new GridData(GridData.FILL_HORIZONTAL);
		loadEcoreText.setLayoutData(textData);


		browseEcore = new Button(compositeEcore, SWT.PUSH);
		GridData browseEcoreData = new GridData();
		browseEcoreData.horizontalAlignment = GridData.CENTER;
		browseEcore.setLayoutData(browseEcoreData);
		browseEcore.setText("Browse");


		browseEcore.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// A cancelled dialog returns "", which clears the field and makes Ecore mode
				// incomplete.
				loadEcoreText.setText(handleWorkspaceFileBrowse());
				setPageComplete(dataOK());

			}
		});





		// Composite for the metamodel type (basic or composite)




		compositeMetamodelType = new Composite(composite, SWT.NONE);
		GridLayout typeLayout = new GridLayout();
		compositeMetamodelType.setLayout(typeLayout);
		typeLayout.numColumns = 3;
		typeLayout.verticalSpacing = 6;

		GridData typeLayoutData = new GridData();
		typeLayoutData.verticalAlignment = GridData.FILL;
		typeLayoutData.grabExcessVerticalSpace = true;
		typeLayoutData.horizontalAlignment = GridData.FILL;
		// The type section spans one of the two columns. The parents section spans two, so
		// GridLayout starts it on the next row.
		typeLayoutData.horizontalSpan = 1;
		compositeMetamodelType.setLayoutData(typeLayoutData);

		metamodelTypeLabel = new Label(compositeMetamodelType, SWT.NONE) ;
		metamodelTypeLabel.setText("Metamodel type");

		metamodelTypeCombo = new Combo(compositeMetamodelType, SWT.BORDER | SWT.READ_ONLY); 
		GridData typeComboData = new GridData(GridData.FILL_HORIZONTAL);
		metamodelTypeCombo.setLayoutData(typeComboData);
		metamodelTypeCombo.add("basic");
		metamodelTypeCombo.add("composite");
		// select does not fire a selection event, so metamodelTypeSelected keeps "" until the user
		// changes the combo.
		metamodelTypeCombo.select(0);

		metamodelTypeCombo.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				Combo c = (Combo) e.getSource();
				metamodelTypeSelected = c.getItem(c.getSelectionIndex());
				// The parents are enabled only for "composite". The type combo itself is disabled
				// in profile mode, so this cannot re-enable them there.
				if(metamodelTypeSelected.equals("composite"))
					enableComposedEcore(true);
				else
					enableComposedEcore(false);

				setPageComplete(dataOK());

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

		});




		


		// Composite for the selection of the parents, if composition is selected




		compositeMetamodelParents = new Composite(composite, SWT.NONE);
		GridLayout parentsLayout = new GridLayout();
		compositeMetamodelParents.setLayout(parentsLayout);
		parentsLayout.numColumns = 4;
		parentsLayout.verticalSpacing = 6;
		parentsLayout.horizontalSpacing = 10;

		GridData parentsLayoutData = new GridData();
		parentsLayoutData.verticalAlignment = GridData.FILL;
		parentsLayoutData.grabExcessVerticalSpace = true;
		parentsLayoutData.horizontalAlignment = GridData.FILL;
		parentsLayoutData.horizontalSpan = 2;
		compositeMetamodelParents.setLayoutData(parentsLayoutData);

		leftParentLabel = new Label(compositeMetamodelParents, SWT.NONE) ;
		leftParentLabel.setText("Left parent metamodel");

		leftMetamodelCombo = new Combo(compositeMetamodelParents, SWT.BORDER | SWT.READ_ONLY); 
		GridData leftComboData = new GridData(GridData.FILL_HORIZONTAL);
		leftMetamodelCombo.setLayoutData(leftComboData);


		leftMetamodelCombo.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				Combo c = (Combo) e.getSource();
				// Only the chosen name is stored. dataOK checks the combo index instead, and the
				// wizard maps this name to an id.
				leftMetamodelSelected = c.getItem(c.getSelectionIndex());

				setPageComplete(dataOK());

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

		});


		rightParentLabel = new Label(compositeMetamodelParents, SWT.NONE) ;
		rightParentLabel.setText("Right parent metamodel");

		rightMetamodelCombo = new Combo(compositeMetamodelParents, SWT.BORDER | SWT.READ_ONLY); 
		GridData rightComboData = new GridData(GridData.FILL_HORIZONTAL);
		rightMetamodelCombo.setLayoutData(rightComboData);


		rightMetamodelCombo.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				Combo c = (Combo) e.getSource();
				rightMetamodelSelected = c.getItem(c.getSelectionIndex());

				setPageComplete(dataOK());

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

		});

		// The parents start disabled to match the initial basic type, and are filled only after
		// both combos exist.
		enableComposedEcore(false);
		fillMetamodelsCombos();

		// Separator




		Label firstSeparator= new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL) ;
		GridData firstSeparatorData = new GridData();
		firstSeparatorData.horizontalAlignment = GridData.FILL;
		firstSeparatorData.horizontalSpan = 2;
		firstSeparator.setLayoutData(firstSeparatorData);




		// Button for the UML2 profile




		loadProfile = new Button(composite, SWT.RADIO);
		loadProfile.setText("Load metamodel from a UML profile");

		GridData loadProfileData = new GridData();
		loadProfileData.horizontalAlignment = GridData.BEGINNING;
		loadProfileData.horizontalSpan = 2;
		loadProfile.setLayoutData(loadProfileData);


		loadProfile.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// modeChanged runs first so the profile text is enabled before it takes focus.
				modeChanged();
				loadProfileText.setFocus();
				setPageComplete(dataOK());

			}
		});




		// Composite for the UML2 profile




		compositeProfile = new Composite(composite, SWT.NONE);
		GridLayout profileLayout = new GridLayout();
		compositeProfile.setLayout(profileLayout);
		profileLayout.numColumns = 3;
		profileLayout.verticalSpacing = 6;

		GridData profileLayoutData = new GridData();
		profileLayoutData.verticalAlignment = GridData.FILL;
		profileLayoutData.grabExcessVerticalSpace = true;
		profileLayoutData.horizontalAlignment = GridData.FILL;
		profileLayoutData.horizontalSpan = 2;
		compositeProfile.setLayoutData(profileLayoutData);

		profileMeta = new Label(compositeProfile, SWT.NONE);
		profileMeta.setText("UML2 profile");

		loadProfileText = new Text(compositeProfile, SWT.SINGLE | SWT.BORDER);

		loadProfileText.setText(artifactUri);

		// Each Text gets its own GridData instance. The variable is reused, but the Ecore text
		// keeps the earlier object.
		textData = new GridData(GridData.FILL_HORIZONTAL);
		loadProfileText.setLayoutData(textData);


		loadProfileText.addModifyListener(new ModifyListener() {		
			@Override
			public void modifyText(ModifyEvent e) {

				setPageComplete(dataOK());

			}
		});


		browseProfile = new Button(compositeProfile, SWT.PUSH);
		GridData browseProfileData = new GridData();
		browseProfileData.horizontalAlignment = GridData.CENTER;
		browseProfile.setLayoutData(browseProfileData);
		browseProfile.setText("Browse");


		browseProfile.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// As with the Ecore field, cancelling the dialog clears the profile path.
				loadProfileText.setText(handleWorkspaceFileBrowse());

				setPageComplete(dataOK());

			}
		});







		// Separator




		Label secondSeparator= new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL) ;
		GridData secondSeparatorData = new GridData();
		secondSeparatorData.horizontalAlignment = GridData.FILL;
		secondSeparatorData.horizontalSpan = 2;
		secondSeparator.setLayoutData(secondSeparatorData);




		// Button for the project




		loadProject = new Button(composite, SWT.CHECK);
		loadProject.setText("Import the full project into the repository");
		GridData loadProjectData = new GridData();
		loadProjectData.horizontalAlignment = GridData.BEGINNING;
		loadProjectData.horizontalSpan = 2;
		loadProject.setLayoutData(loadProjectData);


		// Initial state: no radio is selected and modeChanged has not run, so every control is
		// enabled. Completeness depends only on the prefilled profile text being non-empty.
		setPageComplete(dataOK());

		setControl(composite);

	}


	/**
	 * Adds each stored metamodel name to both combos in getAll order and records its id. With no
	 * stored metamodels both combos stay empty, so composite mode can never complete. A repeated
	 * name appears twice in each combo, but the map keeps only the id of the last one.
	 */
	private void fillMetamodelsCombos(){

		List<Metamodel> metamodels = Metamodel.getAll();

		for(int i=0; i < metamodels.size(); i++){
			leftMetamodelCombo.add(metamodels.get(i).getName());
			rightMetamodelCombo.add(metamodels.get(i).getName());
			metamodelsMap.put(metamodels.get(i).getName(), metamodels.get(i).getId());
		}

	}


	/**
	 * Opens a selection dialog rooted at the workspace and returns the workspace-relative full
	 * path of the first chosen resource, such as "/proj/m.ecore". That form is what the wizard
	 * appends to the workspace location and turns into a platform resource URI.
	 */
	private String handleWorkspaceFileBrowse() { 

		String result = "";

		ResourceSelectionDialog resourceSelectionDialog = new ResourceSelectionDialog(getShell(), ResourcesPlugin.getWorkspace().getRoot(), "Browse"); 
		resourceSelectionDialog.open();
		// A cancelled dialog, or one with no selection, leaves result as "".
		if(resourceSelectionDialog.getReturnCode() == Dialog.OK) {
			Object[] currResult = resourceSelectionDialog.getResult();
			if (currResult != null && currResult.length > 0) {
				result = ((IFile)currResult[0]).getFullPath().toString();
			}
		}
		return result;
	}

	
	/**
	 * Enables the Ecore section exactly when its radio is selected and the profile section
	 * otherwise. After the first radio click, the two sections are never enabled together.
	 */
	private void modeChanged() {
		enableEcore(loadEcore.getSelection());
		enableProfile(!loadEcore.getSelection());

		setPageComplete(dataOK());

	}

	
	private void enableProfile(boolean enabled) {
		profileMeta.setEnabled(enabled);
		browseProfile.setEnabled(enabled);
		loadProfileText.setEnabled(enabled);
	}


	/**
	 * Also restores the parent combos to match the current type, since toggling the Ecore section
	 * would otherwise leave them stale; they are disabled with the section.
	 */
	private void enableEcore(boolean enabled) {
		ecoreMeta.setEnabled(enabled);
		browseEcore.setEnabled(enabled);
		loadEcoreText.setEnabled(enabled);
		metamodelTypeCombo.setEnabled(enabled);
		metamodelTypeLabel.setEnabled(enabled);

		if(enabled && metamodelTypeSelected.equals("composite"))
			enableComposedEcore(true);
		else
			enableComposedEcore(false);

	}


	private void enableComposedEcore(boolean enabled) {
		leftMetamodelCombo.setEnabled(enabled);
		rightMetamodelCombo.setEnabled(enabled);
		leftParentLabel.setEnabled(enabled);
		rightParentLabel.setEnabled(enabled);
	}


	/**
	 * Ecore mode needs a non-empty path and, for composite, a selection in both parent combos. Any
	 * other state, including no radio selected, needs only a non-empty profile path. Example:
	 * Ecore, composite, left chosen, right unchosen gives false. Only emptiness is checked; the
	 * path itself is not opened.
	 */
	private boolean dataOK() {

		boolean result = true;

		if(loadEcore.getSelection()) {

			result = result && !loadEcoreText.getText().isEmpty();

			if(metamodelTypeSelected.equals("composite")) {
				// getSelectionIndex returns -1 while the combo has no selection, including when it
				// has no items.
				result = result && leftMetamodelCombo.getSelectionIndex() != -1;
				result = result && rightMetamodelCombo.getSelectionIndex() != -1;


			}
		}
		else
			result = result && !loadProfileText.getText().isEmpty();

		return result;
	}


	public Button getLoadProject() {
		return loadProject;
	}


	/**
	 * Setters for widgets only replace the stored reference. The widget built by createControl
	 * stays on the page with its listeners.
	 */
	public void setLoadProject(Button loadProject) {
		this.loadProject = loadProject;
	}


	public Button getLoadEcore() {
		return loadEcore;
	}


	public void setLoadEcore(Button loadEcore) {
		this.loadEcore = loadEcore;
	}


	public Composite getCompositeEcore() {
		return compositeEcore;
	}


	public void setCompositeEcore(Composite compositeEcore) {
		this.compositeEcore = compositeEcore;
	}


	public Label getEcoreMeta() {
		return ecoreMeta;
	}


	public void setEcoreMeta(Label ecoreMeta) {
		this.ecoreMeta = ecoreMeta;
	}


	public Button getBrowseEcore() {
		return browseEcore;
	}


	public void setBrowseEcore(Button browseEcore) {
		this.browseEcore = browseEcore;
	}


	public Text getLoadEcoreText() {
		return loadEcoreText;
	}


	public void setLoadEcoreText(Text loadEcoreText) {
		this.loadEcoreText = loadEcoreText;
	}


	/**
	 * The wizard reads this radio's selection to decide whether to convert a profile before
	 * storing.
	 */
	public Button getLoadProfile() {
		return loadProfile;
	}


	public void setLoadProfile(Button loadProfile) {
		this.loadProfile = loadProfile;
	}


	public Composite getCompositeProfile() {
		return compositeProfile;
	}


	public void setCompositeProfile(Composite compositeProfile) {
		this.compositeProfile = compositeProfile;
	}


	public Label getProfileMeta() {
		return profileMeta;
	}


	public void setProfileMeta(Label profileMeta) {
		this.profileMeta = profileMeta;
	}


	public Button getBrowseProfile() {
		return browseProfile;
	}


	public void setBrowseProfile(Button browseProfile) {
		this.browseProfile = browseProfile;
	}


	/**
	 * Holds the workspace-relative profile path that the wizard appends to the workspace location
	 * and also opens as a platform resource.
	 */
	public Text getLoadProfileText() {
		return loadProfileText;
	}


	public void setLoadProfileText(Text loadProfileText) {
		this.loadProfileText = loadProfileText;
	}


	public Combo getMetamodelTypeCombo() {
		return metamodelTypeCombo;
	}


	public void setMetamodelTypeCombo(Combo metamodelTypeCombo) {
		this.metamodelTypeCombo = metamodelTypeCombo;
	}


	/**
	 * Returns "" rather than "basic" until the user changes the type combo. The wizard compares it
	 * with "composite".
	 */
	public String getMetamodelTypeSelected() {
		return metamodelTypeSelected;
	}


	/**
	 * Changes the value read by dataOK and the wizard without touching the combo or recomputing
	 * completeness.
	 */
	public void setMetamodelTypeSelected(String metamodelTypeSelected) {
		this.metamodelTypeSelected = metamodelTypeSelected;
	}


	public Composite getCompositeMetamodelType() {
		return compositeMetamodelType;
	}


	public void setCompositeMetamodelType(Composite compositeMetamodelType) {
		this.compositeMetamodelType = compositeMetamodelType;
	}


	public Label getMetamodelTypeLabel() {
		return metamodelTypeLabel;
	}


	public void setMetamodelTypeLabel(Label metamodelTypeLabel) {
		this.metamodelTypeLabel = metamodelTypeLabel;
	}


	public Composite getCompositeMetamodelParents() {
		return compositeMetamodelParents;
	}


	public void setCompositeMetamodelParents(Composite compositeMetamodelParents) {
		this.compositeMetamodelParents = compositeMetamodelParents;
	}


	public Combo getLeftMetamodelCombo() {
		return leftMetamodelCombo;
	}


	public void setLeftMetamodelCombo(Combo leftMetamodelCombo) {
		this.leftMetamodelCombo = leftMetamodelCombo;
	}


	public Label getLeftParentLabel() {
		return leftParentLabel;
	}


	public void setLeftParentLabel(Label leftParentLabel) {
		this.leftParentLabel = leftParentLabel;
	}


	/**
	 * Returns "" until a left parent is picked, even though the combo may list names.
	 */
	public String getLeftMetamodelSelected() {
		return leftMetamodelSelected;
	}


	public void setLeftMetamodelSelected(String leftMetamodelSelected) {
		this.leftMetamodelSelected = leftMetamodelSelected;
	}


	public Combo getRightMetamodelCombo() {
		return rightMetamodelCombo;
	}


	public void setRightMetamodelCombo(Combo rightMetamodelCombo) {
		this.rightMetamodelCombo = rightMetamodelCombo;
	}


	public String getRightMetamodelSelected() {
		return rightMetamodelSelected;
	}


	public void setRightMetamodelSelected(String rightMetamodelSelected) {
		this.rightMetamodelSelected = rightMetamodelSelected;
	}


	public Label getRightParentLabel() {
		return rightParentLabel;
	}


	public void setRightParentLabel(Label rightParentLabel) {
		this.rightParentLabel = rightParentLabel;
	}


	public String getArtifactUri() {
		return artifactUri;
	}


	public void setArtifactUri(String artifactUri) {
		this.artifactUri = artifactUri;
	}


	/**
	 * Returns the field itself, which the wizard uses to look up parent ids.
	 */
	public HashMap<String, String> getMetamodelsMap() {
		return metamodelsMap;
	}


	/**
	 * Replacing the map leaves the combos' items unchanged.
	 */
	public void setMetamodelsMap(HashMap<String, String> metamodelsMap) {
		this.metamodelsMap = metamodelsMap;
	}



}
