/*
 * Sends every link that a WebView tries to open to the right screen, external app or in-app
 * browser, and sets WebViews up so that their link clicks come back here. setupWebView installs
 * three things: a chrome client that builds a camera-or-file chooser, a swipe-to-refresh, and a
 * WebViewClient whose shouldOverrideUrlLoading passes each URL to handleUrl and always returns
 * true. handleUrl tests the URL against an ordered chain of rules. The first match wins, and it
 * starts an activity, shows a dialog or toast, or calls handleUrl again with a rewritten URL. The
 * pending upload callback and the camera photo path are kept in static fields, shared with
 * whatever handles the chooser result. EventSaveTask fetches one event and opens the calendar
 * editor for it.
 */
package app.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.app.ActivityCompat;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import zenbetix.birelmaksur.BrowserActivity;
import zenbetix.birelmaksur.MainActivity;
import zenbetix.birelmaksur.MokedActivity;
import zenbetix.birelmaksur.MokedUserActivity;
import zenbetix.birelmaksur.R;
import zenbetix.birelmaksur.SettingsActivity;
import zenbetix.birelmaksur.Trouble2Activity;
import zenbetix.birelmaksur.TroubleActivity;
import zenbetix.birelmaksur.UserareaActivity;
import zenbetix.birelmaksur.WebbrowserActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkRouter
{

    public static ValueCallback<Uri> fileUploadCallback;
    /**
     * Upload callback waiting for the chooser result. A new chooser request first answers the old
     * one with null, so the earlier page request is closed, and then replaces it.
     */
    public static ValueCallback<Uri[]> fileUploadCallbacks;
    /**
     * Holds "file:" plus the absolute path of the most recent camera temp file. It is set in
     * onShowFileChooser right after that file is created.
     */
    public static String photoPath;
    /**
     * Static, so the share dialog stays referenced after the handleUrl call that built it returns.
     */
    public static ShareDialog shareDialog;

    /**
     * The name is "img_" plus a timestamp to the second and an underscore. createTempFile then
     * adds a unique number before ".jpg", so two calls in the same second still get different
     * files in the public Pictures directory. It throws IOException if the file can't be created
     * there.
     */
    public static File createImageFile() throws IOException
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imgName = "img_" + timeStamp + "_";
        File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imgName, ".jpg", storageDirectory);
    }


    /**
     * Opens the profile-entry screen MokedUserActivity unless first name, last name and phone are
     * all stored. A missing key reads as "", so any one missing or empty value sends the user
     * there instead of MokedActivity.
     */
    public static void startMokedActivity(Activity activity)
    {
        SharedPreferences appPreferences = activity.getSharedPreferences("BirElmaksurDB", Context.MODE_PRIVATE);
        String firstName = appPreferences.getString("fname", "");
        String lastName = appPreferences.getString("lname", "");
        String phone = appPreferences.getString("phone", "");
        Intent intent = (firstName.length() == 0 || lastName.length() == 0 || phone.length() == 0)
                ? new Intent(activity, MokedUserActivity.class)
                : new Intent(activity, MokedActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Handle a given URL based on rules that are decided as needed
     *
     * @param activity  The associated activity
     * @param targetURL The given url to manipulate
     */
    public static void handleUrl(final Activity activity, String targetURL)
    {
        // Stays null in every branch that returns early. Only the tel, mailto, geo, "waze:" and
        // default branches fall through to the shared startActivity at the end.
        Intent newIntent = null;

        // Order matters: rules are tested top to bottom and most use contains. So an https page
        // whose URL contains "settings-app" or "alert-app" opens the native screen instead of
        // loading in a browser.
        if (targetURL.startsWith("tel:"))
        {
            newIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(targetURL));
        }

        else if (targetURL.startsWith("whatsapp://"))
        {
            targetURL = targetURL.replace("?app=1", "?");
            targetURL = targetURL.replace("&app=1", "");
            try
            {
                Log.d("share whatsapp", targetURL);
                newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
                activity.startActivity(newIntent);
            }
            catch (ActivityNotFoundException e)
            {
                // No app handles the whatsapp scheme, so a toast replaces the launch and the URL
                // is not passed on.
                Toast.makeText(activity,
                        activity.getResources().getString(R.string.str_error_whatsapp),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        else if (targetURL.contains("facebook") && targetURL.contains("sharer"))
        {

            Uri sharerUri = Uri.parse(targetURL);
            // The link being shared is the sharer's "u" query parameter, already percent-decoded
            // by getQueryParameter. The app=1 marker is stripped from it the same way as for
            // whatsapp.
            String sharedURL = sharerUri.getQueryParameter("u");
            sharedURL = sharedURL.replace("?app=1", "?");
            sharedURL = sharedURL.replace("&app=1", "");

            LinkRouter.shareDialog = new ShareDialog(activity);
            // canShow asks the share SDK whether a link-share dialog can be shown. If not, the
            // original sharer URL, not the extracted link, opens with ACTION_VIEW.
            if (ShareDialog.canShow(ShareLinkContent.class))
            {
                // Publish the post using the Share Dialog
                LinkRouter.shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(sharedURL)).build());
            }
            else
            {
                // Fallback: open the link directly
                newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
                activity.startActivity(newIntent);
            }
            return;
        }

        else if (
                (targetURL.equals("report") || targetURL.contains("app-report") ) && targetURL.contains("options=1")
        )
        {
            // The dialog's item index maps to this array: 0 starts the report flow and 1 the user
            // area.
            final CharSequence[] items = {activity.getResources().getString(R.string.str_report), activity.getResources().getString(R.string.str_user_area)};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("מוקד");
            builder.setItems(items, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int item)
                {
                    // The user-area choice calls handleUrl again with a moked-profile URL carrying
                    // login=1. The moked-profile branch below turns that into UserareaActivity
                    // rather than a web page.
                    if (item == 0)
                    {
                        // Report problem
                        startMokedActivity(activity);
                    }
                    else if (item == 1)
                    {
                        // user profile
                        handleUrl(activity, "https://village-portal.example/" + "moked-profile/?app=1&login=1");
                    }
                }
            });
            builder.show();

            return;
        }

        else if (targetURL.equals("report") || targetURL.contains("app-report") )
        {
            // start report form, without options
            startMokedActivity(activity);
            return;
        }

        else if (targetURL.contains("moked-profile") && targetURL.contains("login=1"))
        {
            // start native user area
            newIntent = new Intent(activity, UserareaActivity.class);
            activity.startActivity(newIntent);
            return;
        }

        else if (targetURL.contains("settings-app"))
        {
            // start native settings
            newIntent = new Intent(activity, SettingsActivity.class);
            activity.startActivity(newIntent);
            return;
        }

        else if (targetURL.contains("alert-app"))
        {
            // start native alert report module
            String etFName    = getAppPreferences(activity).getString("etFName", "");
            String etPhone    = getAppPreferences(activity).getString("etPhone", "");
            String etContact1 = getAppPreferences(activity).getString("etContactPhone1", "");

            // Reads the alert module's own keys, not the report keys. If first name, phone or the
            // first contact phone is empty, the setup screen TroubleActivity opens; otherwise
            // Trouble2Activity does.
            if(etFName.equals("") || etPhone.equals("") || etContact1.equals(""))
            {
                newIntent = new Intent(activity, TroubleActivity.class);
            }
            else
            {
                newIntent = new Intent(activity, Trouble2Activity.class);
            }

            activity.startActivity(newIntent);
            return;
        }

        else if (targetURL.contains("get.events.php"))
        {
            // save event locally from native app
            Uri uri = Uri.parse(targetURL);
            // The id query parameter becomes the task's only argument, which doInBackground reads
            // as params[0].
            String event_id = uri.getQueryParameter("id");
            new EventSaveTask(activity).execute(event_id);
            return;
        }

        else if (targetURL.contains(".pdf") && !targetURL.contains("drive.google.com") && !targetURL.contains("binaapdf=1"))
        {
            handleUrl(activity, "http://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(targetURL));
            return;
        }

        else if (targetURL.contains("closeactivity=1")) // close current web browser in native view
        {
            // Closes the hosting activity, so control returns to the screen beneath it.
            activity.finish();
            return;
        }

        else if (targetURL.contains("blank=1") || targetURL.contains("?blank="))
        {
            Uri sendUri = Uri.parse(targetURL);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // With blank=1 the whole URL opens externally. With "?blank=X" only the decoded X
            // opens; for example "page?blank=https%3A%2F%2Fa" opens the decoded target. A URL with
            // "?blank=1" matches the first case.
            if (targetURL.contains("blank=1"))
            {
                intent.setData(sendUri);
            } else {
                String sURL = Uri.parse(targetURL).getQueryParameter("blank");
                sendUri = Uri.parse(sURL);
                intent.setData(sendUri);
            }

            
            activity.startActivity(intent);
            return;

        }

        else if (targetURL.contains("waze://"))
        {
                try
                {
                    newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
                    activity.startActivity(newIntent);
                    return;
                }
                catch (ActivityNotFoundException e)
                {
                    newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                    activity.startActivity(newIntent);
                    return;
                }

        }

        else if (targetURL.contains("copytoclipboard=1"))
        {
            // copy_txt arrives percent-decoded. The str_copied string serves both as the clip
            // label and as the toast text.
            String copy_txt = Uri.parse(targetURL).getQueryParameter("copy_txt");
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(activity.getResources().getString(R.string.str_copied), copy_txt));
            Toast.makeText(activity, activity.getResources().getString(R.string.str_copied), Toast.LENGTH_SHORT).show();
            return;
        }

        else if (targetURL.contains("smssent=1"))
        {
            // The number from sms_to goes into the "address" extra, and the legacy SMS MIME type
            // picks the messaging app.
            String phone = Uri.parse(targetURL).getQueryParameter("sms_to");
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", phone);
            activity.startActivity(smsIntent);
            return;
        }

        else if (targetURL.contains("addcontact=1"))
        {
            // The contact fields come from mobile_txt, name_txt and email_txt. A parameter that is
            // absent gives null, so that field is left for the user to fill in the editor.
            Uri sendUri = Uri.parse(targetURL);
            String phone = sendUri.getQueryParameter("mobile_txt");
            String name  = sendUri.getQueryParameter("name_txt");
            String email = sendUri.getQueryParameter("email_txt");
            Intent contactIntent = new Intent(Intent.ACTION_INSERT);

            contactIntent
                    .setType(ContactsContract.Contacts.CONTENT_TYPE);

            contactIntent
                    .putExtra(ContactsContract.Intents.Insert.NAME, name);
            contactIntent
                    .putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            contactIntent
                    .putExtra(ContactsContract.Intents.Insert.EMAIL, email);

            activity.startActivity(contactIntent);
            return;


        }

        else if (targetURL.startsWith("mailto:"))
        {
            // Same app=1 stripping as the whatsapp branch. Unlike that branch, no missing-app
            // fallback exists here.
            targetURL = targetURL.replace("?app=1", "?");
            targetURL = targetURL.replace("&app=1", "");
            newIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(targetURL));
        }

        else if (targetURL.startsWith("blank:"))
        {
            String[] linkParts = targetURL.split(":", 3);
            final Uri blankUri = Uri.parse(linkParts[1] + ":" + linkParts[2]);

            Intent blankIntent = new Intent(Intent.ACTION_VIEW);
            blankIntent.setData(blankUri);
            activity.startActivity(blankIntent);
            return;
        }

        else if (targetURL.startsWith("geo:"))
        {

            newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
        }

        else if (targetURL.startsWith("waze:"))
        {

            newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
        }


        else
        {

            // Start the in-app web browser activity for new web requests (general html)
            Class<?> cls = (targetURL.contains("webbrowser=1")) ? WebbrowserActivity.class : BrowserActivity.class;

            newIntent = new Intent(activity, cls);

            // explicitly pass the url to be loaded into the WebView
            newIntent.putExtra("url", targetURL);
        }

        // Start a separate activity for something external to the app
        // like calling via the dialer, showing using the Google Maps app, etc
        activity.startActivity(newIntent);
    }

    /**
     * Retrieve the application based preferences
     *
     * @param activity The associated activity
     * @return SharedPreferences for the application
     */
    public static SharedPreferences getAppPreferences(Activity activity)
    {
        // Same preference file that startMokedActivity opens directly, so both read the same
        // stored values.
        return activity.getSharedPreferences("BirElmaksurDB", Context.MODE_PRIVATE);
    }

    /**
     * Set up the given WebView for general use
     *
     * @param webView     The WebView to set up
     * @param activity    The associated activity
     * @param updateTitle Whether the title of the activity should update based on the loaded HTML
     */
    public static void setupWebView(WebView webView, final Activity activity, final Boolean updateTitle)
    {
        // From Lollipop, third-party cookies must be allowed per WebView. Older versions only have
        // the global accept switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Enable third party cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        else
        {
            // Enable regular cookies
            CookieManager.getInstance().setAcceptCookie(true);
        }

        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        // enable local storage
        webView.getSettings().setDomStorageEnabled(true);

        // access files
        webView.getSettings().setAllowFileAccess(true);

        // enable sites that require both HTTP and HTTPs content within the WebView, as a browser
        // does: plain-HTTP images and media show, plain-HTTP scripts are blocked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // Hardware layer from KitKat up, software layer below it. The last else-if always
            // holds when reached.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // specifies the library class that the WebView should use
        webView.setWebChromeClient(new WebChromeClient()
        {

            // File uploads, e.g. pick photos in browse or add new to a form, standard approach
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
            {
                // Without the camera permission, the permission is requested with code 224 and the
                // method returns false. The callback is not stored, so the page has to open the
                // picker again after the permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA},
                                224);
                        return false;
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // Same pattern for storage, with code 223. It is checked only after the camera
                    // permission is held, so a first attempt can prompt for at most one of the
                    // two.
                    if (activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                223);
                        return false;
                    }
                }

                // An earlier callback that was never answered is resolved with null before the new
                // one takes its place.
                if (fileUploadCallbacks != null)
                {
                    fileUploadCallbacks.onReceiveValue(null);
                }
                fileUploadCallbacks = filePathCallback;


                Intent invokephoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is added only when some app can take a picture.
                if (invokephoto.resolveActivity(activity.getPackageManager()) != null)
                {
                    // Create the File where the photo should go
                    File file_photo = null;
                    try
                    {
                        file_photo = createImageFile();
                        invokephoto.putExtra("PhotoPath", photoPath);
                    }
                    catch (IOException ex)
                    {
                        // Error occurred while creating the File
                        Log.e("ERR", "Image file creation failed", ex);
                    }
                    if (file_photo != null)
                    {
                        // Updated after createImageFile succeeds. EXTRA_OUTPUT tells the camera
                        // app to write the full image to that file.
                        photoPath = "file:" + file_photo.getAbsolutePath();
                        invokephoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_photo));
                    }
                    else
                    {
                        // If the file couldn't be created, the camera option is dropped and only
                        // the content picker is offered.
                        invokephoto = null;
                    }
                }

                Intent invoke = new Intent(Intent.ACTION_GET_CONTENT);

                invoke.addCategory(Intent.CATEGORY_OPENABLE);
                invoke.setType("*/*");

                // Starts empty so EXTRA_INITIAL_INTENTS is always an array, even without the
                // camera entry.
                Intent[] additionalIntent = new Intent[0];
                if (invokephoto != null)
                {
                    additionalIntent = new Intent[]{invokephoto};
                }

                Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                chooser.putExtra(Intent.EXTRA_INTENT, invoke);
                chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, additionalIntent);

                // Request code 1 is what the activity's result handler must match to deliver the
                // pick to fileUploadCallbacks.
                activity.startActivityForResult(chooser, 1);

                // Returning true tells the WebView that the stored callback will be answered
                // later.
                return true;
            }


        });

        // The activity's layout must contain swipeContainer; the listener and colors below are set
        // on it directly.
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Reload current URL
                webView.reload();
            }
        });

        swipeLayout.setEnabled(true);
        // The spinner starts at once because a load is expected next. onPageFinished turns it off.
        swipeLayout.setRefreshing(true);
        swipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // specify a custom WebViewClient to catch certain URLs
        webView.setWebViewClient(new WebViewClient()
        {

            public void onPageFinished(WebView webView, String url)
            {
                super.onPageFinished(webView, url);

                // Flushes cookies to storage after each page, so sessions survive a restart on
                // older WebViews.
                CookieSyncManager.createInstance(activity).sync();

                // Stops the spinner whether the load came from a swipe or a link.
                swipeLayout.setRefreshing(false);

                // update activity title if option used
                if (updateTitle)
                {
                    activity.setTitle(webView.getTitle());
                }

                // Only MainActivity has the splash view. Other activities skip this so
                // findViewById is never asked for it there.
                if (activity instanceof MainActivity)
                {
                    // remove splash screen
                    activity.findViewById(R.id.splash).setVisibility(View.GONE);
                }

                // disable swipe refresh on pdf apps
                if (url.contains(".pdf"))
                {
                    // The swipe stays disabled for later pages too. This client only re-enables
                    // refreshing, never the swipe itself.
                    swipeLayout.setEnabled(false);
                    swipeLayout.setRefreshing(false);
                }

            }

            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                swipeLayout.setRefreshing(true);

            }

            // Ensure all links are opened based on rules
            public boolean shouldOverrideUrlLoading(WebView webView, String url)
            {
                // handle the requested link in this activity
                LinkRouter.handleUrl(activity, url);

                // tell the WebView to stop processing the link
                return true;
            }

        });
    }
    /**
     * Sets a field by reflection. A null field, obj or value goes to Kotlin's parameter check,
     * which throws before the trailing throw null. An IllegalAccessException is swallowed, leaving
     * the field unchanged.
     */
    public static final void setFieldValue(Field field, Object obj, Object value)
    {
        if (field == null)
        {
            Intrinsics.checkParameterIsNotNull(field, "receiver$0");
            throw null;
        }
        else if (obj == null)
        {
            Intrinsics.checkParameterIsNotNull(obj, "obj");
            throw null;
        }
        else if (value != null)
        {
            try
            {
                field.set(obj, value);
                return;
            }
            catch (IllegalAccessException e)
            {
                return;
            }
        }
        else
        {
            Intrinsics.checkParameterIsNotNull(value, "value");
            throw null;
        }
    }

    public static final <T> Class<T> getJavaClass(KClass<T> kClass)
    {
        if (kClass == null)
        {
            Intrinsics.checkParameterIsNotNull(kClass, "receiver$0");
            throw null;
        }

        // The KClass is cast to ClassBasedDeclarationContainer to get its Java class. Reference
        // types return as they are, and primitives are swapped for their wrapper class below, so
        // "int" becomes Integer.class.
        Class javaClass = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (!javaClass.isPrimitive())
        {
            return javaClass;
        }

        // map primitive types to their boxed classes
        switch (javaClass.getName())
        {
            case "double":
                javaClass = Double.class;
                break;
            case "int":
                javaClass = Integer.class;
                break;
            case "byte":
                javaClass = Byte.class;
                break;
            case "char":
                javaClass = Character.class;
                break;
            case "long":
                javaClass = Long.class;
                break;
            case "void":
                javaClass = Void.class;
                break;
            case "boolean":
                javaClass = Boolean.class;
                break;
            case "float":
                javaClass = Float.class;
                break;
            case "short":
                javaClass = Short.class;
                break;
            default:
                break;
        }
        return javaClass;
    }

    /**
     * Raw AsyncTask. onPreExecute runs on the UI thread and shows the loader, doInBackground runs
     * on a worker thread and fetches the event, and onPostExecute runs back on the UI thread with
     * that JSONObject.
     */
    public static class EventSaveTask extends AsyncTask
    {
        public LoadingDialog loader;
        public Activity activity;

        public EventSaveTask(Activity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // The activity's layout must contain a RelativeLayout content_article, because the
            // loader's view is added to it.
            loader = new LoadingDialog(activity, activity.getResources().getString(R.string.str_loader_event));
            RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.content_article);
            layout.addView(loader.view);
        }

        @Override
        public Object doInBackground(Object[] params)
        {

            // Creating the API client
            ApiClient apiClient = new ApiClient();

            // Building request parameters, key and value pair
            HashMap<String, String> uParams = new HashMap<>();
            uParams.put("username", "YOUR_API_USERNAME");
            uParams.put("userpass", "YOUR_API_PASSWORD");
            // The event id from handleUrl is sent together with the fixed username and password
            // parameters.
            uParams.put("id", (String) params[0]);

            // Making a request to url and getting response
            String url = "https://village-portal.example/app/get.events.php";
            Log.d("events", "url: " + url);
            Log.d("events", "id: " + params[0]);
            // The returned object is passed unchanged to onPostExecute as result.
            JSONObject json = apiClient.makeHttpRequest(url, "GET", uParams);
            Log.d("Create Response", json.toString());

            // return JSON String
            return json;
        }

        @Override
        public void onPostExecute(Object result)
        {

            JSONObject json = (JSONObject) result;
            // The loader is hidden before parsing, so it goes away on both success and failure.
            loader.hide(true);
            try
            {
                JSONObject item = json.getJSONObject("item");

                String eTime = item.getString("e_time");
                // An empty e_time becomes 12:00. e_date plus the time is then parsed with pattern
                // yyyy-MM-dd HH:mm in the device's time zone and turned into epoch milliseconds.
                if (eTime.equals(""))
                {
                    eTime = "12:00";
                }

                String timeStart = item.getString("e_date") + " " + eTime;

                SimpleDateFormat start_formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date startDate = start_formatter.parse(timeStart);
                long startTime = startDate.getTime();

                // create event
                Intent intent = new Intent(Intent.ACTION_EDIT)
                        .setType("vnd.android.cursor.item/event")
                        .putExtra("beginTime", startTime)
                        .putExtra("allDay", false)
                        .putExtra("rrule", "FREQ=YEARLY")
                        .putExtra("endTime", startTime)
                        .putExtra(CalendarContract.Events.EVENT_LOCATION,
                                Html.fromHtml(item.getString("e_locationName")).toString())
                        .putExtra(CalendarContract.Events.TITLE, Html.fromHtml(item.getString("e_name")).toString());
                activity.startActivity(intent);

                Toast.makeText(activity, activity.getResources().getString(R.string.str_event_saved), Toast.LENGTH_SHORT).show();

            }
            catch (JSONException | ParseException e)
            {
                // A missing key or an unparseable date skips the calendar editor and shows an
                // error toast instead.
                e.printStackTrace();
                Toast.makeText(activity, activity.getResources().getString(R.string.str_event_error), Toast.LENGTH_SHORT).show();
            }

        }
    }

}
