/*
 * Validates scanned assets against a locally cached box inventory and keeps that cache in sync
 * with a web service. WSapi clears the asset and product tables, queues a Volley GET, and the
 * response is written back through DbAsset and DbProducts in onResponse, while onErrorResponse
 * offers a retry. validacionAsset checks each scan against the session's warehouse, OS and box,
 * and may open ConfirmarReservado, whose buttons update the database and reload the adapter's
 * list. Per-product reservation counts, substituted asset ids and the current OS are kept in
 * fields shared between validation and the dialog callbacks, so setAdapterRecycler must be called
 * before any dialog answer is handled.
 */
package com.example.db;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.backend.BaseFragment;
import com.example.backend.SessionController;
import com.example.wms.EscanerGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsControllerBAK extends BaseFragment implements Response.Listener<JSONObject>,Response.ErrorListener  {


    /**
     * Created fresh on every WSapi call, so each download uses a new queue.
     */
    RequestQueue request;
    JsonObjectRequest jsonObjectRequest;
    Context context;

    ProgressDialog progreso;
    /**
     * Written only from dialog button callbacks, so it changes after the method that opened the
     * dialog has already returned.
     */
    Boolean ResponseDialogs = true;
    EscanerGlobal.AdapterRecycler adapterRecycler;
    SessionController sessionController;
    /**
     * Ids of assets that received a reservation through ConfirmarReservado, in the order they were
     * accepted.
     */
    ArrayList<String> globalreservados = new ArrayList<>();
    /**
     * Overwritten from the session on every validacionAsset call and exposed through getWmsOS.
     */
    String wmsOS = "";
    // Scans counted toward each product's reservations, by productcode.
    Map<String, Integer> cantidadReservados = new HashMap<>();

    public AssetsControllerBAK(Context context) {
         this.context = context;
         sessionController = new SessionController(context);
    }


    /**
     * Building a DbHelper and asking for a writable database lets the helper create its tables if
     * they do not exist yet.
     */
    public void CrearTables(Context context){
             Log.i("crear_table","creando tablas");
             DbHelper helper = new DbHelper(context);
             helper.getWritableDatabase();
    }

    // Descarga los assets y productos de la caja indicada
    public void WSapi(String CID,Context context){
        // Runs before the tables are cleared, so limpiarTablas below works on existing tables.
        CrearTables(context);
        // The queue is built from the constructor's context, while the progress dialog and table
        // creation use the context passed in.
        request = Volley.newRequestQueue(this.context);
        String user_id = sessionController.getSharedPreferences("opf_uid");
        String user_key = sessionController.getSharedPreferences("opf_key");
        String opf_url = sessionController.getSharedPreferences("opf_url");

        String url = "https://wms.example/BoxAssets.php?uid="+user_id+"&key="+user_key+"&url="+opf_url+"&cID="+CID;
        // Only the log copy hides the key; the request itself sends the full URL.
        Log.i("url",url.replace("&key="+user_key,"&key=***"));
        progreso = new ProgressDialog(context);
        progreso.setTitle("Cargando" );
        progreso.setMessage("Uploading data..." );
        progreso.setCancelable(false);
        progreso.show();
        // The tables are emptied before the request is queued, so they stay empty until onResponse
        // inserts the new data or the retry dialog reloads it.
        limpiarTablas();
        // This object is both success and error listener, so the result arrives in onResponse or
        // onErrorResponse.
        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET , url ,null,this,this);
        request.add(jsonObjectRequest);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // Clears whatever was loaded so nothing partial is kept, then offers a retry that calls
        // WSapi again.
        limpiarTablas();
        Toast.makeText(this.context,"Error: "+error.toString(),Toast.LENGTH_LONG).show();
        DialogAlertReintentar(context,"Error Actualizando db", "Error Actualizando db");
        Log.e("error_ws",error.toString());
        progreso.cancel();
    }

    @Override
    public void onResponse(JSONObject response) {

        DbAsset assets = new DbAsset(context);
        DbProducts productos = new DbProducts(context);


        JSONArray settings = response.optJSONArray("settings");
        JSONArray jsonArray = response.optJSONArray("data");
        JSONArray jsonArrayProductos = response.optJSONArray("productos");

        // When "data" is missing, nothing is inserted (not even products) and the tables stay
        // empty from the earlier clear.
        if (jsonArray != null ){
            Log.i("data_boxAssets",jsonArray.toString());
            assets.insertAsset(jsonArray);
            productos.insertProduct(context,jsonArrayProductos);
        }

        Log.e("finalizo","ya finalizo");

        // Runs whether or not data arrived, so the non-cancellable dialog from WSapi does not stay
        // on screen.
        progreso.hide();
    }



    /**
     * Shared by WSapi, the error callback and the retry button.
     */
    public void limpiarTablas(){
                DbAsset assets = new DbAsset(context);
                assets.deleteAssets();
                DbProducts productos = new DbProducts(context);
                productos.deleteProductos();
    }


    /**
     * Reads the scan list for the box id held in the session under wms_cid_out.
     */
    public ArrayList<List<ContentValues>>  getScanes(Context contexto) {
         DbAsset assets = new DbAsset(contexto);
         String cID =   sessionController.getSharedPreferences("wms_cid_out");
         ArrayList<List<ContentValues>> myResponse =  assets.getScanes(cID);
         Log.i("assets_scaneados", myResponse.toString());
         return myResponse;
    }

    /**
     * Checks run in a fixed order: warehouse, reservation for another OS, lot quantity, then
     * reservation substitution. The first failing check shows an alert and returns false.
     */
    public Boolean validacionAsset(ContentValues assetsFounds, ArrayList<List<ContentValues>> assetsOld, Context contexto,String assets,DbAsset assetDB){
        String osReservado;
        String bodega;
        String assetsid;
        String productcode;
        Integer cantidadLote;
        String bodegaIdSes;

        // Each of these keys must be present and cantidadLote must hold a decimal integer,
        // otherwise toString or parseInt throws.
        osReservado = assetsFounds.get("osReservado").toString();
        bodega      = assetsFounds.get("bodega").toString();
        assetsid    = assetsFounds.get("recorid").toString();
        productcode = assetsFounds.get("productcode").toString();
        cantidadLote = Integer.parseInt(assetsFounds.get("cantidadLote").toString());

        bodegaIdSes = sessionController.getSharedPreferences("wms_wID");

        wmsOS       = sessionController.getSharedPreferences("wms_osid_out");

        Log.i("wmsOS",wmsOS);
        String cID= sessionController.getSharedPreferences("wms_cid_out");
        ArrayList<List<ContentValues>> reservados = assetDB.getReservados(cID,wmsOS,productcode);
        Log.i("lista-reservados",reservados.toString());

// bodega
        if(!bodega.equals(bodegaIdSes) ){
            DialogAlert(contexto,"No se encontró el equipo","Este equipo "+assets+" no se encuentra en esta bodega","Aceptar");
            return false;
        }

 //osReservado
        if(!osReservado.isEmpty() && !osReservado.equals(wmsOS) ){
            DialogAlert(contexto,"Reservado para otra OS","El equipo "+assets+" esta reservado para otra OS","Aceptar");
            return false;
        }

//cantidadLote
        if(cantidadLote < 1){
            DialogAlert(contexto,"Cantidad lote","Cantidad en lote no valida "+assets,"Aceptar");
         return false;
        }

       // This runs only when this product has reservations for this OS and the count seen so far
       // differs. For example, with 2 reserved and a count of 0 it checks, and once the product's
       // count reaches 2 it is skipped. Each product has a count of its own.
       if(reservados.size()!=cantidadReservados.getOrDefault(productcode, 0) && reservados.size() != 0){
           Log.i("cantidadReservados",String.valueOf(cantidadReservados));
           Log.i("reservados",reservados.toString());
        // ConfirmarReservado only shows a dialog, so validacionAsset goes on and returns true
        // before the user answers.
        if(!validarReserva(assetDB,cID,productcode,wmsOS,osReservado)){
            ConfirmarReservado(contexto,"Sustituir reserva","Este no es el equipo reservado para esta OS, ¿Desea sustituir el equipo reservado?",assetsid,assetDB,cID,assets,productcode);
        }
       }

        // Counts the scan toward its product when its reservation matches the session OS. For
        // example, with wmsOS "OS1" and osReservado "OS1", the product's count goes from 0 to 1.
        if(wmsOS.equals(osReservado)){
            Log.i("cantidad_osReservado",String.valueOf(cantidadReservados));
            cantidadReservados.merge(productcode, 1, Integer::sum);
        }



        return true;
    }

     /**
      * Looks only at the first row of the first list returned by getReservado. It returns true
      * when the scan's reservation OS is not empty and both its OS and product code match that
      * row.
      */
     public Boolean validarReserva(DbAsset assets,String cajaID,String productcode, String wmsOS,String oReservado){
         ArrayList<List<ContentValues>> reservados = assets.getReservado(cajaID,productcode);
         if(reservados.size() > 0){
              if(!oReservado.isEmpty() && oReservado.equals(reservados.get(0).get(0).getAsString("osReservado"))){
                   if(productcode.equals(reservados.get(0).get(0).getAsString("productcode"))) {
                           Log.i("validReserva", "true");
                           return true;
                   }
              }
         }
         return false;
     }

     public Boolean validarProductStock(Context contexto,String productcode,String cID){
          return true;
     }


    public void DialogAlert(Context context, String titulo, String mensaje, String buttontext){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setPositiveButton(
                buttontext,
                null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The "No" button calls setScaned on the serial and sets ResponseDialogs to false. The "Yes"
     * button only sets it to true.
     */
    public void DialogAlertConfirm(Context context, String titulo, String mensaje, String serialnumber,DbAsset assets,String cajaID){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setPositiveButton(
                "Si",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ResponseDialogs = true;
                    }
                });
        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        assets.setScaned(serialnumber,cajaID);
                        ResponseDialogs = false;
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Opened from validacionAsset when the scanned asset is not the one reserved for this OS. Both
     * buttons end by clearing and reloading adapterRecycler, which must already be set.
     */
    public void ConfirmarReservado(Context context, String titulo, String mensaje, String assetsid,DbAsset assetsOld,String cajaID,String serialnumber,String productcode){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setPositiveButton(
                "Si",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ResponseDialogs = true;

                        // Moves the reservation for this box and product to the scanned asset. The
                        // asset id is then recorded and the product's count is raised, so a later
                        // scan of the same product skips the substitution check once the count
                        // equals the reservation count.
                        assetsOld.cambiarReservado(cajaID,productcode,assetsid);
                        globalreservados.add(assetsid);
                        cantidadReservados.merge(productcode, 1, Integer::sum);

                        adapterRecycler.eliminar();
                        adapterRecycler.setMyArray(getScanes(context));

                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining keeps the reservation as it is. The scan is still marked
                        // through setScaned, and setPendienteProductcode is called for this
                        // product with the value 1.
                        assetsOld.setScaned(serialnumber,cajaID);
                        DbProducts productos = new DbProducts(context);
                        productos.setPendienteProductcode(productcode,cajaID,1);
                        adapterRecycler.eliminar();
                        adapterRecycler.setMyArray(getScanes(context));
                        ResponseDialogs = false;
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Uses the overloads that take a box id, while limpiarTablas uses the ones without arguments.
     */
    public void eliminarElementos(Context contexto,String cajaID){
        DbAsset assets = new DbAsset(contexto);
        DbProducts productos = new DbProducts(contexto);
        productos.deleteProductos(cajaID);
        assets.deleteAssets(cajaID);
    }
    /**
     * Reloads the box stored in the session, with the same table clearing and progress dialog as
     * WSapi.
     */
    public void refreshTables(Context contexto){
        String cID= sessionController.getSharedPreferences("wms_cid_out");
        WSapi(cID,contexto);
    }


    /**
     * Returns the field itself rather than a copy, so changes made by callers show up in later
     * calls.
     */
    public ArrayList<String>getGlobalreservados(){
            return globalreservados == null ? new ArrayList<String>() : globalreservados;
    }
    public String getStringReservados(){
        String reservados = "";
        for (String s :getGlobalreservados())
            reservados += s+"@@@";
        return reservados;
    }

    public String getWmsOS(){
        return wmsOS;
    }

    public void setAdapterRecycler(EscanerGlobal.AdapterRecycler adapterRecyclers){
             adapterRecycler = adapterRecyclers;
    }


    /**
     * Runs the same scan query as getScanes, without logging.
     */
    public ArrayList<List<ContentValues>>  inicializador(Context contexto) {
        String cID=sessionController.getSharedPreferences("wms_cid_out");
        DbAsset assets = new DbAsset(contexto);
        return assets.getScanes(cID);
    }

    public void DialogAlertReintentar(Context context, String titulo, String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);

        builder.setPositiveButton("try upload data again",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears the tables here, and WSapi clears them again before queuing the
                        // new request.
                        limpiarTablas();
                        String cID = sessionController.getSharedPreferences("wms_cid_out");
                        WSapi(cID, context);
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }
}
