package com.example.standin;

import static com.example.standin.Endpoints.find;
import static com.example.standin.Endpoints.one;
import static com.example.standin.Endpoints.row;
import static com.example.standin.Endpoints.today;
import static com.example.standin.Endpoints.where;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's boxes: inbound ("Entrada") boxes received against a purchase order or from a
 * vendor, outbound ("Salida") boxes for a service order, and their product lines with expected and
 * done quantities, which the slot movements raise.
 */
class Boxes {

    static String create(Map<String, String> p) {
        String order = p.getOrDefault("OCid_OSid", "");
        boolean fromVendor = "Vacia".equals(p.get("cStatus"));
        if (find("warehouse", "wID", p.get("cBodega")) == null
                || (fromVendor ? find("vendor", "VendorID", p.get("cVendor")) == null
                        : find("Salida".equals(p.get("Tipo")) ? "os" : "oc", "Salida".equals(p.get("Tipo")) ? "osid" : "ocid", order) == null)) {
            return one(row("Result", "0", "id", ""));
        }
        int id = 9000;
        for (Map<String, String> b : StandIn.table("box")) {
            id = Math.max(id, Integer.parseInt(b.get("cajaID")));
        }
        String cajaID = String.valueOf(id + 1);
        StandIn.table("box").add(row("cajaID", cajaID, "cajaNo", "C-" + cajaID, "Tipo", p.get("Tipo"),
                "OCid_OSid", order, "cDate", p.get("cDate"), "cNdeGuia", p.get("cNdeGuia"),
                "cCourier", p.getOrDefault("cCourier", ""), "cDetalles", p.get("cDetalles"), "cStatus", p.get("cStatus"),
                "cBodega", p.get("cBodega"), "cSeccion", p.get("cSeccion"), "cSlot", p.getOrDefault("cSlot", ""),
                "cAssigned", find("user", "id", p.get("uid")).get("login"), "cFCompletado", "",
                "cVendor", p.getOrDefault("cVendor", "")));
        for (Map<String, String> l : where("ocline", "ocid", order)) {
            int pending = Endpoints.pendingOnOrder(order, l.get("ProductCode"));
            if (pending > 0) {
                StandIn.table("boxline").add(row("cajaID", cajaID, "ProductCODE", l.get("ProductCode"),
                        "ProductQTY", String.valueOf(pending), "ProductQdone", "0"));
            }
        }
        return one(row("Result", "1", "id", cajaID));
    }

    static String orderNumber(Map<String, String> box) {
        Map<String, String> oc = find("oc", "ocid", box.get("OCid_OSid"));
        Map<String, String> os = find("os", "osid", box.get("OCid_OSid"));
        return oc != null ? oc.get("OCNum") : os != null ? os.get("OSNum") : "";
    }

    /** A field of the box's service order, or "" for other boxes. */
    static String os(Map<String, String> box, String field) {
        Map<String, String> os = find("os", "osid", box.get("OCid_OSid"));
        return os == null ? "" : os.get(field);
    }

    static boolean inState(Map<String, String> box, String state) {
        return "Finalizada".equals(state) ? box.get("cStatus").startsWith("Finaliz") : box.get("cStatus").equals(state);
    }

    static Map<String, String> summary(Map<String, String> b) {
        return row("cajaID", b.get("cajaID"), "OCid_OSid", b.get("OCid_OSid"), "cajaNo", b.get("cajaNo"),
                "OSOCNo", orderNumber(b), "cDate", b.get("cDate"), "cAssigned", b.get("cAssigned"),
                "cStatus", b.get("cStatus"), "cNdeGuia", b.get("cNdeGuia"), "cFCompletado", b.get("cFCompletado"),
                "cDetalles", b.get("cDetalles"), "cDestino", os(b, "osCuenta"), "cComuna", os(b, "osComuna"),
                "cDireccion", os(b, "osDirEnvio"), "cContacto", os(b, "osContacto"), "cRegion", os(b, "osRegion"),
                "cPais", os(b, "osPais"));
    }

