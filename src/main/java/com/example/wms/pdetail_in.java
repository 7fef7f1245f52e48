/*
 * Shows the detail and storage slots of one incoming product. The view start posts the
 * "wms_pcode_IN" product code to the detail service and fills four header views from the first
 * record. Then it posts the same code to the slot service, with no box ID. The modulo field, set
 * before each request, routes the shared onResponse to the matching parser. Values are stored as
 * the service sends them, cells have no reserved marker, and the button carries the received
 * arguments to another destination.
 */
package com.example.wms;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.backend.BaseFragment;
import com.example.backend.SessionController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as both Volley listeners, so the two requests share one success callback and
 * one error callback.
 */
public class pdetail_in extends BaseFragment implements Response.Listener<String>,Response.ErrorListener {
    /**
     * Arguments received at creation; null when none were given, and passed on unchanged when the
     * button navigates.
     */
    Bundle parametros;
    Context context;
    SessionController sessionController;
    RequestQueue request;
    NavController navigation;
    TextView proname,procod,procat,pqtstk;
    Button button1;
    RecyclerView recyclerView;
    AdapterListView adapterList;
    /**
     * Rows are one-element lists around a ContentValues; the adapter reads element 0 of each.
     */
    ArrayList<List<ContentValues>>listaProducts;

