import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.DiagramBuilder;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.util.sequence.BpmnProcessSequenceOrganizer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads a BPMN 2 diagram in the editor's JSON format, proves that nothing in it was lost, prints
 * its nodes and their process sequence, and writes it back as JSON.
 *
 * Run from the project root (see README.md):
 * java -cp "target/classes:$(cat target/classpath.txt)" examples/DiagramExample.java examples/order-process.json
 */
public class DiagramExample {

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: DiagramExample <diagram.json>");
			System.exit(2);
		}
		String json = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);

		// Throws UninterpretedJSONResidualsException if the parsed diagram lost anything
		Diagram diagram = DiagramBuilder.parseJsonAndExecuteResidualsCheck(json);
		System.out.println("Diagram '" + diagram.getLabel() + "' (" + diagram.getStencilsetNamespace() + ")");

		System.out.println("\nNodes:");
		for (Node node : diagram.getAllNodes()) {
			System.out.println("  " + node.getStencilId() + ": " + node.getLabel());
		}

		System.out.println("\nProcess sequence:");
		BpmnProcessSequenceOrganizer organizer = new BpmnProcessSequenceOrganizer(diagram,
				Bpmn2Stencil.SEQUENCE_FLOW.getId(), true);
		int step = 1;
		for (Node node : organizer.getSequentializedNodes()) {
			System.out.println("  " + step++ + ". " + node.getLabel());
		}

		System.out.println("\nJSON:");
		System.out.println(diagram.getJson().toString(2));
	}
}
