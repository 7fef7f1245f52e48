/*
 * Lists the inventories returned by the InvEnCurso endpoint for the stored warehouse and opens the
 * registers screen for a tapped one. onViewCreated sets up the recycler and calls doRequest, which
 * posts session values through Volley. onResponse turns the data array into listaInventarios and
 * builds an AdapterListView over that same list. A row tap stores the chosen inventory id and the
 * current module through SessionController, then navigates with the arguments this fragment
 * received. The back button records home3 as the module before going there.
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
 * Serves as both the reply and the error listener of its own Volley request, so doRequest passes
 * this twice.
 */
public class listaInvent extends BaseFragment  implements Response.Listener<String>, Response.ErrorListener {
    Button btback;
    NavController navigation;

    Context context;
    SessionController sessionController;
    RequestQueue request;

    /**
     * Holds the arguments Bundle given to this fragment, which is forwarded unchanged when a row
     * opens invRegisters; it stays null when no arguments were given.
     */
    Bundle parametros;

    AdapterListView adapterListV;
    /**
     * Each entry wraps exactly one ContentValues, read with get(0); the adapter shares this list
     * object.
     */
    ArrayList<List<ContentValues>> listaInventarios = new ArrayList<List<ContentValues>>();
    RecyclerView recyclerView;

    /**
     * Attaches an empty arguments Bundle, so onCreate finds non-null arguments and parametros
     * becomes that empty Bundle.
     */
    public static listaInvent newInstance(String param1, String param2) {
        listaInvent fragment = new listaInvent();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        insertarMenu("inventarios");
        Log.i("CLASS_NAME",this.getClass().getName());
        // The context, the session helper and the request queue are created once here and reused
        // by doRequest and the reply handlers.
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
        return inflater.inflate(R.layout.fragment_lista_invent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.TABLEinv);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);

        navigation = Navigation.findNavController(view);
        ProgressBar pb = view.findViewById(R.id.progressBarWMS);
        // Registered before doRequest, which begins by calling loadingWMS.
        setProgressBar(pb);
        doRequest();

