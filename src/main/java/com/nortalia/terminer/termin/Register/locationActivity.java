/*
 * Saves where the device is for the signed-in user, then moves on to signUp4. findLocation first
 * makes sure fine location is granted; if it is not, it asks and stops, and
 * onRequestPermissionsResult calls it again on a grant. With permission it takes the last cached
 * fix, GPS before network, geocodes it to a country name and writes latitude, longitude and
 * country in one update to users/<UID>. Only a successful write opens signUp4; a missing fix shows
 * a toast, and the retry button runs the same path again.
 */
package com.nortalia.terminer.termin.Register;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nortalia.terminer.termin.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the device's last known location and its country under users/<UID>, then opens signUp4.
 */
public class locationActivity extends AppCompatActivity {

    /**
     * Request code that ties the permission answer in onRequestPermissionsResult back to the
     * request made in findLocation.
     */
    private static final int LOCATION_REQUEST = 1;
    Button retryBtn;
    DatabaseReference profileRef;
    String UID;
    FirebaseAuth mAuth;
    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user; the flow reaches this screen from signUp3, after signUp1's
        // anonymous sign-in.
        UID = mAuth.getCurrentUser().getUid();
        profileRef = FirebaseDatabase.getInstance().getReference().child("users").child(UID);
        // Kept in a field so the same instance serves every retry; RegistrationTest sets its
        // results through this field.
        geocoder = new Geocoder(this);

        retryBtn = findViewById(R.id.retryBtn);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findLocation();
            }
        });

        // Runs once on opening, so a user who already granted the permission moves on without
        // tapping anything.
        findLocation();
    }

    private void findLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request is answered asynchronously, so this call returns at once; a grant
            // re-enters through onRequestPermissionsResult, and the retry button asks again after
            // a denial.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
            return;
        }

        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only cached fixes are read; no new location is requested. Either provider may return
        // null, for example when no app has used it since boot.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            Toast.makeText(this, "Location not found, try again", Toast.LENGTH_SHORT).show();
            return;
        }

        // updateChildren touches only the keys put here, so name, age and the other children
        // already under users/<UID> are kept.
        Map infoMap = new HashMap();
        infoMap.put("latitude", location.getLatitude());
        infoMap.put("longitude", location.getLongitude());
        try {
            // maxResults 1 asks for the best match only; the result may be null or empty when no
            // address is known.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                // Country is written only when an address was found, so a failed lookup still
                // saves the coordinates without a country.
                infoMap.put("country", addresses.get(0).getCountryName());
            }
        } catch (IOException e) {
            // A network or service failure during geocoding is only logged; the location is still
            // stored.
            Log.d("location", "geocoder " + e.getLocalizedMessage());
        }

        // The screen changes only after the write succeeds; on failure nothing happens, and the
        // user stays here with the retry button.
        profileRef.updateChildren(infoMap).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                startActivity(new Intent(locationActivity.this, signUp4.class));
                finish();
                // Called right after finish so the slide animation replaces the default one for
                // this change of screen.
                overridePendingTransition(R.anim.from_right, R.anim.to_left);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request was interrupted, so the length check comes first;
        // a denial does nothing.
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            findLocation();
        }
    }
}
