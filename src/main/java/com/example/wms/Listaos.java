/*
 * Shows a searchable list of orders fetched from a backend endpoint and sends a tapped row to one
 * of two detail screens. When the view is created, doRequest posts session values read from shared
 * preferences. onResponse turns the "data" array into rows, builds a new AdapterListView over them
 * and attaches it to the RecyclerView. The search bar's watcher calls filtrar, which gives the
 * adapter a new list holding only the matching rows. Each row is a one-element List wrapping a
 * ContentValues, so every reader goes through get(0).
 */
package com.example.wms;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
 * A simple {@link Fragment} subclass.
 * Use the {@link Listaos#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Listaos extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {


    /**
     * Captured in onCreate and reused for the request queue, the session controller and every
     * toast.
     */
    Context context;
    String modulo;
    /**
     * Reads and writes the shared-preference values that carry credentials and navigation state
     * between screens.
     */
    SessionController sessionController;



    RecyclerView recyclerView;

    /**
     * Null until a response has been parsed; onResponse creates a fresh adapter each time it runs.
     */
    AdapterListView adapterListOS;
    EditText searchbar;
    Button btback;
    NavController navigation;

    /**
     * Created once in onCreate; doRequest adds each POST to this queue.
     */
    RequestQueue request;
    /**
     * Rows of the last response, one single-element List per order; onResponse replaces it, and
     * the row click handler reassigns it to the adapter's current list.
     */
    ArrayList<List<ContentValues>> listaOs = new ArrayList<>();


    public Listaos() {
        // Required empty public constructor
    }


    public static Listaos newInstance(String param1, String param2) {
        Listaos fragment = new Listaos();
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
        modulo = sessionController.getSharedPreferences("wms_psearch");
        // One queue per fragment instance, so repeated doRequest calls share it.
        request = Volley.newRequestQueue(context);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_listaos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.TABLEos);
        searchbar=view.findViewById(R.id.SEARCH_BAR1);
        TextView nav_bar_title = view.findViewById(R.id.lbnavbartitle);


        // Vertical list; setHasFixedSize tells the RecyclerView that adapter changes do not change
        // its own size.
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        navigation = Navigation.findNavController(view);
        // The progress bar is registered before doRequest, which calls loadingWMS as its first
        // step.
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        // The request is asynchronous, so the list stays empty and filtering does nothing until
        // onResponse has filled listaOs.
        doRequest();
        btback=view.findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the destination id as a string under "modinfo" before navigating; every
                // navigation in this class follows the same pattern.
                sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.salidas));
                navigation.navigate(R.id.salidas);
            }
        });

        searchbar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Empty text shows every row again.
            @Override
            public void afterTextChanged(final Editable s) {
                if(!s.toString().isEmpty()){
                    // Quitar saltos de línea
                    for(int i=s.length();i>0 && i <= s.length();i--){
                        if(String.valueOf(s.subSequence(i-1,i)).equals("\n")){
                            s.replace(i-1,i,"");
                        }
                    }
                    // trim drops surrounding spaces, so " 123 " filters as "123".
                    filtrar(s.toString().trim());
                } else {
                    filtrar("");
                }
            }
        });
    }

    /**
     * Collects the rows whose asuntoOS contains texto, ignoring case, and hands that new list to
     * the adapter; listaOs is not modified here. An empty texto matches every row because every
     * string contains "", which is how clearing the search shows all rows again. Example: "ped"
     * keeps a row with asuntoOS "Pedido 12" and drops one with "Retiro 4".
     */
    public void filtrar(String texto){
        ArrayList<List<ContentValues>> arrayData = new ArrayList<>();
        String data_check = "asuntoOS";
        // Skips filtering while listaOs is empty, which includes the time before any response has
        // been parsed.
        if(listaOs.size()>0){
            for (int i=0, len=listaOs.size();i<len; i++){
                // asuntoOS is always present as a string, because onResponse fills every key with
                // optString.
                if(listaOs.get(i).get(0).get(data_check).toString().toLowerCase().contains(texto.toLowerCase())){
                    arrayData.add(listaOs.get(i));
                }
            }
            adapterListOS.filtrar(arrayData);
        }
    }

    private void setData(){
        String opf_psearch = sessionController.getSharedPreferences("wms_psearch");

    }

    /**
     * Volley calls getParams when the request is sent, so the values posted are those stored in
     * shared preferences at that moment. This fragment is both listener and error listener, so the
     * result arrives in onResponse or onErrorResponse.
     */
    public void doRequest(){
        String url = "https://backend.example/ListOS.php";
        Log.i("url",url);
        // onErrorResponse and each outcome path of onResponse call notloadingWMS to hide the
        // indicator shown here.
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,this,this)
        {
            @Override
            protected Map<String, String> getParams() {
                Map <String, String> params = new HashMap<String,String>();
                params.put("uid",sessionController.getSharedPreferences("opf_uid"));
                params.put("key",sessionController.getSharedPreferences("opf_key"));
                params.put("url",sessionController.getSharedPreferences("opf_url"));
                // "estado" and "wID" come from the wms_st_os and wms_wID preferences, which this
                // class reads but never writes.
                params.put("estado",sessionController.getSharedPreferences("wms_st_os"));
                params.put("wID",sessionController.getSharedPreferences("wms_wID"));
                // Logs only the parameter names, not their values.
                Log.i("params",params.keySet().toString());
                return params;
            }
        };
        request.add(stringRequest);
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides the loader and shows the Volley error text in a short toast; the adapter and the
        // rows shown are left as they were.
        notloadingWMS();
        Toast.makeText(context, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());

    }

    @Override
    public void onResponse(String response) {

        try {
            Log.i("response_listaos",response);
            // Parsing requires a top-level object holding a "settings" object and a "data" array;
            // if either is missing, the JSONException reaches the outer catch, which hides the
            // loader and toasts the error without touching the adapter.
            JSONObject jsonObject = new JSONObject(response);
            JSONObject set = jsonObject.getJSONObject("settings");
            JSONArray json = jsonObject.getJSONArray("data");
            ContentValues values;
            // A fresh list, so rows from an earlier response are not kept.
            listaOs=new ArrayList<List<ContentValues>>();
            if(json!=null){
                try {
                    for(int i=0,len=json.length();i<len;i++){
                        values = new ContentValues();
                        // optString returns "" for a missing key, so every row carries all twelve
                        // keys as strings and the toString calls in filtrar, onBindViewHolder and
                        // the click handler always find a value.
                        values.put("osid",json.getJSONObject(i).optString("osid"));
                        values.put("asuntoOS",json.getJSONObject(i).optString("asuntoOS"));
                        values.put("FechaOS",json.getJSONObject(i).optString("FechaOS"));
                        values.put("osCuenta",json.getJSONObject(i).optString("osCuenta"));
                        values.put("Reservado",json.getJSONObject(i).optString("Reservado"));
                        values.put("OSNum",json.getJSONObject(i).optString("OSNum"));
                        values.put("osUser",json.getJSONObject(i).optString("osUser"));
                        values.put("osContacto",json.getJSONObject(i).optString("osContacto"));
                        values.put("osDirEnvio",json.getJSONObject(i).optString("osDirEnvio"));
                        values.put("osComuna",json.getJSONObject(i).optString("osComuna"));
                        values.put("osRegion",json.getJSONObject(i).optString("osRegion"));
                        values.put("osPais",json.getJSONObject(i).optString("osPais"));
                        // Wraps the row in a fixed-size one-element list; all readers take get(0).
                        listaOs.add(Arrays.asList(values));
                    }

                    // The adapter holds the same list object as listaOs, not a copy.
                    adapterListOS = new AdapterListView(listaOs);
                    adapterListOS.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContentValues array;
                            int position;
                            // The position refers to the adapter's current list, which is the
                            // filtered one when a filter is active, so the row has to be read from
                            // the adapter's array rather than from the full result.
                            position = recyclerView.getChildAdapterPosition(v);
                            listaOs = adapterListOS.getMyArray();
                            array = listaOs.get(position).get(0);

                            NavController navigation;
                            navigation = Navigation.findNavController(v);
                            Bundle bundle = new Bundle();
                            bundle.putString("asuntoOS", array.get("asuntoOS").toString());
                            bundle.putString("FechaOS", array.get("FechaOS").toString());
                            bundle.putString("osCuenta", array.get("osCuenta").toString());
                            bundle.putString("Reservado", array.get("Reservado").toString());
                            bundle.putString("OSNum", array.get("OSNum").toString());
                            bundle.putString("osUser", array.get("osUser").toString());
                            bundle.putString("osContacto", array.get("osContacto").toString());
                            bundle.putString("osDirEnvio", array.get("osDirEnvio").toString());
                            bundle.putString("osComuna", array.get("osComuna").toString());
                            bundle.putString("osRegion", array.get("osRegion").toString());
                            bundle.putString("osPais", array.get("osPais").toString());
                            // osid is stored before the route check, so it is written even when an
                            // empty osid means no navigation happens.
                            sessionController.putSharedPreferences("wms_osid_out", array.get("osid").toString());


                            // The two conditions exclude each other, so at most one navigation
                            // runs: "otrasOS" in wms_psearch_out, in any letter case, leads to
                            // osh_detail, any other value to packageOut, and a row with an empty
                            // osid goes nowhere.
                            if (!sessionController.getSharedPreferences("wms_psearch_out").equalsIgnoreCase("otrasOS")
                                    && !array.get("osid").toString().isEmpty()) {
                                sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.packageOut));
                                navigation.navigate(R.id.packageOut, bundle);
                            }
                            if (sessionController.getSharedPreferences("wms_psearch_out").equalsIgnoreCase("otrasOS")
                                    && !array.get("osid").toString().isEmpty()) {
                                sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.osh_detail));
                                navigation.navigate(R.id.osh_detail, bundle);
                            }
                        }
                    });
                    // Setting a new adapter replaces the previous one along with any filter it
                    // held; the search bar text is not applied again.
                    recyclerView.setAdapter(adapterListOS);
                    recyclerView.setVisibility(View.VISIBLE);
                    notloadingWMS();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A "data" element that is not an object ends parsing here; rows already added
                    // stay in listaOs but the new adapter is not attached.
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }
            }

            Log.i("contenValues",listaOs.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds order rows to table cells and forwards every cell click to the single listener set by
     * the fragment. It keeps a reference to whatever list it was last given rather than copying
     * it.
     */
    public class AdapterListView extends RecyclerView.Adapter<AdapterListView.ListViewHolder> implements
            View.OnClickListener {
        private View.OnClickListener listener;
        ArrayList<List<ContentValues>> myArray = new ArrayList<>();

        public AdapterListView(ArrayList<List<ContentValues>> listaOs) {
            this.myArray = listaOs;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the cell does not take layout params from the
            // RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.fragment_listaos_tablecell, null, false);
            // The adapter itself listens on every cell and forwards the click through onClick.
            view.setOnClickListener(this);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            // Each cell shows the subject, date, account and number from the row's ContentValues.
            holder.OSname.setText(myArray.get(position).get(0).get("asuntoOS").toString());
            holder.dateOS.setText(myArray.get(position).get(0).get("FechaOS").toString());
            holder.account.setText(myArray.get(position).get(0).get("osCuenta").toString());
            holder.numOS.setText(myArray.get(position).get(0).get("OSNum").toString());
            // The reserved flag shows only when Reservado is exactly "1"; any other value,
            // including "" from a missing key, hides it. Both branches set visibility because a
            // recycled holder keeps the state of its previous row.
            if(!myArray.get(position).get(0).get("Reservado").toString().equals("1")){
                holder.flagReserv.setVisibility(View.INVISIBLE);
            }else{
                holder.flagReserv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return myArray.size();
        }

        public void eliminar() {
            // The size is read before clear so notifyItemRangeRemoved reports the rows that were
            // there; since myArray may be the same object as listaOs, this also empties the
            // fragment's list.
            int size = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0, size);
        }

        public void eliminarItem(String serialnumber) {
            for (int i = 0; i < getItemCount(); i++) {
                myArray.remove(i);
                notifyItemRemoved(i);
            }
        }

        /**
         * Looks up the five cell views once per inflated cell, so binding avoids repeated
         * findViewById calls.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView OSname;
            TextView dateOS;
            TextView account;
            TextView numOS;
            TextView flagReserv;

            public ListViewHolder(View itemView) {
                super(itemView);
                OSname = itemView.findViewById(R.id.OSname);
                dateOS =itemView.findViewById(R.id.dateOS);
                account =itemView.findViewById(R.id.account);
                numOS =itemView.findViewById(R.id.numOS);
                flagReserv =itemView.findViewById(R.id.flagReserv);
            }
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, a tap is only logged.
            if (listener != null) {
                Log.i("v", v.toString());
                listener.onClick(v);
            } else {
                Log.i("listener", "is null");
            }
        }

        /**
         * Swaps the list without notifying, so the caller must trigger the redraw.
         */
        public void setMyArray(ArrayList<List<ContentValues>>myArray){
            this.myArray = myArray;
        }

        /**
         * Replaces the list and redraws every row.
         */
        public void filtrar(ArrayList<List<ContentValues>>myArray){
            this.myArray = myArray;
            notifyDataSetChanged();
        }

        /**
         * Returns the current list, which after filtrar is the filtered one.
         */
        public ArrayList<List<ContentValues>> getMyArray(){
            return myArray;
        }
    }
}
