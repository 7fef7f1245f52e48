/*
 * Exercises the inbound flows reached from Entradas in Bodega Central. These are creating a box
 * against a purchase order, storing a box in a slot, putting scanned units away, closing a box
 * partially, receiving a transferred unit, filtering box lists, and browsing a purchase order's
 * lines and boxes. openInbound and openBox bring each test to its starting screen. The box
 * numbers, states, serials and slots asserted are those the service started by AppDriver answers
 * with, and most tests work on a different box.
 */
package com.example.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;

public class InboundTest extends AppDriver {

    private void openInbound() {
        enterWarehouse("Bodega Central");
        click(R.id.btEntradas);
        at(R.id.entradas);
    }

    /**
     * The state button chooses which box list opens. The detail screen loads its data after the
     * navigation, so the box number is waited for before the caller reads any field.
     */
    private void openBox(int stateButton, String box) {
        click(stateButton);
        at(R.id.listaCajas);
        clickRow(R.id.TABLEos, box);
        at(R.id.cajaCreadaDetail);
        until("the box's data", () -> box.equals(text(R.id.cNocaja)));
    }

    @Test
    public void aBoxIsCreatedAgainstAPurchaseOrder() {
        openInbound();
        click(R.id.OCyDev);
        at(R.id.packageIn);
        click(R.id.btcreacaja);
        // Creating before an order is chosen shows an alert; dialogMessage also closes it, so the
        // next clicks reach the form.
        assertEquals(activity.getString(R.string.packagein_btcreacaja_show_alert_alert_message), dialogMessage());
        click(R.id.btnSelOC);
        at(R.id.listaocOn);
        clickRow(R.id.TABLEProds, "Compra routers diciembre");
        at(R.id.packageIn);
        assertEquals("Compra routers diciembre", text(R.id.OrdComp));
        type(R.id.DATEPICKER1, "2026-12-18");
        type(R.id.cdetails, "Routers y switches");
        click(R.id.btnSelCC);
        at(R.id.list_ccostos);
        clickRow(R.id.TABLECc, "Starken");
        at(R.id.packageIn);
        assertEquals("Starken", text(R.id.mvcourier));
        click(R.id.btcreacaja);
        // Even with order, date, details and courier filled in, the guide number is still
        // required.
        assertEquals(activity.getString(R.string.packagein_cndeguia_required_msg), dialogMessage());
        type(R.id.incGuia, "G-100");
        click(R.id.btcreacaja);
        // Only with the guide number set does creation go through and open the new box's detail.
        at(R.id.cajaCreadaDetail);
        until("the new box", () -> "G-100".equals(text(R.id.lbNoGuia)));
        // The new box carries OC-501, the number of the chosen order, and starts in state Nueva.
        assertEquals("OC-501", text(R.id.numOS_OC));
        assertEquals("Nueva", text(R.id.cEstado));
    }

    @Test
    public void aBoxIsStoredInAnExistingSlot() {
        openInbound();
        openBox(R.id.BUTTON3, "C-9003");
        click(R.id.btAlmacena);
        // click idles the looper, so the hidden view can be checked at once without waiting.
        assertEquals(View.INVISIBLE, view(R.id.VIEW1).getVisibility());
        // A slot the service does not know is refused with an alert, and the screen stays open for
        // a second try.
        type(R.id.slot, "Z-99-99");
        click(R.id.btguarda);
        assertEquals(activity.getString(R.string.caja_creada_detail_296091_show_alert_alert_message), dialogMessage());
        type(R.id.slot, "A-01-02");
        type(R.id.zona, "Zona A");
        click(R.id.btguarda);
        // The success dialog is closed by dialog(), after which the app returns to entradas, and
        // the box then shows in the BUTTON4 list.
        assertEquals(activity.getString(R.string.caja_creada_detail_290638_show_alert_alert_title), dialog().getTitle());
        at(R.id.entradas);
        click(R.id.BUTTON4);
        at(R.id.listaCajas);
        until("the stored box", () -> row(view(R.id.TABLEos), "C-9003") != null);
    }

