/*
 * Lets a screen tell its host that a deletion happened.
 */
package ru.lanlelin.e1em.simplepasswordskeeper.interfaces;

public interface OnDeleteMenuItemClickedListener {

    void onDeleteMenuItemClicked(String passwordsCategory);

    void onDeleteMenuItemClicked();
}
