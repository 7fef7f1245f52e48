/*
 * Shows the products held in one warehouse slot and lets the user open the movement list of any of
 * them. onCreate reads the slot, section and rack strings from the fragment arguments and creates
 * the session helper and a Volley queue. onViewCreated fills the header labels, sets up a vertical
 * list and calls doRequest. The POST reply comes back to this fragment, whose onResponse wraps
 * each element of the data array in a ContentValues, keeps them in listaProds and hands that list
 * to AdapterProductSlot. A tapped row sends its serial number and the three location strings to
 * slotMvtos, and the back button goes to scanBarCode; both first store the target id under
 * modinfo.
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
 * The fragment is both the Volley success listener and the error listener, so doRequest passes
 * this for both and every reply arrives on the fragment's main-thread callbacks.
 */
public class SlotInfo extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    RequestQueue request;
    Context context;
    /**
     * Location strings from the arguments; they stay null when the fragment has none, and the
     * labels in onViewCreated then show empty text.
     */
    String SlotId, Rack, Seccion,modulo;
    RecyclerView listSlotInfo;
    Button btback;
    NavController navigation;
    /**
     * The same three keys are read and written by SlotMvtos, so the location passes back and forth
     * between the two screens under identical names.
     */
    private final String param1 = "wms_slot_srch";
    private final String param2 = "wms_seccion_srch";
    private final String param3 = "wms_rack_srch";
    /**
     * Each entry is a one-element list wrapping a ContentValues. The row click listener reads this
     * field by adapter position, so it has to be the same list the adapter shows.
     */
    ArrayList<List<ContentValues>> listaProds;
    JsonObjectRequest jsonObjectRequest;
    SessionController sessionController;

    /**
     * Returns a fragment whose arguments are an empty Bundle; the two parameters are not put into
     * it.
     */
    public static SlotInfo newInstance(String param1, String param2) {
        SlotInfo fragment = new SlotInfo();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("busqueda");
        Log.i("CLASS_NAME", getClass().getName());
        if (getArguments() != null) {
            SlotId = getArguments().getString(param1);
            Seccion = getArguments().getString(param2);
            Rack = getArguments().getString(param3);
        }
        // The context is taken in onCreate, once the fragment is attached, and is used later for
        // the session helper, the queue and the toasts.
        context = getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slot_info, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listSlotInfo = view.findViewById(R.id.TABLEVIEW1);
        TextView lbbartitle = view.findViewById(R.id.lbbartitle);
        TextView TextSeccion =  view.findViewById(R.id.seccion);
        TextView TextRack =  view.findViewById(R.id.racko);
        TextView TextSlot =  view.findViewById(R.id.sltID);
        // The title shows the stored opf_ukey value, which doRequest also sends as Slot, while the
        // three labels below show the argument strings.
        lbbartitle.setText(sessionController.getSharedPreferences("opf_ukey"));
        TextSeccion.setText(Seccion);
        TextRack.setText(Rack);
        TextSlot.setText(SlotId);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listSlotInfo.setHasFixedSize(true);
        listSlotInfo.setLayoutManager(llm);
        // Found from this view's navigation host before the back button is wired, so its handler
        // always has a controller.
        navigation = Navigation.findNavController(view);
        // The progress bar is registered before doRequest, which calls loadingWMS at once.
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        doRequest();
        btback = view.findViewById(R.id.BUTTON1);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.scanBarCode));
                navigation.navigate(R.id.scanBarCode);
            }
        });
    }

    /**
     * Posts four form fields taken from shared preferences; the reply goes to onResponse, and a
     * network or HTTP failure goes to onErrorResponse.
     */
    public void doRequest() {
        String url = "https://wms.example/AssetSlot.php";
        Log.i("url", url);
        loadingWMS();
        // getParams is overridden in an anonymous subclass because Volley calls it to build the
        // form-encoded POST body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,this, this) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("Slot", sessionController.getSharedPreferences("opf_ukey"));
                // Only the key names are logged, not the session values.
                Log.i("params", params.keySet().toString());
                return params;
            }

        };
        request.add(stringRequest);
    }

    /**
     * Ends loading and shows the Volley error in a short toast; the list keeps whatever adapter it
     * already had.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        Toast.makeText(context,"Error: "+error.toString(),Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    /**
     * Expects a JSON object holding a settings object and a data array. settings is only logged
     * here, so rows are built whatever it contains. Each field is read with optString, which gives
     * an empty string for a missing key, so every ContentValues has all six keys and the adapter's
     * toString calls find them.
     */
    @Override
    public void onResponse(String response) {
        Log.i("response_listaprods", response);
        JSONObject responseJSON = null;
        JSONObject settings = null;
        try {
            // A body that is not a JSON object, or one without settings or data, jumps to the
            // outer catch, which ends loading and shows the error.
            responseJSON = new JSONObject(response);
            settings = responseJSON.getJSONObject("settings");
            Log.i("settings", settings.toString());
            JSONArray data = responseJSON.getJSONArray("data");
            Log.i("data", data.toString());
            // A new list replaces the old one on every reply, and the click listener reads the
            // field, so taps follow the latest data.
            listaProds = new ArrayList<>();
            if (data != null) {
                int cant = 0;
                try {
                    cant = data.length();
                    for (int i=0; i< cant;i++) {
                        ContentValues contentValue = new ContentValues();
                        contentValue.put("prod", data.getJSONObject(i).optString("ProductoNombre"));
                        contentValue.put("pcode", data.getJSONObject(i).optString("ProductoCodigo"));
                        contentValue.put("pcat", data.getJSONObject(i).optString("ProductoCategoria"));
                        contentValue.put("FlagReserva", data.getJSONObject(i).optString("ReservFlag"));
                        contentValue.put("NSerie", data.getJSONObject(i).optString("NSerie"));
                        contentValue.put("scant", data.getJSONObject(i).optString("CantLote"));
                        // Arrays.asList wraps the single ContentValues in a fixed-size list; every
                        // reader takes element 0.
                        listaProds.add(Arrays.asList(contentValue));
                    }
                    AdapterProductSlot adapterListView = new AdapterProductSlot(listaProds);
                    // Maps the tapped view back to its row with getChildAdapterPosition and sends
                    // that row's NSerie, which SlotMvtos posts as productcode, together with the
                    // location under the shared keys.
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = listSlotInfo.getChildAdapterPosition(v);
                            ContentValues array = listaProds.get(position).get(0);
                            NavController nav = Navigation.findNavController(v);
                            Bundle dato = new Bundle();
                            dato.putString("NSerie",array.get("NSerie").toString());
                            dato.putString(param1,SlotId);
                            dato.putString(param2,Seccion);
                            dato.putString(param3,Rack);
                            sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.slotMvtos));
                            nav.navigate(R.id.slotMvtos,dato);
                        }
                    };
                    // The adapter sets itself as listener on every row view and forwards taps to
                    // this one.
                    adapterListView.setOnClickListener(clickListener);
                    listSlotInfo.setAdapter(adapterListView);
                    listSlotInfo.setVisibility(View.VISIBLE);
                    notloadingWMS();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Loading is ended here too, which also covers an inner JSONException that skipped the
            // call above.
            notloadingWMS();
            Log.i("contenValues",listaProds.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds each wrapped ContentValues to a table-cell row. It is the click listener of every row
     * it creates and passes taps on to the listener given through setOnClickListener.
     */
    public class AdapterProductSlot extends RecyclerView.Adapter<AdapterProductSlot.ListViewHolder> implements View.OnClickListener{

        ArrayList<List<ContentValues>> myArray = new ArrayList<>();

        private View.OnClickListener listener;

        public AdapterProductSlot(ArrayList<List<ContentValues>> myArray)
        {
            this.myArray=myArray;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup viewGrup,int posicion){
            View v = LayoutInflater.from((viewGrup.getContext())).inflate(R.layout.fragment_slot_info_tablecell,null,false);
            v.setOnClickListener(this);
            return new ListViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ListViewHolder menuVH, int posicion){
            menuVH.prod.setText(myArray.get(posicion).get(0).get("prod").toString());
            menuVH.pcode.setText(myArray.get(posicion).get(0).get("pcode").toString());
            // The reservation marker is hidden only when FlagReserva is exactly "0"; any other
            // text, including the empty string stored for a missing ReservFlag, shows it.
            // INVISIBLE keeps the marker's space in the row.
            if(myArray.get(posicion).get(0).get("FlagReserva").toString().equals("0")){
                menuVH.FlagReserva.setVisibility(View.INVISIBLE);
            }else{
                menuVH.FlagReserva.setVisibility(View.VISIBLE);
            }
            menuVH.pcat.setText(myArray.get(posicion).get(0).get("pcat").toString());
            menuVH.NSerie.setText(myArray.get(posicion).get(0).get("NSerie").toString());
            menuVH.scant.setText(myArray.get(posicion).get(0).get("scant").toString());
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
         * The backing list is the same object the fragment keeps in listaProds, so clearing it
         * empties that field as well; the whole former range is then reported removed.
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

        public void setOnClickListener(View.OnClickListener listener){
            this.listener = listener;

        }
        /**
         * Taps that arrive before setOnClickListener has been called are only logged.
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

        /**
         * Replaces the list without notifying the adapter, so the caller must trigger a refresh
         * for the change to show.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        /**
         * Looks up the six cell views once per created row, so binding only sets text and
         * visibility.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView prod,pcode,pcat,NSerie,scant,FlagReserva;

            public ListViewHolder (View view){
                super(view);
                prod = view.findViewById(R.id.prod);
                pcode = view.findViewById(R.id.pcode);
                FlagReserva = view.findViewById(R.id.FlagReserva);
                pcat = view.findViewById(R.id.pcat);
                NSerie = view.findViewById(R.id.NSerie);
                scant = view.findViewById(R.id.scant);
            }

        }
    }


}
