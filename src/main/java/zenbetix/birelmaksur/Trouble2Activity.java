/*
 * Runs a distress screen that finds the device's location and, when the alert button is pressed,
 * texts a distress message to up to three stored contacts. onResume calls findLocation, which puts
 * the last known GPS or network fix into lastLocation and hands it to ReverseGeocodeTask, which
 * writes an address into the static locationText. sendAlert builds a long link from the stored
 * name and phone plus locationText and lastLocation, and ShortenUrlTask posts it to a URL
 * shortening service. Its onPostExecute reads the returned "id" and calls sendSms for each
 * contact. Location requests (code 255) and SMS requests (code 254) return through
 * onRequestPermissionsResult, which runs findLocation or sendAlert again.
 */
package zenbetix.birelmaksur;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import app.helpers.AlertSentClickListener;
import app.helpers.LinkRouter;
import app.helpers.LoadingDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Trouble2Activity extends AppCompatActivity implements LocationListener {

    /**
     * Static, so it is shared with the inner tasks and kept across instances of this screen. It
     * starts empty, and findLocation sets it to the "unknown" text when there is no fix.
     * ReverseGeocodeTask replaces it with the geocoded address. sendAlert puts it in the link and
     * ShortenUrlTask puts it in the SMS text.
     */
    public static String locationText = "";
    /**
     * Set in onCreate. findLocation, the tasks and the toasts use it as their context, so it must
     * be assigned before any of them runs.
     */
    public static Activity activity;
    /**
     * Its view is added to the layout in onCreate. It is shown only while ShortenUrlTask runs.
     */
    public LoadingDialog progressDialog;
    /**
     * The fix chosen by findLocation, or null when no provider, permission or cached fix gave one.
     * When null, the link gets empty lat and lon and the SMS carries no link.
     */
    public Location lastLocation;
    /**
     * A Boolean object that stays null until findLocation first runs. It is false only when both
     * providers are off, and only then does findLocation show the settings dialog.
     */
    public Boolean providersEnabled;

    /**
     * Returns false, and sends nothing, when SEND_SMS is not yet granted on API 23 and up. A
     * permission request with code 254 is made instead. When that permission is granted,
     * onRequestPermissionsResult runs sendAlert again from the start. When granted, the alert text
     * goes first, in as many parts as its length needs. The location part goes as a second message
     * only when it is non-empty. Both messages share the same "SMS_SENT" broadcast intent.
     */
    public static Boolean sendSms(Trouble2Activity t, String number, String text, String locationText) {
        // Starts true so that, below API 23, where SEND_SMS is granted at install, the message is
        // sent without a runtime check.
        Boolean sent = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context appContext = t.getApplicationContext();
            int checkSms = appContext.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS);
            if (checkSms != PackageManager.PERMISSION_GRANTED) {
                // Must match the SEND_SMS code that onRequestPermissionsResult tests for.
                int SEND_SMS = 254;
                String permissions[] = {Manifest.permission.SEND_SMS};
                ActivityCompat.requestPermissions(t, permissions, SEND_SMS);
                sent = false;
            }
        }
        if (sent) {
            SmsManager smsManager = SmsManager.getDefault();
            Intent sentIntent = new Intent("SMS_SENT");
            PendingIntent sentPI = PendingIntent.getBroadcast(t, 0, sentIntent, 0);
            ArrayList<String> parts = smsManager.divideMessage(text);
            // The multipart call takes a list of sent intents, one for each part. If the text
            // splits into 3 parts, the list holds 3 references to the same sentPI.
            smsManager.sendMultipartTextMessage(number, null, parts, new ArrayList<>(Collections.nCopies(parts.size(), sentPI)), null);
            if (!locationText.equals("")) {
                smsManager.sendTextMessage(number, null, locationText, sentPI, null);
            }
        }
        // ShortenUrlTask uses this result to decide whether to text the other contacts and show
        // the success dialog. false means the flow will start over from sendAlert once the user
        // answers the request.
        return sent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] grantedPermissions, int[] grantResults) {
        // These codes must match the ones used by findLocation (255) and sendSms (254). Only
        // grantResults[0] is checked, because each request asks for a single permission.
        int ACCESS_FINE_LOCATION = 255;
        int SEND_SMS = 254;
        if (requestCode == ACCESS_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Runs the whole lookup again now that location access is granted. If access is
                // denied, nothing runs, so locationText keeps the "unknown" text.
                findLocation();
            }
        } else if (requestCode == SEND_SMS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendAlert();
            } else {
                // After a denial the alert is dropped, and only this toast reports it.
                Toast.makeText(activity, "לא ניתן לשלוח הודעה על מיקומך", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void findLocation() {
        // Reset to true first so that a missing permission, which skips the provider check, cannot
        // trigger the settings dialog below.
        providersEnabled = true;
        boolean GPSProviderEnabled = false;
        boolean NETWORKProviderEnabled = false;
        Location GPSLocation = null;
        Location networkLocation = null;
        boolean permissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context appContext = getApplicationContext();
            int checkSelfPermission = appContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                int ACCESS_FINE_LOCATION = 255;
                String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(this, permissions, ACCESS_FINE_LOCATION);
                permissionGranted = false;
            }
        }
        // Without the permission the location is left unknown until the request is answered
        if (permissionGranted) {
            try {
                LocationManager locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                GPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                NETWORKProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!(GPSProviderEnabled || NETWORKProviderEnabled)) {
                    providersEnabled = false;
                } else {
                    providersEnabled = true;
                    if (GPSProviderEnabled) {
                        // Asks for updates every 10 ms or 1 m. onLocationChanged is empty, so the
                        // fix that is used always comes from getLastKnownLocation.
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, 10,
                                1, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        GPSLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }

                    if (NETWORKProviderEnabled) {
                        // The network provider is asked only when GPS gave no cached fix, so a GPS
                        // fix always wins when both exist.
                        if (GPSLocation == null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER, 10,
                                    1, this);
                            Log.d("Network", "Network");
                            networkLocation = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure here, such as a SecurityException, is only logged. The method then
                // goes on with whatever fix it found before the failure, possibly none.
                e.printStackTrace();
            }
        }

        lastLocation = (GPSLocation != null) ? GPSLocation : networkLocation;
        if (lastLocation != null) {
            // The address arrives later. An alert sent before the task finishes uses the
            // locationText that was current at that time.
            new ReverseGeocodeTask(this).execute(lastLocation);
        } else {
            // When providers are on but neither has a cached fix, no dialog is shown. Only
            // locationText is set to the "unknown" text.
            if (!providersEnabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("לא ניתן לאתר את מיקומך")
                        .setMessage("כדי שנוכל לאתר את מיקומך, אנא הפעל את שירותי המיקום.")
                        .setPositiveButton("הגדרות שרותי המיקום", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Request code 99 is checked in onActivityResult, which runs
                                // findLocation again when the user comes back from settings.
                                startActivityForResult(intent, 99);
                            }
                        }).setNegativeButton("סגור", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                final AlertDialog alert = builder.create();
                alert.show();
            }
            locationText = "לא ידוע";
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the context so that the ViewPump interceptors set up in onCreate, here the
        // Calligraphy default font, apply to every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Walks up the parent chain and turns off child and padding clipping on each ViewGroup it
     * passes. Recursion stops at a view whose parent is null or is not a View, so the top view is
     * never changed.
     */
    public void disableClipOnParents(View v) {
        if (v.getParent() == null) {
            return;
        }

        if (v instanceof ViewGroup) {
            ((ViewGroup) v).setClipChildren(false);
            ((ViewGroup) v).setClipToPadding(false);
        }

        if (v.getParent() instanceof View) {
            disableClipOnParents((View) v.getParent());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trouble2);
        // Assigned before anything else in onCreate because findLocation, which onResume calls
        // next, relies on it.
        activity = this;

        progressDialog = new LoadingDialog(this, "שולח אות מצוקה...");

        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        // The loading view is placed inside the main container and hidden until ShortenUrlTask
        // shows it.
        container.addView(progressDialog.view);
        progressDialog.hide(false);

        ViewPump.Builder builder = ViewPump.builder();

        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        CalligraphyInterceptor interceptor = new CalligraphyInterceptor(config);
        builder.addInterceptor(interceptor);

        // Installs the font interceptor for the whole process. Each onCreate installs it again.
        ViewPump.init(builder.build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View customView = getLayoutInflater().inflate(R.layout.top_bar2, null);
        toolbar.addView(customView);
        TextView title = (TextView) customView.findViewById(R.id.title);
        title.setText("לחצן מצוקה");
        View back = toolbar.findViewById(R.id.back);
        // This second toolbar button returns to the details form (TroubleActivity) and closes this
        // screen.
        Button button = (Button) toolbar.findViewById(R.id.btn2);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), TroubleActivity.class);
                startActivity(myIntent);
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class ShortenUrlTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
        @Override
        public String doInBackground(String... params) {
            // The request body is a JSON object whose longUrl is the link built by sendAlert.
            String urlToShorten = "{\"longUrl\": \"" + params[0] + "\"}";
            try {
                URL apiURL = new URL("https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY");
                HttpURLConnection httpConnection = (HttpURLConnection) apiURL.openConnection();
                // Both the connect and read timeouts are 40 seconds, so a stalled service can keep
                // the loading dialog up for up to that long per phase.
                httpConnection.setReadTimeout(40000);
                httpConnection.setConnectTimeout(40000);
                httpConnection.setRequestMethod("POST");
                httpConnection.setDoOutput(true);
                httpConnection.setRequestProperty("Content-Type", "application/json");

                OutputStream os = httpConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(urlToShorten);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = httpConnection.getResponseCode();
                String line;
                // A 200 response body is returned whole. Any other code falls through to the error
                // stream.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                    StringBuffer response = new StringBuffer();
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }

                    return response.toString();
                } else {
                    // An error body holds no "id", so onPostExecute sends the alert without the link.
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpConnection.getErrorStream()));
                    StringBuffer response = new StringBuffer();
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                    return response.toString();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only after an exception. onPostExecute treats null as an empty object.
            return null;
        }

        @Override
        public void onPostExecute(String result) {

            progressDialog.hide(true);
            SharedPreferences sp = LinkRouter.getAppPreferences(activity);
            try {
                // With null or an error body, optString("id") gives "", so the alert goes without
                // a link.
                JSONObject reader = new JSONObject(result != null ? result : "{}");
                String shortURL = reader.optString("id");
                // Built from the saved first and last name and the current locationText. With no
                // address it holds the "unknown" text.
                String message = sp.getString("etFName", "") + " " + sp.getString("etLName", "") + " נמצא במצוקה במקום " + locationText + ".";
                String locationString = "";
                // Without a fix or a short link the location part stays empty, so sendSms sends
                // only the main message.
                if (lastLocation != null && !shortURL.isEmpty()) {
                    locationString = " פרטים נוספים: " + shortURL;
                }
                // The first contact is always texted. Contacts 2 and 3 and the success dialog
                // follow only when that first send went out; a pending SMS permission stops here.
                if (sendSms(Trouble2Activity.this, sp.getString("etContactPhone1", ""), message, locationString)) {
                    // Empty second or third numbers are skipped.
                    if (!sp.getString("etContactPhone2", "").isEmpty()) sendSms(Trouble2Activity.this, sp.getString("etContactPhone2", ""), message, locationString);
                    if (!sp.getString("etContactPhone3", "").isEmpty()) sendSms(Trouble2Activity.this, sp.getString("etContactPhone3", ""), message, locationString);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("אות המצוקה נשלח בהצלחה!")
                            .setPositiveButton("אישור", new AlertSentClickListener(this));
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public class ReverseGeocodeTask extends AsyncTask<Location, String, String> {

     public Context context;
     public ReverseGeocodeTask(Context context) {
         super();
         this.context = context;
     }

      @Override
      public String doInBackground(Location... params) {
          String addressText = "לא ידוע";
          // Uses the device's default locale, so address text comes back in that language.
          Geocoder geocoder = new Geocoder(context, Locale.getDefault());
          Location loc = params[0];
          List<Address> addresses = null;
          try {
              // Asks for at most one address.
              addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
          } catch (IOException e1) {
              Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
              e1.printStackTrace();
              // On an I/O failure locationText is left unchanged, and this English text is only
              // returned for onPostExecute to print.
              return ("IO Exception trying to get address");
          } catch (IllegalArgumentException e2) {
              String errorString = "Illegal arguments " +
                      Double.toString(loc.getLatitude()) +
                      " , " +
                      Double.toString(loc.getLongitude()) +
                      " passed to address service";
              Log.e("LocationSampleActivity", errorString);
              e2.printStackTrace();
              // Coordinates that the geocoder rejects also leave locationText unchanged.
              return addressText;
          }
          if (addresses != null && addresses.size() > 0) {
              Address address = addresses.get(0);
              // Joins the first address line with the locality when the locality is present and
              // non-empty. For example, line "12 Main St" and locality "Springfield" give "12 Main
              // St, Springfield".
              addressText = address.getAddressLine(0);
              if (address.getLocality()!= null && !address.getLocality().equals("")){
                  addressText = addressText + ", " +address.getLocality();
              }
              // This write happens on the background thread. The shared static is the only way the
              // result reaches the SMS.
              locationText = addressText;
          } else {
              addressText = "No address found";
              locationText = "לא ידוע";
          }
          return addressText;
      }

      @Override
      public void onPostExecute(String address) {
        // The returned string is only printed. The useful result has already been written to
        // locationText.
        System.out.println(address);
      }
    }

    public void sendAlert() {
        SharedPreferences sp = LinkRouter.getAppPreferences(activity);
        String name = sp.getString("etFName", "") + " " + sp.getString("etLName", "");
        String phone = sp.getString("etPhone", "");
        // Both lat and lon are empty when there is no fix, so the link still carries the name,
        // phone and location parameters.
        String lat = lastLocation != null ? String.valueOf(lastLocation.getLatitude()) : "";
        String lon = lastLocation != null ? String.valueOf(lastLocation.getLongitude()) : "";
        String longUrl;
        try {
            // Name, phone and locationText are URL-encoded in UTF-8, so "first last" becomes
            // "first+last". lat and lon come from String.valueOf and are appended as they are.
            longUrl = "https://council.example/app/alert.php?name=" + URLEncoder.encode(name, "UTF-8") + "&phone=" + URLEncoder.encode(phone, "UTF-8") + "&location=" + URLEncoder.encode(locationText, "UTF-8") + "&lat=" + lat + "&lon=" + lon;
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        // Sending happens only after the task finishes, in ShortenUrlTask.onPostExecute.
        new ShortenUrlTask().execute(longUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 99: returning from the location settings screen
        if (requestCode == 99) {
            findLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the fix is refreshed each time the screen comes back and the
        // updates removed in onPause are requested again.
        findLocation();
        Button alert = (Button) findViewById(R.id.alert);
        alert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendAlert();
            }
        });

        PackageManager pm = this.getPackageManager();
        // On devices without telephony the click handler is replaced by one that only shows a
        // toast, so sendAlert is never reached.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
        {
           alert.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                   Toast.makeText(activity, "לא ניתן לשלוח SMS ממכשיר זה, ולכן לחצן המצוקה אינו פעיל", Toast.LENGTH_LONG).show();
               }
           });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the updates that findLocation asked for; onResume asks again.
        ((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * The callbacks are empty. The class registers itself as a listener only so that
     * requestLocationUpdates and removeUpdates can take it.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
