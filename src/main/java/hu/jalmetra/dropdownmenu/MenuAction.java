package hu.jalmetra.dropdownmenu;

/**
 * What a MenuItem does when its row is clicked; args is the item's payload.
 */
public interface MenuAction<T> {
	void execute(T args);
}
