/*
 * Lets a screen ask its host to open the add/edit form.
 */
package ru.lanlelin.e1em.simplepasswordskeeper.interfaces;

public interface OnAddAndEditMenuItemClickedListener {

    void onAddAndEditMenuItemClicked(long passwordId,String passwordsCategory);
}
