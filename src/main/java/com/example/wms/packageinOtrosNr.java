/*
 * Fragment that registers an incoming box of type Entrada. It fills a form with a guide number,
 * date, courier and details, shows vendor and warehouse names read from shared preferences, and
 * posts the form to a CreateBox endpoint through Volley. onCreate restores the form values from
 * the arguments and onViewCreated binds the views and listeners. The vendor and cost-center
 * buttons pack the current form into a bundle under the same keys, so a screen that passes the
 * bundle back restores the form. The create button checks the vendor, then validationsCreateBox,
 * then calls doRequest; the shared modulo field tells onResponse and onErrorResponse which request
 * answered.
 */
package com.example.wms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link packageinOtrosNr#newInstance} factory method to
 * create an instance of this fragment.
 */
public class packageinOtrosNr extends BaseFragment implements Response.Listener<String>,Response.ErrorListener {

    /**
     * Volley queue created once in onCreate; both doRequest and doRequestCOURIERLIST add to it,
     * and this fragment is the success and error listener for both.
     */
    RequestQueue request;
    SessionController sessionController;
    NavController navigation;
    CamScanner camScanner;
    Context context;
    TextView cdetails,mvcourier,proveedor,bodename,incGuia,fpack;
    EditText datePicker;
    String mvcourierpos,mvcourierpicked;
    SurfaceView surfaceView;
    Button btback,btVendors,btcreacaja,BUTTON1,PICKERVIEW1,btCC;
    ArrayAdapter adp;
    Bundle argumentos;
    ImageButton scanguia;
    /**
     * Form values read from the arguments in onCreate and written into the views at the end of
     * onViewCreated; strmvcourier starts as "0" but takes whatever the arguments hold, including
     * null when the key is absent, and is sent as cCourier.
     */
    String strincGuia,strdatePicker,strmvcourier = "0",strcdetails;
    /**
     * Names the request in flight ("crearBox" or "courierList"); both response callbacks compare
     * it to decide whether to parse a box result and whether to show the connection toast.
     */
    String modulo = "";
    /**
     * Courier names gathered by responseCourierList; each parsed response appends to this list.
     */
    ArrayList<String> elementos = new ArrayList<String>();

    public packageinOtrosNr() {
        // Required empty public constructor
    }

    public static packageinOtrosNr newInstance(String param1, String param2) {
        packageinOtrosNr fragment = new packageinOtrosNr();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("entradas");
        Log.i("CLASS_NAME",this.getClass().getName());
        context = getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);
        // The keys read here match the ones the vendor, cost-center and BUTTON1 handlers put into
        // their bundles, so a round trip through those screens can refill the form.
        if (getArguments() != null) {
            argumentos = getArguments();
            strincGuia = getArguments().getString("incGuia");
            strdatePicker = getArguments().getString("datePicker");
            strmvcourier = getArguments().getString("mvcourier");
            strcdetails = getArguments().getString("cdetails");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_packagein_otros_nr, container, false);
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Inicilización de variabes
        proveedor = view.findViewById(R.id.proveedor);
        bodename = view.findViewById(R.id.bodename);
        incGuia = view.findViewById(R.id.incGuia);
        mvcourier = view.findViewById(R.id.mvcourier);
        cdetails = view.findViewById(R.id.cdetails);
        datePicker = view.findViewById(R.id.DATEPICKER1);
        navigation = Navigation.findNavController(view);
        surfaceView = view.findViewById(R.id.surface_view);
        String vendorname;