        btback = view.findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records home3's resource id, as a string, under modinventario, the same key that
                // a row tap sets to invRegisters.
                sessionController.putSharedPreferences("modinventario", String.valueOf(R.id.home3));
                navigation.navigate(R.id.home3);
            }
        });

    }

    /**
     * Queues one POST carrying the stored uid, key, url and warehouse id; the reply comes back to
     * onResponse or onErrorResponse here. Volley calls getParams when it builds the body, so the
     * stored values are read at send time.
     */
    public void doRequest() {
        String url="https://api.wms.example/InvEnCurso.php";
        Log.i("url",url);

        loadingWMS();
        StringRequest stringRequest= new StringRequest(Request.Method.POST, url,this,this ){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params=new HashMap<String, String>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url",sessionController.getSharedPreferences("opf_url"));
                params.put("wID",sessionController.getSharedPreferences("wms_wID"));

                Log.i("params",params.keySet().toString());
                return params;
            }
        };
        request.add(stringRequest);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Ends the loading state begun in doRequest before showing the error Toast.
        notloadingWMS();
        Toast.makeText(context,"Error: "+ error.toString(), Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    /**
     * Reads the data array without checking any status field. A reply without that array throws in
     * the outer catch before listaInventarios is replaced, so the previous adapter stays in place.
     */
    @Override
    public void onResponse(String response) {
        try {
            JSONObject responseJSON = new JSONObject(response);
            JSONArray data = responseJSON.getJSONArray("data");
            listaInventarios = new ArrayList<List<ContentValues>>();
            if (data != null) {

                try {
                    for (int i = 0, j = data.length(); i < j; i++) {
                        ContentValues values = new ContentValues();

                        // Some keys are renamed when stored: AsignadoA becomes asignado, Mensaje
                        // becomes mensaje and Estado becomes estado. Missing fields become empty
                        // strings through optString.
                        values.put("InventarioID", data.getJSONObject(i).optString("InventarioID"));
                        values.put("asignado", data.getJSONObject(i).optString("AsignadoA"));
                        values.put("mensaje", data.getJSONObject(i).optString("Mensaje"));
                        values.put("NombreInv", data.getJSONObject(i).optString("NombreInv"));
                        values.put("FechaInv", data.getJSONObject(i).optString("FechaInv"));
                        values.put("estado", data.getJSONObject(i).optString("Estado"));
                        // Stores one fixed-size, single-element list per inventory, matching the
                        // get(0) reads.
                        listaInventarios.add(Arrays.asList(values));
                    }

                    // The adapter holds listaInventarios itself, and nothing in this class gives
                    // it another list, so positions in the adapter index listaInventarios
                    // directly.
                    adapterListV = new AdapterListView(listaInventarios);

                    adapterListV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The adapter position is used directly as an index into
                            // listaInventarios.
                            int position = recyclerView.getChildAdapterPosition(v);
                            ContentValues array = listaInventarios.get(position).get(0);
                            // The NavController is looked up from the tapped row's view, not taken
                            // from the navigation field.
                            NavController navigation = Navigation.findNavController(v);
                            // Only rows with a non-empty InventarioID navigate.
                            if(!array.get("InventarioID").toString().isEmpty()){
                                sessionController.putSharedPreferences("wms_inv_ID",array.get("InventarioID").toString());
                                // modinventario records the resource id of invRegisters, as a
                                // string, for the screen being entered.
                                sessionController.putSharedPreferences("modinventario", String.valueOf(R.id.invRegisters));

                                // If parametros is null, the destination receives no arguments.
                                navigation.navigate(R.id.invRegisters,parametros);
                            }
                        }
                    });
                    // The recycler gets its adapter only after a reply has been parsed.
                    recyclerView.setAdapter(adapterListV);
                    recyclerView.setVisibility( View.VISIBLE );
                    notloadingWMS();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A bad element stops parsing; the rows read so far remain in listaInventarios
                    // without an adapter over them.
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }
            }

            Log.i("contenValues",listaInventarios.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Shows name, date, status, message and assignee for each inventory and forwards row taps to
     * one listener; it keeps the passed list by reference.
     */
    public class AdapterListView extends RecyclerView.Adapter<AdapterListView.ListViewHolder> implements View.OnClickListener {

        /**
         * The constructor replaces this initial empty list with its argument.
         */
        ArrayList<List<ContentValues>> myArray = new ArrayList<List<ContentValues>>();

        public AdapterListView(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_list_invent_tablecell, null, false);

            // Each row uses the adapter as its click listener, which passes the tap on to the
            // listener set through setOnClickListener.
            view.setOnClickListener(this);

            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ListViewHolder listViewHolder, int position) {

            // Reads five keys from the row's single ContentValues, under the names that onResponse
            // stored them with.
            listViewHolder.iName.setText(myArray.get(position).get(0).get("NombreInv").toString());
            listViewHolder.iDate.setText(myArray.get(position).get(0).get("FechaInv").toString());
            listViewHolder.iStatus.setText(myArray.get(position).get(0).get("estado").toString());
            listViewHolder.iDetalles.setText(myArray.get(position).get(0).get("mensaje").toString());
            listViewHolder.iAsignado.setText(myArray.get(position).get(0).get("asignado").toString());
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
            TextView iName;
            TextView iDate;
            TextView iStatus;
            TextView iDetalles;
            TextView iAsignado;

            public ListViewHolder(View itemView) {
                super(itemView);

                iName = itemView.findViewById(R.id.iName);
                iDate = itemView.findViewById(R.id.iDate);
                iStatus = itemView.findViewById(R.id.iStatus);
                iDetalles = itemView.findViewById(R.id.iDetalles);
                iAsignado = itemView.findViewById(R.id.iAsignado);
            }
        }
        /**
         * Clears the held list in place and reports the removed range; while the adapter still
         * shares listaInventarios, that list is cleared too.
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
         * Until a listener is set, a tap is only logged.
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
         * Swaps the list without notifying the RecyclerView, so rows refresh only on a later
         * notify or rebind.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        /**
         * Replaces the list and redraws every row; the list is kept as given, not copied.
         */
        public void filtrar(ArrayList<List<ContentValues>> myArray){
            this.myArray = myArray;
            notifyDataSetChanged();
        }
        /**
         * Returns the held list object itself.
         */
        public ArrayList<List<ContentValues>> getMyArray() {
            return myArray;
        }
    }
}
