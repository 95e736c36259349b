/*
 * Builds a registration form, checks it locally and posts the entered details to the registration
 * endpoint. A tap on the register button reads the five text fields and the privacy checkbox and
 * runs them through checkFields, then checkPassword. Only when both pass does it disable the
 * button and call sendRegistration. That method shows a spinner that cannot be cancelled and
 * queues a POST on the shared Volley queue; both the success and error listeners re-enable the
 * button and dismiss the spinner. The button and dialog fields are shared between the click
 * handler and these asynchronous callbacks.
 */
package app.cami.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import app.cami.MainActivity;
import app.cami.R;
import app.cami.VolleyRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFragment extends Fragment {

    /**
     * Kept as a field so the Volley callbacks, which run after onClick has returned, can re-enable
     * the button that was disabled before the request was sent.
     */
    Button registerBtn;
    /**
     * Created anew for each request in sendRegistration; the listeners dismiss whichever instance
     * this field holds when they run.
     */
    ProgressDialog progressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.registration_fragment,container,false);


        final TextView nameTxv = view.findViewById(R.id.register_name);
        final TextView surnameTxv = view.findViewById(R.id.register_surname);
        final TextView emailTxv = view.findViewById(R.id.register_email);
        final TextView passwordTxv = view.findViewById(R.id.register_password);
        final TextView confirmPasswordTxv = view.findViewById(R.id.register_confirm_password);
        final CheckBox privacyCb = view.findViewById(R.id.cb_privacy);
        TextView privacyTxv = view.findViewById(R.id.txv_privacy);
        registerBtn = view.findViewById(R.id.btn_register);

        // Completeness and the privacy checkbox are checked before password equality, so a form
        // with empty fields gets the missing-fields toast even when the passwords also differ.
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameTxv.getText().toString();
                String surname = surnameTxv.getText().toString();
                String email = emailTxv.getText().toString();
                String password = passwordTxv.getText().toString();
                String confirmPassword = confirmPasswordTxv.getText().toString();
                if(checkFields(name,surname,email,password,confirmPassword,privacyCb.isChecked())) {
                    if (checkPassword(password, confirmPassword)) {
                        // Disabling clicks before sending stops a second tap from queuing a
                        // duplicate request while this one is pending.
                        registerBtn.setClickable(false);
                        sendRegistration(name,surname,email,password);
                    } else {
                        Toast.makeText(getContext(), "Errore: le password inserite non coincidono", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getContext(), "Errore: non tutti i campi sono stati compilati o politica sulla privacy non accettata", Toast.LENGTH_LONG).show();
                }
            }
        });
        privacyTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy policy address, read from resources, in whatever app handles a
                // VIEW intent for that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_address)));
                startActivity(intent);
            }
        });
        return view;

    }

    /**********************************************************
     *                      sendRegistration
     **********************************************************/
    private void sendRegistration(String nome, String cognome, String email, String password) {
        // Not cancelable, so the user cannot dismiss it; only the response or error listener
        // closes it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Attendere...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        final String postUrl = getString(R.string.registration_api_address);
        // These four keys make up the request parameters, which are handed to VolleyRequest
        // together with the POST method and URL.
        Map<String, String> params = new HashMap<>();
        params.put("name", nome);
        params.put("surname", cognome);
        params.put("email", email);
        params.put("password", password);
        VolleyRequest jsonObjectRequest = new VolleyRequest(Request.Method.POST, postUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // response
                registerBtn.setClickable(true);
                // The button and spinner are reset before the body is parsed, so they recover even
                // if parsing throws below.
                progressDialog.dismiss();
                System.out.println("Response: " + response.toString());
                DialogInterface.OnClickListener onClick = null;
                try {
                    // The "error" flag picks the branch and "message" picks the dialog; any other
                    // combination shows nothing. Only the success message installs a click
                    // listener, which moves to WelcomeFragment when the positive button is
                    // pressed.
                    if (!response.getBoolean("error")) {
                        if (response.getString("message").equals("user_registered_successfully_check_email")) {
                            onClick = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        MainActivity.showFragment(new WelcomeFragment(), R.id.mainContent, true);
                                    }
                                }
                            };
                            MainActivity.showAlertDialog(getContext(), getString(R.string.registrazione_avvenuta), onClick);
                        }
                    } else {
                        if (response.getBoolean("error")) {
                            if (response.getString("message").equals("user_already_registered")) {
                                MainActivity.showAlertDialog(getContext(), getString(R.string.utente_gia_registrato), null);
                            } else if (response.getString("message").equals("user_not_registered")) {
                                MainActivity.showAlertDialog(getContext(), getString(R.string.utente_non_registrato), null);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                registerBtn.setClickable(true);
                // The user sees no message when the request fails; the stack trace is only
                // printed.
                progressDialog.dismiss();
                error.printStackTrace();
            }
        }
        );
        // Adding the request to the shared queue sends it asynchronously, and this method returns
        // at once.
        MainActivity.volleyQueue.add(jsonObjectRequest);
    }

    /**********************************************************
     *                      checkPassword
     **********************************************************/
    private boolean checkPassword(String password1,String password2){
        // The comparison is exact and case-sensitive, with no trimming, unlike checkFields, which
        // trims before its emptiness test.
        if(password1.equals(password2)){
            return true;
        }
        return false;
    }

    /**********************************************************
     *                      checkFields
     **********************************************************/
    private boolean checkFields(String nome, String cognome, String email, String password1, String password2, boolean privacy){
        // Trimming changes only these local copies, so a field of only spaces counts as empty; for
        // example, a name of "  " fails. The click handler still sends the untrimmed values.
        nome = nome.trim();
        cognome = cognome.trim();
        email = email.trim();
        password1 = password1.trim();
        password2 = password2.trim();

        // True only when all five fields are non-empty after trimming and the privacy box is
        // checked.
        if(!TextUtils.isEmpty(nome) && !TextUtils.isEmpty(cognome) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password1) && !TextUtils.isEmpty(password2) && privacy){
            return true;
        }
        return false;
    }
}
