package com.zenvolor.diagram.creation.impl.facade;

import com.zenvolor.diagram.creation.DetailedEdgeCreator;

/**
 * This is a facade class for a detailed edge creator. This class is necessary
 * to enforce a *connect* to the node after all is done, so the program flow
 * continues with the parent object.
 *
 *
 * @param <ReturnType>
 *            The type of the object which is returned after connecting.
 */
public class DetailedEdgeCreatorFacade<ReturnType> implements DetailedEdgeCreator<ReturnType> {

	private ReturnType returnObject;

	/**
	 * Held as a wildcard, so the inner creator's own return values are never passed on. Callers
	 * only ever get this facade or returnObject.
	 */
	private DetailedEdgeCreator<?> innerCreator;

	public DetailedEdgeCreatorFacade(final ReturnType p_returnObject, final DetailedEdgeCreator<?> p_innerCreator) {
		returnObject = p_returnObject;
		innerCreator = p_innerCreator;
	}

	@Override
	public DetailedEdgeCreator<ReturnType> withLabel(final String p_label) {
		innerCreator.withLabel(p_label);
		return this;
	}

	@Override
	public DetailedEdgeCreator<ReturnType> mark(final String p_marker) {
		innerCreator.mark(p_marker);
		return this;
	}

	/**
	 * Connects the wrapped creator object and provides return value of this
	 * facade class.
	 */
	@Override
	public ReturnType connect() {
		// The inner edge is connected first. Then the object given to the constructor is returned,
		// and the chain resumes there and not at the inner creator's parent.
		innerCreator.connect();
		return returnObject;
	}
}
