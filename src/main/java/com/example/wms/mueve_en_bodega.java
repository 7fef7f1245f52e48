/*
 * Screen that moves an asset, identified by serial number, into a new slot within the warehouse.
 * onCreate copies the asset's warehouse, section, rack, current slot, lot type and quantity from
 * the arguments. onViewCreated shows them together with the target slot held in the opf_ukey
 * preference. The save button runs serviceMovInBod, which checks the values and posts the move
 * through a Volley queue with this fragment as both success and error listener. Every successful
 * response goes to responseMovInBod, which shows a result dialog and navigates to the search menu,
 * while the back button returns to the barcode scanner with the original arguments.
 */
package com.example.wms;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.backend.BaseFragment;
import com.example.backend.CamScanner;
import com.example.backend.SessionController;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing both Volley listener interfaces lets each request pass this twice, so all requests
 * from this screen share onResponse and onErrorResponse.
 */
public class mueve_en_bodega extends BaseFragment implements  Response.Listener<String>, Response.ErrorListener {

    /**
     * View references filled in onViewCreated; bodename is also read by the save check in
     * serviceMovInBod, so it must be set before save can run.
     */
    TextView bodename;
    TextView seccioname;
    TextView Rack;
    TextView slotActual;
    TextView inSlotok;
    TextView nSerieok;
    TextView Tipo;
    TextView Cant;

    /**
     * Copied from the arguments in onCreate; NSerie is what the move request sends, not the text
     * of nSerieok.
     */
    String NSerie;
    String Bodega;
    String StringRack;
    String Slot;
    String TipoLote;
    String Cantidad;
    String ProductCode;
    String Seccion;

    String FechaIngresoBod;
    String ReservFlag;
    String modulo;

    Button btback;

    CamScanner camScannerSlot;
    CamScanner camScannerAsset;
    ImageButton scanSlot;
    ImageButton scanAsset;
    NavController navigation;

    Context context;
    SessionController sessionController;
    /**
     * One request queue per fragment instance, created in onCreate from the fragment's context;
     * Volley delivers responses from it on the main thread.
     */
    RequestQueue request;
    String SlotID;

    Bundle bundleBodega;

    private SurfaceView surfaceView;

    public mueve_en_bodega() {
        // Required empty public constructor
    }

    public static mueve_en_bodega newInstance(String param1, String param2) {
        mueve_en_bodega fragment = new mueve_en_bodega();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("busqueda");
        Log.i("CLASS_NAME", this.getClass().getName());

        context = getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);

