/*
 * Covers inventory counting in Bodega Central: the list of open inventories, an inventory's count
 * records, and counting the units of a scanned slot, either by serial or as a lot with a quantity.
 * openInventories waits for the list to fill, so later absence checks mean something, and
 * openSlotCount goes on from it to the slot scan screen.
 */
package com.example.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Test;

public class InventoryTest extends AppDriver {

    private void openInventories() {
        enterWarehouse("Bodega Central");
        click(R.id.btInvent);
        at(R.id.listaInvent);
        until("the open inventories", () -> row(view(R.id.TABLEinv), "Inventario anual 2026") != null);
    }

    /** Opens the slot scan of the inventory in progress. */
    private void openSlotCount() {
        openInventories();
        clickRow(R.id.TABLEinv, "Inventario anual 2026");
        at(R.id.invRegisters);
        click(R.id.btAdd);
        at(R.id.scanSlotInv);
    }

    @Test
    public void openInventoriesListTheirRecordsAndBackLeadsHome() {
        openInventories();
        // The list holds only open inventories of the chosen warehouse, so a closed one and
        // another warehouse's one are both absent.
        assertNull("closed", row(view(R.id.TABLEinv), "Inventario julio 2026"));
        assertNull("another warehouse's", row(view(R.id.TABLEinv), "Inventario Norte"));
        clickRow(R.id.TABLEinv, "Inventario anual 2026");
        at(R.id.invRegisters);
        until("the count records", () -> row(view(R.id.TbInvMvts), "A-01-01") != null);
        // Back from the records returns to the list, and back again returns to home3.
        click(R.id.btback);
        at(R.id.listaInvent);
        click(R.id.btback);
        at(R.id.home3);
    }

    @Test
    public void countingAUnitOfASlotRecordsIt() {
        openSlotCount();
        // An unknown slot shows an alert and stays on the scan screen; a known slot opens the list
        // of its units.
        scan(R.id.codescanned, "Z-00-00");
        assertEquals(activity.getString(R.string.scanslotinv_293143_show_alert_alert_message), dialogMessage());
        scan(R.id.codescanned, "A-01-02");
        at(R.id.inventarioDoList);
        // Each unit of the slot starts with this not-counted label until it is counted.
        String notCounted = activity.getString(R.string.inventario_do_list_tablecell1_change_object_properties_status_value_85033539);
        until("the slot's units", () -> row(view(R.id.TABLEVIEW1), "SN2001") != null);
        assertEquals(notCounted, status("SN2001"));
        clickRow(R.id.TABLEVIEW1, "SN2001");
        at(R.id.inventarioDo);
        // A serial other than that of the chosen unit SN2001 is refused, whether it is typed and
        // saved or scanned with Enter.
        type(R.id.inNserie, "SN2002");
        click(R.id.btGuarda);
        assertEquals(activity.getString(R.string.inventario_do_innserie_show_alert_alert_message), dialogMessage());
        scan(R.id.inNserie, "SN2002");
        assertEquals(activity.getString(R.string.inventario_do_innserie_show_alert_alert_message), dialogMessage());
        scan(R.id.inNserie, "SN2001");
        // Scanning the unit's own serial saves the count, shows the dialog and returns to the
        // slot's units.
        assertEquals(activity.getString(R.string.inventario_do_302034_show_alert_alert_title), dialog().getTitle());
        at(R.id.inventarioDoList);
        // The row's status changes to the counted label once the refreshed list arrives.
        until("the unit counted", () -> row(view(R.id.TABLEVIEW1), "SN2001") != null
                && activity.getString(R.string.inventario_do_list_tablecell1_change_object_properties_status_value).equals(status("SN2001")));
        // Closing the slot returns to the scan screen; reopening the inventory then shows a new
        // record for A-01-02 with status Correcto.
        click(R.id.btCierra);
        at(R.id.scanSlotInv);
        click(R.id.btback);
        at(R.id.listaInvent);
        clickRow(R.id.TABLEinv, "Inventario anual 2026");
        at(R.id.invRegisters);
        until("the new record", () -> row(view(R.id.TbInvMvts), "A-01-02") != null);
        assertEquals("Correcto", ((TextView) row(view(R.id.TbInvMvts), "A-01-02").findViewById(R.id.Status)).getText().toString());
    }

    @Test
    public void aSetLotIsCountedWithTheQuantityOfTheStepper() {
        openSlotCount();
        scan(R.id.codescanned, "B-02-01");
        at(R.id.inventarioDoList);
        clickRow(R.id.TABLEVIEW1, "LT3001");
        at(R.id.inventarioDo);
        scan(R.id.inNserie, "LT3001");
        // From an empty stepper, imageButton gives "1", and imageButton2 leaves "0" at "0".
        type(R.id.STEPPER1, "");
        click(R.id.imageButton);
        assertEquals("1", text(R.id.STEPPER1));
        type(R.id.STEPPER1, "0");
        click(R.id.imageButton2);
        assertEquals("0", text(R.id.STEPPER1));
        // A quantity typed directly into the stepper, here 50, is saved for the lot.
        type(R.id.STEPPER1, "50");
        click(R.id.btGuarda);
        assertEquals(activity.getString(R.string.inventario_do_302034_show_alert_alert_title), dialog().getTitle());
        at(R.id.inventarioDoList);
    }

    /**
     * This fails if no row shows the serial, so callers wait for the row before reading its
     * status.
     */
    private String status(String serial) {
        return ((TextView) row(view(R.id.TABLEVIEW1), serial).findViewById(R.id.status)).getText().toString();
    }
}
