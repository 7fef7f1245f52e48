/*
 * Shows a vertical list of boxes for the order whose id is stored in the session preference
 * wms_osid_out. Once the view exists, a POST request carrying the session's uid, key and url is
 * queued with Volley, and the fragment itself receives the reply. onResponse turns each element of
 * the JSON "data" array into a ContentValues row, and the inner adapter binds five of its fields
 * to text cells. The progress bar is shown before the request and hidden on success, on either
 * parse error and on a network error. The back button records osh_detail under "modinfo" and
 * returns there with the arguments this fragment received.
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
import androidx.annotation.Nullable;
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
 * The fragment is its own Volley listener, so doRequest passes "this" twice and the reply arrives
 * in onResponse or onErrorResponse.
 */
public class listacajas_osh  extends BaseFragment implements Response.Listener<String>, Response.ErrorListener{

    Context context;
    RecyclerView recyclerView;
    AdapterListView adapterListOS;
    NavController navigation;
    Bundle parametros;
    /**
     * Each row is a one-element list holding a single ContentValues, which is why every reader
     * takes get(0).
     */
    ArrayList<List<ContentValues>> listaOs;
    SessionController sessionController;
    RequestQueue request;
    Button btback;



    public listacajas_osh() {
        // Required empty public constructor
    }


