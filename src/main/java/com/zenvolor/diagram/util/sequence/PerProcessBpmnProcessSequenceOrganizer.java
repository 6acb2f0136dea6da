package com.zenvolor.diagram.util.sequence;

import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Splits the sequence from BpmnProcessSequenceOrganizer into one list per (sub)process, keeps only
 * gateways and activities, and derives "#.#" labels and gateway texts from those lists.
 */
public class PerProcessBpmnProcessSequenceOrganizer {
   /* Temporarily store the number of nodes as strings (#.#) for look-up.
    * So these have to regenerated for every classification-run!
    *  Filled by classify() */
   private Map<Shape,String> lookupTable = null;
   /* Temporarily store XOR/Event-Based-Gateway statements for look-up.
    * So these have to regenerated for every classification-run!
    * Filled by classify() */ 
   private Map<Shape,String> xorTexts = null;
   /* List of all end-lists. One per (sub)process. 
    * Filled by classify() */
   private List<List<Shape>> endEventLists = null;
   /* Stores one list per (sub)process of the start events included in that.
    * Filled by classify() */
   private List<List<Shape>> startEventLists = null;
   
   private BpmnProcessSequenceOrganizer pso;
   ShapeToPartialProcessClassifier stppc;
   BpmnProcessClassificationHelper bpch;
   
   private Shape process; 
   
   private final String startEventPrefix = "start";
   private final String endEventPrefix = "end";
   private final String eventString = ".+event";
   /**
    * String.matches must cover the whole id, so each alternative is an exact lowercased stencil
    * id: "usertask" does not match "task". eventString needs at least one character before the
    * trailing "event".
    */
   private final String gatewayFilterString = "exclusive_databased_gateway|eventbasedgateway";
   private final String activityFilterString = "task|collapsedsubprocess|subprocess";
   private final String tableFilterString = gatewayFilterString + "|" + activityFilterString;

   private List<List<Shape>> sequentializedNodesPerProcess;
   
   public PerProcessBpmnProcessSequenceOrganizer(Diagram process) {
      super();
      this.process = process;
      
      this.bpch = new BpmnProcessClassificationHelper();
      this.stppc = new ShapeToPartialProcessClassifier(this.bpch);
      // pso receives the value flowType holds now. Later changes to bpch.flowType do not reach
      // pso, while prepareXorLookup reads the field on each call.
      this.pso = new BpmnProcessSequenceOrganizer(process, bpch.flowType, false);
   }

   public IllegalStateException createException(String message) {
      return new IllegalStateException(message);
   }
   
   /**
    * Returns null for shapes whose stencil id is not a kept gateway or activity id, and for shapes
    * not in the process.
    */
   public String getStringifiedNumberForShapeInTable(Shape s) {
      if (lookupTable != null) {
         return lookupTable.get(s);
      } else {
         throw createException("ShapeToPartialProcessClassifier#getNumberInTableForShape() must be called after"
                             + "ShapeToPartialProcessClassifier#classify()");
      }
   }
   
   public String getStringifiedXorStatementForShapeInTable(Shape s) {
      if (xorTexts != null) {
         return xorTexts.get(s);
      } else {
         throw createException("ShapeToPartialProcessClassifier#getStringifiedXorStatementForShapeInTable() must be"
                             + " called afterShapeToPartialProcessClassifier#classify()");      
      }
   }
   
   public List<List<Shape>> getStartEventListsPerProcess() {
      if (startEventLists != null) {
         return startEventLists;
      } else {
         throw createException("ShapeToPartialProcessClassifier#getStartEventListsPerProcess() must be called after"
                             + "ShapeToPartialProcessClassifier#classify()");
      }
   }
   
   public List<List<Shape>> getEndEventListsPerProcess() {
      if (endEventLists != null) {
         return endEventLists;
      } else {
         throw createException("ShapeToPartialProcessClassifier#getEndEventListsPerProcess() must be called after"
               + "ShapeToPartialProcessClassifier#classify()");
      }
   }
   
