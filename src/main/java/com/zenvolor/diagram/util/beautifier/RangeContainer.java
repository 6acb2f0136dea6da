package com.zenvolor.diagram.util.beautifier;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the span between minimum and maximum divided into FREE and TAKEN ranges. Adding a range
 * overwrites what lies beneath it and merges it with touching ranges of the same type.
 */
public class RangeContainer {
	
	// -----------------------------------------------------------------------------------------------------
	// the enumerated values of this classes
	// -----------------------------------------------------------------------------------------------------
	
	public static enum Type {
		FREE,
		TAKEN;
	}

	// -----------------------------------------------------------------------------------------------------
	// the public inner class
	// -----------------------------------------------------------------------------------------------------
	
	public static class Range implements Comparator<Range>, Comparable<Range> {
		
		// -----------------------------------------------------------------------------------------------------
		// public attributes
		// -----------------------------------------------------------------------------------------------------
		
		/** where the range starts and ends */
		public double from = 0,
					  to = 0;
		
		/** the type of the range - either free or taken */
		public Type type;
		
		// -----------------------------------------------------------------------------------------------------
		// constructors
		// -----------------------------------------------------------------------------------------------------
		
		public double size() {
			return this.to - this.from;
		}

		/**
		 * Public constructor
		 * @param from from
		 * @param to to
		 * @param type type
		 */
		public Range(double from, double to, Type type) {
			this.from = from;
			this.to = to;
			this.type = type;
		}
		
		// -----------------------------------------------------------------------------------------------------
		// other methods
		// -----------------------------------------------------------------------------------------------------
		
		/**
		 * Checks whether a point is in between the Ranges bounds (both bounds included).
		 * @param point x coordinate
		 * @return a positive result if the point is in the range
		 */
		public boolean contains(double point) {
			return this.from <= point && point <= this.to;
		}
		
		/**
		 * Checks whether another Range is positioned exactly onto this Range or not. It might lie 
		 * inside the range or exactly onto it, but not lie outside or overlap a border.
		 * @param other rangeContainer
		 * @return a positive result if the other range is positioned within this range
		 */
		public boolean contains(Range other) {
			// Both bounds are inclusive, so a range equal to this one, or sharing one edge with
			// it, counts as contained.
			return this.contains(other.from) && this.contains(other.to);
		}
		
		/**
		 * A convenience method to get the range-distance.
		 * @return the distance of the Ranges
		 */
		public double getDistance() {
			return this.to - this.from;
		}
		
		// -----------------------------------------------------------------------------------------------------
		// methods to implement the Comparator and Comparable interface
		// -----------------------------------------------------------------------------------------------------
		
		// find out, whether the ranges lie after/equal/before another
		@Override
		public int compare(Range o1, Range o2) {
			// Nulls sort after all ranges. Otherwise ranges order by from, then by to, so [0,5] <
			// [0,10] < [2,3].
			if (o1 == null || o2 == null) {
				if (o1 == null && o2 == null)
					return 0;
				else {
					if (o1 == null)
						return 1;
					else
						return -1;
				}
			}
			else {
				if (o1.from == o2.from)
					return Double.compare(o1.to, o2.to);
				else
					return Double.compare(o1.from, o2.from);
			}
		}
		
		@Override
		public int compareTo(Range o) {
			return this.compare(this, o);
		}
	}
	
	// -----------------------------------------------------------------------------------------------------
	// private attributes
	// -----------------------------------------------------------------------------------------------------
	
	/** the minimum that should always be smaller than the maximum */
	private double minimum;
	
	/** the maximum that should always be greater than the minimum */
	private double maximum;
	
	/** the list of ranges held by this container */
	private List<Range> ranges = new LinkedList<Range>();
	
	// -----------------------------------------------------------------------------------------------------
	// constructor - need to be given a minimum and a maximum, in between there will be the ranges added
	// -----------------------------------------------------------------------------------------------------
	
	/**
	 * Constructor
	 * @param minimum the inner minimum that one cannot go below
	 * @param maximum the inner maximum that one cannot go above
	 * @throws IllegalArgumentException as of the reasons mentioned earlier
	 */
	public RangeContainer(double minimum, double maximum, Type initialRangeType) throws IllegalArgumentException {
		// Written as a negated <= so that NaN bounds are also rejected. Equal bounds are allowed
		// and give one zero-length initial range.
		if (!(minimum <= maximum) || initialRangeType == null)
			throw new IllegalArgumentException("The minimum value must be smaller than or equal to the maximum value and the initialRangeType must not be null!");
		this.minimum = minimum;
		this.maximum = maximum;
		// The container starts as a single range covering the whole span, so FREE and TAKEN ranges
		// always partition [minimum, maximum].
		this.ranges.add(new Range(this.minimum, this.maximum, initialRangeType));
	}
	
	// -----------------------------------------------------------------------------------------------------
	// methods to modify the range - logic in the helper
	// -----------------------------------------------------------------------------------------------------
	
	public void addTakenRange(double from, double to) {
		this.addHelper(new Range(from, to, Type.TAKEN));
	}
	
