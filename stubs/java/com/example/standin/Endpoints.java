package com.example.standin;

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
}
