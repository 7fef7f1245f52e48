/*
 * Shows the products of one box, loaded by POSTing the session credentials and the box id stored
 * under wms_cid_IN to PackageProds.php, and lets the user open a product or leave the screen. Both
 * requests pass this fragment as their Volley listener, so the modulo field set just before each
 * call decides in onResponse how the reply is parsed: as a product list or as box status. Each
 * product becomes a one-element list of ContentValues, which AdapterListView binds and colours by
 * ProductQstatus. The back button first asks PackageInfo.php for the box status: an empty box
 * ("Vacia") shows an alert and the screen stays, and any other status navigates to entradas.
 */
package com.example.wms;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * Acts as both success and error listener for its own Volley requests, so every reply of this
 * screen arrives in onResponse or onErrorResponse.
 */
public class CajaProdsLlenar extends BaseFragment implements Response.Listener<String>, Response.ErrorListener{

    Bundle parametros;

    NavController navigation;
    Context context;
    SessionController sessionController;

    RequestQueue request;
    RecyclerView recyclerProducts;
    AdapterListView adapterListView;
    /**
     * Rows of the last PackageProds reply, one single-element list per product. The adapter
     * receives this same list object, and the click handler indexes it by adapter position, so it
     * must keep the adapter's order.
     */
    ArrayList<List<ContentValues>> listaProducts;


    Button btback;
    Button btCierra;

    // Module of the request in progress, used to route the response
    String modulo;