	public void addTakenRange(Range takenRange) {
		this.addHelper(takenRange);
	}
	
	public void addFreeRange(double from, double to) {
		this.addHelper(new Range(from, to, Type.FREE));
	}
	
	public void addFreeRange(Range freeRange) {
		this.addHelper(freeRange);
	}
	
	// -----------------------------------------------------------------------------------------------------
	// methods to get ranges and the distances of ranges - constraints can be added to it here
	// -----------------------------------------------------------------------------------------------------
	
	public List<Range> getTakenRanges() {
		return this.getRangesOfType(Type.TAKEN);
	}
	
	public List<Range> getFreeRanges() {
		return this.getRangesOfType(Type.FREE);
	}
	
	public List<Range> getAllRanges() {
		// Sorts in place and returns the container's own list, so changes made through it change
		// the container.
		Collections.sort(this.ranges);
		return this.ranges;
	}
	
	private List<Range> getRangesOfType(Type type) {
		List<Range> result = new LinkedList<Range>();
		for (Range range : this.ranges) {
			if (range.type.equals(type))
				result.add(range);
		}
		// The list is new, but it holds the same Range objects as the container.
		Collections.sort(result);
		return result;
	}
	
	// methods to get the sum of all ranges
	
	public double getSumOfAllRanges() {
		return this.getSumOfRangesSmallerThan(this.getAllRanges(), Double.POSITIVE_INFINITY);
	}
	
	public double getSumOfFreeRanges() {
		return this.getSumOfRangesSmallerThan(this.getFreeRanges(), Double.POSITIVE_INFINITY);
	}
	
	public double getSumOfTakenRanges() {
		return this.getSumOfRangesSmallerThan(this.getTakenRanges(), Double.POSITIVE_INFINITY);
	}
	
	// methods to get the sum of all ranges that are smaller/lower than a certain value
	
	public double getSumOfAllRangesSmallerThan(double value) {
		return this.getSumOfRangesSmallerThan(this.getAllRanges(), value);
	}
	
	public double getSumOfFreeRangesSmallerThan(double value) {
		return this.getSumOfRangesSmallerThan(this.getFreeRanges(), value);
	}
	
	public double getSumOfTakenRangesSmallerThan(double value) {
		return this.getSumOfRangesSmallerThan(this.getTakenRanges(), value);
	}
	
	private double getSumOfRangesSmallerThan(List<Range> ranges, double value) {
		double sum = 0;
		for (Range range : ranges) {
			// Only ranges ending at or before value count, and they count in full. With [0,10] and
			// [10,30] and a value of 20, the sum is 10.
			if (range.to <= value)
				sum += range.getDistance();
		}
		return sum;
	}
	
	// methods to get the sum of the ranges between a certain from and to
	
	public double getSumOfAllRangesBetween(double from, double to) {
		return this.getSumOfRangesBetween(this.getAllRanges(), from, to);
	}
	
	public double getSumOfTakenRangesBetween(double from, double to) {
		return this.getSumOfRangesBetween(this.getTakenRanges(), from, to);
	}
	
	public double getSumOfFreeRangesBetween(double from, double to) {
		return this.getSumOfRangesBetween(this.getFreeRanges(), from, to);
	}
	
	private double getSumOfRangesBetween(List<Range> ranges, double from, double to) {
		double sum = 0;
		for (Range range : ranges) {
			// Only ranges lying wholly inside [from, to] count. Ranges that cross either bound add
			// nothing.
			if (range.from >= from && range.to <= to)
				sum += range.getDistance();
		}
		return sum;
	}
	
	// -----------------------------------------------------------------------------------------------------
	// helper and other methods
	// -----------------------------------------------------------------------------------------------------
	
