/*
 * Shows the details of one outgoing box and lets the user mark it as shipped by posting a guide
 * number and courier to a server. onCreate copies the navigation arguments into string fields, and
 * onViewCreated binds the views, sets button visibility from the stored "wms_psearch_out" mode and
 * wires the click handlers. Sending takes two steps: btnSend reveals the confirm and cancel
 * buttons, and btenviaya calls doRequest, which validates the input and queues a POST. The
 * fragment is the Volley listener for its own requests, and the shared modulo field, set before
 * each request, tells onResponse and onErrorResponse which reply handler applies.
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

import androidx.appcompat.widget.AppCompatImageView;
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
 * Serves as both success and error listener for every request it queues, so each reply comes back
 * to this instance and is routed by the modulo field.
 */
public class cajaOutCargada extends BaseFragment implements Response.Listener<String>,Response.ErrorListener {

    // argument keys
    private static final String ParamcajaNo = "cajaNo";
    private static final String ParamcDate = "cDate";
    private static final String ParamOSOCNo = "OSOCNo";
    private static final String ParamcStatus = "cStatus";
    private static final String ParamcAssigned = "cAssigned";
    private static final String ParamcNdeGuia = "cNdeGuia";
    private static final String ParamcDestino = "cDestino";
    private static final String ParamcComuna = "cComuna";
    private static final String ParamcDireccion = "cDireccion";
    private static final String ParamcDetalles = "cDetalles";
    private static final String ParamcContacto = "cContacto";
    private static final String ParamcRegion = "cRegion";
    private static final String ParamcPais = "cPais";

    public cajaOutCargada() {
        // Required empty public constructor
    }

