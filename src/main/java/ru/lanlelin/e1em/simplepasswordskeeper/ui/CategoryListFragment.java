package ru.lanlelin.e1em.simplepasswordskeeper.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import ru.lanlelin.e1em.simplepasswordskeeper.R;
import ru.lanlelin.e1em.simplepasswordskeeper.database.PasswordKeeperDatabaseHelper;
import ru.lanlelin.e1em.simplepasswordskeeper.interfaces.OnAddAndEditMenuItemClickedListener;
import ru.lanlelin.e1em.simplepasswordskeeper.interfaces.OnListItemClickedListener;

/**
 * CategoryListFragment - display of the password categories list.
 * <p>
 * Has a {@link android.widget.SimpleCursorAdapter} with the password categories list.
 * Handles clicks on options menu items and on list items.
 */
public class CategoryListFragment extends ListFragment {

    //Interface for passing click event on add menu item to fragment container
    private OnAddAndEditMenuItemClickedListener mCallbackActivityFromAddMenuItemClicked;
    //Interface for passing click event on list item to fragment container
    private OnListItemClickedListener mCallbackActivityFromListItemClicked;

    /**
     * Backs the list adapter and is read again on item clicks, so it stays open from initUI until
     * onDestroyView.
     */
    private Cursor mCursor;

    private TextView mEmptyCategoryListTextView;

    private SQLiteDatabase mDatabase;

    //Called when a fragment is first attached to its context.
    //We initialize this interfaces.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both casts throw ClassCastException when the hosting activity does not implement these
        // listener interfaces.
        mCallbackActivityFromAddMenuItemClicked = (OnAddAndEditMenuItemClickedListener) context;
        mCallbackActivityFromListItemClicked = (OnListItemClickedListener) context;

    }

    //Called to have the fragment instantiate its user interface view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_category_list, container, false);

        initViews(view);

        initUI();

        return view;
    }

    //Called when the view previously created by onCreateView(LayoutInflater, ViewGroup, Bundle) has been detached from the fragment.
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The cursor and the database are only set if initUI opened them.
        if (mCursor != null) {
            mCursor.close();
        }
        if (mDatabase != null) {
            mDatabase.close();
        }

    }

    //we create menu items and initialize menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Each menu item must exist in the inflated activity menu, otherwise findItem returns null
        // and setVisible throws.
        MenuItem addPassword = menu.findItem(R.id.add);
        MenuItem applyPassword = menu.findItem(R.id.apply);
        MenuItem editPassword = menu.findItem(R.id.edit);
        MenuItem deletePassword = menu.findItem(R.id.delete);

        addPassword.setVisible(true);
        applyPassword.setVisible(false);
        editPassword.setVisible(false);
        deletePassword.setVisible(false);

    }

    //Handles the add menu item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.add:

                //click on menu add passes the value -1 id,
                //so that the receiver knows a new password is being added
                //and not an existing password being edited.
                mCallbackActivityFromAddMenuItemClicked.onAddAndEditMenuItemClicked(-1, "");

                return true;

            default:

                return super.onOptionsItemSelected(item);

        }
    }

    //onListItemClick - called to respond to clicking
    //the position parameter - in it the ordinal number of the item in the list
    //id paramenr - row id
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Moves the shared adapter cursor to the clicked row so the category text can be read
        // without a second query.
        mCursor.moveToPosition(position);
        mCallbackActivityFromListItemClicked.onCategoryListItemClicked(mCursor
                .getString(mCursor
                        .getColumnIndexOrThrow("CATEGORY")));

    }

    //initialization of views from the root view of the fragment
    private void initViews(View view) {

        mEmptyCategoryListTextView = view.findViewById(R.id.category_list_add_password_text_view);

    }

    private void initUI() {

        //wrapping open code db
        try {
            //get SQLiteDatabase to run queries on it
            mDatabase = (new PasswordKeeperDatabaseHelper(getActivity())).getWritableDatabase();

            //Request the distinct categories in the table
            mCursor = mDatabase.query("PASSWORDS",
                    new String[]{"_id", "CATEGORY"},
                    null,
                    null,
                    "CATEGORY",
                    null,
                    "CATEGORY ASC");

            //datasource for the list
            CursorAdapter listAdapter = new SimpleCursorAdapter(getActivity(),
                    R.layout.list_item,
                    mCursor,
                    new String[]{"CATEGORY"},
                    new int[]{R.id.list_item_name_text_view},
                    0);

            //we bind the list and its data source
            setListAdapter(listAdapter);
            //checking the data counter for the list, if it is empty, then we show the corresponding TextView
            checkListAdapterCounter(listAdapter);

        } catch (SQLException e) {
            Toast.makeText(getActivity(),
                    R.string.db_unavailable,
                    Toast.LENGTH_SHORT)
                    .show();
        }

        // The cast to AppCompatActivity assumes the host is an AppCompatActivity and throws
        // otherwise.
        assert getActivity() != null;
        ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (toolbar != null) {
            //Setting title on the toolbar. Title of the app.
            toolbar.setTitle(getString(R.string.app_name));
        }

        // Add menu items to the app bar.
        setHasOptionsMenu(true);

    }

    //checking the data counter for the list, if it is empty, then we show the corresponding TextView
    private void checkListAdapterCounter(CursorAdapter listAdapter) {
        // The empty-state text is shown at zero rows and hidden otherwise; it is set only here, so
        // it is not refreshed when the data changes later.
        if (listAdapter.getCount() > 0) {
            mEmptyCategoryListTextView.setVisibility(View.GONE);
        } else {
            mEmptyCategoryListTextView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    public static CategoryListFragment newInstance() {
        return new CategoryListFragment();
    }

}
