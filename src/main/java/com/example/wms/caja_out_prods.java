/*
 * Shows the products in one outgoing box, lets the user open a pending product, and closes the box
 * on the server. onCreate reads the stored box status and calls WSapi only for unfinished boxes;
 * onViewCreated sets up the list and requests the products. All three POST requests use this
 * fragment as both success and error listener, and the shared field modulo tells onResponse which
 * parser to run, so only one request should be in flight at a time. Closing a box clears its local
 * elements, asks PackageInfo for its status, then either returns to salidas or sends UpdateBox.
 */
package com.example.wms;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.backend.BaseFragment;
import com.example.backend.SessionController;
import com.example.db.AssetsController;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link caja_out_prods#newInstance} factory method to
 * create an instance of this fragment.
 */
public class caja_out_prods extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    /**
     * The adapter makes btCerrarCaja visible while binding any row whose status is "1" or whose
     * done quantity is at least 1; no code in this fragment hides it again.
     */
    Button btback,btCerrarCaja;
    AdapterListView adapterListView;
    RecyclerView recyclerProducts;
    SessionController sessionController;
    NavController navigation;
    /**
     * Each entry is a one-element list that wraps one product's ContentValues, so every reader
     * uses get(0). The list is rebuilt on each products response and is the same object the
     * adapter holds and the row click handler indexes.
     */
    ArrayList<List<ContentValues>> listaProducts;
    /**
     * Holds the fragment arguments and is passed on every navigation; the row click handler adds
     * product keys to it before opening prodEnvia.
     */
    Bundle parametros;
    /**
     * Set by each doRequest method just before it queues its request. onResponse reads it:
     * "packageinfo" and "updateBox" go to their own parsers, and any other value is parsed as the
     * product list.
     */
    String modulo;
    RequestQueue request;
    AssetsController assetsController;
    Context context;

    public caja_out_prods() {
        // Required empty public constructor
    }

    /**
     * Factory method that creates a new instance of this fragment.
     *
     * @return A new instance of fragment caja_out_prods.
     */
    public static caja_out_prods newInstance(String param1, String param2) {
        caja_out_prods fragment = new caja_out_prods();
        Bundle args = new Bundle();
        // The arguments bundle is always set, though empty, so a fragment built here gets past the
        // getArguments() call in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("salidas");
        Log.i("CLASS_NAME", this.getClass().getName());
        // Requires the fragment to have arguments: getArguments() is dereferenced here, before the
        // null check further down.
        Log.i("Argumentos", getArguments().toString());

        context = getContext();
        sessionController = new SessionController(context);
        // One Volley queue per fragment instance, created before the view exists, so doRequest can
        // queue as soon as onViewCreated runs.
        request= Volley.newRequestQueue(context);
        String[] colors = {"finalizado-parcial", "finalizada", "enviada"};
        // The stored box status is lowercased before matching, so a status saved as
        // "Finalizado-Parcial" matches "finalizado-parcial". WSapi is called only when the status
        // is none of the three listed values; the close button uses assetsController either way.
        Boolean match = Arrays.asList(colors).contains(sessionController.getSharedPreferences("wms_st_caja_out").toLowerCase());
        Log.i("match", match.toString());
        assetsController = new AssetsController(context);
        if(match.equals(false)) {
            assetsController.WSapi(sessionController.getSharedPreferences("wms_cid_out"), context);
        }
        if (getArguments() != null) {
            parametros = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_caja_out_prods, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerProducts = view.findViewById(R.id.TABLEVIEW1);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerProducts.setLayoutManager(llm);
        // Rows are fixed-height cells, so RecyclerView can skip re-measuring itself when items
        // change.
        recyclerProducts.setHasFixedSize(true);

        setProgressBar(view.findViewById(R.id.progressBarWMS));
        // The NavController is found from the inflated view. Every click handler below and the
        // response parsers use it, so it has to be set before doRequest can deliver a response.
        navigation = Navigation.findNavController(view);
        // The product request goes out each time the view is created, so coming back to this
        // screen reloads the list from the server.
        doRequest();

        btback = view.findViewById(R.id.btback);
        btCerrarCaja = view.findViewById(R.id.btCerrarCaja);



        FloatingActionButton sgt = view.findViewById(R.id.floatingActionButton2);
        sgt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before each navigation in this fragment, the destination id is written to
                // "modsalida" as the decimal string of its resource int.
                sessionController.putSharedPreferences("modsalida",String.valueOf(R.id.escanerGlobal));
                navigation.navigate(R.id.escanerGlobal,parametros);
            }
        });

        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored search mode picks the return screen, compared ignoring case: "Cajas"
                // and "otrasOS" go to cajaOutCargada, "creaCaja" and "Transfer" go to
                // cajaOutCreada. The four values differ from each other, so at most one branch
                // runs, and any other value leaves the user on this screen.
                if(sessionController.getSharedPreferences("wms_psearch_out").equalsIgnoreCase("Cajas")){
                    sessionController.putSharedPreferences("modsalida",String.valueOf(R.id.cajaOutCargada));
                    navigation.navigate(R.id.cajaOutCargada, parametros);
                }
                if(sessionController.getSharedPreferences("wms_psearch_out").equalsIgnoreCase("otrasOS")){
                    sessionController.putSharedPreferences("modsalida",String.valueOf(R.id.cajaOutCargada));
                    navigation.navigate(R.id.cajaOutCargada, parametros);
                }

                if(sessionController.getSharedPreferences("wms_psearch_out").equalsIgnoreCase("creaCaja")){
                    sessionController.putSharedPreferences("modsalida",String.valueOf(R.id.cajaOutCreada));
                    navigation.navigate(R.id.cajaOutCreada, parametros);
                }
                if(sessionController.getSharedPreferences("wms_psearch_out").equalsIgnoreCase("Transfer")){
                    sessionController.putSharedPreferences("modsalida",String.valueOf(R.id.cajaOutCreada));
                    navigation.navigate(R.id.cajaOutCreada, parametros);
                }
            }
        });

        btCerrarCaja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Local elements for the box id are removed first, whatever PackageInfo later
               // reports; the status check and any update follow through doRequestPackageInfo and
               // its response.
               assetsController.eliminarElementos(getContext(),sessionController.getSharedPreferences("wms_cid_out"));

               doRequestPackageInfo();

            }
        });

       }



    /**
     * Volley calls getParams when it builds the request body, so the session values are read at
     * send time, not when the request object is created.
     */
    public void doRequest(){
        String url ="https://wms.example/PackageProds.php";
        Log.i("url",url);
        modulo = "packageprods";
        loadingWMS();
        
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("uid",sessionController.getSharedPreferences("opf_uid"));
                parametros.put("key",sessionController.getSharedPreferences("opf_key"));
                parametros.put("url",sessionController.getSharedPreferences("opf_url"));
                parametros.put("cajaID",sessionController.getSharedPreferences("wms_cid_out"));
                // Only the parameter names are logged, not their values.
                Log.i("params",parametros.keySet().toString());
                return parametros;
            }
        };
        request.add(stringRequest);
    }

    /**
     * This endpoint takes the box id under "cID", while the products and update endpoints use
     * "cajaID".
     */
    public void doRequestPackageInfo(){
        String url ="https://wms.example/PackageInfo.php";
        Log.i("url",url);
        modulo = "packageinfo";
        loadingWMS();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("uid",sessionController.getSharedPreferences("opf_uid"));
                parametros.put("key",sessionController.getSharedPreferences("opf_key"));
                parametros.put("url",sessionController.getSharedPreferences("opf_url"));
                parametros.put("cID",sessionController.getSharedPreferences("wms_cid_out"));

                Log.i("params",parametros.keySet().toString());
                return parametros;
            }
        };
        request.add(stringRequest);


    }

    /**
     * Marks the box "Finalizado-Parcial" with today's date and the stored warehouse id. Reached
     * only from responsePackageInfo after the status check and validationUpdateBox.
     */
    public void doRequestUpdateBox(){
        String url ="https://wms.example/UpdateBox.php";
        modulo = "updateBox";
        Log.i("url",url);
        loadingWMS();
        Date c = new Date();
        // Month and day are not zero-padded, so the third day of March is formatted with "-3-3" at
        // the end. The value is fixed when this method runs and captured by getParams.
        CharSequence date = DateFormat.format("yyyy-M-d", c.getTime());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("uid",sessionController.getSharedPreferences("opf_uid"));
                parametros.put("key",sessionController.getSharedPreferences("opf_key"));
                parametros.put("url",sessionController.getSharedPreferences("opf_url"));
                parametros.put("cajaID",sessionController.getSharedPreferences("wms_cid_out"));
                // Lowercased, this status is one of the three values onCreate checks against
                // wms_st_caja_out.
                parametros.put("cStatus","Finalizado-Parcial");
                parametros.put("cDateFin",date.toString());
                parametros.put("cBodega",sessionController.getSharedPreferences("wms_wID"));
                Log.i("params",parametros.keySet().toString());
                return parametros;
            }
        };
        // 15 second timeout, zero retries and backoff multiplier 1.0, so the update is sent at
        // most once. A timeout goes to onErrorResponse, which shows the connection retry toast
        // because modulo is "updateBox".
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                1.0f)
        );
        request.add(stringRequest);
    }

    /**
     * Blocks the update when no box id is stored, showing the required-id dialog; the caller then
     * sends nothing and stays on this screen.
     */
    private boolean validationUpdateBox(){
        /*Cerrar Caja*/
        if(sessionController.getSharedPreferences("wms_cid_out").equals("")) {
            DialogAlert(context,"Error cajaId",getResources().getString(R.string.caja_out_prods_cajaid_required_msg));
            return false;

        }
        return true;
    }





    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        // Only the update request gets the fixed "try again" message; errors from the products and
        // info requests show Volley's error text.
        if(modulo.equals("updateBox")){
            Toast toast= Toast.makeText(context, "Error de conexión, por favor intente de nuevo " , Toast.LENGTH_SHORT);
            toast.show();
        }else{
            Toast toast= Toast.makeText(context, "Error: " + error.toString(), Toast.LENGTH_SHORT);
            toast.show();
        }

        Log.e("error_ws",error.toString());
    }

    @Override
    public void onResponse(String response) {
        Log.i("response",response);
        if(modulo.equals("packageinfo")){
            responsePackageInfo(response);
        }else if(modulo.equals("updateBox")){
            responseUpdateBox(response);
        }else{
            responsePackageProds(response);
        }
    }

    /**
     * Only the first element of data is read. An empty or missing data array throws JSONException,
     * whose catch ends loading and shows the error. A box already "Finalizada" leads back to
     * salidas without sending an update.
     */
    private void responsePackageInfo(String response){
        JSONObject responseJSON;
        try {
            responseJSON = new JSONObject(response);
            JSONArray data = responseJSON.getJSONArray("data");
            String cStatus = data.getJSONObject(0).optString("cStatus");
            notloadingWMS();
            if(cStatus.equalsIgnoreCase("Finalizada")){
                sessionController.putSharedPreferences("modsalida",String.valueOf(R.id.salidas));
                navigation.navigate(R.id.salidas);
                DialogAlert(context, getResources().getString(R.string.caja_out_prods_292677_show_alert_alert_title), getResources().getString(R.string.caja_out_prods_292677_show_alert_alert_message));
            }else{
                // Any status other than "Finalizada", including an empty one when cStatus is
                // missing, leads to the update request if a box id is stored.
                if(validationUpdateBox()){
                    doRequestUpdateBox();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }

    }

    private void responsePackageProds(String response){
        JSONObject responseJSON;
        JSONArray data;
        JSONObject settings;
        try {
            responseJSON = new JSONObject(response);
            // A response without a "settings" object throws here, so the list is not built and the
            // catch below ends loading and shows the error.
            settings = responseJSON.getJSONObject("settings");
            data = responseJSON.getJSONArray("data");
            listaProducts = new ArrayList<List<ContentValues>>();
            if (data != null) {
                try {
                    // optString turns a missing field into an empty string, so every key is
                    // present in each row even when the server leaves it out.
                    for (int i = 0; i < data.length(); i++) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("ProductName", data.getJSONObject(i).optString("ProductName"));
                        contentValues.put("ProductCODE", data.getJSONObject(i).optString("ProductCODE"));
                        contentValues.put("ProductQTY", data.getJSONObject(i).optString("ProductQTY"));
                        contentValues.put("ProductQrest", data.getJSONObject(i).optString("ProductQrest"));
                        contentValues.put("ProductQdone", data.getJSONObject(i).optString("ProductQdone"));
                        contentValues.put("ProductQstatus", data.getJSONObject(i).optString("ProductQstatus"));
                        contentValues.put("cnReserva", data.getJSONObject(i).optString("cnReserva"));
                        // The reservation order value comes from the server field "AssetResv" but
                        // is stored and forwarded as "OSReserva".
                        contentValues.put("OSReserva", data.getJSONObject(i).optString("AssetResv"));

                        listaProducts.add(Arrays.asList(contentValues));
                    }
                    // A new adapter is created for each response and given the same list reference
                    // as listaProducts.
                    adapterListView = new AdapterListView(listaProducts);
                    adapterListView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clicked view's adapter position indexes listaProducts directly.
                            // Only rows whose status is "0" open prodEnvia; clicks on other rows
                            // do nothing.
                            int position = recyclerProducts.getChildAdapterPosition(v);
                            ContentValues array = listaProducts.get(position).get(0);
                            if (array.get("ProductQstatus").toString().equalsIgnoreCase("0")) {
                                // The keys are written into the shared arguments bundle, so they
                                // stay there and are overwritten by the next clicked row.
                                // ProductQTY and ProductQdone are not passed on.
                                parametros.putString("ProductName", array.get("ProductName").toString());
                                parametros.putString("ProductCODE", array.get("ProductCODE").toString());
                                parametros.putString("ProductQrest", array.get("ProductQrest").toString());
                                parametros.putString("ProductQstatus", array.get("ProductQstatus").toString());
                                parametros.putString("cnReserva", array.get("cnReserva").toString());
                                parametros.putString("OSReserva", array.get("OSReserva").toString());

                                Log.i("parametros",parametros.toString());
                                // The selected product code is also kept in session storage under
                                // "wms_pcode_OUT", alongside the bundle.
                                sessionController.putSharedPreferences("wms_pcode_OUT", array.get("ProductCODE").toString());
                                sessionController.putSharedPreferences("modsalida", String.valueOf(R.id.prodEnvia));
                                navigation.navigate(R.id.prodEnvia, parametros);
                            }
                        }
                    });
                    recyclerProducts.setAdapter(adapterListView);
                    recyclerProducts.setVisibility(View.VISIBLE);
                    // Loading is cleared only after the adapter is attached. An empty data array
                    // still reaches this line and shows an empty list.
                    notloadingWMS();

                } catch (JSONException e) {
                    e.printStackTrace();
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
            Log.i("contenValues", listaProducts.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads only the first element of data. Its "Result" decides between the success dialog with a
     * return to salidas and the failure dialog, which keeps the user here.
     */
    private void responseUpdateBox(String response){
        JSONObject responseJSON;
        try {
            responseJSON = new JSONObject(response);
            JSONArray data = responseJSON.getJSONArray("data");
            String cResult = data.getJSONObject(0).optString("Result");
            notloadingWMS();
            // optString also stringifies numbers, so both {"data":[{"Result":"1"}]} and
            // {"data":[{"Result":1}]} count as success. Any other value, including a missing one
            // that becomes "", shows the failure dialog.
            if(cResult.equals("1")){
                DialogAlert(context, getResources().getString(R.string.caja_out_prods_290649_show_alert_alert_title), getResources().getString(R.string.caja_out_prods_290649_show_alert_alert_message));
                sessionController.putSharedPreferences("modsalida",String.valueOf(R.id.salidas));
                navigation.navigate(R.id.salidas);
            }else{
                DialogAlert(context, getResources().getString(R.string.caja_out_prods_290649_show_alert_alert_title_84869265), getResources().getString(R.string.caja_out_prods_290649_show_alert_alert_message_84869266));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the one-element product lists to table cells. Each cell's root view gets this adapter
     * as its click listener, and onClick passes the click to the listener set through
     * setOnClickListener; with none set, clicks are only logged.
     */
    public class AdapterListView extends RecyclerView.Adapter<AdapterListView.ListViewHolder> implements  View.OnClickListener{
        ArrayList<List<ContentValues>> myArray;
        private View.OnClickListener listener;

        public AdapterListView(ArrayList<List<ContentValues>> myArray) {
            this.myArray=myArray;
        }

        @NonNull
        @Override
        public AdapterListView.ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent means the cell root's layout_ attributes are not
            // applied.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_caja_out_prods_tablecell, null, false);
            view.setOnClickListener(this);
            return new AdapterListView.ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AdapterListView.ListViewHolder holder, int position) {
                holder.qdone.setText(ValueValido(myArray.get(position).get(0).get("ProductQdone").toString()));
                holder.qTotal.setText(ValueValido(myArray.get(position).get(0).get("ProductQTY").toString()));
                holder.pCode.setText(ValueValido(myArray.get(position).get(0).get("ProductCODE").toString()));
                holder.pName.setText(ValueValido(myArray.get(position).get(0).get("ProductName").toString()));
                holder.qtogo.setText(ValueValido(myArray.get(position).get(0).get("ProductQrest").toString()));
            // A status of "1" greys the done and remaining counts (opaque RGB 169,169,169) and
            // shows the close button.
            if(myArray.get(position).get(0).get("ProductQstatus").toString().equalsIgnoreCase("1")){
                holder.qdone.setTextColor(Color.argb(255,169,169,169));
                holder.qtogo.setTextColor(Color.argb(255,169,169,169));
                btCerrarCaja.setVisibility(View.VISIBLE);
            }
            // The done quantity must be an integer string: "2" parses to 2 and shows the close
            // button, "0" leaves it as it is, and a non-numeric value throws NumberFormatException
            // during binding.
            if((Integer.parseInt(myArray.get(position).get(0).get("ProductQdone").toString()))>=1){
                btCerrarCaja.setVisibility(View.VISIBLE);
            }
            // INVISIBLE rather than GONE keeps the flag's space, so cells with and without a
            // reservation line up.
            if(myArray.get(position).get(0).get("cnReserva").equals("1")){
                holder.FlagReserva.setVisibility(View.VISIBLE);
            }else{
                holder.FlagReserva.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null){
                Log.i("v",v.toString());
                listener.onClick(v);
            }else{
                Log.i("listener", "is null");
            }

        }


        /**
         * Only swaps the reference and does not notify, so the caller must tell RecyclerView that
         * the data changed.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0.
            return 0;
        }

        @Override
        public int getItemCount() {
            return myArray.size();
        }

        public void eliminar() {
            // The size is read before clearing so the removal range covers every old row: 5 rows
            // give notifyItemRangeRemoved(0, 5). The list is the same object as listaProducts, so
            // that list is emptied too.
            int size = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0, size);

        }

        public void eliminarItem(String serialnumber){
            for(int i = 0; i<getItemCount();i++){
                myArray.remove(i);
                notifyItemRemoved(i);
            }
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        /**
         * Finds the cell's text views once per holder so onBindViewHolder can set them on each
         * bind without looking them up again.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView qtogo,qdone,qTotal,pName,pCode,FlagReserva;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);

                qtogo=itemView.findViewById(R.id.qtogo);
                qdone=itemView.findViewById(R.id.qdone);
                qTotal=itemView.findViewById(R.id.qTotal);
                pCode=itemView.findViewById(R.id.pCode);
                pName=itemView.findViewById(R.id.pName);
                FlagReserva=itemView.findViewById(R.id.FlagResrva);
            }

        }
    }
}
