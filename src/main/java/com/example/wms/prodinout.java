/*
 * Runs a warehouse entry screen that puts one product into a slot. It reads the product from its
 * arguments, then looks up the serial number and the slot, each typed in or read by a camera
 * scanner, with POST requests on one Volley queue. The fragment itself is the error listener for
 * every request, and replyTo routes each reply into onResponse tagged with its request kind. The
 * asset reply sets TipoLote, AssetID and Bodega and writes WMS_SlotIN_Flag into session
 * preferences. The save button reads that flag and the wms_psearch_IN mode to post the entry at
 * once or open a quantity dialog first. A successful entry navigates back to the box list chosen
 * by the same mode test as the back button.
 */
package com.example.wms;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both Volley listener types. Every request names this fragment as its error listener,
 * while successful replies reach onResponse only through the wrapper returned by replyTo.
 */
public class prodinout extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Filled from the arguments in onCreate and copied into the three header views at the end of
     * onViewCreated.
     */
    private String strProductName;
    private String strProductCODE;
    private String strProductQrest;
    private  String strspinnerType;

    TextView Prodname,prodcode,ctViene,Unidades,NSerie,Slot;
    TextView seccioname,Rack,bodename;

    Button btback,BUTTON1,btGuarda;
    /**
     * The whole argument bundle, kept so BUTTON1 can pass it on unchanged to the pdetail_in
     * destination.
     */
    Bundle parametros;
    ImageButton btScanNSerie,scanSlot;

    RequestQueue request;
    SessionController sessionController;
    NavController navigation;

    /**
     * Kind of the request being handled: "assetdetail", "slotinfo" or "slotInOut". It is set when
     * a request is queued and set again by replyTo when its reply arrives. onErrorResponse reads
     * it to choose the toast text.
     */
    private String modulo;
    /**
     * Each scanner writes what it decodes into the text view it was built with: camScanner into
     * NSerie and camScannerSlot into Slot.
     */
    CamScanner camScanner, camScannerSlot;
    Context context;
    SurfaceView surfaceView,surfaceViewSlot;
    ArrayAdapter adp;
    /**
     * AssetID, TipoLote and Bodega are written by responseAssetDetail from the first data row, and
     * are read by the save branches, the datasourceLoaded checks and the dialog.
     */
    private String AssetID,Bodega;
    /**
     * Lot type sent as tipoLote. It is set by the asset reply, defaulted to "Set" by a slot reply
     * while still empty, and replaced by the dialog's spinner choice.
     */
    private String TipoLote="";

    public prodinout() {
    }

    /**
     * Returns a fragment whose argument bundle is empty, because param1 and param2 are not read.
     * onCreate therefore finds non-null arguments with none of the three product keys.
     */
    public static prodinout newInstance(String param1, String param2) {
        prodinout fragment = new prodinout();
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
        // One queue per fragment instance. The asset, slot and slot in/out requests are all added
        // to it.
        request = Volley.newRequestQueue(context);
        // Without arguments, parametros and the three product strings stay null.
        if (getArguments() != null) {
            parametros = getArguments();
            strProductName = ValueValido(getArguments().getString("ProductName"));
            strProductCODE = ValueValido(getArguments().getString("ProductCODE"));
            strProductQrest = ValueValido(getArguments().getString("ProductQrest"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_prodinout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Prodname = view.findViewById(R.id.Prodname);
        prodcode = view.findViewById(R.id.prodcode);
        ctViene = view.findViewById(R.id.ctViene);
        Unidades = view.findViewById(R.id.Unidades);
        NSerie = view.findViewById(R.id.NSerie);
        Slot = view.findViewById(R.id.Slot);

        seccioname = view.findViewById(R.id.seccioname);
        Rack= view.findViewById(R.id.Rack);
        bodename = view.findViewById(R.id.bodename);

        // Taken from the inflated view, so it is available to the back, detail and post-save
        // navigation below.
        navigation = Navigation.findNavController(view);
        // Hands the progress bar to BaseFragment. Each request calls loadingWMS before it is
        // queued, and onResponse or onErrorResponse calls notloadingWMS when it ends.
        setProgressBar(view.findViewById(R.id.progressBarWMS));

        scanSlot = view.findViewById(R.id.scanSlot);
        btScanNSerie = view.findViewById(R.id.btScanNSerie);
        btback = view.findViewById(R.id.btback);
        BUTTON1 = view.findViewById(R.id.BUTTON1);
        btGuarda= view.findViewById(R.id.btGuarda);

        surfaceView = view.findViewById(R.id.surface_view);//nserie
        surfaceViewSlot = view.findViewById(R.id.surface_view_slot);

        //camara nserie
        camScanner = new CamScanner(getContext(), surfaceView, NSerie, getActivity());
        // Both scanners are initialised here at once. The two buttons below only decide which
        // preview surface is visible.
        camScanner.initialiseDetectorsAndSources();

        //camara slot
        camScannerSlot = new CamScanner(getContext(), surfaceViewSlot, Slot, getActivity());
        camScannerSlot.initialiseDetectorsAndSources();

        // Showing one preview hides the other, so at most one camera surface is on screen after
        // either button.
        scanSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                surfaceViewSlot.setVisibility(view.VISIBLE);
                surfaceView.setVisibility(view.INVISIBLE);
            }
        });

        btScanNSerie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                surfaceView.setVisibility(view.VISIBLE);
                surfaceViewSlot.setVisibility(view.INVISIBLE);
            }
        });

        // The mode "pkINotro" returns to cajaProdsLlenar and any other mode returns to cajaProds.
        // The destination id is stored in modentrada, as a string, before navigating;
        // responseSlotInOut makes the same choice after a successful entry.
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("pkINotro")) {
                    sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.cajaProds));
                    navigation.navigate(R.id.cajaProds);
                }else {
                    sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.cajaProdsLlenar));
                    navigation.navigate(R.id.cajaProdsLlenar);
                }

            }
        });

        // Opens the product detail with the bundle this screen received, and records that
        // destination in modentrada first.
        BUTTON1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.pdetail_in));
                navigation.navigate(R.id.pdetail_in, parametros);
            }
        });

        // The branches are separate if statements, so one tap can run more than one. The
        // empty-slot alert does not stop the later branches, and doRequestSlotInOut checks the
        // slot again before it posts. A flag written by an earlier branch is what a later branch
        // reads. For example, case3 writes "3", but case5 also needs a non-Transfer mode, so the
        // two never both run.
        btGuarda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Slot.getText().toString().isEmpty()){

                    Log.i("case", "case1");
                    DialogAlert(context, getResources().getString(R.string.prodinout_btguarda_show_alert_alert_title), getResources().getString(R.string.prodinout_btguarda_show_alert_alert_message));
                }

                // Transfer of a looked-up Individual asset whose stored warehouse (wms_bodeAsset)
                // differs from wms_wName posts at once with flag 4, without the quantity dialog.
                if (clickBtguardaCase2()) {
                    sessionController.putSharedPreferences("WMS_SlotIN_Flag","4");
                    Log.i("case", "case2");
                    doRequestSlotInOut();
                }

                // Set or Pallet lots from another warehouse get flag 3 and the quantity dialog.
                if (sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Transfer") && !TextUtils.isEmpty(AssetID) && (TipoLote.equalsIgnoreCase("Set") || TipoLote.equalsIgnoreCase("Pallet")) && !sessionController.getSharedPreferences("wms_bodeAsset").equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName"))) {
                    sessionController.putSharedPreferences("WMS_SlotIN_Flag","3");
                    Log.i("case", "case3");
                    showCustomDialog();
                }

                // With no serial, a filled slot and a Set lot, flag 2 is set and the dialog asks
                // for the set size. Case-pallet does the same for a Pallet lot with flag 5.
                if (TextUtils.isEmpty(NSerie.getText().toString()) && !TextUtils.isEmpty(Slot.getText().toString()) && TipoLote.equals("Set")) {
                    Log.i("case", "case4");
                    sessionController.putSharedPreferences("WMS_SlotIN_Flag","2");
                    showCustomDialog();
                }

                if (TextUtils.isEmpty(NSerie.getText().toString()) && !TextUtils.isEmpty(Slot.getText().toString()) && TipoLote.equals("Pallet")) {
                    Log.i("case", "case-pallet");
                    sessionController.putSharedPreferences("WMS_SlotIN_Flag","5");
                    showCustomDialog();
                }


                // Outside Transfer mode, flag 3 comes from an asset reply that found a stored
                // location. The dialog still opens so the quantity can be confirmed.
                if (clickBtguardaCase5()) {
                    Log.i("case", "case5");
                    showCustomDialog();
                }

                // Flag 1 with both fields filled posts directly, and the quantity sent is whatever
                // Unidades holds, which is "1" from the end of this method unless a reply has
                // changed it.
                if (clickBtguardaCase6()) {
                    Log.i("case", "case6");
                    doRequestSlotInOut();
                }
            }
        });

        // hasFocus is not checked, so the lookup is sent both when the field gains focus and when
        // it loses it, as long as it holds text. The scanner state is only logged.
        NSerie.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Boolean estado = camScanner.getScaneado();
                Log.i("onfocus-serie-estado", estado.toString());
                if(!NSerie.getText().toString().equals(""))
                 doRequest();
            }
        });

        // Only ACTION_UP of Enter triggers the lookup, so one key press sends one request. Only
        // that event is reported as handled, and every other key falls through to normal editing.
        NSerie.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && !NSerie.getText().toString().equals("")) {
                    doRequest();
                    handled = true;
                }
                return handled;
            }
        });


        // Same focus rule as the serial field. Clearing Slot in code does not trigger a lookup,
        // because only focus and key events are listened to.
        Slot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!Slot.getText().toString().equals(""))
                 doRequestSlot();
            }
        });

        // Enter on a non-empty slot field sends the slot lookup once, on key release.
        Slot.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && !Slot.getText().toString().equals("")) {
                    doRequestSlot();
                    handled = true;
                }
                return handled;
            }
        });

    // Each new view starts with flag 1, overwriting whatever flag an earlier screen left in
    // preferences. Unidades starts at "1" for the same default single-unit entry.
    sessionController.putSharedPreferences("WMS_SlotIN_Flag","1");
    Prodname.setText(strProductName);
    prodcode.setText(strProductCODE);
    ctViene.setText(strProductQrest);
    Unidades.setText("1");


    }

    /**
     * The empty check is repeated here so a direct call still shows the "required" alert instead
     * of posting an empty serial. The form fields are built in getParams when Volley builds the
     * body, so they use the field text at send time. Only the parameter names are logged.
     */
    public void doRequest() {

        if (NSerie.getText().toString().isEmpty()) {
            DialogAlert(context, "Nro Serie", "Campo requerido");
        } else {
            String url = "https://api.inventory.example/AssetDetail.php";
            Log.i("url",url);
            // Set before queueing so an error toast can tell this request from a slot in/out post.
            // replyTo sets it again on success, because another request may have changed it in the
            // meantime.
            modulo = "assetdetail";
            loadingWMS();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, replyTo("assetdetail"), this) {
                protected Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<>();
                    params.put("uid",sessionController.getSharedPreferences("opf_uid") );
                    params.put("key",sessionController.getSharedPreferences("opf_key") );
                    params.put("url",sessionController.getSharedPreferences("opf_url") );
                    params.put("NSerie", NSerie.getText().toString());
                    Log.i("params", params.keySet().toString());
                    return params;
                }
            };
            request.add(stringRequest);
        }
    }

    /**
     * No empty check here; both listeners that call it test the slot text first. Session uid, key
     * and url go with every request, as in doRequest.
     */
    public void doRequestSlot() {
        String url = "https://api.inventory.example/SlotInfo.php";
        Log.i("url",url);
        modulo = "slotinfo";
        loadingWMS();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, replyTo("slotinfo"), this) {
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("uid",sessionController.getSharedPreferences("opf_uid") );
                params.put("key",sessionController.getSharedPreferences("opf_key") );
                params.put("url",sessionController.getSharedPreferences("opf_url") );
                params.put("slotcode", Slot.getText().toString());
                Log.i("params", params.keySet().toString());
                return params;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Posts the entry only when validarSlotInOut accepts the fields. The form carries the slot and
     * product code, fixed type "Entrada", box id wms_cid_IN, order id wms_OCOS, quantity, serial,
     * the current flag and TipoLote.
     */
    public void doRequestSlotInOut() {
        if (validarSlotInOut()) {
            String url = "https://api.inventory.example/SlotINOUT.php";
            Log.i("url", url);
            modulo = "slotInOut";
            loadingWMS();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, replyTo("slotInOut"), this) {
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                    params.put("key", sessionController.getSharedPreferences("opf_key"));
                    params.put("url", sessionController.getSharedPreferences("opf_url"));
                    params.put("slotID", Slot.getText().toString());
                    params.put("productCode", prodcode.getText().toString());
                    params.put("tipo", "Entrada");
                    params.put("cajaID", sessionController.getSharedPreferences("wms_cid_IN"));
                    params.put("os_on_ID", ValueValido(sessionController.getSharedPreferences("wms_OCOS")));
                    params.put("qty", Unidades.getText().toString());
                    params.put("NSerie", NSerie.getText().toString());
                    params.put("Flag", sessionController.getSharedPreferences("WMS_SlotIN_Flag"));
                    params.put("tipoLote", TipoLote);
                    Log.i("params", params.keySet().toString());

                    return params;
                }
            };
            // 15 second timeout with zero retries, so a slow reply ends in onErrorResponse's
            // connection toast instead of the same entry being sent a second time.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    15000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.add(stringRequest);
        }
    }

    /**
     * An empty slot is reported before an empty quantity, and either one returns false so nothing
     * is posted.
     */
    private boolean validarSlotInOut() {

        if (Unidades.getText().equals("0")) {
            DialogAlert(context, "Cantidad invalida", getResources().getString(R.string.prodinout_qty_required_msg));
        } else{
            if (Slot.getText().toString().isEmpty()) {
                DialogAlert(context, "Slot", getResources().getString(R.string.prodinout_slotid_required_msg));
                return false;
            } else if (Unidades.getText().toString().isEmpty()) {
                DialogAlert(context, "Unidades", getResources().getString(R.string.prodinout_qty_required_msg));
                return false;
            }
        }
        return true;
    }

    /**
     * True in Transfer mode for a looked-up asset that is neither a Set nor a Pallet lot (those
     * go through the quantity dialog) when wms_bodeAsset differs from wms_wName. The serial and
     * slot are not checked here.
     */
    private boolean clickBtguardaCase2() {
        boolean isSatisfy = true;
        isSatisfy = isSatisfy &&
                sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Transfer");

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                !TextUtils.isEmpty(AssetID);

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                !sessionController.getSharedPreferences("wms_bodeAsset").equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName"));

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                !(TipoLote.equalsIgnoreCase("Set") || TipoLote.equalsIgnoreCase("Pallet"));

        if (!isSatisfy) {
            return false;
        }

        return isSatisfy;
    }

    /**
     * True only when serial and slot are both filled, the flag is "3" and the mode is not
     * Transfer. It checks the conditions in that order and returns false at the first one that
     * fails. A true result opens the quantity dialog.
     */
    private boolean clickBtguardaCase5() {
        boolean isSatisfy = true;
        isSatisfy = isSatisfy &&
                !TextUtils.isEmpty(NSerie.getText().toString());

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                !TextUtils.isEmpty(Slot.getText().toString());

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                sessionController.getSharedPreferences("WMS_SlotIN_Flag").equalsIgnoreCase("3");

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                !sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Transfer");

        if (!isSatisfy) {
            return false;
        }

        return isSatisfy;
    }

    /**
     * Same test order as case5, but it needs flag "1". A true result posts directly, without the
     * dialog.
     */
    private boolean clickBtguardaCase6() {
        boolean isSatisfy = true;
        isSatisfy = isSatisfy &&
                !TextUtils.isEmpty(NSerie.getText().toString());

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                !TextUtils.isEmpty(Slot.getText().toString());

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                sessionController.getSharedPreferences("WMS_SlotIN_Flag").equalsIgnoreCase("1");

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                !sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Transfer");

        if (!isSatisfy) {
            return false;
        }

        return isSatisfy;
    }

    /**
     * Transfer of a looked-up Set whose Bodega differs from wms_wName. optString gives the text
     * "null" for a JSON null, so that text counts as no asset, the same as an empty id. When true,
     * responseAssetDetail shows an alert and clears the serial.
     */
    private boolean datasourceLoaded301716Case7() {
        boolean isSatisfy = true;
        isSatisfy = isSatisfy &&
                !TextUtils.isEmpty(AssetID) && !AssetID.equals("null");



        if (!isSatisfy) {
            return false;
        }


        isSatisfy = isSatisfy &&
                sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Transfer");

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                TipoLote.equalsIgnoreCase("Set");

        if (!isSatisfy) {
            return false;
        }


        isSatisfy = isSatisfy &&
                !Bodega.equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName"));

        if (!isSatisfy) {
            return false;
        }

        return isSatisfy;
    }

    /**
     * Transfer of a looked-up Individual asset from another warehouse. Example: Bodega "B1" and
     * wms_wName "B2" make this true. The reply then stores "B1" as wms_bodeAsset and clears the
     * location. Later, on save, clickBtguardaCase2 sees B1 ≠ B2 and posts with flag 4.
     */
    private boolean datasourceLoaded301716Case4() {
        boolean isSatisfy = true;
        isSatisfy = isSatisfy &&
                !TextUtils.isEmpty(AssetID) && !AssetID.equals("null");


        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Transfer");

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                TipoLote.equalsIgnoreCase("Individual");

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                !Bodega.equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName"));

        if (!isSatisfy) {
            return false;
        }

        return isSatisfy;
    }

    /**
     * Transfer of an Individual asset that is already in the current warehouse. Its stored
     * location is shown and locked, with flag 3.
     */
    private boolean datasourceLoaded301716Case5() {
        boolean isSatisfy = true;
        isSatisfy = isSatisfy &&
                !TextUtils.isEmpty(AssetID) && !AssetID.equals("null");

        if (!isSatisfy) {
            return false;
        }


        isSatisfy = isSatisfy &&
                sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Transfer");

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                TipoLote.equalsIgnoreCase("Individual");

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                Bodega.equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName"));

        if (!isSatisfy) {
            return false;
        }

        return isSatisfy;
    }

    /**
     * Transfer of a Set that is already in the current warehouse. It is handled like case5: the
     * location is shown and locked, with flag 3.
     */
    private boolean datasourceLoaded301716Case6() {
        boolean isSatisfy = true;
        isSatisfy = isSatisfy &&
                !TextUtils.isEmpty(AssetID) && !AssetID.equals("null");


        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Transfer");

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                TipoLote.equalsIgnoreCase("Set");

        if (!isSatisfy) {
            return false;
        }

        isSatisfy = isSatisfy &&
                 Bodega.equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName"));

        if (!isSatisfy) {
            return false;
        }

        return isSatisfy;
    }

    /**
     * modulo here names the most recently queued request, since replyTo only updates it on
     * success. A slot in/out failure gets a fixed retry message; any other failure shows the error
     * text.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        if (modulo.equals("slotInOut")) {
            Toast.makeText(context, "Error de conexión, por favor intente de nuevo ", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
        }
        Log.e("error_ws", error.toString());
    }

    /** The reply's listener: the reply is read as the kind of its own request. */
    private Response.Listener<String> replyTo(String kind) {
        return response -> {
            modulo = kind;
            onResponse(response);
        };
    }

    /**
     * Stops the progress bar after the handler returns. The handlers catch their own
     * JSONException, so a reply that cannot be parsed also reaches notloadingWMS.
     */
    @Override
    public void onResponse(String response) {
        // modulo holds the kind of the request this reply answers (see replyTo). Any value other
        // than the two lookups is handled as a slot in/out reply.
        if (modulo.equals("assetdetail")) {
            responseAssetDetail(response);
        }else if(modulo.equals("slotinfo")){
            responseSlotInfo(response);
        } else {
            responseSlotInOut(response);
        }
        notloadingWMS();
    }

    /**
     * Acts only when settings.success is "1"; other values are ignored without a message. Only the
     * first data row is read, and a missing or empty data array throws JSONException before any
     * field changes, which is then logged.
     */
    private void responseAssetDetail(String response) {
        JSONObject response_data;
        String ProductCode;

        try {
            response_data = new JSONObject(response);
            JSONObject settings = response_data.getJSONObject("settings");
            String success = settings.optString("success");
            Log.i("settings", settings.toString());
            if (success.equals("1")) {
                JSONArray data = response_data.getJSONArray("data");
                ProductCode = data.getJSONObject(0).optString("ProductCode");
                TipoLote = data.getJSONObject(0).optString("TipoLote");
                AssetID = data.getJSONObject(0).optString("AssetID");
                Bodega = data.getJSONObject(0).optString("Bodega");
                Log.i("data", data.toString());
                // A source warehouse stored for an earlier asset does not hold for this one; the
                // Case4 branch below stores it again where it applies.
                sessionController.deleteSharedPreferences("wms_bodeAsset");

                // The first three branches split on whether an asset was found and whether the
                // mode is Transfer, so only one of them runs. Outside Transfer, a found asset
                // fills the location from the reply, locks the slot field in green, hides the slot
                // scanner and sets flag 3.
                if (!TextUtils.isEmpty(AssetID) && !AssetID.equals("null") && !sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Transfer")) {
                    Log.i("if", "primer-if");
                    sessionController.putSharedPreferences("WMS_SlotIN_Flag","3");
                    bodename.setText(Bodega);
                    seccioname.setText(data.getJSONObject(0).optString("Seccion"));
                    Rack.setText(data.getJSONObject(0).optString("Rack"));
                    Slot.setText(data.getJSONObject(0).optString("Slot"));

                    Slot.setEnabled(false);
                    Slot.setTextColor(Color.argb(255, 0, 128, 0));
                    scanSlot.setVisibility(View.INVISIBLE);
                    Unidades.setText(getResources().getString(R.string.prodinout_301716_change_object_properties_unidades_value));
                }

                // Outside Transfer with no asset, the serial is new. The location is cleared for
                // the user to choose, the lot defaults to Individual and the flag goes back to 1.
                if ((TextUtils.isEmpty(AssetID) || AssetID.equals("null")) && !sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Transfer")) {
                    Log.i("if", "segundo-if");
                    sessionController.putSharedPreferences("WMS_SlotIN_Flag","1");
                    bodename.setText("");
                    seccioname.setText("");
                    Rack.setText("");
                    Slot.setText("");

                    Slot.setEnabled(true);
                    Slot.setTextColor(Color.argb(255, 105, 105, 105));
                    scanSlot.setVisibility(View.VISIBLE);
                    TipoLote = "Individual";
                    Unidades.setText(getResources().getString(R.string.prodinout_301716_change_object_properties_unidades_value_85173656));
                }

                // Transfer needs an existing asset, so an unknown serial shows an alert and clears
                // the serial along with the location.
                if ((TextUtils.isEmpty(AssetID) || AssetID.equals("null")) && sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Transfer")) {
                    DialogAlert(context, getResources().getString(R.string.prodinout_301716_show_alert_alert_title), getResources().getString(R.string.prodinout_301716_show_alert_alert_message));
                    Log.i("if", "tercer-if");
                    bodename.setText("");
                    seccioname.setText("");
                    Rack.setText("");
                    Slot.setText("");

                    Slot.setEnabled(true);
                    Slot.setTextColor(Color.argb(255, 105, 105, 105));
                    scanSlot.setVisibility(View.VISIBLE);
                    Unidades.setText(getResources().getString(R.string.prodinout_301716_change_object_properties_unidades_value_85173672));
                    NSerie.setText("");
                }

                // The case4 to case7 checks all need Transfer mode and a found asset, and split on
                // lot type and warehouse. A Pallet lot matches none of them, so the fields keep
                // their earlier content.
                if (datasourceLoaded301716Case4()) {
                    Log.i("if", "cuarto-if");
                    sessionController.putSharedPreferences("wms_bodeAsset",Bodega);
                    bodename.setText("");
                    seccioname.setText("");
                    Rack.setText("");
                    Slot.setText("");

                    Slot.setEnabled(true);
                    Slot.setTextColor(Color.argb(255, 105, 105, 105));
                    scanSlot.setVisibility(View.VISIBLE);
                    Unidades.setText(getResources().getString(R.string.prodinout_301716_change_object_properties_unidades_value_85173683));
                }

                if (datasourceLoaded301716Case5()) {
                    sessionController.putSharedPreferences("WMS_SlotIN_Flag","3");
                    Log.i("if", "quinto-if");
                    bodename.setText(Bodega);
                    seccioname.setText(data.getJSONObject(0).optString("Seccion"));
                    Rack.setText(data.getJSONObject(0).optString("Rack"));
                    Slot.setText(data.getJSONObject(0).optString("Slot"));

                    Slot.setEnabled(false);
                    Slot.setTextColor(Color.argb(255, 0, 128, 0));
                    scanSlot.setVisibility(View.INVISIBLE);
                    Unidades.setText(getResources().getString(R.string.prodinout_301716_change_object_properties_unidades_value));
                }

                if (datasourceLoaded301716Case6()) {
                    Log.i("if", "seis-if");
                    sessionController.putSharedPreferences("WMS_SlotIN_Flag","3");
                    bodename.setText(Bodega);
                    seccioname.setText(data.getJSONObject(0).optString("Seccion"));
                    Rack.setText(data.getJSONObject(0).optString("Rack"));
                    Slot.setText(data.getJSONObject(0).optString("Slot"));

                    Slot.setEnabled(false);
                    Slot.setTextColor(Color.argb(255, 0, 128, 0));
                    scanSlot.setVisibility(View.INVISIBLE);
                    Unidades.setText(getResources().getString(R.string.prodinout_301716_change_object_properties_unidades_value));
                }

                if (datasourceLoaded301716Case7()) {
                    Log.i("if", "siete-if");
                    DialogAlert(context, "", getResources().getString(R.string.prodinout_301716_show_alert_alert_message_85173704));
                    NSerie.setText("");
                }

            }
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when settings.success is "1". An empty SlotID means the code matched no slot, so
     * the field is cleared and an alert is shown.
     */
    private void responseSlotInfo(String response) {
        JSONObject response_data;

        try {
            response_data = new JSONObject(response);
            JSONObject settings = response_data.getJSONObject("settings");
            String success = settings.optString("success");
            if (success.equals("1")) {
                JSONArray data = response_data.getJSONArray("data");
                Log.i("data", data.toString());

               if(data.getJSONObject(0).optString("SlotID").isEmpty()) {
                   Slot.setText("");
                   DialogAlert(context, getResources().getString(R.string.prodinout_301697_show_alert_alert_title), getResources().getString(R.string.prodinout_301697_show_alert_alert_message));
                }

                // A slot in the current warehouse (wms_wName) fills rack, warehouse and section.
                // The slot text itself is kept as typed. TipoLote becomes "Set" only when no asset
                // reply has set it yet.
                if (!TextUtils.isEmpty(data.getJSONObject(0).optString("SlotID"))&& (data.getJSONObject(0).optString("Bodega").equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName")))) {

                    if (TipoLote.isEmpty()) {
                        TipoLote = "Set";
                    }
                    Rack.setText(data.getJSONObject(0).optString("Rack"));
                    bodename.setText(data.getJSONObject(0).optString("Bodega"));
                    seccioname.setText(data.getJSONObject(0).optString("Seccion"));
                }

                // A slot that belongs to another warehouse is rejected: the field is cleared and a
                // different alert is shown.
                if (!TextUtils.isEmpty(data.getJSONObject(0).optString("SlotID")) && !(data.getJSONObject(0).optString("Bodega").equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName")))) {

                    Slot.setText("");
                    DialogAlert(context, getResources().getString(R.string.prodinout_301697_show_alert_alert_title), getResources().getString(R.string.prodinout_301697_show_alert_alert_message_85448425));
                }
            }
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads Result from the first data row. "1" returns to the box list chosen by the pkINotro
     * test. "0", "4" and "5" show fixed messages, while "2" and "3" show the Result value itself
     * as the message. Any other value does nothing.
     */
    private void responseSlotInOut(String response) {
        JSONObject response_data;

        try {
            response_data = new JSONObject(response);
            JSONObject settings = response_data.getJSONObject("settings");
            String success = settings.optString("success");
            Log.i("settings", settings.toString());
            if (success.equals("1")) {
                JSONArray data = response_data.getJSONArray("data");
                Log.i("data", data.toString());

                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("1") && !sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("pkINotro")) {
                    sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.cajaProds));
                    navigation.navigate(R.id.cajaProds);
                }

                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("1") && sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("pkINotro")) {
                    sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.cajaProdsLlenar ));
                    navigation.navigate(R.id.cajaProdsLlenar );
                }

                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("0")) {
                    DialogAlert(context, getResources().getString(R.string.prodinout_301698_show_alert_alert_title), getResources().getString(R.string.prodinout_301698_show_alert_alert_message));
                }

                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("2")) {
                    DialogAlert(context, getResources().getString(R.string.prodinout_301698_show_alert_alert_title_85448584), data.getJSONObject(0).optString("Result"));
                }

                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("3")) {
                    DialogAlert(context, getResources().getString(R.string.prodinout_301698_show_alert_alert_title_85448592), data.getJSONObject(0).optString("Result"));
                }

                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("4")) {
                    DialogAlert(context, getResources().getString(R.string.prodinout_301698_show_alert_alert_title), getResources().getString(R.string.prodinout_301698_show_alert_alert_message_85448601));
                }

                if (data.getJSONObject(0).optString("Result").equalsIgnoreCase("5")) {
                    DialogAlert(context, getResources().getString(R.string.prodinout_301698_show_alert_alert_title), getResources().getString(R.string.prodinout_301698_show_alert_alert_message_85448609));
                }

            }
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call, sized to the full screen width. The spinner lists the
     * three lot types, and the stepper is the quantity that Accept copies into Unidades.
     */
    void showCustomDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.fragment_prodinout_model_view);
        ViewGroup.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        //data de spinerView
        TextView CantSet;
        CantSet = dialog.findViewById(R.id.CantSET);
        Spinner spinnerType = dialog.findViewById(R.id.spinnerType);
        EditText Stepper = dialog.findViewById(R.id.STEPPER1);
        Button btModAccept = dialog.findViewById(R.id.btModAccept);
        Button btModCANCEL = dialog.findViewById(R.id.btModCANCEL);
        ImageButton imageButton=dialog.findViewById(R.id.imageButton);
        ImageButton imageButton2=dialog.findViewById(R.id.imageButton2);
        ArrayList<String> elementos = new ArrayList<>();
        elementos.add("Individual");
        elementos.add("Set");
        elementos.add("Pallet");

        // indexOf gives -1 when TipoLote is none of the three listed types, for example while it
        // is still empty.
        int posTipoLote = elementos.indexOf(TipoLote);
        Log.i("TipoLote", TipoLote);
        Log.i("posTipoLote", String.valueOf(posTipoLote));

        adp = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, elementos);
        spinnerType.setAdapter(adp);

        // For a looked-up asset whose lot is Set or Pallet, the spinner is locked so the lot type
        // cannot change.
        if (!TipoLote.equals("Individual") && !TextUtils.isEmpty(AssetID) && !AssetID.equals("null") ) {
            spinnerType.setEnabled(false);
        }

        // Each choice updates TipoLote, so the later post sends the chosen type. The flag rules
        // below run in order, and a later write wins. Example: no serial, a filled slot and
        // "Pallet" set flag 5, and the Set/Individual rule below does not match.
        spinnerType.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                          String strspinnerType = (String) spinnerType.getAdapter().getItem(position);
                          // Choosing Individual forces the quantity to 1 and disables the stepper
                          // and both buttons.
                          if (strspinnerType.toLowerCase().equals("individual")) {
                            Stepper.setText("1");
                            Stepper.setEnabled(false);
                            imageButton.setEnabled(false);
                            imageButton2.setEnabled(false);
                          } else {
                            Stepper.setEnabled(true);
                            imageButton.setEnabled(true);
                            imageButton2.setEnabled(true);
                          }
                          TipoLote = strspinnerType;

                          if (TextUtils.isEmpty(NSerie.getText().toString()) && !TextUtils.isEmpty(Slot.getText().toString()) && (strspinnerType.toLowerCase().equals("pallet"))) {
                              sessionController.putSharedPreferences("WMS_SlotIN_Flag","5");
                          }

                        // Transfer of a Set or Pallet asset from another warehouse gets flag 3,
                        // the same test as case3 in the save button.
                        if ((sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Transfer")) && (!TextUtils.isEmpty(AssetID)) && ((strspinnerType.toLowerCase().equalsIgnoreCase("Set")) || (strspinnerType.toLowerCase().equalsIgnoreCase("Pallet"))) && !sessionController.getSharedPreferences("wms_bodeAsset").equalsIgnoreCase(sessionController.getSharedPreferences("wms_wName"))) {
                            sessionController.putSharedPreferences("WMS_SlotIN_Flag","3");
                        }

                          if (TextUtils.isEmpty(NSerie.getText().toString()) && !TextUtils.isEmpty(Slot.getText().toString()) && (strspinnerType.toLowerCase().equals("set"))) {
                              sessionController.putSharedPreferences("WMS_SlotIN_Flag","2");
                          }else if (TextUtils.isEmpty(NSerie.getText().toString()) && !TextUtils.isEmpty(Slot.getText().toString()) && (strspinnerType.toLowerCase().equals("individual"))) {
                              sessionController.putSharedPreferences("WMS_SlotIN_Flag","1");
                          }

                      }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        // Any stepper text except "0" posts and closes the dialog, copying the text into Unidades
        // first. Example: stepper "4" with flag 2 sends qty "4" and Flag "2". A "0" leaves the
        // dialog open with nothing sent. An empty stepper also posts, and validarSlotInOut then
        // stops it with the quantity alert.
        btModAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.i("flag-slotin",sessionController.getSharedPreferences("WMS_SlotIN_Flag"));

                if (!(Stepper.getText().toString().equals("0")) && !sessionController.getSharedPreferences("WMS_SlotIN_Flag").equalsIgnoreCase("3")) {
                    Unidades.setText(Stepper.getText().toString());
                    Log.i("flag-slotin-primer if", "true");
                    doRequestSlotInOut();
                    dialog.dismiss();

                } else if (Stepper.getText().toString().equalsIgnoreCase("1") && !sessionController.getSharedPreferences("WMS_SlotIN_Flag").equalsIgnoreCase("3")) {
                    sessionController.putSharedPreferences("WMS_SlotIN_Flag","1");
                    Log.i("flag-slotin-segund if", "true");
                    Unidades.setText(getResources().getString(R.string.prodinout_btmodaccept_change_object_properties_unidades_value));
                    doRequestSlotInOut();
                    dialog.dismiss();

                }else if (!(Stepper.getText().toString().equals("0")) && sessionController.getSharedPreferences("WMS_SlotIN_Flag").equalsIgnoreCase("3")) {
                    Log.i("flag-slotin-tercero if", "true");
                      Unidades.setText(Stepper.getText().toString());
                      doRequestSlotInOut();
                      dialog.dismiss();

                }

            }
        });

        // Closes without posting and resets the stepper to 1. TipoLote and the flag keep whatever
        // the spinner last set.
        btModCANCEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CantSet.setText("1");
                Stepper.setText("1");
                Stepper.setEnabled(false);
                dialog.dismiss();
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stepper text is parsed as an int; an empty field counts as 0.
                Stepper.setText(String.valueOf((Stepper.getText().toString().isEmpty() ? 0 : Integer.parseInt(Stepper.getText().toString()))+1));
            }
        });

        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The minus button stops at 1, and leaves an empty field as it is.
            if (!Stepper.getText().toString().isEmpty() && Integer.parseInt(Stepper.getText().toString()) > 1) {
                Stepper.setText(String.valueOf(Integer.parseInt(Stepper.getText().toString())-1));
            }
            }
        });

        // Preselects the current lot type before the dialog is shown.
        spinnerType.setSelection(posTipoLote);
        dialog.show();
    }

}
