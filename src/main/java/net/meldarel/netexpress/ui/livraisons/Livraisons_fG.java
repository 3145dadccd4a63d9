/*
 * Shows the deliveries fetched from the server for the saved user's code as a list, each row with
 * its distance from the device's last known position, and opens a map screen for the tapped row.
 * When the view is built, it reads the saved user, starts a location foreground service, asks for
 * storage and location permissions, connects a Google API client for fused location, and launches
 * a background task that fetches the deliveries over HTTP as JSON. The position is kept in static
 * fields that newPosition refreshes on connection and on each location update. The loading task
 * reads those fields when it computes distances, so rows reflect the position known at load time
 * only. Tapping a row sends a second request that marks that delivery as read, then starts the map
 * screen.
 */
package net.meldarel.netexpress.ui.livraisons;

import android.Manifest;
import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.meldarel.netexpress.JSONParser;
import net.meldarel.netexpress.LivraisonsMap;
import net.meldarel.netexpress.PrefManager;
import net.meldarel.netexpress.R;
import net.meldarel.netexpress.Services.LocationTracker;
import net.meldarel.netexpress.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List fragment that is also the Google API client's target for connection events and fused
 * location updates, so the same instance receives onConnected, onConnectionFailed and
 * onLocationChanged.
 */
public class Livraisons_fG extends ListFragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener{
    //Codes de requête pour les permissions
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Request codes pair each permission request with its result: onRequestPermissionsResult acts
     * on the storage code and breaks out on the fine code, while the coarse code matches no case
     * there.
     */
    private final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 2;
    private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 3;
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    /**
     * Key of the array in the server reply that holds one JSON object per delivery.
     */
    private static final String TAG_LIVRAISONS = "All_livraisons";
    private static final String TAG_LIVRAISONSLU = "livraisonsLu";
    /**
     * The TAG_ names below serve as HashMap keys for each row; doInBackground reads the JSON
     * fields with literal strings of the same text, and the adapter binds rows to views by these
     * keys.
     */
    private static final String TAG_ID = "Id";
    private static final String TAG_Code_Livraison = "Code_Livraison";
    private static final String TAG_CodeClient = "CodeClient";
    private static final String TAG_DateRecpt_Livraison = "DateRecpt_Livraison";
    private static final String TAG_HeureRecpt_Livraison = "HeureRecpt_Livraison";
    private static final String TAG_Commune_Liv = "Commune_Liv";
    private static final String TAG_Quartier_Liv = "Quartier_Liv";
    private static final String TAG_ContactReceveur_Liv = "ContactReceveur_Liv";
    private static final String TAG_Articles_Liv = "Articles_Liv";
    private static final String TAG_Receveur_Liv = "Receveur_Liv";
    private static final String TAG_NbreColis_Liv = "NbreColis_Liv";
    private static final String TAG_LivLu = "LivLu";

    /**
     * Row key only: this value is computed on the device, not read from the reply.
     */
    private static final String TAG_Distance = "Distance";

