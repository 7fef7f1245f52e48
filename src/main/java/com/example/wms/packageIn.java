/*
 * Collects the details of an incoming package (guide number, date, courier, notes) and sends a
 * POST that creates a box for the purchase or service order and warehouse saved in session
 * preferences. onViewCreated wires the views and restores any values carried in the fragment
 * arguments. The order and cost-centre buttons pass the current form to other screens, which can
 * return it through the same bundle keys. The create button validates the form and calls
 * doRequest. Both requests share this fragment as listener, and the modulo field, set just before
 * each send, tells the callbacks which request answered.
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
 * The fragment is its own Volley success and error listener, so every request it sends ends in
 * onResponse or onErrorResponse.
 */
public class packageIn extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {
    RequestQueue request;
    NavController navigation;
    Context context;
    String mvcourierpos,mvcourierpicked;
    Button PICKERVIEW1;

    Bundle argumentos;
    SessionController sessionController;
    Button btback,btcreacaja, btnSelOC, btnSelCC;
    EditText datePicker;
    TextView fpack,bodename,OrdComp,mvcourier, incGuia ,cdetails;
    CamScanner camScanner;
    SurfaceView surfaceView;
    ImageButton  scanguia;

    /**
     * These hold argument values read in onCreate until the views exist. onViewCreated then copies
     * them into the form. strmvcourier starts as "0" and is sent unchanged as the courier value.
     */
    String strincGuia, strdatePicker, strmvcourier ="0", strcdetails;
    /**
     * Names the last request sent ("crearBox" or "courierList"), so the shared callbacks can route
     * the reply.
     */
    String modulo="";
    ArrayList<String> elementos = new ArrayList<>();
    ArrayAdapter adp;
    /**
     * The date the picker dialog opens on. These start as today and then follow the last chosen
     * date, with the month zero-based as Calendar and DatePicker use it.
     */
    private int ultimoAnio;
    private int ultimoMes;
    private int ultimoDiaDelMes;

    public packageIn() {
        // Required empty public constructor
    }

    public static packageIn newInstance(String param1, String param2) {
        packageIn fragment = new packageIn();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes "entradas" to the base fragment's insertarMenu before any view exists.
        insertarMenu("entradas");

        Log.i("CLASS_NAME",this.getClass().getName());
        context = getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);


