/*
 * Records one product unit leaving the warehouse as part of an outgoing order, using the product
 * name, code, expected quantity and reservation flag passed in the fragment arguments. It also
 * uses the pending quantity read from the local product table. The user scans or types a serial
 * into NSeriein, and doRequest posts it to AssetDetail. onResponse then routes the reply by the
 * modulo tag to responseAssetDetail, which checks warehouse, product code and pending quantity,
 * fills the slot fields, may open the Set quantity dialog, and may ask about moving a reservation.
 * Save runs validarSlotInOut, then posts SlotINOUT, and a Result of 1 navigates back to the box
 * screen. One listener serves every request, so modulo must be set before each request is queued.
 */
package com.example.wms;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.backend.BaseFragment;
import com.example.backend.CamScanner;
import com.example.backend.SessionController;
import com.example.db.DbAsset;
import com.example.db.DbProducts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link prodEnvia#newInstance} factory method to
 * create an instance of this fragment.
 */
public class prodEnvia extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Obtained from the inflated view in onViewCreated; used by the back and detail buttons and
     * after a successful exit.
     */
    NavController navigation;

    Context context;
    TextView Prodname;
    TextView prodcode;
    TextView ctViene;
    TextView NSeriein;
    TextView bodename;
    TextView Rack;
    TextView seccioname;
    TextView inSlot;
    TextView Ctdad;
    TextView TipoLote;
    TextView fInBodega;

    /**
     * The incoming arguments kept as they are, so the same bundle is handed to whichever screen
     * this one navigates to.
     */
    Bundle parametros;

    String strProdname;
    String strprodcode;
    String strctViene;
    String strcnReserva;
    /**
     * Quantity posted as qty; doRequestSlotInOut overwrites it from Ctdad just before sending.
     */
    String CantidadTotal="";
    /**
     * Posted as nuevaReserva: the scanned serial when the user accepts the reservation swap,
     * otherwise empty.
     */
    String strnuevareserva="";
    /**
     * Starts from the OSReserva argument and is replaced by the local asset's osReservado when
     * that asset is found after a scan.
     */
    String OSReserva="";
    /**
     * AssetID of the first row returned by AssetDetail, used as the key for the local DbAsset
     * lookup.
     */
    private String AssetID;

    /**
     * Pending row for this product from DbProducts.getPendiente(code, "1"); only its "pendiente"
     * key is read, in responseAssetDetail and validarSlotInOut.
     */
    ContentValues valuesProductoLeido;
    /**
     * Last gate in validarSlotInOut once every field is filled. It starts true, only the "No"
     * button of the reservation dialog sets it false, and the next scan that reaches the
     * reservation step sets it back to true.
     */
    Boolean responseSlot=true;
    Button BUTTON1;
    Button btGuarda;
    Button btback;

    //--------------------Para lectura con cámara ---------------
    ImageButton scanProd;
    SurfaceView surfaceView;
    /**
     * Camera reader created with NSeriein as its target; its getScaneado flag decides whether a
     * focus change starts a lookup.
     */
    CamScanner camScanner;

    // -------------- Variables para validación --------
    DbProducts dbProducts;
    DbAsset dbAsset;
    /**
     * Tag of the most recent request ("assetdetail", "slotinfo" or "slotInOut"), read by
     * onResponse and onErrorResponse to decide how to handle the reply.
     */
    String modulo;

    SessionController sessionController;
    /**
     * Volley queue created once in onCreate and shared by all three request methods.
     */
    RequestQueue request;

    public prodEnvia() {
        // Required empty public constructor
    }
    /**
     * Builds the fragment with an empty argument bundle, so none of the values read in onCreate
     * are present.
     */
    public static prodEnvia newInstance(String param1, String param2) {
        prodEnvia fragment = new prodEnvia();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("salidas");

        Log.i("CLASS_NAME", this.getClass().getName());
        context=getContext();
        dbProducts= new DbProducts(context);
        sessionController=new SessionController(context);
        request=Volley.newRequestQueue(context);
        // Without arguments the str fields and parametros keep their defaults, so the product code
        // passed to getPendiente below is whatever the field held.
        if (getArguments() != null) {
            parametros=getArguments();
            strProdname=ValueValido(getArguments().getString("ProductName"));
            strprodcode=ValueValido(getArguments().getString("ProductCODE"));
            strctViene=ValueValido(getArguments().getString("ProductQrest"));
            strcnReserva=ValueValido(getArguments().getString("cnReserva"));
            OSReserva= ValueValido(getArguments().getString("OSReserva"));
        }
        //Cantidad pendiente del producto, usada para validar la cantidad de salida
        valuesProductoLeido=dbProducts.getPendiente(strprodcode,"1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prod_envia, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Prodname=view.findViewById(R.id.Prodname);
        prodcode=view.findViewById(R.id.prodcode);
        ctViene=view.findViewById(R.id.ctViene);
        NSeriein=view.findViewById(R.id.NSeriein);
        // Needs the view already attached to a navigation host, which is why this lookup happens
        // here rather than in onCreate.
        navigation= Navigation.findNavController(view);
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        btGuarda = view.findViewById(R.id.btGuarda);
        btback= view.findViewById(R.id.btback);
        BUTTON1=view.findViewById(R.id.BUTTON1);
        scanProd=view.findViewById(R.id.scanProd);
        surfaceView = view.findViewById(R.id.surface_view);
        Ctdad=view.findViewById(R.id.Ctdad);
        TipoLote=view.findViewById(R.id.TipoLote);
        fInBodega=view.findViewById(R.id.fInBodega);
        inSlot=view.findViewById(R.id.inSlot);
        bodename=view.findViewById(R.id.bodename);
        Rack=view.findViewById(R.id.Rack);
        seccioname=view.findViewById(R.id.seccioname);


        // The scanner draws its preview on surfaceView and is given NSeriein as the field it works
        // with; its detectors are started once per view creation.
        camScanner = new CamScanner(getContext(),surfaceView,NSeriein,getActivity());
        camScanner.initialiseDetectorsAndSources();

        // Stores the destination id under "modsalida" before leaving, then returns to the box
        // screen with the original arguments.
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionController.putSharedPreferences("modsalida",String.valueOf(R.id.caja_out_prods));
                navigation.navigate(R.id.caja_out_prods,parametros);
            }
        });
        // No checks here; doRequestSlotInOut validates first and sends nothing when validation
        // fails.
        btGuarda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    doRequestSlotInOut();
            }
        });
        BUTTON1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as back: records the destination id under "modsalida", then opens
                // the product detail screen with the original arguments.
                sessionController.putSharedPreferences("modsalida",String.valueOf(R.id.pdetailOut));
                navigation.navigate(R.id.pdetailOut,parametros);
            }
        });

        // Only shows the camera preview; this listener never hides it.
        scanProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                surfaceView.setVisibility(View.VISIBLE);
            }
        });

        // Fires on both gaining and losing focus, so a lookup starts on any focus change while the
        // scanner reports a completed scan.
        NSeriein.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Boolean estado;
                estado=camScanner.getScaneado();
                if (estado){
                    Log.i("data",NSeriein.getText().toString());
                    doRequest();
                }

            }
        });

        // Starts a lookup on release of Enter with a non-empty serial and consumes only that key;
        // other keys, and Enter on an empty field, pass through.
        NSeriein.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean handled = false;
                if(event.getAction() == KeyEvent.ACTION_UP){
                    if(keyCode == KeyEvent.KEYCODE_ENTER)
                    {
                        if(!NSeriein.getText().toString().equals("")){
                            doRequest();
                            handled = true;
                        }
                    }
                }
                return handled;
            }
        });
        // Puts the cursor in the serial field so scanner or keyboard input lands there first.
        NSeriein.requestFocus();

        // Default quantity of 1, kept for individual and Set items unless AssetDetail or the Set
        // dialog replaces it.
        Ctdad.setText("1");
        Prodname.setText(strProdname);
        prodcode.setText(strprodcode);
        ctViene.setText(strctViene);
    }
    /**
     * Posts the session credentials and the serial to AssetDetail. Volley calls getParams when it
     * sends, so the serial is read from NSeriein at that moment.
     */
    public void doRequest(){
        String url="https://wms.example/AssetDetail.php";
        Log.i("url",url);
        // Set before the request is queued so the shared onResponse sends the reply to
        // responseAssetDetail.
        modulo="assetdetail";
        // Shows the progress bar; both onResponse and onErrorResponse hide it again.
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("NSerie", NSeriein.getText().toString());

                // Only the parameter names are logged, not their values.
                Log.i("params",params.keySet().toString());
                return params;
            }
        };
       request.add(stringRequest);
    }

    /**
     * Posts the slot code typed in inSlot to SlotInfo, tagged "slotinfo", with the same credential
     * parameters as the other requests.
     */
    public void doRequestSlot(){
        String url="https://wms.example/SlotInfo.php";
        Log.i("url",url);
        modulo="slotinfo";
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("slotcode", inSlot.getText().toString());

                Log.i("params",params.keySet().toString());
                return params;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Sends the exit only after validarSlotInOut passes; otherwise that method has already shown
     * the reason and nothing is queued.
     */
    public void doRequestSlotInOut(){
        if (validarSlotInOut()) {
            String url = "https://wms.example/SlotINOUT.php";
            Log.i("url", url);
            modulo = "slotInOut";
            loadingWMS();
            // The quantity sent is the one validarSlotInOut checked: Ctdad, which the Set
            // dialog's accept also fills.
            CantidadTotal=Ctdad.getText().toString();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                    params.put("key", sessionController.getSharedPreferences("opf_key"));
                    params.put("url", sessionController.getSharedPreferences("opf_url"));
                    params.put("slotID", inSlot.getText().toString());
                    params.put("productCode", prodcode.getText().toString());
                    // Movement type and Flag are fixed for this screen; the box and order ids come
                    // from the "wms_cid_out" and "wms_osid_out" preferences.
                    params.put("tipo", "Salida");
                    params.put("cajaID", sessionController.getSharedPreferences("wms_cid_out"));
                    params.put("os_on_ID", sessionController.getSharedPreferences("wms_osid_out"));
                    params.put("qty", CantidadTotal);
                    params.put("NSerie", NSeriein.getText().toString());
                    params.put("Flag", "0");
                    // Empty unless the user accepted the reservation swap for the current serial.
                    params.put("nuevaReserva",strnuevareserva);

                    Log.i("params", params.keySet().toString());
                    return params;
                }
            };
            // Fifteen-second timeout with zero retries, so Volley sends the POST once and a
            // timeout goes straight to onErrorResponse.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    15000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.add(stringRequest);
        }
    }

    /**
     * Returns true only when the pending check passes, slot, quantity and serial are all
     * non-empty, and responseSlot is true; the first failing check shows its own dialog and the
     * rest are skipped.
     */
    private Boolean validarSlotInOut() {
        Boolean resultado=false;
        // Pending minus the requested quantity. A negative result means more units would leave
        // than are pending, so the send is refused. For example, pendiente 3 and Ctdad 5 give -2.
        // This check runs before the empty-field checks below; an empty or non-numeric quantity,
        // or no pending row, is left to them.
        Integer resultado2;
        try {
            resultado2 = Integer.parseInt(valuesProductoLeido.getAsString("pendiente")) - Integer.parseInt(Ctdad.getText().toString());
        } catch (NumberFormatException e) {
            resultado2 = 0;
        }
        if (resultado2<0){
            DialogAlert(context,"error",context.getString(R.string.cantidad_superior));
        }
        else if (inSlot.getText().toString().isEmpty()) {
            DialogAlert(context, "inSlot", getResources().getString(R.string.prod_envia_slotid_required_msg));
            resultado=false;
        }else if (Ctdad.getText().toString().isEmpty()) {
            DialogAlert(context, "Ctdad",  getResources().getString(R.string.prod_envia_qty_required_msg));
            resultado=false;
        }else if (NSeriein.getText().toString().isEmpty()) {
            DialogAlert(context, "NSeriein",  getResources().getString(R.string.prod_envia_nserie_required_msg));
            resultado=false;
        }
        else {
            // With every field filled, the result depends only on responseSlot, which is false
            // after the user declined the reservation swap.
            resultado=responseSlot;
        }
        return resultado;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        // A failed save gets a generic retry message; a failed lookup shows the Volley error text.
        if(modulo.equals("slotInOut")){
            Toast.makeText(context, "Error de conexión, por favor intente de nuevo "  , Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(context, "Error: "+error.toString(), Toast.LENGTH_SHORT).show();
        }
        Log.e("error_ws",error.toString());
    }

    @Override
    public void onResponse(String response) {
        // Two separate checks on the tag; a reply tagged "slotinfo" matches neither and only hides
        // the progress bar.
        if(modulo.equals("assetdetail")) {
            responseAssetDetail(response);
        }
        if(modulo.equals("slotInOut")){
            responseSlotIntOut(response);
        }
        notloadingWMS();
    }

    /**
     * Uses only the first element of data. Nothing changes unless settings.success is "1", and a
     * JSON error is only printed.
     */
    private void responseAssetDetail( String response) {
        try {
            JSONObject responseJSON = new JSONObject(response);
            JSONObject settings = responseJSON.getJSONObject("settings");
            String success = settings.optString("success");
            Log.i("settings", settings.toString());

            if(success.equals("1")) {
                JSONArray data = responseJSON.getJSONArray("data");
                Log.i("data-response-detail", data.toString());
                AssetID=data.getJSONObject(0).optString("AssetID");

                // A serial stored in another warehouse clears the field and alerts, but the method
                // does not return, so the later steps still run on this row.
                if (!data.getJSONObject(0).optString("Bodega").equals(sessionController.getSharedPreferences("wms_wName"))){
                    NSeriein.setText("");
                    DialogAlert(context,getResources().getString(R.string.prod_envia_301539_show_alert_alert_title), getResources().getString(R.string.prod_envia_301539_show_alert_alert_message));
                }
                // Product code is compared ignoring case, and only for items in this warehouse, so
                // a single scan gets at most one of these two alerts.
                if (!prodcode.getText().toString().equalsIgnoreCase(data.getJSONObject(0).optString("ProductCode"))&& data.getJSONObject(0).optString("Bodega").equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName"))){

                    DialogAlert(context,getResources().getString(R.string.prod_envia_301539_show_alert_alert_title), getResources().getString(R.string.prod_envia_301539_show_alert_alert_message_85328653));
                    NSeriein.setText("");
                }

                Integer resultado=0;
                // An empty pending row skips every later step and shows the same alert as a
                // warehouse mismatch.
                if (valuesProductoLeido.size()>0){
                    //validar el lote
                    String pendiente= valuesProductoLeido.get("pendiente").toString().equals("null")?"0":valuesProductoLeido.get("pendiente").toString();
                    // An individual item uses up 1 unit, any other lot type its Cantidad. For
                    // example, pendiente 5 and Cantidad 3 leave 2, which passes, while pendiente 2
                    // and Cantidad 3 give -1 and raise the alert.
                    if(data.getJSONObject(0).optString("TipoLote").toLowerCase().equals("individual")){
                        resultado= Integer.parseInt(pendiente)-1;
                    }else{
                        String cantidadResult = !data.getJSONObject(0).optString("Cantidad").equals("null")?data.getJSONObject(0).optString("Cantidad"):"0";
                        resultado= Integer.parseInt(pendiente)-Integer.parseInt(cantidadResult);
                    }

                    // When the quantity is too high the fields are not filled and responseSlot is
                    // left unchanged.
                    if (resultado<0){
                        DialogAlert(context,"error",context.getString(R.string.cantidad_superior));
                    }else{
                        // For non-Set items in this warehouse, the server's quantity and location
                        // replace the form values. "Set" is compared with exact case here, unlike
                        // "individual" above.
                        if(!data.getJSONObject(0).optString("TipoLote").equals("Set")){
                            if (data.getJSONObject(0).optString("Bodega").equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName"))){
                                Ctdad.setText(data.getJSONObject(0).optString("Cantidad"));
                                TipoLote.setText(data.getJSONObject(0).optString("TipoLote"));
                                fInBodega.setText(data.getJSONObject(0).optString("FechaIngresoBod"));
                                inSlot.setText(data.getJSONObject(0).optString("Slot"));
                                bodename.setText(data.getJSONObject(0).optString("Bodega"));
                                Rack.setText(data.getJSONObject(0).optString("Rack"));
                                seccioname.setText(data.getJSONObject(0).optString("Seccion"));
                                if(data.getJSONObject(0).optString("ReservFlag").equals("1")){
                                }
                            }
                        }
                        // Set items get the same location fields but keep the current quantity;
                        // the user chooses how many in the dialog opened below.
                        if(data.getJSONObject(0).optString("TipoLote").equals("Set")&&data.getJSONObject(0).optString("Bodega").equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName"))){
                                TipoLote.setText(data.getJSONObject(0).optString("TipoLote"));
                                fInBodega.setText(data.getJSONObject(0).optString("FechaIngresoBod"));
                                inSlot.setText(data.getJSONObject(0).optString("Slot"));
                                bodename.setText(data.getJSONObject(0).optString("Bodega"));
                                Rack.setText(data.getJSONObject(0).optString("Rack"));
                                seccioname.setText(data.getJSONObject(0).optString("Seccion"));
                                if(data.getJSONObject(0).optString("ReservFlag").equals("1")){
                                }
                            showCustomDialog();
                        }
                        //sirve para validar una reserva
                        // se llama la base de datos del equipo seleccionado osReservado

                        // se valida la información
                        dbAsset = new DbAsset(context);
                        ArrayList<List<ContentValues>> infoAsset=  dbAsset.getAssets(AssetID);
                        ContentValues arrayInfoAsset = null;

                        if (infoAsset.size() > 0){
                            arrayInfoAsset = infoAsset.get(0).get(0);
                            Log.i("osReservado-:", arrayInfoAsset.get("osReservado").toString());
                            OSReserva=arrayInfoAsset.get("osReservado").toString();
                        }
                        // The asset is reserved for a different OS than the current exit
                        // (wms_osid_out). The user is asked about swapping only when cnReserva is
                        // "1"; otherwise the exit goes ahead. A swap accepted for an earlier serial
                        // is not carried over to this one.
                        strnuevareserva = "";
                        if (!OSReserva.equals(sessionController.getSharedPreferences("wms_osid_out"))){
                            //verificar si está reservado
                            if(strcnReserva.equals("1")){
                                // The dialog's buttons, not this method, decide responseSlot and
                                // strnuevareserva.
                                DialogNuevaReserva(context, "Cambiar reserva", "Esta OS tiene un equipo reservado, ¿Quiere usar este equipo como reservado?");
                            }else {
                                responseSlot = true;
                            }
                        }else {
                            responseSlot=true;
                        }
                    }
                }else {
                    DialogAlert(context,getResources().getString(R.string.prod_envia_301539_show_alert_alert_title), getResources().getString(R.string.prod_envia_301539_show_alert_alert_message));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills rack, warehouse and section when the returned SlotID is empty; otherwise it clears
     * them and alerts. Nothing happens unless success is "1".
     */
    private void responseSlotInfo(String response){
        try {
            JSONObject responseJSON = new JSONObject(response);
            JSONObject settings = responseJSON.getJSONObject("settings");
            String success = settings.optString("success");
            Log.i("settings", settings.toString());
            if(success.equals("1")) {
                JSONArray data = responseJSON.getJSONArray("data");
                Log.i("data",data.toString());

                if(data.getJSONObject(0).optString("SlotID").isEmpty()){
                    Rack.setText(data.getJSONObject(0).optString("Rack"));
                    bodename.setText(data.getJSONObject(0).optString("Bodega"));
                    seccioname.setText(data.getJSONObject(0).optString("Seccion"));
                }else{
                    Rack.setText("");
                    bodename.setText("");
                    seccioname.setText("");
                    DialogAlert(context,getResources().getString(R.string.prod_envia_291122_show_alert_alert_title), getResources().getString(R.string.prod_envia_291122_show_alert_alert_message));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the save reply by the first row's Result. 1 saves "modinfo" and returns to the box
     * screen; 0, 2, 3 and 4 each show their own message; 5 also clears the serial. Any other
     * value, or a success other than "1", only hides the progress bar.
     */
    private void responseSlotIntOut(String response){
        try {
            Log.i("data-response", response);

            JSONObject responseJSON = new JSONObject(response);
            JSONObject settings = responseJSON.getJSONObject("settings");
            String success = settings.optString("success");
            Log.i("settings", settings.toString());
            if(success.equals("1")) {
                JSONArray data = responseJSON.getJSONArray("data");
                Log.i("data",data.toString());
                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("1")){
                    sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.caja_out_prods));
                    navigation.navigate(R.id.caja_out_prods,parametros);
                }
                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("0")){
                    DialogAlert(context,getResources().getString(R.string.prod_envia_291123_show_alert_alert_title), getResources().getString(R.string.prod_envia_291123_show_alert_alert_message));
                }
                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("4")){
                    DialogAlert(context,getResources().getString(R.string.prod_envia_291123_show_alert_alert_title), getResources().getString(R.string.prod_envia_291123_show_alert_alert_message_85328428));
                }
                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("2")){
                    DialogAlert(context,getResources().getString(R.string.prod_envia_291123_show_alert_alert_title), getResources().getString(R.string.prod_envia_291123_show_alert_alert_message_85328436));
                }
                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("3")){
                    DialogAlert(context,getResources().getString(R.string.prod_envia_291123_show_alert_alert_title), getResources().getString(R.string.prod_envia_291123_show_alert_alert_message_85328444));
                }
                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("5")){
                    NSeriein.setText("");
                    DialogAlert(context,getResources().getString(R.string.prod_envia_291123_show_alert_alert_title), getResources().getString(R.string.prod_envia_291123_show_alert_alert_message_85328453));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Quantity picker for Set items. It cannot be dismissed by back or by tapping outside, it is
     * sized to full width, and the type spinner in the shared layout is hidden.
     */
    void showCustomDialog(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fragment_prodinout_model_view);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ActionBar.LayoutParams.MATCH_PARENT;
        params.height = ActionBar.LayoutParams.WRAP_CONTENT;
        // The window attributes are read, changed and written back; changing them without this
        // call would not resize the dialog.
        dialog.getWindow().setAttributes((WindowManager.LayoutParams) params);

        final TextView CantSet=dialog.findViewById(R.id.CantSET);
        final Spinner spinnerType=dialog.findViewById(R.id.spinnerType);
        spinnerType.setVisibility(View.INVISIBLE);
        final EditText Stepper=dialog.findViewById(R.id.STEPPER1);
        Button btModAccept=dialog.findViewById(R.id.btModAccept);
        Button btModCANCEL=dialog.findViewById(R.id.btModCANCEL);
        ImageButton imageButton=dialog.findViewById(R.id.imageButton);
        ImageButton imageButton2=dialog.findViewById(R.id.imageButton2);

        btModAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the stepper value into Ctdad, which is the value validarSlotInOut checks
                // and the save sends.
                Ctdad.setText(Stepper.getText());
                CantidadTotal=Stepper.getText().toString();
                dialog.dismiss();
            }
        });

        btModCANCEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel resets the stepper to 1 and disables it but leaves Ctdad untouched. Each
                // call builds a new dialog, so the disabled state does not carry over to the next
                // Set scan.
                CantSet.setText("1");
                Stepper.setText("1");
                Stepper.setEnabled(false);
                dialog.dismiss();
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper bound is applied here. Any excess is caught by the pending check when
                // saving. An empty field counts as 0.
                Stepper.setText(String.valueOf((Stepper.getText().toString().isEmpty() ? 0 : Integer.parseInt(Stepper.getText().toString()))+1));
            }
        });

        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stepper stops at 1, so it never goes below 1, and an empty field is left as
                // it is.
                if(!Stepper.getText().toString().isEmpty() && Integer.parseInt(Stepper.getText().toString()) > 1){
                    Stepper.setText(String.valueOf(Integer.parseInt(Stepper.getText().toString())-1));
                }
            }
        });

        dialog.show();
    }

    /**
     * Asks whether the scanned unit should replace the order's existing reservation. Accept keeps
     * the serial as the new reservation and allows the save. No clears the serial and location
     * fields and blocks the save until a later scan resets responseSlot.
     */
    public void DialogNuevaReserva(Context context, String titulo, String mensaje) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);

        builder.setPositiveButton(context.getString(R.string.btn_aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                strnuevareserva=NSeriein.getText().toString();
                // The save stays allowed; the serial stored above is posted as nuevaReserva.
                responseSlot=true;
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                strnuevareserva="";
                TipoLote.setText("");
                fInBodega.setText("");
                inSlot.setText("");
                bodename.setText("");
                Rack.setText("");
                seccioname.setText("");
                NSeriein.setText("");
                // Blocks the save. Since inSlot is now empty, validarSlotInOut reports the missing
                // slot before it reaches responseSlot.
                responseSlot=false;
            }
        });

        // The builder leaves the dialog cancelable, so closing it with back runs neither button
        // and leaves responseSlot and strnuevareserva as they were.
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