    private static final String TAG_SaisieLat_Liv = "SaisieLat_Liv";
    private static final String TAG_SaisieLong_Liv = "SaisieLong_Liv";
    /**
     * Row keys for the device's own coordinates, copied as text from user_lat and user_long into
     * every row.
     */
    private static final String TAG_Latitude = "Latitude";
    private static final String TAG_Longitude = "Longitude";
    private static final String TAG_Delais_Liv = "Delais_Liv";
    private static final String TAG_Etat_Liv = "Etat_Liv";
    private static final String TAG_Alias_Liv = "Alias";
    /**
     * Set only when newPosition reads a position; being static, it stays set for later instances
     * of this fragment, and the loading task leaves distances blank while it is null.
     */
    public static LatLng latLng;
    Marker mCurrLocation;
    /**
     * Built in buildGoogleApiClient during onCreateView and disconnected in onDestroyView;
     * newPosition and onConnected read the last location through it.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Created only when both location permissions are already granted at connection time.
     */
    LocationRequest mLocationRequest;
    private GoogleMap mMap;
    /**
     * These start at 0.0 and keep their last value whenever a position cannot be read. Until a
     * position has been read, latLng stays null and rows show no distance.
     */
    public static double user_lat, user_long;
    /**
     * Scratch fields overwritten for each parsed row, so after a load they hold the last row's
     * values; a tap overwrites Code_Livraison again, and ClickLu then reads it on its worker
     * thread.
     */
    public static String Code_Livraison, CodeClient, DateRecpt_Livraison,HeureRecpt_Livraison,
            Commune_Liv, Quartier_Liv, Receveur_Liv, ContactReceveur_Liv, Articles_Liv,
            NbreColis_Liv, LivLu, SaisieLat_Liv, SaisieLong_Liv, Delais_Liv, Etat_Liv, Alias_Liv ;
    /**
     * Every newPosition call sets these to 13 and 1000.
     */
    public static int Rayon_Proxim, Liv_Proxi_Zomm_lv;
    private ProgressDialog pDialog;
    /**
     * Replaced by a new empty list in onPreExecute, filled on the worker thread, then handed to
     * the adapter in onPostExecute.
     */
    ArrayList<HashMap<String, String>> livraisonsList;
    /**
     * Code_Cml and ACL_All are copied from the saved user in onCreateView before the loading task
     * starts, and sent as the CodeCml and ACL_All request parameters.
     */
    public static String Code_Cml;
    /**
     * Holds the success field of the last reply; rows are built only when it is 1.
     */
    private int success;
    public static int ACL_All;
    /**
     * Set in onAttach, which runs before onCreateView, so the service intent, the progress dialog
     * and the server URL lookup can all use it.
     */
    private Context mContext;
    private Livraisons_vM livraisons_vM;
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The user must be read first, because the loading task started at the end of this method
        // sends these two values.
        User user = PrefManager.getInstance(getContext()).getUser();
        Code_Cml=user.getCodeCml();
        ACL_All=user.getACL_All();
        // Demarage du Foreground Service
        Intent MyServiceIntent = new Intent(mContext, LocationTracker.class);
        MyServiceIntent.putExtra("inputExtra", "Foreground Service Example in Android");
        // Uses mContext from onAttach; the tracker service runs apart from this fragment, and
        // onDestroyView does not stop it.
        ContextCompat.startForegroundService(mContext, MyServiceIntent);
        //---------- Gestion des permissions ----------------------
        //Demande de permission d'accès au stockage externe
        getPermissionToAccessWriteStorage();
        //Demande de permission d'accès à la localisation approximative
        getPermissionToAccessCoarseLocation();
        //Demande de permission d'accès à la localisation précise
        getPermissionToAccessFineLocation();
        //Connexion au client Google API (localisation)
        buildGoogleApiClient();
        // The client must exist before connect is called. Connecting is asynchronous, so
        // onConnected runs later on success, or onConnectionFailed on failure.
        mGoogleApiClient.connect();
        Check_Loc_Perm(); //Vérification des Permissions d'accès à la localisation

