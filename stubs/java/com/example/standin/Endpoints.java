package com.example.standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's endpoints, one method each, named after the PHP page that the app calls. Each reads
 * the form or query parameters the app sends and answers in the JSON shape the app parses.
 */
class Endpoints {

    static String answer(String page, Map<String, String> p) {
        switch (page) {
            case "URLCheck.php": return urlCheck(p);
            case "LoginApiNew.php": return login(p);
            case "Wlist.php": return warehouses(p);
            case "productlist.php": return signedIn(p) ? products() : denied();
            case "ProductSlots.php": return signedIn(p) ? productSlots(p.get("ProductCode"), null) : denied();
            case "SlotInfo.php": return signedIn(p) ? slotInfo(p.get("slotcode")) : denied();
            case "AssetSlot.php": return signedIn(p) ? assetsInSlot(p.get("Slot")) : denied();
            case "AssetDetail.php": return signedIn(p) ? assetDetail(p.get("NSerie")) : denied();
            case "SlotMvts.php": return signedIn(p) ? movements(p.get("productcode")) : denied();
            case "MovInBod.php": return signedIn(p) ? moveInWarehouse(p) : denied();
            case "InvEnCurso.php": return signedIn(p) ? inventories(p.get("wID")) : denied();
            case "InvRegister.php": return signedIn(p) ? countRecords(p.get("InventarioID")) : denied();
            case "InventarioSlot.php": return signedIn(p) ? count(p) : denied();
            case "ProductDetail.php": return signedIn(p) ? productDetail(p.get("ProductCode")) : denied();
            case "ListOC.php": return signedIn(p) ? purchaseOrders(p.get("estado")) : denied();
            case "OCDetail.php": return signedIn(p) ? orderLines(p.get("ocid")) : denied();
            case "CourierList.php": return signedIn(p) ? StandIn.json(StandIn.table("courier")) : denied();
            case "CreateBox.php": return signedIn(p) ? Boxes.create(p) : denied();
            case "PackageList.php": return signedIn(p) ? Boxes.list(p) : denied();
            case "PackageListxOSOC.php": return signedIn(p) ? Boxes.ofOrder(p.get("OC_OS_id")) : denied();
            case "PackageInfo.php": return signedIn(p) ? Boxes.info(p.get("cID")) : denied();
            case "PackageProds.php": return signedIn(p) ? Boxes.lines(p.get("cajaID")) : denied();
            case "UpdateBox.php": return signedIn(p) ? Boxes.update(p) : denied();
            case "SlotINOUT.php": return signedIn(p) ? Boxes.slotInOut(p) : denied();
            case "VendorList.php": return signedIn(p) ? StandIn.json(StandIn.table("vendor")) : denied();
            case "AddProductPck.php": return signedIn(p) ? Boxes.addProduct(p) : denied();
            case "ListOS.php": return signedIn(p) ? serviceOrders(p) : denied();
            case "BoxAssets.php": return signedIn(p) ? Boxes.assetsForBox(p.get("cID")) : denied();
            case "SlotINOUTMULTI.php": return signedIn(p) ? Boxes.takeOutMany(p) : "{\"response\":[]}";
            case "ProductSlotsRSV.php": return signedIn(p) ? productSlots(p.get("ProductCode"), p.get("Caja_ID")) : denied();
            default: return null;
        }
    }

    static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    static Map<String, String> find(String table, String key, String value) {
        for (Map<String, String> r : StandIn.table(table)) {
            if (value != null && value.equalsIgnoreCase(r.get(key))) {
                return r;
            }
        }
        return null;
    }

    static String one(Map<String, String> row) {
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(row);
        return StandIn.json(rows);
    }

    /** The signed-in user whose uid and key (under the given parameter names) match a login, or null. */
    static Map<String, String> user(Map<String, String> p, String uidName, String keyName) {
        String uid = p.get(uidName);
        String key = StandIn.sessions.get(uid);
        Map<String, String> user = find("user", "id", uid);
        if (key == null || !key.equals(p.get(keyName)) || user == null
                || !user.get("url").equalsIgnoreCase(p.getOrDefault("url", ""))) {
            return null;
        }
        return user;
    }

    static String urlCheck(Map<String, String> p) {
        Map<String, String> domain = find("domain", "url", p.get("url"));
        if (domain == null) {
            return one(row("Result", "0", "Message", "Url desconocida"));
        }
        if (!"active".equals(domain.get("state"))) {
            return one(row("Result", "3", "Message", domain.get("message")));
        }
        return one(row("Result", "1", "Message", ""));
    }

