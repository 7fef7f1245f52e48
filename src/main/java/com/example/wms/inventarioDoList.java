/*
 * Shows the products stored in one warehouse slot and lets the user pick one to inventory.
 * onViewCreated sets up the list and calls doRequest, which posts the session credentials and the
 * slot saved under wms_inv_Slot; Volley then calls onResponse or onErrorResponse on this fragment.
 * onResponse turns each entry of the reply's data array into a one-element list holding a
 * ContentValues row and gives that list to AdapterProductSlot, which keeps the same list object. A
 * row click saves the product and serial number to shared preferences and navigates to the
 * inventory screen, while the two buttons return to the slot scan screen.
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
 * A simple {@link BaseFragment} subclass.
 * Use the {@link inventarioDoList#newInstance} factory method to
 * create an instance of this fragment.
 */
public class inventarioDoList extends BaseFragment implements Response.Listener<String>,
                                                              Response.ErrorListener
{
    RecyclerView                                               listSlotInfo;
    NavController                                              navigation;
    Context context;
    SessionController                                          sessionController;
    /**
     * Volley queue created in onCreate; doRequest adds its POST here and replies come back through
     * this fragment's two listener methods.
     */
    RequestQueue                                               request;
    JsonObjectRequest                                          jsonObjectRequest;
    /**
     * Rows from the last response. Each row is a List with one item, the ContentValues, so every
     * reader calls get(0); the adapter holds this same list object.
     */
    ArrayList<List<ContentValues>> listaProds;

    public inventarioDoList()
    {

    }

    /**
     * Returns a fragment whose argument Bundle is empty; param1 and param2 are not stored.
     */
    public static inventarioDoList newInstance(String param1, String param2)
    {
        inventarioDoList fragment = new inventarioDoList();
        Bundle           args     = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    Button btback;
    Button btCierra;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        insertarMenu("inventarios");

        Log.i("CLASS_NAME",getClass().getName());
        // context, sessionController and request are set here, before onViewCreated, because
        // doRequest, the click handlers and the Toasts in the listeners use them.
        context=getContext();
        sessionController=new SessionController(context);
        request = Volley.newRequestQueue(context);

        if(getArguments() != null)
        {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_inventario_do_list, container, false);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        navigation =   Navigation.findNavController(view);
        listSlotInfo=view.findViewById(R.id.TABLEVIEW1);
        LinearLayoutManager llm=new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listSlotInfo.setHasFixedSize(true);
        listSlotInfo.setLayoutManager(llm);
        navigation =   Navigation.findNavController(view);
        // The progress bar is given to BaseFragment before doRequest runs, since doRequest calls
        // loadingWMS at once; the slot is fetched again every time the view is created.
        setProgressBar(view.findViewById(R.id.progressBarWMS));        doRequest();

        btback=view.findViewById(R.id.btback);
        btCierra=view.findViewById(R.id.btCierra);

        btback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Back stores the slot scan screen id under modinventario before navigating there.
                sessionController.putSharedPreferences("modinventario",String.valueOf(R.id.scanSlotInv));
                navigation.navigate(R.id.scanSlotInv);
            }
        });

        btCierra.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Unlike btback, this writes the same screen id under the modinfo key and leaves
                // modinventario as it was.
                sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.scanSlotInv));
                navigation.navigate(R.id.scanSlotInv);
            }
        });
    }

    /**
     * Posts the form fields uid, key and url from the session preferences opf_uid, opf_key and
     * opf_url, plus Slot from wms_inv_Slot; the reply goes to onResponse or onErrorResponse.
     */
    public void doRequest()
    {
        String url = "https://api.inventory-host.example/AssetSlot.php";
        Log.i("url",url);
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid",sessionController.getSharedPreferences("opf_uid"));
                params.put("key",sessionController.getSharedPreferences("opf_key"));
                params.put("url",sessionController.getSharedPreferences("opf_url"));
                params.put("Slot",sessionController.getSharedPreferences("wms_inv_Slot"));
                // Only the key names are logged, not the credential values.
                Log.i("params",params.keySet().toString());
                return params;
            }
        };
        request.add(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // Ends the loading state started by doRequest, then shows Volley's error text.
        notloadingWMS();
        Toast.makeText(context,"Error: "+error.toString(),Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    @Override
    public void onResponse(String response)
    {
        Log.i("response_listaprods",response);
        JSONObject responseJSON = null;
        try
        {
            responseJSON = new JSONObject(response);
            // The result is discarded, but getJSONObject throws when settings is missing or not an
            // object, so such a reply goes to the outer catch and shows an error Toast instead of
            // a list.
            responseJSON.getJSONObject("settings");
            JSONArray data      = responseJSON.getJSONArray("data");

            Log.i("data",data.toString());

            // A fresh list on every reply, so a repeated response replaces the earlier rows
            // instead of adding to them.
            listaProds = new ArrayList<>();

            if(data != null)
            {

                try
                {
                    // Always equal to data.length(), which is never negative; an empty array gives
                    // zero rows and an empty adapter.
                    int tamano = (data.length()>0) ? data.length():0;
                    // se recorre el json obtenido
                    for (int x = 0 ; x < tamano ; x++)
                    {
                        // se pasan los datos del json a content values qu es mas facil manejarlo
                        ContentValues contentValues = new ContentValues();
                        // optString returns "" for a missing key, so every stored value is a
                        // non-null String and the toString calls in the adapter and click handler
                        // work for every row. Example: an entry without NSerie shows an empty
                        // serial.
                        contentValues.put("prod",data.getJSONObject(x).optString("ProductoNombre"));
                        contentValues.put("pcode",data.getJSONObject(x).optString("ProductoCodigo"));
                        contentValues.put("pcat",data.getJSONObject(x).optString("ProductoCategoria"));
                        contentValues.put("FlagReserva",data.getJSONObject(x).optString("ReservFlag"));
                        contentValues.put("NSerie",data.getJSONObject(x).optString("NSerie"));
                        contentValues.put("scant",data.getJSONObject(x).optString("CantLote"));
                        contentValues.put("TipoLote",data.getJSONObject(x).optString("TipoLote"));
                        contentValues.put("UltimoInvID",data.getJSONObject(x).optString("UltimoInvID"));
                        // Arrays.asList wraps the single ContentValues as a fixed-size list of
                        // one.
                        listaProds.add(Arrays.asList(contentValues));
                    }
                    AdapterProductSlot adapterListView = new AdapterProductSlot(listaProds);
                    adapterListView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // The position comes from the clicked row view and indexes listaProds
                            // directly, because the adapter shows that same list without
                            // filtering.
                            int pos = listSlotInfo.getChildAdapterPosition(v); //obtiene el index del boton seleccionado
                            ContentValues valCtv = listaProds.get(pos).get(0); // obtiene el item de la lista

                            Bundle args = new Bundle();
                            // TipoLote reaches the next screen as the tipo argument, while the
                            // product name and serial travel through shared preferences.
                            args.putString("tipo",valCtv.get("TipoLote").toString());
                            sessionController.putSharedPreferences("wms_inv_prod",valCtv.get("prod").toString());
                            sessionController.putSharedPreferences("wms_inv_Nserie",valCtv.get("NSerie").toString());

                            // Records inventarioDo as the current inventory screen before
                            // navigating to it.
                            sessionController.putSharedPreferences("modinventario",String.valueOf(R.id.inventarioDo)); //Se setea el fragment corespondiente
                            navigation.navigate(R.id.inventarioDo, args);
                        }
                    });
                    listSlotInfo.setAdapter(adapterListView);
                    listSlotInfo.setVisibility(View.VISIBLE);
                    notloadingWMS();

                } catch (JSONException e)
                {
                    // A bad entry leaves listaProds holding only the rows parsed before it, and no
                    // adapter is set for them.
                    e.printStackTrace();
                }
            }
            // Runs after the inner catch as well, so a JSONException inside the row loop still
            // ends the loading state.
            notloadingWMS();
            Log.i("contenValues",listaProds.toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
            // Reached when the body is not JSON or lacks settings or data; the loading state ends
            // and the parse error is shown.
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Binds listaProds rows to table cells and forwards row clicks to the listener that onResponse
     * sets; it reads session preferences and resources through the enclosing fragment.
     */
    public class AdapterProductSlot extends RecyclerView.Adapter<AdapterProductSlot.ListViewHolder> implements View.OnClickListener
    {
        /**
         * Holds the caller's list object, not a copy, so changes made here are seen in the
         * fragment's listaProds.
         */
        ArrayList<List<ContentValues>> myArray;

        /**
         * Clears the shared list and reports the removed range. Example: with 4 rows, size is read
         * first as 4, because after clear() it would be 0.
         */
        public void  eliminar()
        {
            int size = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0, size);
        }
        public  void eliminarItem(String serialnumber)
        {
            for (int i = 0 ; i < this.getItemCount() ;i++)
            {
                myArray.remove(i);
                notifyItemRemoved(i);
            }
        }
        public AdapterProductSlot(ArrayList<List<ContentValues>> myArray)
        {
            this.myArray = myArray;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Every new cell view gets this adapter as its click listener, so a click reaches
            // onClick below whichever row the view is later bound to.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_inventario_do_list_tablecell, null, false);
            view.setOnClickListener(this);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position)
        {
            holder.pName.setText(myArray.get(position).get(0).get("prod").toString());
            holder.pSerie.setText(myArray.get(position).get(0).get("NSerie").toString());
            holder.qTotal.setText(myArray.get(position).get(0).get("scant").toString());
            holder.Tipo.setText(myArray.get(position).get(0).get("TipoLote").toString());


            // A row counts as inventoried when its UltimoInvID equals, ignoring case, the id saved
            // under wms_inv_ID: it gets the first status text in green; any other value gets the
            // second text in red.
            if(myArray.get(position).get(0).get("UltimoInvID").toString().equalsIgnoreCase(sessionController.getSharedPreferences("wms_inv_ID")))
            {
               holder.status.setText(getResources().getString(R.string.inventario_do_list_tablecell1_change_object_properties_status_value));
               holder.status.setTextColor(Color.argb(255,50,205,50));

            }
            else
            {
                holder.status.setText(getResources().getString(R.string.inventario_do_list_tablecell1_change_object_properties_status_value_85033539));
                holder.status.setTextColor(Color.argb(255,255,0,0));

            }



        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public int getItemCount() {
            return myArray.size();
        }

        /**
         * Set by onResponse through setOnClickListener; while it is null, clicks are only logged.
         */
        private View.OnClickListener listener;

        public void setOnClickListener(View.OnClickListener listener)
        {
            this.listener=listener;
        }

        @Override
        public void onClick(View view)
        {
            if (listener!=null)
            {
                Log.i("v",view.toString());

                listener.onClick(view);
            }
            else
            {
                Log.i("listener","is null");
            }

        }

        /**
         * Keeps the five TextViews of one cell so binding does not search the view tree each time.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder
        {
            TextView pName;
            TextView pSerie;
            TextView qTotal;
            TextView Tipo;
            TextView status;

            public ListViewHolder(View itemView) {
                super(itemView);
                pName=itemView.findViewById(R.id.pName);
                pSerie=itemView.findViewById(R.id.pSerie);
                qTotal=itemView.findViewById(R.id.qTotal);
                Tipo=itemView.findViewById(R.id.Tipo);
                status=itemView.findViewById(R.id.status);

            }
        }

        /**
         * Replaces the list reference without telling the RecyclerView that the data changed.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }
    }
}
