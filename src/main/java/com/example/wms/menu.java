/*
 * Bottom navigation bar with five image buttons, one per module, that highlights the module it is
 * shown in and routes taps through the Navigation component. onCreate reads the moduleName
 * argument into modulename. onViewCreated maps that name to an index in one switch, then in a
 * second switch swaps only the matching button's background to its selected drawable. Each button
 * gets a click listener that sends the NavController, looked up from this fragment's view, to a
 * fixed destination.
 */
package com.example.wms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.example.backend.SessionController;

public class menu extends Fragment {
    /**
     * Holds the module key that is compared against the lowercase names below; the match is exact
     * and case-sensitive, so "Home" highlights nothing.
     */
    String modulename = "";
    SessionController sessionController;
    NavController navigation;


    /**
     * param1 and param2 are not stored and the bundle is empty, so onCreate finds non-null
     * arguments with no moduleName, and modulename stays "".
     */
    public static menu newInstance(String param1, String param2) {
        menu fragment = new menu();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionController = new SessionController(getContext());
        // Without arguments, modulename stays empty, and no button is highlighted.
        if (getArguments() != null) {
            this.modulename = getArguments().getString("moduleName", "");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller is resolved from the inflated view, so it can be obtained here but not in
        // onCreate; every listener below uses this field.
        navigation = Navigation.findNavController(view);

        ImageButton btnhome = view.findViewById(R.id.ButtonHome);
        ImageButton btnSalida = view.findViewById(R.id.ButtonSalidas);
        ImageButton btnEntrada = view.findViewById(R.id.ButtonEntradas);
        ImageButton btnBusqueda = view.findViewById(R.id.ButtonBusqueda);
        ImageButton btnInv = view.findViewById(R.id.ButtonInv);

        // Highlight the button of the current module
        int op=-1;
        switch (modulename){
            case "entradas":op=0;
                break;
            case "salidas":op=1;
                break;
            case "home":op=2;
                break;
            case "busqueda":op=3;
                break;
            case "inventarios":op=4;
                break;

            default:
        }
        switch (op){
            case 0:btnEntrada.setBackgroundResource(R.drawable.btn_entradas_selected);
                break;
            case 1:btnSalida.setBackgroundResource(R.drawable.btn_salidas_selected);
                break;
            case 2:btnhome.setBackgroundResource(R.drawable.btn_home_selected);
                break;
            case 3:btnBusqueda.setBackgroundResource(R.drawable.btn_informacion_selected);
                break;
            case 4: btnInv.setBackgroundResource(R.drawable.btn_inventario_selected);
                break;
        }
        // The listeners do not check modulename, so tapping the highlighted button still calls
        // navigate for its own destination.
        btnhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                navigation.navigate(R.id.home3);
            }
        });
        btnBusqueda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                navigation.navigate(R.id.searchMenu);
            }
        });
        btnEntrada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                navigation.navigate(R.id.entradas);
            }
        });

        btnSalida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigation.navigate(R.id.salidas);
            }
        });

        btnInv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigation.navigate(R.id.listaInvent);

            }
        });

    }




}