    static String login(Map<String, String> p) {
        Map<String, String> domain = find("domain", "url", p.get("url"));
        for (Map<String, String> u : StandIn.table("user")) {
            if (domain != null && "active".equals(domain.get("state"))
                    && u.get("url").equalsIgnoreCase(p.get("url"))
                    && u.get("login").equals(p.get("user")) && u.get("pass").equals(p.get("pass"))) {
                String key = StandIn.newKey();
                StandIn.sessions.put(u.get("id"), key);
                return one(row("opf_success", "1", "id_user", u.get("id"), "user_key", key, "msg", ""));
            }
        }
        return one(row("opf_success", "0", "id_user", "", "user_key", "", "msg", "Usuario o clave incorrectos"));
    }

    static String warehouses(Map<String, String> p) {
        Map<String, String> user = user(p, "user", "pass");
        List<Map<String, String>> rows = new ArrayList<>();
        if (user != null) {
            for (Map<String, String> w : StandIn.table("warehouse")) {
                if (("," + w.get("users") + ",").contains("," + user.get("id") + ",")) {
                    rows.add(row("wID", w.get("wID"), "wNombre", w.get("wNombre"), "wComuna", w.get("wComuna"),
                            "wDireccion", w.get("wDireccion"), "wRegion", w.get("wRegion")));
                }
            }
        }
        return StandIn.json(rows);
    }

    static boolean signedIn(Map<String, String> p) {
        return user(p, "uid", "key") != null;
    }

    static String denied() {
        return "{\"settings\":{\"success\":\"0\",\"fields\":[]},\"data\":[]}";
    }

    static List<Map<String, String>> where(String table, String key, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : StandIn.table(table)) {
            if (value != null && value.trim().equalsIgnoreCase(r.get(key))) {
                rows.add(r);
            }
        }
        return rows;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String warehouseName(Map<String, String> slot) {
        Map<String, String> w = slot == null ? null : find("warehouse", "wID", slot.get("wID"));
        return w == null ? "" : w.get("wNombre");
    }

    /** Units of the product that stand in a slot. */
    static int stock(String productCode) {
        int total = 0;
        for (Map<String, String> a : where("asset", "ProductCode", productCode)) {
            if (!a.get("slot").isEmpty()) {
                total += Integer.parseInt(a.get("Cantidad"));
            }
        }
        return total;
    }

