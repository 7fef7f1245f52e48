/*
 * Performs the same operations on t_real_productos as DbProducts, except that every database
 * method builds a new DbHelper from the stored context instead of sharing one. Rows are added as a
 * JSON batch or one at a time, read back with getProducts, getPendiente and getCompletos, and
 * changed by main and setPendienteProductcode through setPendiente. The latest pending count
 * computed by main is kept in stockComplete. Each method closes the database at the end of its
 * normal path.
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

public class dbProductBak extends DbHelper {
    /**
     * Filled by getProducts and never cleared, so repeated calls on one instance return an
     * ever-growing list.
     */
    private ArrayList<List<ContentValues>> myArray  = new ArrayList<List<ContentValues>>();
    Context context;
    /**
     * Text of the last count computed by main: the remaining pending amount, or "-1" when a lot
     * exceeds it; "0" until main first sets it.
     */
    public String stockComplete = "0";

    public dbProductBak(Context context){
        super(context);
        this.context = context;
    }

    /**
     * Binds cajaID, productcode, cantidad and pendiente from each JSON element into cajaid,
     * productcode, total and pendiente, reusing one compiled statement inside a single
     * transaction. Missing keys bind as "" through optString. Exceptions are caught and ignored,
     * and id is never set, so 0 is returned.
     */
    public long insertProduct(Context context, JSONArray inserts){
        long id = 0;
        try {
            DbHelper dbHelper = new DbHelper(context);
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
                stmt.clearBindings();
            }
            // The batch commits only because it is marked successful before endTransaction;
            // otherwise every row inserted in the loop is discarded.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }catch (Exception ex){
        }
        return id;
    }

    /**
     * Stores one row, with cantidad going into total. Returns the new row id, -1 when
     * SQLiteDatabase.insert fails, or 0 when an exception occurs before the insert.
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
     * With cajaid "0" every row is returned; with any other value, only the first row in the
     * table. Each row is wrapped in a single-element list.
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
                // Reads by column position, assuming the order id, cajaid, productcode, total,
                // pendiente.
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
     * Looks up the first row for productcode and returns its id, its total under the key cantidad,
     * and pendiente. The result is empty when no row matches, and callers branch on that.
     */
    public ContentValues getPendiente(String productcode, String cajaid){
        DbHelper dbHelper = new DbHelper(this.context);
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
     * pendiente holds the number of rows whose pendiente is '0', and total holds the number of all
     * rows; for example, 3 such rows out of 8 give "3" and "8". Count queries always return a row,
     * so both keys are filled.
     */
    public ContentValues getCompletos(){
        DbHelper dbHelper = new DbHelper(this.context);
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
     * Deletes all rows; the result is true when execSQL completes without an exception, and the
     * database is closed in finally either way.
     */
    public Boolean deleteProductos(){
        Boolean correcto = false;
        DbHelper dbHelper = new DbHelper(this.context);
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
     * Executes the same unconditional DELETE as the overload without arguments, removing all rows
     * regardless of cajaid.
     */
    public Boolean deleteProductos( String cajaid){
        Boolean correcto = false;
        DbHelper dbHelper = new DbHelper(this.context);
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
     * Sets pendiente of the row with this id to the text form of cantidad; Integer 3 becomes '3'.
     * The cajaid argument plays no part. The result is false only if execSQL throws.
     */
    public boolean setPendiente(String id, Number cantidad, String cajaid){
        boolean correcto = false;
        DbHelper dbHelper = new DbHelper(this.context);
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
     * Adds cantidadRevertir back onto the first matching row's pendiente. The sum is a whole
     * number, so pendiente 4 plus 1 is stored as "5". Returns false when productcode has no row.
     */
    public boolean setPendienteProductcode(String productcode, String cajaid, Integer cantidadRevertir){
        ContentValues Valores;
        Valores = getPendiente(productcode, cajaid);
        if (Valores.size() > 0){
            String id = (String)  Valores.get("id");
            // Parsing through Double accepts both "4" and "4.0"; intValue drops any fraction
            // before cantidadRevertir is added.
            Double pendiente = Double.valueOf((String) Valores.get("pendiente"));
            Number cantidad =  pendiente.intValue()+cantidadRevertir;
            return  setPendiente(id, cantidad, cajaid);
        }else{
            return false;
        }
    }

    /**
     * Returns false and changes nothing when the product is missing or its pendiente is "0". For a
     * lot that is not individual, cantidadLote is subtracted: pendiente 5 with lot 2 leaves 3,
     * written back and kept in stockComplete. A lot of 6 would leave -1, so stockComplete becomes
     * "-1" and false is returned without a write. An individual lot takes off one unit, so 5
     * becomes 4.
     */
    public boolean main(String productcode, String cajaid, ContentValues valoresOriginales){
        ContentValues productFound = getPendiente(productcode, cajaid);
        Log.i("productFound", String.valueOf(productFound));
        // A product with no row in the table has nothing pending.
        String pendiente = productFound.containsKey("pendiente") ? productFound.get("pendiente").toString() : "0";

        if (pendiente.equals("0")){
            return false;
        }

        String tipoLote = valoresOriginales.get("tipolote").toString();
        // Throws NumberFormatException unless cantidadLote is an integer, even when tipolote is
        // individual and the value is not used.
        Integer cantidadLote = Integer.valueOf(valoresOriginales.get("cantidadLote").toString());
        String id = productFound.get("id").toString();
        // Requires an integer string; a stored value like "4.0", which setPendienteProductcode
        // accepts, would throw here.
        Integer cantPendiente = Integer.valueOf(pendiente);
        Integer llevamos = 0;
        // Lowercasing first makes any capitalisation of "individual" select the one-unit branch.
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
