/*
 * Creates outbound boxes for service orders and fills them, starting from the warehouse "Bodega
 * Central" and its Salidas menu. createBox takes the order list behind a mode button to a new
 * box's contents screen. contents, done and process then wait on that screen's table and send the
 * scanned units. Units enter a box one serial at a time through the product screen, or in bulk
 * through the global scanner. The tests check which serials are refused, which need a
 * confirmation, and when the box may be closed; a transfer goes through the same box screens.
 */
package com.example.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class OutboundTest extends AppDriver {

    private void openOutbound() {
        enterWarehouse("Bodega Central");
        click(R.id.btSalidas);
        at(R.id.salidas);
    }

    /** Opens the service order from the list the mode button shows and creates its box, ending on the box contents. */
    private String createBox(int modeButton, String order) {
        click(modeButton);
        at(R.id.listaos);
        clickRow(R.id.TABLEos, order);
        at(R.id.packageOut);
        click(R.id.btcreacaja);
        // A date must be filled in before btcreaPk: without one, the first test gets the "Fecha
        // requerida" alert.
        type(R.id.DATEPICKER1, "2026-12-18");
        click(R.id.btcreaPk);
        at(R.id.cajaOutCreada);
        // The box number is read only after numOS_OC is no longer empty, that is, once the new
        // box's data has loaded.
        until("the new box", () -> !text(R.id.numOS_OC).isEmpty());
        // The number is returned so that a caller can find the box later in another list, as
        // aBoxWithUnitsIsClosed does.
        String box = text(R.id.cNocaja);
        click(R.id.btContenido);
        at(R.id.caja_out_prods);
        return box;
    }

    /** Waits for the box's product lines and for the box's units to be loaded. */
    private void contents(String product) {
        // Both conditions must hold together. The product row must be present, and the latest
        // alert dialog must be absent or no longer showing.
        until("the box's products", () -> row(view(R.id.TABLEVIEW1), product) != null
                && (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing()));
    }

    private void done(String product, String count) {
        // The comparison is on text, so count must be the exact string shown in the qdone column,
        // for example "2".
        until(product + " done " + count, () -> count.equals(cell(R.id.TABLEVIEW1, product, R.id.qdone)));
    }

    /** Sends the scanned units, and lets the screen's five seconds pass before it returns to the contents. */
    private void process() {
        click(R.id.btnProcesarCaja);
        // settle runs first. Robolectric's paused main looper runs delayed tasks only when its
        // clock is moved, so moving it six seconds, one past the screen's five, lets the delayed
        // return run before at checks for the contents screen.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        at(R.id.caja_out_prods);
    }

    @Test
    public void aBoxIsCreatedForAServiceOrder() {
        openOutbound();
        click(R.id.btCreaCaja);
        at(R.id.listaos);
        // The Ñuñoa order is visible before the search, so a count of 1 afterwards shows that the
        // filter is working.
        until("the open orders", () -> row(view(R.id.TABLEos), "Red tienda Ñuñoa") != null);
        // The lower-case "providencia" must match the order titled "Instalación oficina
        // Providencia".
        type(R.id.SEARCH_BAR1, "providencia");
        until("the search", () -> ((RecyclerView) view(R.id.TABLEos)).getAdapter().getItemCount() == 1);
        clickRow(R.id.TABLEos, "Instalación oficina Providencia");
        at(R.id.packageOut);
        assertEquals("OS-701", text(R.id.osNum));
        click(R.id.btOSdet);
        at(R.id.osProds);
        until("the order's lines", () -> "2".equals(cell(R.id.TABLEVIEW1, "RT-100", R.id.pCant)));
        click(R.id.btback);
        at(R.id.packageOut);
        click(R.id.btcreacaja);
        // No date has been typed yet, so this press is refused with an alert and the form stays
        // open for the retry below.
        click(R.id.btcreaPk);
        assertEquals("Fecha requerida", dialogMessage());
        type(R.id.DATEPICKER1, "2026-12-18");
        click(R.id.btcreaPk);
        at(R.id.cajaOutCreada);
        until("the new box", () -> "OS-701".equals(text(R.id.numOS_OC)));
        assertEquals("Nueva", text(R.id.cEstado));
        assertEquals("Constructora Los Andes", text(R.id.cClient));
        assertEquals("Av. Providencia 2100", text(R.id.cDir));
        click(R.id.btContenido);
        at(R.id.caja_out_prods);
        contents("RT-100");
        // On a fresh box qtogo is "2": the whole line is pending, matching the pCant of 2 seen in
        // the order's lines.
        assertEquals("2", cell(R.id.TABLEVIEW1, "RT-100", R.id.qtogo));
        // No unit has been packed yet, so the close button is gone. aBoxWithUnitsIsClosed shows it
        // visible after one unit.
        assertEquals(View.GONE, view(R.id.btCerrarCaja).getVisibility());
    }

    @Test
    public void aProductIsFilledSerialBySerial() {
        openOutbound();
        createBox(R.id.btCreaCaja, "Enlace sucursal Maipú");
        contents("SW-200");
        clickRow(R.id.TABLEVIEW1, "SW-200");
        at(R.id.prodEnvia);
        // BUTTON1 goes to the product's unit list and back; there SN2101 must show slot C-03-01.
        click(R.id.BUTTON1);
        at(R.id.pdetailOut);
        until("the product's units", () -> "C-03-01".equals(cell(R.id.TABLEVIEW1, "SN2101", R.id.pslot)));
        assertEquals("Switch 24 puertos", text(R.id.proname));
        click(R.id.BUTTON1);
        at(R.id.prodEnvia);
        // Two serials are refused, each with its own alert, before SN2101 is accepted.
        scan(R.id.NSeriein, "SN1003");
        assertEquals(activity.getString(R.string.prod_envia_301539_show_alert_alert_message), dialogMessage());
        scan(R.id.NSeriein, "SN1002");
        assertEquals(activity.getString(R.string.prod_envia_301539_show_alert_alert_message_85328653), dialogMessage());
        scan(R.id.NSeriein, "SN2101");
        until("the unit's slot", () -> "C-03-01".equals(text(R.id.inSlot)));
        // An empty quantity is refused with prod_envia_qty_required_msg; the save goes through
        // once 1 is typed.
        type(R.id.Ctdad, "");
        click(R.id.btGuarda);
        assertEquals(activity.getString(R.string.prod_envia_qty_required_msg), dialogMessage());
        type(R.id.Ctdad, "1");
        click(R.id.btGuarda);
        at(R.id.caja_out_prods);
        // done is 1 and qtogo is 1, so the line expected 2 units: one packed, one left.
        done("SW-200", "1");
        assertEquals("1", cell(R.id.TABLEVIEW1, "SW-200", R.id.qtogo));
    }

    @Test
    public void scannedSerialsAreCheckedListedAndTakenOut() {
        openOutbound();
        createBox(R.id.btCreaCaja, "Red tienda Ñuñoa");
        contents("SW-200");
        click(R.id.floatingActionButton2);
        at(R.id.escanerGlobal);
        // A comma-separated scan enters two serials at once, and both must appear in the list.
        scan(R.id.fieldTextarea123, "SN2102,SN2103");
        until("the scanned units", () -> row(view(R.id.recyclerView), "SN2103") != null);
        // Neither of the two scans leaves an alert showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        View reserved = row(view(R.id.recyclerView), "SN2102");
        assertEquals("C-03-01", ((TextView) reserved.findViewById(R.id.slotScaned)).getText().toString());
        assertEquals(View.VISIBLE, reserved.findViewById(R.id.imageViewTres).getVisibility());
        assertEquals(View.VISIBLE, reserved.findViewById(R.id.imageViewDos).getVisibility());
        // SN2102 shows both marks, while SN2103 lacks imageViewTres.
        assertEquals(View.INVISIBLE, row(view(R.id.recyclerView), "SN2103").findViewById(R.id.imageViewTres).getVisibility());
        scan(R.id.fieldTextarea123, "SN2104");
        // A third SW-200 serial is refused because SN2102 and SN2103 already cover the line's two
        // units (done "2" below). The XXXX placeholder in assets_done is replaced with the product
        // code.
        assertEquals(activity.getString(R.string.assets_done).replace("XXXX", "SW-200"), dialogMessage());
        scan(R.id.fieldTextarea123, "SN1002");
        // SN1002 is refused with asset_to_otheros, and its placeholder is filled with the serial.
        assertEquals(activity.getString(R.string.asset_to_otheros).replace("XXXX", "SN1002"), dialogMessage());
        scan(R.id.fieldTextarea123, "SN1101");
        until("the router", () -> row(view(R.id.recyclerView), "SN1101") != null);
        // Once SN1101 covers the router line, products_done reports that every line is covered.
        assertEquals(activity.getString(R.string.products_done), dialogMessage());
        process();
        // After processing, the three accepted scans show up as SW-200 done 2 and RT-100 done 1.
        done("SW-200", "2");
        done("RT-100", "1");
    }

    @Test
    public void anUnreservedSerialMayTakeOverTheOrdersReservation() {
        openOutbound();
        createBox(R.id.btCreaCaja, "Puntos de acceso colegio");
        contents("AP-400");
        click(R.id.floatingActionButton2);
        at(R.id.escanerGlobal);
        scan(R.id.fieldTextarea123, "SN4001");
        // SN4001 is not refused outright; instead a question dialog is shown, read through its
        // shadow, and accepted with the positive button.
        until("the question", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_reservado_to_os), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the scanned unit", () -> row(view(R.id.recyclerView), "SN4001") != null);
        // Once accepted, SN4001 shows no imageViewDos, unlike SN2102 in the bulk-scan test.
        assertEquals(View.INVISIBLE, row(view(R.id.recyclerView), "SN4001").findViewById(R.id.imageViewDos).getVisibility());
        process();
        done("AP-400", "1");
    }

    @Test
    public void aBoxWithUnitsIsClosed() {
        openOutbound();
        String box = createBox(R.id.btCreaCaja, "Reposición router Las Condes");
        contents("RT-100");
        clickRow(R.id.TABLEVIEW1, "RT-100");
        at(R.id.prodEnvia);
        // Ctdad is never typed here, yet the save succeeds, unlike the empty field in
        // aProductIsFilledSerialBySerial.
        scan(R.id.NSeriein, "SN1103");
        until("the unit's slot", () -> "C-03-01".equals(text(R.id.inSlot)));
        click(R.id.btGuarda);
        at(R.id.caja_out_prods);
        contents("RT-100");
        done("RT-100", "1");
        // One packed unit is enough to make the close button visible.
        assertEquals(View.VISIBLE, view(R.id.btCerrarCaja).getVisibility());
        click(R.id.btCerrarCaja);
        // Closing shows an alert and leads back to the Salidas menu. The box is then looked up
        // among the finished boxes by the number createBox returned.
        assertEquals(activity.getString(R.string.caja_out_prods_290649_show_alert_alert_message), dialogMessage());
        at(R.id.salidas);
        click(R.id.BUTTON4);
        at(R.id.listaCajasOut);
        until("the box among the finished ones", () -> row(view(R.id.TABLEos), box) != null);
    }

    @Test
    public void transfersGoThroughTheSameBoxScreens() {
        openOutbound();
        // btTraslados opens a list of transfer orders, and the same createBox flow works there.
        createBox(R.id.btTraslados, "Traslado a Bodega Norte");
        contents("CB-300");
        // Going back from the contents reaches the created box, whose order number is OS-705.
        click(R.id.btback);
        at(R.id.cajaOutCreada);
        until("the box", () -> "OS-705".equals(text(R.id.numOS_OC)));
    }
}