        //Contrôle si les données GPS ou réseau sont activés, puis localise la personne connectée
        LocatCheker();
        // This call can come before the client has connected; if no position can be read, the
        // catch in newPosition leaves the coordinates at their earlier values, which are 0.0 on a
        // first run.
        newPosition();
        // ViewModelProviders.of(this) ties the view model to this fragment, so the heading
        // survives a configuration change.
        livraisons_vM = ViewModelProviders.of(this).get(Livraisons_vM.class);
        View root = inflater.inflate(R.layout.fg_livraisons, container, false);
        final TextView textView = root.findViewById(R.id.t_livraisons);
        // Observing with the view lifecycle owner stops updates once this view is destroyed, even
        // if the fragment itself lives on.
        livraisons_vM.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                textView.setText(s);
            }
        });

        //----------  Chargement de la liste de livraisons  ----------
        new LoadAllLivraisons().execute();

        return root;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Warns only when both the GPS and the network providers are off; a provider whose check
     * throws counts as off. The positive button opens the system location settings, the negative
     * one only closes the dialog, and nothing rechecks the providers afterward.
     */
    public void LocatCheker(){
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false,network_enabled = false;
        try{gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ignored){}
        try{network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);} catch(Exception ignored){}
        if(!gps_enabled && !network_enabled){
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));
            dialog.setPositiveButton(getResources().getString(R.string.open_location_settings),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            dialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                }
            });
            dialog.show();
        }
    }
    /**
     * Asks for updates only if both fine and coarse location are granted when the client connects;
     * otherwise nothing is requested here. A non-null last location refreshes the position at
     * once, without waiting for the first update.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
                getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED) {
            if(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) != null) { newPosition();}
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(2*60*1000); //2 Minutes
            mLocationRequest.setFastestInterval(30*1000); //30 Sec
            mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            // Passing this as the listener routes each update to onLocationChanged; onDestroyView
            // removes it with the same listener.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }
    /**
     * Closes the loading dialog, and stops the updates and the client started in onCreateView,
     * which builds new ones.
     */
    @Override
    public void onDestroyView() {
        // pDialog is set by the loading task's onPreExecute, which runs during the execute call in
        // onCreateView, so it exists by this point.
        pDialog.dismiss();
        // Updates can only be removed from a connected client; if the client never connected,
        // onConnected never ran and no updates were requested.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        super.onDestroyView();
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only a short toast is shown, and no new connection is attempted.
        Toast.makeText(getContext(),"onConnectionFailed",Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onLocationChanged(Location location) {
        if(mCurrLocation != null){ mCurrLocation.remove();}
        // The Location passed in is not used; newPosition reads the client's last known location
        // instead.
        newPosition();
    }
    /**
     * Copies the client's last known location into latLng, user_lat and user_long when both
     * location permissions are granted. A missing permission returns early and skips the zoom
     * values. Any exception, such as a null last location, is swallowed, and the zoom values are
     * still set.
     */
    public void newPosition(){
        try {
            if (ActivityCompat.checkSelfPermission(getContext(), permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getContext(), permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // getLastLocation can return null. The exception then comes from getLatitude before
            // any of the three fields is assigned, so all three keep their previous values
            // together.
            latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            user_lat=lastLocation.getLatitude();
            user_long=lastLocation.getLongitude();
        }catch(Exception e){
        }

        Liv_Proxi_Zomm_lv=13; Rayon_Proxim=1000; //Pour Zoommer au niveau de la carte qui affiche la localisation
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(user_lat,user_long)) //LatLng(lattitude, longitude)
                .zoom(Liv_Proxi_Zomm_lv)
                .bearing(360)
                .tilt(0)
                .build();
    }
    /**
     * Registers this fragment for connection callbacks and failures and adds the fused location
     * API; it only builds the client, and the caller must connect it.
     */
    protected synchronized void buildGoogleApiClient(){
        mGoogleApiClient=new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
    /**
     * Checks coarse and then fine location; each request is sent only for a permission that is not
     * yet granted.
     */
    public void Check_Loc_Perm()
    {
        if (ContextCompat.checkSelfPermission(getContext(), permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission.ACCESS_COARSE_LOCATION},MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION); // Location
            }
        }
        if (ContextCompat.checkSelfPermission(getContext(), permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission.ACCESS_FINE_LOCATION},MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION); // Location
            }
        }
    }

    //---------- Gestion des permissions ----------------------

    public void getPermissionToAccessWriteStorage() { //Demande de l'autorisation d'écriture sur le stockage
        // Whether or not the platform asks for a rationale, the same request is sent; if the
        // permission is already granted, nothing happens.
        if (ContextCompat.checkSelfPermission(requireActivity(),permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }
    /**
     * Same pattern for fine location; onRequestPermissionsResult also calls it after a storage
     * result.
     */
    public void getPermissionToAccessFineLocation() { //Demande de permission d'utiliser le GPS
        if (ContextCompat.checkSelfPermission(requireActivity(),permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }else{
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }
    }
    /**
     * Same pattern for coarse location, using code 2.
     */
    public void getPermissionToAccessCoarseLocation() {
        if (ContextCompat.checkSelfPermission(requireActivity(),permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            }else{
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            }
        }
    }
    /**
     * Results are matched by request code. After a storage result, the fine location request
     * follows whatever the answer was; a fine location result changes nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:{
                if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED){ }
                break;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:{
                if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED){ }
                //Après le stockage, demande la localisation précise
                getPermissionToAccessFineLocation();
                break;
            }
        }
    }
    /**
     * An empty or non-numeric coordinate counts as 0.
     */
    private static double parseCoordinate(String value){
        // For example, "5.3" gives 5.3, while "" or "abc" gives 0.0, so a row with no saved
        // coordinates measures its distance from latitude 0, longitude 0.
        try { return Double.parseDouble(value); } catch (NumberFormatException e) { return 0; }
    }
    /**
     * Beckground Async Task
     * Rechargement de toutes les livraisons avant d'afficher.
     * */

    class LoadAllLivraisons extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses mContext because this runs from onCreateView; the dialog cannot be cancelled,
            // so it stays up until onPostExecute or onDestroyView dismisses it.
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage("Chargement des Livraisons ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            // A fresh list for each load, so rows from an earlier load are not kept.
            livraisonsList = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            // Both values were set from the saved user before execute; ACL_All+"" turns an int
            // such as 1 into "1".
            params.add(new BasicNameValuePair("CodeCml", Code_Cml));
            params.add(new BasicNameValuePair("ACL_All", ACL_All+""));
            JSONParser jsonParser = new JSONParser();
            // getting Un paquet Json Object
            // par le Methode GET depuis l'url donné
            try {
                // Runs on the worker thread; the server URL comes from PrefManager, and the reply
                // is handled as one JSON object whose success field decides whether rows are
                // built.
                JSONObject json = jsonParser.makeHttpRequest(PrefManager.getInstance(mContext).getServerUrl() + "/Android/Express/get_All_livraisons.php", "GET", params);
                // getInt throws JSONException if success is missing, which skips every row.
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    // livraisons trouvées
                    // Getting Array of Livraisons
                    JSONArray livraison_array = json.getJSONArray(TAG_LIVRAISONS);
                    // looping through All livraisons
                    for (int i = 0; i < livraison_array.length(); i++) {
                        // A missing field makes getString throw; the catch below ends the loop,
                        // and rows added before that point stay in the list.
                        JSONObject c = livraison_array.getJSONObject(i);
                        // Storing each json item in variable
                        String Id = c.getString("Id");
                        Code_Livraison = c.getString("Code_Livraison");
                        CodeClient = c.getString("CodeClient");
                        DateRecpt_Livraison = c.getString("DateRecpt_Livraison");
                        HeureRecpt_Livraison = c.getString("HeureRecpt_Livraison");
                        Commune_Liv = c.getString("Commune_Liv");
                        Quartier_Liv = c.getString("Quartier_Liv");
                        Receveur_Liv = c.getString("Receveur_Liv");
                        Articles_Liv = c.getString("Articles_Liv");
                        NbreColis_Liv = c.getString("NbreColis_Liv");
                        ContactReceveur_Liv = c.getString("ContactReceveur_Liv");
                        LivLu = c.getString("LivLu");
                        SaisieLat_Liv = c.getString("SaisieLat_Liv");
                        SaisieLong_Liv = c.getString("SaisieLong_Liv");
                        Delais_Liv= c.getString("Delais_Liv");
                        Etat_Liv = c.getString("Etat_Liv");
                        Alias_Liv = c.getString("Alias");
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<>();
                        // adding each child node to HashMap key => value
                        map.put(TAG_ID, Id);
                        map.put(TAG_Code_Livraison, Code_Livraison);
                        map.put(TAG_CodeClient, CodeClient);
                        map.put(TAG_DateRecpt_Livraison, DateRecpt_Livraison);
                        map.put(TAG_HeureRecpt_Livraison, HeureRecpt_Livraison);
                        map.put(TAG_Commune_Liv, Commune_Liv);
                        map.put(TAG_Quartier_Liv, Quartier_Liv);
                        // Receiver name and contact are joined into one display string: name A and
                        // contact B give "Livrer à: A / B".
                        map.put(TAG_Receveur_Liv, "Livrer à: "+Receveur_Liv + " / " + ContactReceveur_Liv);
                        map.put(TAG_Articles_Liv, Articles_Liv);
                        map.put(TAG_NbreColis_Liv, NbreColis_Liv);
                        map.put(TAG_LivLu, LivLu);
                        map.put(TAG_SaisieLat_Liv, SaisieLat_Liv);
                        map.put(TAG_SaisieLong_Liv, SaisieLong_Liv);
                        // The device position is stored as text, for example "0.0" before any
                        // position has been read.
                        map.put(TAG_Longitude, user_long+"");
                        map.put(TAG_Latitude, user_lat+"");
                        //-------- Calcul distance --------------------------------------------------
                        Double lat=parseCoordinate(SaisieLat_Liv);
                        Double lng=parseCoordinate(SaisieLong_Liv);
                        //Latitude négative: latitude et longitude ont été saisies inversées
                        if(lat<0){ lat= parseCoordinate(SaisieLong_Liv); lng= parseCoordinate(SaisieLat_Liv);}
                        float[] results = new float[1];
                        // distanceBetween writes the distance in meters into results[0], measured
                        // against the static user position as it stands at this moment.
                        Location.distanceBetween(lat, lng, user_lat, user_long, results);
                        // For example, 2345.6 m becomes 2.3456 km.
                        double  Distance = results[0]/1000; //En Km
                        // Two fraction digits in the device's default locale, so 2.3456 shows as
                        // 2.35, or as 2,35 in a French locale.
                        NumberFormat formatter = NumberFormat.getInstance();
                        formatter.setMinimumFractionDigits(2);
                        formatter.setMaximumFractionDigits(2);
                        // No distance is shown before a position has been read.
                        map.put(TAG_Distance, latLng == null ? "" : formatter.format(Distance) + " Km");
                        //--------FIN CALCUL DE DISTANCE ------------------------------------------------
                        map.put(TAG_Delais_Liv, "Delais: " + Delais_Liv);
                        map.put(TAG_Etat_Liv, Etat_Liv);
                        map.put(TAG_Alias_Liv, Alias_Liv);

                        // Rows keep the order the server sent them in.
                        livraisonsList.add(map);
                    }
                }
            } catch (JSONException e) {
                // Only JSON errors are caught here; the method returns null in every case, and
                // onPostExecute ignores that value.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {

            // dismiss the dialog after getting All livraisons
            pDialog.dismiss();
            // The view is gone if the screen was turned while loading; its new view loads its own.
            if (getView() == null) return;
            // updating UI from Background Thread
            // updating parsed JSON data into ListView
            ListAdapter adapter = new SimpleAdapter(
                    getContext(), livraisonsList,
                    R.layout.list_item_livraison_wip, new String[]{
                    TAG_Code_Livraison, TAG_Commune_Liv, TAG_Quartier_Liv, TAG_Receveur_Liv,
                    TAG_Distance, TAG_Delais_Liv, TAG_Articles_Liv,TAG_LivLu, TAG_Etat_Liv, TAG_Alias_Liv
            }, new int[]{
                    R.id.tV_CodeLiv, R.id.tV_CommuneLiv, R.id.tV_QuartierLiv, R.id.tV_NomDestLiv,
                    R.id.tV_DistanceLiv, R.id.tV_ValeurCommissions, R.id.tV_DetailsArtLiv,
                    R.id.tv_Lu_NonLu, R.id.tv_StatusLiv, R.id.tV_Livreur
            });
            // The adapter pairs keys and view ids by position, ten of each: TAG_Delais_Liv fills
            // tV_ValeurCommissions and TAG_Alias_Liv fills tV_Livreur. Row keys that are not
            // listed, such as Id or the coordinates, are not shown.
            setListAdapter(adapter);

            // selecting single Livraison
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Reads the delivery code back from the tapped row's text view rather than from
                // livraisonsList. Code_Livraison must be set before ClickLu starts, because that
                // task reads the static field on its own thread.
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                    // getting values from selected ListItem
                    Code_Livraison = ((TextView) view.findViewById(R.id.tV_CodeLiv)).getText().toString();
                    // The mark-as-read request runs in the background, and the map screen opens
                    // without waiting for its result.
                    new ClickLu().execute();
                    // With FLAG_ACTIVITY_CLEAR_TOP, if LivraisonsMap is already in the task, the
                    // activities above it are closed instead of a new copy being stacked on top.
                    Intent intent = new Intent(getContext(), LivraisonsMap.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // sending codeLivraison to next activity
                    intent.putExtra("Code_Livraison", Code_Livraison);
                    // starting new activity
                    startActivity(intent);
                    ((TextView) view.findViewById(R.id.tv_Lu_NonLu)).setBackgroundColor(Color.WHITE);
                }
            });

        }

    }
    /**
     * Marque la livraison sélectionnée comme lue sur le serveur
     * */
    class ClickLu extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Sends the current Code_Livraison by POST under the name CodeLivraison; the reply is
         * discarded, so a failed request has no effect on this screen.
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("CodeLivraison", Code_Livraison));
            JSONParser jsonParser = new JSONParser();
            // getting JSON Object
            // l'url accepte la méthode POST
            jsonParser.makeHttpRequest(PrefManager.getInstance(mContext).getServerUrl() + "/Android/Express/LivraisonLu.php", "POST", params);
            return null;
        }
        protected void onPostExecute(String file_url) {

        }
    }

}
