/*
 * Opens the local database through SQLiteOpenHelper, defines three tables, and shows a one-button
 * alert dialog. The table names are public constants that subclasses such as DbAsset use in their
 * SQL. onCreate builds all tables on first open, and a version change drops and recreates them, so
 * stored rows do not survive an upgrade.
 */
package com.example.db;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NOMBRE = "wmsdb";
    /**
     * Raising this number makes the next open call onUpgrade, which drops every table.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String TABLE_CAJAS = "t_cajas";
    public static final String TABLE_PRODUCTOS = "t_products";
    public static final String TABLE_REALPRODUCTOS = "t_real_productos";

    public DbHelper(Context context) {
        super(context, DATABASE_NOMBRE, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE " +
                TABLE_CAJAS + "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "caja_no TEXT NOT NULL,"+
                "tipo TEXT NOT NULL,"+
                "estado TEXT NOT NULL,"+
                "userid TEXT NOT NULL,"+
                "oc TEXT,"+
                "os TEXT,"+
                "recorid TEXT NOT NULL" +
                ")");

        // Column order here fixes the cursor indexes DbAsset reads (0 id, 7 scaned, 12 recorid, 13
        // oldest, 14 tipoLote), so reordering columns shifts every getString index. Every column
        // but id is NOT NULL, so each insert must supply all of them.
        sqLiteDatabase.execSQL("CREATE TABLE " +
                TABLE_PRODUCTOS + "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "serial TEXT NOT NULL,"+
                "productcode TEXT NOT NULL,"+
                "estado TEXT NOT NULL,"+
                "cajaid TEXT NOT NULL,"+
                "cantidad NUMBER NOT NULL,"+
                "slot TEXT NOT NULL,"+
                "scaned BOOLEAN NOT NULL,"+
                "osReservado TEXT NOT NULL,"+
                "bodega TEXT NOT NULL,"+
                "fechaIngreso TEXT NOT NULL,"+
                "cantidadLote NUMBER NOT NULL,"+
                "recorid TEXT NOT NULL,"+
                "oldest BOOLEAN NOT NULL,"+
                "tipoLote TEXT NOT NULL" +
                ")");

        sqLiteDatabase.execSQL("CREATE TABLE " +
                TABLE_REALPRODUCTOS + "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "cajaid TEXT NOT NULL,"+
                "productcode TEXT NOT NULL,"+
                "total NUMBER NOT NULL,"+
                "pendiente NUMBER NOT NULL" +
                ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // After the drops, onCreate rebuilds the schema exactly as on a fresh install, with no
        // rows kept.
        sqLiteDatabase.execSQL("DROP TABLE " + TABLE_CAJAS);
        sqLiteDatabase.execSQL("DROP TABLE " + TABLE_PRODUCTOS);
        sqLiteDatabase.execSQL("DROP TABLE " + TABLE_REALPRODUCTOS);
        onCreate(sqLiteDatabase);
    }

    /**
     * Builds and shows a dialog with a title, a message and one button; the null listener means a
     * click only dismisses it, and the context must be able to host a dialog, such as an Activity.
     */
    public void DialogAlert(Context context, String titulo, String mensaje, String boton) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setPositiveButton(boton, null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
