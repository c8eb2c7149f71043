/*
 * Builds a dialog that lists the certificate from CertificateHolder as labelled rows. A subject
 * section shows whichever country, state, locality, organization, common name and e-mail entries
 * its parsed subject name has. A signature section follows with issuer entries, the signature
 * algorithm and the validity dates. Rows are inflated and appended to one LinearLayout in a fixed
 * order, and none are added when the holder has no root certificate. Ten taps on the toolbar open
 * a confirmation dialog, whose message can include the last received message time and content
 * stored in settings.
 */
package app.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordevia.swiss.securium.R;
import app.security.CertificateHolder;
import app.settings2.SettingsHolder;
import d.a.a.a.s0.LocaleHelper;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import m.a0.l_2;

public class CertificateFragment extends BaseToolbarFragment {

    /**
     * Row container from the inflated layout; headers and value rows are appended in the order the
     * code runs, so that order is the on-screen order.
     */
    public LinearLayout container;
    /**
     * Toolbar taps since the last trigger; it lives only in this fragment instance, so it starts
     * from zero again when the fragment is recreated.
     */
    public int clickCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set before inflating so BaseToolbarFragment.onViewCreated, which runs after this method
        // returns, shows this label instead of the default title.
        title = LocaleHelper.getString(R.string.settings_info);

        View view = inflater.inflate(R.layout.fragment_cert, container, false);

        this.container = view.findViewById(R.id.layout_cert);

        CertificateHolder holder = CertificateHolder.getInstance();
        StringBuffer cinfo = new StringBuffer();

        if (holder.getRootCert() != null) {
            X509Certificate cert = holder.getCertificate();
            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            cinfo.append("\n").append(cert.getSubjectDN().toString()).append("\n")
                    .append(dtf.format(cert.getNotBefore())).append(" - ").append(dtf.format(cert.getNotAfter()))
                    .append("\n").append("SHA-256: ").append(CertificateHolder.fingerprint(cert, "SHA-256"))
                    .append("\n").append("SHA-1: ").append(CertificateHolder.fingerprint(cert, "SHA-1"))
                    .append("\n").append("Signed by: ").append(cert.getIssuerDN().toString()).append("\n");
        }

        // Subject

