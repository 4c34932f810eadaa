/*
 * Robolectric tests of the account screens, run against the local test server set up by
 * AppTestBase. They cover login by button and by saved credentials, the email and agreement
 * checks, server refusals in both languages, an unreachable server, registration with a
 * nationality picked from the searchable list, password reset and the agreement page. Each test
 * drives real activities: it types into fields and clicks, then waits on the main looper for text,
 * for finishing or for saved preferences, and finally checks what the server recorded.
 */
package com.pelrifen.ocensmartplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrifen.ocensmartplan.activity.LoginActivity;
import com.pelrifen.ocensmartplan.activity.MainActivity;
import com.pelrifen.ocensmartplan.activity.NationListActivity;
import com.pelrifen.ocensmartplan.activity.RegisterActivity;
import com.pelrifen.ocensmartplan.activity.ResetPwdActivity;
import com.pelrifen.ocensmartplan.activity.WebActivity;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Login, auto-login, register, nationality, reset password, agreement pages. */
public class AccountTest extends AppTestBase {

    /**
     * Builds a fresh login screen through create, start and resume, and types the credentials
     * without clicking. That way each test decides when, and after which changes, to submit.
     */
    private LoginActivity typeLogin(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginuser)).setText(email);
        ((EditText) activity.findViewById(R.id.loginpass)).setText(password);
        return activity;
    }

    @Test
    public void loginSavesTheAccountAndOpensTheMainScreen() {
        LoginActivity activity = typeLogin("demo@example.com", "123456");
        activity.findViewById(R.id.loginbt).performClick();
        // The answer arrives through OkHttp's threads. The activity finishing is the sign that the
        // success path has run.
        waitFor(activity::isFinishing);
        SPUtil sp = new SPUtil(activity);
        // A successful login stores the email, the password and the user name that the server
        // returned.
        assertEquals("demo@example.com", sp.getSharedPreference("Email", ""));
        assertEquals("123456", sp.getSharedPreference("Password", ""));
        assertEquals("Demo", sp.getSharedPreference("userName", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoLoginFillsTheFieldsAndLogsIn() {
        MainActivity main = login();
        // The session cookie from the server is kept for later requests, and the main screen stays
        // open.
        assertTrue(UrlTools.Cookie.startsWith("SESSION="));
        assertFalse(main.isFinishing());
    }

    @Test
    public void loginChecksTheEmailAndTheAgreementBeforeAsking() {
        // Without an "@", the address fails the email check, and the error shows before any
        // request is made.
        LoginActivity activity = typeLogin("demo.example.com", "123456");
        activity.findViewById(R.id.loginbt).performClick();
        waitForText(activity, activity.getString(R.string.emailerror));

        activity = typeLogin("demo@example.com", "123456");
        ((CheckBox) activity.findViewById(R.id.agreedeal)).setChecked(false);
        activity.findViewById(R.id.loginbt).performClick();
        assertFalse(new SPUtil(activity).contain("Email"));
        assertNull(findText(activity.getWindow().getDecorView(), activity.getString(R.string.loading)));
    }

    @Test
    public void refusedLoginShowsTheServerMessageInTheSetLanguage() {
        LoginActivity activity = typeLogin("demo@example.com", "wrong");
        activity.findViewById(R.id.loginbt).performClick();
        // The server's refusal text is shown as it came. After the saved language changes to "Cn",
        // a new login screen shows the Chinese text instead.
        waitForText(activity, "Wrong email or password");
        // A refused login must not save the password.
        assertFalse(new SPUtil(activity).contain("Password"));

        new SPUtil(activity).put("language", "Cn");
        activity = typeLogin("demo@example.com", "wrong");
        activity.findViewById(R.id.loginbt).performClick();
        waitForText(activity, "邮箱或密码错误");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreachableServerShowsNeterror() {
        // Stopping the server makes the request fail, which must show the localized network error.
        backend.stop();
        LoginActivity activity = typeLogin("demo@example.com", "123456");
        activity.findViewById(R.id.loginbt).performClick();
        waitForText(activity, activity.getString(R.string.neterror));
    }

    /**
     * Fills every registration field through the real screens. The sex comes from the choice the
     * screen shows. The nationality comes from NationListActivity, started for a result, and this
     * helper hands its result code and intent back with receiveResult.
     */
    private RegisterActivity fillRegister(String email, String password, String confirm) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regiestbt).performClick();
        RegisterActivity activity = next(login, RegisterActivity.class);
        ((EditText) activity.findViewById(R.id.name)).setText("Ann Lee");
        activity.findViewById(R.id.sex).performClick();
        findText(activity.getWindow().getDecorView(), activity.getString(R.string.female)).performClick();
        activity.findViewById(R.id.country).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        NationListActivity nations = Robolectric.buildActivity(NationListActivity.class, pick).setup().get();
        RecyclerView list = nations.findViewById(R.id.nationlist);
        // The list holds five nations once loaded. Typing "nor" filters it to one, and clicking
        // that row finishes the picker with the choice.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        ((EditText) nations.findViewById(R.id.search)).setText("nor");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        clickItem(list, 0);
        assertTrue(nations.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(nations).getResultCode(), shadowOf(nations).getResultIntent());
        ((EditText) activity.findViewById(R.id.job)).setText("Harbour Office");
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.confirmpwd)).setText(confirm);
        ((CheckBox) activity.findViewById(R.id.agree)).setChecked(true);
        return activity;
    }

    @Test
    public void registerWithAPickedNationalityCreatesTheAccount() {
        RegisterActivity activity = fillRegister("ann@example.com", "secret1", "secret1");
        // The picked nation shows as its name and code, and the sex as the English label.
        assertEquals("Norway NO", text(activity, R.id.nationtv));
        assertEquals("Female", text(activity, R.id.sextv));
        activity.findViewById(R.id.regiestbt).performClick();
        waitForText(activity, "Registered");
        waitFor(activity::isFinishing);
        // The server receives the nation's id "3" rather than its name, and the sex as the label
        // shown.
        assertEquals("3", backend.users.get("ann@example.com").getString("Nationality"));
        assertEquals("Female", backend.users.get("ann@example.com").getString("Sex"));
    }

    @Test
    public void registerChecksItsFieldsAndTheServerRefusesAKnownEmail() {
        // All checks run on one screen. Mismatched passwords show pawderror. Once the passwords
        // match, that error hides and the bad email is refused. An emptied job field then brings
        // normalerror. With every field valid, the server refuses the known email and the screen
        // stays open.
        RegisterActivity activity = fillRegister("ann@example.com", "secret1", "secret2");
        activity.findViewById(R.id.regiestbt).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pawderror).getVisibility());

        ((EditText) activity.findViewById(R.id.confirmpwd)).setText("secret1");
        ((EditText) activity.findViewById(R.id.email)).setText("ann");
        activity.findViewById(R.id.regiestbt).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.pawderror).getVisibility());
        waitForText(activity, activity.getString(R.string.emailerror));

        ((EditText) activity.findViewById(R.id.job)).setText("");
        activity.findViewById(R.id.regiestbt).performClick();
        waitForText(activity, activity.getString(R.string.normalerror));

        ((EditText) activity.findViewById(R.id.job)).setText("Harbour Office");
        ((EditText) activity.findViewById(R.id.email)).setText("demo@example.com");
        activity.findViewById(R.id.regiestbt).performClick();
        waitForText(activity, "This email is already registered");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resetPasswordMailsANewOneOrShowsTheRefusal() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.findpass).performClick();
        ResetPwdActivity activity = next(login, ResetPwdActivity.class);
        ((EditText) activity.findViewById(R.id.useremail)).setText("nobody@example.com");
        activity.findViewById(R.id.resetpwd).performClick();
        // The server refuses an unknown email, and its message is shown on the screen.
        waitForText(activity, "This email is not registered");

        ((EditText) activity.findViewById(R.id.useremail)).setText("demo@example.com");
        activity.findViewById(R.id.resetpwd).performClick();
        waitForText(activity, "A new password has been sent");
        waitFor(activity::isFinishing);
        // The reset stored a new password for the user, and the mail the server sent contains that
        // same password.
        String password = backend.users.get("demo@example.com").getString("Password");
        assertTrue(backend.mails.get(0).contains(password));
    }

    @Test
    public void agreementLinkOpensTheReadmePage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.userdeal).performClick();
        WebActivity web = next(login, WebActivity.class);
        // The agreement link opens WebActivity with an English title and loads Readme.html from
        // the current HOST.
        assertEquals("User agreement", text(web, R.id.title));
        assertEquals(UrlTools.HOST + "/Readme.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