        vendorname =  sessionController.getSharedPreferences("wms_vName");
        proveedor.setText(vendorname);
        bodename.setText(sessionController.getSharedPreferences("wms_wName")); 
        navigation = Navigation.findNavController(view);
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        ///****************Add listener para los botones**/////////////
        btback = view.findViewById(R.id.btback);
        btVendors = view.findViewById(R.id.btVendors);
        btcreacaja = view.findViewById(R.id.btcreacaja);
        PICKERVIEW1 = view.findViewById(R.id.PICKERVIEW1);
        scanguia = view.findViewById(R.id.scanguia);
        BUTTON1 = view.findViewById(R.id.BUTTON1);
        btCC = view.findViewById(R.id.btCC);
        /// Detector de Codigo de Barras
        camScanner =  new CamScanner(context,surfaceView,incGuia,getActivity());
        camScanner.initialiseDetectorsAndSources();
        ///Boton de regresar a entradas////////////////////////
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each navigation in this fragment first stores the destination id under
                // modentrada in shared preferences, then navigates.
                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.entradas));
                navigation.navigate(R.id.entradas);
            }
        });
        ///Boton para abrir la lista de proveedores////////////////////////
        btVendors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the unsaved form into the bundle under the keys onCreate reads; the
                // courier is taken from strmvcourier as held, not from the mvcourier TextView.
                Bundle bundle = new Bundle();
                bundle.putString("incGuia",incGuia.getText().toString());
                bundle.putString("datePicker",datePicker.getText().toString());
                bundle.putString("mvcourier",strmvcourier);
                bundle.putString("cdetails",cdetails.getText().toString());
                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.listVendor));
                navigation.navigate(R.id.listVendor,bundle);
            }
        });// Fin de boton btVendors

        ///Boton para abrir la lista de centro de costos////////////////////////
        btCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("incGuia",incGuia.getText().toString());
                bundle.putString("datePicker",datePicker.getText().toString());
                bundle.putString("mvcourier",strmvcourier);
                bundle.putString("cdetails",cdetails.getText().toString());
                // Only the cost-center route adds pageprev, which identifies this screen to the
                // destination.
                bundle.putString("pageprev","packageotros");
                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.list_ccostos));
                navigation.navigate(R.id.list_ccostos,bundle);
            }
        });// Fin de boton btCC


        ///Boton para hacer visible la cama en scan  ////////////////////////
        scanguia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                surfaceView.setVisibility(View.VISIBLE);
            }
        });

        ///Boton para la creación de la caja/////////////////
        btcreacaja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty vendor name counts as no vendor chosen. In that case an alert is shown
                // and no request is sent.
                if (!proveedor.getText().toString().isEmpty()){
                    // Validation runs only after the vendor name check, so a missing vendor shows
                    // its own alert and skips the date, guide and warehouse checks.
                    if (validationsCreateBox()){
                        doRequest();
                    }
                }else{
                    DialogAlert(context,
                            getResources().getString(R.string.packagein_btcreacaja_show_alert_alert_title),
                            getResources().getString(R.string.packagein_btcreacaja_show_alert_alert_message));
                }
        }
        });// Fin de boton Btcreacaja

        ///Boton para abrir la lista de proveedores
        BUTTON1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("incGuia",incGuia.getText().toString());
                bundle.putString("datePicker",datePicker.getText().toString());
                bundle.putString("mvcourier",strmvcourier);
                bundle.putString("cdetails",cdetails.getText().toString());
                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.listVendor));
                navigation.navigate(R.id.listVendor,bundle);
            }
        });
        ///Registra el valor escaneado
        incGuia.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The field value is only logged when the scanner reports a scan; nothing else in
                // this class depends on this listener.
                Boolean estado = camScanner.getScaneado();
                if (estado) {
                    Log.i("data",incGuia.getText().toString());
                }
            }
        });
        /// Obenemos la fecha del sistema y actulizar el textview
        Calendar calendario = Calendar.getInstance();
        // Seeds the dialog with today's values; after a pick the listener overwrites these fields,
        // so reopening the dialog starts from the last chosen date.
        ultimoAnio = calendario.get(Calendar.YEAR);
        ultimoMes = calendario.get(Calendar.MONTH); //OJO es cero-based tipo arreglo. O sea: 0 = Enero, 1 = Febrero, 2 = Marzo...
        ultimoDiaDelMes = calendario.get(Calendar.DAY_OF_MONTH);
        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(context, listenerDeDatePicker, ultimoAnio, ultimoMes, ultimoDiaDelMes).show();
            }
        });
        bodename.setText(sessionController.getSharedPreferences("wms_wName"));
        // Writes the restored values into the form; without arguments these strings are null,
        // except strmvcourier, which keeps "0".
        incGuia.setText(strincGuia);
        datePicker.setText(strdatePicker);
        cdetails.setText(strcdetails);
        mvcourier.setText(strmvcourier);
    }



    public void doRequest(){
        String url = "https://service.example/CreateBox.php";
        Log.i("url", url);
        // modulo is set before the request is queued, so onResponse routes the answer to
        // responseCrearBox.
        modulo = "crearBox";
        // loadingWMS here is matched by notloadingWMS in both onResponse and onErrorResponse, so
        // either outcome of the request reaches one of them.
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, packageinOtrosNr.this, packageinOtrosNr.this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                // The fixed values describe a new empty box of type Entrada in the entry zone with
                // no order id and no slot; the warehouse and vendor ids come from preferences, not
                // from the names shown on screen.
                params.put("Tipo", "Entrada");
                params.put("OCid_OSid", "");
                params.put("cDate", datePicker.getText().toString());
                params.put("cNdeGuia", incGuia.getText().toString());
                params.put("cCourier", strmvcourier);
                params.put("cDetalles", cdetails.getText().toString());
                params.put("cStatus", "Vacia");
                params.put("cBodega", sessionController.getSharedPreferences("wms_wID"));
                params.put("cSeccion", "Zona de entrada");
                params.put("cSlot", "");
                params.put("cVendor", sessionController.getSharedPreferences("wms_vID"));
                // Solo se registran los nombres, no las credenciales
                Log.i("params", params.keySet().toString());
                return params;
            }
        };
        // A 15000 ms timeout with zero retries and a backoff multiplier of 1.0 means a timed-out
        // POST is not resent: this call sends the create request at most once, and a timeout goes
        // to onErrorResponse.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(15000,
                        0,
                        1.0f
                )
        );
        request.add(stringRequest);
    }

    public void doRequestCOURIERLIST(){
        String url = "https://service.example/CourierList.php";
        // Setting modulo to courierList makes onResponse skip box parsing and makes
        // onErrorResponse skip the toast.
        modulo = "courierList";
        Log.i("url", url);
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, packageinOtrosNr.this, packageinOtrosNr.this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                // Solo se registran los nombres, no las credenciales
                Log.i("params", params.keySet().toString());
                return params;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Metodo se ejecuta al validar el boton para crear el box
     * @return
     */
    private Boolean validationsCreateBox (){
        // Starts false and becomes true only when every check below passes.
        Boolean response = false;
        Log.i("tipo_1",sessionController.getSharedPreferences("Tipo"));
        // Checks run in the order date, guide number, warehouse id, and the first failure decides
        // the result; only the date and warehouse failures show an alert.
        if (datePicker.getText().toString().isEmpty()){
            DialogAlert(context,
                    "datePicker",
                    getResources().getString(R.string.packagein_otros_nr_cdate_required_msg));
        }else{
            if (incGuia.getText().toString().isEmpty()){
                // Sin número de guía no se crea la caja y no se muestra alerta
            }else{
                if (sessionController.getSharedPreferences("wms_wID").isEmpty()){
                DialogAlert(context,
                        "wms_wID",
                        getResources().getString(R.string.packagein_otros_nr_cbodega_required_msg));
                }else{
                        response = true;
            	}
            }
        }

        return response;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        // Failures of the courier list request are only logged, while a failed create request also
        // shows a short toast.
        if (!modulo.equals("courierList")) {
            Toast.makeText(context,"Error de conexión, por favor intente de nuevo ",Toast.LENGTH_SHORT).show();
        }
        Log.e("error_ws", error.toString());
    }

    @Override
    public void onResponse(String response) {
        Log.i("response",response);
        // Any module other than courierList is treated as a box creation answer; notloadingWMS
        // runs after parsing even when parsing hit a JSONException, because responseCrearBox
        // catches it.
        if (!modulo.equals("courierList")) {
            responseCrearBox(response);
        }

        notloadingWMS();
    }

    /**
     * Metodo para procesar los datos obtenidos al crear el box
     */
    private void responseCrearBox(String response) {
        try {
            String Result;
            String id;
            // Expects an object whose data array holds the result first; for example
            // {"data":[{"Result":"1","id":"57"}]} stores "57" under wms_cid_IN, records
            // cajaCreadaVacia under modentrada and opens that screen.
            JSONObject jsonObject = new JSONObject(response);
            JSONArray dato = jsonObject.getJSONArray("data");
            // optString yields an empty string when Result is missing, which leads to the alert
            // branch; a body that is not JSON, or a missing or empty data array, throws
            // JSONException instead and only prints the stack trace.
            Result = dato.getJSONObject(0).optString("Result");
            if (Result.equals("1")) {
                id = dato.getJSONObject(0).optString("id");
                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.cajaCreadaVacia));
                sessionController.putSharedPreferences("wms_cid_IN",id);
                navigation.navigate(R.id.cajaCreadaVacia);
            } else {
                DialogAlert(context,
                        getResources().getString(R.string.packagein_otros_nr_290931_show_alert_alert_title),
                        getResources().getString(R.string.packagein_otros_nr_290931_show_alert_alert_message));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a response whose data array holds objects with a courier field into the elementos list
     * and a dropdown adapter stored in adp.
     */
    private void responseCourierList(String response) {
        try {
            JSONArray data;
            JSONObject jsonObject = new JSONObject(response);
            data = jsonObject.getJSONArray("data");
            if (data != null) {
                int tamaño = data.length();
                // Reads the courier field of each element in order and appends an empty string for
                // an element without it; the adapter is built only after the whole array is read.
                for (int i=0;i< tamaño;i++) {
                    elementos.add(data.getJSONObject(i).optString("courier"));
                }
                adp = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_dropdown_item,elementos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last chosen date, with the month zero-based as Calendar returns it; seeded in onViewCreated
     * and updated by listenerDeDatePicker.
     */
    private int ultimoAnio, ultimoMes, ultimoDiaDelMes;
    /**
     * Receives the dialog's pick, keeps it in the three fields and rewrites the date field through
     * refrescarFechaEnEditText.
     */
    private DatePickerDialog.OnDateSetListener listenerDeDatePicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int anio, int mes, int diaDelMes) {
            // Coloca la última fecha seleccionada por el usuario aquí
            ultimoAnio = anio;
            ultimoMes = mes;
            ultimoDiaDelMes = diaDelMes;
            refrescarFechaEnEditText();
        }
    };

    /**
     * Coloca la fecha en el EditText
     */
    public void refrescarFechaEnEditText() {
        // Formato para día, mes y año
        String fecha = String.format(Locale.getDefault(), "%02d-%02d-%02d", ultimoAnio, ultimoMes + 1, ultimoDiaDelMes);
        // The text is year-month-day, with the zero-based month raised by one and month and day
        // padded to two digits; a pick of month index 0 and day 5 ends in "-01-05", and doRequest
        // sends this text as cDate.
        datePicker.setText(fecha);
    }
}
