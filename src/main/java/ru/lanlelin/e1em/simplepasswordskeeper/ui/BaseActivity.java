/*
 * A single activity hosts every screen in R.id.container and receives all the fragments'
 * callbacks. It starts on the category list. Each callback replaces the container's fragment with
 * a new instance, and most first pop back to a named back-stack entry, so repeated saves or
 * deletes do not pile up duplicate screens. Back-stack changes toggle the toolbar's Up arrow, and
 * Up pops one entry. Screens under 7 inches diagonal are locked to portrait.
 */
package ru.lanlelin.e1em.simplepasswordskeeper.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;

import ru.lanlelin.e1em.simplepasswordskeeper.R;
import ru.lanlelin.e1em.simplepasswordskeeper.interfaces.OnAddAndEditMenuItemClickedListener;
import ru.lanlelin.e1em.simplepasswordskeeper.interfaces.OnApplyMenuItemClickedListener;
import ru.lanlelin.e1em.simplepasswordskeeper.interfaces.OnDeleteMenuItemClickedListener;
import ru.lanlelin.e1em.simplepasswordskeeper.interfaces.OnListItemClickedListener;

public class BaseActivity extends AppCompatActivity implements OnAddAndEditMenuItemClickedListener,
        OnDeleteMenuItemClickedListener, OnListItemClickedListener, OnApplyMenuItemClickedListener,
        FragmentManager.OnBackStackChangedListener {

    /**
     * Fragment tags given to replace(); the save and delete handlers replace without a tag.
     */
    private static final String CATEGORY_LIST_TAG = "category_list";
    private static final String PASSWORD_LIST_TAG = "password_list";
    private static final String DETAIL_TAG = "detail";
    private static final String ADD_AND_EDIT_TAG = "add_and_edit";
    private static final String BACK_STACK_ROOT_TAG = "root_fragment";
    /**
     * Back-stack entry names that popBackStack uses to unwind to a level. The add/edit entry
     * reuses the password-list name, so popping that name also removes the form.
     */
    private static final String BACK_STACK_PASSWORDS_LIST_TAG = "passwords_list_fragment";
    private static final String BACK_STACK_DETAIL_TAG = "detail_fragment";
    private FragmentManager mFragmentManager;
    private PasswordListFragment mPasswordListFragment;
    private DetailFragment mDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, so the window is built without the default
        // action bar and the toolbar can take its place.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        initUI();
        // On re-creation the FragmentManager restores the earlier fragments, so the category list
        // is added only on a fresh start. It is not put on the back stack, so it stays the bottom
        // screen.
        if (savedInstanceState == null) {
            mFragmentManager.beginTransaction().add(R.id.container,
                    new CategoryListFragment(), CATEGORY_LIST_TAG).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        return true;
    }

    @Override
    public void onBackStackChanged() {
        shouldDisplayHomeUp();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes back one entry, the same as Back, instead of restarting the activity.
        getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onCategoryListItemClicked(String passwordsCategory) {

        mPasswordListFragment = PasswordListFragment.newInstance(passwordsCategory);
       // Pops the entries up to and including the one with this name before pushing the list; if
       // no entry has that name, nothing is popped.
       mFragmentManager.popBackStack(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_from_left, R.animator.slide_to_right,
                        R.animator.slide_from_right, R.animator.slide_to_left)
                .replace(R.id.container, mPasswordListFragment, PASSWORD_LIST_TAG)
                .addToBackStack(BACK_STACK_PASSWORDS_LIST_TAG)
                .commit();
    }

    @Override
    public void onPasswordsListItemClicked(long passwordId) {

        // The detail is pushed on top of the list, so Back returns to the list.
        mDetailFragment = DetailFragment.newInstance(passwordId);
            mFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.animator.slide_from_left, R.animator.slide_to_right,
                            R.animator.slide_from_right, R.animator.slide_to_left)
                    .replace(R.id.container, mDetailFragment, DETAIL_TAG)
                    .addToBackStack(BACK_STACK_DETAIL_TAG)
                    .commit();
    }


    @Override
    public void onAddAndEditMenuItemClicked(long passwordId, String passwordsCategory) {
        AddAndEditFragment addAndEditFragment = AddAndEditFragment.newInstance(passwordId,
                passwordsCategory);
                    // The form is recorded under the password-list name, so the next save or
                    // delete that pops that name discards the form too.
                    mFragmentManager.beginTransaction()
                        .setCustomAnimations(R.animator.slide_from_left, R.animator.slide_to_right,
                                R.animator.slide_from_right, R.animator.slide_to_left)
                        .replace(R.id.container, addAndEditFragment, ADD_AND_EDIT_TAG)
                        .addToBackStack(BACK_STACK_PASSWORDS_LIST_TAG)
                        .commit();
    }

    @Override
    public void onAddingApplyMenuItemClicked(String passwordsCategory) {

        mPasswordListFragment = PasswordListFragment.newInstance(passwordsCategory);
        // Inclusive popping consumes every consecutive entry with this name. From categories →
        // list → form, the list and the form both go, and a fresh list for the saved category is
        // pushed, so Back leads straight to the categories.
        mFragmentManager.popBackStack(BACK_STACK_PASSWORDS_LIST_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left,
                        R.animator.slide_from_right, R.animator.slide_to_left)
                .replace(R.id.container, mPasswordListFragment)
                .addToBackStack(BACK_STACK_PASSWORDS_LIST_TAG)
                .commit();
    }

    @Override
    public void onEditingApplyMenuItemClicked(long id) {

        mDetailFragment = DetailFragment.newInstance(id);
        // The form entry sits above the detail entry, so this inclusive pop removes both and
        // leaves the password list under the new detail view.
        mFragmentManager.popBackStack(BACK_STACK_DETAIL_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left,
                        R.animator.slide_from_right, R.animator.slide_to_left)
                .replace(R.id.container, mDetailFragment)
                .addToBackStack(BACK_STACK_DETAIL_TAG)
                .commit();
    }


    @Override
    public void onDeleteMenuItemClicked(String passwordsCategory) {

        mPasswordListFragment = PasswordListFragment.newInstance(passwordsCategory);
        // Unwinds the same way as after adding, so the list that showed the deleted row is
        // replaced by a requeried one.
        mFragmentManager.popBackStack(BACK_STACK_PASSWORDS_LIST_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left,
                        R.animator.slide_from_right, R.animator.slide_to_left)
                .replace(R.id.container, mPasswordListFragment)
                .addToBackStack(BACK_STACK_PASSWORDS_LIST_TAG)
                .commit();
    }
    @Override
    public void onDeleteMenuItemClicked() {
        // Used when no category is given. It unwinds the password-list entries and shows a new
        // category list without adding to the back stack, so Back from that list leaves the
        // activity.
        CategoryListFragment categoryListFragment = CategoryListFragment.newInstance();
        mFragmentManager.popBackStack(BACK_STACK_PASSWORDS_LIST_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left)
                            .replace(R.id.container, categoryListFragment)
                            .commit();
    }

    private void initUI() {
        setContentView(R.layout.activity_base);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mFragmentManager = getSupportFragmentManager();
        // The screen diagonal in inches, computed by getScreenSize.
        double screenInches = getScreenSize();
        mFragmentManager.addOnBackStackChangedListener(this);
        // Called once directly because the listener fires only on later changes, while a back
        // stack restored on re-creation still needs the arrow.
        shouldDisplayHomeUp();
        // Screens smaller than 7 inches are locked to portrait
        if (screenInches < 7.) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void shouldDisplayHomeUp(){
        //Enable Up button only  if there are entries in the back stack
        boolean canback = getSupportFragmentManager().getBackStackEntryCount() > 0;
        // getSupportActionBar is non-null only after setSupportActionBar in initUI, so this must
        // not run before then.
        getSupportActionBar().setDisplayHomeAsUpEnabled(canback);
    }

    /**
     * Computes the diagonal by Pythagoras: each axis's pixel count is divided by that axis's
     * physical dpi. Example: 1080×1920 px at 420 dpi gives 2.57 and 4.57 inches, √(6.61 + 20.90) ≈
     * 5.25, so the screen is locked to portrait.
     */
    private double getScreenSize() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double wi = (double) width / dm.xdpi;
        double hi = (double) height / dm.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        return Math.sqrt(x + y);
    }
}
