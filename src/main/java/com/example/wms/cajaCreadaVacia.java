/*
 * Shows one warehouse box's details fetched from a server and lets the user store the box by
 * entering a slot and a zona, then posting an update. onCreate sets up the session helper and a
 * Volley queue, and onViewCreated binds the views, sends the package-info request and wires the
 * buttons and the camera scanner. Both requests use this fragment as listener: the modulo field is
 * set just before each request is queued and read when the reply arrives, to route it to the
 * matching parser. The box id for both requests comes from the shared preference wms_cid_IN.
 */
package com.example.wms;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as success and error listener for every Volley request it sends, so callbacks must look
 * at modulo to tell the replies apart.
 */
public class cajaCreadaVacia extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {
    SessionController sessionController ;
    NavController navigation;
    RequestQueue request;
    Context context;
    Button btback,btCancelar,btGuarda,btContenido;
    TextView cNocaja, cFcaja,numOS_OC,cEstado,cAsignadoa,cGuia,cClient,cDir,cComuna,cDescript,cContacto,cSeccion,cBodega;
    /**
     * Filled from the package-info reply and saved as wms_OCOS when the content button is pressed;
     * it stays null until a successful reply arrives.
     */
    String OCid_OSid;
    TextView zona,lbNoGuia;
    ImageButton HBBarCodeButton1;
    EditText slot;
    SurfaceView surfaceView;
    /**
     * Holds "packageinfo" or "updateBox", the last request queued, and is read by onResponse and
     * onErrorResponse.
     */
    String modulo;
    CamScanner camScanner;

    public cajaCreadaVacia() {
        // Required empty public constructor
    }