    public CajaProdsLlenar() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with an empty argument bundle; param1 and param2 are not stored
     * anywhere.
     */
    public static CajaProdsLlenar newInstance(String param1, String param2) {
        CajaProdsLlenar fragment = new CajaProdsLlenar();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("entradas");
        Log.i("CLASS_NAME",getClass().getName());
        context = getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);
        if (getArguments() != null) {
            parametros = getArguments();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_caja_prods_llenar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets up the list, navigation and buttons, then starts loading the box contents at once;
        // setProgressBar must run before doRequest because doRequest calls loadingWMS.
        recyclerProducts = view.findViewById(R.id.TABLEVIEW1);
        LinearLayoutManager myLayoutManager = new LinearLayoutManager(context);
        myLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerProducts.setLayoutManager(myLayoutManager);
        recyclerProducts.setHasFixedSize(true);

        // Kept in a field because the button handlers and both response parsers navigate with it.
        navigation = Navigation.findNavController(view);

        btback = view.findViewById(R.id.btback);
        btCierra = view.findViewById(R.id.btCierra);

        ProgressBar pb = view.findViewById(R.id.progressBarWMS);
        setProgressBar(pb);
        doRequest();




        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not navigate directly; it checks the box status first, and
                // responsePackageInfo decides whether to leave.
                doRequestPackageInfo();
            }
        });

        btCierra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing records the product-name search mode and the id of the target screen
                // under modentrada before navigating to listaProdsLlenar.
                sessionController.putSharedPreferences("wms_psearch", "prodname");
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.listaProdsLlenar));
                navigation.navigate(R.id.listaProdsLlenar);
            }
        });
    }

    /**
     * Fetches the products of the box whose id is stored under wms_cid_IN. modulo is set before
     * the request is queued so that the shared onResponse routes the reply to
     * responsePackageProds.
     */
    public void doRequest(){
        String url = "https://ws.warehouse.example/PackageProds.php";
        Log.i("url", url);
        modulo = "packageprods";
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this){
            @Override
            protected Map<String, String> getParams(){

                Map<String, String> params = new HashMap<>();

                params.put("uid",  sessionController.getSharedPreferences("opf_uid"));
                params.put("key",  sessionController.getSharedPreferences("opf_key"));
                params.put("url",  sessionController.getSharedPreferences("opf_url"));
                // The box id is sent as cajaID here but as cID in doRequestPackageInfo; both read
                // the same stored value.
                params.put("cajaID", sessionController.getSharedPreferences("wms_cid_IN"));
                Log.i("params", params.keySet().toString());
                return params;
            }
        };

        request.add(stringRequest);
    }

    /**
     * Asks for the status of the same box before leaving; the reply is handled by
     * responsePackageInfo.
     */
    public void doRequestPackageInfo(){
        String url = "https://ws.warehouse.example/PackageInfo.php";
        Log.i("url", url);
        modulo = "packageinfo";
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this){
            @Override
            protected Map<String, String> getParams(){

                Map<String, String> params = new HashMap<>();

                params.put("uid",  sessionController.getSharedPreferences("opf_uid"));
                params.put("key",  sessionController.getSharedPreferences("opf_key"));
                params.put("url",  sessionController.getSharedPreferences("opf_url"));
                params.put("cID",  sessionController.getSharedPreferences("wms_cid_IN"));

                Log.i("params", params.keySet().toString());
                return params;
            }
        };

        request.add(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        Toast.makeText(context,"Error: "+error.toString(),Toast.LENGTH_SHORT).show();
        Log.e("error_ws", error.toString());
    }

    @Override
    public void onResponse(String response) {
        Log.i("response", response);

        // A reply routed as updateBox is accepted and ignored.
        if(modulo.equals("packageinfo")){
            responsePackageInfo(response);

        }else if (modulo.equals("updateBox")) {
        }else if(modulo.equals("packageprods")){
            responsePackageProds(response);
        }
    }

    /**
     * Reads only the first element of the data array and its cStatus. A missing data array or an
     * empty one throws JSONException, which the catch reports. For example,
     * data:[{"cStatus":"vacia"}] matches case-insensitively and shows the empty-box alert. Any
     * other status navigates to entradas, and so does a missing cStatus, because optString then
     * returns an empty string that does not match.
     */
    private void responsePackageInfo(String response){

        JSONObject jsonArr = null;
        try {
            jsonArr = new JSONObject(response);
            JSONArray jArray = jsonArr.getJSONArray("data");
            JSONObject jObject = jArray.getJSONObject(0);

            String cStatus = jObject.optString("cStatus");

            // Hidden before either branch, because both the alert and the navigation end this
            // request.
            notloadingWMS();

            if(cStatus.equalsIgnoreCase("Vacia")){
                DialogAlert(context, getResources().getString(R.string.caja_prods_llenar_290673_show_alert_alert_title), getResources().getString(R.string.caja_prods_llenar_290673_show_alert_alert_message));
            }else {
                // modentrada records the screen being opened, and it is written before navigate,
                // as in the other navigation paths.
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.entradas));
                navigation.navigate(R.id.entradas);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects {settings:{...}, data:[...]}. A missing settings object or data array throws and is
     * reported by the outer catch; listaProducts and the adapter are then left unchanged, so the
     * previous list stays on screen.
     */
    private void responsePackageProds(String response){
        JSONObject json ;

        try {
            json=new JSONObject(response);

            // The settings object is only checked for presence; its content is not used.
            json.getJSONObject("settings");

            JSONArray jArray = json.getJSONArray("data");

            // A new list is made for each reply, so the new adapter and the click handler below
            // both refer to this list.
            listaProducts = new ArrayList<List<ContentValues>>();

            if(jArray != null) {
                try {
                    for (int i = 0; i < jArray.length(); i++) {

                        // Each field is copied with optString, so a missing field becomes an empty
                        // string instead of failing the row; getJSONObject(i) still throws if an
                        // element is not an object.
                        ContentValues valores = new ContentValues();
                        valores.put("ProductName", jArray.getJSONObject(i).optString("ProductName"));
                        valores.put("ProductCODE", jArray.getJSONObject(i).optString("ProductCODE"));
                        valores.put("ProductQTY", jArray.getJSONObject(i).optString("ProductQTY"));
                        valores.put("ProductQrest", jArray.getJSONObject(i).optString("ProductQrest"));
                        valores.put("ProductQdone", jArray.getJSONObject(i).optString("ProductQdone"));
                        valores.put("ProductQstatus", jArray.getJSONObject(i).optString("ProductQstatus"));
                        valores.put("cnReserva", jArray.getJSONObject(i).optString("cnReserva"));
                        // Arrays.asList wraps the row in a fixed-size one-element list, which
                        // matches the get(0) lookups in the adapter and in the click handler.
                        listaProducts.add(Arrays.asList(valores));
                    }

                    // Each reply gets a new adapter, which replaces the old one rather than
                    // updating it.
                    adapterListView = new AdapterListView(listaProducts);

                    adapterListView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getChildAdapterPosition maps the clicked row view back to its index
                            // in listaProducts.
                            int position = recyclerProducts.getChildAdapterPosition(v);
                            ContentValues array = listaProducts.get(position).get(0);
                            // Only rows with ProductQstatus "0" store their code in wms_pcode_IN and
                            // open prodinout, as in CajaProds. Clicks on any other row change nothing.
                            if(array.get("ProductQstatus").toString().equalsIgnoreCase("0")){
                                Bundle parametros= new Bundle();
                                parametros.putString("ProductName",array.get("ProductName").toString());
                                parametros.putString("ProductCODE",array.get("ProductCODE").toString());
                                parametros.putString("ProductQrest",array.get("ProductQrest").toString());
                                parametros.putString("ProductQstatus",array.get("ProductQstatus").toString());
                                sessionController.putSharedPreferences("wms_pcode_IN", array.get("ProductCODE").toString());
                                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.prodinout));
                                navigation.navigate(R.id.prodinout,parametros);
                            }
                        }
                    });

                    // The list is shown and the spinner hidden only after every row parsed; an
                    // empty data array still shows an empty list.
                    recyclerProducts.setAdapter(adapterListView);
                    recyclerProducts.setVisibility(View.VISIBLE);
                    notloadingWMS();
                } catch (JSONException e) {
                    e.printStackTrace();
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }
            }

            Log.i("contenValues",listaProducts.toString());

        }catch ( JSONException e ){
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Binds each one-element ContentValues row to a table cell. The adapter is the click listener
     * of every row view it inflates and forwards each click to the listener set through
     * setOnClickListener.
     */
    public class AdapterListView extends RecyclerView.Adapter<AdapterListView.ListViewHolder> implements View.OnClickListener {

        private View.OnClickListener listener;
        ArrayList<List<ContentValues>> myArray;

        public AdapterListView(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        @Override
        public AdapterListView.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view gets the adapter as click listener when it is created, so clicks reach
            // onClick below whichever row the holder is later bound to.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_caja_prods_tablecell, null,false);

            view.setOnClickListener(this);

            return new AdapterListView.ListViewHolder(view);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public void onBindViewHolder(AdapterListView.ListViewHolder holder, int position) {
            // Every row must carry these keys, because each value is read with toString;
            // responsePackageProds puts all of them for each row.
            holder.qdone.setText(myArray.get(position).get(0).get("ProductQdone").toString());
            holder.qTotal.setText(myArray.get(position).get(0).get("ProductQTY").toString());
            holder.pCode.setText(myArray.get(position).get(0).get("ProductCODE").toString());
            holder.pName.setText(myArray.get(position).get(0).get("ProductName").toString());
            holder.qtogo.setText(myArray.get(position).get(0).get("ProductQrest").toString());

            // The colour checks run in order, and later ones override earlier ones. Status "1"
            // gets grey 128 here, then 169 below. Status "2" ends at grey 128. Status "0" gets
            // blue for done and red for remaining.
            if(myArray.get(position).get(0).get("ProductQstatus").toString().equalsIgnoreCase("1") || myArray.get(position).get(0).get("ProductQstatus").toString().equalsIgnoreCase("2")){
                holder.qdone.setTextColor(Color.argb(255, 128, 128, 128));
                holder.qtogo.setTextColor(Color.argb(255, 128, 128, 128));
            }

            if(myArray.get(position).get(0).get("ProductQstatus").toString().equalsIgnoreCase("1")){
                holder.qdone.setTextColor(Color.argb(255, 169, 169, 169));
                holder.qtogo.setTextColor(Color.argb(255, 169, 169, 169));
            }

            if(myArray.get(position).get(0).get("ProductQstatus").toString().equalsIgnoreCase("0")){
                holder.qdone.setTextColor(Color.argb(255,30, 144, 255));
                holder.qtogo.setTextColor(Color.argb(255, 255, 0, 0));
            }

            if(myArray.get(position).get(0).get("ProductQstatus").toString().equalsIgnoreCase("2")){
                holder.qdone.setTextColor(Color.argb(255, 128, 128, 128));
                holder.qtogo.setTextColor(Color.argb(255, 128, 128, 128));
            }
        }

        @Override
        public int getItemCount() {
            return myArray.size();
        }

        /**
         * Empties the list in place and reports how many rows went. Because the adapter holds the
         * fragment's listaProducts, that list is emptied too.
         */
        public void eliminar() {
            int size = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0, size);
        }

        public void eliminarItem(String serialnumber){

            for(int i = 0; i < this.getItemCount(); i++){

                    myArray.remove(i);
                    notifyItemRemoved(i);

            }
        }

        /**
         * Until this is called, a row click is only logged by onClick below.
         */
        public void setOnClickListener(View.OnClickListener listener){
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                Log.i("v", view.toString());
                listener.onClick(view);
            }else{
                Log.i("listener","is null");
            }
        }

        /**
         * Looks up the cell's views once per created row view, so binding does not search the
         * layout again.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView qtogo;
            TextView qdone;
            TextView qTotal;
            TextView pCode;
            TextView pName;
            TextView FlagReserva;

            public ListViewHolder(View itemView) {
                super(itemView);

                qtogo = itemView.findViewById(R.id.qtogo);
                qdone = itemView.findViewById(R.id.qdone);
                qTotal = itemView.findViewById(R.id.qTotal);
                pCode = itemView.findViewById(R.id.pCode);
                pName = itemView.findViewById(R.id.pName);
                FlagReserva = itemView.findViewById(R.id.FlagResrva);
            }
        }

        /**
         * Replaces the list without notifying the RecyclerView, so the caller has to notify for
         * the change to show.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

    }
}
