/*
 * Hosts the app's screens in mainContent and opens on the registration form. onCreate fills two
 * static fields that the static helpers rely on, so showFragment and any use of volleyQueue work
 * only after an activity has been created. Each newly created activity replaces both fields.
 */
package app.cami;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import app.cami.Fragments.RegistrationFragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The start: holds mainContent, the shared request queue and the screen and dialog helpers.
 */
public class MainActivity extends FragmentActivity {

    public static RequestQueue volleyQueue;
    /**
     * Set in onCreate; showFragment throws a NullPointerException if it is called before that.
     */
    private static FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        volleyQueue = Volley.newRequestQueue(this);
        fragmentManager = getSupportFragmentManager();
        // No back stack entry here, so Back on the form leaves the activity rather than showing an
        // empty container.
        showFragment(new RegistrationFragment(), R.id.mainContent, false);
    }

    /**
     * Replaces whatever fragment sits in containerId. commit only schedules the change, so the new
     * fragment appears once the main thread runs it. With addToBackStack true, Back undoes the
     * replace.
     */
    public static void showFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public static void showAlertDialog(Context context, String message, DialogInterface.OnClickListener onClick) {
        // A dialog with a single "OK" button; onClick runs when it is pressed, and the dialog
        // closes either way.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", onClick).show();
    }
}
