/*
 * Reads and writes rows of the product table defined in DbHelper. Each method opens its own
 * writable database through a new DbHelper and closes it before returning. Rows arrive from a JSON
 * batch or a single insert. They are read back as ContentValues keyed by column name, each wrapped
 * in a single-element list inside an ArrayList. The scanning path runs through
 * getAssets(serialnumber, cajaid, assetsController): getSerial looks up each serial, the row is
 * compared with the oldest row of its product code and passed to the controller's checks, then it
 * is flagged scanned and possibly oldest, and getScanes returns every row flagged "true". The
 * scanned flag can be stored as the text "true"/"false" or as 0, so readers test several forms,
 * and getSerial leaves its database in dbGlobal for the caller to close.
 */
package com.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inherits the table name constants from DbHelper, yet every method below builds a separate
 * DbHelper from the stored context for its own database access instead of using this instance.
 */
public class DbAsset extends DbHelper {

    /**
     * Passed to every new DbHelper, and in getAssets also to the controller calls and to the alert
     * dialog.
     */
    private Context context;
    /**
     * Database opened by getSerial and shared with getAssetByserial and getAssets, which close it
     * after closing the returned cursor; each getSerial call replaces it, so the loop in getAssets
     * closes it on every pass before the next lookup.
     */
    SQLiteDatabase dbGlobal;
    /**
     * Result list reassigned by getAssets(String) and getScanes; getAssetsBySerial and
     * getAssets(serialnumber, cajaid, assetsController) declare locals of the same name that
     * shadow it.
     */
    private ArrayList<List<ContentValues>> myArray = new ArrayList<>();