    /**
     * param1 and param2 are not stored, and the Bundle gets no keys, so onCreate finds non-null
     * arguments in which every Bundle.getString returns null before ValueValido sees it.
     */
    public static cajaOutCargada newInstance(String param1, String param2) {
        cajaOutCargada fragment = new cajaOutCargada();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Box values, kept as strings because the TextViews do not exist until onViewCreated; each
     * stays empty unless onCreate finds arguments.
     */
    private String ValuecajaNo = "";
    private String ValuecDate = "";
    private String ValueOSOCNo = "";
    private String ValuecStatus = "";
    private String ValuecAssigned = "";
    private String ValuecNdeGuia = "";
    private String ValuecDestino = "";
    private String ValuecComuna = "";
    private String ValuecDireccion = "";
    private String ValuecDetalles = "";
    private String ValuecContacto = "";
    private String ValuecRegion = "";
    private String ValuecPais = "";

    TextView cajaNo ;
    TextView cDate;
    TextView OSOCNo;
    TextView cStatus;
    TextView cAssigned;
    TextView cNdeGuia;
    TextView cDestino;
    TextView cComuna;
    TextView cDireccion;
    TextView cDetalles;
    TextView cContacto;
    TextView cRegion;
    TextView cPais;
    Context context;
    SessionController sessionController;
    RequestQueue request;
    NavController navigation;
    Button btnContenido;
    Button btnBack;
    Button btnSend;
    Button btenviaya;
    Button btCancelar;
    AppCompatImageView btnFlecha;
    /**
     * Holds "updateBox" or "courierList" for the request most recently queued; it is a single
     * field, so a second request overwrites it before the first reply arrives.
     */
    private String modulo;
    /**
     * The argument Bundle as received, forwarded unchanged on every navigate so the next screen
     * gets the same box data; it stays null when no arguments were given.
     */
    Bundle parametros;
    SurfaceView surfaceView;
    EditText PICKERVIEW1;
    TextView nguia;
    TextView cuenta;
    TextView direccion;
    ImageButton HBBarCodeButton1;
    TextView courier;
    CamScanner camScanner;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("salidas");
        Log.i("CLASS_NAME", getClass().getName());
        context = getContext();
        sessionController = new SessionController(context);
        // The queue is created here, before any click can use it, and onDestroy cancels everything
        // still pending in it.
        request = Volley.newRequestQueue(context);
        if (getArguments() != null) {
            Log.i("params",getArguments().toString());
            // The Bundle is kept for forwarding and also read field by field below.
            parametros=getArguments();
            ValuecajaNo = ValueValido(getArguments().getString("cajaNo"));
            ValuecDate = ValueValido(getArguments().getString("cDate"));
            ValueOSOCNo = ValueValido(getArguments().getString("OSOCNo"));
            ValuecStatus = ValueValido(getArguments().getString("cStatus"));
            ValuecAssigned = ValueValido(getArguments().getString("cAssigned"));
            ValuecNdeGuia = ValueValido(getArguments().getString("cNdeGuia"));
            ValuecDestino = ValueValido(getArguments().getString("cDestino"));
            ValuecComuna = ValueValido(getArguments().getString("cComuna"));
            ValuecDireccion = ValueValido(getArguments().getString("cDireccion"));
            ValuecDetalles = ValueValido(getArguments().getString("cDetalles"));
            ValuecContacto = ValueValido(getArguments().getString("cContacto"));
            ValuecRegion = ValueValido(getArguments().getString("cRegion"));
            ValuecPais = ValueValido(getArguments().getString("cPais"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that arrives after the screen is gone is dropped.
        request.cancelAll(pending -> true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_caja_out_cargada, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Local panel holding the details block; the send and cancel listeners capture it to hide
        // and restore it.
        View panel = view.findViewById(R.id.VIEW1);
        cajaNo = view.findViewById(R.id.cNo);
        cDate = view.findViewById(R.id.cDate);
        OSOCNo = view.findViewById(R.id.osNo);
        cStatus = view.findViewById(R.id.cEstado);
        cAssigned = view.findViewById(R.id.cAsignado);
        cNdeGuia = view.findViewById(R.id.cGuia);
        cDestino = view.findViewById(R.id.cDestino);
        cComuna = view.findViewById(R.id.cComuna);
        cDireccion = view.findViewById(R.id.cDireccion);
        cDetalles = view.findViewById(R.id.cDesc);
        cContacto = view.findViewById(R.id.contacto);
        cuenta = view.findViewById(R.id.cuenta);
        direccion = view.findViewById(R.id.direccion);
        nguia = view.findViewById(R.id.nguia);
        courier = view.findViewById(R.id.courier);
        surfaceView = view.findViewById(R.id.surface_view);
        PICKERVIEW1 = view.findViewById(R.id.PICKERVIEW1);
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        TextView lbDestino=view.findViewById(R.id.lbDestino);
        TextView comuna=view.findViewById(R.id.comuna);
        cRegion = view.findViewById(R.id.region);
        cPais = view.findViewById(R.id.pais);
        btnContenido =view.findViewById(R.id.btContenido);
        btnSend =view.findViewById(R.id.btSend);
        btnBack =view.findViewById(R.id.btback);
        btenviaya =view.findViewById(R.id.btenviaya);
        btnFlecha = view.findViewById(R.id.imFlecha);
        btCancelar = view.findViewById(R.id.btCancelar);
        HBBarCodeButton1 = view.findViewById(R.id.HBBarCodeButton1);
        // The scanner receives the camera surface and the guide field nguia; the focus listener
        // below asks it whether a scan has happened.
        camScanner = new CamScanner(getContext(),surfaceView,nguia,getActivity());
        camScanner.initialiseDetectorsAndSources();
        // Requires the view to be inside a navigation host; every button handler navigates through
        // this controller.
        navigation =Navigation.findNavController(view);
        Log.i("wms_psearch_out",sessionController.getSharedPreferences("wms_psearch_out"));
        // Each of the four mode checks runs on its own and is case-insensitive; any other mode
        // value leaves the layout's default visibilities, and "Cajas", for example, hides send,
        // cancel and confirm, leaving only content, back and arrow.
        if(sessionController.getSharedPreferences("wms_psearch_out").equalsIgnoreCase("Envio")){
            btnContenido.setVisibility(View.INVISIBLE);
        }
        if(sessionController.getSharedPreferences("wms_psearch_out").equalsIgnoreCase("creaCaja"))
        {
            btnContenido.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.INVISIBLE);
        }
        if(sessionController.getSharedPreferences("wms_psearch_out").equalsIgnoreCase("Cajas"))
        {
            btnContenido.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.INVISIBLE);
            btCancelar.setVisibility(View.INVISIBLE);
            btenviaya.setVisibility(View.INVISIBLE);
        }
        if(sessionController.getSharedPreferences("wms_psearch_out").equalsIgnoreCase("OSH"))
        {
            btnContenido.setVisibility(View.INVISIBLE);
            btnSend.setVisibility(View.INVISIBLE);
            btnFlecha.setVisibility(View.INVISIBLE);
        }

        // Values pass through ValueValido a second time on the way into the views.
        cajaNo.setText(ValueValido(ValuecajaNo));
        cDate.setText(ValueValido(ValuecDate));
        OSOCNo.setText(ValueValido(ValueOSOCNo));
        cStatus.setText(ValueValido(ValuecStatus));
        cAssigned.setText(ValueValido(ValuecAssigned));
        cNdeGuia.setText(ValueValido(ValuecNdeGuia));
        cDestino.setText(ValueValido(ValuecDestino));
        cComuna.setText(ValueValido(ValuecComuna));
        cDireccion.setText(ValueValido(ValuecDireccion));
        cDetalles.setText(ValueValido(ValuecDetalles));
        cContacto.setText(ValueValido(ValuecContacto));
        cDestino.setText(ValueValido(ValuecDestino));
        cComuna.setText(ValueValido(ValuecComuna));
        cRegion.setText(ValueValido(ValuecRegion));
        cPais.setText(ValueValido(ValuecPais));
        // The summary labels reuse the destination and address values: cuenta shows the
        // destination, while direccion and lbDestino both show the address.
        cuenta.setText(ValueValido(ValuecDestino));
        direccion.setText(ValueValido(ValuecDireccion));
        lbDestino.setText(ValueValido(ValuecDireccion));
        btnContenido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the target destination id as a string under "modsalida" before
                // navigating to it.
                sessionController.putSharedPreferences("modsalida", String.valueOf( R.id.caja_out_prods));
                navigation.navigate(R.id.caja_out_prods,parametros);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back stores the list screen's id under "modsalida" and returns to it with the
                // same arguments.
                sessionController.putSharedPreferences("modsalida", String.valueOf( R.id.listaCajasOut));
                navigation.navigate(R.id.listaCajasOut,parametros);
            }
        });
        btnFlecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionController.putSharedPreferences("modsalida", String.valueOf( R.id.caja_out_prods));
                navigation.navigate(R.id.caja_out_prods,parametros);
            }
        });
        // First step of sending: the details are hidden and confirm and cancel appear; nothing is
        // posted until btenviaya is pressed.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                panel.setVisibility(View.INVISIBLE);
                btCancelar.setVisibility(View.VISIBLE);
                btenviaya.setVisibility(View.VISIBLE);
            }
        });
        // The confirm button only triggers doRequest, which shows its own dialog if validation
        // fails.
        btenviaya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRequest();
            }
        });

        // Opens the camera preview and hides confirm and cancel; they come back when nguia's focus
        // changes or when cancel is used.
        HBBarCodeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                surfaceView.setVisibility(View.VISIBLE);
                btCancelar.setVisibility(View.INVISIBLE);
                btenviaya.setVisibility(View.INVISIBLE);

            }
        });
        // Undoes the send step: the details and the send button are visible again and confirm and
        // cancel are hidden.
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                panel.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.VISIBLE);
                btCancelar.setVisibility(View.INVISIBLE);
                btenviaya.setVisibility(View.INVISIBLE);
            }
        });
        // Runs on both gaining and losing focus because hasFocus is never checked, so confirm and
        // cancel reappear either way.
        nguia.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                btCancelar.setVisibility(View.VISIBLE);
                btenviaya.setVisibility(View.VISIBLE);
                // The guide text is only logged, and only when the scanner reports a completed
                // scan.
                Boolean estado=camScanner.getScaneado();
                if(estado){
                    Log.i("data",nguia.getText().toString());
                }
            }
        });
    }

    /**
     * Validation runs before anything else, so when a field is missing the user sees a dialog and
     * no loading indicator is shown.
     */
    public void doRequest() {
        if(validationUpdateBox()) {
            String url = "https://wms.example/UpdateBox.php";
            // Set before the request is queued, so the reply is routed to responseUpdateBox.
            modulo = "updateBox";
            Log.i("url", url);
            loadingWMS();
            Date currentTime = new Date();
            // The pattern "yyyy-M-d" does not zero-pad the month or day, so a single-digit month
            // or day is sent as one digit.
            CharSequence s = DateFormat.format("yyyy-M-d", currentTime.getTime());
            // getParams is overridden in an anonymous subclass; Volley calls it when it builds the
            // form body, so the guide and courier text are read at send time rather than at click
            // time.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                    params.put("key", sessionController.getSharedPreferences("opf_key"));
                    params.put("url", sessionController.getSharedPreferences("opf_url"));
                    // The box id comes from the "wms_cid_out" preference, not from the cajaNo
                    // argument; validationUpdateBox has already rejected an empty value.
                    params.put("cajaID", sessionController.getSharedPreferences("wms_cid_out"));
                    params.put("cNdeGuia", nguia.getText().toString());
                    params.put("cCourier", courier.getText().toString());
                    // The status sent is always the fixed value "Enviada", whatever the box's
                    // current status is.
                    params.put("cStatus", "Enviada");
                    params.put("cDateFin", s.toString());
                    params.put("cBodega", sessionController.getSharedPreferences("wms_wID"));
                    // log without the session key
                    Map<String, String> logged = new HashMap<String, String>(params);
                    logged.remove("key");
                    Log.i("params", logged.toString());
                    return params;
                }
            };
            // 15 s timeout, no retries
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    15000,
                    0,
                    1.0f));

            // Enqueuing starts the request; the result comes back through onResponse or
            // onErrorResponse on this fragment.
            request.add(stringRequest);
        }
    }

    /**
     * Checks the guide number first and the stored box id second, shows a dialog for the first one
     * that is missing, and returns true only when both are non-empty.
     */
    private boolean validationUpdateBox(){
        if(nguia.getText().toString().isEmpty()){
            DialogAlert(context,getResources().getString(R.string.caja_out_cargada_btenviaya_show_alert_alert_title),getResources().getString(R.string.caja_out_cargada_btenviaya_show_alert_alert_message));
            return false;
        }else{
            // Only an exactly empty string fails here, so a value made of spaces passes.
            if (sessionController.getSharedPreferences("wms_cid_out").equals("")) {
                DialogAlert(context, "Error cajaId", getResources().getString(R.string.caja_out_cargada_cajaid_required_msg));
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Uses the same validation as the box update, so it also needs a guide number and a box id,
     * even though it posts only the three session values; with no retry policy set, Volley's
     * default applies.
     */
    public void doRequestCOURIERLIST() {
        if(validationUpdateBox()) {
            String url = "https://wms.example/CourierList.php";
            // Makes onResponse send the reply to responseCourierList.
            modulo = "courierList";
            Log.i("url", url);
            loadingWMS();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                    params.put("key", sessionController.getSharedPreferences("opf_key"));
                    params.put("url", sessionController.getSharedPreferences("opf_url"));
                    // log without the session key
                    Map<String, String> logged = new HashMap<String, String>(params);
                    logged.remove("key");
                    Log.i("params", logged.toString());
                    return params;
                }
            };
            request.add(stringRequest);
        }
    }

    /**
     * The loading indicator is always hidden, but only a failed box update shows a toast; a
     * courier list error is only logged.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        if(modulo.equals("updateBox")){
            Toast.makeText(context,"Error de conexión, por favor intente de nuevo ",Toast.LENGTH_SHORT).show();
        }
        Log.e("error_ws",error.toString());
    }

    /**
     * Any modulo other than "updateBox" goes to the courier handler; the loading indicator is
     * hidden after either handler returns.
     */
    @Override
    public void onResponse(String response) {
        if(modulo.equals("updateBox")){
            responseUpdateBox(response);
        }else{
            responseCourierList(response);
        }
        notloadingWMS();

    }

    /**
     * Courier list replies are only logged and not parsed.
     */
    private void responseCourierList(String response) {
        Log.i("response",response);
    }

    /**
     * Expects a body like {"data":[{"Result":"1"}]}; "1" counts as success, while any other value,
     * or a missing Result (optString gives ""), shows the failure dialog.
     */
    private void responseUpdateBox(String response) {
        Log.i("response",response);
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray records = jsonResponse.getJSONArray("data");
                JSONObject jsonObject = records.getJSONObject(0);
                String resul = jsonObject.optString("Result");
                notloadingWMS();
                if (resul.equals("1")) {

                    DialogAlert(context, getResources().getString(R.string.caja_out_cargada_290655_show_alert_alert_title), getResources().getString(R.string.caja_out_cargada_290655_show_alert_alert_message));
                    // On success the list screen's id is stored and the user is returned to the
                    // list with the same arguments.
                    sessionController.putSharedPreferences("modsalida", String.valueOf(R.id.listaCajasOut));
                    navigation.navigate(R.id.listaCajasOut,parametros);

                } else {
                    // The failure dialog leaves the user on this screen with the guide number
                    // still entered, so they can confirm again.
                    DialogAlert(context, getResources().getString(R.string.caja_out_cargada_290655_show_alert_alert_title_84746274), getResources().getString(R.string.caja_out_cargada_290655_show_alert_alert_message_84746275));
                }
            } catch (JSONException e) {
                // Invalid JSON or an empty "data" array throws here, and only the stack trace is
                // printed: no dialog appears, and onResponse still hides the loading indicator.
                e.printStackTrace();
            }

    }
}
