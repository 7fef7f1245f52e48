/*
 * Checks the home screen after sign in. It covers which warehouses a user may pick and that the
 * choice is kept under wms_wID. It also covers the home buttons, the bottom menu with its marked
 * button on each screen, the account panel with its session data and language picker, and logout.
 * Each test reaches home through signIn or enterWarehouse and then waits with at or until, because
 * answers arrive only as the main looper runs.
 */
package com.example.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import com.example.backend.SessionController;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeTest extends AppDriver {

    @Test
    public void theUsersWarehousesAreListedAndTheChosenOneShowsOnHome() {
        signIn("luis", "luis123");
        // The list must be filled before the next check, or the assertNull on Bodega Norte would
        // pass on an empty list without proving anything.
        until("the warehouses", () -> row(view(R.id.RECYCLERTABLEVIEW1), "Bodega Central") != null);
        assertNull("luis has no access to Bodega Norte", row(view(R.id.RECYCLERTABLEVIEW1), "Bodega Norte"));
        clickRow(R.id.RECYCLERTABLEVIEW1, "Bodega Central");
        at(R.id.home3);
        assertEquals("Bodega Central", text(R.id.lbl_home));
        // A new SessionController reads the same preferences file the app writes, where Bodega
        // Central's id is kept as "1".
        assertEquals("1", new SessionController(activity).getSharedPreferences("wms_wID"));
    }

    @Test
    public void homeButtonsOpenTheirScreensAndTheMenuMarksHome() {
        enterWarehouse("Bodega Norte");
        assertEquals("Bodega Norte", text(R.id.lbl_home));
        until("the bottom menu", () -> view(R.id.ButtonHome) != null);
        // getCreatedFromResId gives the drawable the background was loaded from, so the selected
        // drawable shows that home is the marked screen.
        assertEquals(R.drawable.btn_home_selected,
                shadowOf(view(R.id.ButtonHome).getBackground()).getCreatedFromResId());
        // The other menu buttons keep a background other than their selected one while home is
        // shown.
        assertNotEquals(R.drawable.btn_entradas_selected, shadowOf(view(R.id.ButtonEntradas).getBackground()).getCreatedFromResId());
        // btBodega goes back to the warehouse list, and picking another warehouse replaces the
        // label on home.
        click(R.id.btBodega);
        at(R.id.home_mvbodegas);
        clickRow(R.id.RECYCLERTABLEVIEW1, "Bodega Central");
        at(R.id.home3);
        assertEquals("Bodega Central", text(R.id.lbl_home));
        click(R.id.btExit);
        at(R.id.menu_right);
        // btClose leaves the account panel and returns to home3 without changing the session.
        click(R.id.btClose);
        at(R.id.home3);
        until("the bottom menu", () -> view(R.id.ButtonHome) != null);
        click(R.id.ButtonHome);
        at(R.id.home3);
        // Home is checked last, so the final call also proves that the menu returns to home3 after
        // visiting the other screens.
        menuOpens(R.id.ButtonBusqueda, R.id.searchMenu, R.drawable.btn_informacion_selected);
        menuOpens(R.id.ButtonInv, R.id.listaInvent, R.drawable.btn_inventario_selected);
        menuOpens(R.id.ButtonEntradas, R.id.entradas, R.drawable.btn_entradas_selected);
        menuOpens(R.id.ButtonSalidas, R.id.salidas, R.drawable.btn_salidas_selected);
        menuOpens(R.id.ButtonHome, R.id.home3, R.drawable.btn_home_selected);
    }

    /** Clicks the menu button, and checks the screen it opens and that its own button is marked there. */
    private void menuOpens(int button, int destination, int selected) {
        // Right after a navigation the button may not exist yet, so it is waited for before
        // clicking and again before its background is read.
        until("the bottom menu", () -> view(button) != null);
        click(button);
        at(destination);
        // The marked drawable can be set after the destination changes, so it is polled rather
        // than asserted once.
        until("the marked button", () -> view(button) != null && view(button).getBackground() != null
                && shadowOf(view(button).getBackground()).getCreatedFromResId() == selected);
    }

    @Test
    public void accountPanelShowsTheSessionAndSwitchesLanguage() {
        enterWarehouse("Bodega Norte");
        click(R.id.btExit);
        at(R.id.menu_right);
        assertEquals("ana", text(R.id.Name));
        assertEquals("demo", text(R.id.Company));
        // The session label shows today's date with month and day not padded with zeros.
        assertEquals(new SimpleDateFormat("yyyy-M-d").format(new Date()), text(R.id.session));
        Spinner languages = view(R.id.pickLanguage);
        // The class config gives the device the "es" locale, so Español is preselected; item 1 is
        // the other language, and choosing it returns to home3.
        assertEquals("Español", languages.getSelectedItem());
        languages.setSelection(1);
        at(R.id.home3);
        assertEquals("en", new SessionController(activity).getSharedPreferences("wms_idioma"));
        // The labels change only after the language is stored and home is shown again, so they are
        // polled.
        until("English labels", () -> "Inbound".equals(text(R.id.btEntradas)));
    }

    @Test
    @Config(qualifiers = "fr")
    public void inAnotherDeviceLanguageTheAccountPanelStaysOpen() {
        enterWarehouse("Bodega Norte");
        click(R.id.btExit);
        at(R.id.menu_right);
        // settle lets any pending answer or navigation run first, so the check shows the panel has
        // not closed itself.
        settle();
        assertEquals(R.id.menu_right, destination());
    }

    @Test
    public void logoutForgetsTheSessionAndTheWarehouse() {
        enterWarehouse("Bodega Norte");
        click(R.id.btExit);
        at(R.id.menu_right);
        click(R.id.btLogout);
        at(R.id.login2);
        SessionController session = new SessionController(activity);
        // Logout removes opf_key but keeps the domain in opf_url, which is why the app lands on
        // login2 and not on the domain screen.
        assertFalse(session.hasValue("opf_key"));
        assertEquals("demo", session.getSharedPreferences("opf_url"));
        type(R.id.txtLogin, "ana");
        type(R.id.txtPswd, "ana123");
        click(R.id.btnSignin);
        // Signing in again ends on the warehouse list rather than home3, so the stored warehouse
        // was forgotten as well.
        at(R.id.home_mvbodegas);
        View list = view(R.id.RECYCLERTABLEVIEW1);
        assertNotNull(list);
    }
}
