/*
 * Shows one inbound box fetched from the server and lets the user store it at a zone or at a
 * scanned or typed slot. onCreate builds the session and a Volley queue, and onViewCreated binds
 * the views, starts the camera scanner for the slot field and loads the box with doRequest. Saving
 * with a slot checks it through serviceSlotInfo, whose reply starts doRequestUPDATE; saving with
 * only a zone calls doRequestUPDATE directly. Every reply passes through replyTo, which restores
 * modulo so that onResponse hands it to the matching parser. The session's shared preferences
 * carry the box id, the status and the navigation target between screens.
 */
package com.example.wms;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inbound box detail screen. Every request shares one queue; each reply sets the `modulo` field to
 * its own kind, which decides the handler that reads it.
 */
public class CajaCreadaDetail extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {
    // BARCODE
    SurfaceView surfaceView;
    CamScanner camScanner;
    EditText slot;
    /**
     * Source of every request parameter (credentials, box id, status) and the store for values
     * handed to the next screen.
     */
    SessionController sessionController;
    /**
     * The kind of the request started last, and of a reply when it arrives (see replyTo);
     * onResponse dispatches on it.
     */
    private String modulo;
    TextView numOS_OC;
    Context context;
    /**
     * One queue per fragment, created in onCreate; onDestroy cancels everything still pending in
     * it.
     */
    RequestQueue request;
    NavController navigation;
    TextView cNocaja, cFcaja, cEstado, cAsignadoa, cContacto, cDescript, cBodega, lbNoGuia, zona;
    /**
     * Set from the first data row of a successful PackageInfo reply and copied into wms_OCOS when
     * the content button is pressed; it is still null if that button is pressed before the reply
     * arrives.
     */
    private String OCid_OSid;
    Button btAlmacena,btContenido,btback,btcancelar,btguarda,PICKERVIEW1;
    ImageButton HBBarCodeButton1;

