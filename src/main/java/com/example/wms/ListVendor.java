/*
 * Fetches a vendor list from a remote endpoint and lets the user pick one vendor. onCreate sets up
 * the session store and a Volley queue, onViewCreated configures the RecyclerView and fires
 * doRequest, and the fragment itself receives the reply through onResponse or onErrorResponse.
 * onResponse parses the JSON into listaVendors, where each entry is a one-element list of
 * ContentValues, and builds the inner adapter; filtrar narrows what is shown as the search text
 * changes. Picking a vendor or pressing back stores session values and navigates to
 * packageinOtrosNr with the arguments this fragment received.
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
 * Serves as both success and error listener for its own Volley request; Volley delivers these
 * callbacks on the main thread, so they can update views directly.
 */
public class    ListVendor extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {
    RecyclerView recyclerView;
    EditText searchbar;
    Context context;
    RequestQueue request;
    SessionController sessionController;
    AdapterListView adapterListV;
    /**
     * Master list of vendors, replaced wholesale on each response; index 0 of each entry holds
     * that vendor's fields.
     */
    ArrayList<List<ContentValues>> listaVendors = new ArrayList<>();
    NavController navigation;
    Button btback;
    String modulo;
    /**
     * Forwarded unchanged on both navigation paths; stays null when the fragment was created
     * without arguments.
     */
    Bundle parametros;

    public static ListVendor newInstance(String param1, String param2) {
        ListVendor fragment = new ListVendor();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    public ListVendor() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("entradas");
        Log.i("CLASS_NAME", this.getClass().getName());
        context = getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);
        if (getArguments()!= null){
            parametros = getArguments();
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_vendor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.TABLEProds);
        searchbar= view.findViewById(R.id.SEARCH_BAR1);
        // Inicializamos LinearLayoutManager
        LinearLayoutManager llm = new LinearLayoutManager(context);
        // Configuramos en orientación vertical
        llm.setOrientation(RecyclerView.VERTICAL);
        // Definimos un tamaño fijo al recyclerview
        recyclerView.setHasFixedSize(true);
        // Definimos el administrador de layout
        recyclerView.setLayoutManager(llm);
        navigation= Navigation.findNavController(view);

        // Must be set before doRequest, which shows this progress bar through loadingWMS.
        setProgressBar(view.findViewById(R.id.progressBarWMS));

        // The reply arrives asynchronously; until then listaVendors is empty and adapterListV is
        // null.
        doRequest();

