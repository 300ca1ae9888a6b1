package ru.lanlelin.e1em.simplepasswordskeeper.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ru.lanlelin.e1em.simplepasswordskeeper.R;
import ru.lanlelin.e1em.simplepasswordskeeper.database.PasswordKeeperDatabaseHelper;
import ru.lanlelin.e1em.simplepasswordskeeper.database.PasswordsTableQueries;
import ru.lanlelin.e1em.simplepasswordskeeper.interfaces.OnAddAndEditMenuItemClickedListener;
import ru.lanlelin.e1em.simplepasswordskeeper.interfaces.OnDeleteMenuItemClickedListener;
import ru.lanlelin.e1em.simplepasswordskeeper.model.Password;

/**
 * DetailFragment - display password details.
 * <p>
 * Handles clicks on options menu items and displays password data.
 */


public class DetailFragment extends Fragment {

    private static final String KEY_ID = "id";

    private OnAddAndEditMenuItemClickedListener mCallbackActivityFromEditMenuItemClicked;
    private OnDeleteMenuItemClickedListener mCallbackActivityFromDeleteMenuItemClicked;

    private TextView mLoginTextView;
    private TextView mPasswordTextView;
    private TextView mRemarkTextView;

    private AlertDialog.Builder mDeleteAlertDialog;

    private SQLiteDatabase mDatabase;

    private long mPasswordId;
    private String mName;
    private String mCategory;

    //method is called when the fragment is first connected to the activity,
    //here we initialize the callback interfaces by assigning them a link to an object that implements them
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mCallbackActivityFromEditMenuItemClicked = (OnAddAndEditMenuItemClickedListener) context;
        mCallbackActivityFromDeleteMenuItemClicked = (OnDeleteMenuItemClickedListener) context;

    }

    //we create a fragment view, get a link to it to work with it
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail, container, false);

        initViews(view);

        initUI();

        return view;
    }

    //Closes the database opened in initUI, which is opened again when the view is created again
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    //we create menu items and initialize menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        MenuItem addPassword = menu.findItem(R.id.add);
        MenuItem applyPassword = menu.findItem(R.id.apply);
        MenuItem editPassword = menu.findItem(R.id.edit);
        MenuItem deletePassword = menu.findItem(R.id.delete);

        addPassword.setVisible(false);
        applyPassword.setVisible(false);
        editPassword.setVisible(true);
        deletePassword.setVisible(true);

    }

    //Handles the edit and delete menu items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.edit:

                // Passes the real row id and category, which the host tells apart from the -1 sent
                // by the add buttons.
                mCallbackActivityFromEditMenuItemClicked.onAddAndEditMenuItemClicked(mPasswordId, mCategory);

                return true;

            case R.id.delete:

                mDeleteAlertDialog.show();

                return true;

            default:

                return super.onOptionsItemSelected(item);

        }
    }

    //initialization of views from the root view of the fragment
    private void initViews(View view) {

        mLoginTextView = view.findViewById(R.id.detail_login_text_text_view);
        mPasswordTextView = view.findViewById(R.id.detail_password_text_text_view);
        mRemarkTextView = view.findViewById(R.id.detail_remark_text_text_view);

    }

    private void initUI() {

        // The id comes from newInstance; if the fragment was created without arguments,
        // getArguments returns null and this throws.
        mPasswordId = getArguments().getLong(KEY_ID);

        try {

            mDatabase = (new PasswordKeeperDatabaseHelper(getActivity())).getWritableDatabase();

            // The id is concatenated into the selection; it is a long, so the clause stays a plain
            // number comparison.
            Cursor cursor = mDatabase.query("PASSWORDS",
                    new String[]{
                            "NAME",
                            "LOGIN",
                            "PASSWORD",
                            "CATEGORY",
                            "REMARK"},
                    "_id = " + mPasswordId,
                    null,
                    null,
                    null,
                    null);


            // If no row has this id, the views stay empty and mName and mCategory stay null, which
            // leaves the toolbar title null and passes a null category to edit and delete.
            if (cursor.moveToFirst()) {

                //вызвали метод для получения данных по всем полям записи из курсора и сохранения их в обьект класа, а не в переменные
                //PasswordsTableQueries.getPasswordData(cursor) - возврашает обьект класа пассворд со всеми записями
                Password password = PasswordsTableQueries.getPasswordData(cursor);

                //получаем данные с обьекта класа пассворд, уже сохраненные данные из БД
                mLoginTextView.setText(password.getLogin());
                mPasswordTextView.setText(password.getPassword());
                mRemarkTextView.setText(password.getRemark());

                mName = password.getName();
                mCategory = password.getCategory();
            }

            // Closed here because every field is copied out above; unlike the list fragments,
            // nothing reads this cursor later.
            cursor.close();

        } catch (SQLException e) {
            Toast.makeText(getActivity(), "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        assert getActivity() != null;
        ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (toolbar != null) {
            //Setting title on the toolbar. Name of the password.
            toolbar.setTitle(mName);
        }

        // Add menu items to the app bar.
        setHasOptionsMenu(true);


        // Built after the query so the delete dialog uses the mDatabase just opened; if opening
        // failed, mDatabase is null when the positive button runs.
        initAlertDialog();

    }

    private void initAlertDialog() {

        mDeleteAlertDialog = new AlertDialog.Builder(getActivity());
        mDeleteAlertDialog.setTitle(R.string.delete_title);
        mDeleteAlertDialog.setMessage(R.string.delete_confirm);
        mDeleteAlertDialog.setPositiveButton(R.string.delete_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The row is deleted before the host is notified, so the host sees the category
                // state after deletion.
                PasswordsTableQueries.deletePassword(mDatabase, mPasswordId);

                mCallbackActivityFromDeleteMenuItemClicked.onDeleteMenuItemClicked(mCategory);

            }
        });
        mDeleteAlertDialog.setNegativeButton(R.string.delete_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }

    public static DetailFragment newInstance(long passwordId) {

        DetailFragment df = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_ID, passwordId);
        df.setArguments(bundle);

        return df;

    }

}
