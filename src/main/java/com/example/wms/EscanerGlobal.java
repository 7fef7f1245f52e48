/*
 * Lets the user scan codes into a text field, shows the matching assets found through
 * AssetsController, and hands the scanned assets and the reserved items to SlotInOut for a slot
 * move. Pressing Enter in the field runs the lookup, installs a new AdapterRecycler that the
 * controller also holds, and shows btProcesar instead of btProcesarAux when something was found.
 * The process button gathers the scans with getScanes, starts wsSlotInOut and polls its answered
 * and failed flags with a CountDownTimer. The back button and a successful move both return to
 * caja_out_prods with this fragment's own arguments, after recording that id under modsalida.
 */
package com.example.wms;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.backend.BaseFragment;
import com.example.backend.SessionController;
import com.example.db.AssetsController;
import com.example.db.DbAsset;
import com.example.db.SlotInOut;

import java.util.ArrayList;
import java.util.List;

public class EscanerGlobal extends BaseFragment{

    Bundle parametros;
    private DbAsset dbAsset;

    private AssetsController assetsController;
    /**
     * Result of the last lookup; mysAssets is set to this same list after each scan.
     */
    private ArrayList<List<ContentValues>> assetsFounds;
    private Context contexto;

    Context context;
    SessionController sessionController;
    private RecyclerView myRecyclerView;
    AdapterRecycler adapterRecycler;
    NavController navigation;
    Button btback;
    /**
     * Scans gathered when processing starts; the list is cleared once it has been handed to
     * SlotInOut.
     */
    private ArrayList<List<ContentValues>> EquiposScaneados;
    private ArrayList<List<ContentValues>> mysAssets;
    View mainView;
    /**
     * Held in a field so that onDestroyView can cancel it.
     */
    CountDownTimer timer;

    public EscanerGlobal() {
        // Required empty public constructor
    }