    static String list(Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> b : where("box", "cBodega", p.get("idBodega"))) {
            if (b.get("Tipo").equals(p.get("cajaTipo")) && inState(b, p.get("cEstado"))) {
                rows.add(summary(b));
            }
        }
        return StandIn.json(rows);
    }

    static String ofOrder(String order) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> b : where("box", "OCid_OSid", order)) {
            rows.add(summary(b));
        }
        return StandIn.json(rows);
    }

    static String info(String cajaID) {
        Map<String, String> b = find("box", "cajaID", cajaID);
        if (b == null) {
            return Endpoints.denied();
        }
        Map<String, String> w = find("warehouse", "wID", b.get("cBodega"));
        return one(row("cajaID", b.get("cajaID"), "OCid_OSid", b.get("OCid_OSid"), "cNumber", b.get("cajaNo"), "cDate", b.get("cDate"),
                "oc_os_Nro", orderNumber(b), "cStatus", b.get("cStatus"), "cAssigned", b.get("cAssigned"),
                "cBodega", w.get("wNombre"), "cSeccion", b.get("cSeccion"), "cSlot", b.get("cSlot"),
                "cNdeGuia", b.get("cNdeGuia"), "cCourier", b.get("cCourier"), "cDetalles", b.get("cDetalles"),
                "cDestino", os(b, "osCuenta"), "cDireccion", os(b, "osDirEnvio"), "cCiudad", os(b, "osComuna")));
    }

    static String lines(String cajaID) {
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> b = find("box", "cajaID", cajaID);
        for (Map<String, String> l : where("boxline", "cajaID", cajaID)) {
            boolean reserved = !reservedFor(b, l.get("ProductCODE")).isEmpty();
            int total = Integer.parseInt(l.get("ProductQTY"));
            int done = Integer.parseInt(l.get("ProductQdone"));
            rows.add(row("ProductName", find("product", "productcode", l.get("ProductCODE")).get("productname"),
                    "ProductCODE", l.get("ProductCODE"), "ProductQTY", String.valueOf(total),
                    "ProductQrest", String.valueOf(total - done), "ProductQdone", String.valueOf(done),
                    "ProductQstatus", done < total ? "0" : "1", "cnReserva", reserved ? "1" : "0",
                    "AssetResv", reserved ? b.get("OCid_OSid") : ""));
        }
        return StandIn.json(rows);
    }

    /** Result 1 done; 2 no such box; 3 the slot is not one of the box's warehouse. */
    static String update(Map<String, String> p) {
        Map<String, String> b = find("box", "cajaID", p.get("cajaID"));
        if (b == null) {
            return one(row("Result", "2"));
        }
        String slotCode = p.getOrDefault("cSlot", "").trim();
        Map<String, String> slot = find("slot", "code", slotCode);
        if (!slotCode.isEmpty() && (slot == null || !slot.get("wID").equals(b.get("cBodega")))) {
            return one(row("Result", "3"));
        }
        for (String field : new String[] {"cSlot", "cSeccion", "cNdeGuia", "cCourier", "cStatus"}) {
            if (p.containsKey(field)) {
                b.put(field, p.get(field).trim());
            }
        }
        if (b.get("cStatus").startsWith("Finaliz") || b.get("cStatus").equals("Enviada")) {
            b.put("cFCompletado", p.getOrDefault("cDateFin", today()));
        }
        return one(row("Result", "1"));
    }

    /**
     * An inbound movement into a slot for a box line. Flag 1 a new unit with its serial; 2 and 5 a
     * set or pallet without serial; 3 more of a known asset; 4 an asset transferred from another
     * warehouse. Result 1 done; 0 slot refused; 2 box not open; 3 product not in the box; 4 serial
     * already known; 5 more than the line has pending. A "Salida" movement is a takeOut.
     */
    static String slotInOut(Map<String, String> p) {
        Map<String, String> b = find("box", "cajaID", p.get("cajaID"));
        if ("Salida".equals(p.get("tipo"))) {
            Set<String> substitutes = new HashSet<>();
            Map<String, String> substitute = find("asset", "NSerie", p.get("nuevaReserva"));
            if (substitute != null) {
                substitutes.add(substitute.get("AssetID"));
            }
            return one(row("Result", takeOut(b, p.get("NSerie"), p.get("slotID"), p.get("productCode"),
                    p.get("qty"), substitutes)));
        }
        if (b == null || b.get("cStatus").startsWith("Finaliz")) {
            return one(row("Result", "2"));
        }
        Map<String, String> line = line(b, p.get("productCode"));
        if (line == null) {
            return one(row("Result", "3"));
        }
        int qty = Integer.parseInt(p.getOrDefault("qty", "0").trim());
        int done = Integer.parseInt(line.get("ProductQdone"));
        if (qty < 1 || done + qty > Integer.parseInt(line.get("ProductQTY"))) {
            return one(row("Result", "5"));
        }
        Map<String, String> slot = find("slot", "code", p.getOrDefault("slotID", "").trim());
        if (slot == null || !slot.get("wID").equals(b.get("cBodega"))) {
            return one(row("Result", "0"));
        }
        String serial = p.getOrDefault("NSerie", "").trim();
        Map<String, String> asset = find("asset", "NSerie", serial);
        String flag = p.get("Flag");
        if ("1".equals(flag) || "2".equals(flag) || "5".equals(flag)) {
            if (asset != null) {
                return one(row("Result", "4"));
            }
            String id = String.valueOf(100 + StandIn.table("asset").size() + 1);
            asset = row("AssetID", id, "NSerie", serial.isEmpty() ? "LT" + id : serial,
                    "ProductCode", line.get("ProductCODE"), "slot", slot.get("code"), "FechaIngresoBod", today(),
                    "Cantidad", String.valueOf(qty), "TipoLote", p.getOrDefault("tipoLote", "Individual"),
                    "ReservFlag", "0", "osReservado", "", "UltimoInvID", "", "transit", "");
            StandIn.table("asset").add(asset);
        } else if (asset == null || !asset.get("ProductCode").equals(line.get("ProductCODE"))) {
            return one(row("Result", "0"));
        } else if ("4".equals(flag)) {
            asset.put("slot", slot.get("code"));
            asset.put("transit", "");
        } else {
            asset.put("slot", slot.get("code"));
            if (!"Individual".equalsIgnoreCase(asset.get("TipoLote"))) {
                asset.put("Cantidad", String.valueOf(Integer.parseInt(asset.get("Cantidad")) + qty));
            }
        }
        line.put("ProductQdone", String.valueOf(done + qty));
        Endpoints.movement(asset.get("NSerie"), "Entrada", String.valueOf(qty), b.get("cajaNo"), orderNumber(b), "");
        return one(row("Result", "1"));
    }

    /** Adds units of a product to an inbound box that is not finished; the empty box becomes new. */
    static String addProduct(Map<String, String> p) {
        Map<String, String> b = find("box", "cajaID", p.get("cajaid"));
        String code = p.get("ProductCode");
        int qty;
        try {
            qty = Integer.parseInt(p.getOrDefault("qty", "").trim());
        } catch (NumberFormatException e) {
            qty = 0;
        }
        if (b == null || !"Entrada".equals(b.get("Tipo")) || b.get("cStatus").startsWith("Finaliz")
                || find("product", "productcode", code) == null || qty < 1) {
            return one(row("Result", "0"));
        }
        Map<String, String> line = line(b, code);
        if (line == null) {
            StandIn.table("boxline").add(row("cajaID", b.get("cajaID"), "ProductCODE", code,
                    "ProductQTY", String.valueOf(qty), "ProductQdone", "0"));
        } else {
            line.put("ProductQTY", String.valueOf(Integer.parseInt(line.get("ProductQTY")) + qty));
        }
        if ("Vacia".equals(b.get("cStatus"))) {
            b.put("cStatus", "Nueva");
        }
        return one(row("Result", "1"));
    }

    /** The box's line for the product, or null. */
    static Map<String, String> line(Map<String, String> box, String productCode) {
        for (Map<String, String> l : where("boxline", "cajaID", box.get("cajaID"))) {
            if (l.get("ProductCODE").equals(productCode)) {
                return l;
            }
        }
        return null;
    }

    /** Units of the product in the box's warehouse slots reserved for the box's service order. */
    static List<Map<String, String>> reservedFor(Map<String, String> box, String productCode) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (box != null && "Salida".equals(box.get("Tipo"))) {
            for (Map<String, String> a : where("asset", "osReservado", box.get("OCid_OSid"))) {
                if (a.get("ProductCode").equals(productCode) && inWarehouse(a, box)) {
                    rows.add(a);
                }
            }
        }
        return rows;
    }

    static boolean inWarehouse(Map<String, String> asset, Map<String, String> box) {
        Map<String, String> slot = find("slot", "code", asset.get("slot"));
        return slot != null && slot.get("wID").equals(box.get("cBodega"));
    }

    static String lotQuantity(Map<String, String> a) {
        return "Individual".equalsIgnoreCase(a.get("TipoLote")) ? "1" : a.get("Cantidad");
    }

    /** The units an outbound box may take, with its lines' totals and pending counts. */
    static String assetsForBox(String cajaID) {
        Map<String, String> b = find("box", "cajaID", cajaID);
        if (b == null) {
            return Endpoints.denied();
        }
        List<Map<String, String>> assets = new ArrayList<>();
        List<Map<String, String>> products = new ArrayList<>();
        for (Map<String, String> l : where("boxline", "cajaID", cajaID)) {
            int total = Integer.parseInt(l.get("ProductQTY"));
            products.add(row("cajaID", cajaID, "productcode", l.get("ProductCODE"), "cantidad", String.valueOf(total),
                    "pendiente", String.valueOf(total - Integer.parseInt(l.get("ProductQdone")))));
            for (Map<String, String> a : where("asset", "ProductCode", l.get("ProductCODE"))) {
                if (inWarehouse(a, b)) {
                    assets.add(row("serialnumber", a.get("NSerie"), "productcode", a.get("ProductCode"),
                            "recorid", a.get("AssetID"), "osReservado", a.get("osReservado"),
                            "fechaIngreso", a.get("FechaIngresoBod"), "slot", a.get("slot"),
                            "cantidadLote", lotQuantity(a), "tipolote", a.get("TipoLote")));
                }
            }
        }
        return "{\"settings\":{\"success\":\"1\"},\"data\":" + StandIn.array(assets)
                + ",\"productos\":" + StandIn.array(products) + "}";
    }

    /**
     * Takes a unit out of its slot into an outbound box. Result 1 done; 0 refused (box not open,
     * product not in the box, or reserved for another order); 2 more than the line has pending;
     * 3 the unit is not in that slot of the box's warehouse; 4 no such slot; 5 the order has units
     * of this product reserved, and this one neither is one nor replaces one.
     */
    static String takeOut(Map<String, String> b, String serial, String slotCode, String productCode, String qtyText,
                          Set<String> substitutes) {
        Map<String, String> slot = find("slot", "code", slotCode == null ? null : slotCode.trim());
        if (slot == null) {
            return "4";
        }
        Map<String, String> a = find("asset", "NSerie", serial == null ? null : serial.trim());
        if (b == null || !"Salida".equals(b.get("Tipo")) || b.get("cStatus").startsWith("Finaliz")
                || b.get("cStatus").equals("Enviada")) {
            return "0";
        }
        if (a == null || !slot.get("code").equals(a.get("slot")) || !inWarehouse(a, b)
                || !a.get("ProductCode").equals(productCode)) {
            return "3";
        }
        Map<String, String> line = line(b, a.get("ProductCode"));
        String order = b.get("OCid_OSid");
        if (line == null || !(a.get("osReservado").isEmpty() || a.get("osReservado").equals(order))) {
            return "0";
        }
        int qty;
        try {
            qty = Integer.parseInt(qtyText.trim());
        } catch (RuntimeException e) {
            return "0";
        }
        int done = Integer.parseInt(line.get("ProductQdone"));
        if (qty < 1 || qty > Integer.parseInt(a.get("Cantidad")) || done + qty > Integer.parseInt(line.get("ProductQTY"))) {
            return "2";
        }
        List<Map<String, String>> reserved = reservedFor(b, a.get("ProductCode"));
        if (!reserved.isEmpty() && !a.get("osReservado").equals(order)) {
            if (!substitutes.contains(a.get("AssetID"))) {
                return "5";
            }
            reserved.get(0).put("osReservado", "");
            reserved.get(0).put("ReservFlag", "0");
        }
        if (qty < Integer.parseInt(a.get("Cantidad"))) {
            a.put("Cantidad", String.valueOf(Integer.parseInt(a.get("Cantidad")) - qty));
        } else {
            a.put("slot", "");
            a.put("osReservado", "");
            a.put("ReservFlag", "0");
        }
        line.put("ProductQdone", String.valueOf(done + qty));
        Endpoints.movement(a.get("NSerie"), "Salida", String.valueOf(qty), b.get("cajaNo"), "", orderNumber(b));
        return "1";
    }

    /** SlotINOUTMULTI: the units are "@@@"-separated lists; one result per unit, in the order received. */
    static String takeOutMany(Map<String, String> p) {
        Map<String, String> b = find("box", "cajaID", p.get("cajaID"));
        String[] slots = p.getOrDefault("slotID", "").split("@@@");
        String[] codes = p.getOrDefault("productCode", "").split("@@@");
        String[] serials = p.getOrDefault("NSerie", "").split("@@@");
        String[] quantities = p.getOrDefault("qty", "").split("@@@");
        Set<String> substitutes = new HashSet<>(Arrays.asList(p.getOrDefault("reservados", "").split("@@@")));
        String[] results = new String[serials.length];
        for (int pass = 0; pass < 2; pass++) { // the call's units reserved for the order first: they count as used
            for (int i = 0; i < serials.length && !serials[i].isEmpty(); i++) {
                boolean whole = i < slots.length && i < codes.length && i < quantities.length;
                if (results[i] == null && (pass == 1
                        || whole && reservedFor(b, codes[i]).contains(find("asset", "NSerie", serials[i].trim())))) {
                    results[i] = whole ? takeOut(b, serials[i], slots[i], codes[i], quantities[i], substitutes) : "0";
                }
            }
        }
        StringBuilder out = new StringBuilder("{\"response\":[");
        for (int i = 0; i < serials.length && !serials[i].isEmpty(); i++) {
            List<Map<String, String>> rows = new ArrayList<>();
            rows.add(row("Result", results[i], "serial", serials[i], "productcode", i < codes.length ? codes[i] : ""));
            out.append(i == 0 ? "" : ",").append("{\"data\":").append(StandIn.array(rows)).append('}');
        }
        return out.append("]}").toString();
    }
}