   public List<List<Shape>> getSequentializedNodesPerProcess() {
      if (sequentializedNodesPerProcess != null) {
         return sequentializedNodesPerProcess;
      } else {
         throw createException("ShapeToPartialProcessClassifier#getSequentializedNodesPerProcess() must be called after"
               + "ShapeToPartialProcessClassifier#classify()");
      }
   }
   
   
   /**
    * Rebuilds every lookup from scratch, so it must be rerun after the diagram changes. The
    * getters throw IllegalStateException until it has run once.
    */
   public void classify() {
      List<List<Shape>> resultList = new ArrayList<List<Shape>>();
      lookupTable = new HashMap<Shape,String>();
      xorTexts = new HashMap<Shape,String>();
      startEventLists = new ArrayList<List<Shape>>();
      endEventLists = new ArrayList<List<Shape>>();
      
      Shape processShape = this.process;
      
      // Indices in this mapping must start at 0, and one list is made per index up to the largest.
      // A largest index of 2 yields three lists. An empty mapping makes Collections.max throw
      // NoSuchElementException.
      Map<Shape, Integer> map = stppc.generateShapeMapping(processShape);
      //Get entire ordered Nodes-list
      List<Node> sequentializedNodes = pso.getSequentializedNodes();
      
      //Initialize sub-process lists
      for (int listIndex = Collections.max(map.values()); listIndex >= 0; --listIndex ) {
         resultList.add(new ArrayList<Shape>());
      }
      
      //Start writing Nodes into their sub-process lists.
      //Restricted to Nodes, as edges do not need to be "added" the right way
      //and might span different processes 
      for (Shape s : sequentializedNodes) {
         
         Integer position = map.get(s);
         
         if (position != null) {
            //Put in correct spot/list.
            resultList.get(position).add(s);
            //Remove from map to have less Shapes to check upon edge-classifying.
            map.remove(s);
         } else {
            throw createException("PerProcessBpmnProcessSequenceOrganizer#doProcessing found a Shape that is"
                  + " part of the sequentialized nodes, but not the pre-ordered ones!");
         }
      }
      
      /* Map.entrySet() is Map.EntrySet<T1,T2>, thus no numbered
       * element can be enumerated from it directly ... */
      if (!map.entrySet().isEmpty()) {
         //Get the pre-programmed edge-comparator: We want a deep sequence-structure!
         Comparator<Shape> comparator = pso.edgeComparator;
         
         //Get all edges ...
         List<Shape> remainings = new ArrayList<Shape>(map.keySet());
         // Only non-Node shapes remain after this. Nodes in the mapping that the sequence did not
         // contain are dropped here without error.
         for (Iterator<Shape> it = remainings.iterator(); it.hasNext(); ) {
            Shape remaining = it.next();
            if (remaining instanceof Node) {
               it.remove();
            }
         }
         //.. Sort them after pre-given sequence
         Collections.sort(remainings, comparator);
         
         //Place them into list-spots they belong to 
         for (Shape r : remainings) {
            if (map.get(r) != null) {
               resultList.get(map.get(r)).add(r);
            } else {
               throw createException("PerProcessBpmnProcessSequenceOrganizer#doProcessing found a Shape that"
                     + " is not among the pre-ordered ones!");
            }
         }
      }
      
      //Do some filtering to remove all non-table-relevant elements and prepare the lookups
      this.filterSequentializedNodesAndPrepareLookup(resultList);
      //store result
      this.sequentializedNodesPerProcess = resultList;
   }

   private void filterSequentializedNodesAndPrepareLookup(List<List<Shape>> lists) {
      List<Shape> xors = new ArrayList<Shape>();
      ListIterator<List<Shape>> outerIterator = lists.listIterator();
      
      while (outerIterator.hasNext()) {
         // List numbers come from the iterator after emptied lists were removed, so the first part
         // of a label counts surviving lists only. If list 0 empties, the third kept shape of the
         // next list gets "1.3".
         int listIndex = outerIterator.nextIndex();
         List<Shape> list = outerIterator.next();
         
         ArrayList<Shape> tempStartEvents = new ArrayList<Shape>();
         ArrayList<Shape> tempEndEvents = new ArrayList<Shape>();
         
         ListIterator<Shape> innerIterator = list.listIterator();
         while (innerIterator.hasNext()) {
            int shapeIndex = innerIterator.nextIndex();
            Shape shape = innerIterator.next();
            
            String lowerCaseStencilId = shape.getStencilId().toLowerCase(); // because some stencil-ids are given capitalized
            /* Filter out, what is not needed anymore.
             * Only gateways and activities are kept for the table. */
            if (!lowerCaseStencilId.matches(tableFilterString)) {
               //check if these are event nodes we want to store.
               if (lowerCaseStencilId.matches(eventString)) {
                  // Events that start with neither prefix are removed without being recorded.
                  if (lowerCaseStencilId.startsWith(startEventPrefix)) {
                     tempStartEvents.add(shape);
                  } else if (lowerCaseStencilId.startsWith(endEventPrefix)) {
                     tempEndEvents.add(shape);
                  }
               }
               //When we find event nodes, they also should be removed here!
               innerIterator.remove();
            
            } else { //Keep and also prepare table-lookup!
               
               if (lowerCaseStencilId.matches(gatewayFilterString)) {
                  xors.add(shape);
               }
               //Indices are taken after earlier removals, so numbering follows the filtered lists
               lookupTable.put(shape, Integer.toString(listIndex  + 1)
                                             + "." + Integer.toString(shapeIndex  + 1));
            }
         } //closes inner stuff.
         
         /* When no more Nodes are left, this subprocess is empty.
          * And thus, no longer needed and can be removed. */
         if (list.isEmpty()) {
            // Removing the list here keeps startEventLists and endEventLists index-aligned with
            // the surviving lists. Events collected from an emptied list are dropped with it.
            outerIterator.remove();
         } else {
            //subprocess is non-empty, thus keep its start- and end-nodes.
            this.startEventLists.add(tempStartEvents);
            this.endEventLists.add(tempEndEvents);
         }
         
      } //closes outer stuff.
      
      // This runs only after every list is labelled, so a gateway flow can resolve a target in any
      // list, earlier or later.
      prepareXorLookup(xors);      
   }