    /**
     * param1 and param2 are not stored; the screen reads its box id from shared preferences
     * instead.
     */
    public static CajaCreadaDetail newInstance(String param1, String param2) {
        CajaCreadaDetail fragment = new CajaCreadaDetail();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        insertarMenu("entradas");
        Log.i("CLASS_NAME", this.getClass().getName());
        context = getContext();

        sessionController = new SessionController(context);
        // The queue must exist before onViewCreated, which sends the first request through it.
        request = Volley.newRequestQueue(context);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_caja_creada_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navigation = Navigation.findNavController(view);

        slot = view.findViewById(R.id.slot);
        zona = view.findViewById(R.id.zona);

        final View VIEW1 = view.findViewById(R.id.VIEW1);

        cNocaja = view.findViewById(R.id.cNocaja);
        cFcaja = view.findViewById(R.id.cFcaja);
        numOS_OC = view.findViewById(R.id.numOS_OC);
        cEstado = view.findViewById(R.id.cEstado);
        cAsignadoa = view.findViewById(R.id.cAsignadoa);
        cContacto = view.findViewById(R.id.cContacto);
        lbNoGuia = view.findViewById(R.id.lbNoGuia);
        cDescript = view.findViewById(R.id.cDescript);
        cBodega = view.findViewById(R.id.cBodega);

        // BARCODE
        surfaceView = view.findViewById(R.id.surface_view);

        btAlmacena = view.findViewById(R.id.btAlmacena);
        btContenido = view.findViewById(R.id.btContenido);
        btcancelar = view.findViewById(R.id.btcancelar);
        btback = view.findViewById(R.id.btback);
        btguarda = view.findViewById(R.id.btguarda);
        HBBarCodeButton1 = view.findViewById(R.id.HBBarCodeButton1);
        PICKERVIEW1 = view.findViewById((R.id.PICKERVIEW1));

        ProgressBar progressBar = view.findViewById(R.id.progressBarWMS);
        setProgressBar(progressBar);

        // BARCODE
        camScanner = new CamScanner(getContext(), surfaceView, slot, getActivity());
        // Started only after the surface view and slot field are bound, since the scanner is built
        // with both.
        camScanner.initialiseDetectorsAndSources();
        // BARCODE fin

        if (sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("pkh")) {
            // When the stored search mode is "pkh", the store and content actions are hidden and
            // only saving stays available.
            btAlmacena.setVisibility(View.INVISIBLE);
            btContenido.setVisibility(View.INVISIBLE);
        }

        // Loads the box; the detail fields keep their layout values until the packageinfo reply is
        // parsed.
        doRequest();

        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination id is saved before navigating, so the session records which
                // inbound screen is current.
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.entradas));
                navigation.navigate(R.id.entradas);
            }
        });


        PICKERVIEW1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btguarda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three checks are exclusive: both fields empty only alerts, zone alone
                // updates directly, and any slot text goes through a slot lookup first, whatever
                // the zone holds. For example, slot "A-12" with zone "B" takes only the third
                // branch.
                if ( slot.getText().toString().isEmpty() && zona.getText().toString().isEmpty()) {
                    DialogAlert(context, getResources().getString(R.string.caja_creada_detail_btguarda_show_alert_alert_title), getResources().getString(R.string.caja_creada_detail_btguarda_show_alert_alert_message));
                }

                if ( slot.getText().toString().isEmpty() && !zona.getText().toString().isEmpty()) {
                    // The status is read from preferences when the update's parameters are built,
                    // so it must be stored before the request is sent.
                    sessionController.putSharedPreferences("wms_st_caja_IN", "Almacenada");
                    doRequestUPDATE();
                }
                if ( !slot.getText().toString().isEmpty()) {
                    sessionController.putSharedPreferences("wms_st_caja_IN", "Almacenada");
                    // The update is sent only after the reply confirms the slot; see
                    // responseSlotInfo.
                    serviceSlotInfo();
                }
            }
        });

        btAlmacena.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIEW1 is hidden here and shown again by btcancelar, so the two buttons toggle
                // the same panel.
                VIEW1.setVisibility(View.INVISIBLE);
            }
        });

        btContenido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the box as new and hands the order id to the product screen through
                // preferences, since navigate is called here without arguments.
                sessionController.putSharedPreferences("wms_st_caja_IN", "Nueva");
                sessionController.putSharedPreferences("wms_OCOS", OCid_OSid);

                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.cajaProds));
                navigation.navigate(R.id.cajaProds);
            }
        });

        btcancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VIEW1.setVisibility(View.VISIBLE);
            }
        });

        HBBarCodeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reveals the camera preview; the scanner itself was started in
                // onViewCreated.
                surfaceView.setVisibility(View.VISIBLE);
            }
        });

        // BARCODE
        slot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    public void doRequest() {

        // Asks for the box whose id is in wms_cid_IN; the reply fills the detail fields in
        // responsePackageInfo.
        String url="https://api.warehouse.example/PackageInfo.php";
        Log.i("url", url);
        modulo = "packageinfo";
        loadingWMS();

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, replyTo("packageinfo"), this){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Volley calls getParams when it sends the request, so the preferences are read
                // then, not when doRequest runs.
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("cID", sessionController.getSharedPreferences("wms_cid_IN"));

                // only parameter names are logged, values include the session key
                Log.i("params", params.keySet().toString());

                return params;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Requests the sections of the warehouse whose id is in wms_wID, using the same credentials as
     * the other calls.
     */
    public void doRequestWSecciones() {
        String url="https://api.warehouse.example/Wsecciones.php";
        Log.i("url", url);
        modulo="wsecciones";
        loadingWMS();

        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, replyTo("wsecciones"), this){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("wID", sessionController.getSharedPreferences("wms_wID"));

                // only parameter names are logged, values include the session key
                Log.i("params", params.keySet().toString());

                return params;
            }
        };
        request.add(stringRequest);
    }


    public void doRequestUPDATE() {

        // Without a box id nothing is sent and loading is not started; validationUpdateBox shows
        // the alert.
        if (validationUpdateBox()) {

            String url="https://api.warehouse.example/UpdateBox.php";
            modulo="updateBox";
            Log.i("url", url);

            loadingWMS();

            Date d = new Date();
            // Completion date with month and day not zero-padded, taken once when the request is
            // built.
            CharSequence s = DateFormat.format("yyyy-M-d", d.getTime());


            StringRequest stringRequest=new StringRequest(Request.Method.POST, url, replyTo("updateBox"), this){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                    params.put("key", sessionController.getSharedPreferences("opf_key"));
                    params.put("url", sessionController.getSharedPreferences("opf_url"));
                    params.put("cajaID", sessionController.getSharedPreferences("wms_cid_IN"));
                    // Slot and zone are read from the fields when the request goes out, so in the
                    // zone-only path the slot is sent as an empty string.
                    params.put("cSlot", slot.getText().toString());
                    params.put("cSeccion", zona.getText().toString());
                    params.put("cStatus", sessionController.getSharedPreferences("wms_st_caja_IN"));
                    params.put("cDateFin", s.toString());

                    // only parameter names are logged, values include the session key
                    Log.i("params", params.keySet().toString());

                    return params;
                }
            };
            // Sets a 15-second timeout with no retries, so an update that times out is never sent
            // twice; onErrorResponse then shows the connection message.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,0, 1.0f));
            request.add(stringRequest);
        }
    }

    /**
     * Looks up the typed or scanned slot code; unlike the other calls, it logs neither the url nor
     * the parameter names.
     */
    private void serviceSlotInfo () {
        String url = "https://api.warehouse.example/SlotInfo.php";
        modulo = "slotinfo";
        loadingWMS();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, replyTo("slotinfo"), this){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("slotcode", slot.getText().toString());

                return params;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Only the box id is checked: an empty string fails with an alert, and any other value passes.
     */
    private boolean validationUpdateBox() {

        if (sessionController.getSharedPreferences("wms_cid_IN").equals("")) {
            DialogAlert(context, "Error cajaId", getResources().getString(R.string.caja_creada_detail_cajaid_required_msg));
            return false;
        }


        return true;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Loading ends first, so the indicator does not outlast a failed request.
        notloadingWMS();
        // modulo holds the kind of the request started last or of the last reply, so a failed
        // update gets the retry message and every other failure shows the Volley error text.
        if (modulo.equals("updateBox")) {
            Toast.makeText(context, "Error de conexión, por favor intente de nuevo ", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
        }
        Log.e("error_ws", error.toString());
    }

    /** The reply's listener: the reply is read as the kind of its own request. */
    private Response.Listener<String> replyTo(String kind) {
        return response -> {
            // Restoring the kind matters when requests overlap. If saving starts slotinfo while
            // packageinfo is still pending, modulo reads "slotinfo", and this resets it to
            // "packageinfo" before dispatch.
            modulo = kind;
            onResponse(response);
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that arrives after the screen is gone is dropped.
        request.cancelAll(pending -> true);
    }

    @Override
    public void onResponse(String response) {
        Log.i("response", response);

        // Dispatch relies on replyTo having just set modulo to this reply's own kind.
        if (modulo.equals("updateBox")) {
            responseUpdateBox(response);
        } else if (modulo.equals("packageinfo")){
            responsePackageInfo(response);
        } else if (modulo.equals("slotinfo")){
            responseSlotInfo(response);
        }
        // Runs after every handler, so a parse failure caught inside one still ends loading.
        notloadingWMS();
    }

    private void responsePackageInfo (String response) {

        JSONObject responseJSON = null;
        try {
            // Both "settings" and "data" are required; if either is missing, getJSONObject or
            // getJSONArray throws and no field changes.
            responseJSON = new JSONObject(response);

            JSONObject settings = responseJSON.getJSONObject("settings");
            Log.i("settings", settings.optString("success"));

            String success = settings.optString("success");

            JSONArray data =  responseJSON.getJSONArray("data");
            notloadingWMS();

            // Only success "1" fills the screen, always from the first data row; any other value
            // leaves the fields as they were.
            if ( success.equals("1")) {

                OCid_OSid = data.getJSONObject(0).optString("OCid_OSid");

                cNocaja.setText(ValueValido(data.getJSONObject(0).optString("cNumber")));
                cFcaja.setText(ValueValido(data.getJSONObject(0).optString("cDate")));
                numOS_OC.setText(ValueValido(data.getJSONObject(0).optString("oc_os_Nro")));
                cEstado.setText(ValueValido(data.getJSONObject(0).optString("cStatus")));
                cAsignadoa.setText(ValueValido(data.getJSONObject(0).optString("cAssigned")));
                cBodega.setText(ValueValido(data.getJSONObject(0).optString("cBodega")));
                cContacto.setText(ValueValido(data.getJSONObject(0).optString("cSeccion")));
                lbNoGuia.setText(ValueValido(data.getJSONObject(0).optString("cNdeGuia")));
                cDescript.setText(ValueValido(data.getJSONObject(0).optString("cDetalles")));

            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    private void responseUpdateBox(String response) {

        Log.i("response", response);
        JSONObject responseJSON = null;
        try {
            responseJSON = new JSONObject(response);

            JSONArray data =  responseJSON.getJSONArray("data");

            // The outcome code sits in the first data row, not in settings.
            String Result = data.getJSONObject(0).optString("Result");
            notloadingWMS();

            // Result "1" confirms and returns to the inbound list, "2" and "3" each show their own
            // alert, and "0" or any other value shows nothing.
            if ( Result.equals("1")) {

                DialogAlert(context, getResources().getString(R.string.caja_creada_detail_290638_show_alert_alert_title) , getResources().getString(R.string.caja_creada_detail_290638_show_alert_alert_message));

                // Stored before navigate, as in the back button, so the session's current screen
                // matches the destination.
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.entradas));
                navigation.navigate(R.id.entradas);


            } else if (!Result.equalsIgnoreCase("0")) {

                if (Result.equalsIgnoreCase("2")) {
                    DialogAlert(context, getResources().getString(R.string.caja_creada_detail_290638_show_alert_alert_title_84759187) , getResources().getString(R.string.caja_creada_detail_290638_show_alert_alert_message_84759188));

                } else if (Result.equalsIgnoreCase("3")) {
                    DialogAlert(context, getResources().getString(R.string.caja_creada_detail_290638_show_alert_alert_title_84759195) , getResources().getString(R.string.caja_creada_detail_290638_show_alert_alert_message_84759196));
                }
            }


        } catch (JSONException e) {

            e.printStackTrace();
        }


    }

    private void responseSlotInfo(String response) {
        JSONObject responseJSON = null;
        try {
            responseJSON = new JSONObject(response);

            JSONObject settings = responseJSON.getJSONObject("settings");
            String success = settings.optString("success");
            JSONArray data =  responseJSON.getJSONArray("data");
            Log.i("data", data.toString());

            // A non-empty SlotID means the server knows the slot. An empty data array throws here,
            // and the exception is only printed.
            if (!data.getJSONObject(0).optString("SlotID").isEmpty()) {
                // The update's reply is routed to responseUpdateBox.
                doRequestUPDATE();
            } else {
                // Unknown slot: nothing is sent to the server, though wms_st_caja_IN already holds
                // "Almacenada".
                DialogAlert(context, getResources().getString(R.string.caja_creada_detail_296091_show_alert_alert_title) , getResources().getString(R.string.caja_creada_detail_296091_show_alert_alert_message));
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

}
