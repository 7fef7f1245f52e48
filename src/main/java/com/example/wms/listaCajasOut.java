/*
 * Shows the outgoing boxes of the stored warehouse as a searchable list and opens a detail screen
 * for a tapped box. onViewCreated sets up the list and calls doRequest, which posts session values
 * through Volley. onResponse parses the reply into listaCajas, with one single-element
 * ContentValues list per box, and builds an AdapterCajasOut over that same list. Typing in the
 * search bar calls filtrar, which gives the adapter the rows whose CajaNo matches. doRequest runs
 * only after the recycler and NavController are set, because the reply handler and row taps use
 * both.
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
 * Serves as both the reply and the error listener of its own Volley request, which is why
 * doRequest passes this twice.
 */
public class listaCajasOut extends BaseFragment  implements Response.Listener<String>, Response.ErrorListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    NavController navigation;
    RecyclerView recyclerCajasOut;
    EditText searchbar;

    SessionController sessionController;
    Context context;
    RequestQueue request;
    JsonObjectRequest jsonObjectRequest;

    Button btback;
    AdapterCajasOut adapterListView;
    /**
     * Holds the rows of the last parsed reply in server order. Each entry wraps exactly one
     * ContentValues, which is why every reader calls get(0). The adapter built in onResponse holds
     * this same list object.
     */
    ArrayList<List<ContentValues>> listaCajas = new ArrayList<List<ContentValues>>();

    /**
     * Selects the key that filtrar matches on; with the value CajasOut, that key is CajaNo.
     */
    String modulo = "CajasOut";

    public listaCajasOut() { }

    public static listaCajasOut newInstance(String param1, String param2) {
        // Attaches an empty arguments Bundle, so getArguments() on the result returns a non-null,
        // empty Bundle.
        listaCajasOut fragment = new listaCajasOut();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        insertarMenu("salidas");
        Log.i("CLASS_NAME",this.getClass().getName());
        // The context, the session helper and the Volley queue are created once per fragment
        // creation and reused by doRequest and the reply handlers.
        context = getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);

        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lista_cajas_out, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerCajasOut = view.findViewById(R.id.TABLEos);
        searchbar = view.findViewById(R.id.SEARCH_BAR1);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(RecyclerView.VERTICAL);
        // Adding or removing rows does not change the RecyclerView's own size, so it can skip
        // re-measuring itself.
        recyclerCajasOut.setHasFixedSize(true);
        recyclerCajasOut.setLayoutManager(llm);

        // Stored before doRequest runs, so the row click handler built in onResponse can navigate.
        navigation = Navigation.findNavController(view);

        ProgressBar pb =  view.findViewById(R.id.progressBarWMS);
        // Registered before doRequest, which begins by calling loadingWMS.
        setProgressBar(pb);

        doRequest();
        btback = view.findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigates straight to the salidas destination instead of popping the back
                // stack.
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

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows every row again.
                if(!s.toString().isEmpty()){
                    // remove line breaks before filtering
                    for(int i =s.length();i>0 && i <= s.length(); i--){

                        // The loop walks from the end so that a deletion does not shift characters
                        // still to be checked, and i <= s.length() keeps the index valid after the
                        // text shrinks. Example: "AB\n" (length 3) removes index 2, then checks
                        // 'B' and 'A', and filters on "AB". Editing s here fires afterTextChanged
                        // again for the shortened text.
                        if(s.subSequence(i-1,i).toString().equals("\n")){
                            s.replace(i-1,i,"");
                        }
                    }
                    // trim also drops leading and trailing spaces, so " b12 " searches for "b12".
                    filtrar(s.toString().trim());

                } else {
                    // Works because contains("") is true for any string, so every row passes
                    // filtrar.
                    filtrar("");
                }
            }
        });
    }

    /**
     * Builds a new list of listaCajas rows whose CajaNo contains texto, ignoring case, and hands
     * it to the adapter; listaCajas itself is not changed here. Example: texto "B12" keeps a row
     * with CajaNo "caja-b123" and drops "caja-c45". Nothing happens while listaCajas is empty,
     * which includes the time before the first reply, when adapterListView has not been created.
     */
    public void filtrar(String texto){
        ArrayList<List<ContentValues>> arrayData =  new ArrayList<List<ContentValues>>();
        String filtro="";

        if(modulo.equals("CajasOut")){
            filtro="CajaNo";
        }

        if(listaCajas.size()>0){
            for(int i =0 , j=listaCajas.size();i<j;i++ ){
                if(listaCajas.get(i).get(0).get(filtro).toString().toLowerCase().contains(texto.toLowerCase())){
                    arrayData.add(listaCajas.get(i));
                }
            }
            adapterListView.filtrar(arrayData);
        }
    }

    /**
     * Queues one POST to the package list endpoint; the reply arrives in this fragment's
     * onResponse or onErrorResponse. Volley calls getParams when it builds the form body, so the
     * stored session values are read at send time, not when the request is created.
     */
    public void doRequest() {
        String url="https://api.wms.example/PackageList.php";
        Log.i("url",url);

        loadingWMS();

        StringRequest stringRequest= new StringRequest(Request.Method.POST, url,this,this ){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params=new HashMap<String, String>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url",sessionController.getSharedPreferences("opf_url"));
                // cajaTipo is fixed to Salida; the warehouse and the box status come from the
                // values stored under wms_wID and wms_st_caja_out.
                params.put("cajaTipo","Salida");
                params.put("idBodega",sessionController.getSharedPreferences("wms_wID"));
                params.put("cEstado",sessionController.getSharedPreferences("wms_st_caja_out"));

                // Logs only the parameter names, not their values.
                Log.i("params",params.keySet().toString());
                return params;
            }
        };
        request.add(stringRequest);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Ends the loading state begun in doRequest before showing the Volley error text.
        notloadingWMS();
        Toast.makeText(context,"Error: "+ error.toString(), Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    /**
     * Expects a JSON object with settings.success and a data array of box objects. On success it
     * replaces listaCajas with a fresh list, builds a new adapter over it and makes the recycler
     * visible. The new adapter shows the full list even if the search bar still holds text.
     */
    @Override
    public void onResponse(String response) {
        try {
            Log.i("response_listaprods",response);
            JSONObject responseJSON = new JSONObject(response);
            // success is read as a string and must be exactly "1". Anything else, or a missing
            // field, ends loading and returns before the list or adapter is touched. A missing
            // settings object throws and lands in the outer catch.
            String success = responseJSON.getJSONObject("settings").optString("success");
            if(!success.equals("1")){
                notloadingWMS();
                Log.i("sincajas","No Hay cajas");
                return;
            }
            // A missing or non-array data field throws here and is handled by the outer catch,
            // before listaCajas is replaced.
            JSONArray data = responseJSON.getJSONArray("data");
            // A new list object is made, so the previous adapter's list, the old listaCajas, is
            // left as it was.
            listaCajas= new ArrayList<List<ContentValues>>();
            if (data != null) {

                try {
                    for (int i = 0, j = data.length(); i < j; i++) {
                        ContentValues values = new ContentValues();

                        // optString yields an empty string for a missing field; every value then
                        // passes through ValueValido before it is stored.
                        values.put("cajaID", ValueValido(data.getJSONObject(i).optString("cajaID")));
                        values.put("OCid_OSid", ValueValido(data.getJSONObject(i).optString("OCid_OSid")));

                        // The server's cajaNo is stored under CajaNo, the key that filtrar, the
                        // adapter and the click handler all read.
                        values.put("CajaNo", ValueValido(data.getJSONObject(i).optString("cajaNo")));
                        values.put("OSOCNo", ValueValido(data.getJSONObject(i).optString("OSOCNo")));
                        values.put("cDate", ValueValido(data.getJSONObject(i).optString("cDate")));
                        values.put("cAssigned", ValueValido(data.getJSONObject(i).optString("cAssigned")));
                        values.put("cStatus", ValueValido(data.getJSONObject(i).optString("cStatus")));
                        values.put("cNdeGuia", ValueValido(data.getJSONObject(i).optString("cNdeGuia")));
                        values.put("cDestino", ValueValido(data.getJSONObject(i).optString("cDestino")));
                        values.put("cComuna", ValueValido(data.getJSONObject(i).optString("cComuna")));
                        values.put("cDireccion", ValueValido(data.getJSONObject(i).optString("cDireccion")));
                        values.put("cDetalles", ValueValido(data.getJSONObject(i).optString("cDetalles")));
                        values.put("cContacto", ValueValido(data.getJSONObject(i).optString("cContacto")));
                        values.put("cRegion", ValueValido(data.getJSONObject(i).optString("cRegion")));
                        values.put("cPais", ValueValido(data.getJSONObject(i).optString("cPais")));
                        // Arrays.asList wraps the row in a fixed-size, one-element list, matching
                        // the get(0) reads elsewhere.
                        listaCajas.add(Arrays.asList(values));
                    }

                    // The adapter keeps a reference to listaCajas itself, so the two share one
                    // list until filtrar gives the adapter a different one.
                    adapterListView = new AdapterCajasOut(listaCajas);

                    adapterListView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // This is the position in the adapter's current list, which after
                            // filtering differs from the position in the full list.
                            int position = recyclerCajasOut.getChildAdapterPosition(v);
                            // listaCajas is set to the adapter's current list so that position
                            // indexes the row actually tapped. After a tap on a filtered list,
                            // later filtrar calls search that displayed list.
                            listaCajas = adapterListView.getMyArray();

                            ContentValues array = listaCajas.get(position).get(0);
                            // Tapping a row with an empty cajaID does nothing.
                            if(!array.get("cajaID").toString().isEmpty()){
                                    // The order/service id and the box id go to shared preferences
                                    // for the next screen, while the display fields travel in the
                                    // Bundle.
                                    sessionController.putSharedPreferences("wms_osid_out", array.get("OCid_OSid").toString());
                                    sessionController.putSharedPreferences("wms_cid_out", array.get("cajaID").toString());

                                    Bundle bundle = new Bundle();

                                    // The Bundle key is cajaNo, while the row key is CajaNo.
                                    bundle.putString("cajaNo",array.get("CajaNo").toString());
                                    bundle.putString("cDate",array.get("cDate").toString());
                                    bundle.putString("OSOCNo",array.get("OSOCNo").toString());

                                    bundle.putString("cStatus",array.get("cStatus").toString());
                                    bundle.putString("cAssigned",array.get("cAssigned").toString());
                                    bundle.putString("cNdeGuia",array.get("cNdeGuia").toString());
                                    bundle.putString("cDestino",array.get("cDestino").toString());
                                    bundle.putString("cComuna",array.get("cComuna").toString());
                                    bundle.putString("cDireccion",array.get("cDireccion").toString());
                                    bundle.putString("cDetalles",array.get("cDetalles").toString());
                                    bundle.putString("cContacto",array.get("cContacto").toString());
                                    bundle.putString("cRegion",array.get("cRegion").toString());
                                    bundle.putString("cPais",array.get("cPais").toString());
                                    Log.i("bundle",bundle.toString());
                                    navigation.navigate(R.id.cajaOutCargada,bundle);
                            }

                        }
                    });
                    // The adapter is set only here, so the recycler has no adapter until a reply
                    // has been parsed successfully.
                    recyclerCajasOut.setAdapter(adapterListView);
                    recyclerCajasOut.setVisibility( View.VISIBLE );
                    notloadingWMS();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error in one element stops the loop; the rows read so far stay in
                    // listaCajas, but no new adapter is set over them.
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }
            }

            Log.i("contenValues",listaCajas.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Shows CajaNo, OSOCNo, cDate and cAssigned for each row and routes row taps to one listener.
     * It holds the list by reference, so eliminar also changes whichever list was passed in.
     */
    public class AdapterCajasOut extends RecyclerView.Adapter<AdapterCajasOut.ListViewHolder> implements View.OnClickListener {
        ArrayList<List<ContentValues>> myArray;

        public AdapterCajasOut(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflating with a null parent means the row root's layout_width and layout_height
            // attributes are not applied.
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_lista_cajas_out_tablecell1, null, false);

            // Each row view uses the adapter as its click listener, and the adapter forwards the
            // tap to the listener given through setOnClickListener.
            view.setOnClickListener(this);

            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final AdapterCajasOut.ListViewHolder listViewHolder, int position) {
            // Each value is read with toString, so every row needs all four keys; onResponse
            // stores them in each row.
            listViewHolder.cNocaja.setText(myArray.get(position).get(0).get("CajaNo").toString());
            listViewHolder.numOS_OC.setText(myArray.get(position).get(0).get("OSOCNo").toString());
            listViewHolder.cDate.setText(myArray.get(position).get(0).get("cDate").toString());
            listViewHolder.cAsignadoa.setText(myArray.get(position).get(0).get("cAssigned").toString());
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return myArray.size();
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView cNocaja;
            TextView numOS_OC;
            TextView cDate;
            TextView cAsignadoa;

            public ListViewHolder(View itemView) {
                super(itemView);

                cNocaja = itemView.findViewById(R.id.cNocaja);
                numOS_OC = itemView.findViewById(R.id.numOS_OC);
                cDate = itemView.findViewById(R.id.cDate);
                cAsignadoa = itemView.findViewById(R.id.cAsignadoa);
            }
        }
        /**
         * Empties the held list in place and reports the removed range. While that list is still
         * listaCajas, the fragment's list is emptied too.
         */
        public void eliminar(){
            int size = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0,size);
        }
        public void eliminarItem(String serialnumber){
            for (int i = 0; i < getItemCount(); i++) {

                myArray.remove(i);
                notifyItemRemoved(i);
            }
        }

        private View.OnClickListener listener;
        public void setOnClickListener(View.OnClickListener listener){
            this.listener = listener;
        }
        /**
         * Until setOnClickListener has been called, a tap is only logged.
         */
        @Override
        public void onClick(View v) {
            if(listener !=null){
                Log.i("v",v.toString());
                listener.onClick(v);
            }else{
                Log.i("listener","is null");
            }

        }

        /**
         * Swaps the list without notifying the RecyclerView, so the displayed rows change only on
         * a later notify or rebind.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        /**
         * Replaces the list and redraws all rows; the passed list is kept as given, not copied.
         */
        public void filtrar(ArrayList<List<ContentValues>> myArray){
            this.myArray = myArray;
            notifyDataSetChanged();
        }
        /**
         * Returns the list the adapter holds, which the row click handler uses to map a position
         * back to its data.
         */
        public ArrayList<List<ContentValues>> getMyArray() {
            return myArray;
        }
    }
}
