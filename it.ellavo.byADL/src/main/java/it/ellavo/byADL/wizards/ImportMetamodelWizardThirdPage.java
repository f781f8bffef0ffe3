/*
 * Builds the last wizard page, where the user either loads an existing DUALLy weaving model from
 * the workspace or chooses to create a new one. createControl places two radio buttons with a row
 * between them holding a label, a path text and a Browse button. Both radios call modeChanged,
 * which enables that row only for the load option and recomputes completion through dataOK. Edits
 * to the path text and the Browse button also go through dataOK, so completion is rechecked on
 * every change. The page starts incomplete and stays so until a radio is clicked or the path
 * changes.
 */
package it.ellavo.byADL.wizards;

import it.ellavo.byADL.plugin.WeaverByADLExtensionPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ResourceSelectionDialog;

/**
 * Third and last page of the Import wizard for metamodel artifacts.
 *
 */
public class ImportMetamodelWizardThirdPage extends WizardPage {

	/**
	 * When this radio is selected, dataOK requires a non-empty path.
	 */
	private Button fromDually;

	private Label fromDuallyLabel;

	/**
	 * Three-column row for the label, path text and Browse button, spanning both outer columns.
	 */
	private Composite compositeFromDually;

	private Button browseAmw;

	private Text fromDuallyText;

	private Text weavingContainer;

	/**
	 * Choosing this radio deselects fromDually, so dataOK accepts the page without any path.
	 */
	private Button createNew;

	/**
	 * Constructor.
	 *
	 * @param pageName Name of the wizard page
	 * @param artifactUri URI of the artifact (not used by this page)
	 */
	protected ImportMetamodelWizardThirdPage(String pageName, String artifactUri) {
		super(pageName);
		setTitle("Import Metamodel (3/3)");
		setDescription("Provide semantics to the metamodel");
		setPageComplete(false);
		setImageDescriptor(WeaverByADLExtensionPlugin.getDefault().getImageDescriptor("icons/metamodelImage.png")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		// Two columns let the radios and the separator, which each span 2, take the full width.
		layout.numColumns = 2;
		layout.verticalSpacing = 12;

		GridData compositeData = new GridData();
		compositeData.verticalAlignment = GridData.FILL;
		compositeData.grabExcessVerticalSpace = true;
		compositeData.horizontalAlignment = GridData.FILL;

		composite.setLayoutData(compositeData);
		setControl(composite);

		// Neither radio button starts selected, and the DUALLy row starts enabled. It is enabled
		// or disabled only after the first radio click, through modeChanged().
		fromDually = new Button(composite, SWT.RADIO);
		fromDually.setText("Load an already existing DUALLy weaving model");

		GridData fromDuallyData = new GridData();
		fromDuallyData.horizontalAlignment = GridData.BEGINNING;
		fromDuallyData.horizontalSpan = 2;
		fromDually.setLayoutData(fromDuallyData);

		// Both radio buttons run modeChanged(), so switching mode updates the DUALLy row and page
		// completion together.
		fromDually.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modeChanged();
			}
		});

		compositeFromDually = new Composite(composite, SWT.NONE);
		GridLayout compositeFromDuallyLayout = new GridLayout();
		compositeFromDually.setLayout(compositeFromDuallyLayout);
		compositeFromDuallyLayout.numColumns = 3;
		compositeFromDuallyLayout.verticalSpacing = 6;

		GridData compositeFromDuallyData = new GridData();
		compositeFromDuallyData.verticalAlignment = GridData.FILL;
		compositeFromDuallyData.grabExcessVerticalSpace = true;
		compositeFromDuallyData.horizontalAlignment = GridData.FILL;
		compositeFromDuallyData.horizontalSpan = 2;
		compositeFromDually.setLayoutData(compositeFromDuallyData);

		fromDuallyLabel = new Label(compositeFromDually, SWT.NONE);
		fromDuallyLabel.setText("Dually Weaving model");

		fromDuallyText = new Text(compositeFromDually, SWT.BORDER | SWT.SINGLE);
		fromDuallyText.setText("");
		// The listener fires on every edit, including the setText done after Browse. With loading
		// selected, clearing the text therefore makes the page incomplete at once.
		fromDuallyText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(dataOK());
			}
		});

		GridData fromDuallyTextData = new GridData(GridData.FILL_HORIZONTAL);
		fromDuallyText.setLayoutData(fromDuallyTextData);

		this.browseAmw = new Button(compositeFromDually, SWT.PUSH);
		GridData browseData = new GridData();
		browseData.horizontalAlignment = GridData.CENTER;
		browseAmw.setLayoutData(browseData);
		browseAmw.setText("Browse");
		browseAmw.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled dialog returns an empty string, which replaces any path already
				// typed. With loading selected, that makes the page incomplete.
				fromDuallyText.setText(handleWorkspaceFileBrowse());
				setPageComplete(dataOK());
			}
		});

		createNew = new Button(composite, SWT.RADIO);
		createNew.setText("Create a new ad-hoc weaving model for the semantics");

		GridData createNewData = new GridData();
		createNewData.horizontalAlignment = GridData.BEGINNING;
		createNewData.horizontalSpan = 2;
		createNew.setLayoutData(createNewData);

		createNew.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modeChanged();
			}
		});

		Label labelLine = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData separatorData = new GridData();
		separatorData.horizontalAlignment = SWT.FILL;
		separatorData.horizontalSpan = 2;
		labelLine.setLayoutData(separatorData);
	}

	private boolean dataOK() {
		// Starting at true means the create-new mode, or no mode at all, needs no path. For
		// example, createNew selected gives true, while fromDually selected with empty text gives
		// false.
		boolean result = true;

		if (fromDually.getSelection()) {
			result = !fromDuallyText.getText().isEmpty();
		}
		// The page creates no weaving container field, so the container counts only once there is one.
		result = result && (weavingContainer == null || !weavingContainer.getText().isEmpty());

		return result;
	}

	private String handleWorkspaceFileBrowse() {

		String result = "";
		// The dialog is rooted at the workspace root, so resources from any project can be picked.
		ResourceSelectionDialog resourceSelectionDialog = new ResourceSelectionDialog(getShell(), ResourcesPlugin.getWorkspace().getRoot(), "Browse");
		resourceSelectionDialog.open();

		if (resourceSelectionDialog.getReturnCode() == Window.OK) {
			Object[] selectedResources = resourceSelectionDialog.getResult();
			if (selectedResources != null && selectedResources.length > 0) {
				// Only the first selected resource is used, and its workspace full path becomes
				// the text.
				result = ((IFile) selectedResources[0]).getFullPath().toString();
			}
		}
		return result;
	}

	/**
	 * Keeps the path text. It only enables or disables the DUALLy row to match the mode and
	 * recomputes completion.
	 */
	private void modeChanged() {
		// Reading the load radio rather than the event source lets one method serve both radios,
		// since selecting create-new leaves fromDually unselected and so disables the row.
		enableFromDually(this.fromDually.getSelection());
		setPageComplete(dataOK());
	}

	/**
	 * The three widgets are switched together, while the row composite itself stays enabled.
	 */
	private void enableFromDually(boolean enabled) {
		fromDuallyText.setEnabled(enabled);
		browseAmw.setEnabled(enabled);
		fromDuallyLabel.setEnabled(enabled);
	}

}
