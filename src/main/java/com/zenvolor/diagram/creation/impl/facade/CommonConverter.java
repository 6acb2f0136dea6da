package com.zenvolor.diagram.creation.impl.facade;

/**
 * This class is a converter which simply returns the input object unchanged.
 *
 *
 * @param <InAndOut>
 *            The type of the object to pass.
 */
public class CommonConverter<InAndOut> implements FluentConverter<InAndOut, InAndOut> {

	@Override
	public InAndOut convert(final InAndOut input) {
		// Returns the same instance uncopied, and null stays null.
		return input;
	}

}
