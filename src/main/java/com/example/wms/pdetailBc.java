/*
 * Fragment that shows one product's stock location and details. onCreate reads twelve string
 * arguments, passing each through ValueValido, and onViewCreated writes them into the matching
 * TextViews. The reservation label is visible only when the reserve flag equals "1", ignoring
 * case. The single button records the scan screen under modinfo in shared preferences and
 * navigates there.
 */
package com.example.wms;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.example.backend.BaseFragment;
import com.example.backend.SessionController;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link pdetailBc#newInstance} factory method to
 * create an instance of this fragment.
 */
public class pdetailBc extends BaseFragment {
    /**
     * Argument values cached between onCreate and onViewCreated; they stay null when the fragment
     * is created without arguments.
     */
    String StringBodega,StringSeccion,StringRack,StringSlot,StringCantidad,StringProductCode,StringProductCategory,StringReservFlag,StringNSerie,StringFechaIngresoBod,Stringdescription;
    String StringProductName;
    SessionController sessionController;
    Context context;
    /**
     * Views filled once in onViewCreated; proname shows the product name and pDescr the
     * description.
     */
    TextView Bodega,Seccion,Rack,Slot,Cantidad,ProductCode,ProductCategory,NSerie,FechaIngresoBod,ReservFlag,proname,pDescr;
    NavController navigation;

    public pdetailBc() {
        // Required empty public constructor
    }
    /**
     * The two parameters are not read; the fragment is created with an empty argument bundle.
     */
    public static pdetailBc newInstance(String param1, String param2) {
        pdetailBc fragment = new pdetailBc();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("busqueda");
        Log.i("CLASS_NAME",this.getClass().getName());
        context = getContext();
        sessionController = new SessionController(context);
        if (getArguments() != null) {
            // Logs the whole argument bundle, then reads each key; the key names must match the
            // ones put by the screen that navigates here.
            Log.i("parametros",getArguments().toString());
            StringProductCode = ValueValido(getArguments().getString("ProductCode"));
            StringNSerie = ValueValido(getArguments().getString("NSerie"));
            StringFechaIngresoBod = ValueValido(getArguments().getString("FechaIngresoBod"));
            StringBodega = ValueValido(getArguments().getString("Bodega"));
            StringSeccion = ValueValido(getArguments().getString("Seccion"));
            StringRack = ValueValido(getArguments().getString("Rack"));
            StringSlot = ValueValido(getArguments().getString("Slot"));
            StringCantidad = ValueValido(getArguments().getString("Cantidad"));
            StringReservFlag = ValueValido(getArguments().getString("ReservFlag"));
            StringProductCategory = ValueValido(getArguments().getString("ProductCategory"));
            StringProductName = ValueValido(getArguments().getString("ProductName"));
            Stringdescription = ValueValido(getArguments().getString("description"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pdetail_bc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navigation = Navigation.findNavController(view);
        setProgressBar(view.findViewById(R.id.progressBarWMS));

        ///****************Declaración de etiquetas o textview de detalles de producto**/////////////
        Bodega = view.findViewById(R.id.Bodg);
        Seccion = view.findViewById(R.id.Secc);
        Rack = view.findViewById(R.id.Rack);
        Slot = view.findViewById(R.id.Slot);
        Cantidad = view.findViewById(R.id.Cantid);
        ProductCode = view.findViewById(R.id.procod);
        ProductCategory = view.findViewById(R.id.procat);
        pDescr = view.findViewById(R.id.pDescr);
        NSerie = view.findViewById(R.id.NSerie);
        FechaIngresoBod = view.findViewById(R.id.fingreso);
        ReservFlag = view.findViewById(R.id.flagReserva);
        proname = view.findViewById(R.id.proname);
        // equalsIgnoreCase("1") shows the label for "1" only; INVISIBLE instead of GONE keeps the
        // label's space in the layout, so the surrounding views do not move.
        if (StringReservFlag.equalsIgnoreCase("1")){
            ReservFlag.setVisibility(View.VISIBLE);
        }else{
            ReservFlag.setVisibility(View.INVISIBLE);
        }
        // These values already passed through ValueValido in onCreate and pass through it again
        // here; only the description is set as stored.
        Bodega.setText(ValueValido(StringBodega));
        Seccion.setText(ValueValido(StringSeccion));
        Rack.setText(ValueValido(StringRack));
        Slot.setText(ValueValido(StringSlot));
        Cantidad.setText(ValueValido(StringCantidad));
        ProductCode.setText(ValueValido(StringProductCode));
        NSerie.setText(ValueValido(StringNSerie));
        FechaIngresoBod.setText(ValueValido(StringFechaIngresoBod));
        ProductCategory.setText(ValueValido(StringProductCategory));
        proname.setText(ValueValido(StringProductName));
        pDescr.setText(Stringdescription);
        Button BUTTON1 = view.findViewById(R.id.BUTTON1);
        BUTTON1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the scan screen id under modinfo before navigating, the same pattern the
                // entry screen uses with modentrada.
                sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.scanBarCode));
                navigation.navigate(R.id.scanBarCode);
            }
        });
    }
}