    public DbAsset(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Inserts every object of the array with one compiled statement inside a single transaction.
     * optString yields "" for a missing key, so a missing field is stored as an empty string, not
     * NULL, which satisfies the NOT NULL columns. Returns the row id of the last insert, or -1 when
     * the batch fails, in which case no row of it is kept.
     */
    public long insertAsset(JSONArray inserts) {
        // Stays 0 when the array is empty, since no insert runs.
        long id = 0;
        SQLiteDatabase db = null;

        try {
            DbHelper dbHelper = new DbHelper(context);
            db = dbHelper.getWritableDatabase();
            // Compiled once and reused for every row. The fourteen placeholders follow the column
            // list order, so each bind index below must match that list: 1 is serial and 14 is
            // tipoLote.
            SQLiteStatement statement = db.compileStatement("INSERT INTO " + TABLE_PRODUCTOS + " (" +
               "'serial','productcode','estado','cajaid','cantidad','recorid','scaned','osReservado','bodega','fechaIngreso','slot','cantidadLote','oldest','tipoLote'" + ") " +
               "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            // Begun only after the statement compiles, so a compile failure leaves no open
            // transaction; the finally block checks inTransaction for that case.
            db.beginTransaction();
            Log.i("dataInserts",inserts.toString());

            // A throw on any element, such as a non-object entry in getJSONObject, skips
            // setTransactionSuccessful, so endTransaction then discards the inserts already made
            // for earlier elements.
            for (int i = 0; i < inserts.length(); i++) {
                JSONObject jsonObject = inserts.getJSONObject(i);
                statement.bindString(1, jsonObject.optString("serialnumber"));
                statement.bindString(2, jsonObject.optString("productcode"));
                // Fixed values for every new row: estado "En Bodega", empty cajaid, cantidad "1",
                // and scaned stored as 0, the unscanned value that getReservado matches.
                statement.bindString(3, "En Bodega");
                statement.bindString(4, "");
                statement.bindString(5, "1");
                statement.bindString(6, jsonObject.optString("recorid"));
                statement.bindString(7, "0");
                statement.bindString(8, jsonObject.optString("osReservado"));
                statement.bindString(9, "");
                statement.bindString(10, jsonObject.optString("fechaIngreso"));
                statement.bindString(11, jsonObject.optString("slot"));
                statement.bindString(12, jsonObject.optString("cantidadLote"));
                statement.bindString(13, "false");
                // The JSON key is lowercase tipolote while the column it fills is tipoLote.
                statement.bindString(14, jsonObject.optString("tipolote"));
                // Each call returns the new row id; only the id of the last element survives the
                // loop.
                id = statement.executeInsert();
                // Resets the bindings before the next object; every index is rebound on the next
                // pass anyway.
                statement.clearBindings();
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("insertAsset", ex.toString());
            id = -1;
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
        return id;
    }

    /**
     * Inserts one row through ContentValues and returns the id from db.insert, which reports a
     * failed insert as -1; an exception before the insert leaves the result at 0.
     */
    public long insertAsset(String serial, String productcode, String estado, String recorid, String cajaid,
                            Number cantidad, String slot, String osReservado, String bodega, String fechaIngreso, String cantidadLote) {

        long id = 0;

        try {
            DbHelper dbHelper = new DbHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("serial", serial);
            values.put("productcode", productcode);
            values.put("estado", estado);
            values.put("cajaid", cajaid);
            // cantidad is stored as its toString text, so an Integer 3 becomes "3"; a null
            // cantidad throws here and the method returns 0.
            values.put("cantidad", cantidad.toString());
            values.put("recorid", recorid);
            // A Java false is bound as the integer 0, the same unscanned form the batch insert
            // writes.
            values.put("scaned", false);
            values.put("osReservado", osReservado);
            values.put("bodega", bodega);
            values.put("fechaIngreso", fechaIngreso);
            values.put("slot", slot);
            values.put("cantidadLote", cantidadLote);
            values.put("oldest", false);

            id = db.insert(TABLE_PRODUCTOS, null, values);

            db.close();
        } catch (Exception ex) {
        }
        return id;
    }

    /**
     * Returns the rows whose recorid equals idasset, or every row when idasset is empty, each as
     * one ContentValues in a single-element list.
     */
    public ArrayList<List<ContentValues>> getAssets(String idasset) {
        // Each call returns a list of its own, so rows of an earlier call are not returned again.
        myArray = new ArrayList<>();
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor response;
        if (!idasset.equals("")) {
            response = db.rawQuery("SELECT * FROM " + TABLE_PRODUCTOS + " WHERE recorid = ?", new String[]{idasset});
        } else {
            response = db.rawQuery("SELECT * FROM " + TABLE_PRODUCTOS , null);
        }

        // Columns are read by position, in the order of the CREATE TABLE in DbHelper: 0 id, 7
        // scaned, 12 recorid, 14 tipoLote.
        if (response.moveToFirst()) {
            do {
                ContentValues data = new ContentValues();
                data.put("id", response.getString(0));
                data.put("serial", response.getString(1));
                data.put("productcode", response.getString(2));
                data.put("estado", response.getString(3));
                data.put("cajaid", response.getString(4));
                data.put("cantidad", response.getString(5));
                data.put("slot", response.getString(6));
                data.put("scaned", response.getString(7));
                data.put("osReservado", response.getString(8));
                data.put("bodega", response.getString(9));
                data.put("fechaIngreso", response.getString(10));
                data.put("cantidadLote", response.getString(11));
                data.put("recorid", response.getString(12));
                // Index 13 (oldest) is not copied, so these maps carry no oldest key, and column
                // tipoLote is stored under the key tipolote.
                data.put("tipolote", response.getString(14));

                myArray.add(Arrays.asList(data));

            } while (response.moveToNext());
        }
        db.close();
        response.close();

        return myArray;
    }

    /**
     * Returns the row with this primary key, or an empty ContentValues when none matches; it fills
     * the same keys as getAssets(String).
     */
    public ContentValues getAsset(String id) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor response;
        ContentValues data = new ContentValues();
        response = db.rawQuery("SELECT * FROM " + TABLE_PRODUCTOS + " WHERE id = ? LIMIT 1", new String[]{String.valueOf(id)});
        if (response.moveToFirst()) {
            data.put("id", response.getString(0));
            data.put("serial", response.getString(1));
            data.put("productcode", response.getString(2));
            data.put("estado", response.getString(3));
            data.put("cajaid", response.getString(4));
            data.put("cantidad", response.getString(5));
            data.put("slot", response.getString(6));
            data.put("scaned", response.getString(7));
            data.put("osReservado", response.getString(8));
            data.put("bodega", response.getString(9));
            data.put("fechaIngreso", response.getString(10));
            data.put("cantidadLote", response.getString(11));
            data.put("recorid", response.getString(12));
            data.put("tipolote", response.getString(14));
        }

        db.close();
        response.close();

        return data;
    }

    /**
     * Overwrites serial, productcode, estado and cantidad of the row with this id. It returns true
     * once execSQL completes, even when no row has that id. String.valueOf turns a null String
     * into the text "null", while a null cantidad throws inside the try and yields false.
     */
    public boolean editarAsset(String id, String serial, String productcode, String estado, String recorid, String cajaid, Number cantidad) {

        boolean correcto = false;

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.execSQL("UPDATE " + TABLE_PRODUCTOS + " SET serial = ?, productcode= ?, estado= ?, cantidad = ? WHERE id = ?",
                    new Object[]{String.valueOf(serial), String.valueOf(productcode), String.valueOf(estado), cantidad.toString(), String.valueOf(id)});
            correcto = true;
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return correcto;
    }

    /**
     * Writes String.valueOf(oldest), so the column holds the text "true" or "false", which
     * getScanes and getOldest read back as text.
     */
    public boolean setOldest(String id, Boolean oldest) {

        boolean correcto = false;

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.execSQL("UPDATE " + TABLE_PRODUCTOS + " SET oldest = ? WHERE id = ?", new Object[]{String.valueOf(oldest), String.valueOf(id)});
            correcto = true;
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return correcto;
    }

    /**
     * Writes the text "true" or "false"; getScanes selects exactly the rows given "true" here, and
     * getAssets marks a row this way once it passes validation.
     */
    public boolean setScaned(String id, Boolean scaned) {

        boolean correcto = false;

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.execSQL("UPDATE " + TABLE_PRODUCTOS + " SET scaned = ? WHERE id = ?", new Object[]{String.valueOf(scaned), String.valueOf(id)});
            correcto = true;
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return correcto;
    }

    /**
     * Reads only the first row with this serial. It returns 1 when no row matches or when tipoLote
     * is "individual" in any letter case, and otherwise returns cantidadLote parsed as an integer.
     * Example: cantidadLote "12" with tipoLote "Caja" gives 12, and with "Individual" gives 1. A
     * non-numeric cantidadLote makes Integer.valueOf throw before the assignment, so 1 is
     * returned.
     */
    public Integer getCantidadLote(String serialnumber) {

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Integer cantidadLoteRevertir = 1;

        try {
            Cursor response = db.rawQuery("SELECT cantidadLote, tipoLote FROM " + TABLE_PRODUCTOS + " WHERE serial = ?", new String[]{String.valueOf(serialnumber)});
            if (response.moveToFirst()) {
                if (!response.getString(1).toLowerCase().equals("individual"))
                    cantidadLoteRevertir = Integer.valueOf(response.getString(0));
            }
            response.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return cantidadLoteRevertir;
    }

    /**
     * Sets scaned to 0 on every row with this serial, which makes those rows match getReservado
     * and pass the unscanned test in getAssets again; cambiarReservado uses it to release the
     * previously reserved row.
     */
    public boolean setScaned(String serialnumber, String cajaid) {

        boolean correcto = false;

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.execSQL("UPDATE " + TABLE_PRODUCTOS + " SET scaned = 0 WHERE serial = ? ", new Object[]{String.valueOf(serialnumber)});
            correcto = true;
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return correcto;
    }

    /**
     * Boolean.parseBoolean is true only for the text "true" in any letter case, so the forms
     * "false" and 0 both give false, and a missing row also gives false.
     */
    public boolean getScaned(String id) {

        boolean correcto = false;

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            Cursor response = db.rawQuery("SELECT * FROM " + TABLE_PRODUCTOS + " WHERE id = ? LIMIT 1", new String[]{String.valueOf(id)});
            if (response.moveToFirst()) {
                correcto = Boolean.parseBoolean(response.getString(7));
            }
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return correcto;
    }

    /**
     * Returns every row whose scaned column is the text "true", with no filter on cajaid, and
     * unlike getAssets(String) it includes oldest.
     */
    public ArrayList<List<ContentValues>> getScanes(String cajaid) {
        // Each call returns a list of its own, so rows of an earlier call are not returned again.
        myArray = new ArrayList<>();

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // The text 'true' matches only rows written by setScaned(id, true); rows holding the
            // integer 0 or the text "false" are left out.
            Cursor response = db.rawQuery("SELECT * FROM " + TABLE_PRODUCTOS + " WHERE scaned = 'true'", null);

            if (response.moveToFirst()) {
                do {
                    ContentValues data = new ContentValues();
                    data.put("id", response.getString(0));
                    data.put("serial", response.getString(1));
                    data.put("productcode", response.getString(2));
                    data.put("estado", response.getString(3));
                    data.put("cajaid", response.getString(4));
                    data.put("cantidad", response.getString(5));
                    data.put("slot", response.getString(6));
                    data.put("scaned", response.getString(7));
                    data.put("osReservado", response.getString(8));
                    data.put("bodega", response.getString(9));
                    data.put("fechaIngreso", response.getString(10));
                    data.put("cantidadLote", response.getString(11));
                    data.put("recorid", response.getString(12));
                    data.put("oldest", response.getString(13));
                    data.put("tipolote", response.getString(14));

                    myArray.add(Arrays.asList(data));

                } while (response.moveToNext());
            }
            response.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return myArray;
    }

    /**
     * Returns, as a list of at most one element, the row of this product code that sorts first by
     * fechaIngreso and then by recorid; getAssets compares its id with the scanned row through
     * isOldest.
     */
    public ArrayList<List<ContentValues>> getOldest(String cajaid, String productcode) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<List<ContentValues>> arrayData = new ArrayList<List<ContentValues>>();
        try {
            // Both columns are TEXT, so they compare as text: with equal fechaIngreso, recorid
            // "10" sorts before "9".
            String query = "SELECT * FROM " + TABLE_PRODUCTOS + " WHERE  productcode = ? ORDER BY fechaIngreso,recorid ASC LIMIT 1";
            Cursor response = db.rawQuery(query, new String[]{String.valueOf(productcode)});
            if (response.moveToFirst()) {
                ContentValues data = new ContentValues();
                data.put("id", response.getString(0));
                data.put("serial", response.getString(1));
                data.put("productcode", response.getString(2));
                data.put("estado", response.getString(3));
                data.put("cajaid", response.getString(4));
                data.put("cantidad", response.getString(5));
                data.put("slot", response.getString(6));
                data.put("scaned", response.getString(7));
                data.put("osReservado", response.getString(8));
                data.put("bodega", response.getString(9));
                data.put("fechaIngreso", response.getString(10));
                data.put("cantidadLote", response.getString(11));
                data.put("recorid", response.getString(12));
                data.put("oldest", response.getString(13));
                data.put("tipolote", response.getString(14));
                arrayData.add(Arrays.asList(data));

            }
            response.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return arrayData;
    }

    /**
     * Returns the first row whose osReservado and productcode both match, as a list of at most one
     * element; rows after the first are not read.
     */
    public ArrayList<List<ContentValues>> getReservados(String cajaid, String osReservado, String productcode) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<List<ContentValues>> arrayData = new ArrayList<List<ContentValues>>();
        try {

            Cursor response = db.rawQuery("SELECT * FROM " + TABLE_PRODUCTOS + " WHERE osReservado = ? AND productcode = ? ",
                    new String[]{String.valueOf(osReservado), String.valueOf(productcode)});
            if (response.moveToFirst()) {
                ContentValues data = new ContentValues();
                data.put("id", response.getString(0));
                data.put("serial", response.getString(1));
                data.put("productcode", response.getString(2));
                data.put("estado", response.getString(3));
                data.put("cajaid", response.getString(4));
                data.put("cantidad", response.getString(5));
                data.put("slot", response.getString(6));
                data.put("scaned", response.getString(7));
                data.put("osReservado", response.getString(8));
                data.put("bodega", response.getString(9));
                data.put("fechaIngreso", response.getString(10));
                data.put("cantidadLote", response.getString(11));
                data.put("recorid", response.getString(12));
                data.put("oldest", response.getString(13));
                data.put("tipolote", response.getString(14));
                arrayData.add(Arrays.asList(data));

            }
            response.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return arrayData;
    }

    /**
     * Deletes the row with this primary key; execSQL reports no row count, so true comes back even
     * when nothing matched.
     */
    public boolean deleteAsset(String id) {

        boolean correcto = false;

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.execSQL("DELETE FROM " + TABLE_PRODUCTOS + " WHERE id = ?", new Object[]{String.valueOf(id)});
            correcto = true;
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return correcto;
    }

    /**
     * Empties the whole product table; the statement carries no WHERE clause, so it acts like
     * deleteAssets().
     */
    public boolean deleteAssets(String cajaid) {

        boolean correcto = false;

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.execSQL("DELETE FROM " + TABLE_PRODUCTOS);
            correcto = true;
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return correcto;
    }

    /**
     * Finds one row whose serial equals the input in all-lowercase or all-uppercase form, so
     * "ab12" or "AB12" matches a stored "AB12", while a stored "Ab12" matches neither. The cursor
     * stays open over dbGlobal, and the caller closes the cursor first and then dbGlobal.
     */
    public Cursor getSerial(String serialnumber, String cajaid) {
        DbHelper dbHelper = new DbHelper(context);
        dbGlobal = dbHelper.getWritableDatabase();

        Cursor response = dbGlobal.rawQuery("SELECT * FROM " + TABLE_PRODUCTOS + " WHERE serial = ? or serial = ? LIMIT 1",
                new String[]{serialnumber.toLowerCase(), serialnumber.toUpperCase()});

        return response;
    }

    /**
     * Reports whether getSerial found a row, then closes the cursor and the dbGlobal that
     * getSerial opened.
     */
    public boolean getAssetByserial(String serialnumber, String cajaid) {

        Cursor response = getSerial(serialnumber, cajaid);
        Boolean found = response.getCount() > 0;

        response.close();
        dbGlobal.close();
        return found;
    }

    /**
     * Returns the stored serial of each row matching one of the comma-separated inputs, sorted by
     * serial; matching is exact, without the case folding of getSerial.
     */
    public ArrayList<String> getAssetsBySerial(String serialnumber) {
        String[] array = serialnumber.split(",");

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String txtString = "";
        // One placeholder per input part keeps every serial bound rather than spliced into the
        // SQL; "A,B,C" yields "?,?,?," here.
        for (int i = 0; i < array.length; i++) {
            txtString = txtString + "?" + ',';
        }
        // The regex removes the last character, the trailing comma, so "?,?,?," becomes "?,?,?".
        txtString = txtString.replaceFirst(".$", "");
        String query = "SELECT * FROM " + TABLE_PRODUCTOS + " WHERE serial IN (" + txtString + ") ORDER BY serial";

        Cursor response = db.rawQuery(query, array);
        ArrayList<String> myArray = new ArrayList<>();

        if (response.moveToFirst()) {
            do {
                myArray.add(response.getString(1));
            }
            while (response.moveToNext());
        }
        db.close();
        response.close();

        return myArray;
    }

    /**
     * Scans each serial of a comma-separated list and returns every row flagged scanned
     * afterwards, including rows scanned by earlier calls.
     */
    public ArrayList<List<ContentValues>> getAssets(String serialnumber, String cajaid, AssetsController assetsController) {

        String[] array = serialnumber.split(",");
        // A single map is reused for all serials; each found serial overwrites all fifteen keys
        // before the map reaches the controller.
        ContentValues data = new ContentValues();
        for (int i = 0; i < array.length; i++) {

            Cursor response = getSerial(array[i], cajaid);

            if (response.getCount() > 0) {
                if (response.moveToFirst()) {

                    String idPK = response.getString(0);
                    String productcode = response.getString(2);
                    String scaned = response.getString(7);

                    // Fetched before validation so that validacionAsset and isOldest see the
                    // earliest row of the same product code; it normally contains at least the
                    // found row itself, whose productcode matches the query.
                    ArrayList<List<ContentValues>> oldest = getOldest(cajaid, productcode);
                    Log.i("equipoViejo", oldest.toString());
                    data.put("id", idPK);
                    data.put("serial", response.getString(1));
                    data.put("productcode", productcode);
                    data.put("estado", response.getString(3));
                    data.put("cajaid", response.getString(4));
                    data.put("cantidad", response.getString(5));
                    data.put("slot", response.getString(6));
                    data.put("scaned", scaned);
                    data.put("osReservado", response.getString(8));
                    data.put("bodega", response.getString(9));
                    data.put("fechaIngreso", response.getString(10));
                    data.put("cantidadLote", response.getString(11));
                    data.put("recorid", response.getString(12));
                    data.put("oldest", response.getString(13));
                    data.put("tipolote", response.getString(14));

                    // Both forms mean "not scanned". setScaned(id, false) writes "false", while
                    // the batch insert and setScaned(serial, cajaid) write 0.
                    if (scaned.equals("false") || scaned.equals("0")) {

                        // The controller sees only unscanned rows, and validacionAsset runs only
                        // after the stock check passes.
                        Boolean stockvalido = assetsController.validarProductStock(context, productcode, cajaid, data);
                        Log.i("ROMERO1", "stockvalido: " + stockvalido + "product: " + productcode);
                        if (stockvalido) {
                            Boolean valAsset = assetsController.validacionAsset(data, oldest, this.context, array[i], this);
                            Log.i("ROMERO1", "VALAsset: " + valAsset + " oldest:" + oldest + " context: " + context+" array: "+array[i]);
                            Log.i("values_assets",data.toString());

                            if (valAsset) {
                                // The row is flagged oldest only when its primary key equals that
                                // of the row getOldest returned.
                                if (isOldest(idPK, oldest)) {
                                    setOldest(idPK, true);
                                }
                                // Marks the row with the text "true", which is what getScanes
                                // selects at the end.
                                setScaned(idPK, true);
                            }
                        }
                    }
                }
            } else {
                // An unknown serial shows an alert instead of stopping the loop, and the remaining
                // serials are still processed.
                DbHelper dbHelper = new DbHelper(context);
                dbHelper.DialogAlert(this.context, "Notificacion", "No se encontró este equipo: " + array[i], "Aceptar");
            }
            // Runs for found and missing serials alike, releasing the database getSerial opened
            // before the next pass reopens it.
            response.close();
            dbGlobal.close();
        }
        ArrayList<List<ContentValues>> myArray = getScanes(cajaid);
        Log.i("equipos_escaneados",myArray.toString());
        return myArray;
    }

    /**
     * Compares the id of the first element of assetsOld with assetsid; the list must hold at least
     * one row, since get(0) throws on an empty list.
     */
    private Boolean isOldest(String assetsid, ArrayList<List<ContentValues>> assetsOld) {

        if (assetsOld.get(0).get(0).getAsString("id").equals(assetsid)) {
            return true;
        } else {
            return false;
        }
    }

    public void crear_equipo(String serial, String productcode, String estado, String recorid, String cajaid, Number cantidad, String slot, String osReservado, String bodega, String fechaIngreso, String cantidadLote) {

    }

    /**
     * Empties the product table and returns true unless execSQL throws.
     */
    public boolean deleteAssets() {

        boolean correcto = false;

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.execSQL("DELETE FROM " + TABLE_PRODUCTOS);
            correcto = true;
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return correcto;
    }

    /**
     * Returns the first row of this product code with a non-empty osReservado and scaned equal to
     * 0, filling only id, serial, productcode, cajaid, scaned, osReservado and recorid; the list
     * is empty when no row qualifies.
     */
    public ArrayList<List<ContentValues>> getReservado(String cajaid, String productcode) {

        ContentValues data = new ContentValues();
        ArrayList<List<ContentValues>> arrayReservado = new ArrayList<List<ContentValues>>();
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // The column has numeric affinity, so scaned = 0 matches the 0 written by the inserts
            // and by setScaned(serial, cajaid), but not the text "false".
            Cursor response = db.rawQuery("SELECT * FROM " + TABLE_PRODUCTOS + " WHERE osReservado != '' and productcode = ? and scaned = 0 LIMIT 1",
                    new String[]{String.valueOf(productcode)});

            if (response.getCount() > 0) {
                if (response.moveToFirst()) {
                    data.put("id", response.getString(0));
                    data.put("serial", response.getString(1));
                    data.put("productcode", response.getString(2));
                    data.put("cajaid", response.getString(4));
                    data.put("scaned", response.getString(7));
                    data.put("osReservado", response.getString(8));
                    data.put("recorid", response.getString(12));
                    arrayReservado.add(Arrays.asList(data));
                }

                while (response.moveToNext()) {
                }

            }

            response.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return arrayReservado;
    }

    /**
     * Sets osReservado on every row whose recorid equals assetid, so the parameter is matched
     * against recorid, not id; an empty osreservado clears the reservation.
     */
    private boolean setReservado(String assetid, String osreservado) {

        boolean correcto = false;

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.execSQL("UPDATE " + TABLE_PRODUCTOS + " SET osReservado = ? WHERE recorid = ?",
                    new Object[]{String.valueOf(osreservado), String.valueOf(assetid)});
            correcto = true;
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return correcto;
    }

    /**
     * Moves a reservation of this product code. It reads the order from the first reserved,
     * unscanned row, clears it from that row's recorid, resets that serial to unscanned, and then
     * assigns the order to the rows whose recorid is assetidNewReserva. wmsOs is read before the
     * clear, so it still holds the order, and nothing changes when no such row exists.
     */
    public void cambiarReservado(String cajaid, String productcode, String assetidNewReserva) {
        ArrayList<List<ContentValues>> reservado = getReservado(cajaid, productcode);
        if (reservado.size() > 0) {
            String wmsOs = reservado.get(0).get(0).getAsString("osReservado");
            String assetIdOldReserva = reservado.get(0).get(0).getAsString("recorid");
            String serial = reservado.get(0).get(0).getAsString("serial");
            setReservado(assetIdOldReserva, "");
            setScaned(serial, cajaid);
            setReservado(assetidNewReserva, wmsOs);
        }
    }
}