    @Test
    public void puttingAUnitAwayRaisesItsLineAndPlacesIt() {
        openInbound();
        openBox(R.id.BUTTON4, "C-9004");
        click(R.id.btContenido);
        at(R.id.cajaProds);
        until("the box's lines", () -> row(view(R.id.TABLEVIEW1), "Switch 24 puertos") != null);
        // No unit of the line is done before the put away.
        assertEquals("0", cell(R.id.TABLEVIEW1, "Switch 24 puertos", R.id.qdone));
        clickRow(R.id.TABLEVIEW1, "Switch 24 puertos");
        at(R.id.prodinout);
        // scan sends keys and Enter as a hardware scanner does: first the serial, then the slot.
        scan(R.id.NSerie, "SN5001");
        scan(R.id.Slot, "A-01-02");
        // bodename shows the warehouse of the scanned slot once its answer arrives, and it is
        // waited for before saving.
        until("the slot's place", () -> "Bodega Central".equals(text(R.id.bodename)));
        click(R.id.btGuarda);
        at(R.id.cajaProds);
        // After one unit is saved, the line shows one unit done and one still to go.
        until("the line done", () -> row(view(R.id.TABLEVIEW1), "Switch 24 puertos") != null
                && "1".equals(cell(R.id.TABLEVIEW1, "Switch 24 puertos", R.id.qdone)));
        assertEquals("1", cell(R.id.TABLEVIEW1, "Switch 24 puertos", R.id.qtogo));
        clickRow(R.id.TABLEVIEW1, "Switch 24 puertos");
        at(R.id.prodinout);
        // BUTTON1 opens the placed units of the line, where SN5001 shows in slot A-01-02, and
        // BUTTON1 there leads back to prodinout.
        click(R.id.BUTTON1);
        at(R.id.pdetail_in);
        until("the placed unit", () -> row(view(R.id.TABLEVIEW1), "SN5001") != null);
        assertEquals("A-01-02", cell(R.id.TABLEVIEW1, "SN5001", R.id.pslot));
        click(R.id.BUTTON1);
        at(R.id.prodinout);
    }

    @Test
    public void aBoxClosedPartiallyListsAsFinished() {
        openInbound();
        openBox(R.id.BUTTON4, "C-9005");
        click(R.id.btContenido);
        at(R.id.cajaProds);
        until("the box's lines", () -> row(view(R.id.TABLEVIEW1), "Switch 24 puertos") != null);
        // Closing with lines not done shows the dialog and returns to the box list.
        click(R.id.btCierra);
        assertEquals(activity.getString(R.string.caja_prods_290642_show_alert_alert_title_84868527), dialog().getTitle());
        at(R.id.listaCajas);
        click(R.id.btback);
        at(R.id.entradas);
        // The partially closed box is then found in the BUTTON6 list with state
        // Finalizado-Parcial.
        openBox(R.id.BUTTON6, "C-9005");
        assertEquals("Finalizado-Parcial", text(R.id.cEstado));
    }

    @Test
    public void aTransferredUnitIsReceivedIntoASlot() {
        openInbound();
        // The Tras list holds transferred boxes; C-9002 has a Router AX3000 line whose unit SN1004
        // is received into A-01-01.
        openBox(R.id.Tras, "C-9002");
        click(R.id.btContenido);
        at(R.id.cajaProds);
        clickRow(R.id.TABLEVIEW1, "Router AX3000");
        at(R.id.prodinout);
        scan(R.id.NSerie, "SN1004");
        scan(R.id.Slot, "A-01-01");
        until("the slot's place", () -> "Bodega Central".equals(text(R.id.bodename)));
        click(R.id.btGuarda);
        at(R.id.cajaProds);
        until("the line done", () -> row(view(R.id.TABLEVIEW1), "Router AX3000") != null
                && "1".equals(cell(R.id.TABLEVIEW1, "Router AX3000", R.id.qdone)));
    }

    @Test
    public void boxListsShowTheirStateAndFilterByNumber() {
        openInbound();
        click(R.id.BUTTON3);
        at(R.id.listaCajas);
        // Waiting for C-9006 first means the list has loaded, so the absence of C-9001 from the
        // new boxes is a real check.
        until("the new boxes", () -> row(view(R.id.TABLEos), "C-9006") != null);
        assertNull(row(view(R.id.TABLEos), "C-9001"));
        type(R.id.SEARCH_BAR1, "9006");
        // The adapter count is used because it proves every other row was removed, not just that
        // C-9006 is present.
        until("the filter", () -> ((androidx.recyclerview.widget.RecyclerView) view(R.id.TABLEos)).getAdapter().getItemCount() == 1);
        clickRow(R.id.TABLEos, "C-9006");
        at(R.id.cajaCreadaDetail);
        until("the box's data", () -> "C-9006".equals(text(R.id.cNocaja)));
    }

    @Test
    public void aPurchaseOrdersLinesAndBoxesKeepItsHeader() {
        openInbound();
        click(R.id.BUTTON7);
        at(R.id.listaocOn);
        // The search for "cable" hides the routers order, and clearing it brings the order back
        // before the cable order is opened.
        searchAndClear(R.id.SEARCH_BAR1, "cable", R.id.TABLEProds, "Compra routers diciembre");
        clickRow(R.id.TABLEProds, "Compra cable");
        at(R.id.ocdetail);
        assertEquals("OC-502", text(R.id.ocNro));
        until("the order's lines", () -> row(view(R.id.TABLEVIEW1), "Cable UTP Cat6") != null);
        // The boxes button shows for this order, which has a received box.
        assertEquals(View.VISIBLE, view(R.id.btCajasIn).getVisibility());
        click(R.id.btCajasIn);
        at(R.id.listaCajasOch);
        until("the received box", () -> row(view(R.id.TABLEos), "Cable completo") != null);
        click(R.id.btback);
        at(R.id.ocdetail);
        // Coming back from the boxes list keeps the order's header fields filled.
        assertEquals("OC-502", text(R.id.ocNro));
        assertEquals("Cables Andes", text(R.id.ocVendor));
    }
}