    static String products() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> pr : StandIn.table("product")) {
            rows.add(row("productid", pr.get("productid"), "productname", pr.get("productname"),
                    "productcode", pr.get("productcode"), "productcategory", pr.get("productcategory"),
                    "qtyinstock", String.valueOf(stock(pr.get("productcode"))), "fechacreacion", pr.get("fechacreacion")));
        }
        return StandIn.json(rows);
    }

    /**
     * The product's units in slots; for an outbound box only those of its warehouse, flagged when
     * reserved for its order.
     */
    static String productSlots(String productCode, String cajaID) {
        Map<String, String> box = cajaID == null ? null : find("box", "cajaID", cajaID);
        if (find("product", "productcode", productCode) == null || (cajaID != null && box == null)) {
            return denied();
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> a : where("asset", "ProductCode", productCode)) {
            Map<String, String> slot = find("slot", "code", a.get("slot"));
            if (slot != null && (box == null || Boxes.inWarehouse(a, box))) {
                rows.add(row("NSerie", a.get("NSerie"), "seccion", slot.get("Seccion"), "rack", slot.get("Rack"),
                        "slot", slot.get("code"), "bodega", warehouseName(slot), "FechaIngresoBod", a.get("FechaIngresoBod"),
                        "cantidad", a.get("Cantidad"), "ReservFlag", box == null ? a.get("ReservFlag")
                                : a.get("osReservado").equals(box.get("OCid_OSid")) ? "1" : "0"));
            }
        }
        return StandIn.json(rows);
    }

    static String slotInfo(String code) {
        Map<String, String> slot = find("slot", "code", code == null ? null : code.trim());
        if (slot == null) {
            return one(row("SlotID", "", "Seccion", "", "Rack", "", "Bodega", ""));
        }
        return one(row("SlotID", slot.get("SlotID"), "Seccion", slot.get("Seccion"), "Rack", slot.get("Rack"),
                "Bodega", warehouseName(slot)));
    }

    static String assetsInSlot(String code) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> a : where("asset", "slot", code)) {
            Map<String, String> pr = find("product", "productcode", a.get("ProductCode"));
            rows.add(row("ProductoNombre", pr.get("productname"), "ProductoCodigo", pr.get("productcode"),
                    "ProductoCategoria", pr.get("productcategory"), "ReservFlag", a.get("ReservFlag"),
                    "NSerie", a.get("NSerie"), "CantLote", a.get("Cantidad"), "TipoLote", a.get("TipoLote"),
                    "UltimoInvID", a.get("UltimoInvID")));
        }
        return StandIn.json(rows);
    }

    static String assetDetail(String serial) {
        Map<String, String> a = find("asset", "NSerie", serial == null ? null : serial.trim());
        if (a == null) {
            return one(row("AssetID", ""));
        }
        Map<String, String> pr = find("product", "productcode", a.get("ProductCode"));
        Map<String, String> slot = find("slot", "code", a.get("slot"));
        return one(row("AssetID", a.get("AssetID"), "ProductCode", a.get("ProductCode"), "NSerie", a.get("NSerie"),
                "FechaIngresoBod", a.get("FechaIngresoBod"), "Bodega", slot == null ? a.get("transit") : warehouseName(slot),
                "Seccion", slot == null ? "" : slot.get("Seccion"), "Rack", slot == null ? "" : slot.get("Rack"),
                "Slot", a.get("slot"), "Cantidad", a.get("Cantidad"), "TipoLote", a.get("TipoLote"),
                "ReservFlag", a.get("ReservFlag"), "ProductCategory", pr.get("productcategory"),
                "ProductName", pr.get("productname"), "description", pr.get("description")));
    }

    static String movements(String serial) {
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> a = find("asset", "NSerie", serial);
        for (Map<String, String> m : where("mvt", "NSerie", serial)) {
            Map<String, String> pr = find("product", "productcode", a.get("ProductCode"));
            rows.add(row("mvtFecha", m.get("mvtFecha"), "Tipo", m.get("Tipo"), "mvtPName", pr.get("productname"),
                    "mvtcant", m.get("mvtcant"), "Caja", m.get("Caja"), "NameOC", m.get("NameOC"), "NameOS", m.get("NameOS")));
        }
        return rows.isEmpty() ? denied() : StandIn.json(rows);
    }

    static void movement(String serial, String type, String qty, String box, String oc, String os) {
        StandIn.table("mvt").add(row("NSerie", serial, "mvtFecha", today(), "Tipo", type, "mvtcant", qty,
                "Caja", box, "NameOC", oc, "NameOS", os));
    }

    /** Moves a whole asset to a slot of the warehouse it stands in. */
    static String moveInWarehouse(Map<String, String> p) {
        Map<String, String> a = find("asset", "NSerie", p.get("NSerie"));
        Map<String, String> to = find("slot", "code", p.get("slotID") == null ? null : p.get("slotID").trim());
        Map<String, String> from = a == null ? null : find("slot", "code", a.get("slot"));
        if (from == null || to == null || !from.get("wID").equals(to.get("wID"))
                || !a.get("Cantidad").equals(p.get("qty"))) {
            return one(row("Result", "0"));
        }
        a.put("slot", to.get("code"));
        movement(a.get("NSerie"), "Reubicacion", a.get("Cantidad"), "", "", "");
        return one(row("Result", "1"));
    }

    static String inventories(String warehouse) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> inv : where("inventory", "wID", warehouse)) {
            if ("En curso".equals(inv.get("Estado"))) {
                rows.add(row("InventarioID", inv.get("InventarioID"), "AsignadoA", inv.get("AsignadoA"),
                        "Mensaje", inv.get("Mensaje"), "NombreInv", inv.get("NombreInv"), "FechaInv", inv.get("FechaInv"),
                        "Estado", inv.get("Estado")));
            }
        }
        return StandIn.json(rows);
    }

    static String countRecords(String inventory) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : where("count", "InventarioID", inventory)) {
            rows.add(row("ProdName", c.get("ProdName"), "asignadoA", c.get("asignadoA"), "FechaCreacion", c.get("FechaCreacion"),
                    "Resultado", c.get("Resultado"), "SlotCode", c.get("SlotCode"), "Rack", c.get("Rack"),
                    "Cant", c.get("Cant"), "ProdCode", c.get("ProdCode")));
        }
        return StandIn.json(rows);
    }

    /** Records a counted unit of a slot for an open inventory; a quantity other than the unit's is "Offside". */
    static String count(Map<String, String> p) {
        Map<String, String> inv = find("inventory", "InventarioID", p.get("InventarioID"));
        Map<String, String> slot = find("slot", "code", p.get("SlotID"));
        Map<String, String> a = find("asset", "NSerie", p.get("ProductCode"));
        if (inv == null || !"En curso".equals(inv.get("Estado")) || slot == null || a == null
                || !slot.get("code").equals(a.get("slot")) || !slot.get("wID").equals(inv.get("wID"))) {
            return one(row("Result", "0"));
        }
        Map<String, String> pr = find("product", "productcode", a.get("ProductCode"));
        String counted = p.getOrDefault("CantidadInv", "");
        StandIn.table("count").add(row("InventarioID", inv.get("InventarioID"), "SlotCode", slot.get("code"),
                "Rack", slot.get("Rack"), "ProdCode", pr.get("productcode"), "ProdName", pr.get("productname"),
                "Cant", counted, "asignadoA", find("user", "id", p.get("uid")).get("login"), "FechaCreacion", today(),
                "Resultado", counted.equals(a.get("Cantidad")) ? "Correcto" : "Offside"));
        a.put("UltimoInvID", inv.get("InventarioID"));
        return one(row("Result", "1"));
    }

    static String productDetail(String code) {
        Map<String, String> pr = find("product", "productcode", code);
        if (pr == null) {
            return denied();
        }
        return one(row("productname", pr.get("productname"), "productcode", pr.get("productcode"),
                "productcategory", pr.get("productcategory"), "qtyinstock", String.valueOf(stock(code))));
    }

    /** Units of a product still to receive on a purchase order, or to send on a service order, over all its boxes. */
    static int pendingOnOrder(String ocid, String productCode) {
        Map<String, String> line = null;
        for (Map<String, String> l : where("ocline", "ocid", ocid)) {
            if (l.get("ProductCode").equals(productCode)) {
                line = l;
            }
        }
        if (line == null) {
            return 0;
        }
        int pending = Integer.parseInt(line.get("Pqty"));
        for (Map<String, String> box : where("box", "OCid_OSid", ocid)) {
            for (Map<String, String> l : where("boxline", "cajaID", box.get("cajaID"))) {
                if (l.get("ProductCODE").equals(productCode)) {
                    pending -= Integer.parseInt(l.get("ProductQTY"));
                }
            }
        }
        return pending;
    }

    /** estado 0: orders with units still to receive; 1: orders with boxes received. */
    static String purchaseOrders(String estado) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> oc : StandIn.table("oc")) {
            boolean open = false;
            for (Map<String, String> l : where("ocline", "ocid", oc.get("ocid"))) {
                open |= pendingOnOrder(oc.get("ocid"), l.get("ProductCode")) > 0;
            }
            boolean received = !where("box", "OCid_OSid", oc.get("ocid")).isEmpty();
            if ("1".equals(estado) ? received : open) {
                rows.add(row("ocid", oc.get("ocid"), "asuntoOC", oc.get("asuntoOC"), "FechaOC", oc.get("FechaOC"),
                        "Proveedor", oc.get("Proveedor"), "OCNum", oc.get("OCNum")));
            }
        }
        return StandIn.json(rows);
    }

    static String orderLines(String ocid) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> l : where("ocline", "ocid", ocid)) {
            rows.add(row("ProductCode", l.get("ProductCode"),
                    "ProductName", find("product", "productcode", l.get("ProductCode")).get("productname"),
                    "Pqty", l.get("Pqty")));
        }
        return StandIn.json(rows);
    }

    /** The warehouse's service orders in a state: 0 open for boxes, 1 others, 2 transfers. */
    static String serviceOrders(Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> os : where("os", "wID", p.get("wID"))) {
            if (os.get("estado").equals(p.get("estado"))) {
                rows.add(row("osid", os.get("osid"), "asuntoOS", os.get("asuntoOS"), "FechaOS", os.get("FechaOS"),
                        "osCuenta", os.get("osCuenta"), "Reservado", where("asset", "osReservado", os.get("osid")).isEmpty() ? "0" : "1",
                        "OSNum", os.get("OSNum"), "osUser", os.get("osUser"), "osContacto", os.get("osContacto"),
                        "osDirEnvio", os.get("osDirEnvio"), "osComuna", os.get("osComuna"), "osRegion", os.get("osRegion"),
                        "osPais", os.get("osPais")));
            }
        }
        return StandIn.json(rows);
    }
}
