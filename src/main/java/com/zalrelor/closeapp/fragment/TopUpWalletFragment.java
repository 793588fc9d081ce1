/*
 * A wallet top-up screen: the user picks a payment method in a spinner, which shows only that
 * method's fields, then taps the top-up area to have the input checked and sent in the background.
 * initiate_payment stores the transaction id the server returns and starts a two-minute
 * CountDownTimer. The timer polls paymentResponseStatus about every ten ticks until a response
 * arrives. That task, or the timer's finish, then runs getPaymentStatus, which shows the outcome
 * and the new balance. The shared fields vendor, amount, the typed details, trans_id,
 * response_has_arrived and count carry state between the click handler, the tasks and the timer.
 * The balance is also loaded once when the view is built.
 */
package com.zalrelor.closeapp.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SelectOptions;
import com.zalrelor.closeapp.other.SelectSpinAdapter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpWalletFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach only when the host context implements the interface, and cleared in
     * onDetach, so it can be null at any time and onButtonPressed checks it before use.
     */
    private OnFragmentInteractionListener mListener;

    public TopUpWalletFragment() {
        // Required empty public constructor
    }
    Spinner spinner;
    /**
     * Array index equals spinner position, because onItemSelected looks up the value by position.
     * Entry 0 has an empty value, which valForm and onItemSelected treat as "no method chosen".
     */
    private SelectOptions[] payment_methods;
    private SelectSpinAdapter payment_methodsAdapter;

    private RelativeLayout feedbackRel;

    private RelativeLayout topupRel;
    private RelativeLayout bottomRel;

    private RelativeLayout mobile_moneyRel,kuulpayScratchCardRel,kuulpayRel;
    private TextView messageTxt,paymentDetailTxt,amountDesc,balanceTxt;


    private EditText nameTxt,phoneTxt,amountTxt,kuulpayPhoneTxt,kuulpayTokenTxt,kuulpaySerialTxt,kuulpayPinTxt;
    private TextInputLayout  amountArea;

    /**
     * vendor is set only by onItemSelected. The other strings are copies of the inputs taken on
     * each tap, read later by the background tasks and paymentInfo rather than re-read from the
     * views.
     */
    private String mobile_money_name,mobile_money_phone,vendor,amount,sessionToken;
    /**
     * trans_id comes from initiate_payment's reply after decryption, and both polling tasks send
     * it back to the server.
     */
    private String kuulpay_phone,kuulpay_token,kuulpay_serial,kuulpay_pin,trans_id;

    private RelativeLayout paymentRel;

    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TopUpWalletFragment.
     */
    public static TopUpWalletFragment newInstance(String param1, String param2) {
        TopUpWalletFragment fragment = new TopUpWalletFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_up_wallet, container, false);

        // The session token is read once from the local SQLite session and passed with every
        // server request made by the tasks below.
        db = new SQLiteHandler(getActivity());
        HashMap<String, String> session = db.getSession();
        sessionToken = session.get("session");


        f = new Functions();
        bar = (ProgressBar) view.findViewById(R.id.progressBar);

        amountTxt = (EditText) view.findViewById(R.id.amountTxt);
        amountDesc = (TextView) view.findViewById(R.id.amountDesc);
        amountArea = (TextInputLayout) view.findViewById(R.id.amountArea);

        nameTxt = (EditText) view.findViewById(R.id.nameTxt);
        phoneTxt = (EditText) view.findViewById(R.id.phoneTxt);

        kuulpayPhoneTxt = (EditText) view.findViewById(R.id.kuulpayPhoneTxt);
        kuulpayTokenTxt = (EditText) view.findViewById(R.id.kuulpayTokenTxt);
        kuulpayPinTxt = (EditText) view.findViewById(R.id.kuulpayPinTxt);
        kuulpaySerialTxt = (EditText) view.findViewById(R.id.kuulpaySerialTxt);

        balanceTxt = (TextView) view.findViewById(R.id.balanceTxt);
        paymentDetailTxt = (TextView) view.findViewById(R.id.paymentDetailTxt);
        messageTxt = (TextView) view.findViewById(R.id.messageTxt);


        mobile_moneyRel = (RelativeLayout) view.findViewById(R.id.mobile_moneyRel);
        kuulpayRel = (RelativeLayout) view.findViewById(R.id.kuulpayRel);
        kuulpayScratchCardRel = (RelativeLayout) view.findViewById(R.id.kuulpayScratchCardRel);

        spinner = (Spinner) view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        topupRel = (RelativeLayout) view.findViewById(R.id.topupRel);
        paymentRel = (RelativeLayout) view.findViewById(R.id.paymentRel);
        feedbackRel = (RelativeLayout) view.findViewById(R.id.feedbackRel);

        bottomRel = (RelativeLayout) view.findViewById(R.id.bottomRel);

        // Copies every input, whatever method is chosen, before validating. The progress bar is
        // shown first and hidden again on each failure branch. On the success branch it stays up
        // until initiate_payment's onPostExecute hides it.
        topupRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar.setVisibility(View.VISIBLE);
                amount = amountTxt.getText().toString();

                mobile_money_phone = phoneTxt.getText().toString();
                mobile_money_name = nameTxt.getText().toString();

                kuulpay_phone = kuulpayPhoneTxt.getText().toString();
                kuulpay_token = kuulpayTokenTxt.getText().toString();
                kuulpay_pin = kuulpayPinTxt.getText().toString();
                kuulpay_serial = kuulpaySerialTxt.getText().toString();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any view in the same window supplies a usable token, so paymentRel's token is
                // enough to close the keyboard.
                imm.hideSoftInputFromWindow(paymentRel.getWindowToken(), 0);

                // valForm stops at the first bad field and flags it, so only one error shows per
                // tap.
                if (valForm(vendor,amount,mobile_money_name,mobile_money_phone,kuulpay_phone, kuulpay_token , kuulpay_pin, kuulpay_serial)){
                    if(!f.networkAvailable(getActivity())){
                        Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        bar.setVisibility(View.GONE);
                    }else{
                        new initiate_payment().execute();
                    }
                }else{
                    bar.setVisibility(View.GONE);
                }
            }
        });

        // The order of these four entries sets the spinner positions that onItemSelected maps back
        // through payment_methods[position].
        payment_methods = new SelectOptions[4];
        payment_methods[0] = new  SelectOptions();payment_methods[0].setValues("Select Payment Method","");
        payment_methods[1] = new  SelectOptions();payment_methods[1].setValues("MTN Mobile Money","mtn");
        payment_methods[2] = new  SelectOptions();payment_methods[2].setValues("KuulPay","kuulpay");
        payment_methods[3] = new  SelectOptions();payment_methods[3].setValues("KuulPay Scratch Card","kuulpay_scratch_card");

        payment_methodsAdapter = new SelectSpinAdapter(getActivity(), R.layout.spinner_dropdown_item,payment_methods);
        payment_methodsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(payment_methodsAdapter);
        // The balance is fetched only when the network check passes. Otherwise a snackbar is shown
        // and balanceTxt keeps its layout text.
        if(!f.networkAvailable(getActivity())){
            Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

        }else{
            new load_wallet_balance().execute();
        }
        return view;
    }

    /**
     * Set to true by paymentResponseStatus once the server reports a non-empty response. After
     * that, no further polls start, and the timer's onFinish skips its own status check.
     */
    private boolean response_has_arrived  = false;
    /**
     * Counts timer ticks since the last poll. It reaches 10 roughly every ten seconds and is then
     * reset to zero.
     */
    private int count = 0;
    private CountDownTimer timer;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) timer.cancel(); // the screen is gone: stop polling for the payment response
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Acts only on events from the payment method spinner.
        if(parent.getId() == R.id.spinner) {
           vendor = payment_methods[position].getValue();

            // The placeholder entry hides every method section and the amount. The scratch card
            // branch also hides the amount, because valForm does not check it for that method and
            // paymentInfo leaves it out.
            if(vendor.isEmpty()){
                mobile_moneyRel.setVisibility(View.GONE);
                kuulpayRel.setVisibility(View.GONE);
                kuulpayScratchCardRel.setVisibility(View.GONE);
                amountArea.setVisibility(View.GONE);
                amountDesc.setVisibility(View.GONE);
            }else if(vendor.equals("mtn")){
                mobile_moneyRel.setVisibility(View.VISIBLE);
                amountArea.setVisibility(View.VISIBLE);
                amountDesc.setVisibility(View.VISIBLE);
                kuulpayRel.setVisibility(View.GONE);
                kuulpayScratchCardRel.setVisibility(View.GONE);
            }else if(vendor.equals("kuulpay")){
                mobile_moneyRel.setVisibility(View.GONE);
                kuulpayRel.setVisibility(View.VISIBLE);
                kuulpayScratchCardRel.setVisibility(View.GONE);
                amountArea.setVisibility(View.VISIBLE);
                amountDesc.setVisibility(View.VISIBLE);
            }else if(vendor.equals("kuulpay_scratch_card")){
                mobile_moneyRel.setVisibility(View.GONE);
                kuulpayRel.setVisibility(View.GONE);
                amountArea.setVisibility(View.GONE);
                amountDesc.setVisibility(View.GONE);
                kuulpayScratchCardRel.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Checks run as one else-if chain, so only the first failure is reported: it sets an error on
     * that field and focuses it. The amount checks come before the empty-vendor check and apply
     * only to mtn and kuulpay. Example: vendor "mtn" with amount "abc" fails valFloat and shows
     * "must be numeric", and the name is never checked. parseDouble runs only after valFloat
     * accepts the text. Zero passes, because only values below 0 are rejected.
     */
    public boolean valForm(String vendor, String amount,  String mobile_money_name, String mobile_money_phone, String kuulpay_phone, String kuulpay_token, String kuulpay_pin, String kuulpay_serial){
        boolean form_ok = true;
        if((vendor.equals("mtn") || vendor.equals("kuulpay")) && amount.isEmpty()){
            amountTxt.setError("Please enter amount");
            amountTxt.requestFocus();
            form_ok = false;
        }else if((vendor.equals("mtn") || vendor.equals("kuulpay")) && !f.valFloat(amount)){
            amountTxt.setError("Please amount must be numeric");
            amountTxt.requestFocus();
            form_ok = false;
        }else if((vendor.equals("mtn") || vendor.equals("kuulpay")) && Double.parseDouble(amount) < 0){
            amountTxt.setError("Please amount can't be negative");
            amountTxt.requestFocus();
            form_ok = false;
        }else if(vendor.isEmpty()){
            Toast.makeText(getActivity(), "Please select payment method", Toast.LENGTH_LONG).show();
            form_ok = false;
        }else if(vendor.equals("mtn")) {
            if (mobile_money_name.isEmpty()) {
                nameTxt.setError("Please enter your name");
                nameTxt.requestFocus();
                form_ok = false;
            } else if (mobile_money_phone.isEmpty()) {
                phoneTxt.setError("Please enter mobile money phone number");
                phoneTxt.requestFocus();
                form_ok = false;
            } else if (!f.validatePhone(mobile_money_phone)) {
                phoneTxt.setError("Please mobile money phone number is not in the correct format.");
                phoneTxt.requestFocus();
                form_ok = false;
            }
        }else  if(vendor.equals("kuulpay")){
            if (kuulpay_phone.isEmpty()) {
                kuulpayPhoneTxt.setError("Please enter your KuulPay phone number");
                kuulpayPhoneTxt.requestFocus();
                form_ok = false;
            } else if (!f.validatePhone(kuulpay_phone)) {
                kuulpayPhoneTxt.setError("Please KuulPay phone number is not in the correct format.");
                kuulpayPhoneTxt.requestFocus();
                form_ok = false;
            } else if (kuulpay_token.isEmpty()) {
                kuulpayTokenTxt.setError("Please enter the online payment token generated.");
                kuulpayTokenTxt.requestFocus();
                form_ok = false;
            }
        }else if(vendor.equals("kuulpay_scratch_card")){
            if (kuulpay_pin.isEmpty()) {
                kuulpayPinTxt.setError("Please enter the pin number on the KuulPay scratch card.");
                kuulpayPinTxt.requestFocus();
                form_ok = false;
            } else if (kuulpay_serial.isEmpty()) {
                kuulpaySerialTxt.setError("Please enter the online payment token generated.");
                kuulpaySerialTxt.requestFocus();
                form_ok = false;
            }
        }
        return form_ok;
    }

    /**
     * Builds the HTML summary shown in paymentDetailTxt after a payment starts. Example: vendor
     * "mtn" with amount "5" produces payee, phone and "Amount:" followed by f.currency() and
     * f.formatAmount(5.0). Any other vendor value returns an empty string. It parses the amount
     * without its own check, relying on valForm having accepted it.
     */
    public String paymentInfo(String vendor, String amount,  String mobile_money_name, String mobile_money_phone, String kuulpay_phone, String kuulpay_token, String kuulpay_pin, String kuulpay_serial){
        String info = "";
        if(vendor.equals("mtn")){
            info = "<b>Payee :</b>"+mobile_money_name+"<br><b>MoMo Phone Number:</b>"+mobile_money_phone+" <br><b>Amount:</b>"+
                    f.currency()+" "+f.formatAmount(Double.parseDouble(amount));
        }else if(vendor.equals("kuulpay")){
            info = "<b>KuulPay Phone Number :</b>"+kuulpay_phone+"<br><b>KuulPay Online Token:</b>"+kuulpay_token+" <br><b>Amount:</b>"+
                    f.currency()+" "+f.formatAmount(Double.parseDouble(amount));
        }else if(vendor.equals("kuulpay_scratch_card")){
            info = "<b>Scratch Card Pin :</b>"+kuulpay_pin+"<br><b>Scratch Card Serial :</b>"+kuulpay_serial;

        }
        return info;
    }

    /**
     * Passes the Uri to the host activity only if it implements OnFragmentInteractionListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * One poll for whether the payment has a response yet. A missing "response" key raises a
     * JSONException that is only printed, so polling goes on.
     */
    private class paymentResponseStatus extends AsyncTask<String, Void, JSONObject> {
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.payment_response( sessionToken,  trans_id);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The task can finish after the fragment has left its activity. Returning here avoids
            // touching views with no host.
            if (getActivity() == null) return;
            if (json != null) {
                try {
                        String response = json.getString("response");
                        // A blank or whitespace-only response counts as "not yet", so the next
                        // ten-tick poll will ask again.
                        if(!response.trim().isEmpty()){
                            response_has_arrived = true;
                            new getPaymentStatus().execute();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Fetches the final result of trans_id. Both message and balance come encrypted and are
     * decrypted with f.decrypt before being rendered as HTML.
     */
    private class getPaymentStatus extends AsyncTask<String, Void, JSONObject> {
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.payment_status( sessionToken,  trans_id);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (getActivity() == null) return;
            // Hides the bar that initiate_payment showed again when it started the timer.
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));

                    // success 1 shows a dialog, a green message and the new balance. Any other
                    // value shows only a red message, and the balance is left unchanged.
                    if (success == 1) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("Successful Payment");
                        alert.setMessage(Html.fromHtml(message));
                        alert.setPositiveButton("OK", null);
                        alert.show();
                        messageTxt.setTextColor(Color.parseColor(f.greenColor()));
                        messageTxt.setText(Html.fromHtml(message));
                        String balance = f.decrypt(json.getString("balance"));
                        balanceTxt.setText(Html.fromHtml(balance));
                    } else {
                        messageTxt.setTextColor(Color.parseColor(f.redColor()));
                        messageTxt.setText(Html.fromHtml(message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Sends every copied field, whatever the vendor, to start the payment. Its success path
     * switches the screen to the feedback panel and starts polling.
     */
    private class initiate_payment extends AsyncTask<String, Void, JSONObject> {
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.initiate_payment( sessionToken,  amount,  vendor,  mobile_money_name,  mobile_money_phone,  kuulpay_phone, kuulpay_token, kuulpay_pin, kuulpay_serial);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));
                    // trans_id is decrypted before success is checked. If the reply has no
                    // "trans_id" key, a JSONException skips both branches, and nothing is shown
                    // beyond the hidden bar.
                    trans_id = f.decrypt(json.getString("trans_id"));
                    if (success == 1) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("Processing Payment");
                        alert.setMessage(Html.fromHtml(message));
                        alert.setPositiveButton("OK", null);
                        alert.show();

                        String paymentInfo = paymentInfo(vendor, amount, mobile_money_name,  mobile_money_phone, kuulpay_phone, kuulpay_token , kuulpay_pin, kuulpay_serial);
                        // Swaps the form and bottom bar for the feedback panel, so the same
                        // payment cannot be submitted again from this view.
                        feedbackRel.setVisibility(View.VISIBLE);
                        paymentRel.setVisibility(View.GONE);
                        bottomRel.setVisibility(View.GONE);

                        messageTxt.setText(Html.fromHtml(message));
                        paymentDetailTxt.setText(Html.fromHtml(paymentInfo));
                        // Keeps the soft keyboard hidden while only the feedback panel is visible.
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

                        bar.setVisibility(View.VISIBLE);
                        // Reset before starting, so the new countdown polls on a clean ten-tick
                        // cycle.
                        count = 0;
                        // Poll for the payment response every 10 seconds for up to 2 minutes
                        timer = new CountDownTimer(120000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                count++;
                                if (count == 10) {
                                    if(!response_has_arrived) {
                                        new paymentResponseStatus().execute();
                                    }
                                    count  = 0;
                                }
                            }
                            // If no response arrived within the two minutes, one final status
                            // check still runs, so the user always gets a result or an error
                            // message.
                            public void onFinish() {
                                if(!response_has_arrived) {
                                    new getPaymentStatus().execute();
                                }
                            }
                        }.start();
                    }else{
                        // On failure the decrypted message is shown as a toast, and the form stays
                        // visible for another attempt.
                        Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Fetches the wallet balance once at view creation. The decrypted value is rendered as HTML
     * into balanceTxt, and a null reply leaves the text unchanged.
     */
    private class load_wallet_balance extends AsyncTask<String, Void, JSONObject> {
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.wallet_balance(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {
                    String balance = f.decrypt(json.getString("balance"));
                    balanceTxt.setText(Html.fromHtml(balance));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
