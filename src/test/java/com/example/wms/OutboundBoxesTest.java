/*
 * Drives the outbound box screens through the AppDriver helpers, and each test starts from the
 * warehouse "Bodega Central" and its Salidas menu. One test browses the new boxes, one ships a
 * finished box and finds it again among the sent ones, and one walks through a service order's
 * header, lines and boxes. Each test checks which screen it has reached with at before it reads or
 * clicks that screen's views.
 */
package com.example.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class OutboundBoxesTest extends AppDriver {

    /**
     * Shared path to a box list. stateButton picks which boxes the list shows: in these tests
     * BUTTON3 gives the new boxes, BUTTON4 the finished ones and BUTTON6 the sent ones.
     */
    private void openBoxes(int stateButton) {
        enterWarehouse("Bodega Central");
        click(R.id.btSalidas);
        at(R.id.salidas);
        click(stateButton);
        at(R.id.listaCajasOut);
    }

    @Test
    public void newBoxesAreListedSearchedAndOpened() {
        openBoxes(R.id.BUTTON3);
        until("the new boxes", () -> row(view(R.id.TABLEos), "C-9103") != null);
        // The list filter is checked both ways: C-9103 appears and C-9101 does not.
        assertNull(row(view(R.id.TABLEos), "C-9101"));
        type(R.id.SEARCH_BAR1, "9103");
        // The search text 9103 must narrow the adapter to exactly one box before that row is
        // clicked.
        until("the search", () -> ((RecyclerView) view(R.id.TABLEos)).getAdapter().getItemCount() == 1);
        clickRow(R.id.TABLEos, "C-9103");
        at(R.id.cajaOutCargada);
        assertEquals("Nueva", text(R.id.cEstado));
        assertEquals("OS-707", text(R.id.osNo));
        // A new box offers no send button; only the finished box in the next test has one.
        assertEquals(View.INVISIBLE, view(R.id.btSend).getVisibility());
        click(R.id.btContenido);
        at(R.id.caja_out_prods);
        // qdone is "0" for SW-200 because nothing has been packed into this box yet.
        until("the box's products", () -> "0".equals(cell(R.id.TABLEVIEW1, "SW-200", R.id.qdone)));
        click(R.id.btback);
        at(R.id.cajaOutCargada);
        // Going back from the contents returns to the same box, still showing its number.
        assertEquals("C-9103", text(R.id.cNo));
    }

    @Test
    public void aFinishedBoxIsShippedWithItsGuide() {
        openBoxes(R.id.BUTTON4);
        clickRow(R.id.TABLEos, "C-9102");
        at(R.id.cajaOutCargada);
        // On a finished box the contents button is hidden, and btSend is used instead.
        assertEquals(View.INVISIBLE, view(R.id.btContenido).getVisibility());
        click(R.id.btSend);
        assertEquals(View.INVISIBLE, view(R.id.VIEW1).getVisibility());
        // The first press has no guide number and draws one alert. The second press comes after
        // the guide and courier are typed, draws the other message and returns to the box list.
        click(R.id.btenviaya);
        assertEquals(activity.getString(R.string.caja_out_cargada_btenviaya_show_alert_alert_message), dialogMessage());
        type(R.id.nguia, "G-9102");
        type(R.id.courier, "Chilexpress");
        click(R.id.btenviaya);
        assertEquals(activity.getString(R.string.caja_out_cargada_290655_show_alert_alert_message), dialogMessage());
        at(R.id.listaCajasOut);
        click(R.id.btback);
        at(R.id.salidas);
        // BUTTON6 opens the list where the shipped box now shows state Enviada and the guide typed
        // above.
        click(R.id.BUTTON6);
        at(R.id.listaCajasOut);
        clickRow(R.id.TABLEos, "C-9102");
        at(R.id.cajaOutCargada);
        assertEquals("Enviada", text(R.id.cEstado));
        assertEquals("G-9102", text(R.id.cGuia));
    }

    @Test
    public void otherServiceOrdersShowTheirLinesAndBoxes() {
        enterWarehouse("Bodega Central");
        click(R.id.btSalidas);
        at(R.id.salidas);
        click(R.id.BUTTON7);
        at(R.id.listaos);
        // Orders are picked by their description text. This one is OS-707, the same order that box
        // C-9103 belongs to in the first test.
        clickRow(R.id.TABLEos, "Mantención cliente Vitacura");
        at(R.id.osh_detail);
        assertEquals("OS-707", text(R.id.osNro));
        assertEquals("Clínica Oriente", text(R.id.NomCuenta));
        click(R.id.btOSdet);
        at(R.id.osProds);
        until("the order's lines", () -> "2".equals(cell(R.id.TABLEVIEW1, "RT-100", R.id.pCant)));
        click(R.id.btback);
        at(R.id.osh_detail);
        assertEquals("OS-707", text(R.id.osNro));
        click(R.id.btCajas);
        at(R.id.listacajas_osh);
        // The order's boxes are matched by the guide G-9101 of a sent box.
        until("the order's boxes", () -> "Enviada".equals(cell(R.id.TABLEos, "G-9101", R.id.lbCstatus)));
        click(R.id.btback);
        at(R.id.osh_detail);
        // After the visits to the lines and the boxes, the order header is still filled in, here
        // with its shipping address.
        assertEquals("Vitacura 5900", text(R.id.osDir2));
    }
}