   private void prepareXorLookup(List<Shape> xors) {
      /* Every XOR node either:
       * 1) Has only one or no outgoing flow ->
       *     1a), 1b) if it has incomings:
       *      => list the sources of its incoming flows ("von ..."),
       *         no GOTO-label is needed, as this is basically alias for the thing before.
       *     1c) if didn't got anything, simply return empty string.
       * 2) Has several outgoing flows (-> display real XOR)
       *    => one entry per flow: condition name (or "sonst" / unknown condition) => GOTO-label
       *    => default flow is appended last
       *  */
      for (Shape xor: xors) {
         if (xor.getOutgoingsReadOnly().size() < 2) { //Case 1a), 1b), 1c)
            StringBuilder builder = new StringBuilder();
            if (xor.getIncomingsReadOnly().size() == 0) { //Case 1c)
               //Append nothing at all
            } else { //case 1a), 1b)
               for (Shape incoming : xor.getIncomingsReadOnly()) {
                  if (incoming.getStencilId().equals(bpch.flowType)) {
                     if (!incoming.getIncomingsReadOnly().isEmpty()) {
                        //TODO i18N?
                        builder.append("\nvon ");
                        // Only the first source of each incoming flow is named. Every qualifying
                        // flow adds its own "\nvon ..." line.
                        Shape source = incoming.getIncomingsReadOnly().get(0);
                        //general name (e.g. for Fork) 
                        if (source.getProperty("name") != null 
                              && !source.getProperty("name").equals("")) {
                           builder.append("\"");
                           builder.append(source.getProperty("name"));
                           builder.append("\"");
                        } else { //Arbitrary node that is not even a fork.
                           builder.append("Unbenannte Quelle");
                        }
                     }
                  }
               }
            }
            //Save out whatever we got as source-info ...
            this.xorTexts.put(xor, builder.toString());
         
         } else { //CASE 2: Real XOR! (followers were cut, if needed)
            StringBuilder builder = new StringBuilder();
            StringBuilder defaultFlowBuilder = new StringBuilder();
            // Outgoing shapes of another stencil id add nothing. A gateway with two outgoings of
            // which only one is a flow therefore yields a single entry.
            for (Shape out: xor.getOutgoingsReadOnly()) {
               if (out.getStencilId().equals(bpch.flowType)) {
                  StringBuilder sb = builder;
                  boolean isDefault  = false;
                  
                  if ((out.getProperty("conditiontype") != null)
                        && (out.getProperty("conditiontype").equalsIgnoreCase("default"))) {
                     sb = defaultFlowBuilder;
                     isDefault = true;
                  }
                  
                  
                  if (out.getProperty("name") != null
                        && !out.getProperty("name").equals("")) {
                     sb.append("\n\"");
                     sb.append(out.getProperty("name"));
                     sb.append("\":");
                  } else {
                     if (isDefault) {
                        sb.append("\nsonst:");
                     } else {
                        sb.append("\nUnbekannte Bedingung:");
                     }
                  }
                  
                  sb.append("\n\tgehe zu ");
                  // A flow shape must be an Edge here, or the cast throws ClassCastException.
                  Shape target = ((Edge) out).getTarget();
                  // Targets filtered out above, such as events, also have no label and get "?".
                  if (target == null || lookupTable.get(target) == null) {
                     //append placeholder, as we don't have a label, as the element we aim at was ...
                     //- removed via MSD-dialogue
                     //- is a gateway we did start on. As edges of an explicitly started gateway
                     //    are never given into the MSD-dialogue :(
                     sb.append("?");
                     
                  } else {
                     //Append the thing we got.
                     sb.append(lookupTable.get(target));
                  }
               }
               
            }
            // Default entries always come last, whatever the flow order, for example
            // "\n\"ja\":\n\tgehe zu 1.3\nsonst:\n\tgehe zu ?".
            builder.append(defaultFlowBuilder.toString());
            xorTexts.put(xor, builder.toString());
         } // end 1/2 case check.
      } // End of case for-loop over all found gateways
   }
}
