/*
 * Reads classpath test resources as UTF-8 text and turns them into the parsed order process
 * diagram and BPMN 2 stencil set that several tests share. orderProcess parses both resources
 * again on every call.
 */
package com.zenvolor.diagram;

import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.DiagramBuilder;
import com.zenvolor.diagram.stencilset.StencilSet;
import com.zenvolor.diagram.stencilset.StencilSetBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Loads the hand-made test data in src/test/resources.
 */
public final class TestData {

	public static final String ORDER_PROCESS = "order-process.json";

	public static final String BPMN2_STENCILSET = "bpmn2-stencilset.json";

	private TestData() {
	}

	public static String read(String resource) {
		// The leading slash makes the resource name absolute, resolved from the classpath root
		// rather than this class's package.
		try (InputStream in = TestData.class.getResourceAsStream("/" + resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// The IOException is wrapped unchecked so that callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	public static StencilSet bpmn2StencilSet() throws Exception {
		return StencilSetBuilder.parseJson(read(BPMN2_STENCILSET));
	}

	/**
	 * The order process with the BPMN 2 stencil set attached.
	 */
	public static Diagram orderProcess() throws Exception {
		Diagram diagram = DiagramBuilder.parseJson(read(ORDER_PROCESS));
		// The parsed diagram does not carry a stencil set until this call attaches one.
		diagram.setStencilset(bpmn2StencilSet());
		return diagram;
	}
}
