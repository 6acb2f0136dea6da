/*
 * Lets Jackson read a Diagram from a JSON string value whose text is handed to
 * DiagramBuilder.parseJson to build the model.
 */
package com.zenvolor.diagram.util.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.DiagramBuilder;

import java.io.IOException;

import org.json.JSONException;

public class DiagramJsonDeserializer extends StdDeserializer<Diagram> {

	private static final long serialVersionUID = 1L;

	protected DiagramJsonDeserializer() {
		super(Diagram.class);
	}

	@Override
	public Diagram deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		// Only a string token is accepted; a diagram given as a JSON object or any other token is
		// rejected with IllegalArgumentException.
		switch (jp.getCurrentToken()) {
		case VALUE_STRING:
			try {
				return DiagramBuilder.parseJson(jp.getText(), null);
			} catch (JSONException e) {
				// The parser's JSONException is wrapped so callers see only the IOException
				// declared by Jackson.
				throw new IOException(e);
			}
		default:
			throw new IllegalArgumentException("wrong type");
		}
	}

	
}
