/*
 * Lets the add/edit form tell its host a password was saved.
 */
package ru.lanlelin.e1em.simplepasswordskeeper.interfaces;

public interface OnApplyMenuItemClickedListener {

    void onAddingApplyMenuItemClicked(String passwordsCategory);

    void onEditingApplyMenuItemClicked(long passwordId);
}
