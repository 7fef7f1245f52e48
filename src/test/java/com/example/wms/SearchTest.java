/*
 * Exercises the search menu reached through btInfo from "Bodega Central": catalogue search,
 * lookups of a slot or a serial by scanning, and moving an asset between slots. The move tests
 * share moveTo, which scans the serial, then the target slot, and then saves. Each move test then
 * checks the alert title and scans again to see where the asset ended up.
 */
package com.example.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;

public class SearchTest extends AppDriver {

    private void openSearch() {
        enterWarehouse("Bodega Central");
        click(R.id.btInfo);
        at(R.id.searchMenu);
    }

    @Test
    public void productSearchFiltersTheCatalogueAndOpensTheProductsUnits() {
        openSearch();
        click(R.id.BUTTON3);
        at(R.id.listaprods);
        // The search field's hint must be the app string listaprods_code_search_bar1_hint.
        assertEquals(activity.getString(R.string.listaprods_code_search_bar1_hint),
                ((android.widget.EditText) view(R.id.SEARCH_BAR1)).getHint().toString());
        until("the catalogue", () -> row(view(R.id.TABLEVIEW1), "Switch 24 puertos") != null);
        // The Router row is clicked right after, so it must be listed once searchAndClear returns.
        searchAndClear(R.id.SEARCH_BAR1, "rt-1", R.id.TABLEVIEW1, "Switch 24 puertos");
        clickRow(R.id.TABLEVIEW1, "Router AX3000");
        at(R.id.product_detail);
        assertEquals("RT-100", text(R.id.procod));
        until("the units", () -> row(view(R.id.TABLEVIEW1), "SN1003") != null);
        View reserved = row(view(R.id.TABLEVIEW1), "SN1002");
        // SN1002 shows the reserved flag and SN1001 does not; both are units of RT-100.
        assertEquals(View.VISIBLE, reserved.findViewById(R.id.RsrvFlag).getVisibility());
        assertEquals(View.INVISIBLE, row(view(R.id.TABLEVIEW1), "SN1001").findViewById(R.id.RsrvFlag).getVisibility());
    }

    @Test
    public void anUnknownSlotIsReportedAndTheNextScanShowsTheSlotAndAUnitsMovements() {
        openSearch();
        click(R.id.btinfslot);
        at(R.id.scanBarCode);
        scan(R.id.codescannedx, "Z-99-99");
        // The unknown slot Z-99-99 draws an alert but keeps the scanner open, so the next scan of
        // A-01-01 opens the slot info.
        assertEquals(activity.getString(R.string.scanbarcode_295420_show_alert_alert_message), dialogMessage());
        scan(R.id.codescannedx, "A-01-01");
        at(R.id.slotInfo);
        // The section "A" is the first part of the code A-01-01.
        assertEquals("A", text(R.id.seccion));
        clickRow(R.id.TABLEVIEW1, "SN1001");
        at(R.id.slotMvtos);
        until("the movements", () -> row(view(R.id.TABLEVIEW1), "Entrada") != null);
        // The movement row is picked by its type Entrada, and its order and box cells are checked.
        assertEquals("OC-100", cell(R.id.TABLEVIEW1, "Entrada", R.id.mvtOC));
        assertEquals("C-0001", cell(R.id.TABLEVIEW1, "Entrada", R.id.mvtCaja));
        click(R.id.BUTTON1);
        at(R.id.slotInfo);
    }

    @Test
    public void aScannedSerialShowsWhereTheAssetIs() {
        openSearch();
        click(R.id.BUTTON7);
        at(R.id.scanBarCode);
        scan(R.id.codescannedx, "NO-SUCH");
        // The unknown serial draws an alert and the scanner stays open for the next scan.
        assertEquals(activity.getString(R.string.scanbarcode_prod_301349_show_alert_alert_message), dialogMessage());
        scan(R.id.codescannedx, "SN2001");
        at(R.id.pdetailBc);
        assertEquals("Switch 24 puertos", text(R.id.proname));
        // SN2001 lies in A-01-02. aMoveToAnotherWarehousesSlotIsRefused expects it to still be
        // there after its move is refused.
        assertEquals("A-01-02", text(R.id.Slot));
        assertEquals("Bodega Central", text(R.id.Bodg));
        click(R.id.BUTTON1);
        at(R.id.scanBarCode);
    }

    @Test
    public void anAssetMovesToAnotherSlotOfItsWarehouse() {
        openSearch();
        moveTo("SN2002", "B-02-01");
        // A successful move gets this title and leaves the app on the search menu.
        assertEquals(activity.getString(R.string.mueve_en_bodega_302403_show_alert_alert_title), dialog().getTitle());
        at(R.id.searchMenu);
        click(R.id.btinfslot);
        at(R.id.scanBarCode);
        scan(R.id.codescannedx, "B-02-01");
        at(R.id.slotInfo);
        until("the moved asset", () -> row(view(R.id.TABLEVIEW1), "SN2002") != null);
        // LT3001 is already in B-02-01 and stays listed beside the moved asset.
        assertNotNull(row(view(R.id.TABLEVIEW1), "LT3001"));
        clickRow(R.id.TABLEVIEW1, "SN2002");
        at(R.id.slotMvtos);
        // The move is recorded as a Reubicacion movement of SN2002.
        until("the relocation", () -> row(view(R.id.TABLEVIEW1), "Reubicacion") != null);
    }

    @Test
    public void aMoveToAnotherWarehousesSlotIsRefused() {
        openSearch();
        moveTo("SN2001", "N-01-01");
        // The move to N-01-01 gets the other alert title.
        assertEquals(activity.getString(R.string.mueve_en_bodega_302403_show_alert_alert_title_85448821), dialog().getTitle());
        at(R.id.searchMenu);
        click(R.id.BUTTON7);
        at(R.id.scanBarCode);
        scan(R.id.codescannedx, "SN2001");
        at(R.id.pdetailBc);
        // The asset's slot is unchanged after the refused move.
        assertEquals("A-01-02", text(R.id.Slot));
    }

    private void moveTo(String serial, String slot) {
        click(R.id.BUTTON4);
        at(R.id.scanBarCode);
        scan(R.id.codescannedx, serial);
        // The slot is scanned only once the title starts with the tituloScanStep text.
        until("step two", () -> text(R.id.tituloScanBarCode).startsWith(activity.getString(R.string.tituloScanStep)));
        scan(R.id.codescannedx, slot);
        at(R.id.mueve_en_bodega);
        // Before saving, the confirmation screen repeats both scanned values.
        assertEquals(serial, text(R.id.nSerieok));
        assertEquals(slot, text(R.id.inSlotok));
        click(R.id.btGuarda);
    }
}
