package it.ellavo.byADL.db.ui;

import it.ellavo.byADL.db.Metamodel;
import it.ellavo.byADL.plugin.WeaverByADLExtensionPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the repository browser based on metamodels contained into
 * the repository.
 * 
 */
public class MetamodelsLabelProvider extends LabelProvider {

	/**
	 * Maps a tag value to its icon. Every key holds the same Image instance.
	 */
	private HashMap<String, Image> table;

	public MetamodelsLabelProvider() {
		try {
			// Initialize the hash map
			table = new HashMap<String, Image>(1);
			Image image;

			// Get the image for the standard metamodel
			image = WeaverByADLExtensionPlugin.getDefault()
					.getImageDescriptor("icons/metamodel.png").createImage();

			// Insert the image to the hashmap
			table.put("ADL", image);
			table.put("process", image);
			table.put("customization", image);
			table.put("analysis", image);
			table.put("process", image);
			table.put("domain", image);
			table.put("viewpoint", image);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Disposes images. */
	public void dispose() {
		// values() is a live view, so it is copied before clear(); otherwise the loop would see an
		// empty collection.
		Collection<Image> images = new ArrayList<Image>(table.values());
		table.clear();
		for (Image img : images) {
			img.dispose();
		}
	}

	public String getText(Object obj) {
		String name, tags = "";
		if (obj instanceof Metamodel) {
			Metamodel metamodel = (Metamodel) obj;
			name = metamodel.getName();
			tags = metamodel.getTags().toString();
		} else {
			name = obj.toString();
		}
		// For a non-Metamodel, tags is empty, so the result ends with a single space.
		return name + " " + tags.trim();
	}

	/** Returns the image given the meta-model description. */
	public Image getImage(Object obj) {

		// The image is chosen by the first tag of the metamodel; anything else shows no image.
		if (!(obj instanceof Metamodel) || ((Metamodel) obj).getTags().isEmpty())
			return null;
		String adlTag = ((Metamodel) obj).getTags().get(0).getValue();
		// Only the first tag picks the icon. A tag value with no entry gives null, which shows no
		// image.
		return table.get(adlTag);
	}

}
