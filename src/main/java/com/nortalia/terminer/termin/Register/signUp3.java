/*
 * Handles the third sign-up step: the user picks a partner age range from 18 to 90 on a range seek
 * bar and then either shares a location or chooses a country, and the choices are written under
 * users/<current uid>. The bar listener keeps both bounds as text and as ints. Until it fires, the
 * text fields stay null, and the int bounds get the 18 and 90 defaults at save time. The geo
 * button saves the range and opens locationActivity on top of this screen. The no-thanks link
 * hides the location prompt and reveals the next button, which saves the range together with the
 * picker's country and moves to signUp4.
 */
package com.nortalia.terminer.termin.Register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortalia.terminer.termin.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.hbb20.CountryCodePicker;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.util.HashMap;
import java.util.Map;

public class signUp3 extends AppCompatActivity {
    Button nextButton,okayButton;
    String mAge,xAge,gender;
    RangeSeekBar ageBar;
    TextView minAge,maxAge,locationText,noThanks;
    FirebaseAuth mAuth;
    CountryCodePicker ccp;
    CardView locationCard;
    String country,UID;
    DatabaseReference profileRef;
    /**
     * Shared by both save paths, so a range saved by the geo button is sent again by nextFunction.
     */
    final Map infoMap = new HashMap();
    /**
     * Int bounds written to the database. They stay 0 until the bar moves or a default is
     * assigned.
     */
    int eMaxAge,eMinAge;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up3);

        minAge = findViewById(R.id.minAge);
        maxAge = findViewById(R.id.maxAge);
        locationText = findViewById(R.id.locationText);
        noThanks = findViewById(R.id.noThanksBtn);
        locationCard = findViewById(R.id.locationCard);
        okayButton = findViewById(R.id.geoButton);
        ccp= findViewById(R.id.countryPicker);

        ageBar = findViewById(R.id.rangeSeekBar);
        nextButton=  findViewById(R.id.nextBtn3);

        // The next button stays hidden and disabled until the user declines location sharing
        // through the no-thanks link.
        nextButton.setEnabled(false);
        nextButton.setVisibility(View.INVISIBLE);

        gender = getIntent().getStringExtra("gender");

        mAuth = FirebaseAuth.getInstance();
        UID = mAuth.getCurrentUser().getUid();
        profileRef = FirebaseDatabase.getInstance().getReference().child("users").child(UID);



        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationCard.setVisibility(View.INVISIBLE);
                locationText.setVisibility(View.INVISIBLE);
                okayButton.setVisibility(View.INVISIBLE);
                noThanks.setVisibility(View.INVISIBLE);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);

            }
        });

        // These bounds must match the 18 and 90 defaults used when the bar has never been moved.
        ageBar.setRangeValues(18, 90);

        ageBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                 mAge= minValue.toString();
                 xAge = maxValue.toString();
                 // The casts hold because the bar was given int range values, which box to
                 // Integer. Moving the thumbs to 25 and 40 stores 25 and 40 here and shows "25
                 // years" and "40 years".
                 eMaxAge = (Integer) maxValue;
                 eMinAge= (Integer) minValue;
                minAge.setText(mAge + " years");
                maxAge.setText(xAge+" years");
            }
        });

        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A null text field means the listener never reported that bound, so the bound
                // takes the bar's edge value.
                if(mAge==null &&xAge==null ){
                    eMinAge=18;
                    eMaxAge=90;
                }else if (mAge==null){
                    eMinAge=18;
                }else if (xAge==null){
                    eMaxAge=90;
                }

                infoMap.put("minimum_age",eMinAge);
                infoMap.put("maximum_age",eMaxAge);

                Log.d("age","age"+mAge+xAge);
                profileRef.updateChildren(infoMap);


                // This screen is not finished, so going back from locationActivity returns here.
                Intent intent = new Intent(signUp3.this, locationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.from_right,R.anim.to_left);

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextFunction();
            }
        });

    }
    /**
     * Fills in the same defaults, adds the country name from the picker and saves before moving
     * on. finish() removes this step from the back stack.
     */
    private void nextFunction(){
        if (mAge == null && xAge == null) {
            eMinAge = 18;
            eMaxAge = 90;
        } else if (mAge == null) {
            eMinAge = 18;
        }
        country = ccp.getSelectedCountryName();
        infoMap.put("minimum_age",eMinAge);
        infoMap.put("maximum_age",eMaxAge);
        infoMap.put("country",country);
        profileRef.updateChildren(infoMap);

        Intent intent = new Intent(signUp3.this, signUp4.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.from_right,R.anim.to_left);


    }
}