        btback = view.findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the destination id as a string, the same value a vendor click stores
                // before navigating there.
                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.packageinOtrosNr));

                navigation.navigate(R.id.packageinOtrosNr, parametros);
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
                // Empty text shows every vendor again.
                if (!s.toString().isEmpty()) {
                    /* delete all enters in the text to search*/
                    int length = s.length();
                    // Walks from the end so that removing a newline does not shift the indexes
                    // still to be checked. Each replace re-enters this watcher, which removes the
                    // rest, so the walk stops once the text is shorter than x.
                    for (int x = length; x > 0 && x <= s.length(); x--) {
                        if (s.subSequence(x - 1, x).toString().equals("\n")) {
                            s.replace(x - 1, x, "");
                        }
                    }
                    // Newlines are removed and surrounding spaces trimmed before matching, so
                    // typing "acme \n" searches for "acme".
                    filtrar(s.toString().trim());

                } else {
                    filtrar("");
                }


            }
        });
    }


    /**
     * Builds a new list of vendors whose name or code contains texto, ignoring case, and hands it
     * to the adapter; for texto "ab", a vendor named "Cabot" matches. An empty texto matches every
     * vendor, since any string contains "". Does nothing while listaVendors is empty, which also
     * keeps it from reaching a null adapter before the first response.
     */
    public void filtrar(String texto) {

        ArrayList<List<ContentValues>> arrayData =  new ArrayList<>();

        if (listaVendors.size() > 0) {

            for (int i = 0, n = listaVendors.size(); i < n; i++ ) {
                if (listaVendors.get(i).get(0).get("VendorName").toString().toLowerCase().contains(texto.toLowerCase()) ||
                        listaVendors.get(i).get(0).get("VendorCode").toString().toLowerCase().contains(texto.toLowerCase())){

                    arrayData.add(listaVendors.get(i));
                }
            }
            adapterListV.filtrar(arrayData);
        }
    }

    /**
     * Posts a form request and shows the progress bar; it is hidden again in onErrorResponse or in
     * onResponse.
     */
    public void doRequest() {
        String url = "https://api.example/VendorList.php";
        Log.i("url", url);
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));

                Log.i("params", params.keySet().toString());
                return params;
            }
        };
        request.add(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides the progress bar and shows the error text; the list on screen is left as it was.
        notloadingWMS();
        Toast.makeText(context, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();

        Log.e("error_ws", error.toString());

    }

    @Override
    public void onResponse(String response) {
        try {
            Log.i("response_listaos", response);
            // Expects a top-level object with a "data" array; malformed text or a missing key
            // throws JSONException, which the outer catch turns into a toast.
            JSONArray jsonLstOrders = new JSONObject(response).getJSONArray("data");
            // Reset before parsing so entries from an earlier response are not kept.
            listaVendors = new ArrayList<>();

            if (jsonLstOrders != null) {
                try {
                    for (int i = 0, n = jsonLstOrders.length(); i < n; i++) {

                        ContentValues cv = new ContentValues();
                        // optString gives an empty string for an absent field, so every key is
                        // always present in cv.
                        cv.put("VendorName", jsonLstOrders.getJSONObject(i).optString("VendorName"));
                        cv.put("VendorNum", jsonLstOrders.getJSONObject(i).optString("VendorNum"));
                        cv.put("VendorEmail", jsonLstOrders.getJSONObject(i).optString("VendorEmail"));
                        cv.put("VendorPais", jsonLstOrders.getJSONObject(i).optString("VendorPais"));
                        cv.put("VendorCode", jsonLstOrders.getJSONObject(i).optString("VendorCode"));
                        cv.put("VendorID", jsonLstOrders.getJSONObject(i).optString("VendorID"));
                        // Wrapped as a one-element list so that index 0 is always this vendor's
                        // ContentValues.
                        listaVendors.add(Arrays.asList(cv));
                    }

                    // A new adapter is created for each response and holds the same list object as
                    // listaVendors until filtrar gives it another.
                    adapterListV = new AdapterListView(listaVendors);
                    adapterListV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is an index into the adapter's current list, which
                            // after filtering is the filtered list; listaVendors is reassigned to
                            // that list so the index picks the row that was tapped.
                            int position = recyclerView.getChildAdapterPosition(v);
                            listaVendors = adapterListV.getMyArray();
                            ContentValues cv = listaVendors.get(position).get(0);
                            NavController navigation= Navigation.findNavController(v);
                            // A vendor with an empty ID is ignored: no session values are written
                            // and no navigation happens.
                            if (!cv.get("VendorID").toString().isEmpty()){
                                sessionController.putSharedPreferences("wms_vName", cv.get("VendorName").toString());
                                sessionController.putSharedPreferences("wms_vID", cv.get("VendorID").toString());
                                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.packageinOtrosNr));
                                navigation.navigate(R.id.packageinOtrosNr, parametros);
                           }
                        }
                    });
                    recyclerView.setAdapter(adapterListV);
                    recyclerView.setVisibility(View.VISIBLE);
                    notloadingWMS();

                } catch (JSONException e) {
                    e.printStackTrace();
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
            Log.i("contenValues", listaVendors.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Binds each vendor entry to a table cell and forwards row clicks to one listener set by the
     * fragment. Every row view uses the adapter itself as its click handler, so a click with no
     * listener set is only logged.
     */
    public class AdapterListView extends RecyclerView.Adapter<AdapterListView.ListViewHolder> implements View.OnClickListener {

        ArrayList<List<ContentValues>> myArray = new ArrayList<>();
        public AdapterListView(ArrayList<List<ContentValues>> myArray){
            this.myArray = myArray;
        }

        private View.OnClickListener listener;

        @NonNull
        @Override
        public AdapterListView.ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_vendor_tablecell, null, false);
            view.setOnClickListener(this);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AdapterListView.ListViewHolder holder, int position) {
            // Fields are read by key from the entry's ContentValues; onResponse puts all of these
            // keys, so toString is never called on null for parsed entries.
            holder.lbproveedor.setText(myArray.get(position).get(0).get("VendorName").toString());
            holder.lbprovemail.setText(myArray.get(position).get(0).get("VendorEmail").toString());
            holder.vcoder.setText(myArray.get(position).get(0).get("VendorCode").toString());
            holder.pais.setText(myArray.get(position).get(0).get("VendorPais").toString());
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
         * Empties the list in place and reports the range using the size taken before clearing;
         * with five rows, items 0 to 4 are reported removed. As the list object is shared, the
         * fragment's list is emptied too when both hold it.
         */
        public void eliminar(){
            int size = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0,size);

        }

        public void eliminarItem(String serialnumber){
            for (int i=0;i<getItemCount();i++){
                 myArray.remove(i);
                notifyItemRemoved(i);
            }
        }


        public void setOnClickListener(View.OnClickListener listener){
            this.listener =  listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null){
                Log.i("v", v.toString());
                listener.onClick(v);
            } else {
                Log.i("listener","is null");
            }
        }
        public void setMyArray(ArrayList<List<ContentValues>> myArray){
            this.myArray =  myArray;
        }

        /**
         * Swaps in the given list and redraws every row; the previous list object itself is not
         * changed.
         */
        public void filtrar(ArrayList<List<ContentValues>> myarray){
            this.myArray = myarray;
            notifyDataSetChanged();
        }

        /**
         * Returns the adapter's own list, so changes made by the caller show up in the adapter.
         */
        public ArrayList<List<ContentValues>> getMyArray(){
            return  this.myArray;
        }

        /**
         * Keeps the four label views of one cell so binding does not search for them again.
         */
        public class ListViewHolder  extends RecyclerView.ViewHolder {
            TextView vcoder, lbproveedor, lbprovemail, pais;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);

                lbproveedor =  itemView.findViewById(R.id.lbproveedor);
                lbprovemail =  itemView.findViewById(R.id.lbprovemail);
                vcoder =  itemView.findViewById(R.id.vcoder);
                pais = itemView.findViewById(R.id.pais);


            }
        }
    }
}
