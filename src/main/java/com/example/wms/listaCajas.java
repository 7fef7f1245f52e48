/*
 * Fetches the incoming boxes for the current warehouse from a web service, lists them, filters
 * them by box number as the user types, and opens a box's detail screen on tap. onCreate builds
 * the session helper and a Volley queue, and onViewCreated sets up the list and calls doRequest.
 * Volley reports back to this fragment through onResponse or onErrorResponse, and onResponse
 * rebuilds listaCajas and a new adapter. The search box feeds filtrar, which hands a subset of
 * listaCajas to the adapter. Each row is a one-element List holding a single ContentValues, read
 * everywhere with get(0).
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
 * Acts as both the success and the error listener for its own POST request, so all response
 * handling happens in this class.
 */
public class listaCajas extends BaseFragment implements Response.Listener<String>, Response.ErrorListener{



    NavController navigation;

    Context context;
    SessionController sessionController;
    RequestQueue request;
    JsonObjectRequest jsonObjectRequest;

    Bundle parametros;

    //view
    Button btback;
    EditText searchbar;

    RecyclerView recyclerCajasIn;
    AdapterCajasIn adapterListView;
    /**
     * Full row list from the last response. filtrar scans it, and it starts empty so filtering
     * before any response changes nothing.
     */
    ArrayList<List<ContentValues>> listaCajas = new ArrayList<>();



    public listaCajas() {
    }