        // The whole bundle is kept in bundleBodega so btback can pass it back unchanged. Keys
        // missing from the bundle leave their fields null, except the lot type and quantity,
        // which are empty so that the move is refused.
        if (getArguments() != null) {
            bundleBodega = getArguments();
            NSerie = getArguments().getString("NSerie");
            Bodega = getArguments().getString("Bodega");
            Slot = getArguments().getString("Slot");
            TipoLote = getArguments().getString("TipoLote", "");
            Cantidad = getArguments().getString("Cantidad", "");
            SlotID = getArguments().getString("wms_slot_srch");
            Seccion = getArguments().getString("wms_seccion_srch");
            StringRack = getArguments().getString("wms_rack_srch");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mueve_en_bodega,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found from the view, so it is available only from onViewCreated on; btback and
        // responseMovInBod navigate through it.
        navigation = Navigation.findNavController(view);

        setProgressBar(view.findViewById(R.id.progressBarWMS));

        bodename = view.findViewById(R.id.bodename);
        seccioname = view.findViewById(R.id.seccioname);
        Rack = view.findViewById(R.id.Rack);
        slotActual = view.findViewById(R.id.slotActual);
        inSlotok = view.findViewById(R.id.inSlotok);
        nSerieok = view.findViewById(R.id.nSerieok);
        Tipo = view.findViewById(R.id.Tipo);
        Cant = view.findViewById(R.id.Cant);

        btback = view.findViewById(R.id.btback);
        Button btguarda = view.findViewById(R.id.btGuarda);

        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before returning, wms_psearch tells the scanner it was reached from this move,
                // and modinfo records the scanner's destination id as decimal text; bundleBodega
                // carries the original arguments back unchanged.
                sessionController.putSharedPreferences("wms_psearch","slot_mueve");
                sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.scanBarCode));
                navigation.navigate(R.id.scanBarCode,bundleBodega);
            }
        });

        btguarda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceMovInBod();

            }
        });

        bodename.setText(Bodega);
        seccioname.setText(Seccion);
        Rack.setText(StringRack);
        slotActual.setText(Slot);
        Tipo.setText(TipoLote);
        // Cant shows Cantidad, the quantity the move request sends as qty; the view itself is
        // never read back.
        Cant.setText(Cantidad);

        // The target slot shown here comes from the opf_ukey preference, the same value later sent
        // as slotID, and not from the arguments.
        inSlotok.setText(sessionController.getSharedPreferences("opf_ukey"));
        nSerieok.setText(NSerie);

    }
    private void serviceSlotInfo(){

        //Consumiendo el método de conexión
        String url= "https://ws.inventory.example/SlotInfo.php";
        modulo="slotinfo";
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this)
        {
            protected Map<String, String> getParams(){

                Map<String, String>  params = new HashMap<String, String>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("slotcode",inSlotok.getText().toString());
                return params;
            }

        };
        request.add(stringRequest);
    }

    private void serviceAssetDetail(){

        //Consumiendo el método de conexión
        String url= "https://ws.inventory.example/AssetDetail.php";
        Log.i("url",url);
        modulo ="assetdetail";
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this)
        {
            protected Map<String, String> getParams(){

                Map<String, String>  params = new HashMap<String, String>();

                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("NSerie",nSerieok.getText().toString());

                Log.i("params", params.keySet().toString());
                return params;
            }

        };
        request.add(stringRequest);
    }

    private void serviceMovInBod(){

        //Consumiendo el método de conexión
        String url= "https://ws.inventory.example/MovInBod.php";
        Log.i("url",url);
        modulo ="movinbod";

        // A move is refused, with no request sent, when the shown warehouse name is empty, the lot
        // type or quantity is empty, or the quantity is exactly "0"; for example Cantidad "0"
        // shows the error dialog. A null Bodega counts as empty, because setText(null) leaves the
        // view with no text.
        if(bodename.getText().toString().equalsIgnoreCase("") || Cantidad.equalsIgnoreCase("") || Cantidad.equals("0") || TipoLote.isEmpty()){
            // Literal Spanish text is passed here, unlike the string resources used for the result
            // dialogs.
            DialogAlert(context,"Error","No es posible realizar la operacion");
        }else {

            // LinkedHashMap keeps insertion order, so the form fields are encoded in the order
            // uid, key, url, slotID, qty, NSerie.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("uid", sessionController.getSharedPreferences("opf_uid"));
            params.put("key", sessionController.getSharedPreferences("opf_key"));
            params.put("url", sessionController.getSharedPreferences("opf_url"));
            params.put("slotID", sessionController.getSharedPreferences("opf_ukey"));
            params.put("qty", Cantidad);
            params.put("NSerie", NSerie);

            // loadingWMS runs only once validation passes; onResponse and onErrorResponse each
            // call notloadingWMS, so every loadingWMS call is matched by one notloadingWMS call
            // however the request finishes.
            loadingWMS();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
                // Volley calls getParams when it builds the POST body; the map was filled before
                // queuing, so it holds the values read at the moment save was tapped.
                protected Map<String, String> getParams() {

                    Log.i("params", params.keySet().toString());
                    return params;
                }

            };
            request.add(stringRequest);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        Toast.makeText(context, "Error: "+error.toString(), Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    @Override
    public void onResponse(String response) {
        // responseMovInBod catches its own JSONException and returns normally, so notloadingWMS
        // still runs after a malformed body.
        responseMovInBod(response);
        notloadingWMS();
    }


    private void responseSlotInfo(String response) {
        //Analizar respuesta desde la URL

        try {
            JSONObject responseJSON = new JSONObject(response);
            JSONObject settings = responseJSON.getJSONObject("settings");
            String success = settings.optString("success");
            Log.i("settings",settings.toString());
            Log.i("success",success.toString());

            //obteniendo los detalles de la información del WS
            JSONArray data = responseJSON.getJSONArray("data");
            Log.i("data",data.toString());

            if(data.getJSONObject(0).optString("Bodega").equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName"))){
                bodename.setText(data.getJSONObject(0).optString("Bodega"));
                seccioname.setText(data.getJSONObject(0).optString("Seccion"));
                Rack.setText(data.getJSONObject(0).optString("Rack"));
            }else{
                bodename.setText("");
                seccioname.setText("");
                Rack.setText("");
                DialogAlert(context,getResources().getString(R.string.mueve_en_bodega_302376_show_alert_alert_title),getResources().getString(R.string.mueve_en_bodega_302376_show_alert_alert_message));
            }





        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void responseAssetDetail(String response) {
        //Analizar respuesta desde la URL
        try {
            JSONObject responseJSON = new JSONObject(response);
            JSONObject settings = responseJSON.getJSONObject("settings");
            String success = settings.optString("success");
            Log.i("settings",settings.toString());
            Log.i("success",success.toString());

            //obteniendo los detalles de la información del WS
            JSONArray data = responseJSON.getJSONArray("data");
            Log.i("data",data.toString());

            if(data.getJSONObject(0).optString("Bodega").equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName"))){
                slotActual.setText(data.getJSONObject(0).optString("Slot"));
                Tipo.setText(data.getJSONObject(0).optString("TipoLote"));
                Cant.setText(data.getJSONObject(0).optString("Cantidad"));
            }else{
                slotActual.setText("");
                Tipo.setText("");
                Cant.setText("");
                DialogAlert(context,getResources().getString(R.string.mueve_en_bodega_302377_show_alert_alert_title),getResources().getString(R.string.mueve_en_bodega_302377_show_alert_alert_message));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON object with a settings object and a non-empty data array; only data[0].Result
     * decides the outcome, and settings.success is only logged.
     */
    private void responseMovInBod(String response){
        //Analizar respuesta desde la URL

        try {
            JSONObject responseJSON = new JSONObject(response);
            JSONObject settings = responseJSON.getJSONObject("settings");
            String success = settings.optString("success");
            Log.i("settings",settings.toString());
            Log.i("success",success.toString());

            //obteniendo los detalles de la información del WS
            JSONArray data = responseJSON.getJSONArray("data");
            Log.i("data",data.toString());

            // Result "1" gives the success title; any other value, such as "0" or a missing field
            // read as "", gives the other title with the same message. Both paths set modinfo to
            // the search menu id and navigate there.
            if(data.getJSONObject(0).optString("Result").equals("1")){
                DialogAlert(context,getResources().getString(R.string.mueve_en_bodega_302403_show_alert_alert_title),getResources().getString(R.string.mueve_en_bodega_302403_show_alert_alert_message));

                // modinfo stores the destination id as decimal text, the same way btback records
                // the scanner's id.
                sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.searchMenu));
                navigation.navigate(R.id.searchMenu);
            }else{
                DialogAlert(context,getResources().getString(R.string.mueve_en_bodega_302403_show_alert_alert_title_85448821),getResources().getString(R.string.mueve_en_bodega_302403_show_alert_alert_message));
                sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.searchMenu));
                navigation.navigate(R.id.searchMenu);
            }

        } catch (JSONException e) {
            // A missing settings or data key, an empty data array or a body that is not JSON
            // throws before any dialog: the trace is printed, no dialog appears and the screen
            // stays on the move form.
            e.printStackTrace();
        }
    }

}
