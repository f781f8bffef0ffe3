package it.ellavo.dually.transformation;

/**
 * A transformation that a button of the weaving panel runs.
 */
public class TransformationConfig {

	/** Shown as the title of the message that reports the result. */
	public String description;

	/** The transformation module that the ATL engine runs. */
	public String module;

	/** Appended to the weaving model's name to name the output file. */
	public String output;

	public TransformationConfig(String description, String module, String output) {
		this.description = description;
		this.module = module;
		this.output = output;
	}
}