	/**
	 * The helper method to add a range
	 * @param addingRange the rangeContainer to add to the range list
	 */
	private void addHelper(Range addingRange) {
		// don't go below/above the boarders
		if (addingRange.from < this.minimum)
			addingRange.from = this.minimum;
		// Clamping changes the passed Range itself, and that same object may end up stored in the
		// list. After clamping, empty or inverted ranges are dropped.
		if (addingRange.to > this.maximum)
			addingRange.to = this.maximum;
		
		// make sure that things are alright
		if (!(addingRange.from < addingRange.to))
			return;
		
		// sort the rangeContainer list
		Collections.sort(this.ranges);
		
		// The list must be sorted first, because the lookup relies on list order. The start
		// favours the left range and the end favours the right one. With [0,10] and [10,20], a new
		// range [5,10] gets [0,10] for both ends.
		Range fromEncircling = this.findEncirclingRange(addingRange.from, true);
		Range toEncircling = this.findEncirclingRange(addingRange.to, false);
		
		// if the encircling range does not exist we probably tried to access a value above or below the boarders
		// for now, just add the range as it is
		if (fromEncircling == null) {
			// Only reached when no stored range holds the start point.
			this.ranges.add(addingRange);
			return;
		}
		
		// if the range encircling the start is equal to the range encircling the end, split the range into two new ranges - one until the start of the new
		// rangeContainer and the new rangeContainer and the third from the end of the rangeContainer to the end of the old.  
		if (fromEncircling.equals(toEncircling)) {
			// if the encircling range is of the same type as the new rangeContainer, the new range can be ignored
			if (addingRange.type.equals(fromEncircling.type))
				return;
			
			// otherwise
			this.splitRangeByOtherRange(fromEncircling, addingRange);
		}
		// if the addingRange spans over more than one range
		// - find and delete all ranges the rangeContainer is passing through
		// - if the encircling rangeContainer is not in the ranges, add it
		// - if the encircling rangeContainer type is the same as the new rangeContainer, make the encircling rangeContainer long enough to fill
		//   the gap, respectively delete the right rangeContainer if it has the same type
		// - if the rangeContainer is of different type,
		//   - shorten the encircling rangeContainer and add the new rangeContainer, respectively change the left boarder of the right rangeContainer
		//     if it is of the same type as the new rangeContainer.
		else {
			// delete contained ranges, they will be replaced/overwritten anyways
			this.deleteContainedRanges(addingRange);
			
			// if the encircling rangeContainer is not in the list, add it - for later use, e.g. change of length or type 
			if (!this.ranges.contains(fromEncircling))
				this.ranges.add(fromEncircling);
			
			// if the encircling rangeContainer is of the same type as the new rangeContainer add it to encircling
			if (fromEncircling.type.equals(addingRange.type)) {
				
				// increment the left rangeContainer
				fromEncircling.to = addingRange.to;
				
				// handle the right rangeContainer
				if (toEncircling != null) {
					// if the right rangeContainer is of the same type, just increment this rangeContainer to that new end
					if (toEncircling.type.equals(addingRange.type)) {
						// Left, new and right ranges all share the type, so they collapse into the
						// left range.
						fromEncircling.to = toEncircling.to;
						this.ranges.remove(toEncircling);
					}
					// otherwise simply change the right rangeContainer to start at interval end
					else
						toEncircling.from = addingRange.to;
				}
			}
			// in the other case
			else {
				
				// shorten the left rangeContainer, or drop it when the new one starts where it starts
				if (fromEncircling.from != addingRange.from)
					fromEncircling.to = addingRange.from;
				else
					this.ranges.remove(fromEncircling);
				
				// add the new rangeContainer
				this.ranges.add(addingRange);
				
				// handle the right rangeContainer
				if (toEncircling != null) {
					// if the right rangeContainer is of the same type the new rangeContainer is, delete it and extend the addingRange to its end
					if (toEncircling.type.equals(addingRange.type)) {
						// The new range takes over the right neighbour's extent, and the neighbour
						// is dropped.
						addingRange.to = toEncircling.to;
						this.ranges.remove(toEncircling);
					}
					// otherwise simply change the right rangeContainer to start at interval end
					else
						toEncircling.from = addingRange.to;
				}
			}
		}
	}

	/**
	 * Only deletes completely contained ranges. 
	 * @param encircling
	 */
	private void deleteContainedRanges(Range encircling) {
		// Inclusive containment also removes a neighbour that starts exactly at the new range's
		// start. That is why addHelper re-adds fromEncircling afterwards.
		List<Range> containedRanges = this.findContainedRanges(encircling);
		for (Range contained : containedRanges) {
			this.ranges.remove(contained);
		}
	}
	
	// split the first interval by the second
	private void splitRangeByOtherRange(Range toSplit, Range splitting) {
		
		// -> create the right rangeContainer
		Range newRightRange = new Range(splitting.to, toSplit.to, toSplit.type);
		
		// -> shorten the left rangeContainer to the length of the new rangeContainer
		if (toSplit.from != splitting.from)
			toSplit.to = splitting.from;
		else
			this.ranges.remove(toSplit);
		
		// -> add the now helper method due to the sorting of the list and the new rangeContainer in between
		this.addHelper(splitting);
		// If splitting ends at toSplit.to, this right part has zero length, and addHelper discards
		// it. Going through addHelper also merges both parts with their neighbours.
		this.addHelper(newRightRange);
	}
	
	// finds the range containing the point; if the point lies on the end of a range and favourLeft is false,
	// the following range is returned instead
	public Range findEncirclingRange(double point, boolean favourLeft) {
		// Linear scan that depends on the list being sorted. At a shared boundary the earlier
		// range matches first. If favourLeft is false and the point is that range's end, the next
		// range is returned. Returns null when no range holds the point.
		for (int i = 0; i < this.ranges.size(); i++) {
			Range other = this.ranges.get(i);
			if (other.contains(point)) {
				if (!favourLeft && other.to == point && i < this.ranges.size() - 1)
					return this.ranges.get(i+1);
				else
					return other;
			}
		}
		return null;
	}
	
	/**
	 * Find all contained ranges of a given encircling rangeContainer
	 * @param range
	 * @return
	 */
	private List<Range> findContainedRanges(Range range) {
		List<Range> containedRanges = new LinkedList<Range>();
		for (Range other : this.ranges) {
			if (range.contains(other))
				containedRanges.add(other);
		}
		return containedRanges;
	}
}
