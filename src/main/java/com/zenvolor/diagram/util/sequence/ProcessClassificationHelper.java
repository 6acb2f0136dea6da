package com.zenvolor.diagram.util.sequence;

import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared checks that decide which process context a shape or flow belongs to. They are used to
 * keep flows within one (sub)process.
 */
public class ProcessClassificationHelper {
   //Nodes- and EdgeTypes
   
   /* The BPMN-Diagram could have different kind of sequence-edges, we store them here */
   public String flowType = "";
   
   
   /* Checks if both nodes are in the same (sub)-process by prior checked/extracted process-elements.
    * NullPointer-Exceptions are thrown if either node or process parameter are null */
   public boolean hasSameProcessContext(Shape node, Shape processOrSubProcess) {
      // A shape without a parent always counts as being in whatever process is passed, since its
      // context is that process's own id.
      return processOrSubProcess.getResourceId().equals(getProcessContext(node, processOrSubProcess));
   }
   
   /* Provides the process or sub-process the specified "shape" lies in, alternatively process-Shape */
   public String getProcessContext(Shape shape, Shape process ) {
      // The climb stops at the first ancestor that has no parent, so a nested shape yields its
      // top-most ancestor's id. Only a shape without a parent yields process's id. A subclass
      // overriding isOwnProcessContext can stop the climb earlier.
      Shape parent = shape.getParent();   
      
      if (parent == null) { //Actually means: No process/subprocess found, thus its the top-most one.
         return process.getResourceId();
      }
      
      if (isOwnProcessContext(parent)) {
         return parent.getResourceId();
      }
      
      return getProcessContext(parent, process);
   }
   
   /* Get a list of all incomings <code>shape</code> has that are of a given <code>type</code>
    * and located in the same sub-process */
   public List<Shape> getIncomingShapesOfTypeInSameContext(Shape shape, String type, Shape process) {
      List<Shape> result = new ArrayList<Shape>();
      for (Shape incoming : shape.getIncomingsReadOnly()) {
         if (incoming.getStencilId().equals(type)
               && hasSourceInSameContext(incoming, process)) {
            result.add(incoming);
         }
      }
      
      return result;
   }
   
   /* Currently used to check if edges belong to the same process or not. */
   public boolean hasSourceInSameContext(Shape edge, Shape process) {
      // An edge with no incomings gives false. One source in the context is enough for true.
      for (Shape source : edge.getIncomingsReadOnly()) {
         if (hasSameProcessContext(source, process)) {
            return true;
         }
      }
      return false;
   }
   
   /* Get a list of all outgoings <code>shape</code> has that are of a given <code>type</code>
    * and located in the same sub-process */
   public List<Shape> getOutgoingShapesOfTypeInSameContext(Shape shape, String type, Shape process) {
      List<Shape> result = new ArrayList<Shape>();
      for (Shape outgoing : shape.getOutgoingsReadOnly()) {
         if (outgoing.getStencilId().equals(type)
               && hasTargetInSameContext(outgoing, process)) {
            result.add(outgoing);
         }
      }
      
      return result;
   }
   
   /* Currently used to check if edges belong to the same process or not. */
   public boolean hasTargetInSameContext(Shape edge, Shape process) {
      // The shape must be an Edge, or the cast throws ClassCastException. A missing target gives
      // false.
      Shape target = ((Edge) edge).getTarget();
      if (target != null && hasSameProcessContext(target, process)) { 
         return true;
      }
      return false;
   }
   
   /* Checks if <code>shape</code> is a top-most element, i.e. has no parent. */
   public boolean isOwnProcessContext(Shape shape) {
      return shape.getParent() == null;
   }
   
   /** Hook for subclasses; returns false by default. */
   public boolean isNonPartializingContext(Shape shape) {
      return false;
   }
}