    /**
     * param1 and param2 are not stored, and the fragment gets an empty arguments Bundle.
     */
    public static listaCajas newInstance(String param1, String param2) {
        listaCajas fragment = new listaCajas();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        insertarMenu("entradas");
        Log.i("CLASS_NAME", this.getClass().getName());
        // Context is taken once here and reused for the session helper, the queue, the layout
        // manager and toasts.
        context = getContext();
        sessionController = new SessionController(context);
        // Each fragment instance creates its own request queue, which doRequest adds to.
        request= Volley.newRequestQueue(context);




        if (getArguments() !=null){
            parametros  = getArguments();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_cajas, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerCajasIn = view.findViewById(R.id.TABLEos);
        searchbar = view.findViewById(R.id.SEARCH_BAR1);



        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerCajasIn.setHasFixedSize(true);
        recyclerCajasIn.setLayoutManager(llm);

        // The controller is kept in a field because both the back button and the row click handler
        // set up in onResponse navigate with it.
        navigation = Navigation.findNavController(view);


        // The progress bar is registered before doRequest, whose first step is loadingWMS.
        setProgressBar(view.findViewById(R.id.progressBarWMS));

        doRequest();



        btback = view.findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the destination id, as a string, under "modentrada" before leaving, the
                // same key the row click writes.
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.entradas ));
                navigation.navigate(R.id.entradas );
            }
        });



        searchbar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows every row again.
                if (!s.toString().isEmpty()){
                    // strip line breaks left by the scanner before filtering
                    for (int i = s.length(); i>0 && i <= s.length(); i--){
                        // Walks from the end toward the start, so removing a character never
                        // shifts one not yet checked. The i <= s.length() check ends the loop if
                        // the text became shorter than the index.
                        if (s.subSequence(i -1,i).toString().equals("\n")){
                            // Editing s inside afterTextChanged fires this watcher again on the
                            // shorter text. For example, "CJ-0042\n" loses its last character, and
                            // then "CJ-0042" is filtered.
                            s.replace(i -1 ,i, "" );
                        }
                    }

                    // trim also drops leading and trailing spaces, so " 0042 " matches the same
                    // rows as "0042".
                    filtrar(s.toString().trim());
                } else {
                    // An empty string is contained in every box number, so every row of listaCajas
                    // comes back.
                    filtrar("");
                }
            }
        });



    }



    /**
     * Case-insensitive substring match on the CajaNo value of each row. For example, typing
     * "cj-00" matches "CJ-0042" and "CJ-0017" but not "AB-0042". The result is a new list, so
     * listaCajas itself is left whole.
     */
    public void filtrar(String texto){
        ArrayList<List<ContentValues>> arrayData = new ArrayList<List<ContentValues>>();

        String filtro = "CajaNo";

        // Skipped while the list is empty, which also keeps adapterListView from being used before
        // the first response creates it.
        if (listaCajas.size() > 0) {

            for (int i = 0, len = listaCajas.size(); i < len; i++){
                if (listaCajas.get(i).get(0).get(filtro).toString().toLowerCase().contains(texto.toLowerCase())){
                    arrayData.add(listaCajas.get(i));
                }
            }
            // Swaps the adapter's list for the subset. Click positions then refer to this subset
            // until the next filter call.
            adapterListView.filtrar(arrayData);
        }

    }








    public void doRequest(){

        String url ="https://ws.warehouse.example/PackageList.php";

        Log.i("url", url);
        // Starts the loading state, which each response path is expected to end with
        // notloadingWMS.
        loadingWMS();

        // The params are built by getParams when Volley prepares the body, so the session values
        // are read at send time, not when doRequest runs.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this,this){
            @Override
            protected Map<String,String> getParams(){

                Map<String,String> params = new HashMap<String, String>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));

                // The request always asks for boxes of type "Entrada".
                params.put("cajaTipo", "Entrada");


                params.put("idBodega", sessionController.getSharedPreferences("wms_wID"));
                params.put("cEstado", sessionController.getSharedPreferences("wms_st_caja_IN"));


                // Logs only the parameter names, not their values.
                Log.i("params", params.keySet().toString());
                return params;
            }
        };
        request.add(stringRequest);

    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // Ends the loading state that doRequest started, then shows and logs the error text.
        notloadingWMS();
        Toast.makeText(context, "Error: "+ error.toString(),Toast.LENGTH_SHORT).show();
        Log.e("error_ws", error.toString());
    }

    /**
     * Expects an object with a "settings" object and a "data" array. If either is missing, loading
     * ends, the error shows, and the previous list and adapter stay as they were. Every
     * successful response builds a new adapter with its own click listener.
     */
    @Override
    public void onResponse(String response) {
        try {
            Log.i("response_listaprods", response);

            JSONObject responseJSON = new JSONObject(response);

            // settings is not read further. The call only requires the key to be present.
            JSONObject settings = responseJSON.getJSONObject("settings");

            JSONArray data = responseJSON.getJSONArray("data");
            // The list is replaced before any row is parsed. A failure inside the loop leaves
            // listaCajas with the rows read so far while the old adapter stays attached.
            listaCajas = new ArrayList<>();

            if (data != null) {
                try {

                    for (int i = 0, len = data.length(); i < len; i++ ) {


                        ContentValues contentValue = new ContentValues();
                        // optString yields an empty string for an absent key, so every field below
                        // holds a string.
                        contentValue.put("cajaID", ValueValido(data.getJSONObject(i).optString("cajaID")));

                        contentValue.put("OCid_OSid", ValueValido(data.getJSONObject(i).optString("OCid_OSid")));
                        // The server's "cajaNo" is stored as "CajaNo", the key that filtrar and
                        // onBindViewHolder read.
                        contentValue.put("CajaNo", ValueValido(data.getJSONObject(i).optString("cajaNo")));
                        contentValue.put("OSOCNo", ValueValido(data.getJSONObject(i).optString("OSOCNo")));
                        contentValue.put("cDate", ValueValido(data.getJSONObject(i).optString("cDate")));
                        contentValue.put("cAssigned", ValueValido(data.getJSONObject(i).optString("cAssigned")));
                        contentValue.put("cStatus", ValueValido(data.getJSONObject(i).optString("cStatus")));
                        contentValue.put("cNdeGuia", ValueValido(data.getJSONObject(i).optString("cNdeGuia")));
                        contentValue.put("cDestino", ValueValido(data.getJSONObject(i).optString("cDestino")));
                        contentValue.put("cComuna", ValueValido(data.getJSONObject(i).optString("cComuna")));
                        contentValue.put("cDireccion", ValueValido(data.getJSONObject(i).optString("cDireccion")));
                        contentValue.put("cDetalles", ValueValido(data.getJSONObject(i).optString("cDetalles")));
                        contentValue.put("cContacto", ValueValido(data.getJSONObject(i).optString("cContacto")));
                        contentValue.put("cRegion", ValueValido(data.getJSONObject(i).optString("cRegion")));
                        contentValue.put("cPais", ValueValido(data.getJSONObject(i).optString("cPais")));


                        // Arrays.asList makes a fixed-size one-element list around the values.
                        listaCajas.add(Arrays.asList(contentValue));

                    }

                    adapterListView = new AdapterCajasIn(listaCajas);

                    adapterListView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The position is within the adapter's current list, which may be a
                            // filtered subset. Reading the adapter's array keeps that index
                            // aligned with the row that was tapped.
                            int posicion = recyclerCajasIn.getChildAdapterPosition(v) ;
                            listaCajas = adapterListView.getMyArray();
                            ContentValues array = listaCajas.get(posicion).get(0);
                            // Rows whose cajaID came back empty do not respond to taps.
                            if (!array.get("cajaID").toString().isEmpty()) {

                                // The box id and the detail destination are saved to shared
                                // preferences before navigating, alongside the bundle below.
                                sessionController.putSharedPreferences("wms_cid_IN",  array.get("cajaID").toString());
                                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.cajaCreadaDetail));

                                Bundle bundle = new Bundle();

                                // The bundle key is lowercase "cajaNo" even though the row stores
                                // it as "CajaNo".
                                bundle.putString("cajaNo", array.get("CajaNo").toString());
                                bundle.putString("cDate", array.get("cDate").toString());
                                bundle.putString("OSOCNo", array.get("OSOCNo").toString());
                                bundle.putString("cStatus", array.get("cStatus").toString());
                                bundle.putString("cAssigned", array.get("cAssigned").toString());
                                bundle.putString("cNdeGuia", array.get("cNdeGuia").toString());
                                bundle.putString("cDestino", array.get("cDestino").toString());
                                bundle.putString("cComuna", array.get("cComuna").toString());
                                bundle.putString("cDireccion", array.get("cDireccion").toString());
                                bundle.putString("cDetalles", array.get("cDetalles").toString());
                                bundle.putString("cContacto", array.get("cContacto").toString());
                                bundle.putString("cRegion", array.get("cRegion").toString());
                                bundle.putString("cPais", array.get("cPais").toString());


                                navigation.navigate(R.id.cajaCreadaDetail, bundle);

                            }



                        }
                    });
                    // The new adapter replaces any earlier one, so a filter typed before this
                    // response no longer applies to the shown rows.
                    recyclerCajasIn.setAdapter(adapterListView);
                    recyclerCajasIn.setVisibility(View.VISIBLE);

                    notloadingWMS();



                } catch (JSONException e) {
                    e.printStackTrace();
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }
            }

            Log.i("contenValues", listaCajas.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }







    /**
     * Shows one row per entry of myArray and routes each row's click through its own onClick to
     * the listener set by the fragment.
     */
    public class AdapterCajasIn extends RecyclerView.Adapter<AdapterCajasIn.ListViewHolder> implements View.OnClickListener{

        ArrayList<List<ContentValues >> myArray;
        private View.OnClickListener listener;

        public AdapterCajasIn(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each created row view gets this adapter as its click listener, which is how taps
            // reach the fragment's handler.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_lista_cajas_tablecell, null, false);
            view.setOnClickListener(this);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {

            // Only four of the stored fields are shown in a row. The rest travel in the bundle
            // when the row is tapped.
            holder.cNocaja.setText(ValueValido(myArray.get(position).get(0).get("CajaNo").toString()));
            holder.numOS_OC.setText(ValueValido(myArray.get(position).get(0).get("OSOCNo").toString()));
            holder.cDate.setText(ValueValido(myArray.get(position).get(0).get("cDate").toString()));
            holder.cAsignadoa.setText(ValueValido(myArray.get(position).get(0).get("cAssigned").toString()));

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return myArray.size();
        }

        /**
         * Clears the list object the adapter holds. Unless filtrar has swapped it, that is the
         * fragment's listaCajas.
         */
        public void eliminar() {
            int size = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0, size);
        }

        public void eliminarItem(String serialnumber){
            for(int i =0; i<getItemCount();i++){
                myArray.remove(i);
                notifyItemRemoved(i);
            }
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        /**
         * With no listener set, a tap is only logged.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                Log.i("v", v.toString());
                listener.onClick(v);
            }else{
                Log.i("listener", "is null");
            }
        }

        /**
         * Unlike filtrar, this swaps the list without telling the RecyclerView.
         */
        public void setMyArray(ArrayList<List<ContentValues>>  myArray) {
            this.myArray = myArray;
        }



        /**
         * notifyDataSetChanged is used because the new list can differ from the old one in any
         * way.
         */
        public void filtrar(ArrayList<List<ContentValues>> myArray){
            this.myArray = myArray;
            notifyDataSetChanged();
        }


        /**
         * Returns the adapter's own list object, not a copy.
         */
        public ArrayList<List<ContentValues >> getMyArray() {
            return myArray;
        }

        /**
         * Looks up the four TextViews once per created row view, so binding only sets text.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder  {


            TextView cNocaja , numOS_OC, cDate, cAsignadoa;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);
                cNocaja = itemView.findViewById(R.id.cNocaja);
                numOS_OC = itemView.findViewById(R.id.numOS_OC);
                cDate = itemView.findViewById(R.id.cDate);
                cAsignadoa = itemView.findViewById(R.id.cAsignadoa);

            }


        }
    }








}
