/*
 * Lets Jackson write a Diagram as one JSON string value that holds the model's JSON text from
 * JSONBuilder, the form DiagramJsonDeserializer reads back.
 */
package com.zenvolor.diagram.util.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.JSONBuilder;

import java.io.IOException;

import org.json.JSONException;

public class DiagramJsonSerializer extends StdSerializer<Diagram> {

	protected DiagramJsonSerializer() {
		super(Diagram.class);
	}

	@Override
	public void serialize(Diagram diagram, JsonGenerator jsonGenerator,
			SerializerProvider serializerProvider) throws IOException,
			JsonProcessingException {
		try {
			jsonGenerator.writeString(JSONBuilder.parseModeltoString(diagram));
		} catch (JSONException e) {
			// JSONException is rethrown unchecked, so a model that cannot be turned into JSON
			// aborts the whole serialization.
			throw new RuntimeException("could not write diagram as String");
		}
	}

}
