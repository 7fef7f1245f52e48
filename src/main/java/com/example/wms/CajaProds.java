/*
 * Shows the products of the box whose id is stored under "wms_cid_IN" in shared preferences, and
 * lets the user close that box. Loading the view sends the packageprods request, and its response
 * fills the RecyclerView. The close button asks for the box status first; if the box is not yet
 * "Finalizada" and a box id is present, it sends the update request. All three POST requests share
 * this fragment as their Volley listener. The field modulo, set just before each request is
 * queued, decides which handler gets the reply, so replies are routed by whichever request was
 * started last.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
 * Fragment that lists the products of a box.
 * Use the {@link CajaProds#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CajaProds extends BaseFragment implements Response.Listener<String>,Response.ErrorListener{

    Context context;
    NavController navigation;
    RecyclerView recyclerProducts;
    /**
     * Created again on each successful product load and given the same list object held in
     * listaProducts.
     */
    AdapterListView adapterListView;
    Button btback;
    /**
     * Each entry is a one-element list that wraps a single ContentValues row; both the click
     * handler and the adapter always read index 0.
     */
    ArrayList<List<ContentValues>> listaProducts;
    /**
     * Created once in onCreate and used by all three request methods.
     */
    RequestQueue request;
    SessionController sessionController;
    Button btCierra;
    /**
     * Holds the name of the most recently started request: "packageprods", "packageinfo" or
     * "updateBox". onResponse and onErrorResponse compare against these exact strings.
     */
    String modulo;

    public CajaProds() {
        // Required empty public constructor
    }

    /**
     * Factory method that creates a new instance of this fragment.
     * The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CajaProds.
     */
    public static CajaProds newInstance(String param1, String param2) {
        // Both parameters are ignored, and the fragment gets an empty argument bundle.
        CajaProds fragment = new CajaProds();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("entradas");
        Log.i("CLASS_NAME",this.getClass().getName());
        context=getContext();
        sessionController=new SessionController(context);
        // The queue must exist before onViewCreated calls doRequest, and onCreate runs before the
        // view is created.
        request= Volley.newRequestQueue(context);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_caja_prods, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerProducts=view.findViewById(R.id.TABLEVIEW1);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerProducts.setLayoutManager(llm);
        // Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
        recyclerProducts.setHasFixedSize(true);
        // The click handlers and response handlers all navigate through this controller, so it
        // must be set before doRequest can get a reply.
        navigation= Navigation.findNavController(view);
        btback=view.findViewById(R.id.btback);
        btCierra=view.findViewById(R.id.btCierra);
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        // Runs each time the view is created, so coming back to this screen reloads the list from
        // the server.
        doRequest();
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the destination id as a string under "modentrada" before going back to
                // the entries screen.
                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.entradas));
                navigation.navigate(R.id.entradas);
            }
        });
        btCierra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing does not update the box directly. It first fetches the box status, and
                // responsePackageInfo decides whether the update is sent.
                doRequestPackageInfo();
            }
        });
    }

    /**
     * Sets modulo before queuing so the reply goes to responsePackageProds. The box id is sent as
     * "cajaID" together with the session uid, key and url.
     */
    public void doRequest(){
        String url="https://wswms.example/PackageProds.php";
        Log.i("url",url);
        modulo="packageprods";
        loadingWMS();
        StringRequest stringRequest= new StringRequest(Request.Method.POST, url, this,this){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params= new HashMap<>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("cajaID",sessionController.getSharedPreferences("wms_cid_IN"));
                // Only the parameter names are logged, not their values.
                Log.i("params",params.keySet().toString());
                return params;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Sends the same session values as doRequest, but the box id goes under the name "cID". The
     * reply is routed to responsePackageInfo.
     */
    public void doRequestPackageInfo(){
        String url="https://wswms.example/PackageInfo.php";
        Log.i("url",url);
        modulo="packageinfo";
        loadingWMS();
        StringRequest stringRequest= new StringRequest(Request.Method.POST, url, this,this){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params= new HashMap<>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("cID", sessionController.getSharedPreferences("wms_cid_IN"));
                Log.i("params",params.keySet().toString());
                return params;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Asks the server to mark the box as "Finalizado-Parcial". It is only called from
     * responsePackageInfo, after validationUpdateBox has passed.
     */
    public void doRequestUpdateBox(){
        String url="https://wswms.example/UpdateBox.php";
        modulo="updateBox";
        Log.i("url",url);
        loadingWMS();
        Date d=new Date();
        DateFormat.format("yyyy-M-d", d.getTime());
        StringRequest stringRequest= new StringRequest(Request.Method.POST, url, this,this){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params= new HashMap<>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("cajaID",sessionController.getSharedPreferences("wms_cid_IN"));
                params.put("cStatus","Finalizado-Parcial");
                Log.i("params",params.keySet().toString());
                return params;
            }
        };
        // Sets a 15000 ms timeout with zero retries, so a timeout is reported once to
        // onErrorResponse and the update is not sent again automatically.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                0,
                1.0f));
        request.add(stringRequest);
    }

    private boolean validationUpdateBox(){
        // An empty stored box id stops the update and shows an alert instead.
        if(sessionController.getSharedPreferences("wms_cid_IN").equals("")){
            DialogAlert(context,"Error cajaId",  getResources().getString(R.string.caja_out_prods_cajaid_required_msg));
            return false;
        }
        return true;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        // Failed box updates show a fixed retry message. Failures of the other two requests show
        // the Volley error text.
        if(modulo.equals("updateBox")){// mensaje generico al actualizar una caja
            Toast.makeText(context,"Error de conexión, por favor intente de nuevo ",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context,"Error: "+error.toString(),Toast.LENGTH_SHORT).show();
        }
        Log.e("error_ws",error.toString());
    }

    @Override
    public void onResponse(String response) {
        Log.i("response",response);
        // The handler is chosen from modulo, not from the URL of the reply.
        if(modulo.equals("packageinfo")){
            responsePackageInfo(response);
        }
        else if(modulo.equals("updateBox")){
            responseUpdateBox(response);
        }
        else if(modulo.equals("packageprods")){
            responsePackageProds(response);
        }
    }

    private void responsePackageInfo(String response){
        try {
            JSONObject jsonObject=new JSONObject(response);
            // Only the first element of data is read. A missing or empty data array throws before
            // notloadingWMS, and the catch ends loading and shows the error.
            String cStatus= jsonObject.getJSONArray("data").getJSONObject(0).optString("cStatus");
            notloadingWMS();
            // The comparison ignores case, so "FINALIZADA" also goes to the box list. A missing
            // cStatus key gives "" from optString, which takes the update branch.
            if(cStatus.equalsIgnoreCase("Finalizada")){
                // Records the box-list screen under "modsalida" before navigating, and the dialog
                // is shown after the navigation call.
                sessionController.putSharedPreferences("modsalida",String.valueOf(R.id.listaCajas));
                navigation.navigate(R.id.listaCajas);
                DialogAlert(context,  getResources().getString(R.string.caja_out_prods_292677_show_alert_alert_title) ,getResources().getString(R.string.caja_out_prods_292677_show_alert_alert_message));
            }else{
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
        try {
            JSONObject jsonObject=new JSONObject(response);
            // The result is discarded. Reading "settings" makes a reply without that object throw,
            // so it goes to the outer catch.
            jsonObject.getJSONObject("settings");
            JSONArray data=jsonObject.getJSONArray("data");
            // A fresh list is built on every load, so rows from an earlier load are not kept.
            listaProducts=new ArrayList<>();
            if(data!=null){
                try {
                    for(int i=0;i<data.length();i++){
                        ContentValues values= new ContentValues();
                        // optString returns "" for a missing key, so every row has all seven keys.
                        // The adapter and click handler rely on this when they call toString on
                        // each value.
                        values.put("ProductName",data.getJSONObject(i).optString("ProductName"));
                        values.put("ProductCODE",data.getJSONObject(i).optString("ProductCODE"));
                        values.put("ProductQTY",data.getJSONObject(i).optString("ProductQTY"));
                        values.put("ProductQrest",data.getJSONObject(i).optString("ProductQrest"));
                        values.put("ProductQdone",data.getJSONObject(i).optString("ProductQdone"));
                        values.put("ProductQstatus",data.getJSONObject(i).optString("ProductQstatus"));
                        values.put("cnReserva",data.getJSONObject(i).optString("cnReserva"));
                        // Arrays.asList gives a fixed-size list holding just this row.
                        listaProducts.add(Arrays.asList(values));
                    }
                    adapterListView=new AdapterListView(listaProducts);
                    adapterListView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clicked row view maps to its adapter position. Because the
                            // adapter holds this same listaProducts object, that position indexes
                            // this list directly.
                            int position=recyclerProducts.getChildAdapterPosition(v);
                            ContentValues array=listaProducts.get(position).get(0);
                            Log.i("ProductQstatus",array.get("ProductQstatus").toString());
                            // Only rows with status "0" open the product screen. Rows with status
                            // "1" or "2" ignore clicks apart from the log line.
                            if(array.get("ProductQstatus").toString().equalsIgnoreCase("0")){
                                Bundle parametros= new Bundle();
                                parametros.putString("ProductName",array.get("ProductName").toString());
                                parametros.putString("ProductCODE",array.get("ProductCODE").toString());
                                parametros.putString("ProductQrest",array.get("ProductQrest").toString());
                                parametros.putString("ProductQstatus",array.get("ProductQstatus").toString());
                                Log.i("parametros",parametros.toString());
                                // The product code is also stored in "wms_pcode_IN", and
                                // "modentrada" is pointed at the product screen before navigating
                                // with the bundle.
                                sessionController.putSharedPreferences("wms_pcode_IN",  array.get("ProductCODE").toString());
                                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.prodinout));
                                navigation.navigate(R.id.prodinout,parametros);
                            }
                        }
                    });
                    recyclerProducts.setAdapter(adapterListView);
                    recyclerProducts.setVisibility(View.VISIBLE);
                    // The progress indicator ends only after the adapter is attached, so it stays
                    // visible while the rows are built.
                    notloadingWMS();

                } catch (JSONException e) {
                    e.printStackTrace();
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
            Log.i("contenValues",listaProducts.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    private void responseUpdateBox(String response){
        try {
            JSONObject jsonObject=new JSONObject(response);
            // Only the first element of data is read. A missing or empty array throws and is
            // handled by the catch.
            String result=jsonObject.getJSONArray("data").getJSONObject(0).optString("Result");
            notloadingWMS();
            // Only the exact string "1" counts as success. Any other value, including "" for a
            // missing key, shows the failure dialog and stays on this screen.
            if(result.equals("1")){
                sessionController.putSharedPreferences("modsalida",String.valueOf(R.id.listaCajas));
                navigation.navigate(R.id.listaCajas);
                DialogAlert(context, getResources().getString(R.string.caja_prods_290642_show_alert_alert_title_84868527) , getResources().getString(R.string.caja_prods_290642_show_alert_alert_message_84868528));
            }else{
                DialogAlert(context, getResources().getString(R.string.caja_prods_290642_show_alert_alert_title), getResources().getString(R.string.caja_prods_290642_show_alert_alert_message));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows one row per product and passes every row click on to the listener the fragment
     * supplies. The adapter keeps the caller's list by reference, so clearing through it also
     * empties the fragment's listaProducts.
     */
    public class AdapterListView extends RecyclerView.Adapter<AdapterListView.ListViewHolder> implements View.OnClickListener{

        ArrayList<List<ContentValues>> myArray;
        private View.OnClickListener listener;

        public AdapterListView(ArrayList<List<ContentValues>> myArray) {
            this.myArray=myArray;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With no parent given when inflating, the layout_ attributes on the cell's root
            // element are not applied.
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_caja_prods_tablecell,null,false);
            // The adapter itself is the click listener of every row view, and it forwards clicks
            // in onClick.
            view.setOnClickListener(this);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            // The quantities and code are shown exactly as the server's strings.
            holder.qdone.setText(myArray.get(position).get(0).get("ProductQdone").toString());
            holder.qTotal.setText(myArray.get(position).get(0).get("ProductQTY").toString());
            holder.pCode.setText(myArray.get(position).get(0).get("ProductCODE").toString());
            holder.pName.setText(myArray.get(position).get(0).get("ProductName").toString());
            holder.qtogo.setText(myArray.get(position).get(0).get("ProductQrest").toString());
            // Status "1" or "2" first sets medium gray (128). Status "1" is then overridden by the
            // lighter gray (169) below. Status "0" sets blue for done and red for remaining. Other
            // values set no color.
            if(myArray.get(position).get(0).get("ProductQstatus").toString().equalsIgnoreCase("1")||myArray.get(position).get(0).get("ProductQstatus").toString().equalsIgnoreCase("2")){
                holder.qdone.setTextColor(Color.argb(255,128,128,128));
                holder.qtogo.setTextColor(Color.argb(255,128,128,128));
            }

            if(myArray.get(position).get(0).get("ProductQstatus").toString().equalsIgnoreCase("1")){//gris claro
                holder.qdone.setTextColor(Color.argb(255,169,169,169));
                holder.qtogo.setTextColor(Color.argb(255,169,169,169));
            }

            if(myArray.get(position).get(0).get("ProductQstatus").toString().equalsIgnoreCase("0")) {//hecho azul, restante rojo
                holder.qdone.setTextColor(Color.argb(255,30,144,255));
                holder.qtogo.setTextColor(Color.argb(255,255,0,0));
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // Matches the number of product rows, one per entry in the shared list.
            return this.myArray.size();
        }

        /**
         * Captures the size before clearing so the removal notice covers every former row, for
         * example 0 to 5 when there were five rows.
         */
        public void eliminar(){
            int tam=myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0,tam);
        }

        public void eliminarItem(String serialnumber){
            for (int i=0;i<getItemCount();i++){
                myArray.remove(i);
                notifyItemRemoved(i);
            }
        }

        public void setOnClickListener(View.OnClickListener listener){
            this.listener=listener;
        }

        /**
         * With no listener set, a click only writes a log line.
         */
        @Override
        public void onClick(View v) {
            if(listener!=null){
                Log.i("v",v.toString());
                listener.onClick(v);
            }else{
                Log.i("listener","is null");
            }
        }

        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        /**
         * Looks up the row's text views once, when the holder is created, so binding only has to
         * set text and colors.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder{
            TextView qtogo, qdone, qTotal, pName, pCode, FlagReserva;
            public ListViewHolder( @NonNull View itemView) {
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