        Map<String, String> subject = holder.getRootCert() == null ? null : holder.parseName(holder.getCertificate().getSubjectDN().getName());
        // subject is null when the holder has no root certificate, and then neither the subject
        // nor the signature section is built, leaving the container empty. Every getCertificate()
        // call here sits behind that same getRootCert() check.
        if (subject != null) {

            View headerView = inflater.inflate(R.layout.dn_row_header, null);
            ((TextView) headerView.findViewById(R.id.text)).setText(getString(R.string.cert_subject));

            this.container.addView(headerView);

            // A row is added only when its key is in the map. A subject with just CN and O gets
            // the header plus two rows, always in the order C, ST, L, O, CN, E, whatever order the
            // name itself uses.
            if (subject.containsKey("C")) {
                View subValue = inflater.inflate(R.layout.dn_row_value, null);
                ((TextView) subValue.findViewById(R.id.text_label)).setText(getString(R.string.cert_country));
                ((TextView) subValue.findViewById(R.id.text_value)).setText(subject.get("C"));
                this.container.addView(subValue);
            }

            if (subject.containsKey("ST")) {
                View subValue = inflater.inflate(R.layout.dn_row_value, null);
                ((TextView) subValue.findViewById(R.id.text_label)).setText(getString(R.string.cert_state));
                ((TextView) subValue.findViewById(R.id.text_value)).setText(subject.get("ST"));
                this.container.addView(subValue);
            }

            if (subject.containsKey("L")) {
                View subValue = inflater.inflate(R.layout.dn_row_value, null);
                ((TextView) subValue.findViewById(R.id.text_label)).setText(getString(R.string.cert_locality));
                ((TextView) subValue.findViewById(R.id.text_value)).setText(subject.get("L"));
                this.container.addView(subValue);
            }

            if (subject.containsKey("O")) {
                View subValue = inflater.inflate(R.layout.dn_row_value, null);
                ((TextView) subValue.findViewById(R.id.text_label)).setText(getString(R.string.cert_organization));
                ((TextView) subValue.findViewById(R.id.text_value)).setText(subject.get("O"));
                this.container.addView(subValue);
            }


            if (subject.containsKey("CN")) {
                View subValue = inflater.inflate(R.layout.dn_row_value, null);
                ((TextView) subValue.findViewById(R.id.text_label)).setText(getString(R.string.cert_common_name));
                ((TextView) subValue.findViewById(R.id.text_value)).setText(subject.get("CN"));
                this.container.addView(subValue);
            }

            if (subject.containsKey("E")) {
                View subValue = inflater.inflate(R.layout.dn_row_value, null);
                ((TextView) subValue.findViewById(R.id.text_label)).setText(getString(R.string.cert_email_address));
                ((TextView) subValue.findViewById(R.id.text_value)).setText(subject.get("E"));
                this.container.addView(subValue);
            }

            // Signature

            View signatureHeaderView = inflater.inflate(R.layout.dn_row_header, null);
            ((TextView) signatureHeaderView.findViewById(R.id.text)).setText(getString(R.string.cert_signature));

            // The signature header is added even when none of the issuer rows below appear.
            this.container.addView(signatureHeaderView);

            // Signed by
            Map<String, String> signer = holder.getRootCert() == null ? null : holder.parseName(holder.getCertificate().getIssuerDN().getName());
            // The issuer name goes through the same parseName step, but only its C, O and CN
            // entries are shown.
            if (signer != null) {
                if (signer.containsKey("C")) {
                    View subValue = inflater.inflate(R.layout.dn_row_value, null);
                    ((TextView) subValue.findViewById(R.id.text_label)).setText(getString(R.string.cert_signedby_country));
                    ((TextView) subValue.findViewById(R.id.text_value)).setText(signer.get("C"));
                    this.container.addView(subValue);
                }

                if (signer.containsKey("O")) {
                    View subValue = inflater.inflate(R.layout.dn_row_value, null);
                    ((TextView) subValue.findViewById(R.id.text_label)).setText(getString(R.string.cert_signedby_organization));
                    ((TextView) subValue.findViewById(R.id.text_value)).setText(signer.get("O"));
                    this.container.addView(subValue);
                }


                if (signer.containsKey("CN")) {
                    View subValue = inflater.inflate(R.layout.dn_row_value, null);
                    ((TextView) subValue.findViewById(R.id.text_label)).setText(getString(R.string.cert_signedby_common_name));
                    ((TextView) subValue.findViewById(R.id.text_value)).setText(signer.get("CN"));
                    this.container.addView(subValue);
                }

                // The algorithm row shares the CN condition, so it appears only when the issuer
                // name has a CN entry; its value is the algorithm name, a space, then its OID.
                if (signer.containsKey("CN")) {
                    View subValue = inflater.inflate(R.layout.dn_row_value, null);
                    ((TextView) subValue.findViewById(R.id.text_label)).setText(getString(R.string.cert_algorithm));
                    ((TextView) subValue.findViewById(R.id.text_value)).setText(holder.getRootCert() == null ? "" : holder.getCertificate().getSigAlgName() + " " + holder.getCertificate().getSigAlgOID());
                    this.container.addView(subValue);
                }

                // The two validity rows have no key check. toLocaleString formats the dates in the
                // device's default locale.
                View subValue = inflater.inflate(R.layout.dn_row_value, null);
                ((TextView) subValue.findViewById(R.id.text_label)).setText(getString(R.string.cert_valid_from));
                ((TextView) subValue.findViewById(R.id.text_value)).setText(holder.getRootCert() == null ? "" : holder.getCertificate().getNotBefore().toLocaleString());
                this.container.addView(subValue);

                subValue = inflater.inflate(R.layout.dn_row_value, null);
                ((TextView) subValue.findViewById(R.id.text_label)).setText(getString(R.string.cert_valid_to));
                ((TextView) subValue.findViewById(R.id.text_value)).setText(holder.getRootCert() == null ? "" : holder.getCertificate().getNotAfter().toLocaleString());
                this.container.addView(subValue);
            }
        }

        View view_toolbar = view.findViewById(R.id.toolbar);
        if (view_toolbar != null) {
            view_toolbar.setOnClickListener(vw -> {

                // Returns before counting once the fragment is detached, because the handler below
                // needs the host activity from getActivity().
                if (!isAdded()) return;
                clickCount++;

                // 10 clicks to trigger
                if (clickCount >= 10) {
                    // Reset on the tenth tap, so each dialog needs another ten. Taps 1 to 9 only
                    // count, and tap 10 opens the dialog and sets the count back to 0.
                    clickCount = 0;

                    AppCompatActivity act = (AppCompatActivity) getActivity();
                    String msg = act.getString(R.string.message_confirm_send_gcm_token);

                    SharedPreferences preferences = SettingsHolder.getInstance(act).load();
                    // A missing timestamp reads as 0, and only a positive value adds the
                    // last-message details to the prompt.
                    long lastgcm_ts = preferences.getLong("LAST_RECEIVED_GCM_TIME", 0);
                    if (lastgcm_ts > 0) {

                        String lastgcm_content = SettingsHolder.getInstance(act).load().getString("LAST_RECEIVED_GCM_CONTENT", null);
                        // Prepends the Date.toString time and the stored content, then a blank
                        // line, to the original prompt; absent content is printed as null.
                        msg = String.format(Locale.ENGLISH, "Last received FCM message:\n %s\n %s\n\n%s", new Date(lastgcm_ts).toString(), lastgcm_content, msg);
                    }

                    // Shown with no tag or title and not cancelable, so only the yes or no button
                    // closes it; both buttons reach the same handler, which gets the pressed
                    // button in which.
                    ConfirmDialogFragment.show(act.getSupportFragmentManager(), null, null, msg,
                            act.getString(R.string.label_yes), act.getString(R.string.label_no),
                            (dialog, which) -> l_2.a(act, dialog, which), false);
                }
            });
        }

        return view;
    }
}
