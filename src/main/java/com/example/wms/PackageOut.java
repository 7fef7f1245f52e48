/*
 * Shows an outbound order received as fragment arguments and lets the user create a box for it on
 * the server. onCreate copies the order fields out of the arguments and keeps the bundle for the
 * product-detail screen; onViewCreated binds views, fills the labels and wires the buttons. The
 * create-box button swaps the order view for a date field and comments; the confirm button runs
 * validarCampos and then doRequest, which posts the session credentials, stored order and
 * warehouse ids and the chosen date. A successful reply stores the new box id and opens the
 * created-box screen. The chosen date lives in three fields that the date dialog listener updates
 * and refrescarFechaEnEditText formats.
 */
package com.example.wms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import com.example.backend.SessionController;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link PackageOut#newInstance} factory method to create an instance of this
 * fragment.
 */
public class PackageOut extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    Context context;
    TextView asignadoA;
    TextView contacto;
    TextView direccion;
    TextView comments;
    TextView comuna;
    TextView region;
    TextView pais;
    TextView fpack;
    /**
     * An EditText used as a date field: tapping it opens a date dialog, and its text is what
     * doRequest sends as cDate and what validarCampos checks for emptiness.
     */
    EditText datePicker;
    Button btOSdet;
    Button btcreacaja;
    Button btCancel;
    Button btcreaPK;
    Button btback;

    String modulo;

    RequestQueue request;
    String strasuntoOS;
    String strFechaOS;
    String strosCuenta;
    String strReservado;
    String strOSNum;
    String strosUser;
    String strosContacto;
    String strosDirEnvio;
    String strosComuna;
    String strosRegion;
    String strosPais;
    SessionController sessionController;
    NavController navigation;
    /**
     * The arguments bundle as received, forwarded unchanged to the osProds destination; it stays
     * null when the fragment was created without arguments.
     */
    Bundle argumentos;

    /**
     * Year, zero-based month and day last shown or chosen; they seed the date dialog and feed
     * refrescarFechaEnEditText.
     */
    private int ultimoAnio;
    private int ultimoMes;
    private int ultimoDiaDelMes;


    public PackageOut() {
        // Required empty public constructor
    }

    public static PackageOut newInstance(String param1, String param2) {
        PackageOut fragment = new PackageOut();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("salidas");
        Log.i("CLASS_NAME",getClass().getName());
        context = getContext();
        sessionController = new SessionController(context);
        modulo = sessionController.getSharedPreferences("wms_psearch");
        request = Volley.newRequestQueue(context);
        // Each order field is read by key; a key missing from the bundle leaves its string null.
        if(getArguments() != null) {
            argumentos = getArguments();
            strasuntoOS = getArguments().getString("asuntoOS");
            strFechaOS = getArguments().getString("FechaOS");
            strosCuenta = getArguments().getString("osCuenta");
            strReservado = getArguments().getString("Reservado");
            strOSNum = getArguments().getString("OSNum");
            strosUser = getArguments().getString("osUser");
            strosContacto = getArguments().getString("osContacto");
            strosDirEnvio = getArguments().getString("osDirEnvio");
            strosComuna = getArguments().getString("osComuna");
            strosRegion = getArguments().getString("osRegion");
            strosPais = getArguments().getString("osPais");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_package_out, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        asignadoA= view.findViewById(R.id.asignadoA);
        contacto= view.findViewById(R.id.contacto);
        direccion= view.findViewById(R.id.direccion);
        TextView NomCuenta= view.findViewById(R.id.NomCuenta);
        TextView osName= view.findViewById(R.id.osname);
        TextView lbOS= view.findViewById(R.id.lbOS);
        comments= view.findViewById(R.id.comments);
        datePicker= view.findViewById(R.id.DATEPICKER1);
        comuna= view.findViewById(R.id.comuna);
        region= view.findViewById(R.id.region);
        pais= view.findViewById(R.id.pais);
        TextView osNum= view.findViewById(R.id.osNum);
        navigation = Navigation.findNavController(view);
        ProgressBar mProgressBar = view.findViewById(R.id.progressBarWMS);
        setProgressBar(mProgressBar);

        btOSdet= view.findViewById(R.id.btOSdet);
        btcreacaja= view.findViewById(R.id.btcreacaja);
        btCancel= view.findViewById(R.id.btCancel);
        btcreaPK= view.findViewById(R.id.btcreaPk);
        final View view1 = view.findViewById(R.id.VIEW1);
        final ScrollView scrollViewOutPackage = view.findViewById(R.id.scrollViewOutPackage);
        btback = view.findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // modinfo records which destination is being opened, as its resource id written
                // out as a decimal string, before navigating there.
                sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.listaos));
                navigation.navigate(R.id.listaos);
            }
        });
        btOSdet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing argumentos gives the product screen the same order fields this screen
                // received.
                sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.osProds));
                navigation.navigate(R.id.osProds,argumentos);
            }
        });
        btcreacaja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the order view and scroll view while showing the date, comments, cancel
                // and confirm controls turns the screen into the box-creation form; btCancel
                // reverses each of these six visibility changes.
                view1.setVisibility(View.INVISIBLE);
                scrollViewOutPackage.setVisibility(View.INVISIBLE);
                btCancel.setVisibility(View.VISIBLE);
                btcreaPK.setVisibility(View.VISIBLE);
                datePicker.setVisibility(View.VISIBLE);
                comments.setVisibility(View.VISIBLE);
            }

        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                view1.setVisibility(View.VISIBLE);
                scrollViewOutPackage.setVisibility(View.VISIBLE);
                btCancel.setVisibility(View.INVISIBLE);
                btcreaPK.setVisibility(View.INVISIBLE);
                datePicker.setVisibility(View.INVISIBLE);
                comments.setVisibility(View.INVISIBLE);
            }

        });
        btcreaPK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when every check in validarCampos passes.
                if(validarCampos()){
                    doRequest();
                }
            }

        });
        // Obtener información de hoy
        Calendar calendario = Calendar.getInstance();
        // Seeded with today so the first dialog opens on the current date; after a pick it opens
        // on the last chosen date.
        ultimoAnio = calendario.get(Calendar.YEAR);
        ultimoMes = calendario.get(Calendar.MONTH);
        ultimoDiaDelMes = calendario.get(Calendar.DAY_OF_MONTH);
        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog recogerFecha = new DatePickerDialog(context, listenerDeDatePicker, ultimoAnio, ultimoMes, ultimoDiaDelMes);
                recogerFecha.show();
            }

        });
        // Labels are filled from the strings parsed in onCreate, which runs before this method in
        // the fragment lifecycle.
        asignadoA.setText(strosUser);
        contacto.setText(strosContacto);
        direccion.setText(strosDirEnvio);
        comuna.setText(strosComuna);
        region.setText(strosRegion);
        pais.setText(strosPais);
        osNum.setText(strOSNum);
        osName.setText(strasuntoOS);
        NomCuenta.setText(strosCuenta);
        // The label text depends on whether wms_psearch_out equals Transfer ignoring case; the
        // second test is its exact negation, so exactly one label text is set.
        if(sessionController.getSharedPreferences("wms_psearch_out").equalsIgnoreCase("Transfer")) {
            lbOS.setText(getResources().getString(R.string.packageout_view1_change_object_properties_lbos_value));
        }
        if(!sessionController.getSharedPreferences("wms_psearch_out").equalsIgnoreCase("Transfer")) {
            lbOS.setText(getResources().getString(R.string.packageout_view1_change_object_properties_lbos_value_84746172));
        }
    }
    public void doRequest() {
        String url = "https://wms.warehouse.example/CreateBox.php";
        Log.i("url",url);
        loadingWMS();
        // The request is sent once: with zero retries Volley does not resend a timed-out box
        // creation, and the failure reaches onErrorResponse instead.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // uid and key come from the successful login and url from the domain screen; the
                // box is always sent as an outbound box with guide TMP, an empty courier, status
                // Nueva and slot 0.
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url",sessionController.getSharedPreferences("opf_url"));
                params.put("Tipo","Salida");
                params.put("OCid_OSid",sessionController.getSharedPreferences("wms_osid_out"));
                params.put("cDate",datePicker.getText().toString());
                params.put("cNdeGuia","TMP");
                params.put("cCourier","");
                params.put("cDetalles",comments.getText().toString());
                params.put("cStatus","Nueva");
                params.put("cBodega",sessionController.getSharedPreferences("wms_wID"));
                params.put("cSeccion","Salida");
                params.put("cSlot","0");
                return params;
            }
        };

        // 15 s timeout, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        /*Anadimos la peticion a la cola de peticiones*/
        request.add(stringRequest);
    }
    private boolean validarCampos() {
        // Every check runs even after one fails, so a single tap may raise up to three dialogs;
        // the result is false if any check fails.
        Boolean correcto = true;
        //verificar osid


        if(sessionController.getSharedPreferences("wms_osid_out").isEmpty()){
            DialogAlert(context,"Error",getResources().getString(R.string.packageout_ocid_osid_required_msg));
            correcto = false;
        }

        // wms_wID is the selected warehouse and is also what doRequest sends as cBodega.
        if(sessionController.getSharedPreferences("wms_wID").isEmpty()){
            DialogAlert(context,"Error","No ha elegido bodega");
            correcto = false;
        }
        // Only emptiness is checked here, not the format of the date text.
        String datePickerC = datePicker.getText().toString();
        if(datePickerC.isEmpty()){
            DialogAlert(context,"Campo faltante","Fecha requerida");
            correcto = false;
        }
        return correcto;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        // The toast shows a fixed connection message; the Volley error itself goes only to the
        // log.
        Toast.makeText(context,"Error de conexión, por favor intente de nuevo ",Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    @Override
    public void onResponse(String response) {
        Log.i("response",response);
        try {
            JSONObject responseJSON = new JSONObject(response);
            JSONArray data = responseJSON.getJSONArray("data");
            // A missing Result reads as an empty string and is handled as a failure.
            String result =  data.getJSONObject(0).optString("Result");
            if(result.equals("1")){
                // Each branch and the catch block call notloadingWMS, so the loading state begun
                // in doRequest ends whichever way the reply is handled.
                notloadingWMS();
                // modsalida records the created-box destination id as a decimal string, and
                // wms_cid_out keeps the id the server returned for the new box.
                sessionController.putSharedPreferences("modsalida",String.valueOf(R.id.cajaOutCreada));
                sessionController.putSharedPreferences("wms_cid_out",data.getJSONObject(0).optString("id"));
                navigation.navigate(R.id.cajaOutCreada);
            }else{
                notloadingWMS();
                DialogAlert(context,getResources().getString(R.string.packageout_290652_show_alert_alert_title),getResources().getString(R.string.packageout_290652_show_alert_alert_message));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }
    // Cuando se elige una fecha.
    private DatePickerDialog.OnDateSetListener listenerDeDatePicker = new DatePickerDialog.OnDateSetListener() {
        // The dialog reports a zero-based month, which is stored as is; the one is added only when
        // the text is formatted.
        @Override
        public void onDateSet(DatePicker view, int anio, int mes, int diaDelMes) {
            // Recibe un año, mes y día, pero ahora los mes comienzan en 0
            // por lo que se suma 1
            // Esto es con el fin de tratarla como fecha
            ultimoAnio = anio;
            ultimoMes = mes;
            ultimoDiaDelMes = diaDelMes;
            // Refreshing right away keeps the field text in step with the three stored date
            // values.
            refrescarFechaEnEditText();
        }
    };

    // Formatea la fecha y la coloca en el editText
    public void refrescarFechaEnEditText() {
        // Width 2 is only a minimum, so the year keeps all its digits while month and day gain a
        // leading zero; for example, month index 0 and day 7 become 01 and 07.
        String fecha = String.format(Locale.getDefault(), "%02d-%02d-%02d", ultimoAnio, ultimoMes + 1, ultimoDiaDelMes);
        Log.i("fecha_edittext",fecha);
        datePicker.setText(fecha);
    }

}
