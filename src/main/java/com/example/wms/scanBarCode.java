/*
 * Runs the scan-and-look-up screen for three search modes, taken from the wms_psearch session
 * value in onCreate. A code comes from a camera scan, picked up on a focus change, or from Enter
 * in the field; peticiones then queries the slot service for "slot"/"slot_mueve" or the asset
 * service for "barcodprod"/"nserie_mueve". The fragment is the Volley listener for both, and
 * onResponse uses the same mode to pick a parser that navigates on a hit or alerts on a miss. A
 * move runs this screen twice: nserie_mueve finds the asset, then reopens it as slot_mueve to pick
 * the target slot.
 */
package com.example.wms;

import android.content.ContentValues;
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
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class scanBarCode extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Holds the scanned or typed code; CamScanner also receives this field, and both request
     * builders read it when the request body is built.
     */
    EditText slotcode;
    Button btback;
    ImageButton btScannerx, btCamera;

    RequestQueue request;
    JsonObjectRequest jsonObjectRequest;
    Context context;
    SessionController sessionController;
    NavController navigation;
    CamScanner camScanner;
    /**
     * Search mode copied from wms_psearch in onCreate and never reassigned here, so later writes
     * to that preference in this fragment only affect the next screen opened.
     */
    String modulo;
    /**
     * Arguments kept in slot_mueve mode, i.e. the asset fields sent by the nserie_mueve step; the
     * slot response adds location keys to it and forwards it.
     */
    Bundle bundleMueveBodega;
    ArrayList<List<ContentValues>> listaProds;
    private SurfaceView surfaceView;

    public scanBarCode() {
        // Required empty public constructor
    }

    public static scanBarCode newInstance(String param1, String param2) {
        scanBarCode fragment = new scanBarCode();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("busqueda");
        Log.i("CLASS_NAME", this.getClass().getName());

        context = getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);
        // Read here, before onViewCreated, because the layout texts, the request choice and the
        // response parser all branch on it.
        modulo = sessionController.getSharedPreferences("wms_psearch");

        // Arguments are kept only for slot_mueve; the slot_mueve branch of responseSlotInfo writes
        // into bundleMueveBodega, so that mode depends on having been opened with arguments, as
        // the nserie_mueve step does.
        if (getArguments() != null) {
            if (modulo.equals("slot_mueve"))
                bundleMueveBodega = getArguments();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scan_bar_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        slotcode = view.findViewById(R.id.codescannedx);

        btScannerx = view.findViewById(R.id.btScannerx);
        btCamera = view.findViewById(R.id.btCamera);

        TextView LABEL1 = view.findViewById(R.id.LABEL1);

        navigation = Navigation.findNavController(view);

        surfaceView = view.findViewById(R.id.surface_view);

        ImageView imgGris = view.findViewById(R.id.imgGris);

        TextView tituloScanBarCode = view.findViewById(R.id.tituloScanBarCode);

        // The scanner is built with the preview surface and the code field; its getScaneado flag
        // is polled by the focus listener below to tell a camera scan from other focus changes.
        camScanner = new CamScanner(getContext(), surfaceView, slotcode, getActivity());
        camScanner.initialiseDetectorsAndSources();

        int recursoHint = R.string.scanbarcode_prod_codescannedx_hint;
        int recursoLabel1 = R.string.scanbarcode_prod_label1_text;
        // Both move modes show a title made of a step text, a space and a label: slot_mueve gives
        // tituloScanStep plus the slot label, nserie_mueve gives tituloScanBarcode plus the
        // product label.
        if (modulo.contains("mueve")) {
            tituloScanBarCode.setVisibility(View.VISIBLE);
            String contenidoTitulo = (modulo.equals("slot_mueve") ? getResources().getString(R.string.tituloScanStep) : getResources().getString(R.string.tituloScanBarcode))
                    .concat(" ")
                    .concat(getResources().getString((modulo.equals("slot_mueve") ? R.string.scanbarcode_label1_text : R.string.scanbarcode_prod_label1_text)));
            tituloScanBarCode.setText(contenidoTitulo);
        }
        // Slot modes get the slot hint and label; every other mode, including nserie_mueve, gets
        // the product ones.
        recursoHint = (modulo.equals("slot") ||
                modulo.equals("slot_mueve")) ? R.string.scanbarcode_codescannedx_hint : R.string.scanbarcode_prod_codescannedx_hint;
        recursoLabel1 = (modulo.equals("slot") ||
                modulo.equals("slot_mueve")) ? R.string.scanbarcode_label1_text : R.string.scanbarcode_prod_label1_text;

        slotcode.setHint(recursoHint);
        LABEL1.setText(recursoLabel1);

        setProgressBar(view.findViewById(R.id.progressBarWMS));

        btback = view.findViewById(R.id.btback);

        btScannerx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slotcode.requestFocus();
            }
        });

        btCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                surfaceView.setVisibility(View.VISIBLE);
            }
        });

        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the second move step, back returns to the asset step by restoring
                // nserie_mueve before reopening this same destination; every other mode goes back
                // to the search menu.
                if (modulo.equals("slot_mueve")) {
                    sessionController.putSharedPreferences("wms_psearch", "nserie_mueve");
                    sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.scanBarCode));
                    navigation.navigate(R.id.scanBarCode);
                } else {
                    sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.searchMenu));
                    navigation.navigate(R.id.searchMenu);
                }

            }
        });


        // Runs on both gaining and losing focus because hasFocus is not checked; a request is sent
        // only while the camera scanner reports a scan.
        slotcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Boolean estado = camScanner.getScaneado();
                if (estado) {
                    Log.i("data", slotcode.getText().toString());


                    peticiones();

                }
            }
        });

        slotcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-up of Enter with a non-empty field sends a request; returning true
                // then consumes the event, while any other key falls through to normal editing.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (!slotcode.getText().toString().equals("")) {

                            peticiones();
                            handled = true;

                        }
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Maps the mode to a request; a mode outside these four, such as prodname, sends nothing.
     */
    private void peticiones() {
        if (modulo.equals("barcodprod") || modulo.equals("nserie_mueve")) {
            doRequestNSerie();
        } else if (modulo.equals("slot") || modulo.equals("slot_mueve")) {
            doRequest();
        }
    }

    /**
     * Posts the session's uid, key and url preferences plus the raw slot code. Volley calls
     * getParams when it builds the body, so the field text is read at send time, not when this
     * method runs. The reply comes back to onResponse or onErrorResponse on this fragment.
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
                params.put("slotcode", slotcode.getText().toString());
                return params;
            }
        };
        request.add(stringRequest);
    }

    public void doRequestNSerie() {
        String url;
        url = "https://ws.warehouse.example/AssetDetail.php";
        // The serial is saved under wms_varpaso2 before the request is queued, so it is stored
        // even when the lookup fails.
        sessionController.putSharedPreferences("wms_varpaso2", slotcode.getText().toString());

        Log.i("url", url);
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("NSerie", slotcode.getText().toString());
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
        Log.i("response_listaprods", response);
        notloadingWMS();
        // Uses the same mode test as peticiones, so each reply goes to the parser that matches the
        // request that produced it.
        if (modulo.equals("barcodprod") || modulo.equals("nserie_mueve")) {
            responseAssetDetail(response);
        } else {
            responseSlotInfo(response);
        }

    }

    /**
     * Expects an object with a settings object and a data array, and reads only the first row. A
     * blank SlotID shows the not-found alert. A missing key or an empty data array throws
     * JSONException, which is only printed, so no alert appears in that case.
     */
    private void responseSlotInfo(String response) {
        try {
            JSONObject responseJSON = new JSONObject(response);

            JSONObject settings = responseJSON.getJSONObject("settings");

            JSONArray data = responseJSON.getJSONArray("data");

            Log.i("data", data.toString());

            if (!data.getJSONObject(0).optString("SlotID").isEmpty()) {
                if (modulo.equals("slot")) {
                    Bundle bundle = new Bundle();
                    // The scanned text is kept as opf_ukey, and the first row's slot, section and
                    // rack go to slotInfo in a fresh bundle together with the mode.
                    sessionController.putSharedPreferences("opf_ukey", slotcode.getText().toString());
                    bundle.putString("wms_slot_srch", data.getJSONObject(0).optString("SlotID"));
                    bundle.putString("wms_seccion_srch", data.getJSONObject(0).optString("Seccion"));
                    bundle.putString("wms_rack_srch", data.getJSONObject(0).optString("Rack"));
                    bundle.putString("MODULO", modulo);
                    sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.slotInfo));
                    navigation.navigate(R.id.slotInfo, bundle);
                } else if (modulo.equals("slot_mueve")) {
                    // Adds the warehouse and location of the scanned slot to the asset bundle from
                    // the first step, so mueve_en_bodega receives both the asset and its target
                    // slot.
                    bundleMueveBodega.putString("Bodega", data.getJSONObject(0).optString("Bodega"));
                    sessionController.putSharedPreferences("opf_ukey", slotcode.getText().toString());
                    bundleMueveBodega.putString("wms_slot_srch", data.getJSONObject(0).optString("SlotID"));
                    bundleMueveBodega.putString("wms_seccion_srch", data.getJSONObject(0).optString("Seccion"));
                    bundleMueveBodega.putString("wms_rack_srch", data.getJSONObject(0).optString("Rack"));


                    sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.mueve_en_bodega));
                    navigation.navigate(R.id.mueve_en_bodega, bundleMueveBodega);

                }


            } else {
                DialogAlert(context,
                        getResources().getString(R.string.scanbarcode_295420_show_alert_alert_title),
                        getResources().getString(R.string.scanbarcode_295420_show_alert_alert_message));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same envelope as responseSlotInfo. An asset counts as found only when AssetID is neither
     * blank nor the text "null", which optString returns for a JSON null; e.g. a row with
     * "AssetID": null shows the not-found alert.
     */
    private void responseAssetDetail(String response) {
        try {
            JSONObject responseJSON = new JSONObject(response);
            JSONObject settings = responseJSON.getJSONObject("settings");
            String success = settings.optString("success");
            Log.i("settings", settings.toString());

            JSONArray data = responseJSON.getJSONArray("data");

            Log.i("data", data.toString());

            if ((!data.getJSONObject(0).optString("AssetID").isEmpty()) && (!data.getJSONObject(0).optString("AssetID").equals("null"))) {

                Bundle bundle = new Bundle();

                // The product code is also stored as wms_pcode_srch, outside the bundle.
                sessionController.putSharedPreferences("wms_pcode_srch", data.getJSONObject(0).optString("ProductCode"));

                // Every field is copied as a string; optString turns a missing key into an empty
                // string, so each of these keys is always present in the bundle.
                bundle.putString("ProductCode", data.getJSONObject(0).optString("ProductCode"));
                bundle.putString("NSerie", data.getJSONObject(0).optString("NSerie"));
                bundle.putString("FechaIngresoBod", data.getJSONObject(0).optString("FechaIngresoBod"));
                bundle.putString("Bodega", data.getJSONObject(0).optString("Bodega"));
                bundle.putString("Seccion", data.getJSONObject(0).optString("Seccion"));
                bundle.putString("Rack", data.getJSONObject(0).optString("Rack"));
                bundle.putString("Slot", data.getJSONObject(0).optString("Slot"));
                bundle.putString("Cantidad", data.getJSONObject(0).optString("Cantidad"));
                bundle.putString("TipoLote", data.getJSONObject(0).optString("TipoLote"));
                bundle.putString("ReservFlag", data.getJSONObject(0).optString("ReservFlag"));
                bundle.putString("ProductCategory", data.getJSONObject(0).optString("ProductCategory"));

                bundle.putString("ProductName", data.getJSONObject(0).optString("ProductName"));
                bundle.putString("description", data.getJSONObject(0).optString("description"));


                    if (modulo.equals("barcodprod")) {
                        sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.pdetailBc));
                        navigation.navigate(R.id.pdetailBc, bundle);
                    } else if (modulo.equals("nserie_mueve")) {
                        // Switches the stored mode to slot_mueve and reopens this destination with
                        // the asset bundle; the new instance reads that mode in onCreate and keeps
                        // the bundle for the slot step.
                        sessionController.putSharedPreferences("wms_psearch", "slot_mueve");
                        sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.scanBarCode));

                        navigation.navigate(R.id.scanBarCode, bundle);
                    }
            } else {
                DialogAlert(context,
                        getResources().getString(R.string.scanbarcode_prod_301349_show_alert_alert_title),
                        getResources().getString(R.string.scanbarcode_prod_301349_show_alert_alert_message));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
