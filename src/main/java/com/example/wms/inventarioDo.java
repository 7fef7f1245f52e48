/*
 * Records the counted quantity of one product in one inventory slot. The user types or scans a
 * serial, which is compared, ignoring case, with the expected serial stored under
 * "wms_inv_Nserie". A matching serial and the quantity are then posted to the service. The "tipo"
 * argument read in onCreate decides the flow: "Individual" fixes the quantity at 1, "Set" waits
 * for the save button after validation, and other types send as soon as the serial validates. On a
 * successful result, onResponse navigates back to the inventory list.
 */
package com.example.wms;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
 * Use the {@link inventarioDo#newInstance} factory method to
 * create an instance of this fragment.
 */
public class inventarioDo extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    TextView esProducto, Qty;
    EditText inNserie, STEPPER1;
    Context context;
    JsonObjectRequest jsonObjectRequest;
    RequestQueue request;
    CamScanner camScanner;
    SurfaceView surfaceView;
    SessionController sessionController;
    NavController navigation;
    /**
     * Lot type taken from the "tipo" argument. onViewCreated calls equalsIgnoreCase on it, so the
     * fragment expects that argument to be set.
     */
    String TipoLote;
    Button btback, btGuarda;
    ImageButton scanProd;

    public inventarioDo() {
    }

    public static inventarioDo newInstance(String param1, String param2) {
        inventarioDo fragment = new inventarioDo();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("inventarios");
        Log.i("CLASS_NAME", this.getClass().getName());
        context = getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);
        if (getArguments() != null) {
            TipoLote = getArguments().getString("tipo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inventario_do, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        esProducto = view.findViewById(R.id.esProducto);
        inNserie = view.findViewById(R.id.inNserie);
        Qty = view.findViewById(R.id.Qty);
        navigation = Navigation.findNavController(view);
        surfaceView = view.findViewById(R.id.surface_view);
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        btback = view.findViewById(R.id.btback);
        btGuarda = view.findViewById(R.id.btGuarda);
        scanProd = view.findViewById(R.id.scanProd);
        STEPPER1 = view.findViewById(R.id.STEPPER1);
        ImageButton btMas = view.findViewById(R.id.imageButton);
        ImageButton btMenos = view.findViewById(R.id.imageButton2);
        // The scanner is given the surface and the serial field. onFocusChange later asks it,
        // through getScaneado, whether to validate.
        camScanner = new CamScanner(getContext(), surfaceView, inNserie, getActivity());
        camScanner.initialiseDetectorsAndSources();

        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the list screen's ID under "modinventario", then navigates back to it.
                sessionController.putSharedPreferences("modinventario", String.valueOf(R.id.inventarioDoList));
                navigation.navigate(R.id.inventarioDoList);
            }
        });
        btGuarda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save with an empty serial only shows an alert, and a serial other than the
                // expected one gets the mismatch alert; no request is sent.
                if(inNserie.getText().toString().isEmpty()){
                    DialogAlert(context, getResources().getString(R.string.inventario_do_btguarda_show_alert_alert_title), getResources().getString(R.string.inventario_do_btguarda_show_alert_alert_message));
                } else if (!inNserie.getText().toString().equalsIgnoreCase(sessionController.getSharedPreferences("wms_inv_Nserie"))) {
                    validarSerial();
                } else {
                    doRequest();
                }
            }
        });
        scanProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the camera surface that was handed to camScanner.
                surfaceView.setVisibility(View.VISIBLE);
            }
        });
        inNserie.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // A focus change in either direction validates, but only when camScanner reports a
                // scan. The returned Boolean is unboxed here.
                Boolean estado = camScanner.getScaneado();
                if (estado) {
                    validarSerial();
                }
            }
        });

        inNserie.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                // Acts only on key release, so Enter validates once rather than on both press and
                // release. With an empty field the key is left unhandled, so the default action
                // runs.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER: {
                            if (!inNserie.getText().toString().equals("")) {
                                validarSerial();
                                handled = true;
                            }

                        }
                    }
                }
                return handled;

            }

        });

        btMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one to the typed value, e.g. "4" becomes "5"; an empty field counts as 0.
                String valor = String.valueOf((STEPPER1.getText().toString().isEmpty() ? 0 : Integer.parseInt(STEPPER1.getText().toString()))+1);
                STEPPER1.setText(valor);
            }
        });

        btMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 1, and leaves an empty field as it is. The field itself can still be
                // edited unless it is disabled.
                if(!STEPPER1.getText().toString().isEmpty() && Integer.parseInt(STEPPER1.getText().toString()) > 1){
                    String valor = String.valueOf(Integer.parseInt(STEPPER1.getText().toString())-1);
                    STEPPER1.setText(valor);
                }
            }
        });

        // The quantity starts at 1 each time the view is created, before the Individual check
        // disables the field.
        STEPPER1.setText("1");

        // For "Individual" lots the field is disabled and the +/- buttons are hidden. INVISIBLE
        // keeps their space in the layout.
        if(TipoLote.equalsIgnoreCase("Individual")){
            STEPPER1.setEnabled(Boolean.FALSE);
            btMas.setVisibility(View.INVISIBLE);
            btMenos.setVisibility(View.INVISIBLE);
        }

        // The Qty label shows the lot type text.
        Qty.setText(TipoLote);

        esProducto.setText(sessionController.getSharedPreferences("wms_inv_prod"));

    }

    /**
     * The three checks are independent, not chained with else. A mismatch disables save, greys it
     * and shows an alert. A match on a non-Set lot sends at once and enables save. A match on a
     * Set lot enables save, colors it and waits for the user. Example: expected "ABC123", typed
     * "abc123", type "Set": it matches ignoring case, save is enabled and no request is sent.
     */
    private void validarSerial() {
        if (!inNserie.getText().toString().equalsIgnoreCase(sessionController.getSharedPreferences("wms_inv_Nserie"))) {
            btGuarda.setEnabled(false);
            btGuarda.setBackgroundColor(Color.argb(255, 105, 105, 105));
            DialogAlert(context, getResources().getString(R.string.inventario_do_innserie_show_alert_alert_title), getResources().getString(R.string.inventario_do_innserie_show_alert_alert_message));

        }

        if(inNserie.getText().toString().equalsIgnoreCase(sessionController.getSharedPreferences("wms_inv_Nserie"))&&!TipoLote.equalsIgnoreCase("Set")){
            doRequest();
            btGuarda.setEnabled(true);
        }

        if(inNserie.getText().toString().equalsIgnoreCase(sessionController.getSharedPreferences("wms_inv_Nserie"))&&TipoLote.equalsIgnoreCase("Set")) {
            btGuarda.setEnabled(true);
            btGuarda.setBackgroundColor(Color.argb(255, 102, 205, 170));
        }
    }

    public void doRequest() {
        // Rejects exactly the text "0". The minus button cannot go below 1, so this catches a zero
        // typed by hand.
        if(STEPPER1.getText().toString().equals("0")){
            DialogAlert(context,"cantidad minima","el valor debe ser mayor a 0");
        }else {
            String url  = "https://wms-service.example/InventarioSlot.php";
            Log.i("url",url);
            loadingWMS();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid",sessionController.getSharedPreferences("opf_uid"));
                    params.put("key",sessionController.getSharedPreferences("opf_key"));
                    params.put("url",sessionController.getSharedPreferences("opf_url"));
                    params.put("InventarioID",sessionController.getSharedPreferences("wms_inv_ID"));
                    params.put("SlotID",sessionController.getSharedPreferences("wms_inv_Slot"));
                    params.put("ProductCode",inNserie.getText().toString());
                    params.put("CantidadInv",STEPPER1.getText().toString());
                    Log.i("params",params.keySet().toString());
                    return params;
                }
            };
            request.add(stringRequest);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        Toast.makeText(context,"Error: "+error.toString(),Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    @Override
    public void onResponse(String response) {
        // The progress indicator is ended before parsing, so it ends on every response, including
        // ones that fail to parse.
        notloadingWMS();
        try {
            //primero solicita settings y obtiene success
            JSONObject responseJSON = new JSONObject(response);
            // getJSONObject throws if "settings" is missing, and the catch below only logs it.
            // optString gives an empty string if "success" is absent.
            String success = responseJSON.getJSONObject("settings").optString("success");
            // Any success value other than "1" shows nothing to the user.
            if (success.equals("1")){
                //si success == 1
                JSONArray data = responseJSON.getJSONArray("data");
                Log.i("data",data.toString());
                // The first element of data carries Result. A "1" stores the list screen's ID
                // under "modentrada", navigates there and shows the success alert. Any other value
                // shows the second alert and stays on this screen.
                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("1")){
                    sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.inventarioDoList));
                    navigation.navigate(R.id.inventarioDoList);
                    DialogAlert(context, getResources().getString(R.string.inventario_do_302034_show_alert_alert_title), getResources().getString(R.string.inventario_do_302034_show_alert_alert_message));

                } else {
                    DialogAlert(context, getResources().getString(R.string.inventario_do_302034_show_alert_alert_title_85448702), getResources().getString(R.string.inventario_do_302034_show_alert_alert_message_85448703));
                }
            }
        } catch (JSONException e) {
            // Parse errors are only printed, with no message shown to the user.
            e.printStackTrace();
        }
    }
}
