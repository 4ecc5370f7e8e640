package com.fenterio.commerce.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An Error Code for use with the ECC.
 *
 */
public abstract class ECCError
{
	/** Translator for translating Error objects */
	private static ECCErrorTranslator translator = null;
	/** List of Errors that are nested within this message */
	private List<ECCError> nestedErrors = new ArrayList<ECCError>();

	/**
	 * Sets the static translator for all errors.
	 * @param translator the translation implementation.
	 */
	public static void setTranslator(ECCErrorTranslator translator)
	{
		// The translator is static, so one setting applies to every error. Setting null turns
		// translation off.
		ECCError.translator = translator;
	}

	/** The display code for the Error */
	public abstract String getDisplayCode();

	/**
	 * The message that can be presented to a user. Returns null by default; subclasses may
	 * provide a message.
	 */
	public String getErrorMessage() {return null;}

	/**
	 * Gets the display code with the nested errors.
	 * @return the full display code.
	 */
	public String getFullDisplayCode()
	{
		// Each nested error adds its own full code after a dot, recursively. For example, "A"
		// nesting "B" (which nests "C") and then "D" gives "A.B.C.D".
		StringBuilder builder = new StringBuilder();
		builder.append(getDisplayCode());
		for (ECCError error : this.nestedErrors)
		{
			builder.append(".").append(error.getFullDisplayCode());
		}
		return builder.toString();
	}

	/**
	 * Gets a localized description of the error.
	 * @return a description of the error.
	 */
	public String getLocalizedDescription()
	{
		// Returns null while no translator has been set.
		String description = null;
		if (translator != null)
		{
			description = translator.translateError(this);
		}
		return description;
	}

	/**
	 * Gets a description with a table prefix and the localized description.
	 * @param tablePrefix String to be used before the translated description.
	 * @return the formatter description.
	 */
	public String getDescription(String tablePrefix)
	{
		// A null description is formatted as the text "null".
		String theOutput = String.format("%s ECCError??? %s", tablePrefix, this.getLocalizedDescription());
		return theOutput;
	}

	/**
	 * Gets a string representation of the object used for debugging.
	 * @return a debug description of the object.
	 */
	public abstract String getDebugDescription();

	/**
	 * Gets a List of ECCError objects nested in this Error.
	 * @return List of the nested errors.
	 */
	public List<ECCError> getNestedErrors()
	{
		// Returns the live list, so changes made by the caller change this error.
		return this.nestedErrors;
	}

	/**
	 * Append an ECCError to the list of nested errors.
	 * @param theNestedError the nested error to add to the current error.
	 */
	public void addNestedError(ECCError theNestedError)
	{
		this.nestedErrors.add(theNestedError);
	}

	/**
	 * Append a List of ECCError objects to the list of nested errors.
	 * @param theNestedErrors List of nested errors to include in response object.
	 */
	public void addNestedErrors(List<ECCError> theNestedErrors)
	{
		// A null list is ignored.
		if (theNestedErrors != null)
		{
			this.nestedErrors.addAll(theNestedErrors);
		}
	}

	/**
	 * Indicates whether the ECCError is within the list.
	 * @param theError the ECCError to check.
	 * @return true when the ECCError is in the list, or it exist within nested errors.
	 */
	public boolean contains(ECCError theError)
	{
		boolean didContain = false;

		// When the classes match, only the display codes decide and nested errors are not
		// searched. theError must not be null.
		if (theError.getClass().equals(this.getClass()))
		{
			didContain = theError.getDisplayCode().equals(this.getDisplayCode());
		}
		else
		{
			for (ECCError e : this.nestedErrors)
			{
				if (e.contains(theError))
				{
					didContain = true;
					break;
				}
			}
		}


		return didContain;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (obj == this)
		{
			return true;
		}
		if ( !(obj instanceof ECCError) || !obj.getClass().equals(this.getClass()))
		{
			return false;
		}

		return Objects.equals(this.getDisplayCode(), ((ECCError) obj).getDisplayCode());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(this.getClass(), this.getDisplayCode());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		// Delegates to the subclass's debug description.
		return this.getDebugDescription();
	}

}
