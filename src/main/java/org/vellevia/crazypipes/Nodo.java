package org.vellevia.crazypipes;

/**
 * A board cell by column x and row y. Two nodes are equal when both coordinates match, so the
 * frontier in PuzzleView holds each cell once.
 */
public class Nodo {
	private int x;
	private int y;

	public Nodo(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Nodo))
			return false;
		Nodo n = (Nodo) o;
		return n.x == x && n.y == y;
	}

	@Override
	public int hashCode() {
		return y * 7 + x;
	}
}
