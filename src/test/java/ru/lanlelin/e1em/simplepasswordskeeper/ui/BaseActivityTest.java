/*
 * Robolectric tests that drive BaseActivity through its toolbar menu, list taps, long-press
 * selection and alert dialogs, then check the toolbar title, which menu items are visible, field
 * texts and the PASSWORDS table itself. Each test seeds rows with insert() before start(), because
 * start() builds the activity and it reads the database as it comes up. Every view and menu helper
 * works on mActivity, so start() must run before them. After each UI action idle() runs the main
 * looper so posted work finishes before anything is asserted.
 */
package ru.lanlelin.e1em.simplepasswordskeeper.ui;

import android.content.DialogInterface;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.lanlelin.e1em.simplepasswordskeeper.R;
import ru.lanlelin.e1em.simplepasswordskeeper.database.PasswordKeeperDatabaseHelper;
import ru.lanlelin.e1em.simplepasswordskeeper.database.PasswordsTableQueries;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Set only by start(); the view, menu and list helpers read from it and fail with a null
     * pointer if a test calls them first.
     */
    private BaseActivity mActivity;

    @Test
    public void startShowsCategoryListWithEmptyText() {
        start();
        assertEquals("Simple Passwords Keeper", title());
        assertVisibleMenu(R.id.add);
        assertEquals(View.VISIBLE, view(R.id.category_list_add_password_text_view).getVisibility());
        // The activity locks itself to portrait, so rotation never rebuilds the screens under
        // these tests.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
    }

    @Test
    public void addFromCategoryListSavesAndShowsCategory() {
        start();
        menu(R.id.add);
        assertEquals("add/edit", title());
        assertEquals("", text(R.id.add_and_edit_category_edit_text));
        // fill takes category, name, login, password, remark in that order, while rows() prints
        // name|login|password|category|remark, so this call becomes "box|me|secret|mail|note".
        fill("mail", "box", "me", "secret", "note");
        InputMethodManager keyboard = mActivity.getSystemService(InputMethodManager.class);
        // Robolectric keeps the activity's focus apart from the views' own
        shadowOf(mActivity).setCurrentFocus(view(R.id.add_and_edit_name_edit_text));
        // The keyboard is shown first so the check after apply proves that applying hides it.
        keyboard.showSoftInput(view(R.id.add_and_edit_name_edit_text), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        menu(R.id.apply);
        assertEquals(Arrays.asList("box|me|secret|mail|note"), rows());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // After saving, the title is the saved category, meaning the screen moved to that
        // category's password list.
        assertEquals("mail", title());
        assertEquals(Arrays.asList("box"), listTexts());
    }

    @Test
    public void applyWithRequiredFieldEmptySetsErrorAndSavesNothing() {
        start();
        menu(R.id.add);
        // Each round blanks one of the three required values: with i = 0 the form gets ("", "box",
        // "me", "secret", ""), and only the category layout may carry an error. Login and remark
        // stay optional throughout.
        int[] layouts = {R.id.add_and_edit_category_input_layout, R.id.add_and_edit_name_input_layout,
                R.id.add_and_edit_password_input_layout};
        String[] errors = {"Enter a category", "Enter a name", "Enter a password"};
        for (int i = 0; i < 3; i++) {
            String[] values = {"mail", "box", "secret"};
            values[i] = "";
            fill(values[0], values[1], "me", values[2], "");
            menu(R.id.apply);
            for (int j = 0; j < 3; j++) {
                CharSequence error = ((TextInputLayout) view(layouts[j])).getError();
                // All three layouts are checked every round on the same form, so an error left
                // over from the previous round would fail here; getError is a CharSequence, hence
                // the null-safe toString.
                assertEquals(i == j ? errors[j] : null, error == null ? null : error.toString());
            }
            // Nothing is written and the screen stays on the form.
            assertEquals(0, rows().size());
            assertEquals("add/edit", title());
        }
    }

    @Test
    public void browseCategoriesAndPasswordsAtoZ() {
        // Rows are inserted out of order to show that both lists sort A to Z: categories come out
        // bank, web, so tap(1) opens "web".
        insert("zeta", "web");
        insert("alpha", "web");
        insert("one", "bank");
        start();
        assertEquals(Arrays.asList("bank", "web"), listTexts());
        tap(1);
        assertEquals("web", title());
        assertEquals(Arrays.asList("alpha", "zeta"), listTexts());
        menu(R.id.add);
        // Adding from inside a category pre-fills that category.
        assertEquals("web", text(R.id.add_and_edit_category_edit_text));
    }

    @Test
    public void tapPasswordShowsDetails() {
        insert("box", "mail");
        openDetail();
        assertEquals("box", title());
        assertEquals("me", text(R.id.detail_login_text_text_view));
        assertEquals("secret", text(R.id.detail_password_text_text_view));
        assertEquals("note", text(R.id.detail_remark_text_text_view));
        // On the detail screen only edit and delete may be visible.
        assertVisibleMenu(R.id.edit, R.id.delete);
    }

    @Test
    public void editUpdatesRowAndShowsDetails() {
        insert("box", "mail");
        openDetail();
        menu(R.id.edit);
        assertEquals("box", text(R.id.add_and_edit_name_edit_text));
        assertEquals("me", text(R.id.add_and_edit_login_edit_text));
        fill("mail", "inbox", "you", "secret2", "new");
        menu(R.id.apply);
        // A single row with the new values shows that editing updates the row rather than
        // inserting a second one.
        assertEquals(Arrays.asList("inbox|you|secret2|mail|new"), rows());
        assertEquals("inbox", title());
        assertEquals("you", text(R.id.detail_login_text_text_view));
        assertEquals("secret2", text(R.id.detail_password_text_text_view));
    }

    @Test
    public void deleteAsksAndDeletesOnYesOnly() {
        insert("box", "mail");
        // A second row in the same category keeps "mail" non-empty, so after the delete the screen
        // returns to its password list, not the category list.
        insert("cox", "mail");
        openDetail();
        menu(R.id.delete);
        AlertDialog dialog = dialog();
        assertEquals("Delete", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Delete this password?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Answering no leaves both rows.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows().size());
        menu(R.id.delete);
        // Each delete opens a new dialog, so the latest one is fetched again.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("cox|me|secret|mail|note"), rows());
        assertEquals("mail", title());
        assertEquals(Arrays.asList("cox"), listTexts());
    }

    @Test
    public void deleteCheckedRowsFromContextualBar() {
        insert("a1", "mail");
        insert("a2", "mail");
        insert("a3", "mail");
        start();
        // tap(0) opens "mail", longPress(0) starts selection with a1 checked, tap(2) adds a3;
        // deleting removes a1 and a3 and leaves a2.
        tap(0);
        longPress(0);
        tap(2);
        contextDelete();
        AlertDialog dialog = dialog();
        assertEquals("Delete the checked passwords?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("a2|me|secret|mail|note"), rows());
        assertEquals(Arrays.asList("a2"), listTexts());
    }

    @Test
    public void deletingLastPasswordOfCategoryShowsCategoryList() {
        insert("box", "mail");
        // Categories sort bank, mail, so openDetail opens "coin" in bank; deleting it empties bank
        // and the app falls back to the category list with only "mail" left.
        insert("coin", "bank");
        openDetail();
        menu(R.id.delete);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Simple Passwords Keeper", title());
        assertEquals(Arrays.asList("mail"), listTexts());
        tap(0);
        longPress(0);
        contextDelete();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows().size());
        assertEquals("Simple Passwords Keeper", title());
        // With no rows at all the empty-list prompt shows again.
        assertEquals(View.VISIBLE, view(R.id.category_list_add_password_text_view).getVisibility());
    }

    @Test
    public void upShowsWithBackStackAndGoesBackOneScreen() {
        insert("box", "mail");
        start();
        // The root screen has no up arrow; after two taps it appears, and each click steps back
        // one screen.
        assertNull(upButton());
        tap(0);
        tap(0);
        assertEquals("box", title());
        upButton().performClick();
        idle();
        assertEquals("mail", title());
        upButton().performClick();
        idle();
        assertEquals("Simple Passwords Keeper", title());
        assertNull(upButton());
    }

    @Test
    public void oldSchemaVersionsUpgradeAndKeepRows() {
        // Schemas for versions 1 and 2: the first lacks CATEGORY, the second has it with default
        // 'NO CATEGORY'; neither has REMARK. Each round writes an old file, and start() opens it
        // through the helper, which has to upgrade it while keeping the row, ending with category
        // "NO CATEGORY" and remark null.
        String[] schemas = {"CREATE TABLE PASSWORDS (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT NOT NULL, LOGIN TEXT, PASSWORD TEXT NOT NULL)",
                "CREATE TABLE PASSWORDS (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT NOT NULL, LOGIN TEXT, PASSWORD TEXT NOT NULL, CATEGORY TEXT NOT NULL DEFAULT 'NO CATEGORY')"};
        for (int version = 1; version <= 2; version++) {
            Context context = RuntimeEnvironment.getApplication();
            // Deleting first makes each round start from a fresh file rather than the previous
            // round's upgraded one.
            context.deleteDatabase("passwords_manager.db");
            SQLiteDatabase db = context.openOrCreateDatabase("passwords_manager.db", 0, null);
            db.execSQL(schemas[version - 1]);
            db.execSQL("INSERT INTO PASSWORDS (NAME, LOGIN, PASSWORD) VALUES ('old', 'me', 'secret')");
            // The stored version tells SQLiteOpenHelper which upgrade path to run when the
            // activity opens the file.
            db.setVersion(version);
            db.close();
            start();
            assertEquals(Arrays.asList("NO CATEGORY"), listTexts());
            tap(0);
            assertEquals(Arrays.asList("old"), listTexts());
            tap(0);
            assertEquals("me", text(R.id.detail_login_text_text_view));
            assertEquals(Arrays.asList("old|me|secret|NO CATEGORY|null"), rows());
        }
    }

    @Test
    public void unopenableDatabaseShowsToast() {
        // A directory at the database path makes opening it fail; mkdirs returning true confirms
        // the directory was newly made. The toast must appear at start and again when adding.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("passwords_manager.db").mkdirs());
        start();
        assertEquals("Database unavailable", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        menu(R.id.add);
        assertEquals("Database unavailable", ShadowToast.getTextOfLatestToast());
    }

    private void start() {
        mActivity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle();
    }

    private void openDetail() {
        start();
        tap(0);
        tap(0);
    }

    private static void idle() {
        // Runs main-looper tasks, including delayed ones, up to two seconds ahead on Robolectric's
        // clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Toolbar toolbar() {
        return (Toolbar) view(R.id.toolbar);
    }

    private String title() {
        return toolbar().getTitle().toString();
    }

    private ImageButton upButton() {
        // The first ImageButton child of the toolbar is taken as the up arrow; the result is null
        // when it is hidden or absent, which the up test relies on.
        for (int i = 0; i < toolbar().getChildCount(); i++) {
            if (toolbar().getChildAt(i) instanceof ImageButton) {
                return toolbar().getChildAt(i).getVisibility() == View.VISIBLE ? (ImageButton) toolbar().getChildAt(i) : null;
            }
        }
        return null;
    }

    private void menu(int id) {
        // Asserting visibility first means invoking a menu item also checks that the current
        // screen offers it.
        assertTrue(toolbar().getMenu().findItem(id).isVisible());
        toolbar().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void assertVisibleMenu(Integer... ids) {
        // All four items are checked, so a visible item missing from ids fails too. The varargs
        // are Integer because Arrays.asList on an int[] would give a one-element list holding the
        // array.
        for (int id : new int[]{R.id.add, R.id.apply, R.id.edit, R.id.delete}) {
            assertEquals(Arrays.asList(ids).contains(id), toolbar().getMenu().findItem(id).isVisible());
        }
    }

    private void fill(String category, String name, String login, String password, String remark) {
        int[] ids = {R.id.add_and_edit_category_edit_text, R.id.add_and_edit_name_edit_text,
                R.id.add_and_edit_login_edit_text, R.id.add_and_edit_password_edit_text,
                R.id.add_and_edit_remark_edit_text};
        String[] values = {category, name, login, password, remark};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) view(ids[i])).setText(values[i]);
        }
    }

    private List<String> listTexts() {
        ListView list = (ListView) view(android.R.id.list);
        List<String> texts = new ArrayList<>();
        // Reads the row views currently laid out, not the adapter, and assumes each row is a
        // single TextView.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private void tap(int position) {
        ListView list = (ListView) view(android.R.id.list);
        // Clicks as the list would: row view, its position, and the adapter's id for it.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    private void longPress(int position) {
        ListView list = (ListView) view(android.R.id.list);
        View row = list.getChildAt(position);
        // Touches at the row's vertical middle, x = 10; the idle between DOWN and UP lets time
        // pass beyond the long-press delay, so the list treats it as a long press rather than a
        // tap.
        float y = (row.getTop() + row.getBottom()) / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        idle();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }

    private void contextDelete() {
        View item = mActivity.getWindow().getDecorView().findViewById(R.id.context_delete);
        // Fails clearly if the contextual bar with the delete action is not showing.
        assertNotNull(item);
        item.performClick();
        idle();
    }

    private static AlertDialog dialog() {
        // The most recently shown dialog, cast to the support AlertDialog that the activity is
        // expected to use.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static void insert(String name, String category) {
        // Opening through the helper creates the file and schema before the activity starts; login
        // "me", password "secret" and remark "note" are fixed, and the expected rows in the tests
        // rely on them.
        SQLiteDatabase db = new PasswordKeeperDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        PasswordsTableQueries.insertPassword(db, name, "me", "secret", category, "note");
    }

    private static List<String> rows() {
        SQLiteDatabase db = new PasswordKeeperDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Ordering by NAME keeps expected lists stable; a NULL column prints as "null" through the
        // string concatenation, as in the upgrade test.
        Cursor cursor = db.rawQuery("SELECT NAME, LOGIN, PASSWORD, CATEGORY, REMARK FROM PASSWORDS ORDER BY NAME", null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|"
                    + cursor.getString(3) + "|" + cursor.getString(4));
        }
        cursor.close();
        return rows;
    }
}
