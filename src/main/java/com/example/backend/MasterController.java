/*
 * Wraps a FragmentManager to add, replace and pop fragments, and also inflates layouts and shows a
 * one-button alert. The constructor opens a transaction through getFragmentTransaction.
 * addFragmentInView and replaceFragment commit whatever transaction fragmentTransaction holds, so
 * getFragmentTransaction must open a new one before each later change.
 */
package com.example.backend;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class MasterController {
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;




    public MasterController(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        getFragmentTransaction();
    }

    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutId){
        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // framework attaches the view itself.
        return inflater.inflate(layoutId, container, false);
    }

    public FragmentTransaction getFragmentTransaction() {
        fragmentTransaction = fragmentManager.beginTransaction();
        return  fragmentTransaction;
    }

    public void addFragmentInView(int contenedorId,Fragment fragment){
        fragmentTransaction.add(contenedorId, fragment);
        fragmentTransaction.commit();

    }

    public void replaceFragment(int contenedorId,Fragment fragment) {
        fragmentTransaction.replace(contenedorId, fragment);
        // Recording the replace under a null name lets back() undo it and restore the previous
        // fragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void back() {
        // Pops only the newest entry, and does so later rather than at once; with an empty back
        // stack nothing changes.
        fragmentManager.popBackStack();
    }

    public void DialogAlert(Context context, String titulo, String mensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setPositiveButton("Aceptar",null);

        AlertDialog dialog = builder.create();
        dialog.show(); //Mostramos el AlertDialog creado
    }
}
