/*
 * Sends a batch of assets to be moved out of their slots in one HTTP GET through Volley, then
 * reacts to a result code for each asset. wsSlotInOut sets the context, request queue, DbAsset and
 * box id that the callbacks later use, so it must run before any reply arrives. It joins each
 * asset's slot, product code, serial and quantity into "@@@"-separated lists and adds session
 * values read through SessionController. onResponse and onErrorResponse set answered and failed
 * and show a toast or dialogs. For result codes 2, 3, 4 and 5, revertAsset puts the asset and its
 * product's pending count back in the local database.
 */
package com.example.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.backend.BaseFragment;
import com.example.backend.SessionController;
import com.example.wms.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlotInOut extends BaseFragment implements Response.Listener<JSONObject>, Response.ErrorListener {

    Context context;
    RequestQueue request;
    JsonObjectRequest jsonObjectRequest;
    /**
     * Box id read from the wms_cid_out preference; sent with the request and passed by revertAsset
     * to the local database.
     */
    String cajaID;
    SessionController sessionController;
    String messageResponse;
    DbAsset dbAsset;
    /** Set once the move is answered; failed when the call or its reply failed. */
    public boolean answered, failed;

    /**
     * Each element of AssetsTomove is a list whose first ContentValues must hold slot,
     * productcode, serial, cantidadLote and, for set or individual lots, cantidad; a missing key
     * throws NullPointerException. The method returns once the request is queued, and the outcome
     * arrives on the callbacks.
     */
    public void wsSlotInOut(Context context, ArrayList<List<ContentValues>> AssetsTomove, String  Reservados){
        Log.i("ingreso","slotInOutMulti");
        this.context = context;
        request = Volley.newRequestQueue(context);
        dbAsset = new DbAsset(this.context);
        sessionController = new SessionController(this.context);
        cajaID = sessionController.getSharedPreferences("wms_cid_out");
        int n = AssetsTomove.size();
        String slots ="";
        String codes = "";
        String series = "";
        String ctys = "";
        String uid, key, url;
        Log.i("assets_recibidos",AssetsTomove.toString());
        // Values of all assets are joined with "@@@" as separator
        for (int i=0; i < n; i++){
            slots += AssetsTomove.get(i).get(0).get("slot").toString()+"@@@";
            codes += AssetsTomove.get(i).get(0).get("productcode").toString()+"@@@";
            series+=AssetsTomove.get(i).get(0).get("serial").toString()+"@@@";
            // When cantidadLote is "set" or "individual" (in any case), the asset's cantidad is
            // sent. Otherwise cantidadLote is itself the quantity, so cantidadLote "12" appends
            // "12@@@".
            if (AssetsTomove.get(i).get(0).get("cantidadLote").toString().toLowerCase().equals("set")
                    || AssetsTomove.get(i).get(0).get("cantidadLote").toString().toLowerCase().equals("individual")){
                ctys+=AssetsTomove.get(i).get(0).get("cantidad").toString()+"@@@";
            }else{
                ctys+=AssetsTomove.get(i).get(0).get("cantidadLote").toString()+"@@@";
            }
        }
        uid = sessionController.getSharedPreferences("opf_uid");
        key = sessionController.getSharedPreferences("opf_key");
        url = sessionController.getSharedPreferences("opf_url");
        // The order id comes from the wms_osid_out preference and the box id from wms_cid_out; the
        // four joined lists go in slotID, productCode, qty and NSerie.
        url = "https://wswms.example/SlotINOUTMULTI.php?uid="+uid+"&key="+key+"&url="+url+"&slotID="+slots+"&tipo=Salida&productCode="+codes+"&cajaID="+cajaID+"&reservados="+Reservados+"&os_on_ID="+sessionController.getSharedPreferences("wms_osid_out")+"&qty="+ctys+"&NSerie="+series+"&flag=0";
        // only the address is logged, the query includes the session key
        Log.i("url",url.substring(0, url.indexOf("?")));
        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url,null,this,this);
        // 15-second timeout with zero retries, so the GET is sent once; a timeout reaches
        // onErrorResponse.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.add(jsonObjectRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Both flags are set, so a caller polling answered also sees that the call failed.
        answered = failed = true;
        Toast.makeText(context,"Error de conexi\u00f3n, por favor intente de nuevo ",Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.i("response",response.toString());
        answered = true;
        try {
            JSONArray jsonArray = response.getJSONArray("response");
            int n = jsonArray.length();
            for(int i = 0; i< n; i++){
                JSONObject jsonObjectresponse = jsonArray.getJSONObject(i);
                JSONArray jsonObjectData = jsonObjectresponse.getJSONArray("data");
                String result = jsonObjectData.getJSONObject(0).optString("Result");
                String serialnumber = jsonObjectData.getJSONObject(0).optString("serial");
                String productcode = jsonObjectData.getJSONObject(0).optString("productcode");
                // Codes 2, 3, 4 and 5 undo the local state through revertAsset. Codes 0 and
                // unknown codes only show a dialog. Codes 1 and 3 set messageResponse instead of
                // showing one.
                switch (result){
                    case "1":
                        messageResponse="Los equipos se movieron correctamente";
                        break;
                    case "2":
                        revertAsset(serialnumber, productcode);
                        DialogAlert(context,context.getString(R.string.titulo_mov),context.getString(R.string.cant_mayor_asset),context.getString(R.string.btn_aceptar));
                        break;
                    case "3":
                        revertAsset(serialnumber, productcode);
                        messageResponse = "Equipo "+serialnumber+" no se encuentra, o no esta en el estado \u201cen bodega\u201d, o no esta asociado al slot enviado";
                        break;
                    case "0":
                        DialogAlert(context,context.getString(R.string.titulo_mov),context.getString(R.string.mov_error),context.getString(R.string.btn_aceptar));
                        break;
                    case "4":
                        revertAsset(serialnumber, productcode);
                        DialogAlert(context,context.getString(R.string.titulo_mov),context.getString(R.string.slot_not_found),context.getString(R.string.btn_aceptar));
                        break;
                    case "5":
                        revertAsset(serialnumber, productcode);
                        DialogAlert(context,context.getString(R.string.titulo_mov),context.getString(R.string.first_reservados),context.getString(R.string.btn_aceptar));
                        break;
                    default:
                        DialogAlert(context,context.getString(R.string.titulo_mov),context.getString(R.string.server_error),context.getString(R.string.btn_aceptar));
                        break;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            failed = true;
            DialogAlert(context,context.getString(R.string.titulo_mov),context.getString(R.string.server_error),context.getString(R.string.btn_aceptar));
        }
    }

    /**
     * Calls setScaned for the serial and box first. It then adds the serial's lot quantity back
     * onto the product's pending count through setPendienteProductcode, which returns false and
     * writes nothing when the product has no row.
     */
    private void revertAsset(String serialnumber, String productcode) {
        dbAsset.setScaned(serialnumber,cajaID);
        Integer cantidadLoteRevertir = dbAsset.getCantidadLote(serialnumber);
        DbProducts dbProducts = new DbProducts(context);
        dbProducts.setPendienteProductcode(productcode,cajaID,cantidadLoteRevertir);
    }

    /**
     * The positive button has no listener, so pressing it only dismisses the dialog; context must
     * be able to host a window, such as an Activity.
     */
    public void DialogAlert(Context context, String titulo, String mensaje, String boton){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setPositiveButton(boton, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
