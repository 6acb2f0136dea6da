package com.zenvolor.diagram.creation.impl.facade;

import com.zenvolor.diagram.creation.DetailedEdgeCreator;
import com.zenvolor.diagram.creation.FluentNodeCreator;

/**
 * This converter converts an output object of an OneStepEdgeCreator to a
 * DetailedEdgeCreatorFacade.
 *
 *
 * @param <ReturnType>
 *            The type of the object to return.
 */
public class ToDetailedEdgeCreatorFacadeConverter<ReturnType>
implements
FluentConverter<DetailedEdgeCreator<FluentNodeCreator>, DetailedEdgeCreatorFacade<ReturnType>> {

	private ReturnType returnObject;

	/**
	 * Creates a new instance of ToDetailedEdgeCreatorFacadeConverter.
	 */
	public ToDetailedEdgeCreatorFacadeConverter(final ReturnType p_returnObject) {
		returnObject = p_returnObject;
	}

	@Override
	public DetailedEdgeCreatorFacade<ReturnType> convert(final DetailedEdgeCreator<FluentNodeCreator> input) {
		// Each call builds a new facade around the given inner creator. All of them share the
		// returnObject fixed at construction, so connect() on any of them returns to that same
		// object.
		return new DetailedEdgeCreatorFacade<ReturnType>(returnObject, input);
	}

}