    /**
     * Both parameters are ignored; the fragment gets an empty argument Bundle, so getArguments is
     * non-null but carries no keys.
     */
    public static listacajas_osh newInstance(String param1, String param2) {
        listacajas_osh fragment = new listacajas_osh();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("salidas");
        Log.i("CLASS_NAME",getClass().getName());
        // The context is captured once and reused by the session store, the request queue, the
        // layout manager and every Toast.
        context=getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);
        // parametros stays null when no arguments were passed, and the back button then forwards
        // that null to navigate.
        if (getArguments() != null) {
            parametros = getArguments();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_listacajas_osh, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        recyclerView=view.findViewById(R.id.TABLEos);
        LinearLayoutManager llm=new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // The layout manager is vertical, so the rows stack top to bottom and scroll vertically.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        navigation= Navigation.findNavController(view);

        // The progress bar is registered before doRequest, whose first step is loadingWMS.
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        doRequest();


        btback=view.findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The destination id is stored as a string under "modinfo" before navigating, so
                // it is already saved when navigation starts.
                sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.osh_detail));
                navigation.navigate(R.id.osh_detail,parametros);

            }
        });

    }


    public void  doRequest()
    {
        String url="https://wms.example/PackageListxOSOC.php" ;
        Log.i("url",url);
        loadingWMS();
        // getParams is overridden so the form fields are read from the session when Volley builds
        // the request body, not when doRequest runs.
        StringRequest stringRequest= new StringRequest(Request.Method.POST, url, this,this){


            @Override
            protected Map<String, String> getParams()  {

                Map<String, String> params=new HashMap<String, String>();
                params.put("uid",sessionController.getSharedPreferences("opf_uid"));
                params.put("key",sessionController.getSharedPreferences("opf_key"));
                params.put("url",sessionController.getSharedPreferences("opf_url"));
                // wms_osid_out selects which order's boxes the server lists.
                params.put("OC_OS_id",sessionController.getSharedPreferences("wms_osid_out"));


                // Only the key names are logged, so the uid and key values stay out of the log.
                Log.i("params",params.keySet().toString());

                return params;
            }
        };

        request.add(stringRequest);

    }
    @Override
    public void onErrorResponse(VolleyError error) {

        // The progress bar is hidden before the Toast so the screen does not stay in the loading
        // state after a failure.
        notloadingWMS();
        Toast.makeText(context,"Error: "+error.toString(),Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());

    }

    @Override
    public void onResponse(String response) {

        try {
            Log.i("response_listaos",response);
            JSONObject responseJSON = new JSONObject(response);
            // The returned object is discarded; the call only requires a "settings" object, and a
            // missing one throws into the outer catch before any list is built.
            responseJSON.getJSONObject("settings");
            JSONArray data=responseJSON.getJSONArray("data");
            // A fresh list is built for every reply, and a new adapter wraps it below, so rows
            // from an earlier reply are never mixed in.
            listaOs = new ArrayList<List<ContentValues>>();

            if(data!=null)
            {

                try {
                    for (int i = 0; i < data.length(); i++) {
                        ContentValues content = new ContentValues();
                        // optString yields an empty string for a missing key, so every key below
                        // exists in the row and the adapter's toString calls have a value to read.
                        content.put("osid",data.getJSONObject(i).optString("osid"));
                        content.put("asuntoOS",data.getJSONObject(i).optString("asuntoOS"));
                        content.put("cAssigned",data.getJSONObject(i).optString("cAssigned"));
                        content.put("cNdeGuia",data.getJSONObject(i).optString("cNdeGuia"));
                        content.put("cFCompletado",data.getJSONObject(i).optString("cFCompletado"));
                        content.put("cDate",data.getJSONObject(i).optString("cDate"));
                        content.put("FechaOS",data.getJSONObject(i).optString("FechaOS"));
                        content.put("cStatus",data.getJSONObject(i).optString("cStatus"));
                        content.put("osCuenta",data.getJSONObject(i).optString("osCuenta"));
                        content.put("Reservado",data.getJSONObject(i).optString("Reservado"));

                        content.put("OSNum",data.getJSONObject(i).optString("OSNum"));
                        content.put("osUser",data.getJSONObject(i).optString("osUser"));

                        content.put("osContacto",data.getJSONObject(i).optString("osContacto"));
                        content.put("osDirEnvio",data.getJSONObject(i).optString("osDirEnvio"));
                        content.put("osComuna",data.getJSONObject(i).optString("osComuna"));
                        content.put("osRegion",data.getJSONObject(i).optString("osRegion"));
                        content.put("osPais",data.getJSONObject(i).optString("osPais"));

                        // Arrays.asList wraps the row as a fixed-size, one-element list.
                        listaOs.add(Arrays.asList(content));
                    }

                    // The adapter holds a reference to listaOs itself, not a copy.
                    adapterListOS=new AdapterListView(listaOs);
                    recyclerView.setAdapter(adapterListOS);
                    recyclerView.setVisibility(View.VISIBLE);
                    // On success the bar is hidden only after the adapter is attached; if a row
                    // fails, the catch hides it instead and the previous adapter, if any, stays on
                    // screen.
                    notloadingWMS();


                }catch (JSONException je)
                {
                    je.printStackTrace();
                    notloadingWMS(); Toast.makeText(context,"Error: "+je.toString(),Toast.LENGTH_SHORT).show();
                }
            }
            // This runs after success and after a row failure alike, and listaOs is non-null here
            // because it was assigned above.
            Log.i("contenValues",listaOs.toString());
        }catch (JSONException je){je.printStackTrace(); notloadingWMS(); Toast.makeText(context,"Error: "+je.toString(),Toast.LENGTH_SHORT).show();}

    }


    /**
     * Binds one ContentValues row per cell, reading the fields cAssigned, cNdeGuia, cDate, cStatus
     * and cFCompletado.
     */
    public class AdapterListView extends RecyclerView.Adapter<AdapterListView.ListViewHolder> implements View.OnClickListener{

        ArrayList<List<ContentValues>> myArray;
        private View.OnClickListener listener;
        public AdapterListView(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        @Override
        public AdapterListView.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_listacajas_osh_tablecell1,null,false);

            return new AdapterListView.ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AdapterListView.ListViewHolder holder, int position) {
            // Each bind reads the single ContentValues at get(0) of the row at this position.
            holder.cAsignadoa.setText(myArray.get(position).get(0).get("cAssigned").toString());
            holder.lbcNguia.setText(myArray.get(position).get(0).get("cNdeGuia").toString());
            holder.cFecha.setText(myArray.get(position).get(0).get("cDate").toString());
            holder.lbCstatus.setText(myArray.get(position).get(0).get("cStatus").toString());
            holder.cFCompletado.setText(myArray.get(position).get(0).get("cFCompletado").toString());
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
         * The size is taken before clear so the removal notice covers every old row; with 5 rows,
         * positions 0 to 4 are reported as removed.
         */
        public void eliminar(){
            int index=myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0,index);

        }

        public void eliminarItem(String serialnumber){


            for(int i=0;i<this.getItemCount();i++) {
                myArray.remove(i);
                notifyItemRemoved(i);
            }
        }

        public void setOnClickListener(View.OnClickListener listener)
        {
            this.listener=listener;

        }



        /**
         * A view click is forwarded to the listener given to setOnClickListener; with none set, it
         * is only logged.
         */
        @Override
        public void onClick(View view) {
            if(listener !=null)
            {
                Log.i("v",view.toString());
                listener.onClick(view);
            }
            else{Log.i("listener","is null");}

        }

        /**
         * No notify call is made, so the RecyclerView shows the new list only after a later notify
         * or rebind.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        /**
         * The six text views are looked up once per inflated cell and reused on every rebind.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView cNocaja;
            TextView cAsignadoa;
            TextView lbcNguia;
            TextView cFecha;
            TextView cFCompletado;
            TextView lbCstatus;

            public ListViewHolder(View itemView) {
                super(itemView);
                cNocaja=itemView.findViewById(R.id.cNocaja);
                cAsignadoa=itemView.findViewById(R.id.cAsignadoa);
                lbcNguia=itemView.findViewById(R.id.lbcNguia);
                cFecha=itemView.findViewById(R.id.cFecha);
                cFCompletado=itemView.findViewById(R.id.cFCompletado);
                lbCstatus=itemView.findViewById(R.id.lbCstatus);

            }
        }
    }
}
