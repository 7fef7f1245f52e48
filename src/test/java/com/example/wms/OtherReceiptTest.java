/*
 * Tests receipts without a purchase order, reached through the Otros button of Entradas. A box
 * created for a chosen courier and vendor starts empty, products from the catalogue are added to
 * it, its units are put away, and the box is stored in a slot. createBox goes through the courier
 * and vendor lists, fills the form and returns the new box number. fillBox adds one product
 * through the quantity dialog and returns to the box's lines.
 */
package com.example.wms;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OtherReceiptTest extends AppDriver {

    private void openOtherReceipt() {
        enterWarehouse("Bodega Central");
        click(R.id.btEntradas);
        at(R.id.entradas);
        click(R.id.Otros);
        at(R.id.packageinOtrosNr);
    }

    /** Courier first, then the vendor through the second vendor button, then the form: the new box shows. */
    private String createBox(String guide) {
        click(R.id.btCC);
        at(R.id.list_ccostos);
        // The search "star" hides Chilexpress, and clearing it shows every courier again before
        // Starken is picked.
        searchAndClear(R.id.SEARCH_BAR1, "star", R.id.TABLECc, "Chilexpress");
        clickRow(R.id.TABLECc, "Starken");
        at(R.id.packageinOtrosNr);
        // BUTTON1 opens the vendor list, where "andes" hides Redes del Sur.
        click(R.id.BUTTON1);
        at(R.id.listVendor);
        searchAndClear(R.id.SEARCH_BAR1, "andes", R.id.TABLEProds, "Redes del Sur");
        clickRow(R.id.TABLEProds, "Cables Andes");
        at(R.id.packageinOtrosNr);
        assertEquals("Cables Andes", text(R.id.proveedor));
        assertEquals("Starken", text(R.id.mvcourier));
        type(R.id.incGuia, guide);
        type(R.id.DATEPICKER1, "2026-12-18");
        type(R.id.cdetails, "Sin orden de compra");
        click(R.id.btcreacaja);
        at(R.id.cajaCreadaVacia);
        until("the new box", () -> guide.equals(text(R.id.lbNoGuia)));
        // The box number is returned so a test can find the box again in a list.
        return text(R.id.cNocaja);
    }

    private void addProduct(String product, String quantity) {
        clickRow(R.id.TABLEProds, product);
        // Clicking a product opens the quantity dialog; its stepper is set directly before
        // accepting.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.STEPPER1)).setText(quantity);
        dialog.findViewById(R.id.btModAccept).performClick();
    }

    private void fillBox(String product, String quantity) {
        click(R.id.btContenido);
        at(R.id.cajaProdsLlenar);
        // From the box's lines, btCierra opens the product catalogue.
        click(R.id.btCierra);
        at(R.id.listaProdsLlenar);
        addProduct(product, quantity);
        // The confirmation dialog is closed by dialog() before going back to the lines.
        assertEquals(activity.getString(R.string.listaprods_llenar_290980_show_alert_alert_title_84874248), dialog().getTitle());
        click(R.id.btback);
        at(R.id.cajaProdsLlenar);
        until("the added line", () -> row(view(R.id.TABLEVIEW1), product) != null);
    }

    @Test
    public void anEmptyBoxIsCreatedForAVendor() {
        openOtherReceipt();
        click(R.id.btcreacaja);
        assertEquals(activity.getString(R.string.packagein_btcreacaja_show_alert_alert_message), dialogMessage());
        createBox("G-OT1");
        // A box created without products has state Vacia.
        assertEquals("Vacia", text(R.id.cEstado));
    }

    @Test
    public void productsAddedToTheBoxAreListed() {
        openOtherReceipt();
        createBox("G-OT2");
        click(R.id.btContenido);
        at(R.id.cajaProdsLlenar);
        // Going back from a box with no lines shows an alert and leaves the screen open.
        click(R.id.btback);
        assertEquals(activity.getString(R.string.caja_prods_llenar_290673_show_alert_alert_message), dialogMessage());
        click(R.id.btCierra);
        at(R.id.listaProdsLlenar);
        until("the catalogue", () -> row(view(R.id.TABLEProds), "Router AX3000") != null);
        // The search is typed with two line breaks, as a scanner sends it, and filters out the
        // routers.
        type(R.id.search_pnamex, "cable\n\n");
        until("the filtered catalogue", () -> row(view(R.id.TABLEProds), "Router AX3000") == null);
        clickRow(R.id.TABLEProds, "Cable UTP Cat6");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView stepper = dialog.findViewById(R.id.STEPPER1);
        // From an empty stepper the plus button gives 1. Then imageButton2 is pressed before
        // accept, and accepting shows the alert instead of adding a line.
        stepper.setText("");
        dialog.findViewById(R.id.imageButton).performClick();
        assertEquals("1", stepper.getText().toString());
        dialog.findViewById(R.id.imageButton2).performClick();
        dialog.findViewById(R.id.btModAccept).performClick();
        assertEquals(activity.getString(R.string.listaprods_llenar_button2_show_alert_alert_message), dialogMessage());
        type(R.id.search_pnamex, "");
        until("the whole catalogue", () -> row(view(R.id.TABLEProds), "Router AX3000") != null);
        // With the catalogue whole again, the cable is added with quantity 3, and its line shows a
        // total of 3.
        addProduct("Cable UTP Cat6", "3");
        assertEquals(activity.getString(R.string.listaprods_llenar_290980_show_alert_alert_title_84874248), dialog().getTitle());
        click(R.id.btback);
        at(R.id.cajaProdsLlenar);
        until("the added line", () -> row(view(R.id.TABLEVIEW1), "Cable UTP Cat6") != null);
        assertEquals("3", cell(R.id.TABLEVIEW1, "Cable UTP Cat6", R.id.qTotal));
    }

    @Test
    public void aProductOfTheBoxIsPutAwayAndTheLineUpdated() {
        openOtherReceipt();
        createBox("G-OT3");
        fillBox("Router AX3000", "1");
        clickRow(R.id.TABLEVIEW1, "Router AX3000");
        at(R.id.prodinout);
        scan(R.id.NSerie, "SN7001");
        scan(R.id.Slot, "A-01-01");
        until("the slot's place", () -> "Bodega Central".equals(text(R.id.bodename)));
        click(R.id.btGuarda);
        at(R.id.cajaProdsLlenar);
        until("the line done", () -> row(view(R.id.TABLEVIEW1), "Router AX3000") != null
                && "1".equals(cell(R.id.TABLEVIEW1, "Router AX3000", R.id.qdone)));
    }

    @Test
    public void theBoxIsStoredInASlotAndSection() {
        openOtherReceipt();
        String box = createBox("G-OT4");
        // A slot without a zone is refused with an alert; with the zone filled, storing succeeds
        // and opens the box list.
        type(R.id.slot, "A-01-02");
        click(R.id.btguarda);
        assertEquals(activity.getString(R.string.caja_creada_vacia_btguarda_show_alert_alert_message), dialogMessage());
        type(R.id.zona, "Recepción");
        click(R.id.btguarda);
        assertEquals(activity.getString(R.string.caja_creada_vacia_290671_show_alert_alert_title_84746576), dialog().getTitle());
        at(R.id.listaCajas);
        click(R.id.btback);
        at(R.id.entradas);
        // The stored box then shows in the BUTTON4 list under the number createBox returned.
        click(R.id.BUTTON4);
        at(R.id.listaCajas);
        until("the stored box", () -> row(view(R.id.TABLEos), box) != null);
    }
}
