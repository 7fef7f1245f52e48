/*
 * Presents the inbound menu: a screen of buttons that each store a set of shared-preference flags
 * through SessionController and then navigate to a destination in the navigation graph. onCreate
 * creates the SessionController and resets six inbound keys to "0", so a fresh fragment starts
 * without values left from an earlier flow. onViewCreated binds the buttons, whose listeners need
 * both that controller and the NavController found there. Each button writes a different subset of
 * keys, so any key a button skips keeps whatever was stored last.
 */
package com.example.wms;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.example.backend.BaseFragment;
import com.example.backend.SessionController;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link entradas#newInstance} factory method to
 * create an instance of this fragment.
 */
public class entradas extends BaseFragment {
    Context context;
    /**
     * Bound by id in onViewCreated; each one gets its own listener there.
     */
    Button OCyDev, Tras, Otros, BUTTON7, BUTTON6, BUTTON4, BUTTON3;

    /**
     * Found from the inflated view in onViewCreated and null before that; the listeners only run
     * after the view exists, so they can use it.
     */
    NavController navigation;
    /**
     * Created in onCreate, which runs before onViewCreated, so it is ready by the time the button
     * listeners are attached.
     */
    SessionController sessionController;

    /**
     * Builds the fragment with an empty argument Bundle; param1 and param2 are not stored
     * anywhere.
     */
    public static entradas newInstance(String param1, String param2) {

        entradas fragment = new entradas();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }




    public entradas() {
        // Required empty public constructor
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("entradas");
        Log.i("CLASS_NAME", this.getClass().getName());
        context = getContext();
        sessionController = new SessionController(context);
        // These six keys are reset to "0" each time the fragment is created, so a wms_cid_IN value
        // left from an earlier flow, for example, is cleared before any button runs.
        sessionController.putSharedPreferences("wms_pcode_IN", "0");
        sessionController.putSharedPreferences("wms_st_oc", "0");
        sessionController.putSharedPreferences("wms_OCOS", "0");
        sessionController.putSharedPreferences("wms_cid_IN", "0");
        sessionController.putSharedPreferences("wms_st_caja_IN", "0");
        sessionController.putSharedPreferences("wms_psearch_IN", "0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_entradas, container, false);

        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Navigation.findNavController walks up from this view to its NavHost and throws
        // IllegalStateException if there is none, so the lookup happens here, once the view
        // exists, rather than in onCreate.
        navigation = Navigation.findNavController(view);
        OCyDev = view.findViewById(R.id.OCyDev);
        Tras = view.findViewById(R.id.Tras);
        Otros = view.findViewById(R.id.Otros);

        BUTTON7 = view.findViewById(R.id.BUTTON7);
        BUTTON6 = view.findViewById(R.id.BUTTON6);
        BUTTON4 = view.findViewById(R.id.BUTTON4);
        BUTTON3 = view.findViewById(R.id.BUTTON3);

        OCyDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears opf_ukey and wms_cid_IN and sets the search mode to "Entrada". The
                // destination id is recorded as a string under "modsalida", while the other
                // buttons use "modentrada".
                sessionController.putSharedPreferences("opf_ukey", "0");
                sessionController.putSharedPreferences("wms_st_oc", "0");
                sessionController.putSharedPreferences("wms_psearch_IN", "Entrada");
                sessionController.putSharedPreferences("wms_cid_IN", "0");
                sessionController.putSharedPreferences("modsalida", String.valueOf(R.id.packageIn));
                navigation.navigate(R.id.packageIn);

            }
        });
        Tras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four buttons set wms_st_caja_IN: this one and BUTTON6, BUTTON4 and BUTTON3. Here
                // it becomes "Traslado", with search mode "Transfer", before listaCajas opens.
                sessionController.putSharedPreferences("wms_st_caja_IN","Traslado");
                sessionController.putSharedPreferences("wms_psearch_IN", "Transfer");
                sessionController.putSharedPreferences("wms_st_oc", "0");
                sessionController.putSharedPreferences("wms_cid_IN", "0");
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.listaCajas));
                navigation.navigate(R.id.listaCajas);

            }
        });
        Otros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wms_vName is the only key set to an empty string rather than "0"; this button
                // opens packageinOtrosNr.
                sessionController.putSharedPreferences("wms_vName", "");
                sessionController.putSharedPreferences("opf_ukey", "0");
                sessionController.putSharedPreferences("wms_psearch_IN", "pkINotro");
                sessionController.putSharedPreferences("wms_st_oc", "0");
                sessionController.putSharedPreferences("wms_cid_IN", "0");
                sessionController.putSharedPreferences("modentrada",  String.valueOf(R.id.packageinOtrosNr));
                navigation.navigate(R.id.packageinOtrosNr);

            }
        });
        // Three buttons open listaCajas and differ only in the values they store. This one pairs
        // status "Finalizada" with wms_st_oc "1" and mode "pkh".
        BUTTON6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionController.putSharedPreferences("wms_st_caja_IN","Finalizada");
                sessionController.putSharedPreferences("wms_st_oc", "1");
                sessionController.putSharedPreferences("wms_psearch_IN", "pkh");
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.listaCajas));
                navigation.navigate(R.id.listaCajas);
            }
        });
        BUTTON7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets wms_st_oc to "1" as BUTTON6 does, but leaves wms_st_caja_IN as it was
                // stored, then opens listaocOn.
                sessionController.putSharedPreferences("wms_st_oc", "1");
                sessionController.putSharedPreferences("wms_psearch_IN", "OCH");
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.listaocOn));
                navigation.navigate(R.id.listaocOn);
            }
        });
        BUTTON4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither this button nor BUTTON3 writes wms_st_oc, so it keeps the last stored
                // value: for example "1" after BUTTON6 or BUTTON7 was pressed, or "0" from
                // onCreate.
                sessionController.putSharedPreferences("wms_st_caja_IN", "Almacenada");
                sessionController.putSharedPreferences("wms_psearch_IN", "Almacenadas");
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.listaCajas));
                navigation.navigate(R.id.listaCajas);
            }
        });
        BUTTON3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionController.putSharedPreferences("wms_st_caja_IN","Nueva");
                sessionController.putSharedPreferences("wms_psearch_IN", "Cajas");
                sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.listaCajas));
                navigation.navigate(R.id.listaCajas);
            }
        });
    }



}
