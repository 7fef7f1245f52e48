/*
 * Lists records from the ListOC endpoint for the state stored in the session preference wms_st_oc,
 * lets the user narrow them by text in the asuntoOC field, and opens one on tap. onViewCreated
 * starts the request; onResponse builds the full list in listaOc and attaches a new AdapterListOc
 * with a click handler. The search bar calls filtrar, which hands the matching rows to the
 * adapter. Both a tap and the back button branch on whether the preference wms_psearch_IN equals
 * "Entrada", ignoring case: that value leads to packageIn with this fragment's arguments, and any
 * other value leads to ocdetail or entradas.
 */
package com.example.wms;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
public class listaocOn extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    RecyclerView recyclerView;
    AdapterListOc adapterListOc;
    /**
     * The list starts empty, so a search typed before the reply arrives fails the size check in
     * filtrar and never touches the adapter, which is still null then.
     */
    ArrayList<List<ContentValues>> listaOc= new ArrayList<List<ContentValues>>();
    SessionController sessionController;
    NavController navigation;
    Bundle parametros;
    Context context;
    String modulo;
    RequestQueue request;
    Button btback;
    EditText searchbar;


    public listaocOn() {
        // Required empty public constructor
    }


    public static listaocOn newInstance(String param1, String param2) {
        listaocOn fragment = new listaocOn();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("entradas");
        Log.i("CLASS_NAME",getClass().getName());
        context=getContext();
        sessionController=new SessionController(context);
        modulo=sessionController.getSharedPreferences("wms_psearch");
        request= Volley.newRequestQueue(context);
        // parametros stays null when no arguments were passed, and the packageIn navigations then
        // forward that null.
        if (getArguments() != null) {
            parametros= getArguments();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_listaoc_on, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The RecyclerView gets a vertical LinearLayoutManager so the rows stack top to bottom.
        recyclerView=view.findViewById(R.id.TABLEProds);
        LinearLayoutManager llm=new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        navigation= Navigation.findNavController(view);
        searchbar=view.findViewById(R.id.SEARCH_BAR1);

        setProgressBar(view.findViewById(R.id.progressBarWMS));
        doRequest();


        btback=view.findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                    // The two checks are complementary, so exactly one navigation happens: any
                    // value other than Entrada goes to entradas without arguments, while Entrada
                    // goes to packageIn with parametros. In both cases modentrada records the
                    // destination id first.
                    if(!sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Entrada"))
                    {
                        sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.entradas));
                        navigation.navigate(R.id.entradas);
                    }

                    if(sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Entrada"))
                    {
                        sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.packageIn));
                        navigation.navigate(R.id.packageIn,parametros);
                    }

            }
        });
        // The list is filtered again after every edit to the search text.
        searchbar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows every row again.
                if(!s.toString().isEmpty())
                {

                    // drop line breaks before filtering
                    for(int a=s.length();a>0 && a <= s.length();a--)
                    {
                        // Scanning from the end means a removal only shifts characters that were
                        // already checked; for "AB\nC" the check at a=3 removes the break and
                        // leaves "ABC". Editing s here fires afterTextChanged again for the
                        // changed text.
                        if(s.subSequence(a-1,a).toString().equals("\n")) s.replace(a-1,a,"");
                    }
                    // The text is trimmed, so leading and trailing spaces do not take part in the
                    // match.
                    filtrar(s.toString().trim());
                } else {
                    // An empty query matches every row, because contains("") is true for any
                    // string.
                    filtrar("");
                }
            }
        });

    }

    /**
     * Matching is a case-insensitive substring test on asuntoOC against listaOc. A query of "ab"
     * keeps a row whose asuntoOC is "Caja AB-1". Matching rows go, in their original order, into a
     * new list for the adapter.
     */
    public void filtrar(String texto){
        ArrayList<List<ContentValues>> arrayData=new ArrayList<List<ContentValues>>();
        String fil="asuntoOC";

        // This guard keeps filtrar from reaching adapterListOc before onResponse has created it.
        if(listaOc.size()>0) {
            for (int i = 0, cant = listaOc.size(); i < cant; i++) {
                if (listaOc.get(i).get(0).get(fil).toString().toLowerCase().contains(texto.toLowerCase())) {
                    arrayData.add(listaOc.get(i));

                }

            }

            adapterListOc.filtrar(arrayData);
        }
    }
    private void doRequest()
    {
        String url="https://wms.example/ListOC.php" ;
        Log.i("url",url);
        loadingWMS();
        StringRequest stringRequest= new StringRequest(Request.Method.POST, url, this,this){

            @Override
            protected Map<String, String> getParams()  {

                Map<String, String> params=new HashMap<String, String>();
                params.put("uid",sessionController.getSharedPreferences("opf_uid"));
                params.put("key",sessionController.getSharedPreferences("opf_key"));
                params.put("url",sessionController.getSharedPreferences("opf_url"));
                // estado is read from wms_st_oc and selects which records the server returns.
                params.put("estado",sessionController.getSharedPreferences("wms_st_oc"));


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
            // missing one throws into the outer catch before listaOc is replaced.
            responseJSON.getJSONObject("settings");
            JSONArray data=responseJSON.getJSONArray("data");
            // A fresh list replaces the old one, and a new adapter is built around it below.
            listaOc = new ArrayList<List<ContentValues>>();

            if(data!=null)
            {

                try {
                    for (int i = 0; i < data.length(); i++) {
                        ContentValues content = new ContentValues();
                        // optString yields an empty string for a missing key; an empty ocid leaves
                        // the row on screen, but tapping it navigates nowhere.
                        content.put("ocid",data.getJSONObject(i).optString("ocid"));
                        content.put("asuntoOC",data.getJSONObject(i).optString("asuntoOC"));
                        content.put("FechaOC",data.getJSONObject(i).optString("FechaOC"));
                        content.put("Proveedor",data.getJSONObject(i).optString("Proveedor"));
                        content.put("OCNum",data.getJSONObject(i).optString("OCNum"));
                        listaOc.add(Arrays.asList(content));
                    }

                    adapterListOc=new AdapterListOc(listaOc);
                    // This listener is attached before the adapter is set, so every cell created
                    // afterwards routes its taps here through the adapter's onClick.
                    adapterListOc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position counts rows as shown, which may be a filtered subset.
                            int position=recyclerView.getChildAdapterPosition(view);
                            // listaOc is taken from the adapter so that position indexes the list
                            // on screen. For example, after filtering 10 rows down to 2, tapping
                            // the second visible row reads index 1 of the filtered list.
                            listaOc=adapterListOc.getMyArray();
                            ContentValues content=listaOc.get(position).get(0);

                            NavController navigation= Navigation.findNavController(view);
                            // This bundle reaches only ocdetail; the packageIn branch passes
                            // parametros instead.
                            Bundle bundle=new Bundle();
                            bundle.putString("asuntoOC",content.get("asuntoOC").toString());
                            bundle.putString("FechaOC",content.get("FechaOC").toString());
                            bundle.putString("Proveedor",content.get("Proveedor").toString());
                            bundle.putString("OCNum",content.get("OCNum").toString());



                            // The two checks are complementary, so a tap performs at most one
                            // navigation, and none when ocid is empty.
                            if(!sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Entrada"))
                            {
                                if(!content.get("ocid").toString().isEmpty())
                                {
                                    // The tapped row's ocid is stored as wms_OCOS, its asuntoOC as
                                    // opf_ukey and the destination id as modentrada before
                                    // navigating.
                                    sessionController.putSharedPreferences("wms_OCOS",content.get("ocid").toString());
                                    sessionController.putSharedPreferences("opf_ukey",content.get("asuntoOC").toString());
                                    sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.ocdetail));
                                    navigation.navigate(R.id.ocdetail,bundle);
                                }

                            }

                            if(sessionController.getSharedPreferences("wms_psearch_IN").equalsIgnoreCase("Entrada"))
                            {
                                if(!content.get("ocid").toString().isEmpty())
                                {
                                    sessionController.putSharedPreferences("wms_OCOS",content.get("ocid").toString());
                                    sessionController.putSharedPreferences("opf_ukey",content.get("asuntoOC").toString());
                                    sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.packageIn));
                                    navigation.navigate(R.id.packageIn,parametros);
                                }

                            }


                        }
                    });
                    recyclerView.setAdapter(adapterListOc);
                    recyclerView.setVisibility(View.VISIBLE);
                    // On success the bar is hidden only after the adapter is attached; if a row
                    // fails, the catch hides it and the previous adapter, if any, stays.
                    notloadingWMS();

                }catch (JSONException je)
                {
                    je.printStackTrace();
                    notloadingWMS(); Toast.makeText(context,"Error: "+je.toString(),Toast.LENGTH_SHORT).show();
                }
            }
            Log.i("contenValues",listaOc.toString());
        }catch (JSONException je){je.printStackTrace(); notloadingWMS(); Toast.makeText(context,"Error: "+je.toString(),Toast.LENGTH_SHORT).show();}

    }

    /**
     * Binds one ContentValues row per cell and forwards cell taps to the listener set by the
     * fragment.
     */
    public class AdapterListOc extends RecyclerView.Adapter<AdapterListOc.ListViewHolder> implements View.OnClickListener{
        ArrayList<List<ContentValues>> myArray = new ArrayList<List<ContentValues>>();
        private View.OnClickListener listener;
        public AdapterListOc(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        @Override
        public AdapterListOc.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_listaoc_on_tablecell,null,false);

            // Every inflated cell uses this adapter as its click handler, which hands the tap on
            // to listener.
            view.setOnClickListener(this);

            return new AdapterListOc.ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder( AdapterListOc.ListViewHolder holder, int position) {
            // Each bind reads the single ContentValues at get(0) of the row at this position in
            // whatever list the adapter holds now.
            holder.OCname.setText(myArray.get(position).get(0).get("asuntoOC").toString());
            holder.dateOC.setText(myArray.get(position).get(0).get("FechaOC").toString());
            holder.vendor.setText(myArray.get(position).get(0).get("Proveedor").toString());
            holder.numOC.setText(myArray.get(position).get(0).get("OCNum").toString());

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
         * The size is taken before clear so the removal notice covers every old row; with 3 rows,
         * positions 0 to 2 are reported as removed.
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
         * Without a listener a tap is ignored.
         */
        @Override
        public void onClick(View view) {
            if(listener !=null)
            {
                listener.onClick(view);
            }

        }

        /**
         * No notify call is made, so the new rows appear only after a later notify or rebind.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        /**
         * The list is replaced wholesale and notifyDataSetChanged rebinds every visible cell.
         */
        public void filtrar(ArrayList<List<ContentValues>> myarray){

            this.myArray=myarray;

            notifyDataSetChanged();
        }

        /**
         * The list object the adapter holds is returned directly, so a caller that changes it
         * changes the adapter's rows too.
         */
        public ArrayList<List<ContentValues>> getMyArray() {
            return myArray;
        }

        /**
         * The six text views are looked up once per inflated cell; binding fills only OCname,
         * dateOC, vendor and numOC.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView OCname;
            TextView dateOC;
            TextView vendor;
            TextView numOC;
            TextView lboccode;
            TextView lboc;
            public ListViewHolder(View itemView) {
                super(itemView);
                OCname=itemView.findViewById(R.id.OCname);
                dateOC=itemView.findViewById(R.id.dateOC);
                vendor=itemView.findViewById(R.id.vendor);
                numOC=itemView.findViewById(R.id.numOC);
                lboccode=itemView.findViewById(R.id.lboccode);
                lboc=itemView.findViewById(R.id.lboc);
            }
        }
    }

}
