/*
 * Lets list screens report a tapped category or password row.
 */
package ru.lanlelin.e1em.simplepasswordskeeper.interfaces;

public interface OnListItemClickedListener {

    void onCategoryListItemClicked (String passwordsCategory);

    void onPasswordsListItemClicked (long passwordId);

}
