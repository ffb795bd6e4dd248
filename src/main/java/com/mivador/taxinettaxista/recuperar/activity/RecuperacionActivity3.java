/*
 * Changes a password using the current one. The user types the old password, a new one and a
 * confirmation. A background task sends the Hash.sha1 values of both passwords, together with the
 * idafiliado and tokensesion from the launching Intent, through POST_ModificarPass. The var extra
 * becomes modo, which picks the explanatory text and what a result of 0 does: modo 1 opens
 * MainActivity and closes this screen, modo 2 only closes it. The task shares the activity's
 * loading, hash and post_modificar fields. A result of 9 shows a toast saying the previous
 * password does not match.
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
import android.widget.TextView;
import android.widget.Toast;

import com.mivador.taxinettaxista.Main.activity.MainActivity;
import com.mivador.taxinettaxista.R;
import com.mivador.taxinettaxista.recuperar.ws.POST_ModificarPass;
import com.mivador.taxinettaxista.util.Hash;

public class RecuperacionActivity3 extends ActionBarActivity {
    POST_ModificarPass post_modificar;
    Button btnGuardar;
    TextView mensajeCambio;
    EditText textCodigo, textNueva, textConfir;
    /**
     * idafiliado and tokensesion come only from the Intent extras and are passed unchanged to
     * every request made from this screen.
     */
    String codigo,nuevo,confi, idafiliado, tokensesion;
    Hash hash;
    /**
     * Only 1 and 2 are acted on. Any other value keeps the layout's default text, and a 0 result
     * then does nothing beyond dismissing the dialog.
     */
    int modo;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperacion3);
        getSupportActionBar().setTitle(R.string.recuperarc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // getExtras must be non-null and must carry var as an Integer; a missing key gives a null
        // Integer, and unboxing it into the int field throws. The two String extras stay null if
        // they are absent.
        Bundle extras=getIntent().getExtras();
        idafiliado=(String)extras.get("idafiliado");
        tokensesion=(String)extras.get("tokensesion");
        modo=(Integer)extras.get("var");

        textCodigo=(EditText)findViewById(R.id.textCodigo);
        textNueva=(EditText)findViewById(R.id.textNueva);
        textConfir=(EditText)findViewById(R.id.textConfir);
        btnGuardar=(Button)findViewById(R.id.btnGuardar);
        mensajeCambio=(TextView)findViewById(R.id.mensajeCambio);

        // Picks the label text once, at creation. The same modo value later decides the navigation
        // after success.
        if(modo==1)
            mensajeCambio.setText(getResources().getString(R.string.textReset));
        else if(modo==2)
            mensajeCambio.setText(getResources().getString(R.string.textReset1));

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                codigo=textCodigo.getText().toString();
                nuevo=textNueva.getText().toString();
                confi=textConfir.getText().toString();
                // Here textCodigo holds the current password: its error is contraVieja and its
                // value becomes pass in the task. The checks match RecuperacionActivity2 minus the
                // email: not empty and not starting with a space, new password present, at least
                // six characters, and equal to the confirmation.
                if(!codigo.equals("")&&!codigo.startsWith(" ")) {
                    if (!nuevo.equals("")) {
                        if (nuevo.length() > 5) {
                            if (confi.equals(nuevo))
                            {
                                // The constructor takes pass before password, so codigo (the old
                                // password) fills pass and nuevo fills password. Swapping them
                                // would hash and send each value in the other's slot.
                                new RecuperacionAsyntask(RecuperacionActivity3.this, codigo, idafiliado, tokensesion, nuevo).execute();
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
                    textCodigo.setError(getResources().getString(R.string.contraVieja));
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
     * Runs one password change and writes its outcome to result for onPostExecute.
     */
    public class RecuperacionAsyntask extends AsyncTask<Void,Void,Void>
    {
        Context context;
        String pass;
        String idafiliado;
        String token_sesion;
        String password;
        int result;
        public RecuperacionAsyntask(Context context, String pass, String idafiliado, String token_sesion, String password)
        {
            this.context=context;
            this.pass=pass;
            this.idafiliado=idafiliado;
            this.token_sesion=token_sesion;
            this.password=password;
        }
        @Override
        protected void onPreExecute()
        {
            loading = new ProgressDialog(context);
            loading.setMessage(context.getResources().getString(R.string.cargando));
            loading.setCancelable(false);
            loading.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Both passwords go through the same Hash instance. POST_ModificarPass receives the
            // hashed old password, idafiliado, the token and the hashed new password, in that
            // order.
            hash=new Hash();
            post_modificar=new POST_ModificarPass(hash.sha1(pass),idafiliado,token_sesion,hash.sha1(password));
           post_modificar.POST_modificar(context);
           // The result is copied right after POST_modificar returns and is read only in
           // onPostExecute.
           result=post_modificar.result;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // The dialog is dismissed before any navigation, so it is already gone when
            // MainActivity starts or the screen finishes.
            loading.dismiss();
            switch (result)
                    {
                        case 0:
                            // With modo 1, a success moves forward to MainActivity. With modo 2 it
                            // just returns to whatever screen launched this one.
                            if(modo==1) {
                                Log.i("guardo", "ok si");
                                Intent intent = new Intent(RecuperacionActivity3.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (modo==2) {
                                finish();
                            }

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
                            // 9 is the only nonzero value that gives feedback, and its text is
                            // written inline here rather than taken from resources. Values 1 to 8,
                            // 10 and any others do nothing.
                            Toast.makeText(RecuperacionActivity3.this, "Contraseña anterior no coincide", Toast.LENGTH_SHORT).show();
                            break;
                        case 10:

                            break;
                        default:

                            break;

                    }
        }
    }
}
