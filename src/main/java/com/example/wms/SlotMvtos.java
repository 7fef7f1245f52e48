/*
 * Shows the stock movements of one serial number in the current slot. onCreate reads the serial
 * number and the slot, section and rack strings from the arguments, under the keys SlotInfo's row
 * click uses. onViewCreated sets up a vertical list and calls doRequest, whose POST reply comes
 * back to this fragment. onResponse builds the list only when settings.success is the string 1,
 * wrapping the seven fields of each movement in a ContentValues for AdapterMvtos, and otherwise
 * shows a no-movements dialog. The back button returns the three location strings to slotInfo so
 * that screen can fill its labels again.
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
 * The fragment is both Volley listeners, so the reply to doRequest arrives on its own callbacks.
 */
public class SlotMvtos extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    RequestQueue request;
    Context context;
    /**
     * Serial number of the tapped product, sent as productcode; it stays null when there are no
     * arguments.
     */
    private String NSerie;
    String SlotId, Rack, Seccion;
    RecyclerView RecyclerMvtos;
    Button btback;
    NavController navigation;
    /**
     * These keys match SlotInfo's, which reads them when this screen navigates back.
     */
    private final String param1 = "wms_slot_srch";
    private final String param2 = "wms_seccion_srch";
    private final String param3 = "wms_rack_srch";
    ArrayList<List<ContentValues>> listaMvtos;
    JsonObjectRequest jsonObjectRequest;
    SessionController sessionController;

    /**
     * Key under which SlotInfo's row click stores the serial number; newInstance uses the same
     * key.
     */
    private static final String ARG_NSERIE = "NSerie";

    /**
     * Stores only the first parameter, as the serial number; the second is not read and no
     * location strings are set.
     */
    public static SlotMvtos newInstance(String param1, String param2) {
        SlotMvtos fragment = new SlotMvtos();
        Bundle args = new Bundle();
        args.putString(ARG_NSERIE, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("busqueda");
        Log.i("CLASS_NAME", getClass().getName());
        // Without arguments all four strings stay null, and the back button then hands nulls to
        // slotInfo.
        if (getArguments() != null) {
            NSerie = getArguments().getString(ARG_NSERIE);
            SlotId = getArguments().getString(param1);
            Seccion = getArguments().getString(param2);
            Rack = getArguments().getString(param3);
        }
        context = getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);

    }

    /**
     * Stops the dispatchers of the queue created in onCreate when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        request.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slot_mvtos,container,false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerMvtos = view.findViewById(R.id.TABLEVIEW1);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerMvtos.setHasFixedSize(true);
        RecyclerMvtos.setLayoutManager(llm);
        // Found before the back button is wired, so its handler always has a controller.
        navigation = Navigation.findNavController(view);
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        doRequest();
        btback = view.findViewById(R.id.BUTTON1);
        btback.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {
                                          // SlotInfo fills its labels only from its arguments, so
                                          // the location is passed back under the same keys.
                                          Bundle dato = new Bundle();
                                          dato.putString(param1,SlotId);
                                          dato.putString(param2,Seccion);
                                          dato.putString(param3,Rack);
                                          sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.slotInfo));
                                          navigation.navigate(R.id.slotInfo,dato);
                                      }
                                  });
    }

    /**
     * Posts the session's uid, key and url, the stored opf_ukey as slotcode and NSerie as
     * productcode; the reply goes to onResponse or onErrorResponse.
     */
    public void doRequest() {
        String url = "https://wms.example/SlotMvts.php";
        Log.i("url", url);
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,this, this) {
            // Volley calls getParams to build the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("slotcode", sessionController.getSharedPreferences("opf_ukey"));
                params.put("productcode", NSerie);
                Log.i("params", params.keySet().toString());
                return params;
            }

        };
        request.add(stringRequest);
    }

    /**
     * Ends loading and shows the Volley error in a short toast; any list already shown stays.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        Toast.makeText(context,"Error: "+error.toString(),Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    /**
     * success is compared as a string; getString turns a JSON number 1 into "1", so both forms
     * match, while a missing success key throws and ends in the outer catch.
     */
    @Override
    public void onResponse(String response) {
        Log.i("response_listaprods", response);
        JSONObject responseJSON = null;
        JSONObject settings = null;
        try {
            responseJSON = new JSONObject(response);
            settings = responseJSON.getJSONObject("settings");
            Log.i("settings", settings.toString());
            if ( settings.getString("success").equals("1")) {
                JSONArray data = responseJSON.getJSONArray("data");
                Log.i("data", data.toString());
                // A new list replaces the old one on each successful reply.
                listaMvtos = new ArrayList<>();
                if (data != null) {
                    int cant = 0;
                    try {
                        cant = data.length();
                        for (int i=0; i< cant;i++) {
                            ContentValues contenValue = new ContentValues();
                            contenValue.put("mvtFecha", data.getJSONObject(i).optString("mvtFecha"));
                            contenValue.put("Tipo", data.getJSONObject(i).optString("Tipo"));
                            contenValue.put("mvtPName", data.getJSONObject(i).optString("mvtPName"));
                            contenValue.put("mvtcant", data.getJSONObject(i).optString("mvtcant"));
                            contenValue.put("Caja", data.getJSONObject(i).optString("Caja"));
                            contenValue.put("NameOC", data.getJSONObject(i).optString("NameOC"));
                            contenValue.put("NameOS", data.getJSONObject(i).optString("NameOS"));
                            // Each entry wraps one ContentValues in a fixed-size list, and the
                            // adapter always reads element 0.
                            listaMvtos.add(Arrays.asList(contenValue));
                        }

                        AdapterMvtos adapterListView = new AdapterMvtos(listaMvtos);
                        RecyclerMvtos.setAdapter(adapterListView);
                        RecyclerMvtos.setVisibility(View.VISIBLE);
                        notloadingWMS();

                    } catch (JSONException e) {
                        // An inner JSONException ends loading but leaves any earlier adapter in
                        // place.
                        notloadingWMS();
                        e.printStackTrace();
                    }
                }
                Log.i("contenValues",listaMvtos.toString());
            }else{
                // Any other success value, for example "0", shows the dialog and leaves the list
                // as it was.
                DialogAlert(context,"sin mvts","No hay movimientos");
                notloadingWMS();
            }
        } catch (JSONException e) {
            // A body that is not a JSON object, or one without settings, ends loading and shows
            // the error.
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds each movement to a table-cell row; unlike the SlotInfo adapter, no click handling is
     * attached to its rows.
     */
    public class AdapterMvtos extends RecyclerView.Adapter<AdapterMvtos.ListViewHolder> {

        ArrayList<List<ContentValues>> myArray = new ArrayList<>();

        private View.OnClickListener listener;

        public AdapterMvtos(ArrayList<List<ContentValues>> myArray)
        {
            this.myArray=myArray;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup viewGrup,int posicion){
            View v = LayoutInflater.from((viewGrup.getContext())).inflate(R.layout.fragment_slot_mvtos_tablecell,null,false);
            return new ListViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ListViewHolder menuVH, int posicion){
            menuVH.mvtfecha.setText(ValueValido("mvtFecha",myArray,posicion));
            menuVH.mvtTipo.setText(ValueValido("Tipo",myArray,posicion));
            menuVH.mvtQt.setText(ValueValido("mvtcant",myArray,posicion));
            menuVH.mvtOS.setText(ValueValido("NameOS",myArray,posicion));
            // Tipo always holds a string, since optString stored an empty one for a missing key.
            // Only the exact text Reubicacion hides the box and order labels; both branches still
            // set the order and box values.
            if(myArray.get(posicion).get(0).get("Tipo").toString().equals("Reubicacion")){
                menuVH.lbcaja.setVisibility(View.INVISIBLE);
                menuVH.lbos.setVisibility(View.INVISIBLE);
                menuVH.mvtOC.setText(ValueValido("NameOC",myArray,posicion));
                menuVH.mvtCaja.setText(ValueValido("Caja",myArray,posicion));

            } else {
                // A reused row shows the labels again and drops the values of the row before.
                menuVH.lbcaja.setVisibility(View.VISIBLE);
                menuVH.lbos.setVisibility(View.VISIBLE);
                menuVH.mvtOC.setText(ValueValido("NameOC",myArray,posicion));
                menuVH.mvtCaja.setText(ValueValido("Caja",myArray,posicion));
            }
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
         * Clears the list the fragment also holds as listaMvtos and reports the whole former range
         * removed.
         */
        public void eliminar(){
            int size = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0,size);
        }

        public void eliminarItem(String serialnumber){
            for(int i = 0; i < getItemCount() ; i++){
                myArray.remove(i);
                notifyItemRemoved(i);
            }
        }

        /**
         * Replaces the list without notifying the adapter, so the caller must trigger a refresh.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        /**
         * lbcaja and lbos are the label views that onBindViewHolder hides or shows depending on
         * Tipo.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView mvtfecha,mvtTipo,mvtOC,mvtQt,mvtOS,mvtCaja,lbcaja,lbos;

            public ListViewHolder (View view){
                super(view);
                mvtfecha = view.findViewById(R.id.mvtfecha);
                mvtTipo = view.findViewById(R.id.mvtTipo);
                mvtOC = view.findViewById(R.id.mvtOC);
                mvtQt = view.findViewById(R.id.mvtQt);
                mvtOS = view.findViewById(R.id.mvtOS);
                mvtCaja = view.findViewById(R.id.mvtCaja);
                lbcaja = view.findViewById(R.id.lbcaja);
                lbos = view.findViewById(R.id.lbOS);
            }

        }
    }
}
