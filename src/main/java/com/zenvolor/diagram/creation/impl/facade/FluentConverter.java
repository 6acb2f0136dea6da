package com.zenvolor.diagram.creation.impl.facade;

/**
 * This is a interface for converter objects of the fluant API. These converters
 * allows to adapt the output of the convert() method.
 *
 *
 * @param <Input>
 *            The type of the object given as input to the convert() method.
 * @param <Output>
 *            The type of the result the convert() method produces.
 */
public interface FluentConverter<Input, Output> {

	/**
	 * The only method of this interface. The convert() method consumes an
	 * object of some input type and produces another object, perhaps of another
	 * type to return to the user.
	 *
	 * @param input
	 *            The input object to convert.
	 * @return The converted object.
	 */
	Output convert(Input input);

}