        // Arguments are present when the order or cost-centre screen navigates back with the
        // bundle built by btnSelOC or btnSelCC. Their four keys match the ones read here.
        if (getArguments() != null) {
            Log.i("argumentos",getArguments().toString());
            argumentos = getArguments();
            strincGuia=getArguments().getString("incGuia");
            strdatePicker=getArguments().getString("datePicker");
            strmvcourier=getArguments().getString("mvcourier");
            strcdetails=getArguments().getString("cdetails");

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate, so it does not keep dispatching after the fragment
        // is gone.
        request.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_package_in, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        OrdComp = view.findViewById(R.id.OrdComp);
        bodename = view.findViewById(R.id.bodename);
        incGuia = view.findViewById(R.id.incGuia);
        mvcourier = view.findViewById(R.id.mvcourier);
        cdetails = view.findViewById(R.id.cdetails);
        datePicker = view.findViewById(R.id.DATEPICKER1);
        navigation = Navigation.findNavController(view);


        surfaceView = view.findViewById(R.id.surface_view);

        // The order key and warehouse name come from session preferences. The create button later
        // blocks creation when the order text is "0".
        OrdComp.setText(sessionController.getSharedPreferences("opf_ukey"));
        bodename.setText(sessionController.getSharedPreferences("wms_wName"));


        navigation = Navigation.findNavController(view);




        setProgressBar(view.findViewById(R.id.progressBarWMS));
        btback = view.findViewById(R.id.btback);
        btnSelOC = view.findViewById(R.id.btnSelOC);
        btnSelCC = view.findViewById(R.id.btnSelCC);
        btcreacaja = view.findViewById(R.id.btcreacaja);
        PICKERVIEW1 = view.findViewById(R.id.PICKERVIEW1);
        scanguia = view.findViewById(R.id.scanguia);


        // Gives the scanner the hidden surface view and the guide field. The scan button only
        // makes the surface visible.
        camScanner = new CamScanner(context, surfaceView, incGuia, getActivity());
        camScanner.initialiseDetectorsAndSources();



        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the destination under "modentrada" before navigating. Both selection
                // buttons follow the same pattern.
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.entradas));
                navigation.navigate(R.id.entradas);
            }
        });
        btnSelOC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Packs the current form so the list screen can hand it back. The courier is sent
                // from strmvcourier, not read from its TextView.
                bundle.putString("incGuia", incGuia.getText().toString());
                bundle.putString("datePicker", datePicker.getText().toString());
                bundle.putString("mvcourier", strmvcourier);
                bundle.putString("cdetails", cdetails.getText().toString());
                Log.i("bundle-enviado",bundle.toString());
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.listaocOn));
                navigation.navigate(R.id.listaocOn, bundle);

            }
        });
        btnSelCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("incGuia", incGuia.getText().toString());
                bundle.putString("datePicker", datePicker.getText().toString());
                bundle.putString("mvcourier", strmvcourier);
                bundle.putString("cdetails", cdetails.getText().toString());
                // "pageprev" is sent only on this route, which lets the cost-centre list know it
                // was opened from this screen.
                bundle.putString("pageprev", "packagein");
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.list_ccostos));
                navigation.navigate(R.id.list_ccostos, bundle);

            }
        });


        scanguia.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                surfaceView.setVisibility(View.VISIBLE);

            }
        });


        btcreacaja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creation needs an order other than "0". Validation then runs, and the request is
                // sent only when every required value is present.
                if(!OrdComp.getText().toString().equalsIgnoreCase("0")){
                    if (validationsCreateBox()) {
                        doRequest();
                    }
                }else{
                    DialogAlert(context, getResources().getString( R.string.packagein_btcreacaja_show_alert_alert_title),  getResources().getString( R.string.packagein_btcreacaja_show_alert_alert_message));
                }




            }

        });

        // On any focus change, this logs the guide text only when the scanner reports a successful
        // read.
        incGuia.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                Boolean estado;
                //SACO EL ESTADO DE RECONOCIMIENTO
                estado = camScanner.getScaneado();
                if (estado)
                {
                    Log.i("data", incGuia.getText().toString());
                }
            }
        });


        // INGRESO DE FECHA
        Calendar calendario = Calendar.getInstance();
        // Seeds the dialog with today's date the first time it is opened.
        ultimoAnio = calendario.get(Calendar.YEAR);
        ultimoMes = calendario.get(Calendar.MONTH);
        ultimoDiaDelMes = calendario.get(Calendar.DAY_OF_MONTH);


        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(context,  listenerDeDatePicker, ultimoAnio, ultimoMes, ultimoDiaDelMes);
                datePickerDialog.show();
            }
        });




        // Runs last so restored argument values overwrite the empty inflated fields. Without
        // arguments these are null, and the fields stay empty.
        incGuia.setText(strincGuia);
        datePicker.setText(strdatePicker);
        cdetails.setText(strcdetails);
        mvcourier.setText(strmvcourier);

    }
    /**
     * Saves the chosen date so that reopening the dialog starts from it, then writes it into the
     * date field.
     */
    private DatePickerDialog.OnDateSetListener listenerDeDatePicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int anio, int mes, int diaDelMes) {
            ultimoAnio = anio;
            ultimoMes = mes;
            ultimoDiaDelMes = diaDelMes;
            refrescarFechaEnEditText();
        }
    };









    public void  doRequest() {
        //llamar el webservices desde Volley
        String url = "https://api.example/CreateBox.php";
        Log.i("url",url);
        // Set before sending so onResponse routes the reply to responseCrearBox.
        modulo ="crearBox";
        // Shows the progress bar. Both callbacks hide it again.
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();


                params.put("uid",  sessionController.getSharedPreferences("opf_uid"));
                params.put("key",   sessionController.getSharedPreferences("opf_key"));
                params.put("url",   sessionController.getSharedPreferences("opf_url"));
                params.put("Tipo",   "Entrada");
                params.put("OCid_OSid",   sessionController.getSharedPreferences("wms_OCOS"));
                params.put("cDate",   datePicker.getText().toString());
                params.put("cNdeGuia",   incGuia.getText().toString());
                params.put("cCourier",   strmvcourier);
                params.put("cDetalles",   cdetails.getText().toString());
                params.put("cStatus",   "Nueva");
                params.put("cBodega",   sessionController.getSharedPreferences("wms_wID"));
                params.put("cSeccion",   "Zona de entrada");
                params.put("cSlot",   "");



                Log.i("params",params.keySet().toString());
                return params;
            }
        };

        // Waits up to 15000 ms with 0 retries, so a timed-out create POST is not sent a second
        // time by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));


        request.add(stringRequest);
    }


    //COURIERLIST

    public void  doRequestCOURIERLIST() {
        //llamar el webservices desde Volley
        String url = "https://api.example/CourierList.php";
        // Marks the request so a failure shows no toast and the reply is not parsed as a box
        // creation.
        modulo ="courierList";
        Log.i("url",url);
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();


                params.put("uid",  sessionController.getSharedPreferences("opf_uid"));
                params.put("key",   sessionController.getSharedPreferences("opf_key"));
                params.put("url",   sessionController.getSharedPreferences("opf_url"));



                Log.i("params",params.keySet().toString());
                return params;
            }
        };

        request.add(stringRequest);
    }



    /**
     * Checks the order id, date, guide number and warehouse id in that order. The first empty one
     * shows a single dialog naming it and returns false. True comes only when all four pass.
     */
    private Boolean validationsCreateBox() {
        Boolean theresponse = false;

        Log.i("tipo_1",sessionController.getSharedPreferences("Tipo"));




        if (sessionController.getSharedPreferences("wms_OCOS").isEmpty()) {
            DialogAlert(context, "wms_OCOS",  getResources().getString( R.string.packagein_ocid_osid_required_msg));
            return theresponse;
        }

        if (datePicker.getText().toString().isEmpty()) {
            DialogAlert(context, "fpack",  getResources().getString( R.string.packagein_cdate_required_msg));
            return theresponse;
        }

        if (incGuia.getText().toString().isEmpty()) {
            DialogAlert(context, "incGuia",  getResources().getString( R.string.packagein_cndeguia_required_msg));
            return theresponse;
        }

        if (sessionController.getSharedPreferences("wms_wID").isEmpty()) {
            DialogAlert(context, "wms_wID",  getResources().getString( R.string.packagein_cbodega_required_msg));
            return theresponse;
        }


       return true;


    }




    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        // A connection error is shown to the user only for the box request. A courier-list failure
        // is only logged.
        if(!modulo.equals("courierList")) {
            Toast.makeText(context, "Error de conexión, por favor intente de nuevo ", Toast.LENGTH_SHORT).show();
        }
        Log.e("error_ws", error.toString());
    }

    @Override
    public void onResponse(String response) {
        Log.i("response",response);


        // Only replies from a request other than the courier list are parsed, and the progress bar
        // is hidden after parsing either way.
        if(!modulo.equals("courierList")) {
            responseCrearBox(response);
        }


        notloadingWMS();

    }



    //  *********  ResponseCrearBox  ********************
    private void responseCrearBox(String response) {
        try {
            // Expects an object with a "data" array whose first element carries "Result" and "id".
            // A missing key or an empty array throws JSONException, which is only printed, so the
            // user sees neither navigation nor a dialog.
            JSONObject res = new JSONObject(response);
            JSONArray data = res.getJSONArray("data");

            // Result "1" means the box exists. Its id is stored under "wms_cid_IN" before
            // navigating, so the detail screen can read it. Any other value shows the failure
            // dialog.
            if (data.getJSONObject(0).optString("Result").equals("1")) {


                sessionController.putSharedPreferences("modsalida", String.valueOf(R.id.cajaCreadaDetail));
                sessionController.putSharedPreferences("wms_cid_IN", data.getJSONObject(0).optString("id"));
                navigation.navigate(R.id.cajaCreadaDetail);


            } else {

                DialogAlert(context, getResources().getString( R.string.packagein_290885_show_alert_alert_title),
                        getResources().getString( R.string.packagein_290885_show_alert_alert_message));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }



    //  *********  RESPONSECOURIERLIST  ********************
    private void responseCourierList(String response) {
        try {
            JSONObject res = new JSONObject(response);
            JSONArray data = res.getJSONArray("data");

            if (data != null) {
                for (int i=0;i<data.length();i++)
                {
                    // Appends one courier name per array element to elementos, which is never
                    // cleared here. A second parse adds to the names already held.
                    elementos.add(data.getJSONObject(i).optString("courier"));
                }
                // Builds a dropdown adapter over the collected names. Nothing in this class
                // attaches it to a view.
                adp = new  ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, elementos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }




    public void refrescarFechaEnEditText() {
        // Adds 1 because the stored month is zero-based, so month 2 is written as 03. The year,
        // month and day are joined with hyphens, and the day is padded to two digits.
        String fecha = String.format(Locale.getDefault(),"%02d-%02d-%02d", ultimoAnio, ultimoMes+1, ultimoDiaDelMes);
        datePicker.setText(fecha);
    }


}
