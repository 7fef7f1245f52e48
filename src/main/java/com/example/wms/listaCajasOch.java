/*
 * Lists the boxes belonging to the order or service id saved in the session under "wms_OCOS",
 * fetched by POST from a web service and shown read-only. onCreate keeps the arguments, and
 * onViewCreated sets up the list and starts doRequest. Volley calls back onResponse or
 * onErrorResponse on this fragment, and onResponse rebuilds listaOs and a new adapter. The back
 * button returns to the ocdetail destination with the same arguments this fragment received.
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

public class listaCajasOch extends BaseFragment  implements Response.Listener<String>, Response.ErrorListener {



    NavController navigation;

    Context context;
    SessionController sessionController;
    RequestQueue request;



    RecyclerView recyclerView;
    AdapterListView adapterListOS;
    /**
     * Stays null until the first response is parsed. Each entry is a one-element List holding one
     * ContentValues.
     */
    ArrayList<List<ContentValues>> listaOs;
    Button btback;

    /**
     * Handed back to ocdetail by the back button, and null when the fragment was created without
     * arguments.
     */
    Bundle parametros;



    public listaCajasOch() {
        // Required empty public constructor
    }

    /**
     * param1 and param2 are not stored, and the fragment gets an empty arguments Bundle.
     */
    public static listaCajasOch newInstance(String param1, String param2) {
        listaCajasOch fragment = new listaCajasOch();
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
        request= Volley.newRequestQueue(context);




        if (getArguments() !=null){
            parametros  = getArguments();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_cajas_och, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.TABLEos);


        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);

        navigation = Navigation.findNavController(view);


        // The progress bar is registered before doRequest, whose first step is loadingWMS.
        setProgressBar(view.findViewById(R.id.progressBarWMS));

        doRequest();



        btback = view.findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the destination id as a string under "modentrada", then passes the
                // received arguments back so ocdetail gets what it had sent here.
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.ocdetail ));
                navigation.navigate(R.id.ocdetail, parametros );
            }
        });



    }








    public void doRequest(){

        String url ="https://ws.warehouse.example/PackageListxOSOC.php";

        Log.i("url", url);
        loadingWMS();

        // Volley builds the params when it prepares the body, so the session values are read at
        // send time.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this,this){
            @Override
            protected Map<String,String> getParams(){

                Map<String,String> params = new HashMap<String, String>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));


                // The only filter sent besides the session values is the order or service id saved
                // under "wms_OCOS".
                params.put("OC_OS_id", sessionController.getSharedPreferences("wms_OCOS"));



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
     * Only the success path calls notloadingWMS. On a JSON error either catch just prints the
     * stack trace, so no message is shown and the loading state started in doRequest stays.
     */
    @Override
    public void onResponse(String response) {
        try {
            Log.i("response_listaos", response);

            JSONObject responseJSON = new JSONObject(response);

            // settings is not read further. getJSONObject throws when the key is absent, which
            // sends control to the outer catch.
            JSONObject settings = responseJSON.getJSONObject("settings");
            JSONArray data = responseJSON.getJSONArray("data");
            // The list is replaced before parsing, so a failure mid-loop leaves listaOs with only
            // the rows read so far while the previous adapter stays attached.
            listaOs = new ArrayList<>();
            if (data != null) {
                try {

                    for (int i = 0, len = data.length(); i < len; i++ ) {

                        ContentValues contentValue = new ContentValues();

                        // Values are copied exactly as optString returns them, an empty string for
                        // an absent key, without further processing.
                        contentValue.put("osid", data.getJSONObject(i).optString("osid"));
                        contentValue.put("asuntoOS", data.getJSONObject(i).optString("asuntoOS"));
                        contentValue.put("cAssigned", data.getJSONObject(i).optString("cAssigned"));
                        contentValue.put("cNdeGuia", data.getJSONObject(i).optString("cNdeGuia"));
                        contentValue.put("cFCompletado",  data.getJSONObject(i).optString("cFCompletado"));
                        contentValue.put("cDate",  data.getJSONObject(i).optString("cDate"));
                        contentValue.put("FechaOS",  data.getJSONObject(i).optString("FechaOS"));
                        contentValue.put("cStatus", data.getJSONObject(i).optString("cStatus"));
                        contentValue.put("osCuenta", data.getJSONObject(i).optString("osCuenta"));
                        contentValue.put("Reservado", data.getJSONObject(i).optString("Reservado"));
                        contentValue.put("OSNum", data.getJSONObject(i).optString("OSNum"));

                        contentValue.put("osUser", data.getJSONObject(i).optString("osUser"));
                        contentValue.put("osContacto", data.getJSONObject(i).optString("osContacto"));
                        contentValue.put("osDirEnvio", data.getJSONObject(i).optString("osDirEnvio"));
                        contentValue.put("osComuna", data.getJSONObject(i).optString("osComuna"));
                        contentValue.put("osRegion", data.getJSONObject(i).optString("osRegion"));
                        contentValue.put("osPais", data.getJSONObject(i).optString("osPais"));
                        contentValue.put("cDetalles", data.getJSONObject(i).optString("cDetalles"));



                        // Arrays.asList makes a fixed-size one-element list around the values.
                        listaOs.add(Arrays.asList(contentValue));

                    }

                    // No click listener is set on this adapter, and its rows are not given one, so
                    // taps on rows do nothing.
                    adapterListOS = new AdapterListView(listaOs);

                    recyclerView.setAdapter(adapterListOS);
                    recyclerView.setVisibility(View.VISIBLE);
                    notloadingWMS();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.i("contenValues", listaOs.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }







    /**
     * Holds the row list and shows one row per entry. It keeps the same click plumbing as the
     * boxes list, but nothing here connects it.
     */
    public class AdapterListView extends RecyclerView.Adapter<AdapterListView.ListViewHolder> implements View.OnClickListener  {

        ArrayList<List<ContentValues >> myArray;
        private View.OnClickListener listener;

        public AdapterListView(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Unlike onCreateViewHolder in listaCajas, the row view is not given the adapter as
            // click listener.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_lista_cajas_och_tablecell, null, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {

                // Shows five of the stored fields. Values are set as stored, so a field missing
                // from the response appears blank.
                holder.cAsignadoa.setText(myArray.get(position).get(0).get("cAssigned").toString());
                holder.cFecha.setText(myArray.get(position).get(0).get("cDate").toString());
                holder.lbCstatus.setText(myArray.get(position).get(0).get("cStatus").toString());
                holder.cFCompletado.setText(myArray.get(position).get(0).get("cFCompletado").toString());
                holder.cDetalles.setText(myArray.get(position).get(0).get("cDetalles").toString());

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
         * Clears the list object the adapter holds, which is the fragment's listaOs.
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
         * Swaps the list without telling the RecyclerView.
         */
        public void setMyArray(ArrayList<List<ContentValues>>  myArray) {
            this.myArray = myArray;
        }


        /**
         * Looks up the shown TextViews once per created row view, so binding only sets text.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder  {


            TextView  cDetalles,  lbcNguia,  lbCstatus, cAsignadoa, cFecha, cFCompletado;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);
                cDetalles = itemView.findViewById(R.id.cDetalles);
                cAsignadoa = itemView.findViewById(R.id.cAsignadoa);
                cFecha = itemView.findViewById(R.id.cFecha);
                cFCompletado= itemView.findViewById(R.id.cFCompletado);
                lbCstatus = itemView.findViewById(R.id.lbCstatus);
            }


        }
    }



}
