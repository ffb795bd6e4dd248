/*
 * Takes an email for password recovery and checks its shape against a pattern. For a valid entry
 * it runs a background task that builds POST_EnvioPin from the text and calls POST_EnvioPin1. A
 * result of 0 opens RecuperacionActivity2 and closes this screen. The task shares the activity's
 * loading and post_envioPin fields: onPreExecute shows the dialog on the UI thread, doInBackground
 * makes the call off it, and onPostExecute dismisses the dialog before acting on the result. A
 * second button opens RecuperacionActivity2 directly, without any call.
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
import android.widget.Toast;

import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.recuperar.ws.POST_EnvioPin;

public class RecuperacionActivity extends ActionBarActivity
{

    EditText textCorreo;
    ProgressDialog loading;
    Button btnSolicitar, btnCodigo;
    /**
     * Holds the raw field text from the latest Solicitar click, untrimmed; the trimmed form is
     * used only for the pattern test.
     */
    String corre;
    POST_EnvioPin post_envioPin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperacion);

        getSupportActionBar().setTitle(R.string.recuperarc);
        // The Up arrow enabled here is handled in onOptionsItemSelected, which simply finishes
        // this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        textCorreo=(EditText)findViewById(R.id.textCorreo);
        btnSolicitar=(Button)findViewById(R.id.btnSolicitar);
        btnCodigo=(Button)findViewById(R.id.btnCodigo);

        btnSolicitar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                corre=textCorreo.getText().toString();
                // The pattern needs letters, digits, dots, underscores or hyphens, then @, then
                // the same set, then one or more dots and at least one letter at the end. Text
                // with nothing after the @ except characters from that set, and no dot-and-letters
                // ending, is rejected with the emaValTipo toast.
                if (corre.trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z]+"))
                {
                    if(!corre.equals(""))
                    {
                        // Each valid click starts a new task. The untrimmed text, surrounding
                        // spaces included, is what POST_EnvioPin receives.
                        new RecuperacionAsyntask(corre,RecuperacionActivity.this).execute();
                    }
                    else
                    {
                        Toast.makeText(RecuperacionActivity.this,getResources().getString(R.string.ingresac),Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(RecuperacionActivity.this,getResources().getString(R.string.emaValTipo),Toast.LENGTH_SHORT).show();
                }

            }
        });
        btnCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the code-entry screen without requesting a pin. Calling finish removes
                // this screen from the back stack, so Back from RecuperacionActivity2 does not
                // come here.
                Intent intent= new Intent(RecuperacionActivity.this,RecuperacionActivity2.class);
                startActivity(intent);
                finish();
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
     * Runs the pin request for one email. The task reads and writes the enclosing activity's
     * loading and post_envioPin fields instead of keeping its own.
     */
    public class RecuperacionAsyntask extends AsyncTask<Void,Void,Void>
    {
        String correo;
        int result;
        Context context;
        public RecuperacionAsyntask(String correo, Context context)
        {
            this.correo=correo;
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is non-cancelable, so it stays up until onPostExecute dismisses it.
            loading = new ProgressDialog(context);
            loading.setMessage(context.getResources().getString(R.string.cargando));
            loading.setCancelable(false);
            loading.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread. The result field is copied as soon as POST_EnvioPin1
            // returns, so whatever it holds at that moment is what onPostExecute acts on.
            post_envioPin = new POST_EnvioPin(correo);
            post_envioPin.POST_EnvioPin1(context);
            result=post_envioPin.result;

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.i("guardo","ok si");
            loading.dismiss();
            // Only 0 leads anywhere: it opens RecuperacionActivity2 and finishes this screen.
            // Every other value leaves the user here with the dialog gone and no message.
            switch (result) {
                case 0:

                    Intent intent = new Intent(RecuperacionActivity.this,RecuperacionActivity2.class);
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
        }
    }
}