    /**
     * The two String parameters go unused; an empty Bundle is attached, so parametros ends up as
     * that empty Bundle.
     */
    public static pdetail_in newInstance(String param1, String param2) {
        pdetail_in fragment = new pdetail_in();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything the first request needs is set up here, because onViewCreated sends that
        // request as soon as the view exists.
        super.onCreate(savedInstanceState);
        insertarMenu("entradas");
        Log.i("CLASS_NAME",this.getClass().getName());
        context = getContext();
        sessionController=new SessionController(context);
        // A queue belonging to this fragment; both service methods queue onto it.
        request= Volley.newRequestQueue(context);
        if (getArguments() != null) {
            parametros = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdetail_in, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.TABLEVIEW1);
        // Found from the view, so it is available only after the view is created; the click
        // handler below uses it.
        navigation=Navigation.findNavController(view);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Adapter changes will not resize the RecyclerView itself, so updates skip relaying out
        // its container.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        // Registered ahead of serviceProductDetail, which calls loadingWMS first.
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        proname = view.findViewById(R.id.proname);
        procod =   view.findViewById(R.id.procod);
        procat =   view.findViewById(R.id.procat);
        pqtstk =   view.findViewById(R.id.pqtstk);
        // Begins the load sequence; responseProductdetail sends the slot request once the detail
        // reply has been handled.
        serviceProductDetail();
        button1 = view.findViewById(R.id.BUTTON1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the destination's resource id as a string under "modinfo", then navigates
                // there with the same Bundle this fragment received.
                sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.prodinout));
                navigation.navigate(R.id.prodinout, parametros);
            }
        });
    }

    /**
     * Set by each service method just before queuing and read by onResponse; it matches the reply
     * because the slot request is sent only after the detail reply.
     */
    String modulo;
    /**
     * Sends the incoming product code ("wms_pcode_IN") with the stored uid, key and url.
     */
    private void serviceProductDetail(){
        String urlWS = "https://backend.example/ProductDetail.php";
        loadingWMS();
        modulo = "productdetail";
        // Both listener arguments are this fragment.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlWS, this, this)
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("uid",sessionController.getSharedPreferences("opf_uid"));
                parametros.put("key",sessionController.getSharedPreferences("opf_key"));
                parametros.put("url",sessionController.getSharedPreferences("opf_url"));
                parametros.put("ProductCode",sessionController.getSharedPreferences("wms_pcode_IN"));
                Log.i("params",parametros.keySet().toString());
                return parametros;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Same parameters as serviceProductDetail; no box ID is sent. Only responseProductdetail calls
     * it.
     */
    private void serviceProductSlot(){
        String urlWS = "https://backend.example/ProductSlots.php";
        loadingWMS();
        modulo = "productslot";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlWS, this, this)
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("uid",sessionController.getSharedPreferences("opf_uid"));
                parametros.put("key",sessionController.getSharedPreferences("opf_key"));
                parametros.put("url",sessionController.getSharedPreferences("opf_url"));
                parametros.put("ProductCode",sessionController.getSharedPreferences("wms_pcode_IN"));
                Log.i("params",parametros.keySet().toString());
                return parametros;
            }
        };
        request.add(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        Toast.makeText(context, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    @Override
    public void onResponse(String response) {
        if (modulo.equals("productslot"))
            responseproductslot(response);
        else {
            responseProductdetail(response);
        }
    }

    /**
     * Builds a fresh list and a new adapter on every reply. A reply whose success is not "1" still
     * replaces the adapter, now with an empty list.
     */
    private void responseproductslot(String response){
        JSONObject settingsJSON;
        JSONObject responseJSON;
        try {
            responseJSON = new JSONObject(response);
            settingsJSON = responseJSON.getJSONObject("settings");
            // Missing "success" reads as an empty string, which is treated as failure.
            String success = settingsJSON.optString("success");
            Log.i("settings",settingsJSON.toString());
            listaProducts = new ArrayList<>();
            if (success.equals("1")) {
                // "data" is needed only when success is "1".
                JSONArray jsonArray = responseJSON.getJSONArray("data");
                Integer largo = jsonArray.length();
                for (Integer i = 0; i < largo; i++) {
                    ContentValues contentValues = new ContentValues();
                    Log.i("data",jsonArray.toString());
                    // optString stores an empty string for any missing key, so the toString calls
                    // in onBindViewHolder get a value for every key stored here.
                    contentValues.put("NSerie",jsonArray.getJSONObject(i).optString("NSerie"));
                    contentValues.put("cantidad",jsonArray.getJSONObject(i).optString("cantidad"));
                    contentValues.put("FechaIngresoBod",jsonArray.getJSONObject(i).optString("FechaIngresoBod"));
                    contentValues.put("bodega",jsonArray.getJSONObject(i).optString("bodega"));
                    contentValues.put("seccion",jsonArray.getJSONObject(i).optString("seccion"));
                    contentValues.put("rack",jsonArray.getJSONObject(i).optString("rack"));
                    contentValues.put("slot",jsonArray.getJSONObject(i).optString("slot"));
                    contentValues.put("ReservFlag",jsonArray.getJSONObject(i).optString("ReservFlag"));
                    // Wrapped as a fixed-size one-element list to match the adapter's row shape.
                    listaProducts.add(Arrays.asList(contentValues));
                }
            }
            // A new adapter each time; a listener set on the previous one is not carried over.
            adapterList = new pdetail_in.AdapterListView(listaProducts);
            recyclerView.setAdapter(adapterList);
            recyclerView.setVisibility(View.VISIBLE);
            notloadingWMS();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from element 0 of "data", then ends loading and requests the slot list even
     * when success is not "1". An empty "data" on success throws at getJSONObject(0), and the slot
     * request is not sent.
     */
    private void responseProductdetail(String response){
        JSONObject settingsJSON;
        JSONObject responseJSON;
        try {
            responseJSON = new JSONObject(response);
            settingsJSON = responseJSON.getJSONObject("settings");
            String success = settingsJSON.optString("success");
            Log.i("settings",settingsJSON.toString());
            if (success.equals("1")) {
                JSONArray jsonArray = responseJSON.getJSONArray("data");
                Log.i("data",jsonArray.toString());
                // Records after the first are ignored.
                proname.setText(jsonArray.getJSONObject(0).optString("productname"));
                procod.setText(jsonArray.getJSONObject(0).optString("productcode"));
                procat.setText(jsonArray.getJSONObject(0).optString("productcategory"));
                pqtstk.setText(jsonArray.getJSONObject(0).optString("qtyinstock"));
            }
            notloadingWMS();
            // the slot list is requested once the detail has arrived
            serviceProductSlot();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the slot rows; every cell routes clicks through the adapter to an optional
     * outside listener.
     */
    public class AdapterListView extends RecyclerView.Adapter<pdetail_in.AdapterListView.ListViewHolder> implements View.OnClickListener {

        private View.OnClickListener listener;
        /**
         * The very list passed in, shared with the fragment's listaProducts.
         */
        ArrayList<List<ContentValues>> myArray;

        public AdapterListView(ArrayList<List<ContentValues>> contentValues) {
            this.myArray = contentValues;
        }

        @NonNull
        @Override
        public pdetail_in.AdapterListView.ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_pdetail_in_tablecell,null, false);
            // One click listener, this adapter, serves every cell.
            view.setOnClickListener(this);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull pdetail_in.AdapterListView.ListViewHolder holder, int position) {

            // Seven fields are bound from element 0; ReservFlag is stored in each row but not
            // shown.
            holder.NSerie.setText(myArray.get(position).get(0).get("NSerie").toString());
            holder.qtp.setText(myArray.get(position).get(0).get("cantidad").toString());
            // The FechaIngresoBod value is shown in the view held as scol.
            holder.scol.setText(myArray.get(position).get(0).get("FechaIngresoBod").toString());
            holder.bodg.setText(myArray.get(position).get(0).get("bodega").toString());
            holder.secc.setText(myArray.get(position).get(0).get("seccion").toString());
            holder.rack.setText(myArray.get(position).get(0).get("rack").toString());
            holder.pslot.setText(myArray.get(position).get(0).get("slot").toString());
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return myArray.size();
        }

        /**
         * Keeps the old size before clearing, because that count is what the removal notice must
         * report.
         */
        public void eliminar() {
            int tam = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0, tam);
        }

        public void eliminarItem(String serialnumber) {
            for (int i = 0; i < getItemCount(); i++) {
                myArray.remove(i);
                notifyItemRemoved(i);
            }
        }

        /**
         * Callback that onClick forwards to; null leaves clicks only logged.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                Log.i("v", v.toString());
                listener.onClick(v);
            } else {
                Log.i("listener", "is null");
            }
        }

        /**
         * Replaces the list reference only; the RecyclerView updates once something later notifies
         * it.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        /**
         * Caches the seven text views of a cell so binding does no lookups.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView NSerie,qtp,scol,bodg,secc,rack,pslot;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);
                NSerie = itemView.findViewById(R.id.NSerie);
                qtp = itemView.findViewById(R.id.qtp);
                scol = itemView.findViewById(R.id.scol);
                bodg = itemView.findViewById(R.id.bodg);
                secc = itemView.findViewById(R.id.secc);
                rack = itemView.findViewById(R.id.rack);
                pslot = itemView.findViewById(R.id.pslot);
            }
        }
    }
}
