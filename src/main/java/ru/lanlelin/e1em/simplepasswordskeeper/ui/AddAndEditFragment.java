/*
 * Shows a form for creating or editing one password and saves it to the PASSWORDS table.
 * newInstance packs an id and a category into the arguments. onCreateView reads them, opens a
 * writable database and, for an existing id, fills the fields from that row. The apply item checks
 * the three required fields, then inserts (id -1) or updates, and reports back through the host
 * activity. The database opened in initUI stays open until onDestroyView closes it.
 */
package ru.lanlelin.e1em.simplepasswordskeeper.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import ru.lanlelin.e1em.simplepasswordskeeper.R;
import ru.lanlelin.e1em.simplepasswordskeeper.database.PasswordKeeperDatabaseHelper;
import ru.lanlelin.e1em.simplepasswordskeeper.database.PasswordsTableQueries;
import ru.lanlelin.e1em.simplepasswordskeeper.interfaces.OnApplyMenuItemClickedListener;
import ru.lanlelin.e1em.simplepasswordskeeper.model.Password;

public class AddAndEditFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in initUI; the two must match.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_CATEGORY = "category";
    private TextInputLayout mCategoryTextInputLayout;
    private EditText mCategoryEditText;
    private EditText mNameEditText;
    private EditText mLoginEditText;
    private EditText mPasswordEditText;
    private EditText mRemarkEditText;
    /**
     * -1 marks a new record; any other value is the _id of the row being edited.
     */
    private long mPasswordId;
    private TextInputLayout  mNameTextInputLayout;
    private TextInputLayout  mPasswordTextInputLayout;
    /**
     * Opened in initUI and closed in onDestroyView; it stays null if getWritableDatabase threw.
     */
    private SQLiteDatabase mDatabase;
    private OnApplyMenuItemClickedListener mCallbackActivityFromApplyMenuItemClicked;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements
        // OnApplyMenuItemClickedListener, so this fragment can only be hosted by such an activity.
        mCallbackActivityFromApplyMenuItemClicked = (OnApplyMenuItemClickedListener)context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_add_and_edit, container, false);
        initViews(root);
        // initViews must run first, since initUI writes into the EditTexts it looks up.
        initUI();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when opening the database failed in initUI.
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem addPassword = menu.findItem(R.id.add);
        MenuItem applyPassword = menu.findItem(R.id.apply);
        MenuItem editPassword = menu.findItem(R.id.edit);
        MenuItem deletePassword = menu.findItem(R.id.delete);
            // Only apply is shown on this screen. The items come from the activity's menu_base, so
            // all four ids must exist there, or findItem returns null and setVisible throws.
            addPassword.setVisible(false);
            applyPassword.setVisible(true);
            editPassword.setVisible(false);
            deletePassword.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.apply:
                // All three checks run before the combined test below, so every empty field shows
                // its error at once instead of only the first one.
                checkRequiredField(mCategoryEditText, mCategoryTextInputLayout,
                        getString(R.string.category_input_error));
                checkRequiredField(mNameEditText, mNameTextInputLayout,
                        getString(R.string.name_input_error));
                checkRequiredField(mPasswordEditText, mPasswordTextInputLayout,
                        getString(R.string.password_input_error));
                // If any required field is empty, this block is skipped and control falls through
                // to default, leaving the form open with its errors shown.
                if (!mCategoryEditText.getText().toString().equals("") &&
                    !mNameEditText.getText().toString().equals("") &&
                    !mPasswordEditText.getText().toString().equals("")) {
                    // New record: insert it, then pass the category typed in the form to the host.
                    // Example: changing "Mail" to "Work" before applying makes the host show the
                    // "Work" list.
                    if (mPasswordId == -1) {
                        PasswordsTableQueries.insertPassword(mDatabase,
                                mNameEditText.getText().toString(),
                                mLoginEditText.getText().toString(),
                                mPasswordEditText.getText().toString(),
                                mCategoryEditText.getText().toString(),
                                mRemarkEditText.getText().toString());
                        hideKeyboard(getActivity());
                        mCallbackActivityFromApplyMenuItemClicked.
                                onAddingApplyMenuItemClicked(mCategoryEditText.
                                getText().toString());
                    } else {
                        // Existing record: all columns of row mPasswordId are rewritten, then the
                        // host reopens the detail view for that id.
                        PasswordsTableQueries.updatePassword(mDatabase,
                                mNameEditText.getText().toString(),
                                mLoginEditText.getText().toString(),
                                mPasswordEditText.getText().toString(),
                                mCategoryEditText.getText().toString(),
                                mRemarkEditText.getText().toString(), mPasswordId);
                        hideKeyboard(getActivity());
                        mCallbackActivityFromApplyMenuItemClicked.
                                onEditingApplyMenuItemClicked(mPasswordId);
                    }
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initViews (View root) {

        mNameEditText = root.findViewById(R.id.add_and_edit_name_edit_text);
        mLoginEditText = root.findViewById(R.id.add_and_edit_login_edit_text);
        mPasswordEditText = root.findViewById(R.id.add_and_edit_password_edit_text);
        mCategoryEditText = root.findViewById(R.id.add_and_edit_category_edit_text);
        mRemarkEditText = root.findViewById(R.id.add_and_edit_remark_edit_text);
        mCategoryTextInputLayout = root.
                findViewById(R.id.add_and_edit_category_input_layout);
        mNameTextInputLayout = root.findViewById(R.id.add_and_edit_name_input_layout);
        mPasswordTextInputLayout = root.
                findViewById(R.id.add_and_edit_password_input_layout);
    }

    private void initUI() {

        // Relies on the arguments set by newInstance. getLong returns 0 for a missing key, and 0
        // would be treated as an existing id rather than -1.
        mPasswordId = getArguments().getLong(KEY_ID);
        String passwordCategory = getArguments().getString(KEY_CATEGORY);
        // A SQLException from opening or querying only shows a toast; the form still appears, with
        // empty fields.
        try {
            PasswordKeeperDatabaseHelper passwordKeeperDatabaseHelper =
                    new PasswordKeeperDatabaseHelper(getActivity());
            mDatabase = passwordKeeperDatabaseHelper.getWritableDatabase();
            if (mPasswordId != -1) {
                // Selects the five columns in exactly the order getPasswordData reads them.
                Cursor passwordCursor = mDatabase.query(PasswordsTableQueries.TABLE_NAME,
                        new String[] {PasswordsTableQueries.COLUMN_NAME,
                                PasswordsTableQueries.COLUMN_LOGIN,
                                PasswordsTableQueries.COLUMN_PASSWORD,
                                PasswordsTableQueries.COLUMN_CATEGORY,
                                PasswordsTableQueries.COLUMN_REMARK},
                        PasswordsTableQueries.COLUMN_ID + " = " + mPasswordId,
                        null,
                        null, null, null);
                // If no row has this id, the fields stay blank.
                if (passwordCursor.moveToFirst()) {
                    Password password = PasswordsTableQueries.getPasswordData(passwordCursor);
                    mNameEditText.setText(password.getName());
                    mLoginEditText.setText(password.getLogin());
                    mPasswordEditText.setText(password.getPassword());
                    mCategoryEditText.setText(password.getCategory());
                    mRemarkEditText.setText(password.getRemark());
                }
                passwordCursor.close();
            }
        } catch (SQLException e) {
            Toast.makeText(getActivity(), R.string.db_unavailable, Toast.LENGTH_SHORT).show();
        }
        assert getActivity() != null;
        ActionBar toolbar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.add) + "/" + getString(R.string.edit)) ;
        }
        // Without this call, the onCreateOptionsMenu and onOptionsItemSelected overrides above are
        // not invoked for this fragment.
        setHasOptionsMenu(true);
        // Runs after the row is loaded, so the category from the arguments replaces the one read
        // from the database. For a new record it pre-fills the category being browsed.
        mCategoryEditText.setText(passwordCategory);
    }

    /**
     * Shows errorMessage under an empty field; otherwise it clears and disables the error, so a
     * corrected field loses its old message on the next apply.
     */
    private void checkRequiredField(EditText editTextForChecking, TextInputLayout textInputLayout,
                                    String errorMessage) {
        if (editTextForChecking.getText().toString().equals("")) {
                textInputLayout.setError(errorMessage);
        } else {
            textInputLayout.setErrorEnabled(false);
        }
    }

    public static void hideKeyboard(Activity activity) {
        // Only a focused view can hold the keyboard
        View view = activity.getCurrentFocus();
        // With no focused view the method does nothing; otherwise it asks the input method service
        // to close the keyboard on that view's window.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            assert inputManager != null;
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The id and category travel in the argument bundle, which the framework restores when it
     * re-creates the fragment, so they are kept there rather than in constructor fields. Pass -1
     * to create a new record.
     */
    public static AddAndEditFragment newInstance (long passwordId, String passwordCategory) {

        AddAndEditFragment addAndEditFragment = new AddAndEditFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_ID, passwordId);
        args.putString(KEY_CATEGORY, passwordCategory);
        addAndEditFragment.setArguments(args);
        return addAndEditFragment;
    }
}
