/*
 * Menu for outgoing operations: each button writes session preferences that set a mode and a
 * status filter, then navigates to either the order list or the box list. onCreate resets six wms_
 * preferences to 0, and onViewCreated wires the buttons once the NavController is available. No
 * bundle is passed to navigate, so the values written just before each call are what carries the
 * chosen mode to the next screen.
 */
package com.example.wms;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.example.backend.BaseFragment;
import com.example.backend.SessionController;

import java.util.Date;

public class salidas extends BaseFragment {
    Button Button3;
    Button Button4;
    Button Button6;
    Button Button7;
    Button btCreaCaja;
    Button btTraslados;
    NavController navigation;

    Context context;
    SessionController sessionController;

    public salidas() {
        // Required empty public constructor
    }


    /**
     * Both parameters are ignored and an empty bundle is set.
     */
    public static salidas newInstance(String param1, String param2) {
        salidas fragment = new salidas();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("salidas");
        context = getContext();

        sessionController = new SessionController(context);
        // This runs on every onCreate, so these six values are 0 whenever a new instance of this
        // menu is created.
        sessionController.putSharedPreferences("wms_pcode_IN","0");
        sessionController.putSharedPreferences("wms_st_oc","0");
        sessionController.putSharedPreferences("wms_OCOS","0");
        sessionController.putSharedPreferences("wms_cid_IN","0");
        sessionController.putSharedPreferences("wms_st_caja_IN","0");
        sessionController.putSharedPreferences("wms_psearch_IN","0");
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_salidas, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The NavController comes from the created view and is used by every button handler.
        navigation = Navigation.findNavController(view);

        btCreaCaja = view.findViewById(R.id.btCreaCaja);
        btTraslados = view.findViewById(R.id.btTraslados);
        Button6 = view.findViewById(R.id.BUTTON6);
        Button4 = view.findViewById(R.id.BUTTON4);
        Button7 = view.findViewById(R.id.BUTTON7);
        Button3 = view.findViewById(R.id.BUTTON3);
        // The pattern gives month and day without zero padding; the result is only logged.
        Date d = new Date();
        CharSequence sD = DateFormat.format("yyyy-M-d", d.getTime());
        Log.i("sd_date:", sD.toString());
        // New box: status Nueva, search mode creaCaja and order status 0, then the order list.
        btCreaCaja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sessionController.putSharedPreferences("wms_st_caja_out", "Nueva");
                sessionController.putSharedPreferences("wms_st_os", "0");
                sessionController.putSharedPreferences("wms_psearch_out", "creaCaja");
                // Each handler records its destination id as a string under modsalida before
                // navigating.
                sessionController.putSharedPreferences("modsalida", String.valueOf(R.id.listaos));
                navigation.navigate(R.id.listaos);



            }
        });
        // Box list: clears the order, box and product ids to 0 and sets mode Cajas with status
        // Nueva.
        Button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionController.putSharedPreferences("wms_osid_out", "0");
                sessionController.putSharedPreferences("wms_cid_out", "0");
                sessionController.putSharedPreferences("wms_pid_out", "0");
                sessionController.putSharedPreferences("wms_st_caja_out", "Nueva");
                sessionController.putSharedPreferences("wms_psearch_out", "Cajas");
                sessionController.putSharedPreferences("modsalida", String.valueOf(R.id.listaCajasOut));
                navigation.navigate(R.id.listaCajasOut);

            }
        });

        // Transfers: order status 2, box id 0 and mode Transfer, then the order list.
        btTraslados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionController.putSharedPreferences("wms_st_os", "2");
                sessionController.putSharedPreferences("wms_cid_out", "0");
                sessionController.putSharedPreferences("wms_psearch_out", "Transfer");
                sessionController.putSharedPreferences("modsalida", String.valueOf(R.id.listaos));
                navigation.navigate(R.id.listaos);

            }
        });



        // Boxes with status Enviada and mode OSH, shown in the box list.
        Button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionController.putSharedPreferences("wms_st_caja_out", "Enviada");
                sessionController.putSharedPreferences("wms_psearch_out", "OSH");
                sessionController.putSharedPreferences("modsalida", String.valueOf(R.id.listaCajasOut));
                navigation.navigate(R.id.listaCajasOut);
            }
        });

        // Order list filtered by order status 1 with mode otrasOS.
        Button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionController.putSharedPreferences("wms_st_os", "1");
                sessionController.putSharedPreferences("wms_psearch_out", "otrasOS");
                sessionController.putSharedPreferences("modsalida", String.valueOf(R.id.listaos));
                navigation.navigate(R.id.listaos);
            }
        });
        // Boxes with status Finalizada and mode Envio, shown in the box list.
        Button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionController.putSharedPreferences("wms_st_caja_out", "Finalizada");
                sessionController.putSharedPreferences("wms_psearch_out", "Envio");
                sessionController.putSharedPreferences("modsalida", String.valueOf(R.id.listaCajasOut));
                navigation.navigate(R.id.listaCajasOut);
            }
        });



    }
}