    public static EscanerGlobal newInstance(String param1, String param2) {
        EscanerGlobal fragment = new EscanerGlobal();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("salidas");
        Log.i("CLASS_NAME",getClass().getName());
        context =  getContext();
        // The asset controller and the session store are created here because the view callbacks
        // below use both.
        assetsController = new AssetsController(context);
        sessionController = new SessionController(context);
        if (getArguments() != null) {
            parametros = getArguments();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen stops the pending return to the box contents.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_escaner_global, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dbAsset = new DbAsset(getContext());
        contexto = getContext();
        Button btProcesarAux =view.findViewById(R.id.btnProcesarCajaAux);
        Button btProcesar =view.findViewById(R.id.btnProcesarCaja);
        btback =view.findViewById(R.id.btback);
        TextView fieldTextarea123= view.findViewById(R.id.fieldTextarea123);

        myRecyclerView = view.findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        myRecyclerView.setLayoutManager(linearLayoutManager);
        myRecyclerView.setHasFixedSize(true);
        //separator
        DividerItemDecoration dividerItemDecoration=new DividerItemDecoration(contexto,linearLayoutManager.getOrientation());
        myRecyclerView.addItemDecoration(dividerItemDecoration);

        // An empty adapter is set at once so the list has an adapter before the first scan;
        // getWmsOS supplies the value that reservation icons are compared with.
        myRecyclerView.setAdapter(new AdapterRecycler(new ArrayList<>(),assetsController.getWmsOS()));


        navigation = Navigation.findNavController(view);

        ProgressBar pb = view.findViewById(R.id.progressBarWMS);
        setProgressBar(pb);

        hideKeyboard(view);

        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back passes on the arguments this screen received, which are null if none were
                // given.
                sessionController.putSharedPreferences("modsalida", String.valueOf(R.id.caja_out_prods));
                navigation.navigate(R.id.caja_out_prods, parametros);
            }
        });



        // On Enter, look up the scanned code and show the matching assets
        fieldTextarea123.setOnKeyListener(new View.OnKeyListener() {
            boolean handled = false;
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
              // handled is reset on every key event. Only the release of Enter with text in the
              // field returns true, so every other key, including the Enter press, goes on to the
              // field's own handling.
              handled = false;
                Log.i("ROMERO1: ", "ENTRA AL METODO"+ handled);
              fieldTextarea123.requestFocus();
                // Only the key-up of Enter triggers the lookup, so each scan is handled once
                // rather than on both press and release.
                if((event.getAction() == KeyEvent.ACTION_UP ) && keyCode == KeyEvent.KEYCODE_ENTER ) {
                    if(!fieldTextarea123.getText().toString().equals("")) {
                        // consultarAssets receives the field itself, so the field is cleared only
                        // after this call.
                        assetsFounds = assetsController.consultarAssets(fieldTextarea123, contexto);

                        Log.i("ROMERO1", assetsFounds.toString());


                        // Each scan gets a new adapter, and the controller is handed the same
                        // adapter, so both refer to one instance.
                        adapterRecycler = new AdapterRecycler(assetsFounds,assetsController.getWmsOS());
                        assetsController.setAdapterRecycler(adapterRecycler);

                        myRecyclerView.setAdapter(adapterRecycler);


                        myRecyclerView.setVisibility(View.VISIBLE);

                        Log.i("ROMERO1: ", "SIZE: "+assetsFounds.size());
                        // With results, btProcesar replaces btProcesarAux. With none, the buttons
                        // stay as they were, and the field is cleared and refocused for the next
                        // scan.
                        if(assetsFounds.size()>0){
                            btProcesarAux.setVisibility(View.GONE);
                            btProcesar.setVisibility(View.VISIBLE);
                            fieldTextarea123.setText("");
                        }else{
                            fieldTextarea123.setText("");
                            fieldTextarea123.requestFocus();
                        }

                        handled= true;
                        hideKeyboard(view);

                        mysAssets= assetsFounds;

                    }
                }
                Log.i("ROMERO1: ", "RETURN FALSEBANDERA: "+handled );
                return handled;
            }
        });

        btProcesar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the spinner, gathers the scans and the reserved string from the
                // controller, and sends them through SlotInOut; the list stays hidden while the
                // move runs.
                loadingWMS();

                EquiposScaneados=assetsController.getScanes(contexto);

                String Reservados = assetsController.getStringReservados();



                SlotInOut slot = new SlotInOut();
                slot.wsSlotInOut(contexto,EquiposScaneados,Reservados);
                myRecyclerView.setVisibility(View.INVISIBLE);

                Log.i("assets_to_move",EquiposScaneados.toString());
                 if(EquiposScaneados != null && !EquiposScaneados.isEmpty()){
                     EquiposScaneados.clear();
                 }
                    // Navigation follows a 5-second delay, and onTick does nothing. The timer waits
                    // on until wsSlotInOut is answered; a failed move shows the list again.
                    timer = new CountDownTimer(5000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            if (!slot.answered) {
                                // start() reruns this timer for another 5 seconds, so the flags
                                // are checked every 5 s. For example, an answer that arrives after
                                // 7 s is noticed at the 10 s finish.
                                start();
                                return;
                            }
                            // On failure, the spinner is hidden and the list is shown again
                            // without leaving the screen.
                            if (slot.failed) {
                                notloadingWMS();
                                myRecyclerView.setVisibility(View.VISIBLE);
                                return;
                            }
                            sessionController.putSharedPreferences("modsalida", String.valueOf(R.id.caja_out_prods));
                          DialogAlert(context, "exitoso", "Movimientos con exito");
                            navigation.navigate(R.id.caja_out_prods, parametros);

                        }
                    }.start();


            }
        });

        fieldTextarea123.requestFocus();

    }








    /**
     * Shows one asset per row from one-element ContentValues lists and marks each row's oldest and
     * reservation state against the WmsOS given at creation.
     */
    public class AdapterRecycler extends RecyclerView.Adapter<AdapterRecycler.AssetViewHolder>{

        ArrayList<List<ContentValues>> myArray = new ArrayList<>();
        String WmsOS;

        public AdapterRecycler(ArrayList<List<ContentValues>> myArray, String wmsOS) {
            this.myArray = myArray;
            WmsOS =wmsOS;
        }

        @Override
        public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_lista_item_asset, null,false);
            Log.i("ROMERO1: ", "view"+view+ " Parent"+parent.getContext());
            return new AssetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AssetViewHolder holder, int position) {

            // Every row must hold slot, serial, productcode, cantidadLote, oldest and osReservado,
            // because each value is read with toString.
            holder.slot.setText(myArray.get(position).get(0).get("slot").toString());
            holder.serial.setText(myArray.get(position).get(0).get("serial").toString());
            holder.productcode.setText(myArray.get(position).get(0).get("productcode").toString());
            holder.cantidadLote.setText(myArray.get(position).get(0).get("cantidadLote").toString());
            // Boolean.valueOf treats only "true", in any case, as true; any other text, for
            // example "1", counts as not oldest.
            Boolean oldest = Boolean.valueOf(myArray.get(position).get(0).get("oldest").toString());
            String osReservado = myArray.get(position).get(0).get("osReservado").toString();


            // Oldest assets hide imageViewDos, and assets whose osReservado differs from WmsOS
            // hide ImageViewTres; a reused row shows them again otherwise.
            if(oldest){
                holder.imageViewDos.setVisibility(View.INVISIBLE);
            } else {
                holder.imageViewDos.setVisibility(View.VISIBLE);
            }

            if(!osReservado.equals(WmsOS)){
                holder.ImageViewTres.setVisibility(View.INVISIBLE);
            } else {
                holder.ImageViewTres.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Empties the list in place. An adapter built from a scan holds the same list as
         * assetsFounds and mysAssets, so those are emptied too.
         */
        public void eliminar() {
            int size = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0, size);
        }

        /**
         * Removes rows whose serial equals serialnumber and notifies the RecyclerView of each
         * removed position.
         */
        public void eliminarItem(String serialnumber){

            for(int i = 0; i < this.getItemCount(); i++){

                if(myArray.get(i).get(0).getAsString("serial").equals(serialnumber)){
                    Log.i("myArray-pos", String.valueOf(i));
                    myArray.remove(i);
                    notifyItemRemoved(i);
                }
            }
        }

        @Override
        public int getItemCount() {
            return myArray.size();
        }


        /**
         * A new WmsOS affects only rows bound afterwards, because no notify is sent.
         */
        public void setWmsOS(String wmsOS) {
            WmsOS = wmsOS;
        }

        public String getWmsOS() {
            return WmsOS;
        }

        /**
         * Looks up the row's text and icon views once per created row view, for reuse in
         * onBindViewHolder.
         */
        public class AssetViewHolder extends RecyclerView.ViewHolder{
            TextView slot;
            TextView serial;
            TextView productcode;
            ImageView imageViewDos;
            ImageView ImageViewTres;
            TextView cantidadLote;

            public AssetViewHolder(View itemView){
                super(itemView);
                slot = itemView.findViewById(R.id.slotScaned);
                serial = itemView.findViewById(R.id.serialScaned);
                productcode =itemView.findViewById(R.id.productcodeScaned) ;
                imageViewDos = itemView.findViewById(R.id.imageViewDos);
                ImageViewTres = itemView.findViewById(R.id.imageViewTres);
                cantidadLote = itemView.findViewById(R.id.cantidadLote);
            }

        }
        /**
         * Swaps the whole list and redraws every row, whereas eliminarItem notifies single
         * positions.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
            notifyDataSetChanged();
        }
    }


}
