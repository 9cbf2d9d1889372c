// Part of the sign-in stand-in (see ThirdPartyLoginManager): the account chooser that Google or
// Facebook would show. The user types the e-mail and name of the account to sign in with and taps
// "Sign in"; the screen answers them to its caller, unchecked.
package app.common.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {
    public static final String EXTRA_TYPE = "sign_in_type";
    public static final String EXTRA_ACCOUNT = "sign_in_account";
    public static final String EXTRA_NAME = "sign_in_name";

    private EditText accountEt;
    private EditText nameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getIntExtra(EXTRA_TYPE, 6) == 5 ? "Sign in with Facebook" : "Sign in with Google");
        accountEt = new EditText(this);
        accountEt.setId(android.R.id.text1);
        accountEt.setHint("E-mail");
        accountEt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        nameEt = new EditText(this);
        nameEt.setId(android.R.id.text2);
        nameEt.setHint("Name");
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ACCOUNT, accountEt.getText().toString().trim())
                    .putExtra(EXTRA_NAME, nameEt.getText().toString().trim()));
            finish();
        });
        root.addView(title);
        root.addView(accountEt);
        root.addView(nameEt);
        root.addView(signIn);
        setContentView(root);
    }
}
