/*
 * Drives the registration form inside MainActivity under Robolectric and checks its toasts,
 * dialogs, intents and screen changes. Tests that need a backend launch
 * stubs/RegistrationServer.java as a separate JVM at registration_api_address and stop it
 * afterwards. The last test leaves it unstarted to cover a failed request.
 */
package app.cami;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.cami.Fragments.RegistrationFragment;
import app.cami.Fragments.WelcomeFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFragmentTest {

    static final String MISSING = "Errore: non tutti i campi sono stati compilati o politica sulla privacy non accettata";
    /**
     * JUnit builds a new instance for every test, so each test gets a fresh activity already
     * showing the form.
     */
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Process server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waiting for the exit lets the port be free before the next test starts another
            // server.
            server.waitFor();
        }
    }

    void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RegistrationServer.java",
                activity.getString(R.string.registration_api_address)).start();
        // Blocks until the server prints its first line, which it does only after it starts
        // listening; null means the process ended without printing anything.
        assertNotNull(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
    }

    /**
     * Name and surname are always Mario Rossi. The click starts validation, and the returned
     * button lets callers watch its clickable state.
     */
    View fill(String email, String password, String confirmPassword, boolean privacy) {
        int[] ids = {R.id.register_name, R.id.register_surname, R.id.register_email, R.id.register_password, R.id.register_confirm_password};
        String[] values = {"Mario", "Rossi", email, password, confirmPassword};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) activity.findViewById(ids[i])).setText(values[i]);
        }
        ((CheckBox) activity.findViewById(R.id.cb_privacy)).setChecked(privacy);
        View button = activity.findViewById(R.id.btn_register);
        button.performClick();
        return button;
    }

    /** Registers and waits for the answer; returns the message of the dialog it shows, or null. */
    String register(String email) throws Exception {
        View button = fill(email, "segreta", "segreta", true);
        Dialog spinner = ShadowDialog.getLatestDialog();
        // A started request shows a progress dialog and disables the button until an answer or
        // error arrives.
        assertTrue(spinner.isShowing());
        assertFalse(button.isClickable());
        // At most 200 rounds of 50 ms, about 10 seconds. Sleeping gives Volley's threads time, and
        // idling the looper runs the delivery they posted.
        for (int i = 0; i < 200 && !button.isClickable(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(button.isClickable());
        assertFalse(spinner.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no dialog followed the spinner, the latest one is still the spinner and the result is
        // null.
        return dialog == spinner ? null : shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    Object shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    @Test
    public void startsOnTheRegistrationForm() {
        assertTrue(shownFragment() instanceof RegistrationFragment);
    }

    @Test
    public void missingFieldsOrPrivacyAreRefusedBeforePasswords() {
        // The passwords differ in the first two cases, yet the missing-field message wins, so that
        // check runs first; a password of one space counts as missing.
        fill("", "a", "b", true);
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
        fill("mario@rossi.it", " ", "b", true);
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
        fill("mario@rossi.it", "a", "a", false);
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
        // No dialog means no request was ever sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void differentPasswordsAreRefused() {
        fill("mario@rossi.it", "segreta", "Segreta", true);
        assertEquals("Errore: le password inserite non coincidono", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyTextOpensThePolicy() {
        activity.findViewById(R.id.txv_privacy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.privacy_policy_address)), intent.getData());
    }

    @Test
    public void newUserReachesTheWelcomeScreen() throws Exception {
        startServer();
        assertEquals(activity.getString(R.string.registrazione_avvenuta), register("mario@rossi.it"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment() instanceof WelcomeFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void repeatedEmailIsRefused() throws Exception {
        startServer();
        // The server keeps its e-mail set for its whole run, so a second registration with the
        // same address is refused.
        register("luigi@rossi.it");
        assertEquals(activity.getString(R.string.utente_gia_registrato), register("luigi@rossi.it"));
        assertTrue(shownFragment() instanceof RegistrationFragment);
    }

    @Test
    public void unreachableServerOnlyRestoresTheForm() throws Exception {
        // With no server, the form only hides the spinner and re-enables the button, showing no
        // dialog.
        assertNull(register("anna@rossi.it"));
    }
}
