/*
 * Downloads a box's assets and products from a web service into local tables, then checks scanned
 * serial numbers against reservations and pending quantities, answering through Android dialogs.
 * WSapi clears the tables, shows a blocking progress dialog and posts the request, and Volley then
 * calls onResponse or onErrorResponse on this same object. On failure the tables are cleared again
 * and a retry dialog can call WSapi again. Validation reads the box and OS ids from session keys.
 * It keeps per-product reservation counts and substituted asset ids in fields across calls. The
 * list redraws in the confirmation handlers need setAdapterRecycler to have been called first.
 */
package com.example.db;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.backend.BaseFragment;
import com.example.backend.SessionController;
import com.example.wms.EscanerGlobal;
import com.example.wms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the success and the error listener of its own Volley requests, so the reply to
 * whichever WSapi call is in flight arrives in onResponse or onErrorResponse on this instance.
 */
public class AssetsController extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Built anew by every WSapi call from the context given to the constructor.
     */
    RequestQueue request;
    /**
     * Created and shown by WSapi before the request is queued, so it already exists when either
     * callback hides or cancels it.
     */
    ProgressDialog progreso;
    JsonObjectRequest jsonObjectRequest;
    /**
     * Set to true by the yes buttons and to false by the no buttons of the confirmation dialogs.
     */
    Boolean ResponseDialogs =true;
    Context context;
    SessionController sessionController;
    /**
     * Both button handlers of ConfirmarReservado call this adapter to redraw the scan list, so
     * setAdapterRecycler must run before a substitution dialog can be answered.
     */
    EscanerGlobal.AdapterRecycler adapterRecycler;
    /**
     * Asset ids the user accepted as replacements for a reserved lot, appended in
     * ConfirmarReservado and joined by getStringReservados.
     */
    ArrayList<String> globalreservados= new ArrayList<>();

    /**
     * Read again from the wms_osid_out session key on every validacionAsset call, and stays empty
     * until the first validation.
     */
    String wmsOS="";
    // Scans counted toward each product's reservations, by productcode.
    Map<String, Integer> cantidadReservados = new HashMap<>();

    /**
     * The context given here is the one the Volley queue, the callback toasts and dialogs, and
     * limpiarTablas use, whatever context the later methods receive.
     */
    public AssetsController(Context context) {
        this.context = context;
        sessionController = new SessionController(context);
    }


    /**
     * Opens a writable database through DbHelper only for the side effects of opening it; the
     * returned handle is not kept.
     */
    public void CrearTables(Context context) {
        Log.i("crear_table", "creando tablas");
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.getWritableDatabase();
    }

    /**
     * The tables are emptied before the post is queued, so the previous data is gone even if the
     * request fails. The progress dialog cannot be cancelled by the user and stays up until a
     * callback hides or cancels it.
     */
    public void WSapi(String cajaid,Context contexto) {
        this.CrearTables(contexto);
        request = Volley.newRequestQueue(this.context);
         progreso = new ProgressDialog(contexto);
        progreso.setTitle("Loading");
         progreso.setMessage("Uploading data...");
         progreso.setCancelable(false);
         progreso.show();
        this.limpiarTablas();
        String url="https://api.example/BoxAssets.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                // Volley calls getParams when it builds the form body, so the session values are
                // read at send time rather than when WSapi is called.
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("cID", cajaid);
                // la clave no se escribe en el log
                Map<String,String> logParams = new HashMap<>(params);
                logParams.remove("key");
                Log.i("params", logParams.toString());
                return params;
            }
        };
        request.add(stringRequest);
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // Clears the tables once more and offers a retry that reloads the box stored under
        // wms_cid_out, which may differ from the cajaid first passed to WSapi.
        this.limpiarTablas();
        Toast.makeText(this.context,"Error: "+error.toString(), Toast.LENGTH_LONG).show();
       this.DialogAlertReintentar(this.context,"Error Actualizando db", "Error Actualizando db");
        Log.e("error_ws",error.toString());
        progreso.cancel();

    }

    @Override
    public void onResponse(String response) {
        try {
            Log.i("response", response);
            DbAsset dbAsset = new DbAsset(this.context);
            DbProducts dbProducts = new DbProducts(this.context);
            // getJSONObject and getJSONArray throw when settings, data or productos are missing,
            // and that lands in the catch. A missing success only makes optString return an empty
            // string, which takes the no-equipment branch.
            JSONObject responseJson = new JSONObject(response);
            Log.i("responseJson", responseJson.toString());
            JSONObject settings = responseJson.getJSONObject("settings");
            String success = settings.optString("success");
            if (success.equals("1")) {
                JSONArray jsonArray = responseJson.getJSONArray("data");
                JSONArray jsonProductos = responseJson.getJSONArray("productos");
                // With success "1" but an empty data array, nothing is inserted and no message is
                // shown; the progress dialog is still hidden.
                if (jsonArray != null && jsonArray.length() > 0) {
                    // A negative insert result shows the retry dialog, but products are still
                    // inserted and the progress dialog hidden after it.
                    if (dbAsset.insertAsset(jsonArray) < 0) {
                        this.DialogAlertReintentar(this.context,"Error Actualizando db", "Error Actualizando db");
                    }
                    dbProducts.insertProduct(this.context, jsonProductos);
                }
            }else{
                this.DialogAlert(this.context,"No hay equipos","Estos productos no cuentan con equipos en esta bodega");
            }
            this.progreso.hide();
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed answer is handled as a failed one.
            this.limpiarTablas();
            this.DialogAlertReintentar(this.context,"Error Actualizando db", "Error Actualizando db");
            progreso.cancel();
        }
    }

    /**
     * Uses the delete calls that take no box id, unlike eliminarElementos, which passes one.
     */
    public void limpiarTablas() {
        DbAsset dbAsset = new DbAsset(context);
        dbAsset.deleteAssets();
        DbProducts dbProducts = new DbProducts(context);
        dbProducts.deleteProductos();
    }



             //metodo que consulta la lista de assets de acuerdo al texto escaneado
    public ArrayList<List<ContentValues>> consultarAssets(TextView textArea, Context context)  {
        // The scanned text is trimmed and the box comes from the wms_cid_out session key; this
        // controller is handed to getAssets as well.
        DbAsset dbAsset = new DbAsset(context);
        String cId = sessionController.getSharedPreferences("wms_cid_out");
        ArrayList<List<ContentValues>> myResponse = dbAsset.getAssets(textArea.getText().toString().trim(),cId,this);
        Log.i("reservados", this.getGlobalreservados().toString());
            Log.i("call_busqueda_assets", myResponse.toString());
            return myResponse;
    }

    //metodo para obtener los assets escaneados de la caja actual
    public ArrayList<List<ContentValues>> getScanes(Context contexto){
        DbAsset dbAsset = new DbAsset(contexto);
        String cId =this.sessionController.getSharedPreferences("wms_cid_out");
        ArrayList<List<ContentValues>> myResponse = dbAsset.getScanes(cId);
        Log.i("assets_scaneados", myResponse.toString());
        return myResponse;
    }

    //Validacion Serial Number.
    public Boolean validacionAsset(ContentValues assetsFounds , ArrayList<List<ContentValues>> assetsOld, Context contexto, String serialNumber, DbAsset dbAsset) {

        // Each of these four keys must be present, and cantidadLote must hold an integer string,
        // or the call throws. An asset passes only when it has no reservation or is reserved to
        // the current OS and its lot quantity is at least 1. A pass still returns true while a
        // substitution dialog is open, because the answer arrives later in its button handlers.
        String osReservado = assetsFounds.get("osReservado").toString();
        String assetsid = assetsFounds.get("recorid").toString();
        String productcode = assetsFounds.get("productcode").toString();
        Integer cantidadLote = Integer.parseInt(assetsFounds.get("cantidadLote").toString());
        Boolean response = true;
        this.wmsOS=this.sessionController.getSharedPreferences("wms_osid_out");
        Log.i("wmsOS", this.wmsOS);
        String cId = this.sessionController.getSharedPreferences("wms_cid_out");
        //validar lote
        ArrayList<List<ContentValues>> reservados = dbAsset.getReservados(cId, wmsOS, productcode);
        Log.i("lista-reservados", reservados.toString());
        // si no está reservado o se intenta trabajar en la misma reserva de la máquina
        // se deja pasar continua al siguiente filtro

        if (osReservado.isEmpty() || osReservado.equals(wmsOS)) {

            // si tiene cantidad de lote permitida continua

            if (cantidadLote < 1) {
                String mensaje= context.getString(R.string.cantidad_invalida);
                mensaje=mensaje.replace("XXXX",serialNumber);
               response=false;
               this.DialogAlert(contexto,context.getString(R.string.cant_lote),mensaje, context.getString(R.string.btn_aceptar));
            } else {
                if (//si hay reservados y la cantidad leída no ha llegado a la cantidad de reserva
                        reservados.size()!= cantidadReservados.getOrDefault(productcode, 0) && reservados.size() != 0) {
                    Log.i("cantidadReservados", String.valueOf(cantidadReservados));
                    Log.i("reservados", reservados.toString());
                    //valida lote
                    if (validarReserva(dbAsset, cId, productcode, wmsOS, osReservado)){

                    } else {
                       //pregunta si se sustituye el lote reservado
                        ConfirmarReservado(
                                contexto,
                                context.getString(R.string.sustituir_reserva),
                                context.getString(R.string.no_reservado_to_os),
                                assetsid, dbAsset,
                                cId, serialNumber, productcode);
                    }
                }

                    // Only assets reserved to this same OS raise the count, so an unreserved asset
                    // that passes leaves it unchanged; the yes button of ConfirmarReservado also
                    // adds one.
                    if (wmsOS.equals(osReservado)) {
                        Log.i("cantidad_osReservado",String.valueOf(cantidadReservados));
                        cantidadReservados.merge(productcode, 1, Integer::sum);
                    }
            }
        } else {
            // Rejected because the asset is reserved to another OS.
            response=false;
            // validarProductStock already counted this asset; give its lot back to the product.
            new DbProducts(contexto).setPendienteProductcode(productcode, cId, dbAsset.getCantidadLote(serialNumber));
            String mensaje= context.getString(R.string.asset_to_otheros);
            mensaje=mensaje.replace("XXXX",serialNumber);
            this.DialogAlert(contexto,context.getString(R.string.reserva_to_os),mensaje, context.getString(R.string.btn_aceptar));
        }

        return response;
    }

    public Boolean validarReserva(DbAsset dbAsset, String cajaid,
                                  String productcode, String wmsOS, String osReservado) {
        // Only the first row of the first list is compared. The result is true when that row has
        // the same non-empty osReservado and the same productcode, and an empty result gives
        // false.
        ArrayList<List<ContentValues>> reservado = dbAsset.getReservado(cajaid, productcode);

        if (reservado.size() > 0 &&
                !osReservado.isEmpty() && osReservado.equals(reservado.get(0).get(0).getAsString("osReservado")) &&
                productcode.equals(reservado.get(0).get(0).getAsString("productcode"))) {
            Log.i("validReserva", "true");
            return true;
        } else {
            return false;
        }
    }
    //metodo para validar la validacion de assets con la cantidad de pendientes listado
    public Boolean validarProductStock(Context contexto,String productcode,String cajaid,ContentValues assetsFounds){
       // The returned flag comes from dbProducts.main; getCompletos, called after it, decides
       // whether the box-finished message replaces the other messages.
       DbProducts dbProducts=new DbProducts(contexto);
       Boolean flag=dbProducts.main(productcode,cajaid,assetsFounds);
       ContentValues completos = dbProducts.getCompletos();
        Log.i("completos", completos.toString());
       String cantidadPendiente = (String)completos.get("pendiente");
        if(completos.size() > 0)
       {
           String total =  (String)completos.get("total");
           // For example, total "5" and pendiente "5" show the box-done dialog and return the flag
           // without any product message.
           if (total.equals(cantidadPendiente))
           {
               this.DialogAlert(this.context,
                       this.context.getString(R.string.box_done),
                       this.context.getString(R.string.products_done),
                       this.context.getString(R.string.btn_aceptar));
               return flag;
           }
       }
       if(!flag){
           String mensaje;
            // A stockComplete of "-1" selects the quantity-too-high message; any other value
            // reports the product as complete, with XXXX replaced by its code.
            if(!dbProducts.stockComplete.equals("-1")) {
                mensaje= this.context.getString(R.string.assets_done);
                mensaje=mensaje.replace("XXXX",productcode);
                this.DialogAlert(this.context, this.context.getString(R.string.product_done),mensaje, this.context.getString(R.string.btn_aceptar));

            }
            else {
                this.DialogAlert(this.context,"error", this.context.getString(R.string.cantidad_superior));
            }
        }
       return  flag;
    }

    //funcion simple para mostrar mensage de alerta
    public void DialogAlert(Context context, String titulo, String mensaje,String boton) {
        // The context must be one that can host a dialog, such as an Activity; the button only
        // dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setPositiveButton(boton, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    // pide confirmación; si es negativa marca el serial con setScaned
   public void DialogAlertConfirm(Context context, String titulo, String mensaje,String serialnumber,DbAsset dbAsset,String cajaid) {

        // Returns at once; the answer is only visible through the button handlers.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ResponseDialogs=true;
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dbAsset.setScaned(serialnumber,cajaid);
                ResponseDialogs =false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void ConfirmarReservado(Context context, String titulo, String mensaje,
                                   String assetsid, DbAsset dbAsset,
                                   String cajaid, String serialnumber,
                                   String productcode) {
        // Yes calls cambiarReservado, records the asset id, counts one more reservation for the
        // product and redraws the list. No marks the serial with setScaned, returns its lot
        // quantity to the product's pending amount and redraws the list.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                 ResponseDialogs = true;
                dbAsset.cambiarReservado(cajaid, productcode, assetsid);
                 globalreservados.add(assetsid);
                 cantidadReservados.merge(productcode, 1, Integer::sum);
                 // The list is emptied and then refilled from the current box's scans in the local
                 // database.
                 adapterRecycler.eliminar();
                 adapterRecycler.setMyArray(getScanes(context));
            }
        });
        //Si concluye que no se quiere cambiar el lote lo regresa como no escaneado
        // y regresa el item cantidadLote a su listado de productos.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                dbAsset.setScaned(serialnumber, cajaid);
                // The lot quantity is read again by serial and handed back through
                // setPendienteProductcode, the same call validacionAsset makes when it rejects an
                // asset reserved to another OS.
                Integer cantidadLoteRevertir = dbAsset.getCantidadLote(serialnumber);
                DbProducts dbProducts = new DbProducts(context);
                dbProducts.setPendienteProductcode(productcode, cajaid, cantidadLoteRevertir);
                adapterRecycler.eliminar();
                adapterRecycler.setMyArray(getScanes(context));
                ResponseDialogs = false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    public void eliminarElementos(Context context,String cajaID) {
        DbAsset dbAsset = new DbAsset(context);
        DbProducts dbProducts = new DbProducts(context);
        // Products are removed before assets, both limited to the given box id.
        dbProducts.deleteProductos(cajaID);
        dbAsset.deleteAssets(cajaID);
    }

    public void refreshTables(Context context){
        // Reloads the box stored in the session, which also empties the tables through WSapi.
        String cId = sessionController.getSharedPreferences("wms_cid_out");
        this.WSapi(cId,context);
    }

    public ArrayList<String> getGlobalreservados() {
        // The field is set when the object is built. The null branch returns a new list that is
        // not stored, so anything added to it would be lost.
        if(this.globalreservados==null)
        {
           return  new ArrayList<String>();
        }
        else {
            return this.globalreservados;
        }

    }

    // une los reservados separados por "@@@"
    public String getStringReservados() {
        ArrayList<String> reservados=getGlobalreservados();
        String ListaReservados="";
        // Each id is followed by the separator, so ["A","B"] gives "A@@@B@@@" and an empty list
        // gives "".
        for (int i = 0; i < reservados.size(); i++) {
            ListaReservados += reservados.get(i) + "@@@";
        }
        return ListaReservados;
    }

    public String getWmsOS() {
        return wmsOS;
    }

    public void setAdapterRecycler(EscanerGlobal.AdapterRecycler adapterRecycler) {
        this.adapterRecycler = adapterRecycler;
    }

    public ArrayList<List<ContentValues>> inicializador(Context context){
        String cId = this.sessionController.getSharedPreferences("wms_cid_out");
        DbAsset dbAsset = new DbAsset(context);
        // Runs the same getScanes query for the session box as getScanes above, without logging
        // the result.
        ArrayList<List<ContentValues>> arrayList=dbAsset.getScanes(cId);
        return arrayList;
    }
    public void DialogAlertReintentar(Context context, String titulo, String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        // The only button retries, reloading the box stored in the session. WSapi then builds a
        // new queue and progress dialog and clears the tables a second time.
        builder.setPositiveButton(context.getString(R.string.try_upload_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                limpiarTablas();
               String cId = sessionController.getSharedPreferences("wms_cid_out");
                WSapi(cId,context);

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
