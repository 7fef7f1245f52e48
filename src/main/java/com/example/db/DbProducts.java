/*
 * Keeps a local SQLite table, t_real_productos, of product rows (box id, product code, total,
 * pending count) and moves each product's pending count down or back up. Rows come in through
 * insertProduct, either as a JSON batch in one transaction or as a single row. getProducts,
 * getPendiente and getCompletos read rows back as ContentValues. main looks up a product's pending
 * count, subtracts a lot size or one, stores the result in stockComplete and writes it with
 * setPendiente; setPendienteProductcode adds an amount back the same way. Most methods open the
 * database through the shared dbHelper field and close it at the end of the call, so each call
 * reopens it.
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

public class DbProducts extends DbHelper {
    /**
     * Rows gathered by getProducts; it is only ever appended to, so a second call on the same
     * instance returns the earlier rows followed by the new ones.
     */
    private ArrayList<List<ContentValues>> myArray  = new ArrayList<List<ContentValues>>();
    Context context;
    /**
     * Separate helper used by most methods to open the database, instead of this object's own
     * inherited DbHelper state.
     */
    DbHelper dbHelper;
    /**
     * Pending count left by main, as text: the new count after a successful step, or "-1" when a
     * lot is larger than what is pending; starts at "0".
     */
    public String stockComplete = "0";

    public DbProducts(Context context){
        super(context);
        this.context = context;
        dbHelper = new DbHelper(context);
    }

    /**
     * Inserts every element of inserts in one transaction, reusing one compiled statement. The
     * JSON keys cajaID, productcode, cantidad and pendiente fill the columns cajaid, productcode,
     * total and pendiente, and optString yields "" for a missing key. Any exception is swallowed,
     * and id is never assigned here, so the result is 0.
     */
    public long insertProduct(Context context, JSONArray inserts){
        long id = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            SQLiteStatement stmt = db.compileStatement("INSERT INTO t_real_productos ('cajaid','productcode','total','pendiente') VALUES (?,?,?,?)");
            db.beginTransaction();
            for (int i = 0; i < inserts.length(); i++) {
                JSONObject jsonObject = inserts.getJSONObject(i);
                stmt.bindString(1, jsonObject.optString("cajaID"));
                stmt.bindString(2, jsonObject.optString("productcode"));
                stmt.bindString(3, jsonObject.optString("cantidad"));
                stmt.bindString(4, jsonObject.optString("pendiente"));
                stmt.executeInsert();
                // Resets the four parameters so the same statement can be rebound for the next
                // element.
                stmt.clearBindings();
            }
            // Marking the transaction successful before endTransaction is what commits the batch;
            // without it, every insert in the loop is rolled back.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }catch (Exception ex){
        }
        return id;
    }

    /**
     * Inserts one row and returns the row id from SQLiteDatabase.insert, -1 if the insert fails,
     * or 0 if an exception is thrown first; cantidad goes into the total column.
     */
    public long insertProduct(Context context, String productcode, String cantidad, String cajaid, String pendiente){
        long id = 0;
        try {
            DbHelper dbHelper = new DbHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("cajaid",cajaid);
            values.put("productcode",productcode);
            values.put("total",cantidad);
            values.put("pendiente",pendiente);
            id = db.insert("t_real_productos",null,values);
            db.close();
        }catch (Exception ex){
        }
        return id;
    }

    /**
     * cajaid "0" selects every row; any other value returns at most the first row (LIMIT 1). Each
     * row becomes a one-element list holding a ContentValues.
     */
    public ArrayList<List<ContentValues>> getProducts(String cajaid){
        DbHelper dbHelper = new DbHelper(this.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "";
        Cursor response;
        if (cajaid.equals("0")){
            query = "SELECT * FROM t_real_productos";
            response = db.rawQuery(query,null);
        }else{
            query = "SELECT * FROM t_real_productos LIMIT 1";
            response = db.rawQuery(query,null);
        }
        if(response.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                // Columns are read by position, so this mapping relies on the table order id,
                // cajaid, productcode, total, pendiente.
                values.put("id", response.getString(0));
                values.put("cajaid", response.getString(1));
                values.put("productcode", response.getString(2));
                values.put("total", response.getString(3));
                values.put("pendiente", response.getString(4));
                myArray.add(Arrays.asList(values));
            } while(response.moveToNext());
        }
        db.close();
        response.close();
        return myArray;
    }

    /**
     * Returns the first row whose productcode matches, with id, cantidad (taken from the total
     * column) and pendiente. Matching uses productcode only. The ContentValues is empty when
     * nothing matches, which is how setPendienteProductcode and main detect a missing product.
     */
    public ContentValues getPendiente(String productcode, String cajaid){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "";
        Cursor response;
        query = "SELECT * FROM t_real_productos WHERE productcode = ? LIMIT 1 ";
        response = db.rawQuery(query,new String[]{String.valueOf(productcode)});
        ContentValues values = new ContentValues();
        if(response.moveToFirst()) {
            values.put("id", response.getString(0));
            values.put("cantidad", response.getString(3));
            values.put("pendiente", response.getString(4));
        }
        db.close();
        response.close();
        return  values;
    }

    /**
     * Counts the rows whose pendiente is the text '0', and all rows. With five rows, two of them
     * at '0', the result is pendiente "2" and total "5". A count query always returns one row, so
     * both keys are set.
     */
    public ContentValues getCompletos(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "";
        Cursor response;
        query = "SELECT count(pendiente) as cantPendiente FROM t_real_productos WHERE pendiente = '0'";
        response = db.rawQuery(query,null);
        //totales
        Cursor responseTotal;
        query = "SELECT count(*) as total FROM t_real_productos";
        responseTotal = db.rawQuery(query,null);
        ContentValues values = new ContentValues();
        Log.i("respuesta", response.toString());
        String total = "0";
        if (responseTotal.moveToFirst()){
            total = responseTotal.getString(0);
        }
        if (response.moveToFirst()){
            values.put("pendiente",response.getString(0));
            values.put("total",total);
        }
        db.close();
        response.close();
        return  values;
    }

    /**
     * Removes every row; returns true unless execSQL throws, and closes the database in either
     * case.
     */
    public Boolean deleteProductos(){
        Boolean correcto = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM t_real_productos");
            correcto = true;
        } catch (Exception ex){
        } finally {
            db.close();
        }
        return correcto;
    }

    /**
     * Runs the same unfiltered DELETE as the no-argument overload, so every row is removed
     * whatever cajaid holds.
     */
    public Boolean deleteProductos( String cajaid){
        Boolean correcto = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM t_real_productos");
            correcto = true;
        } catch (Exception ex){
        } finally {
            db.close();
        }
        return correcto;
    }

    /**
     * Writes the string form of cantidad into pendiente for the row with this id; an Integer 5 is
     * stored as '5'. cajaid does not affect the update. Returns true unless execSQL throws.
     */
    public boolean setPendiente(String id, Number cantidad, String cajaid){
        boolean correcto = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL("UPDATE t_real_productos SET pendiente = '"+cantidad+"' WHERE id = '"+ id+"'");
             correcto = true;
        } catch (Exception ex){
        } finally {
            db.close();
        }
        return  correcto;
    }

    /**
     * Adds cantidadRevertir back onto the pendiente of the first row for productcode. The sum is
     * a whole number, so pendiente 2 plus 3 is written as "5", which main reads back as an
     * Integer. Returns false when no row matches.
     */
    public boolean setPendienteProductcode(String productcode, String cajaid, Integer cantidadRevertir){
        ContentValues valores = getPendiente(productcode, cajaid);
        if (valores.size() > 0){
            String id = (String) valores.get("id");
            // pendiente is parsed as a Double and truncated by intValue, so stored text such as
            // "2.0" also works; non-numeric text throws NumberFormatException.
            Double pendiente = Double.valueOf((String) valores.get("pendiente"));
            Number cantidad =  pendiente.intValue()+cantidadRevertir;
            return  setPendiente(id, cantidad, cajaid);
        }else{
            return false;
        }
    }

    /**
     * Counts one read off the product's pending count. Returns false without writing when no row
     * matches or pendiente is "0". For a non-individual lot the lot size is subtracted: pendiente
     * 7 with cantidadLote 3 gives 4, which is written and kept in stockComplete. cantidadLote 10
     * would give -3, so stockComplete becomes "-1" and false is returned with no write. An
     * individual lot subtracts 1, so 7 becomes 6.
     */
    public boolean main(String productcode, String cajaid, ContentValues valoresOriginales){
        ContentValues productFound = getPendiente(productcode, cajaid);
        Log.i("productFound", String.valueOf(productFound));
        // A product with no row in the table has nothing pending.
        String pendiente = productFound.containsKey("pendiente") ? productFound.get("pendiente").toString() : "0";
        
        if (pendiente.equals("0")){
            return false;
        }
        // valoresOriginales must hold tipolote and an integer cantidadLote; cantidadLote is parsed
        // even for individual lots, where it is then not used.
        String tipoLote = valoresOriginales.get("tipolote").toString();
        Integer cantidadLote = Integer.valueOf(valoresOriginales.get("cantidadLote").toString());
        String id = productFound.get("id").toString();
        // Here pendiente must be an integer string; unlike in setPendienteProductcode, "2.0" would
        // throw NumberFormatException.
        Integer cantPendiente = Integer.valueOf(pendiente);
        Integer llevamos = 0;
        // The comparison ignores case, so "Individual" also takes the one-unit branch.
        if (!tipoLote.toLowerCase().equals("individual")){
            llevamos = cantPendiente - cantidadLote;
            if (llevamos < 0){
                stockComplete = "-1";
                return false;
            }
        }else{
            llevamos = cantPendiente - 1;
        }
        stockComplete = String.valueOf(llevamos);
        setPendiente(id,llevamos,cajaid);
        return true;
    }
}
