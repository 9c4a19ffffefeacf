/*
 * Lists the selectable suits, each pairing an id string with its display title.
 */
package net.mcreator.xgene.mutation;

public enum SuitStyle {
	ONE("xmensuit1", "X-Men Suit 1"),
	TWO("xmensuit2", "X-Men Suit 2"),
	THREE("xmensuit3", "X-Men Suit 3"),
	FOUR("xmensuit4", "X-Men Suit 4"),
	FIVE("xmensuit5", "X-Men Suit 5");

	public final String id;
	public final String title;

	SuitStyle(String id, String title) {
		this.id = id;
		this.title = title;
	}
}
