/*
 * Shows the detail and storage slots of one outgoing product. Once the view exists it posts the
 * product code held in session storage to the detail service and fills four header text views from
 * the first data record. Only then does it post a second request for the slots, adding a box ID
 * from session storage. Both requests report to this fragment, so the modulo field, set just
 * before each request, decides which parser handles a reply. Slot rows feed a RecyclerView
 * adapter, and the button hands the received arguments on to another destination.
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
 * The fragment is its own Volley success and error listener, so both requests end in the same two
 * callbacks below.
 */
public class pdetailOut extends BaseFragment implements Response.Listener<String>,Response.ErrorListener {
    /**
     * Arguments this fragment was created with; null when none were given, and forwarded as they
     * are when the button navigates.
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
     * Each row is a one-element list holding a ContentValues; the adapter always reads element 0.
     */
    ArrayList<List<ContentValues>>listaProducts;

    /**
     * param1 and param2 are not read; the fragment gets an empty Bundle, so getArguments() is
     * non-null and parametros becomes that empty Bundle.
     */
    public static pdetailOut newInstance(String param1, String param2) {
        pdetailOut fragment = new pdetailOut();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Context, session controller and request queue are built here, before any view exists,
        // because onViewCreated starts a request straight away and needs all three.
        super.onCreate(savedInstanceState);
        insertarMenu("salidas");
        Log.i("CLASS_NAME",this.getClass().getName());
        context = getContext();
        sessionController=new SessionController(context);
        // One queue per fragment instance; both service methods add their requests to it.
        request= Volley.newRequestQueue(context);
        if (getArguments() != null) {
            parametros = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdetail_out, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.TABLEVIEW1);
        // The NavController is looked up from the view, so it only exists after the view is
        // created; the button click below depends on it.
        navigation=Navigation.findNavController(view);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Tells RecyclerView that adapter changes do not alter its own size, so row updates need
        // not relayout the list container.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        // Set before serviceProductDetail runs, since that method begins with loadingWMS.
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        proname = view.findViewById(R.id.proname);
        procod =   view.findViewById(R.id.procod);
        procat =   view.findViewById(R.id.procat);
        pqtstk =   view.findViewById(R.id.pqtstk);
        // Starts the two-step load: detail first, with the slot request following from
        // responseProductdetail. The header views are looked up above so the reply has somewhere
        // to write.
        serviceProductDetail();
        button1 = view.findViewById(R.id.BUTTON1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The destination's resource id is saved as a decimal string under "modinfo", then
                // the same arguments Bundle, possibly null, is passed to that destination.
                sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.prodEnvia));
                navigation.navigate(R.id.prodEnvia, parametros);
            }
        });
    }

    /**
     * Name of the request sent last; onResponse routes replies by it. Each service method
     * overwrites it before queuing, so it matches the reply only while one request is pending,
     * which the detail-then-slots order keeps.
     */
    String modulo;
    /**
     * Posts the outgoing product code ("wms_pcode_OUT") together with the uid, key and url stored
     * in session storage.
     */
    private void serviceProductDetail(){
        String urlWS = "https://backend.example/ProductDetail.php";
        loadingWMS();
        modulo = "productdetail";
        // Passing this twice registers the fragment for both onResponse and onErrorResponse.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlWS, this, this)
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("uid",sessionController.getSharedPreferences("opf_uid"));
                parametros.put("key",sessionController.getSharedPreferences("opf_key"));
                parametros.put("url",sessionController.getSharedPreferences("opf_url"));
                parametros.put("ProductCode",sessionController.getSharedPreferences("wms_pcode_OUT"));
                // Only the key names are logged, never the values.
                Log.i("params",parametros.keySet().toString());
                return parametros;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Same call shape as serviceProductDetail, plus "Caja_ID" from "wms_cid_out"; it is called
     * only from responseProductdetail, after the detail reply.
     */
    private void serviceProductSlotsr(){
        String urlWS = "https://backend.example/ProductSlotsRSV.php";
        loadingWMS();
        modulo = "productslotsrsv";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlWS, this, this)
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("uid",sessionController.getSharedPreferences("opf_uid"));
                parametros.put("key",sessionController.getSharedPreferences("opf_key"));
                parametros.put("url",sessionController.getSharedPreferences("opf_url"));
                parametros.put("ProductCode",sessionController.getSharedPreferences("wms_pcode_OUT"));
                parametros.put("Caja_ID",sessionController.getSharedPreferences("wms_cid_out"));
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
        if (modulo.equals("productslotsrsv"))
            responseProductSlotRsv(response);
        else {
            responseProductdetail(response);
        }
    }

    /**
     * Rebuilds the slot list from "data" on each reply. The new, empty list is made before the
     * success check, so when success is not "1" the adapter is still replaced, showing zero rows.
     */
    private void responseProductSlotRsv(String response) {
        JSONObject settingsJSON;
        JSONObject responseJSON;
        try {
            responseJSON = new JSONObject(response);
            // getJSONObject and getJSONArray throw when "settings" or "data" is missing. The catch
            // ends loading and shows the error; the adapter is left unchanged.
            settingsJSON = responseJSON.getJSONObject("settings");
            // optString gives an empty string when "success" is absent, so this check does not
            // throw; any value but "1" counts as failure.
            String success = settingsJSON.optString("success");
            Log.i("settings",settingsJSON.toString());
            listaProducts = new ArrayList<>();
            if (success.equals("1")) {
                // "data" is read only on success, so a failed reply may leave it out.
                JSONArray jsonArray = responseJSON.getJSONArray("data");
                Integer largo = jsonArray.length();
                for (Integer i = 0; i < largo; i++) {
                    ContentValues contentValues = new ContentValues();
                    Log.i("data",jsonArray.toString());
                    // Each value passes through ValueValido before storage. These eight keys are
                    // the ones onBindViewHolder reads, so a key added here must also be bound
                    // there.
                    contentValues.put("NSerie",ValueValido(jsonArray.getJSONObject(i).optString("NSerie")));
                    contentValues.put("cantidad",ValueValido(jsonArray.getJSONObject(i).optString("cantidad")));
                    contentValues.put("FechaIngresoBod",ValueValido(jsonArray.getJSONObject(i).optString("FechaIngresoBod")));
                    contentValues.put("bodega",ValueValido(jsonArray.getJSONObject(i).optString("bodega")));
                    contentValues.put("seccion",ValueValido(jsonArray.getJSONObject(i).optString("seccion")));
                    contentValues.put("rack",ValueValido(jsonArray.getJSONObject(i).optString("rack")));
                    contentValues.put("slot",ValueValido(jsonArray.getJSONObject(i).optString("slot")));
                    contentValues.put("ReservFlag",ValueValido(jsonArray.getJSONObject(i).optString("ReservFlag")));
                    // Arrays.asList wraps the single ContentValues in a fixed-size list, the row
                    // shape the adapter expects.
                    listaProducts.add(Arrays.asList(contentValues));
                }
            }
            // A new adapter is built for every reply rather than updating the old one, so a
            // listener set on an earlier adapter is not carried over.
            adapterList = new pdetailOut.AdapterListView(listaProducts);
            recyclerView.setAdapter(adapterList);
            recyclerView.setVisibility(View.VISIBLE);
            notloadingWMS();
        }catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the header from the first record of "data". Whatever success says, it then ends
     * loading and starts the slot request; on success with an empty "data" array, getJSONObject(0)
     * throws, so the slot request is not sent.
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
                // Only element 0 is read; further records in "data" are ignored.
                proname.setText(ValueValido(jsonArray.getJSONObject(0).optString("productname")));
                procod.setText(ValueValido(jsonArray.getJSONObject(0).optString("productcode")));
                procat.setText(ValueValido(jsonArray.getJSONObject(0).optString("productcategory")));
                pqtstk.setText(ValueValido(jsonArray.getJSONObject(0).optString("qtyinstock")));
            }
            notloadingWMS();
            // the slot list is requested once the detail has arrived
            serviceProductSlotsr();
        }catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adapter over the slot rows. Every cell sends its clicks to the adapter, which passes them on
     * to the listener given through setOnClickListener, if there is one.
     */
    public class AdapterListView extends RecyclerView.Adapter<pdetailOut.AdapterListView.ListViewHolder> implements View.OnClickListener {

        private View.OnClickListener listener;
        /**
         * Holds the list it was given, not a copy, so eliminar and eliminarItem also change the
         * fragment's listaProducts.
         */
        ArrayList<List<ContentValues>> myArray;

        public AdapterListView(ArrayList<List<ContentValues>> contentValues) {
            this.myArray = contentValues;
        }

        @NonNull
        @Override
        public pdetailOut.AdapterListView.ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_pdetail_out_tablecell,null, false);
            // All cells share this adapter as their click listener.
            view.setOnClickListener(this);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull pdetailOut.AdapterListView.ListViewHolder holder, int position) {

            // Every field is read from element 0 of the row's list, matching how
            // responseProductSlotRsv builds rows.
            holder.NSerie.setText(myArray.get(position).get(0).get("NSerie").toString());
            holder.qtp.setText(myArray.get(position).get(0).get("cantidad").toString());
            holder.fingreso.setText(myArray.get(position).get(0).get("FechaIngresoBod").toString());
            holder.bodg.setText(myArray.get(position).get(0).get("bodega").toString());
            holder.secc.setText(myArray.get(position).get(0).get("seccion").toString());
            holder.rack.setText(myArray.get(position).get(0).get("rack").toString());
            holder.pslot.setText(myArray.get(position).get(0).get("slot").toString());
            // Only a ReservFlag of exactly "1" shows the reserved marker; "0" or "" hide it. Both
            // branches are needed because a recycled holder keeps the visibility of the row it
            // showed before, and INVISIBLE keeps the marker's space so cells line up.
            if(!myArray.get(position).get(0).get("ReservFlag").toString().equals("1")){
                holder.FlagReservado.setVisibility(View.INVISIBLE);
            } else {
                holder.FlagReservado.setVisibility(View.VISIBLE);
            }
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
         * The size is taken before clear because getItemCount is 0 afterwards, and the range
         * reported would be empty.
         */
        public void eliminar() {
            int tam = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0, tam);
        }

        public void eliminarItem(String serialnumber) {
            // Walks from the end, so a removal shifts no row still to be checked.
            for (int i = getItemCount() - 1; i >= 0; i--) {
                // Example: serials A, B, A with argument "A": i=2 removes the last A, i=1 keeps B,
                // i=0 removes the first A, leaving only B.
                if (myArray.get(i).get(0).getAsString("NSerie").equals(serialnumber)) {
                    myArray.remove(i);
                    notifyItemRemoved(i);
                }
            }
        }

        /**
         * Sets the callback used by onClick; with null, a click is only logged.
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
         * Swaps the backing list without any notify call, so the RecyclerView shows the new rows
         * only after a later notify or rebind.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        /**
         * Holds a cell's eight text views, looked up once when the view is created so that binding
         * does no lookups.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView NSerie,qtp,fingreso,FlagReservado,bodg,secc,rack,pslot;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);
                NSerie = itemView.findViewById(R.id.NSerie);
                qtp = itemView.findViewById(R.id.qtp);
                fingreso = itemView.findViewById(R.id.fingreso);
                FlagReservado = itemView.findViewById(R.id.FlagReservado);
                bodg = itemView.findViewById(R.id.bodg);
                secc = itemView.findViewById(R.id.secc);
                rack = itemView.findViewById(R.id.rack);
                pslot = itemView.findViewById(R.id.pslot);
            }
        }
    }
}
