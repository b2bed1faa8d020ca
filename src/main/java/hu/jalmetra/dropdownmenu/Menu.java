package hu.jalmetra.dropdownmenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a dropdown menu, in the order they were added; MenuWindow lists them.
 */
public class Menu<T> {
	private final List<MenuItem<T>> items = new ArrayList<MenuItem<T>>();

	public void addItem(MenuItem<T> item) {
		items.add(item);
	}

	public List<MenuItem<T>> getItems() {
		return items;
	}
}
