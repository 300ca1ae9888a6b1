package ru.lanlelin.e1em.simplepasswordskeeper.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import ru.lanlelin.e1em.simplepasswordskeeper.R;
import ru.lanlelin.e1em.simplepasswordskeeper.database.PasswordKeeperDatabaseHelper;
import ru.lanlelin.e1em.simplepasswordskeeper.database.PasswordsTableQueries;
import ru.lanlelin.e1em.simplepasswordskeeper.interfaces.OnAddAndEditMenuItemClickedListener;
import ru.lanlelin.e1em.simplepasswordskeeper.interfaces.OnDeleteMenuItemClickedListener;
import ru.lanlelin.e1em.simplepasswordskeeper.interfaces.OnListItemClickedListener;

/**
 * PasswordListFragment - display password lists from a specific category.
 * <p>
 * Has a {@link android.widget.SimpleCursorAdapter} with a password list of a certain category.
 * Handles clicks on options menu items and on list items, and it contains a CAB (context action bar).
 */
public class PasswordListFragment extends ListFragment {

    private static final String KEY_CATEGORY = "category";

    //Interface for passing click event on add menu item to fragment container
    private OnAddAndEditMenuItemClickedListener mCallbackActivityFromAddMenuItemClicked;
    //Interface for passing click event on list item to fragment container
    private OnListItemClickedListener mCallbackActivityFromListItemClicked;
    //Interface for passing click event on delete menu item to fragment container
    private OnDeleteMenuItemClickedListener mCallbackActivityFromDeleteMenuItemClicked;

    private SQLiteDatabase mDatabase;

    private String mPasswordCategory;

    private AlertDialog.Builder mDeleteAlertDialog;
    private CursorAdapter mListAdapter;

    private Cursor mCursor;

    //ids of the items checked in the contextual action mode
    private long[] mCheckedPasswordsIds;

    //Called when a fragment is first attached to its context.
    //We initialize this interfaces.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mCallbackActivityFromAddMenuItemClicked = (OnAddAndEditMenuItemClickedListener) context;
        mCallbackActivityFromListItemClicked = (OnListItemClickedListener) context;
        mCallbackActivityFromDeleteMenuItemClicked = (OnDeleteMenuItemClickedListener) context;
    }

    //Called to have the fragment instantiate its user interface view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_password_list, container, false);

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

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView listView;
        listView = getListView();
        // Multiple modal mode starts the contextual action bar on a long press and lets several
        // rows be checked.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_context, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the action menu was not changed, so the menu
                // inflated in onCreateActionMode is kept.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.context_delete:

                        // getCheckedItemIds returns stable adapter ids, which for this cursor are
                        // the _id values of the rows.
                        mCheckedPasswordsIds = listView.getCheckedItemIds();

                        // Deletion happens only after the dialog is confirmed; the action mode
                        // stays open because it is not finished here.
                        mDeleteAlertDialog.show();

                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

    }

    //we create menu items and initialize menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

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
                mCallbackActivityFromAddMenuItemClicked.onAddAndEditMenuItemClicked(-1, mPasswordCategory);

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

        // The id from the cursor's _id column is the row id, so it can be passed to the detail
        // screen directly.
        mCallbackActivityFromListItemClicked.onPasswordsListItemClicked(id);

    }

    private void initUI() {

        // Read from the arguments set in newInstance; a null category would make the query's
        // selection argument null.
        mPasswordCategory = getArguments().getString(KEY_CATEGORY);

        //wrapping open code db
        try {

            //get SQLiteDatabase to run queries on it
            mDatabase = (new PasswordKeeperDatabaseHelper(getActivity())).getWritableDatabase();

            //Request only the passwords of the selected category
            mCursor = mDatabase.query("PASSWORDS",
                    new String[]{"_id",
                            "NAME"},
                    "CATEGORY = ?",
                    new String[]{mPasswordCategory},
                    null,
                    null,
                    "NAME ASC");

            //datasource for the list
            mListAdapter = new SimpleCursorAdapter(getActivity(),
                    R.layout.list_item,
                    mCursor,
                    new String[]{"NAME"},
                    new int[]{R.id.list_item_name_text_view},
                    0);

            //we bind the list and its data source
            setListAdapter(mListAdapter);
            //checking the data counter for the list, if it is empty, then we notify the fragment container
            checkListAdapterCounter(mListAdapter);

        } catch (SQLException e) {

            Toast.makeText(getActivity(),
                    R.string.db_unavailable,
                    Toast.LENGTH_SHORT)
                    .show();

        }

        assert getActivity() != null;
        ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (toolbar != null) {
            //Setting title on the toolbar. Name of the category.
            toolbar.setTitle(mPasswordCategory);
        }

        // Add menu items to the app bar.
        setHasOptionsMenu(true);

        initAlertDialog();

    }

    private void initAlertDialog() {

        mDeleteAlertDialog = new AlertDialog.Builder(getActivity());
        mDeleteAlertDialog.setTitle(R.string.delete_title);
        mDeleteAlertDialog.setMessage(R.string.delete_confirm_list);
        mDeleteAlertDialog.setPositiveButton(R.string.delete_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The checked ids, the adapter and the category are handed over together, so the
                // refreshed list keeps the same category filter.
                PasswordsTableQueries.deleteCheckedItems(mDatabase, mCheckedPasswordsIds, mListAdapter, mPasswordCategory);

                // Checked again after deletion because removing the last rows of a category leaves
                // the list empty.
                checkListAdapterCounter(mListAdapter);

            }
        });
        mDeleteAlertDialog.setNegativeButton(R.string.delete_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }

    //checking the data counter for the list, if it is empty, then we notify the fragment container
    private void checkListAdapterCounter(CursorAdapter listAdapter) {
        // An empty list is reported through the delete callback so the host can leave the
        // category; this also happens on first load when the category has no passwords.
        if (listAdapter.getCount() == 0) {
            mCallbackActivityFromDeleteMenuItemClicked.onDeleteMenuItemClicked();
        }
    }

    @NonNull
    public static PasswordListFragment newInstance(String category) {

        PasswordListFragment pf = new PasswordListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CATEGORY, category);
        pf.setArguments(bundle);

        return pf;

    }
}
