/*
 * Completes code-based recovery. The user enters a code, a new password twice and an email. After
 * local checks, a background task sends the email, the code and the Hash.sha1 value of the new
 * password through PUT_CambioContrasenia. On result 0 the flow moves to LoginActivity and this
 * screen closes. The click handler and the task share activity fields: the task writes
 * put_cambioContrasenia and uses the activity's loading dialog, which onPreExecute shows and
 * onPostExecute dismisses.
 */
package com.mivador.taxinettaxista.recuperar.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.login.activity.LoginActivity;
import com.mivador.taxinettaxista.recuperar.ws.PUT_CambioContrasenia;
import com.mivador.taxinettaxista.util.Hash;

public class RecuperacionActivity2 extends ActionBarActivity {
    PUT_CambioContrasenia put_cambioContrasenia;
    Button btnGuardar;
    EditText textCodigo, textNueva, textConfir, textContra;
    /**
     * These are re-read from the fields on every save click, so only the latest click's values
     * reach the task.
     */
    String codigo,nuevo,confi,corre;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperacion2);
        getSupportActionBar().setTitle(R.string.recuperarc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        textCodigo=(EditText)findViewById(R.id.textCodigo);
        textNueva=(EditText)findViewById(R.id.textNueva);
        textConfir=(EditText)findViewById(R.id.textConfir);
        btnGuardar=(Button)findViewById(R.id.btnGuardar);

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The email field is looked up on each click rather than in onCreate with the
                // others. The inflated layout must contain R.id.txtCorreoElectronico, or getText
                // is called on null.
                textContra=(EditText)findViewById(R.id.txtCorreoElectronico);
                corre=textContra.getText().toString();
                codigo=textCodigo.getText().toString();
                nuevo=textNueva.getText().toString();
                confi=textConfir.getText().toString();
                // Checks run in a fixed order and stop at the first failure, setting an error on
                // one field only: code, new password present, its length, confirmation, then
                // email. A code such as " 1234" with a leading space is rejected; a trailing space
                // passes.
                if(!codigo.equals("")&&!codigo.startsWith(" ")) {
                    if (!nuevo.equals("")) {
                        // Greater than 5 means at least six characters. "abcde" (5) gets
                        // contracorta and "abcdef" (6) passes; spaces count toward the length.
                        if (nuevo.length() > 5) {
                            // Exact, case-sensitive comparison. "Abcdef" against "abcdef" fails
                            // and sets ingreseConfic on the confirmation field.
                            if (confi.equals(nuevo)) {
                                // Same pattern as the request screen: after the @ there must be a
                                // dot followed by letters. The untrimmed text is what gets passed
                                // on.
                                if (corre.trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z]+"))
                                {
                                    // The email and code go to the task exactly as typed. Only the
                                    // new password is transformed, and that happens inside
                                    // doInBackground.
                                    new RecuperacionAsyntask1(corre,codigo,nuevo,RecuperacionActivity2.this).execute();
                                }
                                else {
                                    textContra.setError(getResources().getString(R.string.emaValTipo));
                                }
                            } else {
                                textConfir.setError(getResources().getString(R.string.ingreseConfic));
                            }

                        } else {

                            textNueva.setError(getResources().getString(R.string.contracorta));
                        }
                    } else {

                        textNueva.setError(getResources().getString(R.string.ingreseNuevaContra));
                    }
                }
                else {
                    textCodigo.setError(getResources().getString(R.string.ingreseCodi));
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends one password change. The result copied from PUT_CambioContrasenia decides the
     * navigation in onPostExecute.
     */
    public class RecuperacionAsyntask1 extends AsyncTask<Void,Void,Void>
    {
        String correo;
        String pin;
        String nueva;
        Context context;
        int result;
        Hash hash;
        public RecuperacionAsyntask1(String correo, String pin, String nueva, Context context) {
            this.correo=correo;
            this.pin=pin;
            this.nueva=nueva;
            this.context=context;
        }
        @Override
        protected void onPreExecute()
        {
            // Any exception while building or showing the dialog is swallowed, so the task
            // continues to doInBackground either way.
            try {
                loading = new ProgressDialog(context);
                loading.setMessage(context.getResources().getString(R.string.cargando));
                loading.setCancelable(false);
                loading.show();
            }
            catch (Exception e){}
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Hashing runs off the UI thread. PUT_CambioContrasenia is given only the Hash.sha1
            // value, never the typed password.
            hash=new Hash();
               put_cambioContrasenia=new PUT_CambioContrasenia(correo,pin,hash.sha1(nueva));
               put_cambioContrasenia.POST_EnvioContraseña(context);
               // Copied right after the call returns. onPostExecute reads only this copy.
               result=put_cambioContrasenia.result;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            Log.i("guardo", "ok si");
            // Only 0 acts: it opens LoginActivity and finishes this screen. Every other value
            // leaves the user on this screen with no message.
            switch (result)
            {
                case 0:
                    Intent intent= new Intent(RecuperacionActivity2.this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 1:

                    break;
                case 2:

                    break;
                case 3:

                    break;
                case 4:

                    break;
                case 5:

                    break;
                case 6:

                    break;
                case 7:

                    break;
                case 8:

                    break;
                case 9:

                    break;
                case 10:

                    break;
                default:

                    break;

            }
            // Dismissal follows the switch. For result 0 it therefore runs after startActivity and
            // finish have already been called.
            loading.dismiss();
        }
    }
}
