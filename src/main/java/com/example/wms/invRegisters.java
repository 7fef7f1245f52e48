/*
 * Fetches the records of one inventory count from a web service and shows them in a RecyclerView,
 * with a text box that narrows the list by product name. onViewCreated wires the views and calls
 * doRequest, which posts the session credentials and the inventory ID read from shared
 * preferences. Volley calls back onResponse or onErrorResponse on this fragment. onResponse
 * rebuilds listaInventarios and a new AdapterListView from the JSON "data" array. Each record is a
 * one-element list holding a ContentValues of string fields, and every reader takes its first
 * element.
 */
package com.example.wms;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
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
 * Use the {@link invRegisters#newInstance} factory method to
 * create an instance of this fragment.
 */
public class invRegisters extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    EditText search_pname;
    Bundle parametros;
    NavController navigation;

    Context context;
    RequestQueue request;
    SessionController sessionController;
    Button btback, btAdd;
    AdapterListView adapterListV;
    /**
     * Full result of the last response. filtrar always searches this list, never the adapter's
     * filtered copy, so clearing the search box brings every row back.
     */
    ArrayList<List<ContentValues>> listaInventarios = new ArrayList<>();
    RecyclerView recyclerView;

    public invRegisters() {
    }

    /**
     * Both parameters are ignored, and the fragment gets an empty arguments bundle.
     */
    public static invRegisters newInstance(String param1, String param2) {
        invRegisters fragment = new invRegisters();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("inventarios");
        Log.i("CLASS_NAME", this.getClass().getName());
        context = getContext();
        sessionController = new SessionController(context);
        // Each fragment instance gets its own request queue, and doRequest adds to it.
        request = Volley.newRequestQueue(context);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inv_registers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.TbInvMvts);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);

        navigation = Navigation.findNavController(view);
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        search_pname = view.findViewById(R.id.search_pname);

        // The request goes out before the listeners are wired, and the list only appears once
        // onResponse sets an adapter.
        doRequest();
        btback = view.findViewById(R.id.btback);
        btAdd = view.findViewById(R.id.btAdd);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the destination ID as a string under "modinventario" before navigating.
                // btAdd writes the same key with the scan screen's ID.
                sessionController.putSharedPreferences("modinventario", String.valueOf(R.id.listaInvent));
                navigation.navigate(R.id.listaInvent);
            }
        });

        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionController.putSharedPreferences("modinventario", String.valueOf(R.id.scanSlotInv));
                navigation.navigate(R.id.scanSlotInv);
            }
        });

        search_pname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //Rastrea si el escaneador envia salto de linea y lo elimina de la cadena
                if (!s.toString().isEmpty()) {
                    // Walks from the end to the start so that removing a character does not shift
                    // positions still to be checked. The i <= s.length() test stops the loop if
                    // the text got shorter. For example, with "ABC\n" (length 4), i = 4 finds the
                    // newline at index 3 and removes it, leaving "ABC". Editing s here fires
                    // afterTextChanged again with the shortened text, which then finds no newline.
                    for (int i = s.length(); i > 0 && i <= s.length(); i--) {
                        if (s.subSequence(i - 1, i).toString().equals("\n")) {
                            s.replace(i - 1, i, "");
                        }
                    }
                    //Remove leading and trailing spaces
                    filtrar(s.toString().trim());
                } else {
                    // An empty string is contained in every name, so filtering with it returns the
                    // whole list.
                    filtrar("");
                }
            }
        });

        // The search box is made visible only when the "wms_psearch" preference equals "prodname",
        // ignoring case. Otherwise it keeps the visibility set in the layout.
        if (sessionController.getSharedPreferences("wms_psearch").equalsIgnoreCase("prodname")) {
            search_pname.setVisibility(View.VISIBLE);
            search_pname.setHint("Escriba el nombre del producto");
        }

    }

    /**
     * Case-insensitive substring match on ProdName of each record's first ContentValues: "TOR"
     * keeps "tornillo m6" and drops "tuerca". It does nothing while listaInventarios is empty,
     * which also covers the time before the first response, when adapterListV has not been
     * created.
     */
    public void filtrar(String texto){
        ArrayList<List<ContentValues>> arrayData = new ArrayList<>();
        if (listaInventarios.size() > 0) {
            int n = listaInventarios.size();
            for (int i = 0; i < n; i++) {
                if (listaInventarios.get(i).get(0).get("ProdName").toString().toLowerCase().contains(texto.toLowerCase())) {
                    arrayData.add(listaInventarios.get(i));
                }
            }
            adapterListV.filtrar(arrayData);
        }
    }

    public void doRequest() {
        String url = "https://wms-service.example/InvRegister.php";
        Log.i("url", url);
        loadingWMS();
        // The fragment is both the success and the error listener, so Volley delivers results to
        // onResponse or onErrorResponse on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("InventarioID", sessionController.getSharedPreferences("wms_inv_ID"));
                Log.i("params", params.keySet().toString());
                return params;
            }
        };
        request.add(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Ends the progress indicator started in doRequest before reporting the error.
        notloadingWMS();
        Toast.makeText(context, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
        Log.e("error_ws", error.toString());
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject responseJSON = new JSONObject(response);
            // getJSONArray throws if "data" is missing or is not an array, and the outer catch
            // then reports it.
            JSONArray data = responseJSON.getJSONArray("data");
            Log.i("data", data.toString());
            // The list is replaced rather than cleared, so an adapter holding the old list keeps
            // its rows until the new adapter is set below.
            listaInventarios = new ArrayList<>();

            if (data != null) {
                try {
                    int n = data.length();
                    for (int i = 0; i < n; i++) {
                        // optString returns an empty string for a missing key, so every record
                        // holds all eight keys and the toString calls in onBindViewHolder find a
                        // value.
                        ContentValues values = new ContentValues();
                        values.put("ProdName", data.getJSONObject(i).optString("ProdName"));
                        values.put("asignadoA", data.getJSONObject(i).optString("asignadoA"));
                        values.put("FechaCreacion", data.getJSONObject(i).optString("FechaCreacion"));
                        values.put("Resultado", data.getJSONObject(i).optString("Resultado"));
                        values.put("SlotCode", data.getJSONObject(i).optString("SlotCode"));
                        values.put("Rack", data.getJSONObject(i).optString("Rack"));
                        values.put("Cant", data.getJSONObject(i).optString("Cant"));
                        values.put("ProdCode", data.getJSONObject(i).optString("ProdCode"));
                        // Each record is wrapped as a one-element list, and every reader takes
                        // get(0).
                        listaInventarios.add(Arrays.asList(values));
                    }
                    // A new adapter is built on each response and holds listaInventarios itself. A
                    // later filtrar call swaps the adapter's list for a filtered one.
                    adapterListV = new invRegisters.AdapterListView(listaInventarios);
                    recyclerView.setAdapter(adapterListV);
                    recyclerView.setVisibility(View.VISIBLE);
                    notloadingWMS();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If parsing fails partway, listaInventarios keeps the records read so far,
                    // but no new adapter is set.
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
            Log.i("contenValues", listaInventarios.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds record lists to table cells. Its list can be swapped by filtrar or setMyArray, and
     * each cell's click is forwarded to the listener given to setOnClickListener.
     */
    public class AdapterListView extends RecyclerView.Adapter<invRegisters.AdapterListView.ListViewHolder> implements View.OnClickListener {
        ArrayList<List<ContentValues>> myArray = new ArrayList<>();
        private View.OnClickListener listener;

        //Creamos un constructor al que obligaremos a pasarle el array de datos desde la actividad principal
        public AdapterListView(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        /**
         * The cell is inflated without a parent, so the layout_ attributes on the root of the cell
         * layout are not applied. Each new cell gets this adapter as its click listener.
         */
        @NonNull
        @Override
        /**
         * Este método se encarga de crear e "inflar" la vista (con el diseño de la plantilla que le indicamos) de cada celda a mostrar.
         */
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //Creamos en esta variable nuestra plantilla
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_inv_registers_tablecell, null, false);
            //El view.setOnClickListener lanza del evento y establece "this" como el listener.
            view.setOnClickListener(this);
            //devolvemos una nueva instancia del ViewHolder con nuestro nuevo view.
            return new ListViewHolder(view);
        }

        @Override
        /**
         * Este método asigna los datos a cada item del RecyclerView
         */
        public void onBindViewHolder(ListViewHolder holder, int position) {
            // Every value comes from the record's single ContentValues, and all keys are present
            // because onResponse fills them with optString.
            holder.lbproname.setText(myArray.get(position).get(0).get("ProdName").toString());
            holder.slotpcode.setText(myArray.get(position).get(0).get("SlotCode").toString());
            holder.Status.setText(myArray.get(position).get(0).get("Resultado").toString());
            holder.lbpqt.setText(myArray.get(position).get(0).get("Cant").toString());
            holder.asignado.setText(myArray.get(position).get(0).get("asignadoA").toString());
            holder.lbpdate.setText(myArray.get(position).get(0).get("FechaCreacion").toString());
            holder.Rack.setText(myArray.get(position).get(0).get("Rack").toString());

            // Text color is set only for "Correcto" and "Offside" (ignoring case). Any other
            // result leaves the color unchanged.
            if (myArray.get(position).get(0).get("Resultado").toString().equalsIgnoreCase("Correcto")) {
                holder.Status.setTextColor(Color.argb(255, 102, 205, 170));
            } else if (myArray.get(position).get(0).get("Resultado").toString().equalsIgnoreCase("Offside")) {
                holder.Status.setTextColor(Color.argb(255, 0, 0, 1));
            }

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        /**
         * Devuelve la cantidad de elementos existentes en el RecyclerView (myArray.size())
         */
        public int getItemCount() {
            return myArray.size();
        }


        /**
         * Este ListViewHolder se encarga de asignar y gestionar los diferentes contenidos de
         * cada una de las vistas que componen cada celda de nuestra vista.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            /**
             * En cada TextView se guardará un dato del registro de inventario que se muestra en la celda.
             */
            TextView lbproname, slotpcode, Status, lbpqt, asignado, lbpdate, Rack;

            /**
             * The holder looks up the seven TextViews once, so binding only sets their text.
             */
            public ListViewHolder(View itemView) {
                super(itemView);

                /**
                 * A cada TextView le asociamos un ID que tenemos definido en la plantilla de la celda.
                 */
                lbproname = itemView.findViewById(R.id.lbproname);
                slotpcode = itemView.findViewById(R.id.slotpcode);
                Status = itemView.findViewById(R.id.Status);
                lbpqt = itemView.findViewById(R.id.lbpqt);
                asignado = itemView.findViewById(R.id.asignado);
                lbpdate = itemView.findViewById(R.id.lbpdate);
                Rack = itemView.findViewById(R.id.Rack);
            }
        }

        /**
         * Elimina todos los items del Array que forma el RecyclerView y notifica el cambio.
         */
        public void eliminar() {
            //declaramos tamaño
            int size = myArray.size();
            //Borra toda la lista
            myArray.clear();
            //notifica que se ha borrado
            notifyItemRangeRemoved(0, size);
        }

        public void eliminarItem(String serialnumber) {

            //recorre lista
            for (int i = 0; i < getItemCount(); i++) {

                //elimina item
                myArray.remove(i);
                //notifica limpieza
                notifyItemRemoved(i);
            }
        }

        //Permite capturar el evento onClick de las celdas desde el fragmento
        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped until a listener has been set.
            if (listener != null)
                listener.onClick(v);
        }

        /**
         * Replaces the list without notifying the RecyclerView, unlike filtrar, which calls
         * notifyDataSetChanged.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        /**
         * Keeps the passed list itself and redraws every row.
         */
        public void filtrar(ArrayList<List<ContentValues>> myArray){
            this.myArray = myArray;
            notifyDataSetChanged();
        }

        public ArrayList<List<ContentValues>> getMyArray(){
            return this.myArray;
        }

    }
}
