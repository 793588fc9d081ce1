package com.zalrelor.closeapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.AndroidMultiPartEntity;
import com.zalrelor.closeapp.other.CircleTransform;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.PathUtil;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AddCVActivity extends AppCompatActivity{

    Functions f = new Functions();
    private SQLiteHandler db;
    private String sessionToken;
    RelativeLayout add_cvRel;
    String file_path;
    String filename;
    Activity activity;
    AlertDialog.Builder alert;
    TextView filenameTxt;
    LinearLayout progress_area;
    public DonutProgress donut_progress;
    /**
     * Request code that ties the PDF picker's result to onActivityResult; any other code is
     * ignored there.
     */
    int REQUESTCODE_PICK_Pdf = 45;
    /**
     * Set from the entity's content length just before the request runs, and read by the progress
     * callback while the body is written.
     */
    long totalSize = 0;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cv);

        // Kept so the anonymous listeners below can pass the activity, where "this" is the
        // listener.
        activity = this;

        //Action bar
        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Update Job Profile");
        }

        db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        String name = user.get("name");
        String pic = user.get("pic");
        String phone = user.get("phone");
        alert = new AlertDialog.Builder(this);

        TextView nameTxt = (TextView)findViewById(R.id.nameTxt);
        nameTxt.setText(name);
        TextView phoneTxt = (TextView)findViewById(R.id.phoneTxt);
        phoneTxt.setText(phone);
        ImageView picView = (ImageView)findViewById(R.id.image);
        // The session must hold a "pic" value, since trim() is called on it unchecked; surrounding
        // spaces are removed before loading.
        Picasso.with(getApplicationContext()).load(pic.trim()).transform(new CircleTransform()).into(picView);

        filenameTxt = (TextView) findViewById(R.id.cvname);
        add_cvRel = (RelativeLayout) findViewById(R.id.updateRel);
        RelativeLayout attachRel = (RelativeLayout) findViewById(R.id.attachRel);
        progress_area = (LinearLayout) findViewById(R.id.progress_area);
        donut_progress = (DonutProgress) findViewById(R.id.donut_progress);
        donut_progress.setFinishedStrokeColor(Color.parseColor(f.colorPrimary()));

        attachRel.setOnClickListener(new View.OnClickListener() {
            //for android 6.0+ permission
            @Override
            public void onClick(View v) {
                // When permission is missing, only the request or explanation happens here; the
                // picker opens on a later tap, once access is granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        // Explain to the user why the permission is needed
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                        // Setting Dialog Title
                        alertDialog.setTitle("Read external storage");

                        // Setting Dialog Message
                        alertDialog.setMessage("Reading of external storage is not enabled for this app. Do you want to go to settings menu?");

                        // On pressing allow button
                        alertDialog.setPositiveButton("Allow external storage access", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Asks for read and write access together under request code 101.
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        101);
                            }
                        });

                        // on pressing cancel button
                        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                                });

                        // Showing Alert Message
                        alertDialog.show();
                    } else {

                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                101);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setType("application/pdf");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser offers only apps that handle the application/pdf type.
                    startActivityForResult(Intent.createChooser(intent, "Select Pdf"), REQUESTCODE_PICK_Pdf);
                }
            }
        });

        add_cvRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extension is checked again at upload time; any name ending in "pdf"
                    // after lowercasing passes, e.g. "CV.PDF".
                    if(filename.toLowerCase().endsWith("pdf"))
                    {
                        // Check if user is connected to internet
                        if(!f.networkAvailable(getApplicationContext())){
                            // Returns before the task starts, so the progress area never shows
                            // without a connection.
                            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            return;
                        }
                        (new UploadCV()).execute();
                    }
                }
            });
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes leave the previous selection untouched.
        if (requestCode == REQUESTCODE_PICK_Pdf && resultCode == RESULT_OK) {
            if (data != null) {
                Uri selectedFileUri = data.getData();

                try {
                    file_path = PathUtil.getPath(getApplicationContext(), selectedFileUri);
                    // The name is the last path segment, e.g.
                    // "/storage/emulated/0/Download/cv.pdf" gives "cv.pdf".
                    filename = Uri.parse(file_path).getLastPathSegment();
                }catch (Exception e){
                    file_path = null; // the file picked is unreadable: the one before is not uploaded instead
                    add_cvRel.setVisibility(View.GONE);
                }

                // A null path, including one cleared by the catch above, ends in the "File does
                // not exist." toast.
                if(file_path != null) {
                    if(!file_path.isEmpty()) {
                        // An empty name changes neither the label nor the upload button.
                        if(!filename.isEmpty())
                        {
                            filenameTxt.setText(filename);
                            // A non-PDF name is still shown in the label, but the upload button is
                            // hidden until a PDF is picked.
                            if(!filename.toLowerCase().endsWith("pdf"))
                            {
                                alert.setTitle("Select PDF");
                                alert.setMessage(Html.fromHtml("Please only PDF files allowed."));
                                alert.setPositiveButton("OK", null);
                                alert.show();
                                add_cvRel.setVisibility(View.GONE);
                            }else
                            {
                                add_cvRel.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "Select a file.", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(), "File does not exist.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Posts the picked file and the session token as multipart data, shows upload progress, then
     * toasts the decrypted result.
     */
    private class UploadCV extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            // setting progress bar to zero
            donut_progress.setProgress(0);
            progress_area.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // updating progress bar value
            donut_progress.setProgress(progress[0]);

        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        private String uploadFile() {
            String responseString = null;

            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://cvhost.example/cv.php");

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Percent of bytes written, e.g. 500000 of 2000000 bytes gives 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                File sourceFile = new File(file_path);

                // Adding file data to http body
                entity.addPart("file", new FileBody(sourceFile));

                // Encrypted session token
                entity.addPart("id",
                        new StringBody(f.encrypt(sessionToken)));

                // Must follow both addPart calls so the length covers the file and the token, and
                // precede execute, which triggers transferred().
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 response's body is read; any other status becomes a message carrying
                // the code.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                // Protocol and I/O failures come back as the exception's text rather than being
                // thrown.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                // Runs on every outcome, so the connections are released even after a failure.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            progress_area.setVisibility(View.GONE);

            // showing the server response in a toast
            String feedback = f.decrypt(result);
            Toast.makeText(getApplicationContext(), feedback, Toast.LENGTH_LONG).show();

            super.onPostExecute(result);
        }

    }
}
