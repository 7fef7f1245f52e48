/*
 * Checks the two step sign in. The domain screen either goes on or shows the server's message.
 * User and password then lead to the warehouse list, or straight to home3 when a warehouse id is
 * already stored. The tests also check that changing the domain forgets it.
 */
package com.example.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.example.backend.SessionController;

import org.junit.Test;

public class LoginTest extends AppDriver {

    @Test
    public void knownDomainGoesOnToUserAndPassword() {
        type(R.id.DominioIN, "demo");
        click(R.id.btnSignin);
        at(R.id.login2);
        // A known domain is kept in the session under opf_url.
        assertEquals("demo", new SessionController(activity).getSharedPreferences("opf_url"));
    }

    @Test
    public void unknownDomainShowsUrlDesconocida() {
        type(R.id.DominioIN, "nadie");
        click(R.id.btnSignin);
        // An unknown domain and a refused domain each show a message and keep the app on login.
        assertEquals("Url desconocida", dialogMessage());
        assertEquals(R.id.login, destination());
    }

    @Test
    public void refusedDomainShowsTheServersMessage() {
        type(R.id.DominioIN, "cerrada");
        click(R.id.btnSignin);
        assertEquals("Cuenta suspendida, contacte a su proveedor", dialogMessage());
        assertEquals(R.id.login, destination());
    }

    @Test
    public void firstSignInAsksForTheWarehouse() {
        signIn("ana", "ana123");
        assertEquals(R.id.home_mvbodegas, destination());
    }

    @Test
    public void signInWithAStoredWarehouseGoesHome() {
        // Storing a warehouse id before signing in makes signIn end on home3 rather than on the
        // warehouse list.
        new SessionController(activity).putSharedPreferences("wms_wID", "1");
        signIn("ana", "ana123");
        assertEquals(R.id.home3, destination());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        type(R.id.DominioIN, "demo");
        click(R.id.btnSignin);
        at(R.id.login2);
        type(R.id.txtLogin, "ana");
        type(R.id.txtPswd, "otra");
        click(R.id.btnSignin);
        assertEquals("Usuario o clave incorrectos", dialogMessage());
        // A wrong password shows the server's message and keeps the user on login2.
        assertEquals(R.id.login2, destination());
    }

    @Test
    public void changeDomainForgetsItAndReturnsToLogin() {
        type(R.id.DominioIN, "demo");
        click(R.id.btnSignin);
        at(R.id.login2);
        click(R.id.btSetDomain);
        at(R.id.login);
        // btSetDomain removes opf_url and returns to the domain screen.
        assertFalse(new SessionController(activity).hasValue("opf_url"));
    }
}
