/*
 * Lets an inventory user identify a slot by camera scan or typed code, checks it with the slot
 * service and, if the slot exists, stores it and opens the inventarioDoList destination. Input
 * reaches doRequest either from the focus listener after a camera scan or from Enter in the field.
 * The fragment is its own Volley listener, and responseSlotInfo chooses between navigating and an
 * alert. The chosen slot is handed on through the wms_inv_Slot session value rather than
 * navigation arguments.
 */
package com.example.wms;

import android.content.Context;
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

public class scanSlotInv extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {


    EditText codescanned;

    Button btback;

    ImageButton btScanner, btCamera;
    Context context;
    RequestQueue request;
    JsonObjectRequest jsonObjectRequest;


    SessionController sessionController;

    NavController navigation;
    CamScanner camScanner;

    private SurfaceView surfaceView;

    public scanSlotInv() {
        // Required empty public constructor
    }

    public static scanSlotInv newInstance(String param1, String param2) {
        scanSlotInv fragment = new scanSlotInv();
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

        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scan_slot_inv, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        codescanned = view.findViewById(R.id.codescanned);
        Log.i("codescanned", codescanned.toString());
        btback = view.findViewById(R.id.btback);

        btScanner = view.findViewById(R.id.btscanner);
        btCamera = view.findViewById(R.id.btscannerpistol);

        navigation = Navigation.findNavController(view);

        surfaceView = view.findViewById(R.id.surface_view);
        setProgressBar(view.findViewById(R.id.progressBarWMS));

        // CamScanner is given this screen's code field and preview surface; its getScaneado flag
        // drives the focus listener below.
        camScanner = new CamScanner(context, surfaceView, codescanned, getActivity());
        camScanner.initialiseDetectorsAndSources();

        // btCamera, bound to the btscannerpistol view, only focuses the field for input that
        // arrives as text or key events; btScanner further down is the one that shows the camera
        // preview.
        btCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codescanned.requestFocus();
            }
        });

        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records listaInvent under modinventario before returning to the inventory list.
                sessionController.putSharedPreferences("modinventario", String.valueOf(R.id.listaInvent));

                navigation.navigate(R.id.listaInvent);

            }
        });


        btScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                surfaceView.setVisibility(View.VISIBLE);
            }
        });

        // Fires on any focus change. After a camera scan it sends the lookup; otherwise it clears
        // the field, so typed text lasts only until focus moves and has to be submitted with
        // Enter.
        codescanned.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                Boolean estado = camScanner.getScaneado();
                Log.i("estado", estado.toString());
                Log.i("codescanned", codescanned.getText().toString());
                if (estado) {
                    Log.i("peticion", "Do-Request");
                    doRequest();
                } else {
                    codescanned.setText("");

                }
            }
        });

        // Tapping the field also clears it, so each new entry starts empty.
        codescanned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codescanned.setText("");
            }
        });

        // Key-up of Enter with non-empty text sends the lookup and consumes the event; any other
        // key is left to normal editing.
        codescanned.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        Log.i("codescanned", codescanned.getText().toString());
                        if (!codescanned.getText().toString().equals("")) {
                            Log.i("peticionSlot", codescanned.getText().toString());

                            doRequest();

                            handled = true;
                        }
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Posts the session credentials and the trimmed code, so "A12 " and "A12" query the same slot.
     * getParams runs when Volley builds the body, so the text at that moment is what gets sent.
     */
    public void doRequest() {
        String url;
        url = "https://ws.warehouse.example/SlotInfo.php";
        Log.i("url", url);
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("slotcode", codescanned.getText().toString().trim());
                return params;
            }
        };
        request.add(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        Toast.makeText(context, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
        Log.e("error_ws", error.toString());
    }

    @Override
    public void onResponse(String response) {
        Log.i("response", response);

        notloadingWMS();

        responseSlotInfo(response);

    }

    /**
     * Reads only the first data row; a non-blank SlotID counts as found. A missing key or an empty
     * data array throws JSONException, which is only printed, leaving the screen as it was with
     * the loading state already ended.
     */
    private void responseSlotInfo(String response) {
        try {
            JSONObject responseJSON = new JSONObject(response);
            JSONObject settings = responseJSON.getJSONObject("settings");
            String success = settings.optString("success");

            JSONArray data = responseJSON.getJSONArray("data");

            Log.i("data", data.toString());

            if (!data.getJSONObject(0).optString("SlotID").isEmpty()) {
                Bundle bundle = new Bundle();
                // The trimmed code, the same text that was queried, is the hand-off to
                // inventarioDoList, which is opened without arguments.
                sessionController.putSharedPreferences("wms_inv_Slot", codescanned.getText().toString().trim());
                sessionController.putSharedPreferences("modinventario", String.valueOf(R.id.inventarioDoList));
                navigation.navigate(R.id.inventarioDoList);

            } else {
                DialogAlert(context,
                        getResources().getString(R.string.scanslotinv_293143_show_alert_alert_title),
                        getResources().getString(R.string.scanslotinv_293143_show_alert_alert_message));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