    /**
     * Returns a fragment with an empty argument bundle; param1 and param2 are not stored.
     */
    public static cajaCreadaVacia newInstance(String param1, String param2) {
        cajaCreadaVacia fragment = new cajaCreadaVacia();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("entradas");
        Log.i("CLASS_NAME", getClass().getName());
        context =getContext();
        sessionController= new SessionController(context);
        // The queue belongs to this fragment and carries both the package-info and update
        // requests.
        request = Volley.newRequestQueue(context);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_caja_creada_vacia, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed later by the content button and by responseUpdateBox to move to other screens.
        navigation = Navigation.findNavController(view);
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        cNocaja=view.findViewById(R.id.cNocaja);
        cFcaja=view.findViewById(R.id.cFcaja);
        numOS_OC=view.findViewById(R.id.numOS_OC);
        cEstado=view.findViewById(R.id.cEstado);
        cAsignadoa=view.findViewById(R.id.cAsignadoa);
        cGuia=view.findViewById(R.id.lbNoGuia);
        cClient=view.findViewById(R.id.cClient);
        cDir=view.findViewById(R.id.cDir);
        cComuna=view.findViewById(R.id.cComuna);
        cDescript=view.findViewById(R.id.cDescript);
        cContacto=view.findViewById(R.id.cContacto);
        cBodega=view.findViewById(R.id.cBodega);
        lbNoGuia=view.findViewById(R.id.lbNoGuia);
        surfaceView=view.findViewById(R.id.surface_view);
        slot=view.findViewById(R.id.slot);
        zona=view.findViewById(R.id.zona);
        View VIEW1=view.findViewById(R.id.VIEW1);
        HBBarCodeButton1=view.findViewById(R.id.HBBarCodeButton1);
        // Sent once the text views above are bound, because responsePackageInfo writes into them
        // when the reply arrives.
        doRequest();
        btContenido=view.findViewById(R.id.btContenido);
        btCancelar=view.findViewById(R.id.btcancelar);
        btGuarda=view.findViewById(R.id.btguarda);
        // Created after surfaceView and slot are bound, since the scanner is given both and writes
        // scanned results into slot.
        camScanner = new CamScanner(getContext(), surfaceView, slot, getActivity());
        camScanner.initialiseDetectorsAndSources();

        // When the search mode preference is "pkh", in any letter case, the content and cancel
        // buttons are hidden; INVISIBLE keeps their layout space.
        if (sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("pkh"))
        {
            btContenido.setVisibility(View.INVISIBLE);
            btCancelar.setVisibility(View.INVISIBLE);
        }

        btContenido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order id and the destination id are saved under wms_OCOS and modentrada
                // before navigating, so the next screen can read them.
                sessionController.putSharedPreferences("wms_OCOS",OCid_OSid);
                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.cajaProdsLlenar));
                navigation.navigate(R.id.cajaProdsLlenar);
            }
        });
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only reveals VIEW1; nothing in this fragment hides it again.
                VIEW1.setVisibility(View.VISIBLE);
            }
        });
        btGuarda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check and the next are exact opposites: a missing slot or zona shows the
                // alert, and both filled sends the update.
                if(TextUtils.isEmpty(slot.getText().toString())||TextUtils.isEmpty(zona.getText().toString()))
                {
                    DialogAlert(context,
                            getResources().
                                    getString(R.string.caja_creada_vacia_btguarda_show_alert_alert_title),
                            getResources().
                                    getString(R.string.caja_creada_vacia_btguarda_show_alert_alert_message));
                }

                if(!TextUtils.isEmpty(slot.getText().toString())&&!TextUtils.isEmpty(zona.getText().toString()))
                {
                    doRequestUPDATE();
                }
            }
        });
        HBBarCodeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan button only makes the camera preview visible; the scanning itself is
                // done by camScanner.
                surfaceView.setVisibility(View.VISIBLE);
            }
        });

        slot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Boolean estado=camScanner.getScaneado();
                if (estado)
                {

                }
            }
        });
    }

    /**
     * Posts the session uid, key and url plus the box id as cID; modulo is set before queueing so
     * the reply goes to responsePackageInfo. The request keeps Volley's default retry policy.
     */
    public void doRequest(){
        String url= "https://api.warehouse.example/PackageInfo.php";
        Log.i("url",url);
        modulo="packageinfo";
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params= new HashMap<>();
                params.put("uid",sessionController.getSharedPreferences("opf_uid"));
                params.put("key",sessionController.getSharedPreferences("opf_key"));
                params.put("url",sessionController.getSharedPreferences("opf_url"));
                params.put("cID",sessionController.getSharedPreferences("wms_cid_IN"));
                Log.i("params",params.keySet().toString());
                return params;

            }
        };
        request.add(stringRequest);
    }
    /**
     * Sends nothing unless validationUpdateBox passes; the update carries the typed slot and zona
     * and the fixed status "Almacenada".
     */
    public void doRequestUPDATE(){
        if(validationUpdateBox() ) {

            String url = "https://api.warehouse.example/UpdateBox.php";
            modulo="updateBox";
            Log.i("url", url);
            loadingWMS();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                    params.put("key", sessionController.getSharedPreferences("opf_key"));
                    params.put("url", sessionController.getSharedPreferences("opf_url"));
                    params.put("cajaID", sessionController.getSharedPreferences("wms_cid_IN"));
                    params.put("cSlot", slot.getText().toString());
                    params.put("cSeccion", zona.getText().toString());
                    params.put("cStatus", "Almacenada");
                    Log.i("params", params.keySet().toString());
                    return params;
                }

            };
            // Timeout 15000 ms with zero retries, so a slow reply fails once and reaches
            // onErrorResponse, which for updateBox shows the connection toast.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    15 * 1000, //tiempo en milisegundos que se tardara en realizar la petición
                    0, //reintentos = 0
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.add(stringRequest);
        }
    }

    /**
     * Blocks the update with an error dialog when the stored box id is an empty string; any other
     * value passes.
     */
    private boolean validationUpdateBox(){
        if( sessionController.getSharedPreferences("wms_cid_IN").equals("")){
            DialogAlert(context, "Error cajaId", getResources().getString(R.string.caja_creada_vacia_cajaid_required_msg));
            return false;
        }else{
            return true;
        }
    }

    /**
     * Hides the loader, then shows a fixed retry message for a failed update or the raw error text
     * for any other request.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        if (modulo.equals("updateBox")){
            Toast.makeText(context,"Error de conexión, por favor intente de nuevo ",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context,"Error: "+error.toString(),Toast.LENGTH_SHORT).show();
        }
        Log.e("error_ws",error.toString());
    }

    /**
     * A modulo other than the two known values is not parsed; the loader is still hidden after
     * dispatch.
     */
    @Override
    public void onResponse(String response) {
        Log.i("response",response);
        if (modulo.equals("updateBox")){
            responseUpdateBox(response);
        }else if (modulo.equals("packageinfo")){
            responsePackageInfo(response);
        }
        notloadingWMS();
    }

    /**
     * Reads settings.success and the data array, and fills the views from the first data element
     * only when success is "1". A missing key, or an empty data array, throws a JSONException that
     * is printed and leaves the views as they were.
     */
    private void responsePackageInfo(String response) {
        try {
            JSONObject responseJSON = new JSONObject(response);
            JSONObject settings = responseJSON.getJSONObject("settings");
            String success = settings.optString("success");
            JSONArray data = responseJSON.getJSONArray("data");
            Log.i("data-packageinfo",data.toString());
            // The loader is hidden here before the result is checked, and onResponse hides it
            // again afterwards.
            notloadingWMS();
            if(success.equals("1") ){
                OCid_OSid=data.getJSONObject(0).optString("OCid_OSid");
                cNocaja.setText(ValueValido(data.getJSONObject(0).optString("cNumber")));
                cFcaja.setText(ValueValido(data.getJSONObject(0).optString("cDate")));
                numOS_OC.setText(ValueValido(data.getJSONObject(0).optString("oc_os_Nro")));
                cEstado.setText(ValueValido(data.getJSONObject(0).optString("cStatus")));
                cAsignadoa.setText(ValueValido(data.getJSONObject(0).optString("cAssigned")));
                cBodega.setText(ValueValido(data.getJSONObject(0).optString("cBodega")));
                // The cSeccion value is shown in cContacto, and cNdeGuia on the next line is set
                // without passing through ValueValido.
                cContacto.setText(ValueValido(data.getJSONObject(0).optString("cSeccion")));
                lbNoGuia.setText(data.getJSONObject(0).optString("cNdeGuia"));
                cDescript.setText(ValueValido(data.getJSONObject(0).optString("cDetalles")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes Result from the first data element: "1" shows the success dialog and moves to the box
     * list, "0" shows the failure dialog, and any other value only hides the loader.
     */
    private void responseUpdateBox(String response) {
        Log.i("response",response);
        try {
            JSONObject responseJSON = new JSONObject(response);
            JSONArray data = responseJSON.getJSONArray("data");
            String Result=data.getJSONObject(0).optString("Result");
            notloadingWMS();
            if(Result.equals("1"))
            {
                DialogAlert(context, getResources().
                        getString(R.string.caja_creada_vacia_290671_show_alert_alert_title_84746576), getResources().
                        getString(R.string.caja_creada_vacia_290671_show_alert_alert_message_84746577));
                // The destination id is stored as a string under modentrada before navigating, as
                // the content button does for its own screen.
                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.listaCajas));
                navigation.navigate(R.id.listaCajas);
            }else if(Result.equalsIgnoreCase("0")) {
                DialogAlert(context, getResources().
                        getString(R.string.caja_creada_vacia_290671_show_alert_alert_title), getResources().
                        getString(R.string.caja_creada_vacia_290671_show_alert_alert_message));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
