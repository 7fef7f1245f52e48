package com.example.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.example.standin.StandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in web service and the app's MainActivity, and drives the screens as a user
 * does: type into fields, click, wait for the answer to show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public abstract class AppDriver {
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        StandIn.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    protected int destination() {
        return nav().getCurrentDestination().getId();
    }

    /** Runs the main looper until the condition holds, as the responses of the stand-in arrive. */
    protected void until(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void at(int destinationId) {
        until("destination " + activity.getResources().getResourceEntryName(destinationId),
                () -> destination() == destinationId);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void type(int id, String text) {
        TextView field = view(id);
        field.setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The dialog on screen, once one shows; it is read and closed. */
    protected ShadowAlertDialog dialog() {
        until("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return shadowOf(dialog);
    }

    protected String dialogMessage() {
        return dialog().getMessage().toString();
    }

    /** Gives the screen's pending answers time to arrive, as a user pauses and waits for the spinner to go. */
    protected void settle() {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() < start + 2000) {
            shadowOf(Looper.getMainLooper()).idle();
            View progress = view(R.id.progressBarWMS);
            if (System.currentTimeMillis() > start + 300 && (progress == null || progress.getVisibility() != View.VISIBLE)) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends the code as a hardware scanner does: its keys into the emptied field, then Enter. */
    protected void scan(int id, String code) {
        TextView field = view(id);
        field.setText("");
        field.requestFocus();
        settle();
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())) {
            field.dispatchKeyEvent(key);
        }
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the list to fill and clicks the first row that shows the text. */
    protected void clickRow(int listId, String shown) {
        until("a row with " + shown, () -> row(view(listId), shown) != null);
        row(view(listId), shown).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the list that shows the text, scrolled into view, or null. */
    protected static View row(View list, String shown) {
        RecyclerView recycler = (RecyclerView) list;
        if (recycler == null || recycler.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            if (recycler.findViewHolderForAdapterPosition(i) == null) {
                recycler.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
            }
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);
            if (holder != null && shows(holder.itemView, shown)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** The text of a view in the list's row that shows the text, or null while no row shows it. */
    protected String cell(int list, String row, int id) {
        View shown = row(view(list), row);
        return shown == null ? null : ((TextView) shown.findViewById(id)).getText().toString();
    }

    protected static boolean shows(View view, String shown) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), shown)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches for the text as a scanner sends it, with two line breaks: the breaks go and the row
     * is filtered out; emptying the field shows it again.
     */
    protected void searchAndClear(int field, String search, int list, String hiddenRow) {
        until("the list", () -> row(view(list), hiddenRow) != null);
        type(field, search + "\n\n");
        until("the search", () -> row(view(list), hiddenRow) == null);
        assertEquals(search, text(field));
        type(field, "");
        until("every row again", () -> row(view(list), hiddenRow) != null);
    }

    /** Domain check and sign in, ending on the warehouse list or on home3. */
    protected void signIn(String user, String password) {
        type(R.id.DominioIN, "demo");
        click(R.id.btnSignin);
        at(R.id.login2);
        type(R.id.txtLogin, user);
        type(R.id.txtPswd, password);
        click(R.id.btnSignin);
        until("signed in", () -> destination() == R.id.home_mvbodegas || destination() == R.id.home3);
    }

    /** Signs in as ana and chooses the warehouse, ending on home3. */
    protected void enterWarehouse(String warehouse) {
        signIn("ana", "ana123");
        clickRow(R.id.RECYCLERTABLEVIEW1, warehouse);
        at(R.id.home3);
    }
}
