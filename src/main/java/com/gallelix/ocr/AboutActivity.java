/*
 * Shows the app's about screen. It sets the installed version line and renders the license and
 * privacy texts from HTML string resources with clickable links. It also wires two buttons: one
 * opens a chooser to send a feedback email, the other calls AppRater.openStore with
 * MainActivity.storeTarget. The toolbar's Up arrow just closes the screen.
 */
package com.gallelix.ocr;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        Button btnRateApp = (Button) findViewById(R.id.btn_rate_app);
        Button btnSendFeedback = (Button) findViewById(R.id.btn_send_feedback);

        btnRateApp.setOnClickListener(this);
        btnSendFeedback.setOnClickListener(this);

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        // The version is looked up by a package name taken from a string resource. If that name is
        // not an installed package, NameNotFoundException is caught, the trace is printed, and
        // tv_version keeps whatever text the layout gave it.
        String pkgName = getString(R.string.package_name);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(pkgName, 0);
            tvVersion.setText(getString(R.string.app_name) + " v" + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvLicenseStatement = (TextView) findViewById(R.id.tv_license_statement);
        // LinkMovementMethod is what makes the anchors produced by Html.fromHtml respond to taps;
        // without it the links render but do nothing.
        tvLicenseStatement.setMovementMethod(LinkMovementMethod.getInstance());
        tvLicenseStatement.setText(Html.fromHtml(getString(R.string.lbl_license_statement)));

        TextView tvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyPolicy.setText(Html.fromHtml(getString(R.string.lbl_privacy_policy)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // android.R.id.home is the Up arrow, and finishing returns to whatever activity is
            // below. Any other item falls through to super.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_send_feedback:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email messages.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Android App - " + getString(R.string.app_name));
                try {
                    // If no app can take the intent, ActivityNotFoundException is caught and a
                    // short toast is shown instead of crashing.
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.dlg_send_email_using)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, R.string.mt_problem_no_email_client, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_rate_app:
                AppRater.openStore(this, MainActivity.storeTarget);
                break;
        }
    }
}
