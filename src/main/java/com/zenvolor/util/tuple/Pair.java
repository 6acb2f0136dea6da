package com.zenvolor.util.tuple;

/**
 * An immutable pair of two values, either of which may be null.
 */
public class Pair<A, B> {

	private final A left;

	private final B right;

	private Pair(A left, B right) {
		this.left = left;
		this.right = right;
	}

	/**
	 * Creates a pair of the two values.
	 */
	public static <A, B> Pair<A, B> of(A left, B right) {
		return new Pair<A, B>(left, right);
	}

	public A getLeft() {
		return left;
	}

	public B getRight() {
		return right;
	}

	/**
	 * The right value, as in a map entry.
	 */
	public B getValue() {
		return right;
	}
}
