/*
 * Shows an outbound box's details read from the server, with buttons to go back to the outbound
 * box list or on to the box's products. onCreate makes the session and a Volley queue, and
 * onViewCreated binds the views and calls doRequest. The reply comes back to this fragment's own
 * onResponse, which fills the text fields from the first data row. The box id comes from the
 * wms_cid_out preference, and the navigation target is recorded in modinfo before each move.
 */
package com.example.wms;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.backend.BaseFragment;
import com.example.backend.SessionController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CajaOutCreada extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {
    SessionController sessionController;
    TextView numOS_OC, cNocaja, cFcaja, cEstado, cAsignadoa, cGuia, cClient, cDir, cComuna, cDescript;
    Button btContenido,btback;
    Context context;
    RequestQueue request;
    NavController navigation;

    /**
     * The parameters are not stored; the box id comes from preferences.
     */
    public static CajaOutCreada newInstance(String param1, String param2) {
        CajaOutCreada fragment = new CajaOutCreada();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        insertarMenu("salidas");
        Log.i("CLASS_NAME", this.getClass().getName());
        context = getContext();

        sessionController = new SessionController(context);
        // The queue must exist before onViewCreated calls doRequest.
        request = Volley.newRequestQueue(context);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_caja_out_creada, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navigation = Navigation.findNavController(view);

        ProgressBar progressBar = view.findViewById(R.id.progressBarWMS);
        setProgressBar(progressBar);

        cNocaja = view.findViewById(R.id.cNocaja);
        cFcaja = view.findViewById(R.id.cFcaja);
        numOS_OC = view.findViewById(R.id.numOS_OC);
        cEstado = view.findViewById(R.id.cEstado);
        cAsignadoa = view.findViewById(R.id.cAsignadoa);
        cGuia = view.findViewById(R.id.cGuia);
        cClient = view.findViewById(R.id.cClient);
        cDir = view.findViewById(R.id.cDir);
        cComuna = view.findViewById(R.id.cComuna);
        cDescript = view.findViewById(R.id.cDescript);


        // Volley delivers the reply only after this method returns, so the buttons below are bound
        // before any reply is handled.
        doRequest();

        btback = view.findViewById(R.id.btback);
        btContenido = view.findViewById(R.id.btContenido);

        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the outbound status to "Nueva" and records the list as the current screen
                // before leaving.
                sessionController.putSharedPreferences("wms_st_caja_out", "Nueva");
                sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.listaCajasOut));
                navigation.navigate(R.id.listaCajasOut);

            }
        });

        btContenido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.caja_out_prods));
                // The bundle is empty, so nothing about the box travels with the navigation
                // itself.
                navigation.navigate(R.id.caja_out_prods, new Bundle());
            }
        });

    }

    public void doRequest() {

        // Same endpoint as the inbound detail screen, but keyed by wms_cid_out.
        String url = "https://api.warehouse.example/PackageInfo.php";
        Log.i("url", url);
        loadingWMS();

        // This fragment is both listener and error listener, since it sends only this one kind of
        // request.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, this, this){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Read when Volley sends the request, not when doRequest runs.
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("cID", sessionController.getSharedPreferences("wms_cid_out"));

                // only parameter names are logged, values include the session key
                Log.i("params", params.keySet().toString());

                return params;
            }
        };
        request.add(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Loading ends before the toast, so the indicator never outlasts a failed request.
        notloadingWMS();
        Toast.makeText(context, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
        Log.e("error_ws", error.toString());
    }

    @Override
    public void onResponse(String response) {
        Log.i("response", response);
        JSONObject responseJSON = null;
        try {
            responseJSON = new JSONObject(response);

            JSONObject settings = responseJSON.getJSONObject("settings");
            Log.i("settings", settings.optString("success"));

            // A missing success key becomes an empty string through optString, which fails the
            // check below.
            String success = settings.optString("success");

            JSONArray data =  responseJSON.getJSONArray("data");
            Log.i("data", data.toString());
            // Reached only when both "settings" and "data" parse. A JSONException above ends
            // loading in the catch.
            notloadingWMS();

            // Only success "1" fills the fields, all from the first data row; an empty array
            // throws JSONException and lands in the catch.
            if (success.equals("1")) {
                cNocaja.setText(ValueValido(data.getJSONObject(0).optString("cNumber")));
                cFcaja.setText(ValueValido(data.getJSONObject(0).optString("cDate")));
                numOS_OC.setText(ValueValido(data.getJSONObject(0).optString("oc_os_Nro")));
                cEstado.setText(ValueValido(data.getJSONObject(0).optString("cStatus")));
                cAsignadoa.setText(ValueValido(data.getJSONObject(0).optString("cAssigned")));
                cGuia.setText(ValueValido(data.getJSONObject(0).optString("cNdeGuia")));
                cClient.setText(ValueValido(data.getJSONObject(0).optString("cDestino")));
                cDir.setText(ValueValido(data.getJSONObject(0).optString("cDireccion")));
                cDescript.setText(ValueValido(data.getJSONObject(0).optString("cDetalles")));
                cComuna.setText(ValueValido(data.getJSONObject(0).optString("cCiudad")));


            }
        } catch (JSONException e) {

            e.printStackTrace();
            // Loading may already be off if the exception came from reading the first row after
            // notloadingWMS; the toast shows the parse error text.
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }
}
